package com.teltevo.tallerbike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogNotification;
import com.teltevo.tallerbike.fragment.GraphicsFragment;
import com.teltevo.tallerbike.model.company.Company;
import com.teltevo.tallerbike.model.company.Permission;
import com.teltevo.tallerbike.model.setting.Setting;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The hub after login and the task root: loads the session (company, permissions, settings) that
 * no other screen loads, and its drawer leads to the screens nothing else starts.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawer_layout;
    private NavigationView nav_view;
    private TextView tv_user_name, tv_company_name;
    private View btn_settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer_layout = findViewById(R.id.drawer_layout);
        nav_view = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer_layout.addDrawerListener(toggle);
        toggle.syncState();
        nav_view.setNavigationItemSelectedListener(this);

        tv_user_name = nav_view.getHeaderView(0).findViewById(R.id.tv_user_name);
        tv_company_name = nav_view.getHeaderView(0).findViewById(R.id.tv_company_name);
        tv_user_name.setText(GlobalContext.getInstance().getUser_2().getName());
        btn_settings = nav_view.getHeaderView(0).findViewById(R.id.btn_settings);
        btn_settings.setOnClickListener(v -> {
            collapse();
            startActivity(new Intent(this, SettingsActivity.class).putExtra("OPTION", R.id.btn_settings));
        });
        showEntries();

        getCompaniesByUser();
    }

    /**
     * The company the server marks as selected, else the first one, becomes the session's company.
     */
    private void getCompaniesByUser() {
        ApiAdapter.getApi().getCompaniesByUser(Config.getToken()).enqueue(new Callback<ArrayList<Company>>() {
            @Override
            public void onResponse(Call<ArrayList<Company>> call, Response<ArrayList<Company>> response) {
                Utility.LOG(call, response.body());
                if (!response.isSuccessful() || response.body() == null || response.body().isEmpty()) {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getCompaniesByUser");
                    return;
                }
                Company company = response.body().get(0);
                for (Company item : response.body())
                    if (item.getIs_select() == 1)
                        company = item;
                GlobalContext.getInstance().setCompany(company);
                tv_company_name.setText(company.getName());
                getPermissionByUser();
                getSetting();
            }

            @Override
            public void onFailure(Call<ArrayList<Company>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getCompaniesByUser");
            }
        });
    }

    private void getPermissionByUser() {
        ApiAdapter.getApi().getPermissionByUser(Config.getToken(), Config.getUserId()).enqueue(new Callback<ArrayList<Permission>>() {
            @Override
            public void onResponse(Call<ArrayList<Permission>> call, Response<ArrayList<Permission>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful() && response.body() != null) {
                    GlobalContext.getInstance().setPermissions(response.body());
                    showEntries();
                } else
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getPermissionByUser");
            }

            @Override
            public void onFailure(Call<ArrayList<Permission>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getPermissionByUser");
            }
        });
    }

    private void getSetting() {
        ApiAdapter.getApi().getSetting(Config.getToken(), Config.getCompanyId()).enqueue(new Callback<Setting>() {
            @Override
            public void onResponse(Call<Setting> call, Response<Setting> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful() && response.body() != null) {
                    GlobalContext.getInstance().setSetting(response.body());
                    // Electronic billing reports are offered to companies that bill electronically.
                    nav_view.getMenu().findItem(R.id.item_electronic_billing).setVisible(response.body().is_electronic_billing());
                } else
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getSetting");
            }

            @Override
            public void onFailure(Call<Setting> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getSetting");
            }
        });
    }

    /**
     * Shows each drawer entry, the control panel and the dashboard as the user's permissions
     * allow. Orders and their history are always there: those screens narrow what they list.
     */
    private void showEntries() {
        Menu menu = nav_view.getMenu();
        menu.findItem(R.id.item_clients).setVisible(PermissionUser.isPermission("seecustomer"));
        menu.findItem(R.id.item_products).setVisible(PermissionUser.isPermission("seeproduct"));
        menu.findItem(R.id.item_request_product).setVisible(PermissionUser.isPermission("seeproduct"));
        menu.findItem(R.id.item_proformas).setVisible(PermissionUser.isPermission("seeproform"));
        menu.findItem(R.id.item_reviews).setVisible(PermissionUser.isPermission("seereview"));
        menu.findItem(R.id.item_schedule).setVisible(PermissionUser.isPermission("seeappointments"));
        menu.findItem(R.id.item_credit).setVisible(PermissionUser.isPermission("seecreditpaymentreport"));
        menu.findItem(R.id.item_general_report).setVisible(PermissionUser.isPermission("seegeneralworkshopreports"));
        menu.findItem(R.id.item_mechanic_reports).setVisible(PermissionUser.isPermission("seereportmechanics"));
        menu.findItem(R.id.item_setting).setVisible(PermissionUser.isPermission("seeservice", "editservice"));
        btn_settings.setVisibility(PermissionUser.isPermission("seecontrolpanel") ? View.VISIBLE : View.GONE);
        if (PermissionUser.isPermission("seedashboard") && getSupportFragmentManager().findFragmentById(R.id.fl_content) == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, new GraphicsFragment()).commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_notification) {
            DialogNotification.newInstance().show(getSupportFragmentManager(), "DialogNotification");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the dashboard after each of its clicks: folds the drawer away.
     */
    public void collapse() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START))
            drawer_layout.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        collapse();
        switch (item.getItemId()) {
            case R.id.item_orders:
                startActivity(new Intent(this, CarCareMainActivity.class).putExtra("is_carwash", 0));
                return true;
            case R.id.item_order_history:
                startActivity(new Intent(this, OrderHistoryActivity.class).putExtra("is_carwash", 0));
                return true;
            case R.id.item_clients:
                startActivity(new Intent(this, ClientActivity.class));
                return true;
            case R.id.item_products:
                startActivity(new Intent(this, ProductActivity.class));
                return true;
            case R.id.item_request_product:
                startActivity(new Intent(this, RequestProductActivity.class));
                return true;
            case R.id.item_proformas:
                startActivity(new Intent(this, ProformaMainActivity.class).putExtra("OPTION", 0));
                return true;
            case R.id.item_reviews:
                startActivity(new Intent(this, ReviewMainActivity.class).putExtra("OPTION", 0));
                return true;
            case R.id.item_schedule:
                startActivity(new Intent(this, ScheduleActivity.class));
                return true;
            case R.id.item_credit:
                startActivity(new Intent(this, CreditActivity.class));
                return true;
            case R.id.item_electronic_billing:
                startActivity(new Intent(this, ElectronicBillingReportsActivity.class));
                return true;
            case R.id.item_general_report:
                startActivity(new Intent(this, GeneralReport.class));
                return true;
            case R.id.item_mechanic_reports:
                startActivity(new Intent(this, MechanicReportsActivity.class));
                return true;
            case R.id.item_setting:
                startActivity(new Intent(this, SettingsActivity.class).putExtra("OPTION", R.id.item_setting));
                return true;
            case R.id.item_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            case R.id.item_logout:
                logout();
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START))
            collapse();
        else
            super.onBackPressed();
    }

    private void logout() {
        GlobalContext.getInstance().logout();
        Intent intent = new Intent(this, UserGuideActivity.class);
        intent.putExtra("position", UserGuideActivity.NUM_FRAGMENTS);
        startActivity(intent);
        finish();
    }
}
