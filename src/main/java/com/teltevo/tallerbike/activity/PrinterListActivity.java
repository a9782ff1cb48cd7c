/*
 * Shows the current user's printers in a list loaded from the API, and lets the user add or edit a
 * printer, delete one, or pick the one in use. The list is fetched again on every resume, so
 * changes made in AddPrinterActivity appear when the user comes back. The items list is the same
 * object held by AdapterPrinter, so each network callback changes it in place and then notifies
 * the adapter. Every request shows the progress wheel first and hides it in both its success and
 * failure callbacks. Picking a printer also refreshes the printer kept in GlobalContext through
 * getPrinterByUser.
 */
package com.teltevo.tallerbike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.printer.AdapterPrinter;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.OnAdapterPrinter;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.printer.PrinterDevice;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrinterListActivity extends AppCompatActivity implements OnAdapterPrinter, View.OnClickListener {

    /**
     * Shared with AdapterPrinter. Only its contents are replaced, never the reference, so the
     * adapter always reads the current data.
     */
    private ArrayList<PrinterDevice> items;
    private RecyclerView rv_list;
    private LinearLayoutManager linearLayout;
    private AdapterPrinter adapter;
    private FloatingActionButton fab_add;
    private ProgressWheel pw_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rv_list = findViewById(R.id.rv_list);
        fab_add = findViewById(R.id.fab_add);

        pw_loading = findViewById(R.id.pw_loading);

        items = new ArrayList<>();
        linearLayout = new LinearLayoutManager(this);
        // The adapter gets this activity as its OnAdapterPrinter callback, which is how row taps
        // and row menu choices reach onClickBluetooth and onClickBluetoothMenu.
        adapter = new AdapterPrinter(items, this);

        rv_list.setAdapter(adapter);
        rv_list.setLayoutManager(linearLayout);

        fab_add.setOnClickListener(this);

    }

    /**
     * Replaces the whole list with the server's result. A non-successful response keeps the old
     * rows and reports the error through Utility.SERVER_ERROR.
     */
    private void getPrinter() {
        pw_loading.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().getPrinter(Config.getToken(), Config.getUserId(), 0).enqueue(new Callback<ArrayList<PrinterDevice>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<PrinterDevice>> call, @NonNull Response<ArrayList<PrinterDevice>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // Clearing and refilling keeps the same list object the adapter was built
                    // with, so notifyDataSetChanged redraws from the new contents.
                    items.clear();
                    items.addAll(response.body());
                    adapter.notifyDataSetChanged();
                } else Utility.SERVER_ERROR(call, response, getLocalClassName(), "getPrinter");
                pw_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<PrinterDevice>> call, @NonNull Throwable t) {
                pw_loading.setVisibility(View.GONE);
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getPrinter");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClickBluetooth(int index) {
        // A tap on a row opens that printer for editing, the same as the edit menu item.
        startPrinter(items.get(index));
    }

    @Override
    public void onClickBluetoothMenu(int id, int index) {
        // Menu ids other than these three are ignored.
        switch (id) {
            case R.id.item_edit:
                startPrinter(items.get(index));
                break;
            case R.id.item_delete:
                deletePrinter(items.get(index).getId(), index);
                break;
            case R.id.item_select:
                changePrinter(items.get(index).getId(), index);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab_add) {
            // An empty PrinterDevice opens the same add/edit screen to create a new printer.
            startPrinter(new PrinterDevice());
        }
    }

    /**
     * The index extra is 0 whatever the item is, and no result is read back. The list reloads in
     * onResume instead.
     */
    private void startPrinter(PrinterDevice device) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", device);
        bundle.putInt("index", 0);
        Intent intent = new Intent(this, AddPrinterActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on the first start right after onCreate and on every return to the screen.
        getPrinter();
    }

    /**
     * A body of 1 counts as success. Any other value shows a try-again message and leaves the
     * in-use marks unchanged.
     */
    private void changePrinter(int id, int index) {
        pw_loading.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().changePrinter(Config.getToken(), Config.getUserId(), id).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(@NonNull Call<Integer> call, @NonNull Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    if (response.body() == 1) {
                        // Clearing in_use on every row and then setting it on the chosen row
                        // leaves at most one printer marked in the list.
                        for (PrinterDevice item : items) {
                            item.setIn_use(0);
                        }

                        // This starts its own request. Its callback later stores the server's
                        // current printer in GlobalContext and hides the wheel on its own.
                        getPrinterByUser();

                        items.get(index).setIn_use(1);
                        adapter.notifyDataSetChanged();

                    } else Utility.SHOW_MESSAGE_OK(fab_add, R.string.something_wrong_try_again);
                } else Utility.SERVER_ERROR(call, response, getLocalClassName(), "changePrinter");
                pw_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<Integer> call, @NonNull Throwable t) {
                pw_loading.setVisibility(View.GONE);
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "changePrinter");
            }
        });
    }

    private void getPrinterByUser() {
        pw_loading.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().getPrinterByUser(Config.getToken(), Config.getUserId()).enqueue(new Callback<PrinterDevice>() {
            @Override
            public void onResponse(@NonNull Call<PrinterDevice> call, @NonNull Response<PrinterDevice> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    GlobalContext.getInstance().setPrinterDevice(response.body());
                } else Utility.SERVER_ERROR(call, response, getClass().getName(), "getPrinterByUser");
                pw_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<PrinterDevice> call, @NonNull Throwable t) {
                pw_loading.setVisibility(View.GONE);
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getPrinterByUser");
            }
        });
    }

    private void deletePrinter(int id, int index) {
        pw_loading.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().deletePrinter(Config.getToken(), Config.getUserId(), id).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(@NonNull Call<Integer> call, @NonNull Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    if (response.body() == 1) {
                        // The index is the one captured when the menu was tapped. Deleting row 2
                        // of 5 removes only that row and animates its removal.
                        items.remove(index);
                        adapter.notifyItemRemoved(index);
                    } else Utility.SHOW_MESSAGE_OK(fab_add, R.string.something_wrong_try_again);
                } else Utility.SERVER_ERROR(call, response, getLocalClassName(), "changePrinter");
                pw_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<Integer> call, @NonNull Throwable t) {
                pw_loading.setVisibility(View.GONE);
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "changePrinter");
            }
        });
    }
}
