/*
 * Shows repair orders as RecyclerView rows, one row per RepairOrder, with order number, name,
 * plaque, brand, creation date, step label, sub total and total. The price permission is read once
 * in the constructor. The Context used for the placeholder text comes from the view holders, so
 * binding depends on a holder having been built first, which RecyclerView always does before
 * binding it. A tap on a row passes its position back through the callback interface.
 */
package com.teltevo.tallerbike.adapter.seeMore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreOrdersByStep;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.ResourceStringUtility;

import java.util.ArrayList;

public class AdapterSeeMoreOrdersByStep extends RecyclerView.Adapter<AdapterSeeMoreOrdersByStep.SeeMoreOrdersByStepViewHolder> {
    /**
     * Set by each view holder's constructor from its own view and read in onBindViewHolder for the
     * R.string.lines text; each new holder overwrites it, so the last one created wins.
     */
    private Context context;
    /**
     * Held by reference, not copied; row positions index straight into it, and null is accepted
     * and counts as an empty list.
     */
    private ArrayList<RepairOrder> items;
    private OnAdapterSeeMoreOrdersByStep listener;
    /**
     * Captured once at construction, so a permission change afterwards only shows up in a newly
     * built adapter.
     */
    private Boolean seePrices;
    private String symbol;

    public AdapterSeeMoreOrdersByStep(ArrayList<RepairOrder> items, OnAdapterSeeMoreOrdersByStep listener, String symbol) {
        this.items = items;
        this.listener = listener;
        this.symbol = symbol;
        seePrices = PermissionUser.isPermission("seepricesworkshop");
    }

    public class SeeMoreOrdersByStepViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final LinearLayout ly_sales_total;
        private TextView tv_id;
        private TextView tv_name;
        private TextView tv_plaque;
        private TextView tv_brand;
        private TextView tv_date;
        private TextView tv_status;
        private TextView tv_sub_total;
        private TextView tv_total;

        /**
         * Ui item reference
         */
        public SeeMoreOrdersByStepViewHolder(View view) {
            super(view);
            ly_sales_total = (LinearLayout) view.findViewById(R.id.ly_sales_total);
            tv_id = (TextView) view.findViewById(R.id.tv_id);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_plaque = (TextView) view.findViewById(R.id.tv_plaque);
            tv_brand = (TextView) view.findViewById(R.id.tv_brand);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_sub_total = (TextView) view.findViewById(R.id.tv_sub_total);
            tv_total = (TextView) view.findViewById(R.id.tv_total);
            context = view.getContext();
            // The whole row view gets the listener, so a tap anywhere in the row reports it.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder's position
            // is unsettled, for example during a pending data change, and that value reaches the
            // listener unchanged.
            listener.onClickAdapterSeeMoreOrdersByStep(getAdapterPosition());
        }
    }

    @NonNull
    @Override
    public SeeMoreOrdersByStepViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the root's layout params be resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_see_more_orders_by_step, parent, false);
        return new SeeMoreOrdersByStepViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SeeMoreOrdersByStepViewHolder holder, final int position) {
        holder.tv_id.setText(String.valueOf(items.get(position).getOrder_number()));
        holder.tv_name.setText(items.get(position).getName());
        // Configuration id of this build decides whether the plaque column is shown
        switch (Config.COMPANY_TYPE_BIKE) {
            // Values outside both case groups neither fill nor hide tv_plaque, so it keeps
            // whatever the layout or an earlier bind left in it.
            case 1:
            case 3:
            case 5:
            case 6:
                holder.tv_plaque.setText(items.get(position).getPlaque());
                break;
            case 2:
            case 4:
                holder.tv_plaque.setVisibility(View.GONE);
                break;
        }
        holder.tv_brand.setText(items.get(position).getBrand());
        holder.tv_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(items.get(position).getCreated_at()));
        holder.tv_status.setText(ResourceStringUtility.getOrderStepId(items.get(position).getStep_id()));
        // Sub total adds the service and product parts, e.g. 40 + 60 gives 100, formatted with the
        // symbol given to the constructor; without the price permission the R.string.lines text
        // replaces the amount.
        holder.tv_sub_total.setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS((items.get(position).getSut_total_service() + items.get(position).getSut_total_product()), symbol) : context.getString(R.string.lines));
        // Total follows the same rule, adding the service total and the product total.
        holder.tv_total.setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS((items.get(position).getTotal_service() + items.get(position).getTotal_product()), symbol) : context.getString(R.string.lines));
        // Rows alternate by position: 0, 2, 4 get the white background and 1, 3, 5 the light gray
        // one.
        if (position % 2 == 0) {
            holder.ly_sales_total.setBackgroundResource(R.drawable.selectable_white_item);
        } else {
            holder.ly_sales_total.setBackgroundResource(R.drawable.selectable_gray_light);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero, so no rows are created and onBindViewHolder never indexes into
        // it.
        return items != null ? items.size() : 0;
    }
}
