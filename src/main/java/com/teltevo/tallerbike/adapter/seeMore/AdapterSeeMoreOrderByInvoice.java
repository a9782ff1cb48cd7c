/*
 * Binds OrdersByInvoice entries to striped RecyclerView rows using item_see_more_order_by_invoice
 * and forwards taps by position through OnAdapterSeeMoreOrderByInvoice. A compile-time company
 * type in Config decides per bind whether the plaque column is filled or removed. Brand, client
 * name and date are shown through String.valueOf. The step id is turned into display text by
 * ResourceStringUtility.getOrderStepId.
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
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreOrderByInvoice;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.graphic.OrdersByInvoice;
import com.teltevo.tallerbike.utility.ResourceStringUtility;

import java.util.ArrayList;

public class AdapterSeeMoreOrderByInvoice extends RecyclerView.Adapter<AdapterSeeMoreOrderByInvoice.SeeMoreOrderByStepViewHolder> {
    /**
     * The adapter shares this list with its owner by reference. Changes need a notify call on this
     * adapter before the rows refresh.
     */
    ArrayList<OrdersByInvoice> OrdersByInvoiceList;
    private OnAdapterSeeMoreOrderByInvoice listener;

    public AdapterSeeMoreOrderByInvoice(
            ArrayList<OrdersByInvoice> OrdersByInvoiceList,
            OnAdapterSeeMoreOrderByInvoice listener) {

        this.OrdersByInvoiceList = OrdersByInvoiceList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SeeMoreOrderByStepViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_see_more_order_by_invoice, parent, false);
        return new SeeMoreOrderByStepViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SeeMoreOrderByStepViewHolder holder, int position) {
        // fixed build variant: plate column hidden
        switch (Config.COMPANY_TYPE_BIKE) {
            // Types 1, 3, 5 and 6 fill the plaque. Types 2 and 4 set it GONE so the column takes
            // no width. Any other value leaves the view as the layout defines it.
            case 1:
            case 3:
            case 5:
            case 6:
                holder.tv_plaque.setText(String.valueOf(OrdersByInvoiceList.get(position).getPlaque()));
                break;
            case 2:
            case 4:
                holder.tv_plaque.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // String.valueOf on a null object gives the text "null", so an entry with no brand, name
        // or date shows that word instead of failing.
        holder.tv_brand.setText(String.valueOf(OrdersByInvoiceList.get(position).getBrand()));
        holder.tv_name.setText(String.valueOf(OrdersByInvoiceList.get(position).getClient_name()));
        // The numeric step id is mapped to its display text by the utility rather than shown raw.
        holder.tv_current_step.setText(ResourceStringUtility.getOrderStepId(OrdersByInvoiceList.get(position).getStep_id()));
        holder.tv_date.setText(String.valueOf(OrdersByInvoiceList.get(position).getDate()));

        //striped
        if (position % 2 == 0) {
            holder.ly_Orders_invoice.setBackgroundResource(R.drawable.selectable_white_item);
        } else {
            holder.ly_Orders_invoice.setBackgroundResource(R.drawable.selectable_gray_light);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null, so the RecyclerView shows nothing rather than failing.
        return OrdersByInvoiceList != null ? OrdersByInvoiceList.size() : 0;
    }

    public class SeeMoreOrderByStepViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_plaque;
        public TextView tv_brand;
        public TextView tv_name;
        public TextView tv_current_step;
        public TextView tv_date;
        private final LinearLayout ly_Orders_invoice;

        public SeeMoreOrderByStepViewHolder(View view) {
            super(view);
            ly_Orders_invoice = (LinearLayout) view.findViewById(R.id.ly_Orders_invoice);
            tv_plaque = view.findViewById(R.id.tv_plaque);
            tv_brand = view.findViewById(R.id.tv_brand);
            tv_name = view.findViewById(R.id.tv_name);
            tv_current_step = view.findViewById(R.id.tv_current_step);
            tv_date = view.findViewById(R.id.tv_date);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener method is named for steps although this adapter lists orders by
            // invoice. It receives the adapter position at tap time, or NO_POSITION (-1) during a
            // pending update.
            listener.onClickAdapterSeeMoreOrderByStep(getAdapterPosition());
        }
    }
}
