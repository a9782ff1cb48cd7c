/*
 * Lists repair orders as rows with name, date, total, sub total, order number, plaque, brand and
 * step label. The amounts appear only when the user holds the price permission, which is checked
 * once in the constructor. The placeholder text is read through a Context that each view holder
 * stores on the adapter. A tap on the row layout sends the row position to the listener, which is
 * typed as the fragment that creates this adapter.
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
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreOrdersTotal;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.fragment.reports.SeeMoreListOrdersTotalFragment;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.ResourceStringUtility;

import java.util.ArrayList;

public class AdapterSeeMoreOrdersTotal extends RecyclerView.Adapter<AdapterSeeMoreOrdersTotal.SeeMoreOrdersTotalkViewHolder> {
    private Context context;
    /**
     * Kept by reference; positions from RecyclerView index into it directly, so changes made to it
     * by the caller need a notify call before they show.
     */
    private ArrayList<RepairOrder> items;
    private OnAdapterSeeMoreOrdersTotal listener;
    /**
     * Read once in the constructor; it decides whether amounts or the R.string.lines text are
     * shown for every row.
     */
    private Boolean seePrices;
    private String symbol;

    /**
     * The fragment parameter is stored in an OnAdapterSeeMoreOrdersTotal field, so that fragment
     * class must implement the interface for this to compile.
     */
    public AdapterSeeMoreOrdersTotal(ArrayList<RepairOrder> items, SeeMoreListOrdersTotalFragment listener, String symbol) {
        this.listener = listener;
        this.items = items;
        this.symbol = symbol;
        seePrices = PermissionUser.isPermission("seepricesworkshop");
    }

    public class SeeMoreOrdersTotalkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout ly_orders_total;
        private TextView tv_name;
        private TextView tv_date;
        private TextView tv_total;
        private TextView tv_sub_total;
        private TextView tv_id;
        private TextView tv_plaque;
        private TextView tv_brand;
        private TextView tv_status;

        public SeeMoreOrdersTotalkViewHolder(View view) {
            super(view);
            ly_orders_total = (LinearLayout) view.findViewById(R.id.ly_orders_total);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_total = (TextView) view.findViewById(R.id.tv_total);
            tv_sub_total = (TextView) view.findViewById(R.id.tv_sub_total);
            tv_id = (TextView) view.findViewById(R.id.tv_id);
            tv_plaque = (TextView) view.findViewById(R.id.tv_plaque);
            tv_brand = (TextView) view.findViewById(R.id.tv_brand);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            // Shares the holder's context with the adapter for onBindViewHolder; every new holder
            // writes it again.
            context = view.getContext();
            // Only ly_orders_total takes the click, so taps outside that layout do not reach the
            // listener.
            ly_orders_total.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // May pass RecyclerView.NO_POSITION (-1) if the tap lands while the adapter data is
            // changing.
            listener.onClickAdapterSeeMoreOrdersTotal(getAdapterPosition());
        }
    }

    @NonNull
    @Override
    public SeeMoreOrdersTotalkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_see_more_orders_total, parent, false);
        return new SeeMoreOrdersTotalkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SeeMoreOrdersTotalkViewHolder holder, final int position) {
        holder.tv_name.setText(items.get(position).getName());
        holder.tv_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(items.get(position).getCreated_at()));
        // Total is product plus service, e.g. 25 + 75 gives 100, shown with the symbol; without
        // the price permission the R.string.lines text is shown instead.
        holder.tv_total.setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS((items.get(position).getTotal_product() + items.get(position).getTotal_service()), symbol) : context.getString(R.string.lines));
        // Sub total uses the same permission rule, adding the product and service sub totals.
        holder.tv_sub_total.setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS((items.get(position).getSut_total_product() + items.get(position).getSut_total_service()), symbol) : context.getString(R.string.lines));
        holder.tv_id.setText(String.valueOf(items.get(position).getOrder_number()));
        // Configuration id of this build decides whether the plaque column is shown
        switch (Config.COMPANY_TYPE_BIKE) {
            // Only the two listed case groups act: the first fills the plaque text, the second
            // hides the view; any other value leaves it as it was.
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
        holder.tv_status.setText(ResourceStringUtility.getOrderStepId(items.get(position).getStep_id()));
        // Even positions get the white background and odd ones light gray, giving striped rows.
        if (position % 2 == 0) {
            holder.ly_orders_total.setBackgroundResource(R.drawable.selectable_white_item);
        } else {
            holder.ly_orders_total.setBackgroundResource(R.drawable.selectable_gray_light);
        }
    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty, returning zero rather than calling size on it.
        return items == null ? 0 : items.size();
    }
}
