/*
 * RecyclerView adapter over a list of Invoice objects. Rows are inflated from the
 * item_vehicle_history layout, and each card toolbar gets the menu_package menu. The list and the
 * OnAdapterPackage listener are set in the constructor.
 */
package com.teltevo.tallerbike.adapter.vehicleHistory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.OnAdapterPackage;
import com.teltevo.tallerbike.model.invoice.Invoice;

import java.util.ArrayList;

public class AdapterVehicleHistory extends RecyclerView.Adapter<AdapterVehicleHistory.ViewHolder> {

    private ArrayList<Invoice> item;
    private OnAdapterPackage listener;

    public AdapterVehicleHistory(ArrayList<Invoice> item, OnAdapterPackage listener) {
        this.item = item;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params. The
        // RecyclerView attaches the view itself later.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_history, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // Reads the size on each call, so the adapter stays in step with later changes to the same
        // list once it is notified.
        return item != null ? item.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private Toolbar toolbarCard;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            toolbarCard = itemView.findViewById(R.id.toolbarCard);

            toolbarCard.inflateMenu(R.menu.menu_package);
        }
    }
}
