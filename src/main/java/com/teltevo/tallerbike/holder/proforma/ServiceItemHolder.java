/*
 * Editable card for one service in a proforma. It shows the photo, name, company, service type and
 * tax label, a price dropdown, a price field, a tax-inclusive price field (txt_price_sub_total)
 * and a quantity field, and it reports edits to OnServiceItemListener. Text watchers on quantity
 * and price call saveData, which recomputes the total and the tax-inclusive field. The watcher on
 * the tax-inclusive field calls saveDataSutTotal, which derives the price backwards through
 * Utility.CALCULATE_TOTAL. The onBind flag silences every watcher while code writes the fields
 * itself. setTax_list must run before setPrices and before any edit, since every tax computation
 * reads the tax_list field.
 */
package com.teltevo.tallerbike.holder.proforma;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.proforma.OnServiceItemListener;
import com.teltevo.tallerbike.model.service.ItemTax;
import com.teltevo.tallerbike.model.service.ServicePrice;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.snackbar.Snackbar;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ServiceItemHolder extends RecyclerView.ViewHolder implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * While true, the text watchers and onItemClick skip saving. setPrices sets it and never
     * clears it. Each save method sets it at its start and clears it at its end. onClick calls
     * saveData without checking it, so a button tap also ends by clearing it.
     */
    public boolean onBind;
    private Context context;
    private CircleImageView cimg_photo;
    private ImageButton img_delete;
    private ImageButton img_add;
    private TextView tv_name;
    private TextView tv_company_name;
    private TextView tv_apply_iva;
    private TextView tv_total;
    private TextView txt_price_sub_total;
    private TextView txt_price;
    private BetterSpinner sp_prices;
    private EditText txt_quantity;
    private OnServiceItemListener listener;
    /**
     * Holds the list exactly as passed to setPrices, null included. onItemClick indexes into it by
     * the dropdown position.
     */
    private ArrayList<ServicePrice> prices;
    /**
     * Set only by setTv_apply_iva. The save methods treat 1 as taxed. setPrices uses its own
     * apply_iva parameter instead.
     */
    private int apply_iva;
    private TextView tv_service_type;
    private ArrayList<ItemTax> tax_list;

    public ServiceItemHolder(@NonNull View itemView, Context context) {
        super(itemView);

        this.context = context;

        cimg_photo = itemView.findViewById(R.id.cimg_photo);
        tv_name = itemView.findViewById(R.id.tv_name);
        tv_company_name = itemView.findViewById(R.id.tv_company_name);
        tv_apply_iva = itemView.findViewById(R.id.tv_apply_iva);
        tv_total = itemView.findViewById(R.id.tv_total);
        txt_price_sub_total = itemView.findViewById(R.id.txt_price_sub_total);
        txt_price = itemView.findViewById(R.id.txt_price);
        sp_prices = itemView.findViewById(R.id.sp_prices);
        txt_quantity = itemView.findViewById(R.id.txt_quantity);

        img_delete = itemView.findViewById(R.id.img_delete);
        img_add = itemView.findViewById(R.id.img_add);
        tv_service_type = itemView.findViewById(R.id.tv_service_type);

        img_delete.setOnClickListener(this);
        img_add.setOnClickListener(this);
        sp_prices.setOnItemClickListener(this);

        // Quantity and price edits both recompute forward from the price. The tax-inclusive field
        // gets the watcher that recomputes backwards.
        txt_quantity.addTextChangedListener(onKeyUpTotal());
        txt_price.addTextChangedListener(onKeyUpTotal());
        txt_price_sub_total.addTextChangedListener(onKeyUpSutTotal());

    }


    private TextWatcher onKeyUpTotal() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!onBind) {
                    saveData();
                }
            }
        };
    }

    private TextWatcher onKeyUpSutTotal() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!onBind) {
                    saveDataSutTotal();
                }

            }
        };
    }


    public void setPhoto(String photo) {
        Glide.with(context)
                .load(photo)
                .error(R.drawable.error_product)
                .into(cimg_photo);
    }

    public void setName(String name) {
        tv_name.setText(name == null ? "" : name);
    }

    public void setServiceType(String service_type) {
        tv_service_type.setText(service_type == null ? "" : service_type);
    }

    public void setCompany_name(String company_name) {
        tv_company_name.setText(company_name == null ? "" : company_name);
    }

    public void setAdded(boolean isAdded) {
        img_delete.setVisibility(isAdded ? View.VISIBLE : View.GONE);
        img_add.setVisibility(isAdded ? View.GONE : View.VISIBLE);
    }

    public void setTv_apply_iva(int apply_iva) {
        this.apply_iva = apply_iva;
        tv_apply_iva.setText(apply_iva == 1 ? R.string.taxed_short : R.string.exempt_short);
    }

    /**
     * Fills the dropdown and the price fields while onBind is true, so none of these writes
     * triggers a save or a listener call. An empty or null list hides the dropdown. Otherwise the
     * dropdown text shows the given price, or the first option's price when
     * Utility.IS_EMPTY_OR_NULL says the price is empty.
     */
    public void setPrices(ArrayList<ServicePrice> prices, Double price, int apply_iva) {
        this.onBind = true;
        this.prices = prices;

        // Only the local variable is replaced here. The field keeps the null, but an empty adapter
        // offers no options to click.
        if (prices == null) {
            prices = new ArrayList<>();
        }

        ArrayAdapter<ServicePrice> adapter = new ArrayAdapter<ServicePrice>(context, android.R.layout.simple_dropdown_item_1line, prices);
        sp_prices.setAdapter(adapter);

        if (prices.size() == 0) {
            sp_prices.setText("");
            sp_prices.setVisibility(View.GONE);
        } else {
            sp_prices.setVisibility(View.VISIBLE);

            if (!Utility.IS_EMPTY_OR_NULL(price)) {
                sp_prices.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(price));
            } else {
                sp_prices.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(prices.get(0).getPrice()));
            }
        }

        txt_price.setText(PatternFormatUtility.NUMBER_FORMAT(price));
        // The tax-inclusive field is computed from the price parameter using the apply_iva
        // argument, not the field.
        txt_price_sub_total.setText(PatternFormatUtility.NUMBER_FORMAT(Utility.CALCULATE_PRICE_IVA(tax_list, price, apply_iva == 1)));
    }

    public void setQuantity(Double quantity, int stop_zeros) {
        txt_quantity.setText(PatternFormatUtility.NUMBER_FORMAT(quantity));
    }


    /**
     * Runs after quantity or price edits, dropdown picks and button taps. Setting onBind first
     * matters because writing txt_price_sub_total below would otherwise fire saveDataSutTotal,
     * which writes txt_price and fires saveData again.
     */
    private void saveData() {
        this.onBind = true;
        Double quantity = Utility.GET_DOUBLE_NUMBER(txt_quantity.getText().toString());

        // Any positive quantity shows the delete button. Zero or less shows the add button.
        if (quantity > 0.0) {
            img_delete.setVisibility(View.VISIBLE);
            img_add.setVisibility(View.GONE);
        } else {
            img_delete.setVisibility(View.GONE);
            img_add.setVisibility(View.VISIBLE);
        }

        Double price = Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString());

        // The listener is told about the change only when checkPrice passes. The total and the
        // tax-inclusive field below are refreshed either way.
        if (checkPrice()) {
            if (listener != null) {
                listener.onItemServiceChanged(getAdapterPosition(),
                        Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString()),
                        quantity,
                        true);
            }
        }

        // The total uses the untaxed price. For example, a price of 10 and a quantity of 3 shows
        // the total label followed by 30 formatted as currency.
        Double total_price = price * quantity;
        tv_total.setText(String.format("%s : %s",
                context.getString(R.string.total),
                PatternFormatUtility.CURRENCY_FORMAT_POS(total_price)));

        txt_price_sub_total.setText(PatternFormatUtility.NUMBER_FORMAT(Utility.CALCULATE_PRICE_IVA(tax_list, Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString()), apply_iva == 1)));
        this.onBind = false;
    }

    /**
     * Reverse of saveData. The tax-inclusive value the user typed is converted back to a price
     * with CALCULATE_TOTAL and written to txt_price. onBind keeps that write from firing saveData.
     */
    private void saveDataSutTotal() {
        this.onBind = true;
        Double quantity = Utility.GET_DOUBLE_NUMBER(txt_quantity.getText().toString());

        if (quantity > 0.0) {
            img_delete.setVisibility(View.VISIBLE);
            img_add.setVisibility(View.GONE);
        } else {
            img_delete.setVisibility(View.GONE);
            img_add.setVisibility(View.VISIBLE);
        }

        Double subTotal = Utility.GET_DOUBLE_NUMBER(txt_price_sub_total.getText().toString());
        txt_price.setText(PatternFormatUtility.NUMBER_FORMAT(Utility.CALCULATE_TOTAL(tax_list, subTotal, apply_iva == 1)));

        if (checkPrice()) {
            if (listener != null) {
                listener.onItemServiceChanged(getAdapterPosition(),
                        Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString()),
                        quantity,
                        true);
            }
        }

        // The price is re-read from the freshly formatted text, so the total uses the same rounded
        // value that was shown and reported.
        Double price = Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString());

        Double total_price = price * quantity;
        tv_total.setText(String.format("%s : %s",
                context.getString(R.string.total),
                PatternFormatUtility.CURRENCY_FORMAT_POS(total_price)));

        this.onBind = false;
    }

    /**
     * Dropdown text equal to the "other" string skips parsing. Any other text must parse through
     * Utility.GET_FLOAT_NUMBER. Any exception shows an invalid-price Snackbar and returns false,
     * which blocks the listener call in both save methods.
     */
    public boolean checkPrice() {
        boolean result = false;

        try {
            if (!sp_prices.getText().toString().trim().equals(context.getResources().getString(R.string.other))) {
                Utility.GET_FLOAT_NUMBER(sp_prices.getText().toString());
            }

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            Snackbar.make(sp_prices, R.string.invalid_price, Snackbar.LENGTH_LONG).show();
        }

        return result;
    }


    public void setOnServiceItemListener(OnServiceItemListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored during binding. Otherwise the chosen option's price is copied into txt_price and the
     * row is saved.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!onBind) {
            txt_price.setText(PatternFormatUtility.NUMBER_FORMAT(prices.get(position).getPrice()));
            saveData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_add:
                // Adding sets the quantity to 1 when it is zero or less, then saves so the buttons
                // and the total follow the new quantity.
                if (Utility.GET_DOUBLE_NUMBER(txt_quantity.getText().toString()) <= 0.0) {
                    txt_quantity.setText("1");
                }
                saveData();
                break;
            case R.id.img_delete:
                // Deleting clears the quantity text, and saveData then reports the cleared
                // quantity and swaps the buttons.
                txt_quantity.setText("");
                saveData();
                break;
        }
    }

    public ArrayList<ItemTax> getTax_list() {
        return tax_list;
    }

    /**
     * Only stores the reference. Values already shown are not recomputed until the next setPrices
     * or edit.
     */
    public void setTax_list(ArrayList<ItemTax> tax_list) {
        this.tax_list = tax_list;
    }
}
