/*
 * Lists report entries by name as striped cards, with a selected entry shown in green.
 * onBindViewHolder paints even positions blue_50 and odd ones white, then paints green_300 over
 * that when the ReportItem is selected. A tap paints the card green at once and passes the
 * position to OnAdapterReport.
 */
package com.teltevo.tallerbike.adapter.seeMore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterReport;
import com.teltevo.tallerbike.model.ReportItem;

import java.util.ArrayList;

public class AdapterGeneralReport extends RecyclerView.Adapter<AdapterGeneralReport.ViewHolder> {

    /**
     * This must be non-null, since getItemCount calls size() on it directly.
     */
    private ArrayList<ReportItem> items;
    /**
     * The context is used only to resolve color resources when binding and on click.
     */
    private Context context;
    private OnAdapterReport listener;

    public AdapterGeneralReport(ArrayList<ReportItem> items, Context context, OnAdapterReport listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_general_reports, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setName(items.get(position).getName());

        // For example, position 4 gets blue_50 and position 5 gets white. The selected check runs
        // after the stripe, so it wins: a selected position 4 ends green_300.
        if (position % 2 == 0){
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.blue_50));
        }else {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        }

        if (items.get(position).isSelected()) {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.green_300));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CardView container;
        private TextView tv_name;

        public ViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            tv_name = view.findViewById(R.id.tv_name);
            view.setOnClickListener(this);
        }

        public void setName(String name) {
            // A null name shows as empty text.
            tv_name.setText(name == null ? "" : name);
        }

        @Override
        public void onClick(View data) {
            // The green is painted straight onto the card without changing the ReportItem, so the
            // next bind of this row keeps green only if isSelected() is true by then.
            container.setCardBackgroundColor(context.getResources().getColor(R.color.green_300));
            if (listener != null) {
                listener.onClickAdapterReport(getAdapterPosition());
            }
        }

    }

}
