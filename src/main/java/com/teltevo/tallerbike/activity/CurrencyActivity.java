/*
 * Lets a company manage the currencies it uses. One list shows currencies that can be added and
 * the other shows the company's own currencies. onCreate builds both RecyclerViews, each with its
 * own adapter and backing list, then starts two separate async requests that fill the lists and
 * hide their progress wheels. Tapping a currency in the choose list moves it to the top of the
 * selected list at once, fetches its exchange rate from the Open Exchange Rates adapter, then
 * saves it to the server; a failure at either step moves it back through restoreChooseCurrency.
 * Menu actions on selected items edit the rate, mark one currency as selected, or delete it. One
 * ProgressDialog field is shared by every save, delete and select call.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.currency.AdapterCurrency;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.api.api.ApiAdapterOpenExchangeRates;
import com.teltevo.tallerbike.callback.currency.OnAdapterCurrency;
import com.teltevo.tallerbike.callback.currency.OnDialogCurrency;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.currency.DialogCurrency;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.model.currency.ExchangeRate;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CurrencyActivity extends AppCompatActivity implements View.OnClickListener,
        OnAdapterCurrency, OnDialogCurrency {

    /**
     * Holds only the most recently shown dialog: showProgressDialog replaces it on each call, so
     * dismissProgressDialog can close only that latest one.
     */
    private ProgressDialog pd_loading;
    /**
     * Read from the launching intent and passed only to the choose-list adapter.
     */
    private int currency_id;
    private RecyclerView rv_choose_currency, rv_selected_currency;
    private ProgressWheel pw_choose_currency, pw_selected_currency;
    private LinearLayoutManager layoutChoose, layoutSelected;
    private AdapterCurrency adapterChoose, adapterSelected;
    /**
     * Both lists are created once in onCreate and handed to the adapters. Every later change
     * mutates them in place and then notifies the matching adapter, so they are never reassigned.
     */
    private ArrayList<Currency> itemChoose, itemSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*Layout*/
        setContentView(R.layout.activity_currency);

        /*Toolbar*/
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The action bar exists here because the toolbar was installed on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /*Bundle*/
        Bundle bundle = getIntent().getExtras();
        // Missing extras, or extras without the key, both leave currency_id at 0.
        if (bundle != null) {
            currency_id = bundle.getInt("currency_id", 0);
        } else {
            currency_id = 0;
        }

        /*Control*/
        rv_choose_currency = findViewById(R.id.rv_choose_currency);
        rv_selected_currency = findViewById(R.id.rv_selected_currency);
        pw_choose_currency = findViewById(R.id.pw_choose_currency);
        pw_selected_currency = findViewById(R.id.pw_selected_currency);

        /*Adapter*/
        itemChoose = new ArrayList<>();
        itemSelected = new ArrayList<>();
        // The second argument is 0 for the choose list and 1 for the selected list. These are the
        // flag values that onClickAdapterCurrency and onMenuAdapterCurrency switch on.
        adapterChoose = new AdapterCurrency(itemChoose, 0, this, currency_id);
        adapterSelected = new AdapterCurrency(itemSelected, 1, this, 0);
        layoutChoose = new LinearLayoutManager(this);
        layoutSelected = new LinearLayoutManager(this);
        rv_choose_currency.setAdapter(adapterChoose);
        rv_selected_currency.setAdapter(adapterSelected);
        rv_choose_currency.setLayoutManager(layoutChoose);
        rv_selected_currency.setLayoutManager(layoutSelected);

        /*Request*/
        getCurrency();
        getCompanyCurrency();
    }

    private void getCurrency() {
        ApiAdapter.getApi().getCurrency(Config.getToken(), Config.getCompanyId())
                .enqueue(new Callback<ArrayList<Currency>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Currency>> call,
                                           Response<ArrayList<Currency>> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            // Clearing before addAll replaces the list, so a repeated load cannot
                            // duplicate entries.
                            itemChoose.clear();
                            itemChoose.addAll(response.body());
                            adapterChoose.notifyDataSetChanged();
                        } else {
                            Utility.SERVER_ERROR(call, response, getLocalClassName(), "getCurrency");
                        }
                        // The wheel is hidden after both branches, so an HTTP error does not leave
                        // it spinning.
                        pw_choose_currency.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Currency>> call, Throwable t) {
                        pw_choose_currency.setVisibility(View.GONE);
                        Utility.SERVER_ERROR(call, t, getLocalClassName(), "getCurrency");
                    }
                });
    }

    private void getCompanyCurrency() {
        ApiAdapter.getApi().getCompanyCurrency(Config.getToken(), Config.getCompanyId())
                .enqueue(new Callback<ArrayList<Currency>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Currency>> call,
                                           Response<ArrayList<Currency>> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            // Same replace-then-notify pattern as getCurrency, applied to the
                            // company's own currencies.
                            itemSelected.clear();
                            itemSelected.addAll(response.body());
                            adapterSelected.notifyDataSetChanged();
                        } else {
                            Utility.SERVER_ERROR(call, response, getLocalClassName(), "getCompanyCurrency");
                        }
                        pw_selected_currency.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Currency>> call, Throwable t) {
                        pw_selected_currency.setVisibility(View.GONE);
                        Utility.SERVER_ERROR(call, t, getLocalClassName(), "getCompanyCurrency");
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow closes the screen; the item is still passed on to super
            // afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Only flag 0, a tap in the choose list, is handled; other flags fall through and do nothing.
     * The dialog opened here stays up until one of getExchangeRate's callbacks dismisses it.
     */
    @Override
    public void onClickAdapterCurrency(final int position, int flag) {
        switch (flag) {
            case 0:
                showProgressDialog(R.string.title_saving_changes, R.string.message_saving_changes);
                // The item is read and inserted before it is removed, because position indexes
                // itemChoose. Removing first would move the wrong currency or run past the end.
                // The lists change at once, before any server call, and the failure paths below
                // move the item back to the choose list.
                itemSelected.add(0, itemChoose.get(position));
                adapterSelected.notifyItemInserted(0);
                rv_selected_currency.smoothScrollToPosition(0);
                itemChoose.remove(position);
                adapterChoose.notifyItemRemoved(position);
                // itemSelected.get(0) is the object that was just moved, so the later rate and id
                // updates change the entry already shown in the list.
                getExchangeRate(itemSelected.get(0));
                break;
        }
    }

    /**
     * Stamps the currency with the company id, then requests rates for its ISO code. From the
     * returned map it reads the entry under that same code; for example, code "EUR" reads
     * rates.get("EUR"). On success it passes the currency on to addCompanyCurrency, and on any
     * error it undoes the move.
     */
    private void getExchangeRate(final Currency currency) {
        final String code_iso = currency.getCode_iso();
        currency.setCompany_id(Config.getCompanyId());
        ApiAdapterOpenExchangeRates.getApi().getExchangeRate("YOUR_OPEN_EXCHANGE_RATES_APP_ID",
                code_iso).enqueue(new Callback<ExchangeRate>() {
            @Override
            public void onResponse(Call<ExchangeRate> call, Response<ExchangeRate> response) {
                Utility.LOG(call, response.body());
                // The dialog is closed before branching, and addCompanyCurrency opens a new one,
                // so the user sees two dialogs one after the other.
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    currency.setExchange_rate(response.body().getRates().get(code_iso));
                    addCompanyCurrency(currency);
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getExchangeRate");
                    restoreChooseCurrency(currency);
                }
            }

            @Override
            public void onFailure(Call<ExchangeRate> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getExchangeRate");
                restoreChooseCurrency(currency);
            }
        });
    }

    /**
     * Posts the currency with its rate and company id. The integer the server returns is stored as
     * company_currency_id, and deleteCompanyCurrency later sends that value. Row 0 is refreshed
     * because onClickAdapterCurrency inserted the item there.
     */
    private void addCompanyCurrency(final Currency currency) {
        showProgressDialog(R.string.title_saving_changes, R.string.message_saving_changes);
        ApiAdapter.getApi().addCompanyCurrency(Config.getToken(), currency)
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        Utility.LOG(call, response.body());
                        dismissProgressDialog();
                        if (response.isSuccessful()) {
                            currency.setCompany_currency_id(response.body());
                            adapterSelected.notifyItemChanged(0);
                        } else {
                            Utility.SERVER_ERROR(call, response, getLocalClassName(), "addCompanyCurrency");
                            restoreChooseCurrency(currency);
                        }
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        dismissProgressDialog();
                        Utility.SERVER_ERROR(call, t, getLocalClassName(), "addCompanyCurrency");
                        restoreChooseCurrency(currency);
                    }
                });
    }

    /**
     * Finds the item by reference (==), not equals, so only the exact object moved earlier
     * matches, even if another entry has equal fields. It stops at the first match. If the object
     * is no longer in the list, nothing happens. The currency goes back to the top of the choose
     * list, not to its old position.
     */
    private void restoreChooseCurrency(Currency currency) {
        for (int i = 0; i < itemSelected.size(); i++) {
            if (itemSelected.get(i) == currency) {
                itemSelected.remove(i);
                adapterSelected.notifyItemRemoved(i);
                itemChoose.add(0, currency);
                adapterChoose.notifyItemInserted(0);
                rv_choose_currency.smoothScrollToPosition(0);
                return;
            }
        }
    }

    /**
     * Menus from the choose list (flag 0) do nothing. For the selected list (flag 1), the menu
     * item id picks the action. Edit and delete check a permission first; select does not.
     */
    @Override
    public void onMenuAdapterCurrency(int id, int position, int flag) {
        switch (flag) {
            case 0:

                break;

            case 1:
                switch (id) {

                    case R.id.item_edit:
                        if (PermissionUser.isPermission("editccurrency")) {
                            // The dialog gets both the item and its position, and reports back
                            // through onDialogCurrencySuccess or onDialogCurrencyFail with that
                            // same position.
                            final DialogCurrency dialog = DialogCurrency.newInstance(
                                    itemSelected.get(position), position);
                            dialog.setListener(this);
                            dialog.show(getSupportFragmentManager(), "");
                        } else {
                            Utility.SHOW_MESSAGE_OK(rv_selected_currency,
                                    R.string.currently_you_do_not_have_permission_to_perform_this_action);
                        }
                        break;

                    case R.id.item_select:
                        updateIsSelectCurrency(itemSelected.get(position));
                        break;

                    case R.id.item_delete:
                        if (PermissionUser.isPermission("deleteccurrency")) {
                            deleteCompanyCurrency(position);
                        } else {
                            Utility.SHOW_MESSAGE_OK(rv_selected_currency,
                                    R.string.currently_you_do_not_have_permission_to_perform_this_action);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Sends the server id that addCompanyCurrency stored. Unlike adding, the lists change only
     * after the server accepts the request, so a failure needs no undo. The position is captured
     * when the method is called and reused in the callback.
     */
    private void deleteCompanyCurrency(final int position) {
        showProgressDialog(R.string.title_delete_file, R.string.message_delete_file);
        ApiAdapter.getApi().deleteCompanyCurrency(Config.getToken(),
                itemSelected.get(position).getCompany_currency_id())
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        Utility.LOG(call, response.body());
                        dismissProgressDialog();
                        if (response.isSuccessful()) {
                            // The same object is copied to the choose list before it is removed
                            // from the selected list.
                            itemChoose.add(0, itemSelected.get(position));
                            itemSelected.remove(position);
                            adapterSelected.notifyItemRemoved(position);
                            adapterChoose.notifyItemInserted(0);
                            rv_choose_currency.smoothScrollToPosition(0);
                        } else {
                            Utility.SERVER_ERROR(call, response, getLocalClassName(), "deleteCompanyCurrency");
                        }
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        dismissProgressDialog();
                        Utility.SERVER_ERROR(call, t, getLocalClassName(), "deleteCompanyCurrency");
                    }
                });
    }

    /**
     * Once the server accepts, every local item is set to 0 and then the chosen one to 1, so at
     * most one currency is marked selected. A full refresh is used because many rows may change.
     */
    private void updateIsSelectCurrency(final Currency currency) {
        showProgressDialog(R.string.title_saving_changes, R.string.message_saving_changes);
        ApiAdapter.getApi().updateIsSelectCurrency(Config.getToken(), currency)
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            for (Currency cd : itemSelected) {
                                cd.setIs_selected(0);
                            }
                            currency.setIs_selected(1);
                            adapterSelected.notifyDataSetChanged();
                        } else {
                            Utility.SERVER_ERROR(call, response, getLocalClassName(), "updateIsSelectCurrency");
                        }
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        dismissProgressDialog();
                        Utility.SERVER_ERROR(call, t, getLocalClassName(), "updateIsSelectCurrency");
                    }
                });
    }

    /**
     * The title is a resource id; the message id is resolved to text first. The dialog cannot be
     * cancelled, which blocks input until a callback dismisses it.
     */
    public void showProgressDialog(int title, int message) {
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(title);
        pd_loading.setMessage(getResources().getString(message));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    public void dismissProgressDialog() {
        // The guard makes this do nothing when no dialog was shown yet or the latest one is
        // already closed.
        if (pd_loading != null && pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
    }

    /**
     * Only the exchange rate is copied from the dialog's currency into the list item at that
     * position; its other fields are ignored.
     */
    @Override
    public void onDialogCurrencySuccess(Currency currency, int position) {
        itemSelected.get(position).setExchange_rate(currency.getExchange_rate());
        adapterSelected.notifyItemChanged(position);
    }

    @Override
    public void onDialogCurrencyFail(int position) {
        // The list is left unchanged; the user only sees a retry message.
        Utility.SHOW_MESSAGE_OK(rv_selected_currency, R.string.something_wrong_try_again);
    }
}
