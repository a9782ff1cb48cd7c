/*
 * Edits a list of price rows, each with a total, a subtotal and a workforce cost field. Typing in
 * the total field derives the subtotal through Utility.CALCULATE_PRICE_IVA, and typing in the
 * subtotal or cost field derives the total through Utility.CALCULATE_TOTAL, both using the shared
 * tax list and the row's apply-tax flag. The last row acts as a blank entry line: putting a
 * positive amount in it asks the listener to add a row, and emptying the row just above it asks
 * the listener to delete the last one. Each change is reported to the listener, which owns the
 * list; the adapter never changes it itself.
 */
package com.teltevo.tallerbike.adapter.setting;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.setting.OnAdapterPrice;
import com.teltevo.tallerbike.model.Price;
import com.teltevo.tallerbike.model.service.ItemTax;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

public class AdapterPrice extends RecyclerView.Adapter<AdapterPrice.ViewHolder> {
    private ArrayList<Price> item;
    private ArrayList<ItemTax> itemTax;
    private OnAdapterPrice listener;

    public AdapterPrice(ArrayList<Price> item, ArrayList<ItemTax> itemTax, OnAdapterPrice listener) {
        this.item = item;
        this.listener = listener;
        this.itemTax = itemTax;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.items_price_setting, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Switching the watchers off while fields are filled keeps these setText calls from
        // counting as user edits and from calling add, delete or change.
        viewHolder.isBinding = false;
        viewHolder.setTxt_price(item.get(position).getPrice(), item.get(position).getSut_total(),item.get(position).getIs_apply_iva());
        viewHolder.setTxtCost(item.get(position).getCost());
        // Passes the current size so setBtni_delete can hide the delete button on the last row.
        viewHolder.setBtni_delete(position,item != null ? item.size() : 0);

        viewHolder.isBinding = true;
    }

    @Override
    public int getItemCount() {
        return item != null ? item.size():0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private EditText txt_price , txt_sut_total , txt_workforce;
        private ImageButton btni_delete;
        private boolean isApplyIva;
        /**
         * In this holder true means the watchers are active; each watcher clears it before writing
         * into the other field so that write does not set off the opposite watcher.
         */
        private boolean isBinding = false;
        public ViewHolder(View itemView) {
            super(itemView);
            txt_price = itemView.findViewById(R.id.txt_price);
            txt_sut_total = itemView.findViewById(R.id.txt_sut_total);
            txt_workforce = itemView.findViewById(R.id.txt_workforce);
            btni_delete = itemView.findViewById(R.id.btni_delete);

            btni_delete.setOnClickListener(this);

            // The total field drives the subtotal watcher; the subtotal and cost fields both drive
            // the total watcher.
            txt_price.addTextChangedListener(getSubTotal());
            txt_sut_total.addTextChangedListener(getTotal());
            txt_workforce.addTextChangedListener(getTotal());

        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btni_delete:
                    if (listener != null) {
                        listener.onClickAdapterPriceDelete(getAdapterPosition());
                    }
                    break;
            }
        }

        /**
         * The total shown is recomputed from the stored subtotal through CALCULATE_TOTAL, not
         * taken from the price argument, which only decides blank versus filled: a price of 0
         * leaves both fields empty.
         */
        public void setTxt_price(Double price, Double sut_total, int isApplyIva) {
            this.isApplyIva = isApplyIva == 1;
            txt_price.setText(price == 0 ? "":PatternFormatUtility.CURRENCY_FORMAT(Utility.CALCULATE_TOTAL(itemTax,sut_total,this.isApplyIva)));
            txt_sut_total.setText(price != 0 ? PatternFormatUtility.CURRENCY_FORMAT(sut_total) : "");
        }

        public void setTxtCost(Double cost) {
            // A cost of 0 is shown as an empty field, and GET_DOUBLE_NUMBER later reads that empty
            // text back in the watchers.
            txt_workforce.setText(cost == 0 ? "" : PatternFormatUtility.CURRENCY_FORMAT(cost));
        }
        private TextWatcher getSubTotal() {
            return new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (isBinding) {
                        // Cleared before setText on the subtotal field, which would otherwise
                        // start getTotal and loop between the two fields.
                        isBinding = false;
                        Double cost = Utility.GET_DOUBLE_NUMBER(txt_workforce.getText().toString());
                        // Despite its name, this holds the value typed into the total field.
                        Double sub_total = Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString().trim());
                        // With 3 rows, position 2 is the blank entry row; a positive amount there
                        // adds a new blank row and shows this row's delete button. With a null
                        // list the comparison is against 0.
                        if (getAdapterPosition() == (item != null ? item.size() - 1 : 0) )  {
                            if (sub_total > 0) {
                                if (listener != null) {
                                    listener.onClickAdapterPriceAdd();
                                    btni_delete.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (sub_total <= 0 && cost <= 0) {
                                // With 3 rows, clearing both amounts at position 1 deletes
                                // position 2, and this row hides its delete button because it
                                // becomes the blank last row.
                                if (getAdapterPosition() == (item != null ? item.size() - 2 : 0)) {
                                    if (listener != null) {
                                        listener.onClickAdapterPriceDelete(getAdapterPosition() + 1);
                                        btni_delete.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }

                        Double subTotal = Utility.CALCULATE_PRICE_IVA(itemTax,sub_total,isApplyIva);
                        if (listener != null) {
                            // Arguments are position, typed total, derived subtotal and cost; the
                            // getTotal watcher sends them in the same order.
                            listener.onClickAdapterPriceChange(getAdapterPosition(),sub_total,subTotal,cost);
                        }

                        // NUMBER_FORMAT is used here, so the derived value carries no currency
                        // formatting, unlike the one written during binding.
                        txt_sut_total.setText(PatternFormatUtility.NUMBER_FORMAT(subTotal));

                        isBinding = true;
                    }
                }
            };
        }
        private TextWatcher getTotal() {
            return new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (isBinding) {
                        isBinding = false;
                        Double cost = Utility.GET_DOUBLE_NUMBER(txt_workforce.getText().toString());
                        Double sub_total = Utility.GET_DOUBLE_NUMBER(txt_sut_total.getText().toString().trim());
                        // The total is always recomputed from the subtotal field, even when the
                        // edit was made in the cost field.
                        Double total = Utility.CALCULATE_TOTAL(itemTax,sub_total,isApplyIva);
                        // Same add and delete rules as the subtotal watcher, but tested on the
                        // derived total rather than on typed text.
                        if (getAdapterPosition() == (item != null ? item.size() - 1 : 0) )  {
                            if (total > 0) {
                                if (listener != null) {
                                    listener.onClickAdapterPriceAdd();
                                    btni_delete.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (total <= 0 && cost <= 0) {
                                if (getAdapterPosition() == (item != null ? item.size() - 2 : 0)) {
                                    if (listener != null) {
                                        listener.onClickAdapterPriceDelete(getAdapterPosition() + 1);
                                        btni_delete.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onClickAdapterPriceChange(getAdapterPosition(),total,sub_total,cost);
                        }
                        // Writing here would start getSubTotal, but that watcher does nothing
                        // because isBinding is false until the next line.
                        txt_price.setText(PatternFormatUtility.NUMBER_FORMAT(total));
                        isBinding = true;
                    }
                }
            };
        }

        private void setBtni_delete(int position, int size) {
            // For a list of 3, position 2 hides its delete button and positions 0 and 1 show
            // theirs.
            btni_delete.setVisibility(position == size - 1 ? View.INVISIBLE : View.VISIBLE);
        }

    }
}
