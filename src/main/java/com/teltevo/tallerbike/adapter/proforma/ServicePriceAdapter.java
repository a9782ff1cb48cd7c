/*
 * Lists candidate prices as currency text built by PatternFormatUtility.CURRENCY_FORMAT_POS with
 * one symbol shared by every row. Tapping a row sends the price value itself, not its position, to
 * OnServicePriceAdapter.
 */
package com.teltevo.tallerbike.adapter.proforma;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.proforma.OnServicePriceAdapter;
import com.teltevo.tallerbike.utility.PatternFormatUtility;

import java.util.ArrayList;

public class ServicePriceAdapter extends RecyclerView.Adapter<ServicePriceAdapter.ViewHolder> {
    private ArrayList<Double> items;
    private OnServicePriceAdapter listener;
    private String symbol;

    public ServicePriceAdapter(ArrayList<Double> items, OnServicePriceAdapter listener, String symbol) {
        this.items = items;
        this.listener = listener;
        this.symbol = symbol;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_price_proforma, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every row uses the symbol given to the constructor.
        holder.text_view.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(items.get(position), symbol));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView text_view;

        public ViewHolder(View itemView) {
            super(itemView);
            text_view = itemView.findViewById(R.id.tv_price);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener must be set: it is called without a null check. The price is looked up
            // from getAdapterPosition at click time, so the row must still be in the list.
            listener.onClickServicePriceAdapter(items.get(getAdapterPosition()));
        }
    }
}
