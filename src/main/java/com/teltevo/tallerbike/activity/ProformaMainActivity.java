package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.fragment.proforma.ListProformaByStatusFragment;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.proforma.Proforma;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Proformas in two tabs, active (status 1) and inactive (status 0). OPTION 0 manages them: the
 * list fragments open, copy and convert them, and the add button creates a new one. OPTION 1
 * picks one: a tap returns its id to the caller as "proforma_id".
 */
public class ProformaMainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int REQUEST_CHOOSE_CLIENT = 52;

    private ViewPager vp_container;
    private TabLayout tly_header;
    private FloatingActionButton fab_add;
    private ProgressDialog pd_loading;

    private int option;
    /**
     * Kept while ClientActivity is open, for the order made from the proforma afterwards.
     */
    private int vehicle_id, proforma_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proforma_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_activity_proforma_main);

        Bundle bundle = getIntent().getExtras();
        option = bundle != null ? bundle.getInt("OPTION", 0) : 0;
        if (savedInstanceState != null) {
            vehicle_id = savedInstanceState.getInt("vehicle_id");
            proforma_id = savedInstanceState.getInt("proforma_id");
        }

        vp_container = findViewById(R.id.vp_container);
        tly_header = findViewById(R.id.tly_header);
        fab_add = findViewById(R.id.fab_add);

        vp_container.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        tly_header.setupWithViewPager(vp_container);

        // New proformas are made only while managing, and only with the "addproform" permission.
        if (option == 0 && PermissionUser.isPermission("addproform")) {
            fab_add.setOnClickListener(this);
        } else {
            fab_add.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("vehicle_id", vehicle_id);
        outState.putInt("proforma_id", proforma_id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab_add) {
            createProforma();
        }
    }

    /**
     * Pick mode: hands the tapped proforma to the caller.
     */
    public void chooseProform(int id) {
        Intent intent = new Intent();
        intent.putExtra("proforma_id", id);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The proforma has no client yet: one is picked in ClientActivity, then the order is made
     * from the proforma for that client and vehicle.
     */
    public void chooseClient(int vehicle_id, String plaque, int proforma_id) {
        this.vehicle_id = vehicle_id;
        this.proforma_id = proforma_id;
        Intent intent = new Intent(this, ClientActivity.class);
        intent.putExtra("is_for_result", true);
        intent.putExtra("is_select_from_proforma", true);
        intent.putExtra("plaque", plaque);
        startActivityForResult(intent, REQUEST_CHOOSE_CLIENT);
    }

    /**
     * Called once an order made from a proforma has been opened.
     */
    public void finishActivity() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_CLIENT && resultCode == RESULT_OK && data != null) {
            Client client = (Client) data.getSerializableExtra("item");
            createOrderFromProforma(client == null ? 0 : client.getId());
        }
    }

    /**
     * Due in three months, as the proformas made from a review.
     */
    private void createProforma() {
        showDialog(R.string.title_creating_proforma, R.string.message_creating_proforma);
        ApiAdapter.getApi().addProforma(Config.getToken(), Config.getCompanyId(),
                PatternFormatUtility.GET_DUE_DATE_BY_MOUTH_DB(3)).enqueue(new Callback<Proforma>() {
            @Override
            public void onResponse(Call<Proforma> call, Response<Proforma> response) {
                Utility.LOG(call, response.body());
                dismissDialog();
                if (response.isSuccessful() && response.body() != null) {
                    onProformaCreated(response.body());
                } else {
                    Utility.SHOW_MESSAGE_OK(vp_container, R.string.something_wrong_try_again);
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "createProforma");
                }
            }

            @Override
            public void onFailure(Call<Proforma> call, Throwable t) {
                dismissDialog();
                Utility.SHOW_MESSAGE_OK(vp_container, R.string.something_wrong_try_again);
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "createProforma");
            }
        });
    }

    /**
     * The editor opens over a new copy of this list, so going back shows the lists reloaded with
     * the new proforma.
     */
    private void onProformaCreated(Proforma proforma) {
        Intent editor = new Intent(this, GenerateProformActivity.class);
        editor.putExtra("item", proforma);
        startActivities(new Intent[]{new Intent(getIntent()), editor});
        finish();
    }

    private void createOrderFromProforma(int client_id) {
        showDialog(R.string.title_creating_order, R.string.message_creating_order);
        ApiAdapter.getApi().addOrderFromProforma(Config.getToken(), Config.getCompanyId(), proforma_id, client_id, vehicle_id)
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful() && response.body() != null && response.body() > 0) {
                            loadOrderData(response.body());
                        } else {
                            dismissDialog();
                            Utility.SHOW_MESSAGE_OK(vp_container, R.string.error_order);
                            Utility.SERVER_ERROR(call, response, getLocalClassName(), "createOrderFromProforma");
                        }
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        dismissDialog();
                        Utility.SERVER_ERROR(call, t, getLocalClassName(), "createOrderFromProforma");
                    }
                });
    }

    /**
     * The new order becomes the current order and opens at its step, as from the list.
     */
    private void loadOrderData(int order_id) {
        showDialog(R.string.title_loading_order, R.string.message_loading_order);
        ApiAdapter.getApi().getRepairOrder(Config.getToken(), Config.getCompanyId(), order_id, 0).enqueue(new Callback<RepairOrder>() {
            @Override
            public void onResponse(Call<RepairOrder> call, Response<RepairOrder> response) {
                Utility.LOG(call, response.body());
                dismissDialog();
                if (response.isSuccessful() && response.body() != null) {
                    GlobalContext.getInstance().setCurrent_order(response.body());
                    Intent intent = new Intent(ProformaMainActivity.this, CarCareActivity.class);
                    intent.putExtra("isUpdateCurrentStep", true);
                    intent.putExtra("step", response.body().getCurrent_step());
                    startActivity(intent);
                    finishActivity();
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "loadOrderData");
                }
            }

            @Override
            public void onFailure(Call<RepairOrder> call, Throwable t) {
                dismissDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "loadOrderData");
            }
        });
    }

    private void showDialog(int title, int message) {
        dismissDialog();
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(title);
        pd_loading.setMessage(getResources().getString(message));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    private void dismissDialog() {
        if (pd_loading != null && pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }

    /**
     * Tab 0 lists the active proformas, tab 1 the inactive ones, both in this screen's option.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ListProformaByStatusFragment.newInstance(position == 0 ? Proforma.STATUS_ACTIVE : Proforma.STATUS_INACTIVE, option);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.porform_active : R.string.inactive);
        }
    }
}
