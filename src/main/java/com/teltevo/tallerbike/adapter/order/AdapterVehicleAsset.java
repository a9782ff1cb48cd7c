/*
 * Lists vehicle assets by name, each with a leading gray bicycle or motorcycle icon chosen by
 * Config.COMPANY_TYPE_BIKE. The Context used to load the icon is taken from the parent in
 * onCreateViewHolder. RecyclerView calls that method before it binds any new holder.
 */
package com.teltevo.tallerbike.adapter.order;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.Vehicle.VehicleAsset;

import java.util.ArrayList;

public class AdapterVehicleAsset extends RecyclerView.Adapter<AdapterVehicleAsset.ViewHolder> {

    ArrayList<VehicleAsset> items;
    private Context context;

    public AdapterVehicleAsset(ArrayList<VehicleAsset> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_asset, parent, false);
        // Kept for onBindViewHolder, which loads the icons through it.
        context = parent.getContext();
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_name.setText(items.get(position).getName());

        // Types 2 and 4 get the bicycle icon, and types 5 and 6 the motorcycle icon; any other
        // value sets no icon.
        switch (Config.COMPANY_TYPE_BIKE) {
            case 2:
            case 4:
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_bicycle_gray);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its intrinsic size first; without this the icon would have empty bounds and not
                // appear.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                holder.tv_name.setCompoundDrawables(drawable, null, null, null);
                break;
            case 5:
            case 6:
                drawable = context.getResources().getDrawable(R.drawable.ic_moto_gray);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                holder.tv_name.setCompoundDrawables(drawable, null, null, null);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);

        }
    }
}
