/*
 * Loads the mechanics working on one service item of an order, lets the adapter rows change each
 * mechanic's status and worked time, and on leaving reports the item's combined status back to the
 * caller. onCreate reads the extras and starts the fetch. The request callback fills the
 * itemsMechanic list, which the adapter and returnStatus both read, so the result comes from
 * whatever rows were loaded and edited. Leaving by back, Up or save queues time updates for edited
 * rows only. The add-mechanic button instead ends the screen with the chooser option and reports
 * nothing else.
 */
package com.teltevo.tallerbike.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.order.AdapterStatus;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.Mechanic;
import com.teltevo.tallerbike.model.order.Status;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Status of a service item of an order, per mechanic: each row switches the mechanic's work to
 * pending, working or finished (AdapterStatus stores each switch at once) and takes the hours and
 * minutes worked. Extras: "item" (ServiceItem), "child_position", "order_id".
 * Closing the screen stores the changed times and returns RESULT_OK with "item" (carrying the
 * service's new status), "child_position" and byte "OPTION" 8. With no mechanic on the item, the
 * screen offers to assign them: it returns "OPTION" 7 and the caller opens the mechanics chooser.
 */
public class ChangeServiceStatusActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Returned OPTION values.
     */
    private static final byte OPTION_CHOOSE_MECHANICS = 7;
    private static final byte OPTION_STATUS_CHANGED = 8;

    /**
     * Shared by reference with AdapterStatus: the callback clears and refills this same list
     * instead of replacing it, so the adapter shows the new rows after notifyDataSetChanged.
     */
    private ArrayList<Mechanic> itemsMechanic;
    private ServiceItem service_item;
    /**
     * child_position is only echoed back in the result so the caller can find its row; order_id is
     * handed to the adapter.
     */
    private int child_position, order_id;

    private RecyclerView rv_list;
    private AdapterStatus adapter;
    private LinearLayout ly_container;
    private ProgressWheel pw_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_service_status);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        service_item = (ServiceItem) extras.getSerializable("item");
        child_position = extras.getInt("child_position");
        order_id = extras.getInt("order_id");
        setTitle(service_item.getName());

        itemsMechanic = new ArrayList<>();
        rv_list = findViewById(R.id.rv_list);
        ly_container = findViewById(R.id.ly_container);
        pw_loading = findViewById(R.id.pw_loading);
        Button btn_add_mechanic = findViewById(R.id.btn_add_mechanic);

        // The adapter starts on the still-empty list; rows appear once getStatusByServiceItem
        // answers.
        adapter = new AdapterStatus(itemsMechanic, order_id);
        rv_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_list.setAdapter(adapter);

        // A finalized order takes no new mechanics.
        if (Utility.IS_ORDER_FINALIZED())
            btn_add_mechanic.setVisibility(View.GONE);
        else btn_add_mechanic.setOnClickListener(this);

        getStatusByServiceItem();
    }

    private void getStatusByServiceItem() {
        // With "editstatusrepairservices" every mechanic of the item is listed (0); otherwise only
        // the user's own row.
        int user_id = PermissionUser.isPermission("editstatusrepairservices") ? 0 : GlobalContext.getInstance().getUser_2().getId();
        // The wheel stays visible until onLoaded runs from either callback.
        pw_loading.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().getStatusByServiceItem(Config.getToken(), service_item.getOrder_item_id(), user_id).enqueue(new Callback<ArrayList<Mechanic>>() {
            @Override
            public void onResponse(Call<ArrayList<Mechanic>> call, Response<ArrayList<Mechanic>> response) {
                Utility.LOG(call, response.body());
                // On an unsuccessful response the list is left untouched, so any earlier rows stay
                // on screen.
                if (response.isSuccessful()) {
                    itemsMechanic.clear();
                    itemsMechanic.addAll(response.body());
                    adapter.notifyDataSetChanged();
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getStatusByServiceItem");
                }
                // Runs on success and on error alike, so the wheel is hidden whatever the outcome.
                onLoaded();
            }

            @Override
            public void onFailure(Call<ArrayList<Mechanic>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getStatusByServiceItem");
                onLoaded();
            }
        });
    }

    private void onLoaded() {
        pw_loading.setVisibility(View.GONE);
        // The container shows only when no rows are listed, for example an item with no mechanics
        // or a failed first load.
        ly_container.setVisibility(itemsMechanic.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_mechanic) {
            // finishWith skips returnStatus, so edited times are not sent and the item goes back
            // with the status it arrived with.
            finishWith(OPTION_CHOOSE_MECHANICS);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.item_save:
                // Up and save both store and finish; returning true keeps the default Up
                // navigation from also running.
                returnStatus();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity.
        returnStatus();
        super.onBackPressed();
    }

    /**
     * Stores the edited times (the requests are only queued) and returns the item with the status
     * its mechanics give it.
     */
    private void returnStatus() {
        // Each edited row becomes its own queued request; none is awaited, so the activity
        // finishes right after.
        for (Mechanic mechanic : itemsMechanic) {
            if (mechanic.is_change()) updateTime(mechanic);
        }
        // With no rows the item keeps its incoming status; serviceStatus on an empty list would
        // return finished, because 0 finished equals a size of 0.
        if (!itemsMechanic.isEmpty()) service_item.setStatus(serviceStatus());
        setResult(Activity.RESULT_OK, resultIntent(OPTION_STATUS_CHANGED));
    }

    private void finishWith(byte option) {
        setResult(Activity.RESULT_OK, resultIntent(option));
        finish();
    }

    private Intent resultIntent(byte option) {
        Intent intent = new Intent();
        Bundle args = new Bundle();
        args.putSerializable("item", service_item);
        args.putInt("child_position", child_position);
        args.putByte("OPTION", option);
        intent.putExtras(args);
        return intent;
    }

    /**
     * 3 (finished) when every listed mechanic has finished, 2 (working) when any has started or
     * finished, else 1 (pending).
     */
    private int serviceStatus() {
        // Example: rows at 3, 2 and 1 give finished 1 and started 2, and 1 is not 3, so the result
        // is working (2). All three at 3 give finished. All at 1 give started 0, so pending.
        int started = 0, finished = 0;
        for (Mechanic mechanic : itemsMechanic) {
            int status = selectedStatus(mechanic);
            if (status == ServiceItem.STATUS_END) finished++;
            // The >= test counts finished rows (3) as started too, not only working ones (2).
            if (status >= ServiceItem.STATUS_WORKING) started++;
        }
        if (finished == itemsMechanic.size()) return ServiceItem.STATUS_END;
        return started > 0 ? ServiceItem.STATUS_WORKING : ServiceItem.STATUS_PENDING;
    }

    /**
     * Returns the id of the first selected status in the row. A row with no status array or
     * nothing selected counts as pending.
     */
    private int selectedStatus(Mechanic mechanic) {
        if (mechanic.getArray_status() != null) {
            for (Status status : mechanic.getArray_status()) {
                if (status.is_selected()) return status.getId();
            }
        }
        return ServiceItem.STATUS_PENDING;
    }

    private void updateTime(Mechanic mechanic) {
        ApiAdapter.getApi().updateRepairOrderMechanicTime(Config.getToken(), mechanic.getRepair_order_mechanic_id(),
                mechanic.getHours(), mechanic.getMinutes()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                // Errors are only logged; the activity has usually finished by the time this runs.
                if (!response.isSuccessful()) {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "updateRepairOrderMechanicTime");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "updateRepairOrderMechanicTime");
            }
        });
    }

    @Override
    protected void onResume() {
        // Connectivity is watched only through this activity, and the receiver is released in
        // onDestroy.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        ConnectivityUtility.unregisterReceiver(this);
        super.onDestroy();
    }
}
