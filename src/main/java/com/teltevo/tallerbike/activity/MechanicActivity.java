/*
 * Shows the mechanics assigned to a repair order and, once one is picked, that mechanic's service
 * items for the order. It reads task_type and an optional order_id and status from the launch
 * extras, or from saved state on recreation. It loads the order through Retrofit, stores it as the
 * global current order and places a SearchMechanicDialog in lay_fr_mechanics. Picking a mechanic
 * with task type 1 puts a SubServiceFragment in lay_fr_task. The public launchers start child
 * screens with request codes 1, 53 and 59, and onActivityResult sends their results back to that
 * fragment.
 */
package com.teltevo.tallerbike.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.mechanic.SearchMechanicDialog;
import com.teltevo.tallerbike.fragment.carcare.SubServiceFragment;
import com.teltevo.tallerbike.model.Mechanic;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MechanicActivity extends AppCompatActivity
        implements SearchMechanicDialog.OnSearchMechanicDialogListener {

    /**
     * Tags used to find the existing fragments again after the activity is recreated.
     */
    private static final String FR_MECHANICS = "fr_mechanics";
    private static final String FR_TASK = "fr_task";

    private FragmentManager fr_manager;
    /**
     * This transaction is begun in onCreate but committed later in the network callback. A
     * transaction can be committed only once, so later replacements must begin a new one.
     */
    private FragmentTransaction ft;
    private SearchMechanicDialog fr_mechanics;
    private ProgressWheel pw_loading;

    private SubServiceFragment subServiceFragment;

    /**
     * order_id stays 0 when the launch extras carry no "order_id".
     */
    private int order_id, task_type;
    private byte status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mechanic);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pw_loading = (ProgressWheel) findViewById(R.id.pw_loading);

        order_id = 0;

        fr_manager = getSupportFragmentManager();
        ft = fr_manager.beginTransaction();
        // The launch intent must carry extras, because they are dereferenced without a check and
        // task_type is always read from them.
        if (savedInstanceState == null) {
            task_type = getIntent().getExtras().getInt("task_type");
            if (getIntent().getExtras().containsKey("order_id")) {
                order_id = getIntent().getExtras().getInt("order_id");
                status = getIntent().getExtras().getByte("status");
            }
        } else {
            task_type = savedInstanceState.getInt("task_type");
            order_id = savedInstanceState.getInt("order_id");
            // status is not written in onSaveInstanceState, so on restore it is read again from
            // the launch intent.
            status = getIntent().getExtras().getByte("status");

            // Re-binds the fragments the manager kept, so later results can still reach
            // subServiceFragment after rotation.
            if (fr_manager.findFragmentByTag(FR_MECHANICS) != null) {
                fr_mechanics = (SearchMechanicDialog) fr_manager.findFragmentByTag(FR_MECHANICS);
            }
            if (fr_manager.findFragmentByTag(FR_TASK) instanceof SubServiceFragment) {
                subServiceFragment = (SubServiceFragment) fr_manager.findFragmentByTag(FR_TASK);
            }
        }

        // Runs on every creation, including restore, so the order is fetched again and the
        // mechanics fragment is replaced.
        LoadOrderDataTask(order_id);
    }

    private void LoadOrderDataTask(final int order_id) {
        pw_loading.setVisibility(View.VISIBLE);

        Call<RepairOrder> call = ApiAdapter.getApi().getRepairOrder(Config.getToken(), Config.getCompanyId(), order_id, 0);

        call.enqueue(new Callback<RepairOrder>() {
            @Override
            public void onResponse(@NonNull Call<RepairOrder> call, @NonNull Response<RepairOrder> response) {
                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {
                    // el servidor regresa toda la data de la orden
                    GlobalContext.getInstance().setCurrent_order(response.body());

                    fr_mechanics = SearchMechanicDialog.newInstance(order_id);

                    // The response may arrive after the activity is gone. commitAllowingStateLoss
                    // avoids the exception a plain commit throws once state has been saved.
                    if (!fr_manager.isDestroyed()) {
                        ft.replace(R.id.lay_fr_mechanics, fr_mechanics, FR_MECHANICS).commitAllowingStateLoss();
                    }
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "onEditOrder");
                }
                // The spinner is hidden on both success and server error.
                pw_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<RepairOrder> call, @NonNull Throwable t) {
                pw_loading.setVisibility(View.GONE);
                Utility.SERVER_ERROR(call, t, getClass().getName(), "onEditOrder");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home acts like back, and the item is then still passed to the superclass.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("task_type", task_type);
        outState.putInt("order_id", order_id);
    }

    @Override
    public void onMechanicClick(Mechanic mechanic) {
        // A null mechanic or any task type other than 1 is ignored.
        if (mechanic != null) {
            switch (task_type) {
                case 1:
                    pw_loading.setVisibility(View.VISIBLE);

                    setTitle(String.format(getString(R.string.mechanic_title), mechanic.getName()));

                    getServiceItemsByMechanicAndOrder(mechanic);
                    break;
                default:
                    break;
            }
        }
    }

    private void getServiceItemsByMechanicAndOrder(Mechanic mechanic) {
        // A fresh transaction is needed because the one from onCreate may already have been
        // committed.
        ft = fr_manager.beginTransaction();

        pw_loading.setVisibility(View.GONE);
        subServiceFragment = SubServiceFragment.newInstance(0, 0, order_id, mechanic.getId());
        ft.replace(R.id.lay_fr_task, subServiceFragment, FR_TASK).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The connectivity receiver is registered on every resume but unregistered only in
        // onDestroy.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectivityUtility.unregisterReceiver(this);
    }

    /**
     * Starts product selection with request code 1; its result is handled by case 1 of
     * onActivityResult.
     */
    public void chooseProduct(ServiceItem serviceItem, int position, int order_id) {
        Bundle args = new Bundle();
        args.putSerializable("item", serviceItem);
        args.putInt("child_position", position);
        args.putInt("order_id", order_id);

        Intent activity = new Intent(this, ChooseProductsActivity.class);
        activity.putExtras(args);
        startActivityForResult(activity, 1);
        overridePendingTransition(R.anim.slide_in_top, R.anim.do_nothing);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens are ignored entirely.
        if (resultCode == Activity.RESULT_OK) {
            int position, qty;
            ServiceItem service;
            Bundle extras;

            switch (requestCode) {
                case 1: // choose products
                    // Both values default to 0 when the result omits them.
                    position = data.getIntExtra("position", 0);
                    qty = data.getIntExtra("total", 0);

                    // The fragment exists only after a mechanic has been chosen or a restored one
                    // was found, so results arriving earlier are dropped.
                    if (subServiceFragment != null) {
                        subServiceFragment.notifyItemChanged(position, qty);
                    }
                    break;
                case 53: // mechanic payment
                    extras = data.getExtras();
                    position = extras.getInt("position");
                    service = (ServiceItem) extras.getSerializable("item");

                    if (subServiceFragment != null) {
                        subServiceFragment.notifyItemChangedPayment(service, position);
                    }
                    break;
                case 59: // change service status
                    if (subServiceFragment != null) {
                        // The whole result intent is forwarded, and the fragment reads its own
                        // extras.
                        subServiceFragment.onActivityResult(data);
                    }
                    break;
            }
        }
    }

    /**
     * Request code 53 routes the payment result to notifyItemChangedPayment with the same
     * position.
     */
    public void showDialogMechanicPayment(ServiceItem item, int position) {
        Intent activity = new Intent(this, MechanicPaymentActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putInt("position", position);
        activity.putExtras(args);
        startActivityForResult(activity, 53);
    }

    /**
     * Needs the current order loaded by LoadOrderDataTask, because its id is read from
     * GlobalContext. The result returns under request code 59.
     */
    public void showDialogChooseServiceStatus(ServiceItem serviceItem, int position) {
        Intent intent = new Intent(this, ChangeServiceStatusActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("item", serviceItem);
        args.putInt("child_position", position);
        args.putInt("order_id", GlobalContext.getInstance().getCurrent_order().getId());
        intent.putExtras(args);
        startActivityForResult(intent, 59);
        overridePendingTransition(R.anim.slide_in_top, R.anim.do_nothing);
    }
}
