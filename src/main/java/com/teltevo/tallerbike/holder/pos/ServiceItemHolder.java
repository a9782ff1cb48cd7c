/*
 * Binds one service line of a point-of-sale list: name, tax label, a picker of preset prices,
 * untaxed price, tax-inclusive price, quantity, discount amount and line total. The adapter feeds
 * it through setters, and setPrices does the first calculation. After that, edits flow through
 * text watchers into saveData or saveDataSutTotal, which recompute the line and report price and
 * quantity to the OnServiceItemListener. The shared onBind flag silences watchers and the picker
 * while the holder writes its own fields. setTv_apply_iva, setItemTax, setInvoice and
 * setApplyIvaServiceItem should run before setPrices, whose math reads those fields.
 */
package com.teltevo.tallerbike.holder.pos;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.pos.OnServiceItemListener;
import com.teltevo.tallerbike.model.invoice.Invoice;
import com.teltevo.tallerbike.model.service.ItemTax;
import com.teltevo.tallerbike.model.service.ServicePrice;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;

/**
 * One instance handles three kinds of event: picker item clicks, the remove button and the
 * discount field.
 */
public class ServiceItemHolder extends  RecyclerView.ViewHolder implements AdapterView.OnItemClickListener,View.OnClickListener {

    private TextInputEditText txt_name;

    private TextView tv_apply_iva;
    private TextView tv_total;
    private TextView txt_price_sub_total;
    private TextView txt_price;
    private BetterSpinner sp_prices;
    private EditText txt_quantity;
    private ImageButton ibtn_remove;

    private Context context;

    /**
     * Set by setTv_apply_iva from an int flag, where 1 means taxed; every recalculation passes it
     * to the tax helpers.
     */
    private  boolean apply_iva;

    private OnServiceItemListener listener;
    /**
     * Public guard checked by every watcher and by onItemClick. saveData and saveDataSutTotal
     * raise it around their own writes and lower it after; setPrices raises it and leaves it
     * raised.
     */
    public boolean onBind;

    private EditText txt_discount;
    private TextInputLayout txtl_discount;
    /**
     * A percentage, not an amount: 10 removes a tenth of price times quantity. It is unboxed in
     * every calculation, so setPrices must receive a non-null value before any watcher fires.
     */
    private Double discount;

    /**
     * prices keeps the list setPrices received, while pricesAux is the list the picker shows.
     */
    private ArrayList<ServicePrice> prices,pricesAux;
    private ArrayList<ItemTax> itemTax;
    private Invoice invoice;

    /**
     * Only read in setPrices when the invoice client is exempt. There it is unboxed, so it must be
     * set before such a bind.
     */
    private  Boolean applyIvaServiceItem;
    public ServiceItemHolder(View itemView,Context context) {
        super(itemView);

        this.context = context;
        txt_name = itemView.findViewById(R.id.txt_name);
        tv_apply_iva = itemView.findViewById(R.id.tv_apply_iva);
        tv_total = itemView.findViewById(R.id.tv_total);
        txt_price_sub_total = itemView.findViewById(R.id.txt_price_sub_total);
        txt_price = itemView.findViewById(R.id.txt_price);
        sp_prices = itemView.findViewById(R.id.sp_prices);
        txt_quantity = itemView.findViewById(R.id.txt_quantity);
        ibtn_remove = itemView.findViewById(R.id.ibtn_remove);

        txt_discount = itemView.findViewById(R.id.txt_discount);
        txtl_discount = itemView.findViewById(R.id.txtl_discount);

        ibtn_remove.setOnClickListener(this);
        sp_prices.setOnItemClickListener(this);
        txt_discount.setOnClickListener(this);

        //para que se actualice el precio mientras se esta escribiendo
        txt_price.addTextChangedListener(onKeyUpTotal());

        // Without changeproductsaleprice, the price and tax-inclusive fields can't be focused and
        // quantity edits get no watcher. txt_price keeps its watcher either way.
        if(PermissionUser.isPermission("changeproductsaleprice")) {
            txt_quantity.addTextChangedListener(onKeyUpTotal());
            txt_price_sub_total.addTextChangedListener(onKeyUpSutTotal());
        }else{
            txt_price.setClickable(false);
            txt_price.setFocusable(false);
            txt_price.setFocusableInTouchMode(false);

            txt_price_sub_total.setClickable(false);
            txt_price_sub_total.setFocusable(false);
            txt_price_sub_total.setFocusableInTouchMode(false);
        }

        // Without editnamefromproducttosale, the name field is locked and never reports edits.
        if(PermissionUser.isPermission("editnamefromproducttosale")){
           this.txt_name.addTextChangedListener(onKeyUpName());
        }else{
            txt_name.setClickable(false);
            txt_name.setFocusable(false);
            txt_name.setFocusableInTouchMode(false);
        }
    }

    private TextWatcher onKeyUpName() {

        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits are reported only while onBind is false, so a setName made during a bind
                // with onBind raised is not sent back to the listener.
                if(!onBind){
                    saveName();
                }
            }
        };
    }

    /**
     * Sends the full current text, keyed by adapter position, on every change.
     */
    private void saveName(){
        if(listener!=null)
            listener.onItemServiceName(getAdapterPosition(),txt_name.getText().toString());
    }

    /**
     * Shared by txt_price and, with the price permission, txt_quantity; both lead to saveData,
     * which rebuilds the line from the untaxed price.
     */
    private TextWatcher onKeyUpTotal() {

        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!onBind){
                    saveData();
                }
            }
        };
    }


    /**
     * Watches the tax-inclusive field; edits there go to saveDataSutTotal, which works from that
     * price back to txt_price.
     */
    private TextWatcher onKeyUpSutTotal() {

        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!onBind){
                    saveDataSutTotal();
                }
            }
        };
    }


    public void setName(String name) {
        txt_name.setText(name == null ? "" : name);
    }

    /**
     * Any value other than 1 counts as exempt.
     */
    public void setTv_apply_iva(int apply_iva) {
        this.apply_iva = apply_iva ==  1;
        tv_apply_iva.setText(this.apply_iva ? R.string.taxed_short : R.string.exempt_short);
    }

    /**
     * Computes the line from the arguments, not from the fields. Suppose CALCULATE_PRICE_IVA turns
     * price into 11.30, with quantity 2 and discount 10: sub_total is 22.60, disc is 2.26, and
     * CALCULATE_TOTAL is applied to 20.34. The itemTax argument is used here, while saveData later
     * reads the itemTax field set by setItemTax.
     */
    public void setPrices(ArrayList<ServicePrice> prices, Double price,Double quantity,Double discount, ArrayList<ItemTax> itemTax) {
        this.discount = discount;

        Double priceI = Utility.CALCULATE_PRICE_IVA(itemTax,price,apply_iva);
        Double sub_total = (priceI * quantity);
        Double disc = sub_total *(discount/100);
        Double price_total = Utility.CALCULATE_TOTAL(itemTax,sub_total - disc, apply_iva);

        // Raised before any field is written so the watchers and picker ignore the writes below.
        // It is not lowered in this method, so watchers stay silent until onBind is set back to
        // false.
        onBind = true;
        this.prices = prices;
        // Only the local is replaced, and the field keeps what was passed. The empty list lets the
        // copy loop and the size check run.
        if(prices == null)prices = new ArrayList<>();

        // pricesAux backs the picker and is what onItemClick indexes. It holds copies, so setPrice
        // below leaves the ServicePrice objects held by prices as they are and a row bound again
        // starts from the same prices. This adjustment uses the stored itemTax field, not the
        // itemTax argument.
        pricesAux = new ArrayList<>();
        for(ServicePrice servicePrice: prices){
            ServicePrice copy = new ServicePrice(servicePrice.getId(), servicePrice.getPrice(), servicePrice.getService_id(), servicePrice.getName(), servicePrice.getType(), servicePrice.isChecked(), servicePrice.getTax_list());
            copy.setPrice_iva(servicePrice.getPrice_iva());
            copy.setSymbol(servicePrice.getSymbol());
            pricesAux.add(copy);
        }
        // This applies only for an exempt client and only when applyIvaServiceItem is true. In
        // that case, each picker copy's price is passed through CALCULATE_PRICE_IVA before
        // display.
        if(invoice!=null)
            if(invoice.getClient()!=null )
                if(invoice.getClient().isExempt())
                    for(ServicePrice servicePrice: pricesAux)
                        if(this.applyIvaServiceItem)
                            servicePrice.setPrice(Utility.CALCULATE_PRICE_IVA(this.itemTax,servicePrice.getPrice(),this.applyIvaServiceItem));
        ArrayAdapter<ServicePrice> adapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, pricesAux);
        sp_prices.setAdapter(adapter);
        // With no prices the picker is hidden. Otherwise it shows the first copy's price as
        // currency, which is not a user selection.
        if(prices.size() == 0){
            sp_prices.setText("");
            sp_prices.setVisibility(View.GONE);
        }else {
            sp_prices.setVisibility(View.VISIBLE);
            sp_prices.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(pricesAux.get(0).getPrice()));
        }

        // txt_price shows the untaxed price and txt_price_sub_total the CALCULATE_PRICE_IVA
        // result. txt_discount shows the discount amount, not the percentage.
        txt_price.setText(PatternFormatUtility.NUMBER_FORMAT(price));
        txt_price_sub_total.setText(PatternFormatUtility.NUMBER_FORMAT(priceI));
        tv_total.setText(String.format("%s : %s",context.getString(R.string.total),PatternFormatUtility.CURRENCY_FORMAT_POS(price_total)));
        txt_discount.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(disc));
    }

    public void setQuantity(Double quantity) {
        txt_quantity.setText(PatternFormatUtility.NUMBER_FORMAT(quantity));
    }

    /**
     * Recomputes from the typed fields. The tax-inclusive unit price is rounded first, and the
     * discount and total are built from that rounded value times quantity. The listener gets the
     * untaxed price as typed and the rounded quantity, not the total.
     */
    private void saveData(){
        // Raised so that writing txt_price_sub_total below does not fire saveDataSutTotal and
        // bounce back here.
        onBind = true;
        Double quantity = PatternFormatUtility.NUMBER_FORMAT_ROUND(Utility.GET_DOUBLE_NUMBER(txt_quantity.getText().toString()));
        Double price = PatternFormatUtility.NUMBER_FORMAT_ROUND(Utility.CALCULATE_PRICE_IVA(itemTax,Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString()),apply_iva));
        Double disc = (price *quantity)*(discount/100);
        Double price_total =  PatternFormatUtility.NUMBER_FORMAT_ROUND(Utility.CALCULATE_TOTAL(itemTax,(price*quantity) - disc, apply_iva));

        if(listener!=null)
            listener.onItemServiceChanged(getAdapterPosition(),Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString()),quantity);

        tv_total.setText(String.format("%s : %s",context.getString(R.string.total),PatternFormatUtility.CURRENCY_FORMAT_POS(price_total)));
        txt_price_sub_total.setText(PatternFormatUtility.NUMBER_FORMAT(price));
        txt_discount.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(disc));
        onBind = false;
    }


    /**
     * Reverse path: the typed tax-inclusive price drives the discount and total. txt_price is
     * rewritten with CALCULATE_TOTAL applied to it, and that rewritten text is the price the
     * listener receives.
     */
    private void saveDataSutTotal(){
        // Keeps the txt_price watcher from calling saveData when txt_price is rewritten below.
        onBind = true;
        Double quantity = PatternFormatUtility.NUMBER_FORMAT_ROUND(Utility.GET_DOUBLE_NUMBER(txt_quantity.getText().toString()));
        Double price = PatternFormatUtility.NUMBER_FORMAT_ROUND(Utility.GET_DOUBLE_NUMBER(txt_price_sub_total.getText().toString()));
        Double disc =  (price *quantity)*(discount/100);
        Double price_total = PatternFormatUtility.NUMBER_FORMAT_ROUND(Utility.CALCULATE_TOTAL(itemTax,(price*quantity) -disc , apply_iva));

        txt_price.setText(PatternFormatUtility.NUMBER_FORMAT(Utility.CALCULATE_TOTAL(itemTax,price,apply_iva)));

        if(listener!=null)
            listener.onItemServiceChanged(getAdapterPosition(),Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString()),quantity);

        tv_total.setText(String.format("%s : %s",context.getString(R.string.total),PatternFormatUtility.CURRENCY_FORMAT_POS(price_total)));
        txt_discount.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(disc));
        onBind = false;
    }

    public void setOnServiceItemListener(OnServiceItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexes pricesAux, so the chosen price is the adjusted copy when the exempt-client rule
        // applied. With onBind false, the setText also fires the txt_price watcher, so saveData
        // runs from the watcher and again from the call below.
        if(!onBind){
            txt_price.setText(PatternFormatUtility.NUMBER_FORMAT(pricesAux.get(position).getPrice()));
            saveData();
        }
    }

    @Override
    public void onClick(View v) {
        // Both the remove button and the discount field land here; the view id lets the listener
        // tell them apart.
        if(listener!=null)
            listener.onClickServiceAdapterPosSelected(v.getId(), getAdapterPosition());
    }

    /**
     * The field and its surrounding layout are shown or hidden together.
     */
    public void setTxt_discount(boolean isVisible) {
        this.txt_discount.setVisibility(isVisible? View.VISIBLE : View.GONE);
        this.txtl_discount.setVisibility(isVisible? View.VISIBLE : View.GONE);
    }

    /**
     * Read by saveData, saveDataSutTotal and the exempt-client adjustment in setPrices.
     */
    public void setItemTax(ArrayList<ItemTax> itemTax) {
        this.itemTax = itemTax;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    public void setApplyIvaServiceItem(Boolean applyIvaServiceItem) {
        this.applyIvaServiceItem = applyIvaServiceItem;
    }
}
