/*
 * Shows one switch per company, labelled with its name and checked when the company's id appears
 * in the checked-id list. Every switch change, including those made while a row is being bound, is
 * reported with the row position, the new state and a flag saying whether binding was under way,
 * so the listener can tell code-driven changes from user taps. The checked-id list is only read
 * here; the adapter never updates it.
 */
package com.teltevo.tallerbike.adapter.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.setting.OnAdapterCompany;
import com.teltevo.tallerbike.model.company.Company;

import java.util.ArrayList;

public class AdapterCompany extends RecyclerView.Adapter<AdapterCompany.ViewHolder> {
    private ArrayList<Company> items;
    private OnAdapterCompany listener;
    private ArrayList<Integer> itemsCompanyChecked;
    /**
     * Shared by all holders; true during onBindViewHolder and from construction until the first
     * bind finishes.
     */
    private Boolean isBinding;

    public AdapterCompany(ArrayList<Company> items, ArrayList<Integer> itemsCompanyChecked, OnAdapterCompany listener) {
        this.items = items;
        this.listener = listener;
        this.itemsCompanyChecked = itemsCompanyChecked;
        this.isBinding = true;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.items_company, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // setChecked inside setSw_company fires onCheckedChanged synchronously, so the flag must
        // be raised before the call and lowered after it.
        isBinding = true;
        viewHolder.setSw_company(items.get(position), itemsCompanyChecked);
        isBinding = false;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size():0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        private SwitchCompat sw_company;
        public ViewHolder(View itemView) {
            super(itemView);
            sw_company = itemView.findViewById(R.id.sw_company);
            sw_company.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId()) {
                case R.id.sw_company:
                    if (listener != null) {
                        // Forwarded even during binding; the listener must check the third
                        // argument before treating the change as a user choice.
                        listener.onChangeAdapterCompany(getAdapterPosition(),b,isBinding);
                    }
                    break;
            }
        }

        private void setSw_company(Company company, ArrayList<Integer> itemsCompanyChecked) {
            // Cleared first because a recycled holder may still be checked from its previous
            // company.
            sw_company.setChecked(false);
            // Linear scan of the id list for each bind; an id listed twice just sets the switch to
            // checked twice.
            for (Integer item:itemsCompanyChecked) {
                if (item.intValue() == company.getId()) {
                    sw_company.setChecked(true);
                }
            }
            sw_company.setText(company.getName());
        }
    }
}
