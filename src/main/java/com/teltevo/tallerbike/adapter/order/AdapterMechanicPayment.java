/*
 * A RecyclerView adapter for entering each mechanic's labor payment. Each row shows a name, a
 * payment field and a dropdown of ServiceCost presets shared by all rows. Picking a preset writes
 * its formatted cost into the field. Edits go to the listener with the row position and the parsed
 * number, but only while isBind is true, so text set during binding is not reported. Without the
 * "editpaymentoflabortomechanics" permission, the dropdown is disabled and the field cannot take
 * focus.
 */
package com.teltevo.tallerbike.adapter.order;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.order.OnMechanicPayment;
import com.teltevo.tallerbike.model.Mechanic;
import com.teltevo.tallerbike.model.service.ServiceCost;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.textfield.TextInputLayout;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;

public class AdapterMechanicPayment extends RecyclerView.Adapter<AdapterMechanicPayment.ViewHolder> {

    private ArrayList<Mechanic> items;
    /**
     * A preset list shared by every row's dropdown. A null or empty list hides the dropdown and
     * its layout.
     */
    private ArrayList<ServiceCost> itemsPrice;
    private OnMechanicPayment listener;

    public AdapterMechanicPayment(ArrayList<Mechanic> items, ArrayList<ServiceCost> itemsPrice, OnMechanicPayment listener) {
        this.items = items;
        this.itemsPrice = itemsPrice;
        this.listener = listener;
    }

    @Override
    public AdapterMechanicPayment.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mechanic_payment_item, parent, false);
        return new AdapterMechanicPayment.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterMechanicPayment.ViewHolder holder, int position) {
        // isBind is cleared while the bound text is set, so the watcher skips that change, and is
        // set back afterwards so later edits are reported.
        holder.isBind = false;
        holder.setTv_name(items.get(position).getName());
        holder.setTxt_payment(items.get(position).getPayment());
        holder.isBind = true;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name;
        private BetterSpinner sp_cost;
        private EditText txt_payment;
        private TextInputLayout txt_ly_cost;
        private ArrayAdapter<ServiceCost> adapter;
        private boolean isBind = false;
        private TextWatcher paymentWatcher;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);
            txt_payment = itemView.findViewById(R.id.txt_payment);
            sp_cost = itemView.findViewById(R.id.sp_cost);
            txt_ly_cost = itemView.findViewById(R.id.txt_ly_cost);

            // Each holder builds its own ArrayAdapter over the same shared itemsPrice list.
            adapter = new ArrayAdapter<ServiceCost>(itemView.getContext(), android.R.layout.simple_dropdown_item_1line, itemsPrice);
            sp_cost.setAdapter(adapter);
            sp_cost.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position is the dropdown position. Writing the text fires the payment
                    // watcher, so a picked preset reaches the listener like a typed edit.
                    txt_payment.setText(PatternFormatUtility.NUMBER_FORMAT(itemsPrice.get(position).getCost()));
                }
            });

            if (itemsPrice != null) {
                // INVISIBLE keeps the dropdown's space in the layout, unlike GONE, so rows with
                // and without presets keep the same height.
                sp_cost.setVisibility(itemsPrice.size() == 0 ? View.INVISIBLE : View.VISIBLE);
                txt_ly_cost.setVisibility(itemsPrice.size() == 0 ? View.INVISIBLE : View.VISIBLE);
            } else {
                sp_cost.setVisibility(View.INVISIBLE);
                txt_ly_cost.setVisibility(View.INVISIBLE);
            }

            // The permission is checked once when the holder is created, so the dropdown stays
            // locked for the holder's lifetime.
            if (!PermissionUser.isPermission("editpaymentoflabortomechanics")) {
                sp_cost.setFocusableInTouchMode(false);
                sp_cost.setFocusable(false);
                sp_cost.setClickable(false);
                sp_cost.setEnabled(false);
            }
        }

        public void setTv_name(String name) {
            tv_name.setText(name);
        }

        public void setTxt_payment(Double payment) {
            // Checked on every bind. setEnabled is not called here, so the field only stops taking
            // focus and clicks.
            if (!PermissionUser.isPermission("editpaymentoflabortomechanics")) {
                txt_payment.setFocusableInTouchMode(false);
                txt_payment.setFocusable(false);
                txt_payment.setClickable(false);
            }
            // A payment of 0 leaves the field empty, and any other value is shown through
            // CURRENCY_FORMAT_POS.
            txt_payment.setText((payment == 0 ? "" : PatternFormatUtility.CURRENCY_FORMAT_POS(payment)));
            // The watcher is added only once per holder. Adding it on every rebind would stack
            // listeners and report each edit several times.
            if (paymentWatcher == null) {
                paymentWatcher = watcher();
                txt_payment.addTextChangedListener(paymentWatcher);
            }
        }

        private TextWatcher watcher() {
            return new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Reports the current adapter position with the text parsed by
                    // Utility.GET_DOUBLE_NUMBER. Nothing is sent while binding or when no listener
                    // is set.
                    if (isBind && listener != null) {
                        listener.onMechanicPaymentChanged(getAdapterPosition(), Utility.GET_DOUBLE_NUMBER(s.toString()));
                    }
                }
            };
        }
    }
}
