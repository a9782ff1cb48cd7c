/*
 * Shows one card per service-time record: order id, vehicle plate, brand and model, service,
 * accumulated time, client, and a creation date formatted by GET_DATE_FORMAT_US_12. Whether the
 * plate views show depends on Config.COMPANY_TYPE_BIKE, and the cards alternate white and blue_50.
 */
package com.teltevo.tallerbike.adapter.reportsMechanic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.reportsMechanic.Chart;
import com.teltevo.tallerbike.utility.PatternFormatUtility;

import java.util.ArrayList;

/**clase para crear el adaptador del tiempo de servicio en los reportes
 *
 */

public class AdapterServiceTime extends RecyclerView.Adapter<AdapterServiceTime.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * There are two plaque views: the switch in onBindViewHolder writes text only into
         * tv_plaque_vehicle, but hides both for company types 2 and 4.
         */
        private TextView
                tv_order,
                tv_plaque,
                tv_plaque_vehicle,
                tv_brand,
                tv_model,
                tv_service,
                tv_duration,
                tv_client,
                tv_date;
        private CardView container;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_order = itemView.findViewById(R.id.tv_order);
            tv_plaque_vehicle = itemView.findViewById(R.id.tv_plaque_vehicle);
            tv_brand = itemView.findViewById(R.id.tv_brand);
            tv_model = itemView.findViewById(R.id.tv_model);
            tv_service = itemView.findViewById(R.id.tv_service);
            tv_duration = itemView.findViewById(R.id.tv_duration);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_client = itemView.findViewById(R.id.tv_client);
            tv_plaque = itemView.findViewById(R.id.tv_plaque);
            container = itemView.findViewById(R.id.container);
        }
    }

    /**
     * May be null; getItemCount then reports no rows.
     */
    private ArrayList<Chart> item;
    private Context context;
/**Constructor del adaptador para el tiempo de servicio
 *
 * @param item
 * @param context
 */
    public AdapterServiceTime(ArrayList<Chart> item, Context context) {
        this.item = item;
        this.context = context;
    }

    @Override
    public AdapterServiceTime.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reports_service_time, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdapterServiceTime.ViewHolder holder, int position) {
        // String.valueOf turns the order id into text whatever its type; an int passed straight to
        // setText would be looked up as a string resource id.
        holder.tv_order.setText(String.valueOf(item.get(position).getOrder_id()));
        // the report type is fixed at 2, so the plaque fields are always hidden
        switch (Config.COMPANY_TYPE_BIKE) {
            // Company types 1, 3, 5 and 6 show the plate. Values outside 1 to 6 match no case, and
            // both plaque views stay as laid out.
            case 1:
            case 3:
            case 5:
            case 6:
                holder.tv_plaque_vehicle.setText(item.get(position).getPlaque());
                break;
            case 2:
            case 4:
                // Both plaque views are hidden, and no branch makes them visible again; this holds
                // because every row reads the same Config value.
                holder.tv_plaque.setVisibility(View.GONE);
                holder.tv_plaque_vehicle.setVisibility(View.GONE);
                break;
        }
        holder.tv_brand.setText(item.get(position).getBrand());
        holder.tv_model.setText(item.get(position).getModel());
        holder.tv_service.setText(item.get(position).getService_name());
        holder.tv_duration.setText(item.get(position).getAcumulated_time());
        holder.tv_client.setText(item.get(position).getClient());

        holder.tv_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_12(item.get(position).getCreated_at()));

        // Even positions are white and odd ones blue_50, the reverse of the stripe in
        // AdapterReportsMechanic.
        if (position % 2 == 0) {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.blue_50));
        }
    }

    @Override
    public int getItemCount() {
        return item != null ? item.size() : 0;
    }
}
