/*
 * Lists orders with their accumulated time: order number, plate, brand, model, client, accumulated
 * time and date for each Chart entry. No money appears, so the adapter takes no currency symbol
 * and uses the Context only for background colors. Binding reads each field by position, shows or
 * hides the plate views by Config.COMPANY_TYPE_BIKE, and alternates white and blue_50 card
 * backgrounds.
 */
package com.teltevo.tallerbike.adapter.reportsMechanic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.reportsMechanic.Chart;
import com.teltevo.tallerbike.utility.PatternFormatUtility;

import java.util.ArrayList;

public class AdapterOrderTime extends RecyclerView.Adapter<AdapterOrderTime.ViewHolder>{

    private ArrayList<Chart> item;
    /**
     * Used only to resolve the color resources during binding.
     */
    private Context context;

    public AdapterOrderTime(ArrayList<Chart> item, Context context) {
        this.item  = item;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reports_order_time, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_order.setText(String.valueOf(item.get(position).getOrder_number()));
        // Fixed plate display mode; modes 2 and 4 hide the plate fields
        switch (Config.COMPANY_TYPE_BIKE){
            // Values outside these six match no case, leaving the recycled plate views unchanged.
            case 1:
            case 3:
            case 5:
            case 6:
                holder.tv_plaque_vehicle .setText(item.get(position).getPlaque());
                break;
            case 2:
            case 4:
                holder.tv_plaque.setVisibility(View.GONE);
                holder.tv_plaque_vehicle.setVisibility(View.GONE);
                break;
        }
        holder.tv_brand.setText(item.get(position).getBrand());
        holder.tv_model.setText(item.get(position).getModel());
        // The accumulated time goes into the duration view exactly as the Chart provides it.
        holder.tv_duration.setText(item.get(position).getAcumulated_time());
        holder.tv_client.setText(item.get(position).getClient());
        holder.tv_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_12(item.get(position).getDate()));
        // Both branches set a color, so a recycled card never keeps the previous row's background.
        if(position % 2 == 0) {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        }else {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.blue_50));
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return item != null ? item.size() : 0;
    }

    /**
     * Caches the row's views once per inflation so binds avoid repeated findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_order, tv_plaque_vehicle, tv_brand, tv_model, tv_duration, tv_date, tv_client, tv_plaque;
        private CardView container;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_order = itemView.findViewById(R.id.tv_order);
            tv_plaque_vehicle = itemView.findViewById(R.id.tv_plaque_vehicle);
            tv_brand = itemView.findViewById(R.id.tv_brand);
            tv_model = itemView.findViewById(R.id.tv_model);
            tv_duration = itemView.findViewById(R.id.tv_duration);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_client = itemView.findViewById(R.id.tv_client);
            tv_plaque = itemView.findViewById(R.id.tv_plaque);
            container = itemView.findViewById(R.id.container);
        }
    }
}
