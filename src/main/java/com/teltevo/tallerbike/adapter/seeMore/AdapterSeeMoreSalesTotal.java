/*
 * Lists sales totals as rows with name, date, sub total and total. Unlike the order and product
 * adapters, it checks no permission, so amounts are always shown, formatted with the symbol passed
 * in. A tap on the row layout sends the row position to the listener.
 */
package com.teltevo.tallerbike.adapter.seeMore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreSalesTotal;
import com.teltevo.tallerbike.model.graphic.SalesTotal;
import com.teltevo.tallerbike.utility.PatternFormatUtility;

import java.util.ArrayList;

public class AdapterSeeMoreSalesTotal extends RecyclerView.Adapter<AdapterSeeMoreSalesTotal.SeeMoreSalesTotalViewHolder> {
    /**
     * Package-private and kept by reference; each row position indexes straight into it.
     */
    ArrayList<SalesTotal> items;
    private OnAdapterSeeMoreSalesTotal listener;
    private String symbol;

    public AdapterSeeMoreSalesTotal(ArrayList<SalesTotal> items, OnAdapterSeeMoreSalesTotal listener, String symbol) {
        this.items = items;
        this.listener = listener;
        this.symbol = symbol;
    }

    public class SeeMoreSalesTotalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final LinearLayout ly_sales_total;
        public TextView tv_name, tv_date, tv_sub_total, tv_total;

        public SeeMoreSalesTotalViewHolder(View view) {
            super(view);
            ly_sales_total = (LinearLayout) view.findViewById(R.id.ly_sales_total);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_sub_total = (TextView) view.findViewById(R.id.tv_sub_total);
            tv_total = (TextView) view.findViewById(R.id.tv_total);
            // Only ly_sales_total is clickable, so the listener sees taps on that layout alone.
            ly_sales_total.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports RecyclerView.NO_POSITION (-1) if the holder's position is not settled when
            // tapped.
            listener.onClickAdapterSeeMoreSalesTotal(getAdapterPosition());
        }
    }

    @NonNull
    @Override
    public SeeMoreSalesTotalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_see_more_sales_total, parent, false);
        return new SeeMoreSalesTotalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SeeMoreSalesTotalViewHolder holder, final int position) {
        holder.tv_name.setText(items.get(position).getName());
        holder.tv_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(items.get(position).getDate()));
        // Sub total and total are shown as stored, each formatted with the constructor's symbol;
        // nothing is added or masked here.
        holder.tv_sub_total.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(items.get(position).getSubTotal(), symbol));
        holder.tv_total.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(items.get(position).getTotal(), symbol));
        // Position 0 gets white, 1 light gray, 2 white, and so on, to stripe the list.
        if (position % 2 == 0) {
            holder.ly_sales_total.setBackgroundResource(R.drawable.selectable_white_item);
        } else {
            holder.ly_sales_total.setBackgroundResource(R.drawable.selectable_gray_light);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing on size.
        return items != null ? items.size() : 0;
    }
}
