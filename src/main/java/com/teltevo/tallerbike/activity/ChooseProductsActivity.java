/*
 * Lets the user pick and edit the products attached to one service item of an order, loading them
 * page by page from the API and showing each one as an editable card. Each card's switches and
 * text fields write price, quantity, tax flag and selection straight into the shared items list
 * and mark the product as changed. saveChange then sends the changed products to the API as add,
 * update or remove calls. It runs before a new search, before a company switch, and when the
 * screen closes. On close the activity returns the caller's child position and the number of
 * selected products. Search results pass through onProductsFind, which adjusts prices and either
 * replaces the list (page 0) or appends to it.
 */
package com.teltevo.tallerbike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.order.OnDialogAddProduct;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogAddProduct;
import com.teltevo.tallerbike.dialog.DialogChooseMechanics;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.Mechanic;
import com.teltevo.tallerbike.model.company.Company;
import com.teltevo.tallerbike.model.product.Product;
import com.teltevo.tallerbike.model.product.ProductResult;
import com.teltevo.tallerbike.model.service.ItemTax;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.DialogUtility;
import com.teltevo.tallerbike.utility.KeyboardUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own listener for the search field's editor action, company spinner clicks,
 * button clicks, the add-product dialog callback and the mechanic dialog dismissal, so each of
 * those arrives at a method of this class.
 */
public class ChooseProductsActivity extends AppCompatActivity implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener, View.OnClickListener,OnDialogAddProduct,
        DialogChooseMechanics.DialogDismissListener {
    private final static String COMPANIES = "companies";
    /**
     * Fragment tag used when showing the mechanic chooser dialog.
     */
    private static final String DIALOG_CHOOSE_MECHANIC="dialog_choose_mechanic";
    private BetterSpinner sp_company;
    private ArrayAdapter<Company> adapter_companies;
    /**
     * page is the zero-based page index sent to search(); total_items is the server's reported
     * total; position is the caller's child position returned on close; itemSelect is the
     * selected-product count computed by saveChange.
     */
    private int page,company_id,order_id,position,itemSelect,total_items;
    private RecyclerView rv_list;
    private AppCompatEditText txt_search;
    private AppCompatImageButton btni_search;
    /**
     * The same list instance is handed to the adapter, so every change to it here must be followed
     * by a matching notify call.
     */
    private ArrayList<Product> items;
    /**
     * The service whose products are edited: its id filters the search, its order item id is used
     * when adding products, and the cards adjust its product counter.
     */
    private ServiceItem service_item;
    private LinearLayoutManager lay_manager;
    private ProgressWheel pw_loading;
    private OnScrollListener listener_on_scroll;
    private ServiceProductsAdapter adapter;
    private FloatingActionButton fab;
    private ArrayList<Company> companies;
    /**
     * Last submitted search text; the search triggers compare the field against it to skip
     * searches that would repeat the current one.
     */
    private String keyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_service_products);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_close_white));
        // Extras carry the service item, the child position in the caller and the order id; a
        // fresh start and a restore both read them.
        Bundle mBundle = getIntent().getExtras();
        sp_company = findViewById(R.id.sp_company);
        fab= findViewById(R.id.fab);
        pw_loading =findViewById(R.id.pw_loading);
        txt_search = findViewById(R.id.txt_search);
        rv_list = findViewById(R.id.rv_list);
        btni_search= findViewById(R.id.btni_search);

        if (mBundle != null) {
            service_item=(ServiceItem) mBundle.getSerializable("item");
            position=mBundle.getInt("child_position");
            order_id=mBundle.getInt("order_id");
        }
        // Always reset to zero here; finishActivity resets it again before counting.
        itemSelect=0;
        companies=new ArrayList<>();

        if (savedInstanceState == null) {

            total_items=0;
            page=0;
            keyword="";
            items=new ArrayList<>();
            // Both branches start with the configured company id; only users with this permission
            // get the company spinner filled from the API, the others have it hidden.
            if (PermissionUser.isPermission("addproductfromothercompanies")){
                company_id= Config.getCompanyId();
                loadCompany();
            }else {
                company_id= Config.getCompanyId();
                sp_company.setVisibility(View.GONE);
            }
            // Requests page 0 right away; the loading wheel stays visible until the response
            // reaches onProductsFind.
            search();
        } else {
            // On restore no request is sent: the saved list, paging state and companies are
            // reused, so the wheel is hidden at once.
            service_item=(ServiceItem) savedInstanceState.getSerializable("item");
            position=savedInstanceState.getInt("child_position");
            order_id=savedInstanceState.getInt("order_id");
            company_id=savedInstanceState.getInt("company_id");
            items=(ArrayList<Product>)  savedInstanceState.getSerializable("items");
            page=savedInstanceState.getInt("page");
            total_items=savedInstanceState.getInt("total_items");
            keyword=savedInstanceState.getString("keyword");
            // Replaces the empty list created above, so the spinner adapter built next shows the
            // companies that were already loaded.
            companies=(ArrayList<Company>)savedInstanceState.getSerializable(COMPANIES);
            pw_loading.setVisibility(View.GONE);

        }
        fab.setOnClickListener(this);
        btni_search.setOnClickListener(this);
        // Binds the spinner to the companies list; loadCompany calls this again after it adds the
        // fetched entries.
        spStartCompany();
        lay_manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv_list.setLayoutManager(lay_manager);
        adapter = new ServiceProductsAdapter(items);
        rv_list.setAdapter(adapter);
        // Paging hook: the scroll listener calls onLoadMore when the list nears its end.
        listener_on_scroll = new OnScrollListener(lay_manager)
        {
            @Override
            public void onLoadMore(int current_page)
            {
                // Equality also triggers a request. With a total of 40 and 40 rows loaded, page 2
                // is still asked for, and an empty reply changes nothing unless the server reports
                // a total of 0.
                if (total_items >=items.size())
                {
                    page++;
                    search();
                }
            }
        };
        rv_list.addOnScrollListener(listener_on_scroll);
        txt_search.setOnEditorActionListener(this);
        // The quick-add button is shown only to users with this permission.
        if (!PermissionUser.isPermission("addquickproductpos")){
            fab.setVisibility(View.GONE);
        }

    }
    //---------------------------------------------------------------------Utility Card---------------------------------------------------------------------------------------
    public void spStartCompany()
    {
        adapter_companies = new ArrayAdapter<>(ChooseProductsActivity.this,android.R.layout.simple_dropdown_item_1line, companies);
        sp_company.setAdapter(adapter_companies);
        sp_company.setOnItemClickListener(this);
        adapter_companies.notifyDataSetChanged();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home and save both go through finishActivity; home consumes the event, while save falls
        // through to the superclass handler after finishing.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishActivity();
                return true;
            case R.id.item_save:
                finishActivity();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The keys must match the ones read back in onCreate. itemSelect is not stored.
        outState.putSerializable("item",service_item);
        outState.putInt("child_position",position);
        outState.putInt("order_id",order_id);
        outState.putInt("company_id",company_id);
        outState.putSerializable("items",items);
        outState.putSerializable(COMPANIES,companies);
        outState.putInt("total_items",total_items);
        outState.putString("keyword",keyword);
        outState.putInt("page",page);
        super.onSaveInstanceState(outState);
    }

    /**
     * Callback target of search(). A null result only hides the wheel. A non-empty page either
     * replaces (page 0) or extends the list. An empty page clears the list only when the server
     * reports zero matches.
     */
    public void onProductsFind(ArrayList<Product> result,int total_items)
    {
        // Runs for every response that reaches here, including null or empty results, so the wheel
        // never stays spinning after a successful call.
        pw_loading.setVisibility(View.GONE);
        if (result != null)
        {
            if (result.size() != 0)
            {
                // The field is updated only from non-empty pages, so an empty page keeps the
                // previous total for the scroll check.
                this.total_items=total_items;
                // Page 0 means a new search or company, so the old rows are removed before the new
                // ones are added.
                if(page==0){
                    adapter.notifyItemRangeRemoved(0,items.size());
                    items.clear();
                }

                int  current_size = items.size();
                for(Product productItem:result){
                    // For tax-exempt clients the price becomes what CALCULATE_PRICE_IVA yields
                    // from the tax list and flag, the same function the cards use to fill the
                    // subtotal field, and the tax flag is then cleared.
                    if (GlobalContext.getInstance().getCurrent_order().getClient().isExempt()){
                        productItem.setPrice(Utility.CALCULATE_PRICE_IVA(productItem.getTax_list(),productItem.getPrice(),productItem.isApply_iva()));
                        productItem.setApply_iva(0);
                    }

                // Currency conversion runs only on products not yet selected, and after the exempt
                // step, so an exempt unselected product gets its tax-adjusted price converted.
                if (!productItem.is_selected()){
                    productItem.setPrice( Utility.CURRENCY_CONVERSION(productItem.getPrice()));
                    productItem.setCost( Utility.CURRENCY_CONVERSION(productItem.getCost()));
                    productItem.setTax(Utility.CURRENCY_CONVERSION(productItem.getTax()));
                    productItem.setTotal(Utility.CURRENCY_CONVERSION(productItem.getTotal()));
                    productItem.setSub_total(Utility.CURRENCY_CONVERSION(productItem.getSub_total()));
                }

                }

                // Added after the loop, so current_size still holds the old size and the insert
                // notification covers exactly the new rows.
                items.addAll(result);
                adapter.notifyItemRangeInserted(current_size,result.size());
            }
            else
            {
                // total_items here is the parameter, which hides the field. The list is cleared,
                // and the scroll listener's count reset so paging can start over, only when the
                // server reports zero matches.
                if (items != null && total_items==0)
                {
                    items.clear();
                    adapter.notifyDataSetChanged();
                    listener_on_scroll.resetPreviousTotal();
                }
            }
        }
    }
    //---------------------------------------------------------------------Events Card---------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Back goes through the same closing path as the close and save menu items, so pending
        // changes are sent either way.
        finishActivity();
    }

    /**
     * saveChange both counts the selected products and starts the API requests. The result is set
     * and the activity finishes without waiting for those responses, so "total" reflects selection
     * at the moment of the loop.
     */
    private void finishActivity(){

                    itemSelect=0;
                    saveChange();
                    Intent mIntent = new Intent();
                    mIntent.putExtra("position", position);
                    mIntent.putExtra("total", itemSelect);
                    setResult(RESULT_OK, mIntent);
                    finish();
                    overridePendingTransition(R.anim.do_nothing,R.anim.slide_in_botton);

    }




    /**
     * For each loaded product, counts it if selected and, if it is flagged as changed, sends one
     * request. It adds when there is no order product id and the quantity is non-zero, updates
     * when both are set, and removes when the quantity is zero on an existing record. A new
     * product with zero quantity sends nothing. The change flag is not cleared here.
     */
    private void saveChange(){

        for (Product productItem :items){
            //if a product is already selected then we increment the counter
            if (productItem.is_selected()){
                itemSelect++;
            }
            //we verify if some record need to be commited
            if (productItem.isChange()){
                //If there are products to be save changes to API.
                if(productItem.getOrder_product_id()==0 && productItem.getQuantity()!= 0){
                    addOrderProduct(productItem);
                }else if (productItem.getOrder_product_id()!=0 && productItem.getQuantity()!= 0) {
                    updateOrderProduct(productItem);
                } else if (productItem.getQuantity()==0 && productItem.getOrder_product_id()!=0) {
                    removeOrderProduct(productItem);
                }
            }
        }
    }

    /**
     * Deletes the order product row by its id.
     */
    private void removeOrderProduct(final Product p){
        ApiAdapter.getApi().removeOrderProduct(Config.getToken(),p.getOrder_product_id()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // A reply of 1 clears the selection and the order product id, so a later
                    // change on this product goes through add again. Any other value keeps it
                    // selected.
                    if (response.body()==1) {
                        p.setIs_selected(false);
                        p.setOrder_product_id(0);
                    } else {
                        p.setIs_selected(true);
                    }
                }else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(),"removeOrderProduct");
                }
            }
            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t,getLocalClassName(),"removeOrderProduct");
            }
        });
    }




    /**
     * Sends the whole product; the reply is only logged and the product itself is left as it is.
     */
    private void updateOrderProduct(Product productItem){
        ApiAdapter.getApi().updateOrderProduct(Config.getToken(),productItem).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (!response.isSuccessful()) {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(),"updateOrderProduct");
                }
            }
            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t,getLocalClassName(),"updateOrderProduct");
            }
        });
    }

    /**
     * Attaches the product to this order and service item.
     */
    private void addOrderProduct(final Product productItem){
        ApiAdapter.getApi().addOrderProduct(Config.getToken(),order_id,service_item.getOrder_item_id(),productItem).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()){
                    // The server's reply is stored as the order product id, so the next saveChange
                    // routes later edits of this product to update instead of add.
                    productItem.setOrder_product_id(response.body());
                    productItem.setIs_selected(true);
                }else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(),"addOrderProduct");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t,getLocalClassName(),"addOrderProduct");
            }
        });
    }



    /**
     * Requests one page of 20 products for the company, order and service, filtered by the trimmed
     * text currently in the field rather than by keyword. The wheel is shown before sending and
     * hidden in onProductsFind.
     */
    private void search()
    {
        pw_loading.setVisibility(View.VISIBLE);
        ApiAdapter.getApi()
                .getProductsByOrderAndService(Config.getToken(),company_id,order_id,service_item.getId(),page, 20,txt_search.getText().toString().trim(),100)
                .enqueue(new Callback<ProductResult>() {
                    @Override
                    public void onResponse(Call<ProductResult> call, Response<ProductResult> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            onProductsFind(response.body().getResult(),response.body().getTotal_items());
                        } else
                            Utility.SERVER_ERROR(call, response, getLocalClassName(),"search");
                    }

                    @Override
                    public void onFailure(Call<ProductResult> call, Throwable t) {
                        Utility.SERVER_ERROR(call, t, getLocalClassName(),"search");
                    }


                });
        // Runs right after the request is queued, before any response arrives.
        KeyboardUtility.hiddenKeyboard(this,txt_search.getRootView());
    }


    @Override
    public boolean onEditorAction(TextView v, int action_id, KeyEvent event)
    {
        // Accepts the standard IME search action as well as the app's own action id from
        // resources.
        if (action_id == EditorInfo.IME_ACTION_SEARCH || action_id == getResources().getInteger(R.integer.action_search))
        {
            // && binds tighter than ||, so the search is skipped when both the field and keyword
            // are empty, or when the trimmed field equals keyword. With keyword "brake", typing
            // "brake " and pressing search does nothing, but the event is still consumed.
            if (txt_search.getText().toString().trim().equals("") && keyword.equals("") || txt_search.getText().toString().trim().equals(keyword))
                return true;
            else
            {
                // Paging is reset and pending edits are sent before the new page 0 replaces the
                // list, so no edit is lost when the rows are cleared.
                page=0;
                total_items=0;
                keyword=txt_search.getText().toString().trim();
                saveChange();
                search();
                return true;
            }
        }
        return false;
    }



    /**
     * Here position is the spinner index and hides the field of the same name. Index 0 is the
     * synthetic "all companies" entry with id 0 added by loadCompany. Nothing happens when the
     * chosen company is already the active one.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (company_id != companies.get(position).getId())
        {
            page=0;
            total_items=0;
            // The keyword is taken from the field as well, so the new company search also applies
            // any text typed but not yet submitted.
            keyword=txt_search.getText().toString().trim();
            saveChange();
            company_id = companies.get(position).getId();
            // Rows are cleared at once instead of waiting for the page-0 reply, and the scroll
            // listener is reset so its item count starts from zero.
            if (items.size()>0){
                items.clear();
                adapter.notifyDataSetChanged();
                listener_on_scroll.resetPreviousTotal();
            }
            search();
        }
    }

    @Override
    public void onClick(View v){

        switch (v.getId()) {
            case R.id.btni_search:
                // Unlike the editor action, the button skips only when both field and keyword are
                // empty, so pressing it with unchanged text searches again.
                if (txt_search.getText().toString().trim().equals("") && keyword.equals(""))
                    break;
                else
                {
                    page=0;
                    total_items=0;
                    keyword=txt_search.getText().toString().trim();
                    saveChange();
                    search();
                    break;
                }
            case R.id.fab:

                // Opens the quick-add dialog for this order and order item; this activity is
                // registered as its listener, so the created product arrives in onAddProduct.
                DialogAddProduct dialog_add_product=DialogAddProduct.newInstance(order_id,service_item.getOrder_item_id(),(byte)2);
                dialog_add_product.setListenerProduct(this);
                dialog_add_product.show(getSupportFragmentManager(),"");

                break;

        }
    }

    @Override
    public void onAddProduct(Product productAdd) {
        items.add(0,productAdd);
        adapter.notifyDataSetChanged();
    }



    //---------------------------------------------------------------------Adapter Products---------------------------------------------------------------------------------------

    private class ServiceProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        ArrayList<Product>items ;
        public ServiceProductsAdapter(ArrayList<Product>items)
        {
            this.items = items;

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.service_product_item, viewGroup, false);
            return new ProductViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            // onBind is raised while the row is filled so the switch and text-watcher listeners
            // ignore the values set here. It is lowered only at the end, after setPrice has also
            // raised it.
            final ProductViewHolder holder_cast = (ProductViewHolder) holder;
            holder_cast.onBind = true;
            holder_cast.setTax_list(items.get(position).getTax_list());
            // The tax switch is set before setPrice because setPrice reads the switch state to
            // derive the subtotal.
            holder_cast.setTv_apply_iva(items.get(position).getApply_iva()==1);
            holder_cast.setSelected(items.get(position).is_selected());
            holder_cast.setName(items.get(position).getName());
            holder_cast.setCompany_name(items.get(position).getCompany_name());
            // Price is written before quantity. Both text changes happen under onBind, so neither
            // watcher recomputes anything during binding.
            holder_cast.setPrice(items.get(position).getPrice(),items.get(position).getQuantity(),items.get(position).getTax_list());
            holder_cast.setQuantity(items.get(position).getQuantity());
            holder_cast.setTv_cost(items.get(position).getCost());
            holder_cast.setTv_inventory(items.get(position).getInventory(),items.get(position).getId());
            holder_cast.setPhoto(items.get(position).getPhoto_url());
            holder_cast.setBackgroundColor(items.get(position).is_selected(),items.get(position).getRecommended());
            holder_cast.setCode(items.get(position).getCode());
            holder_cast.setExternalProduct(items.get(position).getExternal_product_id());
            holder_cast.setResponsible_mechanic(items.get(position).getResponsible_mechanic());
            holder_cast.onBind = false;
        }

        @Override
        public int getItemCount()
        {
            return items != null ? items.size() : 0;
        }
        //---------------------------------View Holder Card------------------------------------------------------------------
        public class ProductViewHolder extends RecyclerView.ViewHolder implements  CompoundButton.OnCheckedChangeListener,View.OnClickListener, Toolbar.OnMenuItemClickListener
        {
            private TextView tv_name,tv_company_name,tv_price,tv_apply_iva,tv_code,tv_external_product,tv_mechanic;
            private TextView tv_cost,tv_inventory; private LinearLayout lay_photo;
            private EditText txt_price,txt_quantity;private TextView txt_subtotal;
            private SwitchCompat sw_product,sw_apply_iva;
            private CircleImageView cimg_photo;
            /**
             * Guard raised around programmatic changes; every listener checks it and returns
             * without acting while it is true.
             */
            public boolean onBind;
            private Toolbar toolbarCard;
            /**
             * The product's tax list, kept for the checks in onCheckedChanged; null and empty
             * lists are handled differently there.
             */
            private ArrayList<ItemTax> tax_list;
            private ProductViewHolder(View v)
            {
                super(v);
                sw_product=v.findViewById(R.id.sw_product);
                tv_name =v.findViewById(R.id.tv_name);
                sw_apply_iva=v.findViewById(R.id.sw_apply_iva);
                tv_company_name=v.findViewById(R.id.tv_company_name);
                txt_price = v.findViewById(R.id.txt_price);
                tv_price = v.findViewById(R.id.tv_price);
                txt_subtotal = v.findViewById(R.id.txt_subtotal);
                txt_quantity = v.findViewById(R.id.txt_quantity);
                tv_code = v.findViewById(R.id.tv_code);
                tv_cost = v.findViewById(R.id.tv_cost);
                tv_inventory = v.findViewById(R.id.tv_inventory);
                tv_apply_iva = v.findViewById(R.id.tv_apply_iva);
                tv_external_product = v.findViewById(R.id.tv_external_product);
                tv_mechanic = v.findViewById(R.id.tv_mechanic);
                // On a finalized order the switches and all three fields are made non-interactive
                // for the life of this holder.
                if (Utility.IS_ORDER_FINALIZED()){
                    sw_product.setClickable(false);
                    sw_apply_iva.setClickable(false);
                    txt_price.setEnabled(false);
                    txt_price.setClickable(false);
                    txt_price.setFocusableInTouchMode(false);
                    txt_price.setFocusable(false);
                    txt_subtotal.setEnabled(false);
                    txt_subtotal.setClickable(false);
                    txt_subtotal.setFocusableInTouchMode(false);
                    txt_subtotal.setFocusable(false);
                    txt_quantity.setEnabled(false);
                    txt_quantity.setClickable(false);
                    txt_quantity.setFocusableInTouchMode(false);
                    txt_quantity.setFocusable(false);
                }
                // Without this permission only price and subtotal are locked; quantity stays
                // editable.
                if (!PermissionUser.isPermission("changeproductsaleprice")){
                    txt_price.setEnabled(false);
                    txt_price.setClickable(false);
                    txt_price.setFocusableInTouchMode(false);
                    txt_price.setFocusable(false);
                    txt_subtotal.setEnabled(false);
                    txt_subtotal.setClickable(false);
                    txt_subtotal.setFocusableInTouchMode(false);
                    txt_subtotal.setFocusable(false);
                }
                cimg_photo =v.findViewById(R.id.cimg_photo);
                lay_photo =v.findViewById(R.id.lay_photo);
                lay_photo.setOnClickListener(this);
                sw_product.setOnCheckedChangeListener(this);
                sw_apply_iva.setOnCheckedChangeListener(this);
                // Price and quantity edits recompute the subtotal from the price; subtotal edits
                // recompute the price from the subtotal, so each field has exactly one direction
                // of derivation.
                txt_price.addTextChangedListener(this.onKeyUpSutTotal());
                txt_subtotal.addTextChangedListener(this.onKeyUpTotal());
                txt_quantity.addTextChangedListener(this.onKeyUpSutTotal());
                toolbarCard=v.findViewById(R.id.toolbarCard);
                toolbarCard.inflateMenu(R.menu.menu_product);
                toolbarCard.setOnMenuItemClickListener(this);

            }

            /**
             * Watcher for the subtotal field; it passes the current product-switch state as the
             * flag, so an already checked product does not change the service's product count.
             */
            private TextWatcher onKeyUpTotal()
            {

                return new TextWatcher()
                {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after)
                    {

                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {

                        if (!onBind)
                            saveChangesTotal(sw_product.isChecked());
                    }
                };
            }

            /**
             * Watcher for the price and quantity fields, with the same switch-state flag as the
             * subtotal watcher.
             */
            private TextWatcher onKeyUpSutTotal()
            {
                return new TextWatcher()
                {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after)
                    {

                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {

                        if (!onBind)
                            saveChangesSubTotal(sw_product.isChecked());
                    }
                };
            }

            public void setTax_list(ArrayList<ItemTax> tax_list) {
                this.tax_list = tax_list;
            }

            public void  setName(String name){
                tv_name.setText(name==null?"":name);
            }
            public void setCompany_name(String company_name){
                tv_company_name.setText(company_name==null?"":company_name);
            }
            public void setCode(String code) {
                if(!Utility.IS_EMPTY_OR_NULL(code)){
                    // %S upper-cases the code, so a code "ab12" shows as the code label followed
                    // by "AB12". An empty or null code clears the text.
                    String code_product=String.format("%s %S",getString(R.string.code),code);
                    tv_code.setText(code_product);
                }else
                    tv_code.setText("");

            }

            public void setExternalProduct(int external_product_id) {
                // INVISIBLE keeps the label's space in the layout, so the card height does not
                // change between products.
                if(external_product_id==0)
                    tv_external_product.setVisibility(View.INVISIBLE);
                else
                    tv_external_product.setVisibility(View.VISIBLE);
            }
            /**
             * The mechanic line is shown only when a name is set, and it collapses completely
             * otherwise.
             */
            public void setResponsible_mechanic(String responsible_mechanic) {
                if(Utility.IS_EMPTY_OR_NULL(responsible_mechanic))
                    tv_mechanic.setVisibility(View.GONE);
                else{
                    tv_mechanic.setVisibility(View.VISIBLE);
                    String mechanic= String.format("%s: %s",getString(R.string.responsible_mechanic),responsible_mechanic);
                    tv_mechanic.setText(mechanic);
                }

            }
            /**
             * Fills the subtotal with CALCULATE_PRICE_IVA of the price under the current tax
             * switch, and the total line with the rounded price times quantity. A rounded price of
             * 12.50 with quantity 2 shows 25 as currency. onBind is left raised for the caller to
             * lower.
             */
            public void setPrice(Double price, Double quantity, ArrayList<ItemTax> tax_list) {
                onBind=true;
                txt_subtotal.setText(PatternFormatUtility.NUMBER_FORMAT(Utility.CALCULATE_PRICE_IVA(tax_list,price,sw_apply_iva.isChecked())));
                String total=String.format("%s: %s",getString(R.string.total),PatternFormatUtility.CURRENCY_FORMAT_POS(PatternFormatUtility.NUMBER_FORMAT_ROUND(price)*quantity));
                tv_price.setText(total);
                txt_price.setText( PatternFormatUtility.NUMBER_FORMAT(price));
            }
            public void setQuantity(Double quantity){
                // A null or empty quantity is shown as 0.
                txt_quantity.setText(PatternFormatUtility.NUMBER_FORMAT(Utility.IS_EMPTY_OR_NULL(quantity)?0:quantity));
            }

            public void setTv_cost(Double cost) {
                String str_cost=String.format("%s: %s",getString(R.string.cost),PatternFormatUtility.CURRENCY_FORMAT_POS(cost));
                tv_cost.setText(str_cost);
            }

            public void setTv_inventory(Double inventory,int id) {

                // An id of 0 gets a fixed blue label from resources instead of a stock figure;
                // otherwise stock above zero shows green and zero or less shows red.
                if(id==0) {
                    tv_inventory.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.blue_500));
                    String str_inventory=String.format("%s: %s",getString(R.string.inventory),getString(R.string.lines));
                    tv_inventory.setText(str_inventory);
                }else {

                if(inventory>0){
                    tv_inventory.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green_500));

                }else{
                    tv_inventory.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red_500));
                }
                String str_inventory=String.format("%s: %s",getString(R.string.inventory),PatternFormatUtility.NUMBER_FORMAT(inventory));
                    tv_inventory.setText(str_inventory);

                }


            }

            /**
             * The tax switch is editable only with permission, otherwise a read-only label shows
             * the state. An exempt client always overrides both and shows the exempt label.
             */
            public void setTv_apply_iva(boolean status) {
                sw_apply_iva.setChecked(status);
                if (PermissionUser.isPermission("editifapplyiva")){
                    sw_apply_iva.setVisibility(View.VISIBLE);
                    tv_apply_iva.setVisibility(View.GONE);
                }else {
                    sw_apply_iva.setVisibility(View.GONE);
                    tv_apply_iva.setVisibility(View.VISIBLE);
                    tv_apply_iva.setText(status ? R.string.taxed : R.string.exempt_iva);
                }
                if (GlobalContext.getInstance().getCurrent_order().getClient().isExempt()){
                    sw_apply_iva.setVisibility(View.GONE);
                    tv_apply_iva.setVisibility(View.VISIBLE);
                    tv_apply_iva.setText(R.string.exempt_iva);
                }

            }

            public void setPhoto(String photo_url){

                // A null URL is passed to Glide as an empty string; the placeholder and error
                // drawables cover loading and failure.
                Glide.with(getApplicationContext())
                        .load( photo_url == null ? "" : photo_url)
                        .placeholder(R.drawable.place_holder_product)
                        .error(R.drawable.error_product)
                        .into(cimg_photo);
            }
            public void setSelected(boolean selected){
               // The card toolbar with the mechanic menu is shown only for selected products, and
               // never on a finalized order.
               if (Utility.IS_ORDER_FINALIZED()){
                   sw_product.setClickable(false);
                   toolbarCard.setVisibility(View.INVISIBLE);
               } else
                toolbarCard.setVisibility(selected?View.VISIBLE :View.INVISIBLE);
                sw_product.setChecked(selected);
            }
            public void setBackgroundColor(boolean selected,int recommended){
                // Selected products are green; otherwise recommended 1 is yellow, 2 is blue and
                // any other value is red.
                if (selected) {
                    lay_photo.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.green_500));
                }else {
                   switch (recommended){
                       case 1:
                           lay_photo.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow_500));
                           break;
                       case 2:
                           lay_photo.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blue_500));
                           break;
                           default:
                               lay_photo.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red_500));
                   }
                }
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user-driven toggles act; changes made while binding or under a guarded
                // setText or setChecked are ignored.
                if (!onBind) {
                    switch (buttonView.getId()) {
                        case R.id.sw_product:
                            if (isChecked) {
                                // Checking a product with an empty quantity writes 1. That write
                                // is unguarded, so the quantity watcher first runs
                                // saveChangesSubTotal(true), which leaves the count alone.
                                // saveChangesTotal(false) then finds quantity 1 and raises the
                                // service's product count by one.
                                if(Utility.IS_EMPTY_OR_NULL(Utility.GET_DOUBLE_NUMBER(txt_quantity.getText().toString()))){
                                txt_quantity.setText(PatternFormatUtility.NUMBER_FORMAT(1));}
                                saveChangesTotal(false);
                                // A non-null but empty tax list means the product is saved without
                                // tax, and the user is told so.
                                if(tax_list!=null && tax_list.size()==0)
                                    Utility.SHOW_MESSAGE_OK(sw_apply_iva,R.string.product_saved_as_tax_exempt);
                            } else {
                                // The quantity is cleared under the guard so its watcher stays
                                // silent. saveChangesTotal(false) then parses the empty field, and
                                // when that gives zero the product ends unselected and the count
                                // drops by one.
                                onBind = true;
                                txt_quantity.setText("");
                                onBind = false;
                                saveChangesTotal(false);
                            }
                            break;

                        case R.id.sw_apply_iva:
                            // Turning tax on for a product with an empty tax list only shows the
                            // message and saves nothing; every other toggle recomputes with flag
                            // true, leaving the count untouched.
                            if (isChecked) {
                                 if(tax_list!=null && tax_list.size()==0) {
                                     Utility.SHOW_MESSAGE_OK(sw_apply_iva, R.string.product_saved_as_tax_exempt);
                                 }else
                                     saveChangesTotal(true);
                            }else
                                saveChangesTotal(true);
                            break;
                    }
                }
            }

            /**
             * Works back from the tax-inclusive subtotal field to the price via CALCULATE_TOTAL,
             * then writes quantity, price, tax flag and selection into the product and flags it
             * for the next saveChange. A flag of true means selection did not change, so
             * the service item's product count is left alone; with false, the count goes up by one
             * when quantity is above zero and down by one otherwise.
             */
            public void saveChangesTotal(boolean flag) {
                Double quantity =Utility.GET_DOUBLE_NUMBER( txt_quantity.getText().toString());
                Double subtotal = Utility.GET_DOUBLE_NUMBER(txt_subtotal.getText().toString());
                Double price=Utility.CALCULATE_TOTAL(tax_list,subtotal,sw_apply_iva.isChecked());
                // Guarded so the price write does not fire the price watcher, which would derive
                // the subtotal back from the price.
                this.onBind = true;
                txt_price.setText( PatternFormatUtility.NUMBER_FORMAT(price));
                this.onBind = false;
                // getAdapterPosition finds this card's current row in the shared list, so the edit
                // lands on the right product even after rows were inserted above it.
                items.get(getAdapterPosition()).setPrice(price);
                items.get(getAdapterPosition()).setApply_iva(sw_apply_iva.isChecked()?1:0);
                items.get(getAdapterPosition()).setQuantity(quantity);
                items.get(getAdapterPosition()).setChange(true);
                // Selection follows the quantity: 0 makes the product unselected, so saveChange
                // removes it if it already has an order product id.
                items.get(getAdapterPosition()).setIs_selected(quantity != 0);
                setBackgroundColor(items.get(getAdapterPosition()).is_selected(), items.get(getAdapterPosition()).getRecommended());
                toolbarCard.setVisibility(items.get(getAdapterPosition()).is_selected()?View.VISIBLE:View.INVISIBLE);

                boolean is_selected = false;
                if (quantity > 0) {
                    // These setChecked calls are unguarded, so a change in switch state also runs
                    // onCheckedChanged with its own save and count logic.
                    sw_product.setChecked(true);
                    is_selected = true;
                }else {
                    sw_product.setChecked(false);
                }
                if (is_selected && !flag)
                    service_item.setTotal_products(service_item.getTotal_products()+1);
                else if (!is_selected && !flag)
                    service_item.setTotal_products(service_item.getTotal_products()-1);
                // Same total rule as setPrice: the price rounded by NUMBER_FORMAT_ROUND times the
                // quantity.
                String total=String.format("%s: %s",getString(R.string.total),PatternFormatUtility.CURRENCY_FORMAT_POS(PatternFormatUtility.NUMBER_FORMAT_ROUND(price)*quantity));
                tv_price.setText(total);
            }

            /**
             * Mirror of saveChangesTotal with the price field as the source: the subtotal is
             * derived from the price with CALCULATE_PRICE_IVA, and the product is updated the same
             * way.
             */
            public void saveChangesSubTotal(boolean flag)  {
                Double quantity = Utility.GET_DOUBLE_NUMBER(txt_quantity.getText().toString());
                Double price = Utility.GET_DOUBLE_NUMBER( txt_price.getText().toString());
                Double subtotal=Utility.CALCULATE_PRICE_IVA(tax_list,price,sw_apply_iva.isChecked());
                this.onBind = true;
                txt_subtotal.setText(PatternFormatUtility.NUMBER_FORMAT(subtotal));
                this.onBind = false;
                items.get(getAdapterPosition()).setPrice(price);
                items.get(getAdapterPosition()).setApply_iva(sw_apply_iva.isChecked()?1:0);
                items.get(getAdapterPosition()).setQuantity(quantity);
                items.get(getAdapterPosition()).setChange(true);

                items.get(getAdapterPosition()).setIs_selected(quantity != 0);
                setBackgroundColor(items.get(getAdapterPosition()).is_selected(), items.get(getAdapterPosition()).getRecommended());
                toolbarCard.setVisibility(items.get(getAdapterPosition()).is_selected()?View.VISIBLE:View.INVISIBLE);


                // Checking is guarded and the increment happens here. Unchecking is not: with the
                // switch on and the quantity cleared, the switch handler runs
                // saveChangesTotal(false) and does the decrement, while this call, with flag true,
                // changes nothing.
                boolean is_selected = false;
                if (quantity > 0) {
                    this.onBind = true;
                    sw_product.setChecked(true);
                    this.onBind = false;
                    is_selected = true;
                }else {
                    sw_product.setChecked(false);
                }
                if (is_selected && !flag)
                    service_item.setTotal_products(service_item.getTotal_products()+1);
                else if (!is_selected && !flag)
                    service_item.setTotal_products(service_item.getTotal_products()-1);
                String total=String.format("%s: %s",getString(R.string.total),PatternFormatUtility.CURRENCY_FORMAT_POS(PatternFormatUtility.NUMBER_FORMAT_ROUND(price)*quantity));
                tv_price.setText(total);


            }
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.lay_photo:
                        // Tapping the photo area opens the full photo of this row's product.
                        DialogUtility.showDialogViewPhoto(getSupportFragmentManager(), items.get(getAdapterPosition()).getPhoto_url());
                        break;
                }

            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_responsible_mechanic:
                       // Choosing a responsible mechanic needs this permission; without it a toast
                       // is shown. Both paths return false.
                       if(!PermissionUser.isPermission("deliverproductmechanic")){
                           Toast.makeText(getApplicationContext(), R.string.currently_you_do_not_have_permission_to_perform_this_action, Toast.LENGTH_LONG).show();
                            return false;
                       }
                       showDialogChooseMechanics(items.get(getAdapterPosition()),getAdapterPosition());
                        break;
                }
                return false;
            }
        }
    }

    @Override
    public void dialogDismiss(int position, ServiceItem item,Mechanic mechanic) {
        items.get(position).setResponsible_mechanic_id(mechanic.getId());
        items.get(position).setResponsible_mechanic(mechanic.getName());
        items.get(position).setChange(true);
        adapter.notifyItemChanged(position);
    }




    /**
     * Any exception while creating or showing the dialog is printed and swallowed, so the tap
     * simply does nothing.
     */
    private  void showDialogChooseMechanics(Product product,int position){
        try {
            DialogChooseMechanics dialog_choose_mechanics=DialogChooseMechanics.newInstance(product,position);
            dialog_choose_mechanics.setDialogDismissListener(this);
            dialog_choose_mechanics.show(getSupportFragmentManager(),DIALOG_CHOOSE_MECHANIC);
        }catch (Exception e){e.printStackTrace();}
    }


    //---------------------------------------------------------------------Send Server Card---------------------------------------------------------------------------------------
    private void loadCompany(){
        ApiAdapter.getApi().getCompaniesByUser(Config.getToken()).enqueue(new Callback<ArrayList<Company>>() {
            @Override
            public void onResponse( Call<ArrayList<Company>> call,  Response<ArrayList<Company>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    sp_company.setText(Config.getCompany().getName());
                    Company company= new Company();
                    company.setId(0);
                    company.setShort_name(getResources().getString(R.string.all_companies));
                    company.setName(getResources().getString(R.string.all_companies));
                    companies.add(0,company);
                    companies.addAll(response.body());
                    spStartCompany();
                }else
                    Utility.SERVER_ERROR(call, response, getLocalClassName(),"chooseCompany");
            }

            @Override
            public void onFailure( Call<ArrayList<Company>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(),"chooseCompany");
            }
        });
    }

    //---------------------------------------------------------------------LifeIsCycle Card---------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        // The connectivity receiver is registered on every resume and unregistered only in
        // onDestroy.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectivityUtility.unregisterReceiver(this);
    }
}
