/*
 * Displays a read-only list of ReparationState entries, binding each one's name into a TextView of
 * the item_painting row layout; it has no listeners and never changes the list.
 */
package com.teltevo.tallerbike.adapter.straighteningPainting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.model.order.ReparationState;

import java.util.ArrayList;

public class AdapterPainting extends RecyclerView.Adapter<AdapterPainting.ViewHolder> {

    /**
     * Held by reference, so the adapter reads whatever the owner's list holds when RecyclerView
     * binds.
     */
    private ArrayList<ReparationState> item;

    public AdapterPainting(ArrayList<ReparationState> item) {
        this.item = item;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_painting, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // RecyclerView binds only positions below getItemCount, so a null list counts as zero rows
        // and never reaches this get.
        holder.setName(item.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return item != null ? item.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_painting;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_painting = itemView.findViewById(R.id.tv_painting);
        }

        public void setName(String name){
            tv_painting.setText(name);
        }
    }
}
