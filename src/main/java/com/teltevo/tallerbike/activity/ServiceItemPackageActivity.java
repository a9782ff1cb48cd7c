/*
 * Fills two lists for one review package: first the package's own service items, then every review
 * service item whose id is not already among them. The second request starts only from a
 * successful first answer, so the id filter always sees the package's full list. A tap sends an
 * add or delete request, and only a positive answer moves the row to the other list. isSaving and
 * the progress wheel span each request from enqueue to answer or failure, and the wheel also spans
 * both loads.
 */
package com.teltevo.tallerbike.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.setting.AdapterReviewPackageItem;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.callback.setting.OnAdapterReviewPackageItem;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.custom.manager.WrappingLinearLayoutManager;
import com.teltevo.tallerbike.model.review.ReviewPackage;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The service items of one review package (extra "item"). The upper list holds the package's
 * items and a tap takes one out; the lower list holds the other review service items and a tap
 * puts one in. Each change is saved at once.
 */
public class ServiceItemPackageActivity extends AppCompatActivity {

    /**
     * Read from the launching intent; the whole object goes with the load requests and its id with
     * every add or delete.
     */
    private ReviewPackage reviewPackage;
    /**
     * Both lists are handed to their adapters once and are only edited in place afterwards, so
     * each adapter keeps showing the same list object.
     */
    private ArrayList<ServiceItem> items;
    private ArrayList<ServiceItem> itemsAvailable;
    private AdapterReviewPackageItem adapter;
    private AdapterReviewPackageItem adapterAvailable;
    private ProgressWheel pw_loading;
    /**
     * One change at a time, so a row is not sent twice while its answer is pending.
     */
    private boolean isSaving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_item_package);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
            reviewPackage = (ReviewPackage) extras.getSerializable("item");
        setTitle(reviewPackage.getName());

        pw_loading = (ProgressWheel) findViewById(R.id.pw_loading);
        RecyclerView rv_items = (RecyclerView) findViewById(R.id.rv_items);
        RecyclerView rv_available = (RecyclerView) findViewById(R.id.rv_available);

        items = new ArrayList<>();
        itemsAvailable = new ArrayList<>();
        // 0 shows the "less" icon (take out), 1 the "add" icon (put in).
        adapter = new AdapterReviewPackageItem(items, (byte) 0, new OnAdapterReviewPackageItem() {
            @Override
            public void onClickAdapterReviewPackageItem(int position) {
                // A negative position is ignored, and so is any tap while a save is pending; the
                // row is taken from the list at the moment of the tap.
                if (position >= 0 && !isSaving) deleteServiceItem(items.get(position));
            }
        });
        adapterAvailable = new AdapterReviewPackageItem(itemsAvailable, (byte) 1, new OnAdapterReviewPackageItem() {
            @Override
            public void onClickAdapterReviewPackageItem(int position) {
                if (position >= 0 && !isSaving) addServiceItem(itemsAvailable.get(position));
            }
        });
        setList(rv_items, adapter);
        setList(rv_available, adapterAvailable);

        // Starts the chained load: package items first, then the available ones.
        loadServiceItems();
    }

    private void setList(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        recyclerView.setLayoutManager(new WrappingLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The connectivity receiver is registered on every resume and unregistered in onDestroy.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
    }

    @Override
    protected void onDestroy() {
        ConnectivityUtility.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * show_all 0 gives the package's items; show_all 1 every review service item, of which those
     * not in the package are offered.
     */
    private void loadServiceItems() {
        pw_loading.setVisibility(View.VISIBLE);
        // show_all 0 asks for the package's own items.
        ApiAdapter.getApi().getServiceByReviewPackage(Config.getToken(), 0, reviewPackage).enqueue(new Callback<ArrayList<ServiceItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ServiceItem>> call, Response<ArrayList<ServiceItem>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful() && response.body() != null) {
                    // Clearing before adding keeps a second answer from doubling the rows.
                    items.clear();
                    items.addAll(response.body());
                    adapter.notifyDataSetChanged();
                    // The wheel stays visible on success because loadAvailableServiceItems hides
                    // it when it ends.
                    loadAvailableServiceItems();
                } else {
                    pw_loading.setVisibility(View.GONE);
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "loadServiceItems");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ServiceItem>> call, Throwable t) {
                pw_loading.setVisibility(View.GONE);
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "loadServiceItems");
            }
        });
    }

    private void loadAvailableServiceItems() {
        // show_all 1 returns every review service item, including those already in the package.
        ApiAdapter.getApi().getServiceByReviewPackage(Config.getToken(), 1, reviewPackage).enqueue(new Callback<ArrayList<ServiceItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ServiceItem>> call, Response<ArrayList<ServiceItem>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful() && response.body() != null) {
                    itemsAvailable.clear();
                    // Rows are compared by id, not by object: if the package holds ids 3 and 7 and
                    // the server returns 3, 5 and 7, only 5 is offered.
                    for (ServiceItem serviceItem : response.body()) {
                        if (indexOf(items, serviceItem.getId()) < 0)
                            itemsAvailable.add(serviceItem);
                    }
                    adapterAvailable.notifyDataSetChanged();
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "loadAvailableServiceItems");
                }
                // Hidden on success and error alike, which ends the loading that loadServiceItems
                // began.
                pw_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<ServiceItem>> call, Throwable t) {
                pw_loading.setVisibility(View.GONE);
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "loadAvailableServiceItems");
            }
        });
    }

    /**
     * Linear search by id, returning the first match or -1.
     */
    private static int indexOf(ArrayList<ServiceItem> list, int id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) return i;
        }
        return -1;
    }

    private void addServiceItem(final ServiceItem serviceItem) {
        // Set before the request goes out and cleared in onSaveEnd on every outcome, so a second
        // tap cannot send a second request.
        isSaving = true;
        pw_loading.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().addReviewPackageServiceItem(Config.getToken(), reviewPackage.getId(), serviceItem.getId()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                // Only a positive integer counts as success; null, 0 or a negative answer leaves
                // both lists unchanged and shows the error toast.
                if (response.isSuccessful() && response.body() != null && response.body() > 0) {
                    // Added to the package: the row leaves the available list and joins the
                    // package list.
                    move(serviceItem, itemsAvailable, adapterAvailable, items, adapter);
                } else {
                    onSaveError();
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "addServiceItem");
                }
                // Runs after both branches so the screen never stays locked.
                onSaveEnd();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                onSaveError();
                onSaveEnd();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "addServiceItem");
            }
        });
    }

    private void deleteServiceItem(final ServiceItem serviceItem) {
        isSaving = true;
        pw_loading.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().deleteReviewPackageServiceItem(Config.getToken(), reviewPackage.getId(), serviceItem.getId()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful() && response.body() != null && response.body() > 0) {
                    // Taken out of the package: the row goes back to the available list.
                    move(serviceItem, items, adapter, itemsAvailable, adapterAvailable);
                } else {
                    onSaveError();
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "deleteServiceItem");
                }
                onSaveEnd();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                onSaveError();
                onSaveEnd();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "deleteServiceItem");
            }
        });
    }

    private void move(ServiceItem serviceItem, ArrayList<ServiceItem> from, AdapterReviewPackageItem adapterFrom,
                      ArrayList<ServiceItem> to, AdapterReviewPackageItem adapterTo) {
        // Found through the list's indexOf, and so through ServiceItem's equals; the instance came
        // from this list, so it is found unless the list was refilled meanwhile.
        int index = from.indexOf(serviceItem);
        if (index >= 0) {
            from.remove(index);
            adapterFrom.notifyItemRemoved(index);
        }
        // Appended even when it was not found in the source list. A target with 4 rows gets it at
        // index 4, the position notified on the next line.
        to.add(serviceItem);
        adapterTo.notifyItemInserted(to.size() - 1);
    }

    private void onSaveEnd() {
        // Taps are accepted again.
        isSaving = false;
        pw_loading.setVisibility(View.GONE);
    }

    private void onSaveError() {
        // Uses the application context rather than the activity.
        Toast.makeText(getApplicationContext(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
    }
}
