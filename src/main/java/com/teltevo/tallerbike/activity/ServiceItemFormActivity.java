/*
 * Edits one service item passed in through the intent extras "item" and "index": its name, its
 * list of prices and up to two taxes, and returns the edited item to the caller with RESULT_OK.
 * Setup in onCreate starts three network calls in a fixed order (the tax catalog, then the tax
 * rates, then this item's taxes), each started only from the previous one's success. The last of
 * these fills the tax list and adds a blank price row. The two adapters report edits back through
 * callbacks that change the shared lists itemsprices and itemServiceItemTaxes and set isChange.
 * Back, the home arrow and the save menu entry all go through saveServiceItem, which posts the
 * whole item only when something changed.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.setting.AdapterPrice;
import com.teltevo.tallerbike.adapter.setting.AdapterServiceTax;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.setting.OnAdapterPrice;
import com.teltevo.tallerbike.callback.setting.OnAdapterServiceTax;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.Price;
import com.teltevo.tallerbike.model.service.ItemTax;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.model.tax.Tax;
import com.teltevo.tallerbike.model.tax.TaxRate;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.teltevo.tallerbike.utility.Utility.CALCULATE_PRICE_IVA;
import static com.teltevo.tallerbike.utility.Utility.CALCULATE_TOTAL;
import static com.teltevo.tallerbike.utility.Utility.IS_EMPTY_OR_NULL;
import static com.teltevo.tallerbike.utility.Utility.LOG;
import static com.teltevo.tallerbike.utility.Utility.SERVER_ERROR;

public class ServiceItemFormActivity extends AppCompatActivity implements OnAdapterPrice, View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnAdapterServiceTax {

    /**
     * The item being edited; its prices and taxes are copied back from the working lists just
     * before it is posted.
     */
    private ServiceItem serviceItem;
    /**
     * Position of the item in the caller's list; it defaults to 0 when the extra is absent and is
     * sent back unchanged in the result.
     */
    private int index;
    /**
     * Only the most recently created dialog is kept here, so dismissProgressDialog can close only
     * that one.
     */
    private ProgressDialog pd_loading;

    private EditText txt_name;
    private RecyclerView rv_prices;
    private AdapterPrice adapterPrice;
    private LinearLayoutManager layoutManager;
    private SwitchCompat sw_apply_iva;
    private ProgressWheel pw_loading;
    private RecyclerView rv_iva;
    private AdapterServiceTax adapterServiceTax;
    private ImageButton btn_add_tax;
    private LinearLayout ly_iva;
    /**
     * isBound stays false until the switch has its initial state, which stops onCheckedChanged
     * from recalculating prices during setup. isChange decides whether saving sends anything.
     */
    private boolean isBound, isChange;

    /**
     * Taxes attached to this item, at most two through the add button; both adapters receive this
     * same list, so edits here show in both.
     */
    private ArrayList<ItemTax> itemServiceItemTaxes;
    /**
     * Tax catalog for the current country; onAdapterServiceTax reads an entry from it by the index
     * the adapter reports.
     */
    private ArrayList<Tax> itemTax;
    /**
     * Tax rate catalog for the current country; onAdapterServiceTaxRate copies percent, id and
     * code from it.
     */
    private ArrayList<TaxRate> itemTaxRates;
    private ArrayList<Price> itemsprices;
    /**
     * Read once from the item in onCreate; the switch later changes serviceItem's flag, while new
     * price rows keep using this value.
     */
    private boolean apply_iva;
    private ScrollView scroll_view;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_item_form);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        itemServiceItemTaxes = new ArrayList<>();
        itemTax = new ArrayList<>();
        itemTaxRates = new ArrayList<>();
        itemsprices = new ArrayList<>();
        serviceItem = new ServiceItem();

        // With extras, the passed item replaces the empty one created above; without them the form
        // starts from a new ServiceItem.
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            serviceItem = (ServiceItem) extras.getSerializable("item");
            index = extras.getInt("index", 0);
        }
        isChange = false;
        isBound = false;
        txt_name = (EditText) findViewById(R.id.txt_name);
        rv_prices = (RecyclerView) findViewById(R.id.rv_prices);
        sw_apply_iva = (SwitchCompat) findViewById(R.id.sw_apply_iva);
        pw_loading = (ProgressWheel) findViewById(R.id.pw_loading);
        rv_iva = (RecyclerView) findViewById(R.id.rv_iva);
        btn_add_tax = (ImageButton) findViewById(R.id.btn_add_tax);
        ly_iva = (LinearLayout) findViewById(R.id.ly_iva);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        layoutManager = new LinearLayoutManager(this);
        // The adapter edits this working list, not the item's own list; it is written back only in
        // addOrUpdateService.
        itemsprices.clear();
        itemsprices.addAll(serviceItem.getPrices());
        adapterPrice = new AdapterPrice(itemsprices, itemServiceItemTaxes, this);

        rv_prices.setAdapter(adapterPrice);
        rv_prices.setLayoutManager(layoutManager);
        sw_apply_iva.setOnCheckedChangeListener(this);
        btn_add_tax.setOnClickListener(this);
        linearLayoutManager = new LinearLayoutManager(this);
        adapterServiceTax = new AdapterServiceTax(itemTax, itemTaxRates, itemServiceItemTaxes, this);
        rv_iva.setLayoutManager(linearLayoutManager);
        rv_iva.setAdapter(adapterServiceTax);
        // The text is set before the TextWatcher below is attached, so filling in the stored name
        // does not count as a change.
        txt_name.setText(serviceItem.getName());
        apply_iva = serviceItem.isApply_iva();
        // isBound is still false here, so the listener ignores this initial setChecked and the
        // loaded prices are left as stored.
        sw_apply_iva.setChecked(serviceItem.isApply_iva());
        pw_loading.setVisibility(View.GONE);
        isBound = true;
        // The tax section is shown only while tax applies to the item.
        ly_iva.setVisibility(serviceItem.isApply_iva() ? View.VISIBLE : View.GONE);

        txt_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit of the name marks the form as changed so that leaving the screen saves
                // it.
                isChange = true;
            }
        });
        getTaxTax();
    }

    /**
     * First of the three loads; the country comes from the global settings. If it fails, the chain
     * stops, neither later list is loaded and setRv_prices never runs.
     */
    private void getTaxTax() {
        ApiAdapter.getApi().getTaxTax(Config.getToken(), GlobalContext.getInstance().getSetting().getCountry_id())
                .enqueue(new Callback<ArrayList<Tax>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Tax>> call, Response<ArrayList<Tax>> response) {
                        LOG(call, response.body());
                        if (response.isSuccessful()) {
                            itemTax.clear();
                            itemTax.addAll(response.body());
                            // The rates are requested only after the catalog has been stored, so
                            // both catalogs exist before the item's taxes arrive.
                            getTaxTaxRate();
                        } else {
                            SERVER_ERROR(call, response, getLocalClassName(), "getTaxTax");
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Tax>> call, Throwable t) {
                        SERVER_ERROR(call, t, getLocalClassName(), "getTaxTax");
                    }
                });
    }

    /**
     * Second load; it fills the rate catalog and then starts the load of the item's own taxes.
     */
    private void getTaxTaxRate() {
        ApiAdapter.getApi().getTaxTaxRate(Config.getToken(), GlobalContext.getInstance().getSetting().getCountry_id())
                .enqueue(new Callback<ArrayList<TaxRate>>() {
                    @Override
                    public void onResponse(Call<ArrayList<TaxRate>> call, Response<ArrayList<TaxRate>> response) {
                        LOG(call, response.body());
                        if (response.isSuccessful()) {
                            itemTaxRates.clear();
                            itemTaxRates.addAll(response.body());
                            getServiceItemTax();
                        } else {
                            SERVER_ERROR(call, response, getLocalClassName(), "getTaxTaxRate");
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<TaxRate>> call, Throwable t) {
                        SERVER_ERROR(call, t, getLocalClassName(), "getTaxTaxRate");
                    }
                });
    }

    /**
     * Last load; it requests taxes by the item's id, which is 0 for an item not yet saved.
     */
    private void getServiceItemTax() {
        ApiAdapter.getApi().getServiceItemTax(Config.getToken(), serviceItem.getId())
                .enqueue(new Callback<ArrayList<ItemTax>>() {
                    @Override
                    public void onResponse(Call<ArrayList<ItemTax>> call, Response<ArrayList<ItemTax>> response) {
                        LOG(call, response.body());
                        if (response.isSuccessful()) {
                            getServiceItemTaxSuccessful(response.body());
                        } else {
                            SERVER_ERROR(call, response, getLocalClassName(), "getServiceItemTax");
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<ItemTax>> call, Throwable t) {
                        SERVER_ERROR(call, t, getLocalClassName(), "getServiceItemTax");
                    }
                });
    }

    /**
     * Replaces the item's tax list with the server's, hides the add button once two taxes exist,
     * then makes sure the price list ends in a blank row.
     */
    private void getServiceItemTaxSuccessful(ArrayList<ItemTax> body) {
        itemServiceItemTaxes.clear();
        itemServiceItemTaxes.addAll(body);
        adapterServiceTax.notifyDataSetChanged();
        if (itemServiceItemTaxes.size() >= 2) {
            btn_add_tax.setVisibility(View.GONE);
        }
        setRv_prices();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow consumes the event after saving, while the save entry falls through to
        // the superclass after starting the save.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                saveServiceItem();
                return true;
            case R.id.item_save:
                saveServiceItem();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A price with id 0 exists only on the device and is removed locally; any other id is deleted
     * on the server first and removed from the list only on success.
     */
    @Override
    public void onClickAdapterPriceDelete(final int position) {
        clearFocus();
        if (itemsprices.get(position).getId() == 0) {
            itemsprices.remove(position);
            adapterPrice.notifyItemRemoved(position);
        } else {
            deleteServiceItemPrice(itemsprices.get(position).getId(), position);
        }
    }

    /**
     * Drops focus from whichever view holds it and from the scroll view; both delete paths call it
     * before rows are removed.
     */
    public void clearFocus() {
        View current = getCurrentFocus();
        if (current != null)
            current.clearFocus();
        if (null != scroll_view)
            scroll_view.clearFocus();
    }

    /**
     * The position is captured when the request starts and used unchanged when the response
     * arrives.
     */
    public void deleteServiceItemPrice(int price_id, final int position) {
        showProgressDialog(R.string.title_delete_service_item_price, R.string.message_delete_service_item_price);
        ApiAdapter.getApi().deleteServiceItemPrice(Config.getToken(), price_id)
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        LOG(call, response.body());
                        if (response.isSuccessful()) {
                            clearFocus();
                            // A price deleted on the server counts as a change, so leaving the
                            // screen still reports the item back to the caller.
                            isChange = true;
                            itemsprices.remove(position);
                            adapterPrice.notifyItemRemoved(position);
                        } else {
                            SERVER_ERROR(call, response, getLocalClassName(), "deleteServicePrice");
                        }
                        // The dialog is closed on both success and error responses; onFailure
                        // closes it separately.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        dismissProgressDialog();
                        SERVER_ERROR(call, t, getLocalClassName(), "deleteServicePrice");
                    }
                });
    }

    @Override
    public void onClickAdapterPriceAdd() {
        isChange = true;
        itemsprices.add(new Price(apply_iva ? 1 : 0));
        adapterPrice.notifyItemRangeInserted(itemsprices.size() - 1, 1);
    }

    @Override
    public void onClickAdapterPriceChange(int position, Double price, Double sut_total, Double cost) {
        isChange = true;
        itemsprices.get(position).setPrice(price);
        itemsprices.get(position).setSut_total(sut_total);
        itemsprices.get(position).setCost(cost);
    }

    @Override
    public void onClick(View view) {
        // Adds an empty tax row; after the second row the button is hidden, so the user can add at
        // most two through it.
        switch (view.getId()) {
            case R.id.btn_add_tax:
                itemServiceItemTaxes.add(new ItemTax());
                adapterServiceTax.notifyItemInserted(itemServiceItemTaxes.size() - 1);
                if (itemServiceItemTaxes.size() >= 2) {
                    btn_add_tax.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Ignored until onCreate has finished binding, so the initial setChecked does not alter
        // prices.
        if (isBound)
            switch (compoundButton.getId()) {
                case R.id.sw_apply_iva:
                    for (Price p : itemsprices) {
                        p.setIs_apply_iva(isChecked ? 1 : 0);
                        // Switching off recalculates each price from its current price; switching
                        // on rebuilds it from the stored sut_total. Both use the item's current
                        // tax list.
                        if (!isChecked) {
                            p.setPrice(CALCULATE_PRICE_IVA(itemServiceItemTaxes, p.getPrice(), !isChecked));
                        } else {
                            p.setPrice(CALCULATE_TOTAL(itemServiceItemTaxes, p.getSut_total(), isChecked));
                        }
                        isChange = true;
                    }
                    adapterPrice.notifyDataSetChanged();
                    ly_iva.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    // Only the item's flag is updated here; the field apply_iva keeps its loaded
                    // value.
                    serviceItem.setApply_iva(isChecked ? 1 : 0);
                    break;
            }
    }

    /**
     * Recomputes every price from its sut_total with the current tax list, choosing the
     * calculation by the item's tax flag; it runs after a tax row is removed or a rate is chosen.
     */
    private void applyIva() {
        for (Price p : itemsprices) {
            if (serviceItem.isApply_iva()) {
                p.setPrice(CALCULATE_TOTAL(itemServiceItemTaxes, p.getSut_total(), serviceItem.isApply_iva()));
            } else {
                p.setPrice(CALCULATE_PRICE_IVA(itemServiceItemTaxes, p.getSut_total(), serviceItem.isApply_iva()));
            }
            isChange = true;
        }
        adapterPrice.notifyDataSetChanged();

    }

    @Override
    public void onBackPressed() {
        saveServiceItem();
    }

    /**
     * With no change it finishes at once and returns the item unchanged. Otherwise an empty name
     * sets an error on the field and stops, and a valid name shows a blocking dialog and posts the
     * item.
     */
    private void saveServiceItem() {
        if (!isChange) {
            finishActivity();
            return;
        }
        txt_name.setError(null);
        serviceItem.setName(txt_name.getText().toString());
        if (IS_EMPTY_OR_NULL(serviceItem.getName())) {
            txt_name.setError(getResources().getString(R.string.required_field));
            return;
        }
        showProgressDialog(R.string.title_saving_changes, R.string.message_saving_changes);
        addOrUpdateService();
    }

    /**
     * The working lists are attached to the item just before it is sent, so the request carries
     * every pending price and tax edit.
     */
    private void addOrUpdateService() {
        serviceItem.setTax_list(itemServiceItemTaxes);
        serviceItem.setPrices(itemsprices);
        ApiAdapter.getApi().addOrUpdateService(Config.getToken(), serviceItem)
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        LOG(call, response.body());
                        if (response.isSuccessful()) {
                            // Only a positive returned id counts as success; null or a value of 0
                            // or less shows a toast and keeps the screen open.
                            if (response.body() != null && response.body() > 0) {
                                // A new item (id 0) takes the id the server returned, e.g. 0
                                // becomes 42, so the caller receives the saved id.
                                if (serviceItem.getId() == 0) {
                                    serviceItem.setId(response.body());
                                }
                                dismissProgressDialog();
                                finishActivity();
                            } else {
                                dismissProgressDialog();
                                Toast.makeText(getApplicationContext(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            dismissProgressDialog();
                            Toast.makeText(getApplicationContext(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                            SERVER_ERROR(call, response, getLocalClassName(), "addOrUpdateService");
                        }
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                        SERVER_ERROR(call, t, getLocalClassName(), "addOrUpdateService");
                    }
                });

    }

    /**
     * Builds a new dialog on each call; it cannot be cancelled by the user, so it stays until a
     * callback dismisses it.
     */
    public void showProgressDialog(int tittle, int message) {
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(tittle);
        pd_loading.setMessage(getResources().getString(message));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    public void dismissProgressDialog() {
        // The check allows calls when no dialog was ever shown or it is already closed.
        if (null != pd_loading && pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
    }

    /**
     * Returns the item under the same keys "item" and "index" that onCreate reads, together with
     * RESULT_OK, then closes the screen.
     */
    private void finishActivity() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", serviceItem);
        bundle.putInt("index", index);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Keeps a blank row (id 0) at the end of the prices and applies the loaded tax flag to every
     * row. For example, ids [5, 7] become [5, 7, new], while [5, 0] is left as is.
     */
    private void setRv_prices() {
        if (itemsprices.size() == 0) {
            itemsprices.add(new Price(apply_iva ? 1 : 0));
        } else {
            for (Price p : itemsprices) {
                p.setIs_apply_iva(apply_iva ? 1 : 0);
            }
            if (itemsprices.get(itemsprices.size() - 1).getId() != 0) {
                itemsprices.add(new Price(apply_iva ? 1 : 0));
            }
        }
        adapterPrice.notifyDataSetChanged();
    }

    @Override
    public void onAdapterServiceTaxDelete(final int position) {
        // A tax with id 0 has not been saved and is removed locally; a saved one is deleted on the
        // server first. Prices are recomputed without it and the add button returns below two
        // rows.
        if (itemServiceItemTaxes.get(position).getId() == 0) {
            try {
                clearFocus();
                itemServiceItemTaxes.remove(position);
                adapterServiceTax.notifyItemRemoved(position);
                applyIva();
                if (itemServiceItemTaxes.size() < 2) {
                    btn_add_tax.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        } else {
            deleteServiceItemTax(itemServiceItemTaxes.get(position).getId(), position);

        }
    }

    @Override
    public void onAdapterServiceTax(int position, int tax_position) {
        isChange = true;
        itemServiceItemTaxes.get(position).setIs_update(1);
        itemServiceItemTaxes.get(position).setTax_id(itemTax.get(tax_position).getId());
        itemServiceItemTaxes.get(position).setTax_code(itemTax.get(tax_position).getCode());
    }

    @Override
    public void onAdapterServiceTaxRate(int position, int tax_rate_position) {
        isChange = true;
        itemServiceItemTaxes.get(position).setIs_update(1);
        itemServiceItemTaxes.get(position).setPercent(itemTaxRates.get(tax_rate_position).getPercent());
        itemServiceItemTaxes.get(position).setTax_rate_id(itemTaxRates.get(tax_rate_position).getId());
        itemServiceItemTaxes.get(position).setTax_rate_code(itemTaxRates.get(tax_rate_position).getCode());
        applyIva();
    }

    /**
     * On success the row is removed at the position captured when the request started, the add
     * button may reappear, and prices are recomputed.
     */
    private void deleteServiceItemTax(int id, final int position) {
        showProgressDialog(R.string.title_delete, R.string.message_delete);
        ApiAdapter.getApi().deleteServiceItemTax(Config.getToken(), id)
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        LOG(call, response.body());
                        if (response.isSuccessful()) {
                            try {
                                clearFocus();
                                itemServiceItemTaxes.remove(position);
                                adapterServiceTax.notifyItemRemoved(position);
                                if (itemServiceItemTaxes.size() < 2) {
                                    btn_add_tax.setVisibility(View.VISIBLE);
                                }
                                applyIva();
                            } catch (Exception e) {
                            }
                        } else {
                            SERVER_ERROR(call, response, getLocalClassName(), "deleteServiceItemTax");
                        }
                        // The dialog is closed after both successful and error responses.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        dismissProgressDialog();
                        SERVER_ERROR(call, t, getLocalClassName(), "deleteServiceItemTax");
                    }
                });
    }

}
