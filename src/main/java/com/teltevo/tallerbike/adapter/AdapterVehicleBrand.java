/*
 * Lists vehicle brands by name in a RecyclerView, each row carrying a toolbar menu. A tap on the
 * row reports its adapter position, and any menu item reports the position together with the item
 * id, both through one OnAdapterVehicleBrand listener, so the caller decides what each menu entry
 * does.
 */
package com.teltevo.tallerbike.adapter;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.OnAdapterVehicleBrand;
import com.teltevo.tallerbike.model.Vehicle.VehicleBrand;

import java.util.ArrayList;

public class AdapterVehicleBrand extends RecyclerView.Adapter<AdapterVehicleBrand.ViewHolder> {

    private ArrayList<VehicleBrand> item;
    private OnAdapterVehicleBrand listener;

    /**
     * A null listener turns all clicks into no-ops.
     */
    public AdapterVehicleBrand(ArrayList<VehicleBrand> item, OnAdapterVehicleBrand listener) {
        this.item = item;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.items_vehicle_brand, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setTv_name(item.get(position).getName());

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return item != null ? item.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Toolbar.OnMenuItemClickListener {
        private TextView tv_name;
        private Toolbar toolbarCard;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);
            toolbarCard = itemView.findViewById(R.id.toolbarCard);

            // The menu and the listeners are set once when the holder is built; a rebind only
            // replaces the name.
            toolbarCard.inflateMenu(R.menu.menu_vehicle_brand);
            toolbarCard.setOnMenuItemClickListener(this);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only the row registers this listener, so the default branch takes every click.
            switch (view.getId()) {
                default:
                    if (listener != null) {
                        listener.onAdapterOnClick(getAdapterPosition());
                    }
                    break;
            }
        }

        private void setTv_name(String name) {
            tv_name.setText(name);
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            if (listener != null) {
                listener.onAdapterMenuItemClick(getAdapterPosition(), menuItem.getItemId());
            }
            // Every item id is forwarded, not only known ones; false leaves the click unconsumed
            // for the toolbar.
            return false;
        }
    }
}
