/*
 * Shows each ServiceItem's name as one observation row, backed by the list passed to the
 * constructor. addAll appends to that same list object and redraws every row, so the caller's list
 * grows too.
 */
package com.teltevo.tallerbike.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.model.service.ServiceItem;

import java.util.ArrayList;

public class AdapterObservation extends RecyclerView.Adapter<AdapterObservation.ServiceItemHolder> {

    ArrayList<ServiceItem> items;

    public AdapterObservation(ArrayList<ServiceItem> items){
        this.items = items;
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<ServiceItem> listAux) {
        // Appends in place, then notifyDataSetChanged rebinds all rows rather than only the new
        // ones.
        items.addAll(listAux);
        notifyDataSetChanged();
    }

    @Override
    public ServiceItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_observation, parent, false);
        return new ServiceItemHolder(v);
    }

    @Override
    public void onBindViewHolder(ServiceItemHolder holder, int position) {
        holder.tv_observation.setText(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // size() is read directly, so items must not be null.
        return items.size();
    }

    public class ServiceItemHolder extends RecyclerView.ViewHolder {

        //-------------------- Components --------------------
        private TextView tv_observation;

        public ServiceItemHolder(View v) {
            super(v);

            tv_observation = v.findViewById(R.id.tv_observation);
        }

    }

}
