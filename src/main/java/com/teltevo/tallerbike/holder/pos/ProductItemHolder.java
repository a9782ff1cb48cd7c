/*
 * Drives one editable line of a point-of-sale product list: name, unit price before tax, unit
 * price after tax, quantity, tax switch, discount amount and line total. Edits to the quantity,
 * either price or the tax switch recompute the other fields and report the price, quantity and tax
 * flag to an OnProductItemListener by adapter position. Name edits and clicks on remove or
 * discount are reported too. The public onBind flag is the shared guard: while it is true, the
 * watchers and the switch handler do nothing, which keeps the recompute methods' own setText calls
 * from re-entering. Permissions decide which fields are editable and whether the switch or a
 * static tax label is shown.
 */
package com.teltevo.tallerbike.holder.pos;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.pos.OnProductItemListener;
import com.teltevo.tallerbike.model.service.ItemTax;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class ProductItemHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private TextView txt_name;
    private TextView tv_total;
    private TextView tv_apply_iva;
    private EditText txt_price;
    private EditText txt_price_sub_total;
    private EditText txt_quantity;
    private SwitchCompat sw_apply_iva;
    private ImageButton ibtn_remove;
    private OnProductItemListener listener;
    /**
     * Taxes passed to Utility's price helpers. When this is null or empty, the switch cannot stay
     * on.
     */
    private ArrayList<ItemTax> tax_list;
    private Context context;
    /**
     * Public so that binding code can raise it around the setters. While it is true, no text or
     * switch change recalculates anything or calls the listener.
     */
    public boolean onBind;
    private EditText txt_discount;
    private TextInputLayout txtl_discount;
    /**
     * Discount as a percent of the line amount. setPrices stores it, and saveData and
     * saveDataSutTotal unbox it, so setPrices must have run before any edit reaches them.
     */
    private Double discount;

    public ProductItemHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        txt_name = itemView.findViewById(R.id.txt_name);
        tv_total = itemView.findViewById(R.id.tv_total);
        tv_apply_iva = itemView.findViewById(R.id.tv_apply_iva);
        txt_price = itemView.findViewById(R.id.txt_price);
        txt_price_sub_total = itemView.findViewById(R.id.txt_price_sub_total);
        txt_quantity = itemView.findViewById(R.id.txt_quantity);
        sw_apply_iva = itemView.findViewById(R.id.sw_apply_iva);
        ibtn_remove = itemView.findViewById(R.id.ibtn_remove);
        txt_discount = itemView.findViewById(R.id.txt_discount);
        txtl_discount = itemView.findViewById(R.id.txtl_discount);

        sw_apply_iva.setOnCheckedChangeListener(this);
        ibtn_remove.setOnClickListener(this);
        // Remove and discount clicks both go to onClick, which forwards the view id so the
        // listener can tell them apart.
        txt_discount.setOnClickListener(this);

        // Quantity is always editable. The price fields and the name get watchers only when the
        // matching permission is granted. Otherwise they are made non-focusable and change only
        // through setPrices or the recompute methods.
        txt_quantity.addTextChangedListener(onKeyUp());

        if (PermissionUser.isPermission("changeproductsaleprice")) {
            txt_price.addTextChangedListener(onKeyUp());
            txt_price_sub_total.addTextChangedListener(onKeyUpSubTotal());
        } else {
            txt_price.setClickable(false);
            txt_price.setFocusable(false);
            txt_price.setFocusableInTouchMode(false);
            txt_price_sub_total.setClickable(false);
            txt_price_sub_total.setFocusable(false);
            txt_price_sub_total.setFocusableInTouchMode(false);
        }

        if (PermissionUser.isPermission("editnamefromproducttosale"))
            txt_name.addTextChangedListener(onKeyUpName());
        else {
            txt_name.setClickable(false);
            txt_name.setFocusable(false);
            txt_name.setFocusableInTouchMode(false);
        }
    }

    public TextWatcher onKeyUpName() {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!onBind)
                    saveName();
            }
        };
    }

    /**
     * Sends the whole current text, so every keystroke reports the full name.
     */
    private void saveName() {
        if (listener != null)
            listener.onItemProductName(getAdapterPosition(), txt_name.getText().toString());
    }

    /**
     * Shared by the quantity field and the pre-tax price field. Any change outside binding
     * recomputes forward from the pre-tax price through saveData.
     */
    public TextWatcher onKeyUp() {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!onBind)
                    saveData(getAdapterPosition());
            }
        };
    }

    /**
     * Attached only to the after-tax price field. Edits there flow backward through
     * saveDataSutTotal to the pre-tax price.
     */
    public TextWatcher onKeyUpSubTotal() {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!onBind)
                    saveDataSutTotal(getAdapterPosition());
            }
        };
    }

    public void setName(String name) {
        // A null name shows as an empty field. With the name watcher attached, this write also
        // reports the name unless onBind is set.
        txt_name.setText(name == null ? "" : name);
    }

    /**
     * Fills the fields with the same formula saveData uses. Example: a per-unit price of 10 from
     * CALCULATE_PRICE_IVA, quantity 3 and discount 5 give a line amount of 30, discountApply 1.5
     * and totalProduct 28.5, which CALCULATE_TOTAL turns into the shown total. Each setText fires
     * any attached watcher, so onBind should be true during the call.
     */
    public void setPrices(Double priceWithoutIva, int apply_iva, Double quantity, Double discount, ArrayList<ItemTax> tax_list) {
        this.discount = discount;
        Double priceWithIva = Utility.CALCULATE_PRICE_IVA(tax_list, priceWithoutIva, apply_iva == 1) * quantity;
        Double discountApply = priceWithIva * (discount / 100);
        Double totalProduct = priceWithIva - discountApply;
        Double total = Utility.CALCULATE_TOTAL(tax_list, totalProduct, apply_iva == 1);
        txt_price.setText(PatternFormatUtility.NUMBER_FORMAT(priceWithoutIva));
        txt_price_sub_total.setText(PatternFormatUtility.NUMBER_FORMAT(Utility.CALCULATE_PRICE_IVA(tax_list, priceWithoutIva, apply_iva == 1)));
        tv_total.setText(String.format("%s : %s", context.getString(R.string.total), PatternFormatUtility.CURRENCY_FORMAT_POS(total)));
        txt_discount.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(discountApply));
    }

    public void setQuantity(Double quantity) {
        txt_quantity.setText(PatternFormatUtility.NUMBER_FORMAT(quantity));
    }

    /**
     * Runs for user toggles and for the setChecked calls in setSw_apply_iva and in this method.
     * With a null or empty tax list it forces the switch off and shows a toast. setTax_list must
     * therefore come before setSw_apply_iva, or a taxed product is shown as exempt.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (tax_list != null) {
            if (tax_list.size() == 0) {
                sw_apply_iva.setChecked(false);
                Toast.makeText(context, R.string.product_saved_as_tax_exempt, Toast.LENGTH_LONG).show();
            } else {
                if (!onBind) {
                    if (buttonView.getId() == R.id.sw_apply_iva) {
                        Double quantity = Utility.GET_DOUBLE_NUMBER(txt_quantity.getText().toString());
                        Double price = Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString());
                        // This total is quantity times price with no discount. saveData below
                        // replaces it and tells the listener about the toggle.
                        Double total = quantity * price;
                        tv_total.setText(String.format("%s : %s", context.getString(R.string.total), PatternFormatUtility.CURRENCY_FORMAT_POS(total)));
                        // The pre-tax price is rebuilt from the after-tax field using the new
                        // switch state. onBind is raised so this write does not start saveData
                        // early through the price watcher.
                        onBind = true;
                        txt_price.setText(PatternFormatUtility.NUMBER_FORMAT(Utility.CALCULATE_TOTAL(tax_list, Utility.GET_DOUBLE_NUMBER(txt_price_sub_total.getText().toString()), sw_apply_iva.isChecked())));
                        onBind = false;
                        saveData(getAdapterPosition());
                    }
                }
            }
        } else {
            sw_apply_iva.setChecked(false);
            Toast.makeText(context, R.string.product_saved_as_tax_exempt, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Recomputes forward from the pre-tax price field. onBind is raised for the whole method
     * because it writes the after-tax field, whose watcher would otherwise call saveDataSutTotal
     * and bounce back into the pre-tax price.
     */
    private void saveData(int position) {
        onBind = true;
        Double quantity = PatternFormatUtility.NUMBER_FORMAT_ROUND(Utility.GET_DOUBLE_NUMBER(txt_quantity.getText().toString()));
        Double priceWithIva = PatternFormatUtility.NUMBER_FORMAT_ROUND(Utility.CALCULATE_PRICE_IVA(tax_list, Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString()), sw_apply_iva.isChecked()));
        // The same rounded unit price as priceWithIva, times the rounded quantity. The discount
        // and the total are derived from this value, not from the unrounded text.
        Double priceNumberFormatRoundNew = PatternFormatUtility.NUMBER_FORMAT_ROUND(Utility.CALCULATE_PRICE_IVA(tax_list, Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString()), sw_apply_iva.isChecked())) * quantity;
        Double discountApply = priceNumberFormatRoundNew * (discount / 100);
        Double totalProduct = priceNumberFormatRoundNew - discountApply;
        Double total = Utility.CALCULATE_TOTAL(tax_list, totalProduct, sw_apply_iva.isChecked());
        // The listener gets the price as parsed from the field, unrounded, together with the
        // rounded quantity and the current switch state.
        if (listener != null)
            listener.onItemProductChanged(position, Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString()), quantity, sw_apply_iva.isChecked());

        tv_total.setText(String.format("%s : %s", context.getString(R.string.total), PatternFormatUtility.CURRENCY_FORMAT_POS(total)));
        txt_price_sub_total.setText(PatternFormatUtility.NUMBER_FORMAT(priceWithIva));
        txt_discount.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(discountApply));
        onBind = false;
    }

    /**
     * Reverse path: CALCULATE_TOTAL, applied to the typed after-tax unit price with the switch
     * state, gives the pre-tax price. That value is written to txt_price under onBind, so the
     * price watcher does not run saveData.
     */
    private void saveDataSutTotal(int position) {
        onBind = true;
        Double quantity = PatternFormatUtility.NUMBER_FORMAT_ROUND(Utility.GET_DOUBLE_NUMBER(txt_quantity.getText().toString()));
        Double priceWithIva = PatternFormatUtility.NUMBER_FORMAT_ROUND(Utility.GET_DOUBLE_NUMBER(txt_price_sub_total.getText().toString()));
        Double priceWithoutIva = PatternFormatUtility.NUMBER_FORMAT_ROUND(Utility.CALCULATE_TOTAL(tax_list, priceWithIva, sw_apply_iva.isChecked()));
        txt_price.setText(PatternFormatUtility.NUMBER_FORMAT(priceWithoutIva));
        // Reads the price back from the text just written, so the listener receives the value as
        // formatted into txt_price.
        if (listener != null)
            listener.onItemProductChanged(position, Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString()), quantity, sw_apply_iva.isChecked());
        // The discount and total here use the typed after-tax price times the quantity, so the
        // rounding of the pre-tax field does not feed into them.
        Double discountApply = (priceWithIva * quantity) * (discount / 100);
        Double totalProduct = (priceWithIva * quantity) - discountApply;
        Double total = Utility.CALCULATE_TOTAL(tax_list, totalProduct, sw_apply_iva.isChecked());
        tv_total.setText(String.format("%s : %s", context.getString(R.string.total), PatternFormatUtility.CURRENCY_FORMAT_POS(total)));
        txt_discount.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(discountApply));
        onBind = false;
    }

    /**
     * Compares apply_iva to exactly 1; any other value leaves the switch off. setChecked can fire
     * onCheckedChanged, so the tax list and onBind should be set first. When the switch is hidden,
     * its checked state still drives the calculations.
     */
    public void setSw_apply_iva(float apply_iva) {
        sw_apply_iva.setChecked(apply_iva == 1);
        if (PermissionUser.isPermission("editifapplyiva")) {
            sw_apply_iva.setVisibility(View.VISIBLE);
            tv_apply_iva.setVisibility(View.GONE);
        } else {
            sw_apply_iva.setVisibility(View.GONE);
            tv_apply_iva.setVisibility(View.VISIBLE);
            tv_apply_iva.setText(apply_iva == 1 ? R.string.taxed : R.string.exempt_iva);
        }
    }

    public void setOnProductItemListener(OnProductItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The position comes from getAdapterPosition at click time.
        if (listener != null)
            listener.onClickProductAdapterPosSelected(v.getId(), getAdapterPosition());
    }

    public void setTax_list(ArrayList<ItemTax> tax_list) {
        this.tax_list = tax_list;
    }

    /**
     * The field and its TextInputLayout are shown or hidden together.
     */
    public void setTxt_discount(boolean isEditing) {
        txt_discount.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        txtl_discount.setVisibility(isEditing ? View.VISIBLE : View.GONE);
    }
}
