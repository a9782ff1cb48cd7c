/*
 * Adapter for pending-order rows that keeps a string array and a click callback, inflates
 * item_see_more_pending_orders for each row and stripes the rows by position. A tap on a row
 * passes its position to the callback.
 */
package com.teltevo.tallerbike.adapter.seeMore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMorePendingOrders;

public class AdapterSeeMorePendingOrders extends RecyclerView.Adapter<AdapterSeeMorePendingOrders.SeeMorePendingOrdersViewHolder> {
    private String[] string;
    private OnAdapterSeeMorePendingOrders listener;

    public AdapterSeeMorePendingOrders(String[] string, OnAdapterSeeMorePendingOrders listener) {
        this.string = string;
        this.listener = listener;
    }

    public class SeeMorePendingOrdersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final LinearLayout ly_pending_orders;

        public SeeMorePendingOrdersViewHolder(View view) {
            super(view);
            ly_pending_orders = (LinearLayout) view.findViewById(R.id.ly_pending_orders);
            // The row's root view receives the click, so a tap anywhere in the row is reported.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is whatever getAdapterPosition gives, including
            // RecyclerView.NO_POSITION (-1) during a pending data change.
            listener.onClickAdapterSeeMorePendingOrders(getAdapterPosition());
        }
    }

    @NonNull
    @Override
    public SeeMorePendingOrdersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_see_more_pending_orders, parent, false);
        return new SeeMorePendingOrdersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SeeMorePendingOrdersViewHolder holder, final int position) {
        // Binding sets only the background: position 0 is white, 1 light gray, 2 white again, and
        // so on.
        if (position % 2 == 0) {
            holder.ly_pending_orders.setBackgroundResource(R.drawable.selectable_white_item);
        } else {
            holder.ly_pending_orders.setBackgroundResource(R.drawable.selectable_gray_light);
        }
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
