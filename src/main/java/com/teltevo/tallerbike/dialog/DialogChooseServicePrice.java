/*
 * Presents a dialog for choosing one price for a service item of the current order, editing its
 * quantity, and viewing the subtotal, tax and total. newInstance packs the item and its list
 * position into the arguments, and onCreate reads them along with the client's exemption flag.
 * onCreateDialog builds the views and either fetches the service's prices or restores them from
 * saved state. Toggling a row's switch goes through changeStatus, which keeps a single selection,
 * writes price_id and price onto the shared service_item, and recomputes the totals. Save
 * validates the quantity, sends the item to the server and dismisses; onDismiss reports the price
 * to the listener only after a save on an unfinalized order.
 */
package com.teltevo.tallerbike.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.service.ItemTax;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.model.service.ServicePrice;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.teltevo.tallerbike.utility.PatternFormatUtility.CURRENCY_FORMAT_POS;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.NUMBER_FORMAT;
import static com.teltevo.tallerbike.utility.Utility.CALCULATE_PRICE_IVA;
import static com.teltevo.tallerbike.utility.Utility.CALCULATE_TOTAL;
import static com.teltevo.tallerbike.utility.Utility.CURRENCY_CONVERSION;
import static com.teltevo.tallerbike.utility.Utility.GET_DOUBLE_NUMBER;
import static com.teltevo.tallerbike.utility.Utility.IS_EMPTY_OR_NULL;
import static com.teltevo.tallerbike.utility.Utility.IS_ORDER_FINALIZED;
import static com.teltevo.tallerbike.utility.Utility.LOG;
import static com.teltevo.tallerbike.utility.Utility.SERVER_ERROR;

public class DialogChooseServicePrice extends DialogFragment implements DialogInterface.OnDismissListener, View.OnClickListener {
    private ImageButton ibtn_cancel;
    private ImageButton ibtn_save;
    private ProgressWheel pw_loading;
    private EditText tv_quantity;
    /**
     * Exemption of the current order's client, read once in onCreate; when true it forces the
     * exempt label and a tax-free subtotal.
     */
    private Boolean isExempt;
    /**
     * Working item edited in place by switches, quantity and custom price fields; this same object
     * is sent on save.
     */
    private ServiceItem service_item;
    /**
     * Only passed back through the listener so the caller can find the row it opened the dialog
     * for.
     */
    private int position;
    /**
     * Scratch values shared by the custom price watchers; calculateTotal also writes sutTotal but
     * uses a local total.
     */
    private Double sutTotal;
    private Double total;
    private TextView tv_sut_total;
    private TextView tv_tax;
    private TextView tv_total;
    private TextView tv_apply_iva;
    private ServicePriceAdapter adapter;
    /**
     * Same list instance the adapter holds, so changes here appear after notifyDataSetChanged.
     */
    private ArrayList<ServicePrice> prices;
    private DialogDismissListener listener;
    /**
     * Becomes true on a save click and is reset when the quantity is invalid; gates the listener
     * call in onDismiss.
     */
    private Boolean isSave;

    public DialogChooseServicePrice() {
    }

    /**
     * The keys "item" and "child_position" must match the ones read in onCreate.
     */
    public static DialogChooseServicePrice newInstance(ServiceItem service_item,
                                                       int position) {

        DialogChooseServicePrice fragment = new DialogChooseServicePrice();
        Bundle args = new Bundle();
        args.putSerializable("item", service_item);
        args.putInt("child_position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            service_item = (ServiceItem) getArguments().getSerializable("item");
            // Requires a current order with a client in GlobalContext, otherwise this chain of
            // calls fails.
            isExempt = GlobalContext.getInstance().getCurrent_order().getClient().isExempt();
            position = getArguments().getInt("child_position");
        }
        isSave = false;
        // With this, back presses and outside taps do not close the dialog; only cancel or save
        // dismiss it.
        setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allow the soft keyboard for the EditTexts inside the dialog
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated on every dialog build, and the adapter below is bound to this new instance.
        prices = new ArrayList<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose_service_price, null, false);
        pw_loading = view.findViewById(R.id.pw_loading);
        tv_quantity = view.findViewById(R.id.tv_quantity);
        tv_apply_iva = view.findViewById(R.id.tv_apply_iva);
        tv_sut_total = view.findViewById(R.id.tv_sut_total);
        tv_tax = view.findViewById(R.id.tv_tax);
        tv_total = view.findViewById(R.id.tv_total);
        builder.setView(view);
        RecyclerView recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new ServicePriceAdapter(prices);
        recyclerView.setAdapter(adapter);
        // On recreation the item and the price list come from onSaveInstanceState; the server is
        // queried again only if no prices were saved.
        if (savedInstanceState != null) {
            service_item = (ServiceItem) savedInstanceState.getSerializable("item");
            prices.addAll((ArrayList<ServicePrice>) savedInstanceState.getSerializable("items"));
            adapter.notifyDataSetChanged();
            if (prices.isEmpty()) {
                getPricesByService();
            }
        } else {
            getPricesByService();
            // The ternary promotes the int 1 to double, so a stored quantity of 0 shows as "1.0"
            // and a quantity of 2 shows as "2.0".
            Double quantity = PatternFormatUtility.NUMBER_FORMAT_ROUND(service_item.getQuantity());
            tv_quantity.setText(String.valueOf(quantity > 0 ? quantity : 1));
            tv_apply_iva.setText(service_item.isApply_iva() ? R.string.taxed : R.string.exempt_iva);
            // An exempt client overrides the item's own tax flag for the label.
            if (isExempt) {
                tv_apply_iva.setText(R.string.exempt_iva);
            }
        }
        ibtn_cancel = view.findViewById(R.id.ibtn_cancel);
        ibtn_save = view.findViewById(R.id.ibtn_save);
        ibtn_cancel.setOnClickListener(this);
        ibtn_save.setOnClickListener(this);
        // For a finalized order the save button is hidden and quantity is locked, leaving cancel
        // as the only exit.
        if (IS_ORDER_FINALIZED()) {
            ibtn_save.setVisibility(View.GONE);
            tv_quantity.setClickable(false);
            tv_quantity.setFocusable(false);
            tv_quantity.setFocusableInTouchMode(false);
        }
        // Runs before the quantity watcher is attached, so the setText calls above do not trigger
        // a recalculation and the totals are filled once here.
        calculateTotal(service_item.getPrice());
        tv_quantity.addTextChangedListener(textWatcherQuantity());
        builder.setCancelable(false);
        builder.setOnDismissListener(this);
        // Marks only entries already in the list; prices arriving later from the server keep their
        // own checked flags.
        loadSelected_price();
        return builder.create();
    }

    private TextWatcher textWatcherQuantity() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit recomputes with the item's current unit price, which switches and
                // custom fields may have changed.
                calculateTotal(service_item.getPrice());
            }
        };
    }

    /**
     * Fetches the price options for this service and order item, then appends an optional "other"
     * row before handing the list to onLoadPricesSuccess.
     */
    private void getPricesByService() {
        ApiAdapter.getApi().getPricesByService(
                Config.getToken(), Config.getCompanyId(),
                service_item.getId(),
                service_item.getOrder_item_id()).enqueue(new Callback<ArrayList<ServicePrice>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<ServicePrice>> call,
                                   @NonNull Response<ArrayList<ServicePrice>> response) {
                LOG(call, response.body());
                if (response.isSuccessful()) {
                    // Extra "other" entry for a custom price, checked when the item has no fixed price selected
                    if (PermissionUser.isPermission("addanotherpricerepairtoservice")) {
                        // price_id -1 means no fixed price is chosen, so the "other" row starts
                        // checked and carries the item's current price; otherwise it starts
                        // unchecked at 0. Type 2 selects the custom-price layout in the adapter.
                        if (service_item.getPrice_id() == -1) {
                            response.body().add(new ServicePrice(-1, service_item.getPrice(), service_item.getService_id(), GlobalContext.getInstance().getResources().getString(R.string.other), 2, true, service_item.getTax_list()));
                        } else {
                            response.body().add(new ServicePrice(-1, (double) 0, service_item.getService_id(), GlobalContext.getInstance().getResources().getString(R.string.other), 2, false, service_item.getTax_list()));
                        }
                    }
                    onLoadPricesSuccess(response.body());
                } else {
                    SERVER_ERROR(call, response, getClass().getName(), "getPricesByService");
                }
                // The spinner is hidden on both the success and error paths.
                pw_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<ServicePrice>> call, @NonNull Throwable t) {
                pw_loading.setVisibility(View.GONE);
                SERVER_ERROR(call, t, getClass().getName(), "getPricesByService");
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // A cancel leaves isSave false, so the caller is not notified and keeps its old price.
        if (!IS_ORDER_FINALIZED() && isSave) {
            if (listener != null) {
                listener.dialogDismiss(position, service_item.getPrice());
            }
        }
        super.onDismiss(dialogInterface);
    }

    /**
     * Stops at the first entry whose id equals the item's price_id; with price_id -1 that is the
     * "other" row.
     */
    private void loadSelected_price() {
        try {
            for (ServicePrice price : prices) {
                if (price.getId() == service_item.getPrice_id()) {
                    price.setChecked(true);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDialogDismissListener(DialogDismissListener listener) {
        this.listener = listener;
    }

    /**
     * Renders each ServicePrice by its type: type 2 uses the editable custom-price layout, and
     * every other type uses the plain switch layout.
     */
    private class ServicePriceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<ServicePrice> items;

        public ServicePriceAdapter(ArrayList<ServicePrice> items) {
            this.items = items;
        }

        @Override
        public final int getItemViewType(int position) {
            return items.get(position).getType();

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType != 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_price_item, parent, false);
                viewHolder = new ServicePriceViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_price_other_item, parent, false);
                viewHolder = new ServicePriceOtherViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // onBind is true while the views are set, so switch and text listeners ignore these
            // programmatic changes and do not call changeStatus or overwrite prices.
            if (holder.getItemViewType() != 2) {
                ((ServicePriceViewHolder) holder).setItemTax(items.get(position).getTax_list());
                ((ServicePriceViewHolder) holder).onBind = true;
                ((ServicePriceViewHolder) holder).setPrice(items.get(position).getPrice(), items.get(position).getTax_list());
                ((ServicePriceViewHolder) holder).setChecked(items.get(position).isChecked());
                ((ServicePriceViewHolder) holder).onBind = false;
            } else {
                ((ServicePriceOtherViewHolder) holder).setItemTax(items.get(position).getTax_list());
                ((ServicePriceOtherViewHolder) holder).onBind = true;
                ((ServicePriceOtherViewHolder) holder).setChecked(items.get(position).isChecked());
                ((ServicePriceOtherViewHolder) holder).setCustomPrice(items.get(position).getPrice(), items.get(position).getTax_list());
                ((ServicePriceOtherViewHolder) holder).onBind = false;
            }
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return items != null ? items.size() : 0;
        }


        /**
         * Row for a fixed price: a switch showing the price and a text line with that price's
         * subtotal.
         */
        public class ServicePriceViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
            public boolean onBind;
            private final SwitchCompat sw_price;
            private TextView tv_sub_total;
            private ArrayList<ItemTax> itemTax;


            public ServicePriceViewHolder(View itemView) {
                super(itemView);
                sw_price = itemView.findViewById(R.id.sw_price);
                tv_sub_total = itemView.findViewById(R.id.tv_sub_total);
                sw_price.setOnCheckedChangeListener(this);
                if (IS_ORDER_FINALIZED()) {
                    // Finalized orders keep the switch visible but not clickable.
                    sw_price.setClickable(false);
                }
            }

            public void setPrice(Double price, ArrayList<ItemTax> itemTax) {
                sw_price.setText(CURRENCY_FORMAT_POS(price));
                // The subtotal uses the dialog item's tax flag and the row's tax list.
                tv_sub_total.setText(String.format("%s: %s", getText(R.string.sub_total), CURRENCY_FORMAT_POS(CALCULATE_PRICE_IVA(itemTax, price, service_item.isApply_iva()))));
            }

            public void setChecked(boolean checked) {
                sw_price.setChecked(checked);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // getAdapterPosition is used as the index into prices, which is the same list the
                // adapter shows.
                if (!onBind) {
                    changeStatus(getAdapterPosition(), isChecked);
                }
            }

            public void setItemTax(ArrayList<ItemTax> itemTax) {
                this.itemTax = itemTax;
            }
        }

        /**
         * Row for a custom price with two linked fields: the price and its subtotal. Editing
         * either one recomputes the other.
         */
        public class ServicePriceOtherViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

            public boolean onBind;
            private final SwitchCompat sw_price;
            private EditText txt_price;
            private EditText txt_sut_total;
            private ArrayList<ItemTax> itemTax;


            public ServicePriceOtherViewHolder(View itemView) {
                super(itemView);
                txt_price = itemView.findViewById(R.id.txt_price);
                txt_sut_total = itemView.findViewById(R.id.txt_sut_total);
                sw_price = itemView.findViewById(R.id.sw_price);
                if (IS_ORDER_FINALIZED()) {
                    sw_price.setClickable(false);
                    txt_price.setClickable(false);
                    txt_price.setFocusable(false);
                    txt_price.setFocusableInTouchMode(false);
                    txt_sut_total.setClickable(false);
                    txt_sut_total.setFocusable(false);
                    txt_sut_total.setFocusableInTouchMode(false);
                }
                // Listeners are attached after the finalized lock, but a locked view cannot take
                // input, so they do not fire from user edits.
                sw_price.setOnCheckedChangeListener(this);
                txt_price.addTextChangedListener(getSutTotal());
                txt_sut_total.addTextChangedListener(getTotal());
            }


            /**
             * Watches the subtotal field and derives the full price from it with CALCULATE_TOTAL,
             * then writes the result into the price field.
             */
            private TextWatcher getTotal() {
                return new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // onBind keeps the two price fields from re-triggering each other
                        if (!onBind && service_item.getPrice_id() == -1) {
                            onBind = true;
                            sutTotal = GET_DOUBLE_NUMBER(txt_sut_total.getText().toString());
                            total = CALCULATE_TOTAL(itemTax, sutTotal, service_item.isApply_iva());
                            service_item.setPrice(total);
                            // Storing the price on both the item and the row means a rebind shows
                            // it, and a later changeStatus re-selects the row with that value.
                            items.get(getAdapterPosition()).setPrice(total);
                            // This setText would fire the other watcher; onBind, set just above,
                            // makes that watcher skip.
                            txt_price.setText(NUMBER_FORMAT(total));
                            calculateTotal(total);
                            onBind = false;
                        }
                    }
                };
            }

            /**
             * Watches the price field, the opposite direction to getTotal: it derives the subtotal
             * with CALCULATE_PRICE_IVA and writes it into the subtotal field.
             */
            private TextWatcher getSutTotal() {
                return new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only acts while no fixed price is selected (price_id -1), which is the
                        // state changeStatus sets for the "other" row.
                        if (!onBind && service_item.getPrice_id() == -1) {
                            onBind = true;
                            total = GET_DOUBLE_NUMBER(txt_price.getText().toString());
                            sutTotal = CALCULATE_PRICE_IVA(itemTax, total, service_item.isApply_iva());
                            service_item.setPrice(total);
                            items.get(getAdapterPosition()).setPrice(total);
                            txt_sut_total.setText(NUMBER_FORMAT(sutTotal));
                            calculateTotal(total);
                            onBind = false;
                        }
                    }
                };
            }


            /**
             * The custom fields are editable only while this row is selected.
             */
            public void setChecked(boolean checked) {
                sw_price.setChecked(checked);
                txt_price.setEnabled(checked);
                txt_sut_total.setEnabled(checked);
            }

            public void setCustomPrice(Double price, ArrayList<ItemTax> itemTax) {
                // A price of zero or less shows empty fields rather than 0, so the user types into
                // a blank box.
                txt_price.setText(price > 0 ? NUMBER_FORMAT(price) : "");
                txt_sut_total.setText(price > 0 ? NUMBER_FORMAT(CALCULATE_PRICE_IVA(itemTax, price, service_item.isApply_iva())) : "");

            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!onBind) {
                    changeStatus(getAdapterPosition(), isChecked);
                }
            }

            public void setItemTax(ArrayList<ItemTax> itemTax) {
                this.itemTax = itemTax;
            }
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Keys read back in onCreateDialog when the dialog is recreated.
        outState.putSerializable("item", service_item);
        outState.putSerializable("items", prices);
        super.onSaveInstanceState(outState);
    }

    /**
     * Adjusts the fetched prices before display. For an exempt client each price is passed through
     * CALCULATE_PRICE_IVA with the item's service tax flag. Every unchecked price then goes
     * through CURRENCY_CONVERSION. The parameter shadows the field, so this.prices is the
     * adapter's list.
     */
    public void onLoadPricesSuccess(ArrayList<ServicePrice> prices) {
        for (ServicePrice price : prices) {
            if (isExempt) {
                if (price.getId() == -1) {
                    price.setPrice(CALCULATE_PRICE_IVA(price.getTax_list(), price.getPrice(), service_item.isApply_iva_service_item()));
                } else {
                    price.setPrice(CALCULATE_PRICE_IVA(price.getTax_list(), price.getPrice(), service_item.isApply_iva_service_item()));
                }
            }
            // Checked rows, such as the "other" row built from the item's current price, keep
            // their value unconverted.
            if (!price.isChecked()) {
                price.setPrice(CURRENCY_CONVERSION(price.getPrice()));
            }
        }
        if (isExempt) {
            // The exemption is written onto the item, so later subtotal and total calculations
            // treat it as untaxed.
            service_item.setApply_iva(0);
        }
        // Appends rather than replaces, adding to anything already in the list.
        this.prices.addAll(prices);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_cancel:
                this.dismiss();
                break;
            case R.id.ibtn_save:
                isSave = true;
                tv_quantity.setError(null);
                // An unparsable or empty quantity fails the IS_EMPTY_OR_NULL check and resets
                // isSave, so a later cancel does not notify the listener.
                service_item.setQuantity(GET_DOUBLE_NUMBER(tv_quantity.getText().toString()));
                if (IS_EMPTY_OR_NULL(service_item.getQuantity())) {
                    isSave = false;
                    tv_quantity.setError(getString(R.string.quantity_error));
                } else {
                    // The request is only enqueued, and the dialog closes at once, so the listener
                    // gets the price without waiting for the server's reply.
                    updateOrderServiceItemPrice();
                    this.dismiss();
                }

                break;
        }
    }

    /**
     * Sends the whole edited service_item; the Integer reply is only logged, and failures are
     * reported through SERVER_ERROR.
     */
    private void updateOrderServiceItemPrice() {
        ApiAdapter.getApi().updateOrderServiceItemPrice(Config.getToken(), service_item).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(@NonNull Call<Integer> call, @NonNull Response<Integer> response) {
                LOG(call, response.body());
                if (!response.isSuccessful()) {
                    SERVER_ERROR(call, response, getClass().getName(), "updateOrderServiceItemPrice");
                }
            }

            @Override
            public void onFailure(@NonNull Call<Integer> call, @NonNull Throwable t) {
                SERVER_ERROR(call, t, getClass().getName(), "updateOrderServiceItemPrice");
            }
        });
    }

    /**
     * Enforces a single selection. For example, checking row 1 of three sets row 1 true, clears
     * rows 0 and 2, and copies row 1's id and price into the item. Unchecking resets the item to
     * price_id -1 and price 0.
     */
    private void changeStatus(int position, boolean checked) {
        if (prices != null) {
            for (int i = 0; i < prices.size(); i++) {
                if (position == i) {
                    this.prices.get(position).setChecked(checked);
                    if (checked) {
                        service_item.setPrice_id(this.prices.get(position).getId());
                        service_item.setPrice(this.prices.get(position).getPrice());
                        calculateTotal(this.prices.get(position).getPrice());
                    } else {
                        // Setting -1 here also enables the custom-row watchers, which only act
                        // when price_id is -1.
                        service_item.setPrice_id(-1);
                        service_item.setPrice(0.0);
                        calculateTotal(0.0);
                    }
                } else {
                    this.prices.get(i).setChecked(false);
                }
            }
            // The full rebind relies on onBind so that refreshing the switches does not call back
            // into this method.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Treats the price as tax-inclusive. For example, a price of 10 with quantity 3 gives a total
     * of 30; the subtotal comes from CALCULATE_PRICE_IVA, and tax is 30 minus that subtotal. For
     * an exempt client the tax flag passed is false.
     */
    private void calculateTotal(Double price) {
        // An empty quantity field is passed to GET_DOUBLE_NUMBER, which decides the value used.
        Double quantity = GET_DOUBLE_NUMBER(tv_quantity.getText().toString());
        Double total = price * quantity;
        if (isExempt) {
            sutTotal = CALCULATE_PRICE_IVA(service_item.getTax_list(), total, false);
        } else {
            sutTotal = CALCULATE_PRICE_IVA(service_item.getTax_list(), total, service_item.isApply_iva());
        }
        Double tax = total - sutTotal;
        tv_sut_total.setText(String.format("%s: %s", getContext().getString(R.string.sub_total), CURRENCY_FORMAT_POS(sutTotal)));
        tv_tax.setText(String.format("%s: %s", getContext().getString(R.string.proforma_tax), CURRENCY_FORMAT_POS(tax)));
        tv_total.setText(String.format("%s: %s", getContext().getString(R.string.total), CURRENCY_FORMAT_POS(total)));
    }

    /**
     * Implemented by the caller to receive the list position and final unit price after a
     * successful save.
     */
    public interface DialogDismissListener {
        void dialogDismiss(int position, Double price);
    }
}
