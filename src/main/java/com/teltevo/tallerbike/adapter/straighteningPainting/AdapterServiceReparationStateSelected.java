package com.teltevo.tallerbike.adapter.straighteningPainting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.model.straighteningPainting.ServiceReparationState;

import java.util.ArrayList;

/**
 * Names of the reparation states chosen for a bodywork item, shown as small labels in its row.
 * The row fills the list with the selected states only. A null list shows no labels.
 */
public class AdapterServiceReparationStateSelected extends RecyclerView.Adapter<AdapterServiceReparationStateSelected.ViewHolder> {

    private ArrayList<ServiceReparationState> items;

    public AdapterServiceReparationStateSelected(ArrayList<ServiceReparationState> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_painting, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setName(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_painting;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_painting = itemView.findViewById(R.id.tv_painting);
        }

        public void setName(String name) {
            tv_painting.setText(name);
        }
    }
}
