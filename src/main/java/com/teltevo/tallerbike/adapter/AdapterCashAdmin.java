/*
 * Binds a list of CashAdmin entries to item_cash_admin rows that each show the entry's name, and
 * hands the tapped entry to an OnAdapterCashAdmin listener. The adapter and its holder share the
 * items list, so the list passed to the constructor is the one read on every bind and every click.
 */
package com.teltevo.tallerbike.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.invoice.OnAdapterCashAdmin;
import com.teltevo.tallerbike.model.CashAdmin;

import java.util.ArrayList;

public class AdapterCashAdmin extends RecyclerView.Adapter<AdapterCashAdmin.CreditViewHolder> {

    ArrayList<CashAdmin> items;
    private OnAdapterCashAdmin listener;

    public AdapterCashAdmin(ArrayList<CashAdmin> items, OnAdapterCashAdmin listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public CreditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cash_admin, parent, false);
        return new CreditViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CreditViewHolder holder, final int position) {
        holder.tv_cash_name.setText(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return items != null ? items.size() : 0;
    }


    public class CreditViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        //-------------------- References --------------------
        public TextView tv_cash_name;

        public CreditViewHolder(View itemView) {
            super(itemView);

            tv_cash_name = itemView.findViewById(R.id.tv_cash_name);

            // The whole row is the tap target; the holder itself is the listener, so it can
            // resolve its own adapter position at tap time.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes back while the row's item is being removed or the data changed
            // before the next layout; reading items then could pick the wrong entry, so the tap is
            // dropped.
            if (position == RecyclerView.NO_POSITION) return;
            listener.onAdapterCashAdmin(items.get(position));
        }

    }

}
