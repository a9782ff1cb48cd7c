/*
 * Shows editable line items of an electronic note (quantity, description, price, total) and
 * reports every edit to an OnAdapterElectronicNote listener. While a holder is being bound its
 * text watchers are off, so only user typing acts. Typing in the last row asks the listener to add
 * a row, and clearing the second-to-last row asks it to remove the trailing one, so one empty row
 * stays at the end. On each accepted edit the row's total is worked out as quantity times price,
 * and the whole row is sent back as a new ElectronicNote.
 */
package com.teltevo.tallerbike.adapter.electronicBilling;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.electronicBilling.OnAdapterElectronicNote;
import com.teltevo.tallerbike.model.electronicBilling.ElectronicNote;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

public class AdapterElectronicNote extends RecyclerView.Adapter<AdapterElectronicNote.Holder> {

    private ArrayList<ElectronicNote> items;
    private OnAdapterElectronicNote listener;
    private Context context;

    public AdapterElectronicNote(ArrayList<ElectronicNote> items, OnAdapterElectronicNote listener, Context context) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_electronic_note, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // isBound is false while the fields are filled from the model, and the watchers act only
        // when it is true. This keeps the setText calls below from adding or deleting rows or
        // writing back to the listener. It must become true only after the last setText.
        holder.isBound = false;
        holder.setContainer(position % 2 == 0 ? R.color.white : R.color.blue_50);
        // Zero values show as an empty field instead of a formatted zero, so a blank row stays
        // visually empty; the same rule applies to price and total.
        holder.setTxt_quantity(items.get(position).getQuantity() == 0 ? "" : PatternFormatUtility.NUMBER_FORMAT(items.get(position).getQuantity()));
        holder.setTxt_description(items.get(position).getDescription());
        holder.setTxt_price(items.get(position).getPrice() == 0 ? "" : PatternFormatUtility.CURRENCY_FORMAT(items.get(position).getPrice()));
        holder.setTxt_total(items.get(position).getTotal() == 0 ? "" : PatternFormatUtility.CURRENCY_FORMAT(items.get(position).getTotal()));

        // Passes the list size so the holder can tell whether it is the last row.
        holder.setBtni_delete_service(position, items != null ? items.size() : 0);
        holder.isBound = true;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Flag read by every text watcher of this holder; see onBindViewHolder for when it flips.
         */
        private boolean isBound;

        private CardView container;
        private EditText txt_quantity, txt_description, txt_price, txt_total;
        private ImageButton ibtn_delete;

        public Holder(View v) {
            super(v);
            container = (CardView) v.findViewById(R.id.container);
            txt_quantity = (EditText) v.findViewById(R.id.txt_quantity);
            txt_description = (EditText) v.findViewById(R.id.txt_description);
            txt_price = (EditText) v.findViewById(R.id.txt_price);
            txt_total = (EditText) v.findViewById(R.id.txt_total);
            ibtn_delete = (ImageButton) v.findViewById(R.id.ibtn_delete);
            ibtn_delete.setOnClickListener(this);

            // Each of the three fields gets its own watcher instance, but each watcher reads all
            // fields of the holder, so an edit in any one of them rebuilds the whole row. The
            // total field has no watcher, which lets afterTextChanged write to it without starting
            // itself again.
            txt_quantity.addTextChangedListener(textWatcher());
            txt_description.addTextChangedListener(textWatcher());
            txt_price.addTextChangedListener(textWatcher());

            // Starts false so text set before the first bind does not trigger row changes.
            isBound = false;
        }

        public TextWatcher textWatcher() {
            return new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (isBound) {
                        // typing in the last row adds a new empty row; clearing the row before it removes the trailing one
                        if (getAdapterPosition() == (items != null ? items.size() - 1 : 0)) {
                            if (listener != null) {
                                listener.onAddAdapterElectronicNote();
                                ibtn_delete.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // All four fields must be blank after trimming, and this row must be
                            // the second to last. The row passed for deletion is the one just
                            // after it.
                            if (Utility.IS_EMPTY_OR_NULL(txt_quantity.getText().toString().trim())
                                    && Utility.IS_EMPTY_OR_NULL(txt_description.getText().toString().trim())
                                    && Utility.IS_EMPTY_OR_NULL(txt_price.getText().toString().trim())
                                    && Utility.IS_EMPTY_OR_NULL(txt_total.getText().toString().trim())
                                    && getAdapterPosition() == (items != null ? (items.size() - 2) : 0)) {
                                if (listener != null) {
                                    listener.onDeleteAdapterElectronicNote(getAdapterPosition() + 1);
                                    ibtn_delete.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                        if (listener != null) {
                            // The total is the parsed quantity times the parsed price; for
                            // example, quantity "2" and price "1500" give a total of 3000, shown
                            // in currency format.
                            txt_total.setText(PatternFormatUtility.CURRENCY_FORMAT((Utility.GET_DOUBLE_NUMBER(txt_quantity.getText().toString().trim()) * Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString().trim()))));
                            // Built after the total is written, so the note carries the new total
                            // read back from the field; text values are trimmed first.
                            listener.onClickChangeAdapterElectronicNote(getAdapterPosition(), new ElectronicNote(Utility.GET_DOUBLE_NUMBER(txt_quantity.getText().toString().trim()), txt_description.getText().toString().trim(), Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString().trim()), Utility.GET_DOUBLE_NUMBER(txt_total.getText().toString().trim())));
                        }
                    }
                }
            };

        }

        public void setContainer(int container_background) {
            container.setCardBackgroundColor(context.getResources().getColor(container_background));
        }

        public void setTxt_quantity(String quantity) {
            txt_quantity.setText(quantity);
        }

        public void setTxt_description(String description) {
            txt_description.setText(description);
        }

        public void setTxt_price(String price) {
            txt_price.setText(price);
        }

        public void setTxt_total(String total) {
            txt_total.setText(total);
        }

        private void setBtni_delete_service(int position, int size) {
            // The last row, which is the empty row for new input, has no delete button; every
            // other row shows one.
            ibtn_delete.setVisibility(position == size - 1 ? View.INVISIBLE : View.VISIBLE);
            // Without the "deleteservice" permission the button is hidden on every row, overriding
            // the position rule above.
            if (!PermissionUser.isPermission("deleteservice")) {
                ibtn_delete.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Only the delete button is wired to this handler, so the id reported is always that
            // button's id.
            if (listener != null)
                listener.ocClickAdapterElectronicNote(v.getId(), getAdapterPosition());
        }
    }
}
