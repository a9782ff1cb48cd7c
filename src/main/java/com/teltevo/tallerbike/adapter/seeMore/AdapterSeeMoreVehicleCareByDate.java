/*
 * Lists repair orders as alternating-colour rows showing name, short US-format creation date,
 * order number, plate, brand, status label and two money figures. Each money figure adds the
 * product part and the service part of the order. Those figures appear only when the
 * "seepricesworkshop" permission was granted at construction, otherwise a placeholder string is
 * shown. Whether the plate column is used depends on the configured company type. A tap on any
 * part of a row passes its adapter position to the listener.
 */
package com.teltevo.tallerbike.adapter.seeMore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreVehicleCareByDate;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.ResourceStringUtility;

import java.util.ArrayList;

public class AdapterSeeMoreVehicleCareByDate extends RecyclerView.Adapter<AdapterSeeMoreVehicleCareByDate.SeeMoreVehicleCareByDateViewHolder> {
    private Context context;
    private OnAdapterSeeMoreVehicleCareByDate listener;
    ArrayList<RepairOrder> items;
    private String symbol;
    private Boolean seePrices;
    public AdapterSeeMoreVehicleCareByDate(ArrayList<RepairOrder> items, OnAdapterSeeMoreVehicleCareByDate listener, String symbol) {
        this.items = items;
        this.listener = listener;
        this.symbol = symbol;
        // Evaluated once here, so rows bound later keep this decision even if permissions change.
        this.seePrices = (PermissionUser.isPermission("seepricesworkshop"));
    }

    @Override
    public SeeMoreVehicleCareByDateViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_see_more_vehicle_care_by_date, viewGroup, false);
        return new SeeMoreVehicleCareByDateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SeeMoreVehicleCareByDateViewHolder holder, int position) {
        holder.tv_name.setText(items.get(position).getName());
        holder.tv_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(items.get(position).getCreated_at()));
        // Total is product total plus service total; an order with 120.0 in products and 80.0 in
        // services shows 200.0 formatted with the symbol.
        holder.tv_total.setText((seePrices
                ? PatternFormatUtility.CURRENCY_FORMAT_POS(items.get(position).getTotal_product() + items.get(position).getTotal_service(), symbol)
                : context.getString(R.string.lines)));
        // Subtotal adds the getSut_total_product and getSut_total_service values the same way as
        // the total above.
        holder.tv_sub_total.setText((seePrices
                ? PatternFormatUtility.CURRENCY_FORMAT_POS(items.get(position).getSut_total_product() + items.get(position).getSut_total_service(), symbol)
                : context.getString(R.string.lines)));
        holder.tv_id.setText(String.valueOf(items.get(position).getOrder_number()));
        // Company types 1, 3, 5 and 6 fill the plate text; types 2 and 4 remove the view from the
        // layout; any other value leaves the plate view as the layout or a previous bind left it.
        switch (Config.COMPANY_TYPE_BIKE) {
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
        // The step id is turned into display text by ResourceStringUtility rather than shown as a
        // number.
        holder.tv_status.setText(ResourceStringUtility.getOrderStepId(items.get(position).getStep_id()));

        // Even positions white, odd positions light gray.
        if (position % 2 == 0) {
            holder.ly_vehicle_care_by_date.setBackgroundResource(R.drawable.selectable_white_item);
        } else {
            holder.ly_vehicle_care_by_date.setBackgroundResource(R.drawable.selectable_gray_light);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class SeeMoreVehicleCareByDateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final LinearLayout ly_vehicle_care_by_date;
        private TextView tv_name, tv_date , tv_total , tv_sub_total , tv_id , tv_status , tv_plaque , tv_brand ;
        public SeeMoreVehicleCareByDateViewHolder(View itemView) {
            super(itemView);
            ly_vehicle_care_by_date = itemView.findViewById(R.id.ly_vehicle_care_by_date);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_total = itemView.findViewById(R.id.tv_total);
            tv_sub_total = itemView.findViewById(R.id.tv_sub_total);
            tv_id = itemView.findViewById(R.id.tv_id);
            tv_plaque = itemView.findViewById(R.id.tv_plaque);
            tv_brand = itemView.findViewById(R.id.tv_brand);
            tv_status = itemView.findViewById(R.id.tv_status);
            // Stores the holder's context in the adapter field that the placeholder lookups in
            // onBindViewHolder read.
            context = itemView.getContext();
            // Unlike the row layout click in the sold products list, the whole item view is
            // clickable here.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            listener.onClickAdapterSeeMoreVehicleCareByDate(getAdapterPosition());
        }
    }
}
