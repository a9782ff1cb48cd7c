/*
 * Lists the company's products in pages of 20 fetched from the API, with search, endless
 * scrolling, barcode printing, and per-row edit and delete. The fields page, totalItem and search
 * hold the paging state. Any new search resets them and rebuilds the scroll listener.
 * getProductsSuccess replaces the list when page is 0 and appends to it otherwise. Adding and
 * editing go through AddProductActivity with request code 70, and the returned product is written
 * back in place or inserted at the top. Deleting sends the product back with is_active set to 0
 * through addOrUpdateProduct.
 */
package com.teltevo.tallerbike.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.product.AdapterProduct;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.callback.OnAdapter;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogPrintBarcode;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.product.Product;
import com.teltevo.tallerbike.model.product.ProductResult;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductActivity extends AppCompatActivity implements View.OnClickListener, OnAdapter, SearchView.OnQueryTextListener {

    private FloatingActionButton fab;
    private RecyclerView rv_list;
    /**
     * page is the zero-based page sent to the API. totalItem is the server's total for the current
     * search and decides when scrolling stops loading.
     */
    private int page, totalItem;
    private LottieAnimationView anim_loading;
    private ArrayList<Product> itemProduct;
    private AdapterProduct adapter;
    /**
     * The search text sent with every page request. It is reset to an empty string whenever the
     * search box is cleared.
     */
    private String search;
    private ProgressDialog pd_dialog;
    private LinearLayoutManager lay_manager;
    private SearchView search_view;
    private OnScrollListener scroll_listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        Objects.requireNonNull(this.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        page = 0;
        totalItem = 0;
        search = "";

        itemProduct = new ArrayList<>();
        adapter = new AdapterProduct(itemProduct, this);
        lay_manager = new LinearLayoutManager(this);


        fab = findViewById(R.id.fab);
        rv_list = findViewById(R.id.rv_list);
        anim_loading = findViewById(R.id.anim_loading);

        rv_list.setAdapter(adapter);
        rv_list.setLayoutManager(lay_manager);
        fab.setOnClickListener(this);
        // Only the add button is hidden here. Edit and delete permissions are checked per action
        // in onMenuAdapter.
        if(!PermissionUser.isPermission("addproduct"))
            fab.setVisibility(View.GONE);

        scrollListener();
        getProducts();

    }

    private void scrollListener() {
        // Removing the previous listener before adding a new one keeps a single listener attached.
        // The new one starts its own page count for the new search.
        if (scroll_listener != null)
            rv_list.removeOnScrollListener(scroll_listener);
        scroll_listener = new OnScrollListener(lay_manager) {
            @Override
            public void onLoadMore(final int current_page) {
                // Loads the next page only while fewer items are shown than the total. With a
                // total of 45 and 40 loaded, page 2 is requested, and once all 45 are loaded no
                // further request is made.
                if (itemProduct.size() < totalItem) {
                    page++;
                    getProducts();
                }
            }
        };
        rv_list.addOnScrollListener(scroll_listener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.search);
        search_view = (SearchView) item.getActionView();
        search_view.setIconifiedByDefault(false);
        // Puts the current search text back into the recreated view without submitting it.
        search_view.setQuery(search, false);
        search_view.setOnQueryTextListener(this);
        search_view.setOnClickListener(this);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getProducts() {

        anim_loading.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().getProducts(Config.getToken(), Config.getCompanyId(), page, 20, search,
                Config.getUserId(), 100).enqueue(new Callback<ProductResult>() {
            @Override
            public void onResponse(@NonNull Call<ProductResult> call, @NonNull Response<ProductResult> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // The total is stored even when the result list is null, so the scroll limit
                    // follows the server's count.
                    getProductsSuccess(response.body().getResult(), response.body().getTotal_items());
                } else
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getProducts");
                anim_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<ProductResult> call, @NonNull Throwable t) {
                anim_loading.setVisibility(View.GONE);
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getProducts");
            }
        });
    }

    /**
     * On page 0 the old rows are removed and the new ones are inserted from position 0. Later
     * pages are appended after the existing rows. With 20 rows shown, page 1 returning 20 items
     * inserts them at positions 20 to 39. A null list leaves the rows as they are.
     */
    private void getProductsSuccess(ArrayList<Product> items, int total_items) {
        totalItem = total_items;
        if (items != null) {
            int old_pos = itemProduct.size();
            if (page == 0) {
                itemProduct.clear();
                adapter.notifyItemRangeRemoved(0, old_pos);
                old_pos = 0;
            }
            itemProduct.addAll(items);
            adapter.notifyItemRangeInserted(old_pos, items.size());
        }
    }

    @Override
    public void onMenuAdapter(int index, int id) {
        switch (id) {
            case R.id.item_edit:
                // Without the required permission, each action shows a message instead of running.
                if(PermissionUser.isPermission("editproduct"))
                    startAddProduct(itemProduct.get(index), index);
                else
                    Utility.SHOW_MESSAGE_OK(rv_list, R.string.currently_you_do_not_have_permission_to_perform_this_action);
                break;
            case R.id.item_delete:
                if(PermissionUser.isPermission("deleteproduct"))
                    deleteProductAlert(index);
                else
                    Utility.SHOW_MESSAGE_OK(rv_list, R.string.currently_you_do_not_have_permission_to_perform_this_action);
                break;
        }
    }

    private void deleteProductAlert(int index) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.delete_products);
        alert.setIcon(R.drawable.exclamation);
        // The product name is formatted into an HTML message so markup in the string resource is
        // rendered.
        alert.setMessage(Html.fromHtml(String.format(getString(R.string.message_delete_product), itemProduct.get(index).getName()))).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteProduct(index);
            }
        }).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        // The dialog cannot be dismissed by tapping outside it. The negative button only closes
        // it.
        alert.setCancelable(false);
        alert.create();
        alert.show();
    }

    /**
     * This is a soft delete. The product object in the list is changed before the call: the
     * current user is set as both creator and updater, and is_active is set to 0. The whole
     * product is then sent through addOrUpdateProduct.
     */
    private void deleteProduct(int index) {
        showDialog(R.string.title_delete, R.string.message_delete);
        itemProduct.get(index).setCreated_by(Config.getUserId());
        itemProduct.get(index).setUpdated_by(Config.getUserId());
        itemProduct.get(index).setIs_active(0);

        ApiAdapter.getApi().addOrUpdateProduct(Config.getToken(), itemProduct.get(index)).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(@NonNull Call<Integer> call, @NonNull Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // The row is removed after any successful response, whatever the body value
                    // is.
                    itemProduct.remove(index);
                    adapter.notifyItemRemoved(index);
                } else Utility.SERVER_ERROR(call, response, getClass().getName(), "addOrUpdateProduct");
                hiddenDialog();
            }

            @Override
            public void onFailure(@NonNull Call<Integer> call, @NonNull Throwable t) {
                hiddenDialog();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "addOrUpdateProduct");
            }
        });
    }

    /**
     * Each call creates and shows a new non-cancelable dialog, which hiddenDialog later dismisses
     * through pd_dialog.
     */
    private void showDialog(int title, int message) {
        if (pd_dialog != null && pd_dialog.isShowing()) {
            pd_dialog.setTitle(getResources().getString(title));
            pd_dialog.setMessage(getResources().getString(message));
        }
        pd_dialog = new ProgressDialog(this);
        pd_dialog.setTitle(getResources().getString(title));
        pd_dialog.setMessage(getResources().getString(message));
        pd_dialog.setCancelable(false);
        pd_dialog.show();
    }

    private void hiddenDialog() {
        if (pd_dialog != null && pd_dialog.isShowing())
            pd_dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab) {
            // Index -1 marks a new product, which onActivityResult inserts at the top of the list.
            startAddProduct(new Product(), -1);
        }
    }

    @Override
    public void onClickAdapter(int index, int id) {
        switch (id) {
            // The printer button opens the barcode dialog for that product. Any other click id
            // opens the edit screen.
            case R.id.ibtn_printer:
                DialogPrintBarcode.newInstance(itemProduct.get(index)).show(getSupportFragmentManager(), DialogPrintBarcode.class.getName());
                break;
            default:
                startAddProduct(itemProduct.get(index), index);
                break;
        }
    }

    private void startAddProduct(Product item, int index) {
        Intent intent = new Intent(this, AddProductActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        bundle.putInt("index", index);
        intent.putExtras(bundle);
        // Code 70 is the request code that onActivityResult checks for.
        startActivityForResult(intent, 70);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 70 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Product item = (Product) bundle.getSerializable("item");
                // If the index extra is missing, it defaults to 0.
                int index = bundle.getInt("index", 0);
                // A new product returned with index -1 goes to position 0, while an edited product
                // at index 5 replaces row 5. In both cases the list then scrolls to that row.
                if (index == -1) {
                    itemProduct.add(0, item);
                    adapter.notifyItemInserted(0);
                    index = 0;
                } else {
                    itemProduct.set(index, item);
                    adapter.notifyItemChanged(index);
                }
                rv_list.smoothScrollToPosition(index);
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting a non-empty query resets paging and reloads from page 0. Returning false lets
        // SearchView carry on with its default handling.
        if (!Utility.IS_EMPTY_OR_NULL(query)) {
            search = query;
            page = 0;
            totalItem = 0;
            scrollListener();
            getProducts();
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only clearing the box reloads the list without a filter. Typing text does not search
        // until it is submitted.
        if (Utility.IS_EMPTY_OR_NULL(newText)) {
            search = "";
            page = 0;
            totalItem = 0;
            scrollListener();
            getProducts();
        }
        return false;
    }
}
