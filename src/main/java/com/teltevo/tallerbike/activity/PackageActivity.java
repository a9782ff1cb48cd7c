/*
 * Lists packages in a two-column grid and lets the user create, rename or delete them, or add one
 * to a proforma whose id comes from the intent. onCreate loads the list once from the API. After
 * that, each action sends one request and, on a successful reply, edits the shared items list and
 * notifies the adapter at the same position. Add and rename go through DialogPackage, which calls
 * back onAddPackage with option 0 or 1. Each request shows a blocking progress dialog that both of
 * its callbacks dismiss, and leaving returns RESULT_OK only if a package was added to the
 * proforma.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.AdapterPackage;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.callback.OnAdapterPackage;
import com.teltevo.tallerbike.callback.OnPackage;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogPackage;
import com.teltevo.tallerbike.model.Package;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PackageActivity extends AppCompatActivity implements View.OnClickListener, OnAdapterPackage, OnPackage {

    private FloatingActionButton fab;
    private GridLayoutManager layoutManager;
    private AdapterPackage adapter;
    private RecyclerView rv_list;
    /**
     * This is the list the adapter draws from. Every reply handler changes it and then notifies
     * the adapter about the same position, so list indexes and grid positions stay in step.
     */
    private ArrayList<Package> items;
    private int proformId;
    /**
     * Becomes true after the first successful add to the proforma and is never reset, so setResult
     * picks its result code from it.
     */
    private Boolean isAddPackageProform;
    /**
     * This is the empty-state view, shown whenever the list ends up with no packages.
     */
    private LinearLayout ly_container;

    private ProgressDialog pd_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        items = new ArrayList<>();
        adapter = new AdapterPackage(items, this);
        layoutManager = new GridLayoutManager(this, 2);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        ly_container = (LinearLayout) findViewById(R.id.ly_container);
        fab.setOnClickListener(this);
        rv_list.setAdapter(adapter);
        rv_list.setLayoutManager(layoutManager);

        // Stays 0 when the activity is opened without extras, and that 0 is still sent to
        // getPackage and addPackageProform.
        proformId = 0;
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            proformId = extras.getInt("proforma_id", 0);
        }
        isAddPackageProform = false;
        // The list is fetched only here. Later changes are applied locally from each reply instead
        // of reloading.
        getPackage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                // Option 0 means add. onAddPackage never reads position in that case, so the 0
                // passed here has no effect.
                dialogPackage(0, "", (byte) 0);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes through setResult, which sets the result code and finishes, instead of a
            // plain finish.
            setResult();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClickAdapterPackage(int position) {
        // Tapping a card adds that package to the proforma. Editing and deleting use their own
        // callbacks.
        addPackageProform(items.get(position).getId(), position);
    }

    @Override
    public void onClickAdapterPackageEdit(int position) {
        dialogPackage(position, items.get(position).getName(), (byte) 1);
    }

    @Override
    public void onClickAdapterPackageDelete(int position) {
        deletePackage(items.get(position).getId(), position);
    }

    /**
     * Método que se utiliza para escuchar el evento que sucede desde el dialogo del paquete
     *
     * @param name     Es el nombre del paquete
     * @param option   Es la opcion del diálogo (0 agregar, 1 editar)
     * @param position Es la posición del paquete
     */
    @Override
    public void onAddPackage(String name, byte option, int position) {
        // Any option other than 0 or 1 is ignored. For an edit, the package id is read from
        // position at this point, so position must still point at the package the dialog was
        // opened for.
        switch (option) {
            case 0:
                addPackage(name);
                break;
            case 1:
                updatePackage(name, items.get(position).getId(), position);
                break;
        }
    }

    /**
     * Método que muestra un dialogo para agregar o editar un paquete
     *
     * @param position Es la posición del paquete
     */
    private void dialogPackage(int position, String name, byte option) {
        DialogPackage dp = DialogPackage.newInstance(option, position, name);
        dp.setListener(this);
        dp.show(getSupportFragmentManager(), "");
    }

    /**
     * Obtiene los paquetes
     */
    private void getPackage() {
        showProgressDialog(R.string.title_loading_data, R.string.message_loading_data);
        // The token and company id from Config go with every request. proformId is sent too, and
        // is 0 when none came in the intent.
        Call<ArrayList<Package>> call = ApiAdapter.getApi().getPackage(Config.getToken(), Config.getCompanyId(), proformId);
        call.enqueue(new Callback<ArrayList<Package>>() {
            @Override
            public void onResponse(Call<ArrayList<Package>> call, Response<ArrayList<Package>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // The list is cleared before refilling so that a second load cannot duplicate
                    // entries.
                    items.clear();
                    items.addAll(response.body());
                    adapter.notifyDataSetChanged();
                    // The empty view is only turned on here. addPackage hides it again.
                    if (items.size() == 0) {
                        ly_container.setVisibility(View.VISIBLE);
                    }
                } else
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getPackage");
                // Dismissed after success and after an error reply alike, so the non-cancelable
                // dialog does not stay on screen.
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<ArrayList<Package>> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getPackage");
            }
        });
    }

    /**
     * Método que sirve para agregar el paquete
     *
     * @param name Es el nombre del paquete
     */
    private void addPackage(final String name) {
        showProgressDialog(R.string.title_saving_changes, R.string.message_saving_changes);
        Call<Integer> call = ApiAdapter.getApi().addPackage(Config.getToken(), Config.getCompanyId(), Config.getUserId(), name);
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // The reply body is the new package's id. The package is appended at the end,
                    // so no existing position shifts.
                    items.add(new Package(response.body(), name));
                    adapter.notifyDataSetChanged();
                    // The list cannot be empty right after an add, so the empty view is hidden.
                    ly_container.setVisibility(View.GONE);
                } else
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "addPackage");
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "addPackage");
            }
        });
    }

    /**
     * Actualiza el paquete
     *
     * @param name      Es el nombre del paquete
     * @param packageId Es el id del paquete
     * @param position  Es la posición del paquete
     */
    private void updatePackage(final String name, final int packageId, final int position) {
        showProgressDialog(R.string.title_saving_changes, R.string.message_saving_changes);
        Call<Integer> call = ApiAdapter.getApi().updatePackage(Config.getToken(), packageId, name);
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // Only the local name changes once the server accepts the rename. The id and
                    // position stay as they were.
                    items.get(position).setName(name);
                    adapter.notifyItemChanged(position);
                } else
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "updatePackage");
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "updatePackage");
            }
        });
    }

    /**
     * Método que se utiliza para eliminar un paquete
     *
     * @param packageId Es el id del paquete
     * @param position  Es la posición del paquete
     */
    private void deletePackage(int packageId, final int position) {
        showProgressDialog(R.string.title_delete_file, R.string.message_delete_file);
        Call<Integer> call = ApiAdapter.getApi().deletePackage(Config.getToken(), packageId);
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // Removes by the position captured when the card was tapped. notifyItemRemoved
                    // moves later cards up one, so deleting position 1 of 3 moves the old position
                    // 2 to 1.
                    items.remove(position);
                    adapter.notifyItemRemoved(position);
                    if (items.size() == 0) {
                        ly_container.setVisibility(View.VISIBLE);
                    }
                } else
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "deletePackage");
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "deletePackage");
            }
        });
    }

    /**
     * Agrega el paquete a la proforma
     */
    private void addPackageProform(int packageId, final int position) {
        showProgressDialog(R.string.title_saving_changes, R.string.message_saving_changes);
        Call<Integer> call = ApiAdapter.getApi().addPackageProform(Config.getToken(), proformId, packageId);
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // A package added to the proforma leaves this list in the same way a deleted
                    // one does.
                    items.remove(position);
                    adapter.notifyItemRemoved(position);
                    if (items.size() == 0) {
                        ly_container.setVisibility(View.VISIBLE);
                    }
                    // One successful add is enough for the activity to finish with RESULT_OK.
                    isAddPackageProform = true;
                } else
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "addPackageProform");
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "addPackageProform");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called because setResult calls finish itself after setting the result.
        setResult();
    }

    /**
     * Configura el intent result
     */
    private void setResult() {
        Intent result = new Intent();
        // The intent carries no extras, so the caller learns only whether at least one package was
        // added.
        setResult(isAddPackageProform ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onResume.
        ConnectivityUtility.unregisterReceiver(this);
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
        super.onResume();
    }

    /**
     * Muestra el diálogo de progreso
     */
    public void showProgressDialog(int title, int message) {
        // Each call builds a new dialog and replaces the reference, so dismissProgressDialog
        // reaches only the latest one. Each request shows one dialog and dismisses it in both
        // callbacks.
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(title);
        pd_loading.setMessage(getResources().getString(message));
        // Non-cancelable, so the grid takes no taps while a request is pending, and no second
        // change can shift positions before the reply uses them.
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    /**
     * Esconde el diálogo de progreso
     */
    public void dismissProgressDialog() {
        // The null check covers a dismiss before any dialog was shown, and isShowing skips a
        // dialog that is already closed.
        if (pd_loading != null && pd_loading.isShowing())
            pd_loading.dismiss();
    }
}
