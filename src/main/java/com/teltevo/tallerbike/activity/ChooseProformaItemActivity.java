/*
 * Lets the user pick and edit the products and services of a proforma. Items are loaded page by
 * page from the server, filtered by keyword or by a service, and edited items are sent back before
 * the list is reloaded or the screen closes. onCreate reads the proforma id, an optional parent
 * item, the package id and the exemption flag from the intent or the saved state, then starts
 * search(). onItemsSearchSuccess converts prices and fills the shared items list that the adapter
 * shows, and the adapter callbacks edit those entries in place and flag them as changed.
 * saveChange sends one insert, update or delete request per changed item, and finishActivity
 * counts the replies to decide when to close with RESULT_OK or to reload.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.proforma.AdapterService;
import com.teltevo.tallerbike.adapter.proforma.ProformaChooseItemAdapter;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.callback.StraighteningPainting.OnDialogServiceReparationStateProforma;
import com.teltevo.tallerbike.callback.order.OnDialogAddProformaItem;
import com.teltevo.tallerbike.callback.proforma.OnAdapterService;
import com.teltevo.tallerbike.callback.proforma.OnProductItemListener;
import com.teltevo.tallerbike.callback.proforma.OnServiceItemListener;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogAddProduct;
import com.teltevo.tallerbike.dialog.straighteningPainting.DialogServiceReparationStateProforma;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.proforma.ProformaItem;
import com.teltevo.tallerbike.model.proforma.ProformaItemResult;
import com.teltevo.tallerbike.model.service.Service;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.model.service.ServicePrice;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChooseProformaItemActivity extends AppCompatActivity implements OnProductItemListener,
                                                                             OnServiceItemListener,
                                                                             SearchView.OnQueryTextListener,
                                                                             View.OnClickListener,
                                                                             OnDialogAddProformaItem,
                                                                             OnDialogServiceReparationStateProforma,
                                                                             OnAdapterService {

  private ProgressWheel pw_loading;
  private RecyclerView  rv_list, rv_list_service;
  private SearchView search_view;
  private TextView tv_not_results;
  /**
   * Backing list shared with the item adapter: search pages are inserted into it and row edits are
   * written into its entries by position, so every change to it needs a matching notify call.
   */
  private ArrayList<ProformaItem> items;
  private ProformaChooseItemAdapter adapter;
  private OnScrollListener scroll_listener;
  private LinearLayoutManager lay_manager, lay_manager_service;
  private MenuItem item_save;
  /**
   * page is zero-based and sent with items_per_page; total_items is the server's count, used by
   * the scroll listener to stop paging. change counts the requests sent while closing and finish
   * counts their replies. service_id is the filter picked in the service list.
   */
  private int page, items_per_page, total_items, change, finish, service_id;
  private int proforma_id;
  private int packageId;
  private FloatingActionButton fab;
  private String query, keyword;
  private ProgressDialog pd_dialog, pd_loading;
  /**
   * isFinishActivity turns true once back() commits to saving; view_products and view_services go
   * to the server as 1/0 flags.
   */
  private boolean isFinishActivity, view_products, view_services;
  /**
   * Parent item from the intent; when none is passed, a new ProformaItem with id 0 stands in for
   * it, which selects the "no parent" layout below.
   */
  private ProformaItem proformaItem;
  private ArrayList<Service> itemsService;
  private AdapterService adapterService;
  /**
   * True when the intent's apply_exoneration int is 1; it switches displayed prices to their
   * tax-included value in onItemsSearchSuccess.
   */
  private Boolean isExempt;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_choose_proforma_item);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    pw_loading = (ProgressWheel) findViewById(R.id.pw_loading);
    tv_not_results = (TextView) findViewById(R.id.tv_not_results);
    fab = findViewById(R.id.fab);
    rv_list = (RecyclerView) findViewById(R.id.rv_list);
    rv_list_service = (RecyclerView) findViewById(R.id.rv_list_service);
    fab.setOnClickListener(this);
    // These fields are reset on every creation and are not part of the saved state.
    this.query = "";
    this.change = 0;
    this.isFinishActivity = false;
    this.finish = 0;
    this.service_id = 0;

    if (savedInstanceState == null) {
      this.items = new ArrayList<>();
      this.page = 0;

      this.items_per_page = 25;
      this.total_items = 0;
      this.view_products = true;
      this.view_services = true;
      this.keyword = "";

      Bundle extras = getIntent().getExtras();
      // Extras are read without a null check on the bundle itself; missing keys fall back to 0.
      this.proforma_id = extras.getInt("proforma_id", 0);
      proformaItem = (ProformaItem) extras.getSerializable("item");
      this.packageId = extras.getInt("package_id", 0);

      proformaItem = proformaItem == null ? new ProformaItem() : proformaItem;
      isExempt = extras.getInt("apply_exoneration", 0) == 1 ? true : false;

      // With no parent item, the service filter list is loaded and both products and services are
      // searched. With a parent, the service list is hidden, only products are searched, and the
      // title shows the parent's name.
      if(proformaItem.getId() == 0) {
        loadService();
        view_products = true;
        view_services = true;
        setTitle(String.format(getString(R.string.title_activity_choose_proforma_item), getString(R.string.summary)));
      } else {
        rv_list_service.setVisibility(View.GONE);
        view_products = true;
        view_services = false;
        setTitle(String.format(getString(R.string.title_activity_choose_proforma_item), proformaItem.getName()));
      }

      // The first search is enqueued before the adapter and scroll listener below exist. search()
      // checks adapter for null, and the Retrofit reply is delivered later on the main thread,
      // after onCreate has built both.
      search();
    } else {
      // On restore no request is sent: items, paging and filters come from the bundle. The service
      // list created below starts empty and loadService is not called again.
      this.proforma_id = savedInstanceState.getInt("proforma_id");
      this.items = (ArrayList<ProformaItem>) savedInstanceState.getSerializable("items");
      this.page = savedInstanceState.getInt("page");
      this.items_per_page = savedInstanceState.getInt("items_per_page");
      this.total_items = savedInstanceState.getInt("total_items");
      this.keyword = savedInstanceState.getString("keyword");
      this.view_products = savedInstanceState.getBoolean("view_products");
      this.view_services = savedInstanceState.getBoolean("view_services");
      this.proformaItem = (ProformaItem) savedInstanceState.getSerializable("item");
      this.isExempt = savedInstanceState.getBoolean("apply_exoneration");
      this.packageId = savedInstanceState.getInt("package_id");


      if(items.size()==0){
        tv_not_results.setVisibility(View.VISIBLE);
      }else {
        tv_not_results.setVisibility(View.GONE);
      }

      pw_loading.setVisibility(View.GONE);
    }

    lay_manager = new LinearLayoutManager(this);
    lay_manager_service = new LinearLayoutManager(this);

    itemsService = new ArrayList<>();

    // The activity is passed in as the OnAdapterService listener, so taps on a service arrive in
    // onClickAdapterService.
    adapterService = new AdapterService(itemsService, this, 3);
    rv_list_service.setAdapter(adapterService);
    rv_list_service.setLayoutManager(lay_manager_service);
    rv_list.setLayoutManager(lay_manager);
    // The adapter holds this same items list, so the search and edit methods below change what it
    // displays directly.
    adapter = new ProformaChooseItemAdapter(items, this, this);
    rv_list.setAdapter(adapter);

    // Loads the next page only while fewer items are held than the server total. For example, with
    // total_items 60 the pages go 0, 1, 2 (25, 50, 60 items) and then paging stops.
    scroll_listener = new OnScrollListener(lay_manager) {
      @Override
      public void onLoadMore(int current_page) {
        if (items.size() < total_items) {
          page += 1;
          search();
        }
      }
    };

    rv_list.addOnScrollListener(scroll_listener);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Keys must match the ones read back in onCreate's restore branch.
    outState.putSerializable("items", items);
    outState.putInt("proforma_id", proforma_id);
    outState.putInt("page", page);
    outState.putInt("items_per_page", items_per_page);
    outState.putInt("total_items", total_items);
    outState.putBoolean("view_products", view_products);
    outState.putBoolean("view_services", view_services);
    outState.putString("keyword", keyword);
    outState.putSerializable("item", proformaItem);
    outState.putBoolean("apply_exoneration", isExempt);
    outState.putInt("package_id", packageId);
  }

  private void search() {
    tv_not_results.setVisibility(View.GONE);

    // Page 0 is a new query: the list is emptied and the full-screen spinner shown. Later pages
    // append without the spinner.
    if(page == 0) {
      items.clear();

      if(adapter != null){
        adapter.notifyDataSetChanged();
      }

      pw_loading.setVisibility(View.VISIBLE);
    }

    // Sends the keyword, page and page size, the product and service flags as 1/0, the selected
    // service filter, the parent item's service id and the package id.
    ApiAdapter.getApi().searchProformaItems(Config.getToken(),
                                            Config.getCompanyId(),
                                            proforma_id,
                                            keyword,
                                            page,
                                            items_per_page, view_products ? 1 : 0, view_services ? 1 : 0, service_id, proformaItem.getService_id(), packageId)
                 .enqueue(new Callback<ProformaItemResult>() {

                   @Override
                   public void onResponse(Call<ProformaItemResult> call,
                                          Response<ProformaItemResult> response) {
                     Utility.LOG(call, response.body());

                     // Only a successful reply reaches onItemsSearchSuccess, which is the only
                     // place the spinner is hidden. Errors are handed to Utility.SERVER_ERROR and
                     // the list is left as it is.
                     if(response.isSuccessful()) {
                       onItemsSearchSuccess(response.body().getResult(), response.body().getTotal_items());
                     } else{
                       Utility.SERVER_ERROR(call, response, getLocalClassName(), "search");
                     }
                   }

                   @Override
                   public void onFailure(Call<ProformaItemResult> call, Throwable t) {
                     Utility.SERVER_ERROR(call, t, getLocalClassName(), "search");
                   }
                 });
  }

  /**
   * Merges one page of results into items, converting prices to the display currency first, and
   * refreshes the adapter.
   */
  public void onItemsSearchSuccess(ArrayList<ProformaItem> items_result, int total_items) {
    if(items_result != null) {
        int start = 0;
        this.total_items = total_items;
            // start is the insertion index: the current end of the list for later pages. For page
            // 0 it is 0, and the scroll listener's count is reset so scrolling can trigger loading
            // again.
            start = items.size();

        if(page == 0) {
          items.clear();
          scroll_listener.resetPreviousTotal();
          start = 0;
        }


        for (ProformaItem proformaItem: items_result) {
          // Unselected items get a converted base price and a computed tax-included price. If they
          // have price options, the first option overrides both. Example: options [A, B] give the
          // item A's converted price and A's price plus tax. Selected items keep their own price,
          // and only their options are converted.
          if(proformaItem.is_selected() == false) {
            proformaItem.setPrice(Utility.CURRENCY_CONVERSION(proformaItem.getPrice()));
            proformaItem.setPrice_iva(Utility.CALCULATE_PRICE_IVA(proformaItem.getTax_list(), proformaItem.getPrice(), proformaItem.isApply_iva()));

            for (ServicePrice servicePriceItem : proformaItem.getPrices()) {
              servicePriceItem.setSymbol(Config.getSymbol());
              servicePriceItem.setPrice(Utility.CURRENCY_CONVERSION(servicePriceItem.getPrice()));
              // For options, the tax-included value is computed from the option's own price_iva
              // and then converted. The base price above is converted first and taxed after.
              servicePriceItem.setPrice_iva(Utility.CURRENCY_CONVERSION(Utility.CALCULATE_PRICE_IVA(proformaItem.getTax_list(), servicePriceItem.getPrice_iva(),proformaItem.isApply_iva())));
            }

            if(proformaItem.getPrices().size() >0){
              proformaItem.setPrice(proformaItem.getPrices().get(0).getPrice());
              proformaItem.setPrice_iva(Utility.CALCULATE_PRICE_IVA( proformaItem.getTax_list(),proformaItem.getPrices().get(0).getPrice(), proformaItem.isApply_iva()));
            }
          }else {
            for (ServicePrice servicePriceItem : proformaItem.getPrices()) {
              servicePriceItem.setSymbol(Config.getSymbol());
              servicePriceItem.setPrice(Utility.CURRENCY_CONVERSION(servicePriceItem.getPrice()));
              servicePriceItem.setPrice_iva(Utility.CURRENCY_CONVERSION(Utility.CALCULATE_PRICE_IVA(proformaItem.getTax_list(), servicePriceItem.getPrice_iva(),proformaItem.isApply_iva())));
            }
          }
        }

        // Under exemption, the option prices of items flagged for service-item tax are replaced by
        // their taxed value. Every item then has its tax flag cleared and its price set to
        // price_iva, so no further tax is added to what is shown.
        if(isExempt){
          for(ProformaItem item : items_result){
            if(item.isApply_iva_service_item() && item.getPrices() != null){
              for(ServicePrice servicePrice : item.getPrices()) {
                servicePrice.setPrice(Utility.CALCULATE_PRICE_IVA(
                  item.getTax_list(),
                  servicePrice.getPrice(),
                  item.isApply_iva_service_item()
                ));
              }
            }
            item.setApply_iva(0);
            item.setPrice(item.getPrice_iva());

          }
        }

        // With start at the list end, this is a plain append.
        items.addAll(start, items_result);



        // A full refresh for the first page; otherwise only the new range is announced. For
        // example, with 25 items held and 25 arriving, positions 25 to 49 are inserted.
        if(start == 0)
          adapter.notifyDataSetChanged();
        else
          adapter.notifyItemRangeInserted(start, items_result.size());

        // The empty label follows this page's size only, so an empty later page shows it while
        // earlier items remain.
        if(items_result.size() <= 0){
          tv_not_results.setVisibility(View.VISIBLE);
        }else {
          tv_not_results.setVisibility(View.GONE);
        }
      }
    else{
      // A null result empties the list and always shows the empty label.
      items.clear();
      if(items.size() <= 0){
        tv_not_results.setVisibility(View.VISIBLE);
      }else {
        tv_not_results.setVisibility(View.GONE);
      }

      adapter.notifyDataSetChanged();
      tv_not_results.setVisibility(View.VISIBLE);
    }

    pw_loading.setVisibility(View.GONE);
  }

  public boolean onQueryTextSubmit(String query) {
    // The save item is hidden while typing (onQueryTextChange); submitting shows it again, and
    // back() uses its visibility as a confirmation step.
    item_save.setVisible(true);
    return searchQueryTextSubmit(query);
  }

  /**
   * Restores the product/service flags for the parent or no-parent case and drops the service
   * filter. Edits are saved and a search is run only when the text differs from the current
   * keyword; submitting the same text reloads nothing.
   */
  private boolean searchQueryTextSubmit(String query) {
    if(proformaItem.getId() == 0) {
      view_products = true;
      view_services = true;
    } else{
      view_products = true;
      view_services = false;
    }

    service_id = 0;
    this.query = query;

    if(query.equals(keyword) == false) {
      keyword = query;
      page = 0;
      saveChange();
    }

    search_view.clearFocus();

    return true;
  }

  public boolean onQueryTextChange(String query) {
    item_save.setVisible(false);
    this.query = query;

    // Clearing the field submits at once, so an emptied box reloads the unfiltered list when a
    // keyword was set.
    if(query.equals(""))
      onQueryTextSubmit(query);

    return true;
  }

  public void onClick(View v) {
    switch(v.getId()) {
      case R.id.search:
        // Tapping the search view re-submits the current text; the click listener is set in
        // onCreateOptionsMenu.
        searchQueryTextSubmit(query);
        break;
      case R.id.fab:
        showDialogAddProduct();
        break;
    }
  }

  private void showDialogAddProduct() {
    // The dialog gets the proforma, the parent's service id and the package id; a new item comes
    // back through onAddProformaItem.
    DialogAddProduct dialog = DialogAddProduct.newInstance(this.proforma_id, this.proformaItem.getService_id(),"", (byte) 3, packageId);
    dialog.setListenerProformaItem(this);
    dialog.show(getSupportFragmentManager(), "");
  }

  /**
   * Called from the adapter when a product row is edited. It stores the price, the tax-included
   * price according to apply_itb, the quantity and total = price_iva × quantity (price_iva of 118
   * and quantity 2 give 236), then flags the row for saveChange. Out-of-range positions are
   * ignored.
   */
  public void onItemProductChanged(int position, Double price, Double quantity, boolean is_selected, boolean apply_itb) {
    tv_not_results.setVisibility(View.GONE);

    if(this.items.size()>position && position >= 0) {
      this.items.get(position).setPrice(price);
      this.items.get(position).setPrice_iva(Utility.CALCULATE_PRICE_IVA(this.items.get(position).getTax_list(), price, apply_itb));
      this.items.get(position).setQuantity(quantity);
      this.items.get(position).setProforma_id(this.proforma_id);
      this.items.get(position).setApply_iva(apply_itb ? 1 : 0);

      this.items.get(position).setTotal(this.items.get(position).getPrice_iva()*this.items.get(position).getQuantity());
      this.items.get(position).setIs_selected(is_selected);
      this.items.get(position).setChange(true);
    }
  }

  @Override
  public void onServiceReparationState(int position) {
    // The edited states come back in dialogDismissServiceReparationStateProforma with this
    // position.
    DialogServiceReparationStateProforma dialog = DialogServiceReparationStateProforma.newInstance(items.get(position), position);
    dialog.setDialogDismissListener(this);
    dialog.show(getSupportFragmentManager(), "");
  }

  /**
   * Same as the product case, but the tax flag is taken from the item instead of the row.
   */
  public void onItemServiceChanged(int position, Double price, Double quantity, boolean is_selected) {
    if(this.items.size()>position && position >= 0) {
      this.items.get(position).setPrice(price);
      this.items.get(position).setQuantity(quantity);
      this.items.get(position).setProforma_id(this.proforma_id);
      this.items.get(position).setPrice_iva(Utility.CALCULATE_PRICE_IVA(this.items.get(position).getTax_list(), price, this.items.get(position).isApply_iva()));

      this.items.get(position).setTotal(this.items.get(position).getPrice_iva()*this.items.get(position).getQuantity());
      this.items.get(position).setIs_selected(is_selected);
      this.items.get(position).setChange(true);
    }
  }

  /**
   * Sends one request per changed item, chosen from id, quantity and price. Any id>0 item with a
   * nonzero quantity takes the first branch, so delete runs only at quantity 0: id 5, quantity 2,
   * price 0 is updated. An id>0 item with a negative quantity, or an id-0 item without a positive
   * quantity and price, sends nothing.
   */
  private void saveChange() {
    change = 0;
    finish = 0;

    showDialog();
    for(ProformaItem item : items) {
      if(item.isChange()) {
        if(item.getId()>0 && item.getQuantity()!=0){
          if(item.getQuantity()>0){
            //EDITAR EN EL SERVICIO
            updateProformaItem(item);
            if(isFinishActivity)
              change ++;
          }
        }else if(item.getId()>0 && (item.getQuantity()==0 || item.getPrice()==0)){
          //ELIMINAR EN EL SERVICIO
          deleteProformItem(item);
          if(isFinishActivity)
            change ++;
        }else if(item.getId()==0 && item.getQuantity()>0 && item.getPrice()>0){
          //INSERTAR EN EL SERVICIO
          insertProformaItem(item);
          if(isFinishActivity)
            change ++;
        }

        // The changed flag is cleared on every changed item, whether or not a request was sent.
        item.setChange(false);
      }
    }


    // When closing, change counts the requests sent, and if none were sent the screen closes here.
    // Otherwise finishActivity closes once every reply is in. When not closing, change stays 0, so
    // the reload runs here at once and each later reply reloads again through finishActivity.
    if(isFinishActivity) {
      if(change == 0) {
        dismissDialog();
        setResult(RESULT_OK);
        finish();
      }
    } else {
      if(change == 0) {
        dismissDialog();
        search();
      }
    }
  }


  /**
   * Fills the service filter list. The blocking pd_loading dialog is hidden on success, error and
   * failure alike.
   */
  private void loadService() {
    progressDialogShow();

    ApiAdapter.getApi().getProformaService(Config.getToken(), Config.getCompanyId()).enqueue(new Callback<ArrayList<Service>>() {
      @Override
      public void onResponse(Call<ArrayList<Service>> call, Response<ArrayList<Service>> response) {
        Utility.LOG(call, response.body());

        if(response.isSuccessful()){
          itemsService.clear();
          itemsService.addAll(response.body());

          adapterService.notifyDataSetChanged();
        } else {
          // Inside the anonymous Callback, this.getClass() names the callback class, not the
          // activity.
          Utility.SERVER_ERROR(call, response, this.getClass().getName(), "loadService");
        }

        progressDialogHidden();
      }

      @Override
      public void onFailure(Call<ArrayList<Service>> call, Throwable t) {
        Utility.SERVER_ERROR(call, t, this.getClass().getName(), "loadService");
        progressDialogHidden();
      }
    });

  }

  /**
   * Success and failure both go through finishActivity, so every request sent is counted as a
   * reply.
   */
  private void deleteProformItem(final ProformaItem item) {
    ApiAdapter.getApi().deleteProformItem(Config.getToken(), item.getId())
        .enqueue(new Callback<Integer>() {
          @Override
          public void onResponse(Call<Integer> call, Response<Integer> response) {
            Utility.LOG(call, response.body());

            if(response.isSuccessful()) {
              onDeletedItem();
            } else {
              onDeleteItemFail();
              Utility.SERVER_ERROR(call, response, getLocalClassName(), "deleteProformItem");
            }
          }

          @Override
          public void onFailure(Call<Integer> call, Throwable t) {
            onDeleteItemFail();
            Utility.SERVER_ERROR(call, t, getLocalClassName(), "deleteProformItem");
          }
        });
  }

  /**
   * Sends the whole item; as with delete, both outcomes are counted in finishActivity.
   */
  private void updateProformaItem(final ProformaItem item) {
    ApiAdapter.getApi().updateProformaItem(Config.getToken(), item)
        .enqueue(new Callback<Integer>() {
          @Override
          public void onResponse(Call<Integer> call, Response<Integer> response) {
            Utility.LOG(call, response.body());

            if(response.isSuccessful()) {
              onUpdatedItem();
            } else {
              onUpdateItemFail();
              Utility.SERVER_ERROR(call, response, getLocalClassName(), "updateProformaItem");
            }
          }

          @Override
          public void onFailure(Call<Integer> call, Throwable t) {
            onUpdateItemFail();
            Utility.SERVER_ERROR(call, t, getLocalClassName(), "updateProformaItem");
          }
        });
  }

  private void insertProformaItem(final ProformaItem item) {
    // Inserts also carry the parent's service id and the package id, which are not fields of the
    // item.
    ApiAdapter.getApi().addProformaItem(Config.getToken(), item, this.proformaItem.getService_id(), this.packageId)
        .enqueue(new Callback<Integer>() {

          @Override
          public void onResponse(Call<Integer> call, Response<Integer> response) {
            Utility.LOG(call, response.body());

            if(response.isSuccessful()) {
              onInsertedItem();
            } else {
              onInsertItemFail();
              Utility.SERVER_ERROR(call, response, getLocalClassName(), "addProformaItem");
            }
          }

          @Override
          public void onFailure(Call<Integer> call, Throwable t) {
            onInsertItemFail();
            Utility.SERVER_ERROR(call, t, getLocalClassName(), "addProformaItem");
          }
        });
  }

  /**
   * Counts replies while closing. With 3 requests sent, the third reply matches change and closes
   * the screen with RESULT_OK. Raising change afterwards keeps any later reply from matching and
   * calling finish again.
   */
  private void finishActivity() {
    if(isFinishActivity){
      finish ++;

      if(change == finish) {
        setResult(RESULT_OK);
        change ++;
        finish();
      }
    } else {
      if(change == finish) {
        search();
        dismissDialog();
      }
    }
  }

  public void onUpdatedItem() {
    finishActivity();
  }

  public void onUpdateItemFail() {
    finishActivity();
  }

  public void onDeletedItem() {
    finishActivity();
  }

  public void onDeleteItemFail() {
    finishActivity();
  }

  public void onInsertedItem() {
    finishActivity();
  }

  public void onInsertItemFail() {
    finishActivity();
  }

  private void showDialog() {
    // Skipped without window focus or while the dialog is showing, so the call from back()
    // followed by the one in saveChange opens a single dialog.
    if(!hasWindowFocus()) return;
    if(pd_dialog != null && pd_dialog.isShowing()) return;

    pd_dialog = new ProgressDialog(this);
    pd_dialog.setTitle(R.string.title_saving_changes);
    pd_dialog.setMessage(getResources().getString(R.string.message_saving_changes));
    pd_dialog.setCancelable(false);
    pd_dialog.show();
  }

  private void dismissDialog() {
    if(pd_dialog != null && pd_dialog.isShowing())
      pd_dialog.dismiss();
  }

  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.search_menu_proforma, menu);

    item_save = menu.findItem(R.id.item_save);

    search_view = (SearchView) menu.findItem(R.id.search).getActionView();

    search_view.setIconifiedByDefault(false);
    // Seeds the box with the current keyword, so a restored keyword is visible again.
    search_view.setQuery(keyword, false);
    search_view.setOnQueryTextListener(this);
    search_view.setOnClickListener(this);


    return super.onCreateOptionsMenu(menu);
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
      // Home, the save item and the back key all go through back().
      case R.id.item_save:
        back();
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  public void onBackPressed() {
    back();
  }

  /**
   * Two-step exit: if the save item is hidden (the user was typing), the first press only shows it
   * again. The next press saves the pending edits and closes once the replies are counted.
   */
  private void back() {
    if(!item_save.isVisible()) {
      item_save.setVisible(true);
    } else {
      isFinishActivity = true;
      showDialog();
      saveChange();
    }
  }

  public void onAddProformaItem(ProformaItem item) {
    // New items go to the top and the whole list is redrawn.
    items.add(0, item);
    adapter.notifyDataSetChanged();
  }

  @Override
  public void dialogDismissServiceReparationStateProforma(ProformaItem proformaItem, int position) {
    // Flags the row so saveChange sends the new reparation states.
    items.get(position).setChange(true);
    items.get(position).setReparation_states(proformaItem.getReparation_states());
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registered on each resume and unregistered only in onDestroy.
    ConnectivityUtility.setFragmentActivity(this);
    ConnectivityUtility.registerReceiver(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Both progress dialogs are dismissed so no dialog window outlives the activity.
    dismissDialog();
    progressDialogHidden();
    ConnectivityUtility.unregisterReceiver(this);
  }

  @Override
  public void onClickAdapterService(int position) {
    // Id 0 shows products and services, id -1 shows only products, and any other id shows only
    // services of that service. The id is also sent as service_id.
    int itemId = itemsService.get(position).getId();
    switch (itemId)
    {
      case 0:
        view_products = true;
        view_services = true;
        service_id = itemsService.get(position).getId();
        searchByService();
        break;
      case -1:
        view_products = true;
        view_services = false;
        service_id = itemsService.get(position).getId();
        searchByService();
        break;
      default:
        view_products = false;
        view_services = true;
        service_id = itemsService.get(position).getId();
        searchByService();
        break;
    }

    setTitle(String.format(getString(R.string.title_activity_choose_proforma_item), itemsService.get(position).getName()));
  }

  /**
   * No-op for the service-item variant of the dismiss callback.
   */
  @Override
  public void dialogDismissServiceReparationStateProforma(ServiceItem serviceItem, int position, boolean isDelete) {

  }

  /**
   * Clears the keyword and restarts at page 0. saveChange sends pending edits and starts the
   * reload.
   */
  private boolean searchByService() {
    keyword = "";
    page = 0;
    saveChange();
    search_view.clearFocus();
    return true;
  }

  private void progressDialogShow() {
    // Creates a new dialog on each call; only the last one is kept in pd_loading for
    // progressDialogHidden.
    pd_loading = new ProgressDialog(this);
    pd_loading.setTitle(R.string.title_loading_data);
    pd_loading.setMessage(getString(R.string.message_loading_data));
    pd_loading.setCancelable(false);
    pd_loading.show();
  }

  private void progressDialogHidden() {
    if(pd_loading!=null && pd_loading.isShowing()){
      pd_loading.dismiss();
    }
  }

}
