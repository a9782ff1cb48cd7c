/*
 * Edits the taxes attached to a service item, with one row per ItemTax holding a tax dropdown, a
 * rate dropdown and a delete button. Every row offers the same itemsTax and itemsTaxRate lists as
 * dropdown choices, while the text shown comes from that row's ItemTax. Choices and deletes are
 * reported to OnAdapterServiceTax as a row position plus a dropdown index. The adapter changes
 * none of its lists itself, so the caller updates them and notifies the adapter.
 */
package com.teltevo.tallerbike.adapter.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.setting.OnAdapterServiceTax;
import com.teltevo.tallerbike.model.service.ItemTax;
import com.teltevo.tallerbike.model.tax.Tax;
import com.teltevo.tallerbike.model.tax.TaxRate;
import com.google.android.material.textfield.TextInputLayout;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;

public class AdapterServiceTax extends RecyclerView.Adapter<AdapterServiceTax.ViewHolder>{
    /**
     * Choices for every tax dropdown; the index reported on selection points into this list.
     */
    private ArrayList<Tax> itemsTax;
    /**
     * Choices for every rate dropdown; the index reported to onAdapterServiceTaxRate points into
     * this list.
     */
    private ArrayList<TaxRate> itemsTaxRate;
    /**
     * Source of the rows: the row count and each row's tax and rate text come from here.
     */
    private ArrayList<ItemTax> itemsServiceItemTax;
    private OnAdapterServiceTax listener;

    public AdapterServiceTax(ArrayList<Tax> itemsTax, ArrayList<TaxRate> itemsTaxRate, ArrayList<ItemTax> itemsServiceItemTax, OnAdapterServiceTax listener) {
        this.itemsTax = itemsTax;
        this.itemsTaxRate = itemsTaxRate;
        this.itemsServiceItemTax = itemsServiceItemTax;
        this.listener = listener;
    }

    @Override
    public AdapterServiceTax.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_service_tax, parent, false);
        return new AdapterServiceTax.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AdapterServiceTax.ViewHolder holder, int position){
        //Tax selected
        holder.setSp_tax(itemsServiceItemTax.get(position).getTax_name());
        holder.setSp_rate(itemsServiceItemTax.get(position).getTax_id(), itemsServiceItemTax.get(position).getTax_rate_name());
    }

    @Override
    public int getItemCount() {
        // A null row list shows no rows.
        return itemsServiceItemTax == null ? 0 : itemsServiceItemTax.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private com.weiwangcn.betterspinner.library.BetterSpinner sp_tax;
        private com.weiwangcn.betterspinner.library.BetterSpinner sp_rate;
        private ImageButton btni_delete;
        private TextInputLayout spl_rate;
        private Context context;

        public ViewHolder(View view) {
            super(view);
            sp_tax = view.findViewById(R.id.sp_tax);
            sp_rate = view.findViewById(R.id.sp_rate);
            btni_delete = view.findViewById(R.id.btni_delete);
            spl_rate = view.findViewById(R.id.spl_rate);
            btni_delete.setOnClickListener(this);
            // Taken before the setSp_ calls below, which need it to build their dropdown adapters.
            context = view.getContext();
            // Gives a new holder working dropdowns with empty text and a hidden rate field before
            // its first bind.
            setSp_tax("");
            setSp_rate(0, "");
        }

        public void setSp_tax(String tax) {
            sp_tax.setText(tax);
            //Adapter
            ArrayAdapter<Tax> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, itemsTax);
            sp_tax.setAdapter(arrayAdapter);
            //Item selected listener
            sp_tax.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(listener != null) {
                        // Reports the row and the chosen index in itemsTax, then shows the rate
                        // field at once so a rate can be picked before the next bind.
                        listener.onAdapterServiceTax(getAdapterPosition(), position);
                        spl_rate.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        public void setSp_rate(int tax_id, String tax_rate) {
            sp_rate.setText(tax_rate);
            //Adapter
            ArrayAdapter<TaxRate> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, itemsTaxRate);
            sp_rate.setAdapter(arrayAdapter);
            //Item selected listener
            sp_rate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(listener != null) {
                        listener.onAdapterServiceTaxRate(getAdapterPosition(), position);
                    }
                }
            });
            //Visibility
            if(tax_id != 0){
                // Shown whenever tax_id is non-zero. With 0, as in the empty state set by the
                // constructor, INVISIBLE hides the field but keeps its space in the row.
                spl_rate.setVisibility(View.VISIBLE);
            }
            else{
                spl_rate.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            // Without a listener the delete button does nothing.
            if(listener == null) return;
            switch (view.getId()){
                case R.id.btni_delete:
                    listener.onAdapterServiceTaxDelete(getAdapterPosition());
                    break;
            }
        }

    }
}
