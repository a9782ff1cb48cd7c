/*
 * Shows the company's review packages in a two-column grid and lets the user add, rename, delete
 * and open them, with every change going through a Retrofit call against the shared items list.
 * The floating button and the adapter's edit callback both open DialogAddPackageService, and its
 * onAddPackageService reply picks add (option 0) or rename (option 1) from the option byte that
 * was passed in. Each request shows a non-cancelable progress dialog held in pd_loading and
 * dismisses it in both the response and failure callbacks. A rename writes the new name into the
 * list entry before the request and keeps the old one in previousName, so a failed request can put
 * it back.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.setting.AdapterReviewPackage;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.callback.setting.OnAdapterReviewPackage;
import com.teltevo.tallerbike.callback.setting.OnPackageService;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogAddPackageService;
import com.teltevo.tallerbike.model.review.ReviewPackage;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServicePackageActivity extends AppCompatActivity implements View.OnClickListener, OnPackageService, OnAdapterReviewPackage {

    private RecyclerView rv_items;
    private FloatingActionButton fab;
    private LinearLayout ly_container;
    /**
     * Backing list handed to the adapter by reference, so each callback changes this list and then
     * notifies the adapter at the same index.
     */
    private ArrayList<ReviewPackage> items;
    private AdapterReviewPackage adapter;

    private ProgressDialog pd_loading;
    /**
     * Set by onAddPackageService just before updateReviewPackage, which copies it at once as the
     * rollback value.
     */
    private String previousName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_package);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        items = new ArrayList<>();
        rv_items = findViewById(R.id.rv_items);
        fab = findViewById(R.id.fab);
        ly_container = findViewById(R.id.ly_container);

        // The adapter gets this same list instance, so later clear, add and remove calls on items
        // are what the grid shows; the activity receives its item, edit and delete clicks.
        adapter = new AdapterReviewPackage(items, this);
        rv_items.setAdapter(adapter);
        rv_items.setLayoutManager(new GridLayoutManager(this, 2));

        fab.setOnClickListener(this);

        // The list is fetched once per creation, not again on resume.
        getReviewPackage();
    }

    private void getReviewPackage(){
        showProgressDialog(R.string.title_loading_data, R.string.message_loading_data);
        ApiAdapter.getApi().getReviewPackage(Config.getToken(), Config.getCompanyId()).enqueue(new Callback<ArrayList<ReviewPackage>>() {
            @Override
            public void onResponse(@NotNull Call<ArrayList<ReviewPackage>> call, @NotNull Response<ArrayList<ReviewPackage>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    items.clear();
                    // The whole list is replaced, not merged, so a reload never duplicates
                    // entries.
                    items.addAll(response.body());
                    adapter.notifyDataSetChanged();
                    // The empty-state container is only shown here, not hidden on a non-empty
                    // load; a successful add is what hides it.
                    if (items.size() == 0) ly_container.setVisibility(View.VISIBLE);
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getReviewPackage");
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(@NotNull Call<ArrayList<ReviewPackage>> call, @NotNull Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getReviewPackage");
            }
        });
    }

    private void addReviewPackage(String name){
        showProgressDialog(R.string.title_saving_changes, R.string.message_saving_changes);
        // The request object is built locally, and only the server's id is copied into it on
        // success, so the entry inserted is this local object and not the response body.
        final ReviewPackage reviewPackage = new ReviewPackage(name, Config.getCompanyId(), Config.getUserId());
        ApiAdapter.getApi().addReviewPackage(Config.getToken(), reviewPackage).enqueue(new Callback<ReviewPackage>() {
            @Override
            public void onResponse(@NotNull Call<ReviewPackage> call, @NotNull Response<ReviewPackage> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    reviewPackage.setId(response.body().getId());
                    // Inserting at position 0 puts the new package first, and
                    // notifyItemInserted(0) must use that same position for the grid to animate
                    // correctly.
                    items.add(0, reviewPackage);
                    adapter.notifyItemInserted(0);
                    ly_container.setVisibility(View.GONE);
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "addReviewPackage");
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(@NotNull Call<ReviewPackage> call, @NotNull Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "addReviewPackage");
            }
        });

    }

    /**
     * The index is taken at click time and used when the response arrives, so it must still point
     * at rp then; the non-cancelable dialog stops the user from starting another change in
     * between.
     */
    private void deleteReviewPackage(final ReviewPackage rp, final int index){
        showProgressDialog(R.string.title_delete_file, R.string.message_delete_file);
        ApiAdapter.getApi().deleteReviewPackage(Config.getToken(), rp).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(@NotNull Call<Integer> call, @NotNull Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    items.remove(index);
                    adapter.notifyItemRemoved(index);
                    if (items.size() == 0) ly_container.setVisibility(View.VISIBLE);
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "deleteReviewPackage");
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(@NotNull Call<Integer> call, @NotNull Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "deleteReviewPackage");
            }
        });
    }

    private void updateReviewPackage(final ReviewPackage rp, final int index){
        showProgressDialog(R.string.title_saving_changes, R.string.message_saving_changes);
        // Copied now because previousName is a field that a later rename could overwrite before
        // this response returns.
        final String oldName = previousName;
        ApiAdapter.getApi().updateReviewPackage(Config.getToken(), rp).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(@NotNull Call<Integer> call, @NotNull Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // onAddPackageService passes items.get(index) as rp, so this writes the name
                    // it already holds; notifyItemChanged is what redraws the cell.
                    items.get(index).setName(rp.getName());
                    adapter.notifyItemChanged(index);
                } else {
                    // Undoes the in-place rename done in onAddPackageService, since the server did
                    // not accept it.
                    rp.setName(oldName);
                    adapter.notifyItemChanged(index);
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "updateReviewPackage");
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(@NotNull Call<Integer> call, @NotNull Throwable t) {
                dismissProgressDialog();
                // Same rollback as for an error response, here for a request that never got an
                // answer.
                rp.setName(oldName);
                adapter.notifyItemChanged(index);
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "updateReviewPackage");
            }
        });

    }

    /**
     * Each call creates a new dialog and replaces pd_loading, so dismissProgressDialog only ever
     * closes the newest one.
     */
    public void showProgressDialog(int title, int message) {
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(title);
        pd_loading.setMessage(getResources().getString(message));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    public void dismissProgressDialog() {
        if (pd_loading != null && pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation closes the screen, and the item is still passed to super afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                // Option 0 means add; the index 0 and empty name are placeholders the add path
                // does not use.
                dialogAddPackageService((byte) 0, 0, "");
                break;
        }
    }

    private void dialogAddPackageService(byte option, int index, String name) {
        DialogAddPackageService dialog = DialogAddPackageService.newInstance(option, index, name);
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration made in onResume.
        ConnectivityUtility.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
        super.onResume();
    }

    @Override
    public void onAddPackageService(String name, byte option, int index) {
        // 0 adds and 1 renames the package at index; any other option value does nothing.
        switch (option){
            case 0: addReviewPackage(name); break;
            case 1:
                ReviewPackage rp = items.get(index);
                // The old name is saved and the new one set on the list entry before the request,
                // so updateReviewPackage can restore it on failure.
                previousName = rp.getName();
                rp.setName(name);
                updateReviewPackage(rp, index);
                break;
        }
    }

    @Override
    public void onClickAdapterReviewPackage(int index) {
        Intent intent = new Intent(this, ServiceItemPackageActivity.class);
        final Bundle bundle = new Bundle();
        // The package travels as a Serializable under "item", with OPTION set to 0, to
        // ServiceItemPackageActivity.
        bundle.putSerializable("item", items.get(index));
        bundle.putByte("OPTION", (byte) 0);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClickAdapterReviewPackageEdit(int index) {
        dialogAddPackageService((byte) 1, index, items.get(index).getName());
    }

    @Override
    public void onClickAdapterReviewPackageDelete(int index) {
        // The object and its position are passed together so the success callback can remove by
        // index without searching.
        deleteReviewPackage(items.get(index), index);
    }
}
