/*
 * Lists mechanics as striped cards, showing the everyone string for id 0 and the name otherwise. A
 * mechanic whose isSelected is true gets green over the stripe, and a tap turns the card green at
 * once and passes its adapter position to the listener.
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
import com.teltevo.tallerbike.callback.reportsMechanic.OnClickAdapterMechanic;
import com.teltevo.tallerbike.model.Mechanic;

import java.util.ArrayList;

public class AdapterReportsMechanic extends RecyclerView.Adapter<AdapterReportsMechanic.ViewHolder> {

    /**
     * Must be non-null: getItemCount calls size without a check.
     */
    private ArrayList<Mechanic> items;
    private Context context;

    private OnClickAdapterMechanic listener;

    public AdapterReportsMechanic(ArrayList<Mechanic> items, Context context, OnClickAdapterMechanic listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reports_mechanic, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setName(items.get(position).getName(), items.get(position).getId());
        // Even positions get blue_50 and odd ones white, so rows 0, 1 and 2 run blue, white, blue.
        if (position % 2 == 0) {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.blue_50));
        } else {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // Checked after the stripe so that green wins for a selected mechanic; a recycled holder
        // still gets its stripe reset first.
        if (items.get(position).isSelected()) {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.green_300));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clase para cargar datos en el ViewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_name;
        private CardView container;

        public ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            tv_name = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        public void setName(String name, int mechanicId) {

            // Id 0 shows the everyone string whatever the name holds.
            if (mechanicId == 0) {
                tv_name.setText(R.string.everyone);
            } else {
                if (name != null) {
                    tv_name.setText(name);
                } else {
                    // Clears text left from a recycled row when the name is null.
                    tv_name.setText("");
                }
            }
        }
        /**
         * Método para notificar al Listener que un Item ha sido presionado.
         */
        @Override
        public void onClick(View v) {
            // Only the view is recoloured; the Mechanic's selected flag is not touched here, so
            // the next bind repaints from isSelected.
            container.setCardBackgroundColor(context.getResources().getColor(R.color.green_300));
            // The listener is optional; without one the tap only recolours the card.
            if (listener != null)
                listener.onClickAdapterMechanic(getAdapterPosition());
        }
    }
}
