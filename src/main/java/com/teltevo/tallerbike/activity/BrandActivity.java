/*
 * Shows the vehicle brands for the configured company type in a three-column grid, fetched from
 * the server once when the activity is created. The floating button opens a brand dialog with an
 * empty name and action 0. The callbacks for item clicks, item menu choices and the dialog's
 * result take no action, so the grid only changes through the initial load.
 */
package com.teltevo.tallerbike.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.AdapterVehicleBrand;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.callback.OnAdapterVehicleBrand;
import com.teltevo.tallerbike.callback.OnDialogVehicleBrand;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogVehicleBrand;
import com.teltevo.tallerbike.model.Vehicle.VehicleBrand;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Suppresses the possible-null warnings, such as the one on getSupportActionBar's result.
 */
@SuppressWarnings("ConstantConditions")
public class BrandActivity extends AppCompatActivity implements
        View.OnClickListener, OnAdapterVehicleBrand, OnDialogVehicleBrand {

    private AdapterVehicleBrand adapter;
    /**
     * The adapter renders this same instance, which getVehicleBrandSuccess refills in place.
     */
    private ArrayList<VehicleBrand> itemsBrands;
    private GridLayoutManager layoutManager;
    private RecyclerView rv_list;
    private FloatingActionButton fab;
    private ProgressWheel pw_loading_brand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        itemsBrands = new ArrayList<>();

        layoutManager = new GridLayoutManager(this, 3);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        pw_loading_brand = (ProgressWheel) findViewById(R.id.pw_loading_brand);
        adapter = new AdapterVehicleBrand(itemsBrands, this);
        rv_list.setAdapter(adapter);
        rv_list.setLayoutManager(layoutManager);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);

        // The list is loaded once per creation and never reloaded on resume.
        getVehicleBrand();
    }


    @Override
    public void onAdapterOnClick(int position) {
    }

	@Override
	public void onAdapterMenuItemClick(int position, int id) {

	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                // An empty name and action 0 are passed, and the dialog reports back through
                // onDialogVehicleBrand.
                DialogVehicleBrand newFragment = DialogVehicleBrand.newInstance("", (byte) 0);
                newFragment.setListener(this);
                newFragment.show(getSupportFragmentManager(), "");
                break;
        }
    }

    @Override
    public void onDialogVehicleBrand(String newBrand, byte action) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void getVehicleBrand() {
        // The company type from Config selects which brands the server returns.
        Call<ArrayList<VehicleBrand>> call = ApiAdapter.getApi().getVehicleBrand(Config.getToken(), Config.getCompanyType());
        call.enqueue(new Callback<ArrayList<VehicleBrand>>() {
            @Override
            public void onResponse(Call<ArrayList<VehicleBrand>> call, Response<ArrayList<VehicleBrand>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    getVehicleBrandSuccess(response.body());
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "loadBrand");
                }
                // The wheel is hidden whether the response succeeded or not, and onFailure hides
                // it as well, so it never stays spinning after the call ends.
                pw_loading_brand.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<VehicleBrand>> call, Throwable t) {
                pw_loading_brand.setVisibility(View.GONE);
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "loadBrand");
            }
        });
    }

    private void getVehicleBrandSuccess(ArrayList<VehicleBrand> list) {
        // Clearing and adding into the shared list, followed by a full refresh, replaces every
        // displayed brand with the server's list.
        itemsBrands.clear();
        itemsBrands.addAll(list);
        adapter.notifyDataSetChanged();
    }
}
