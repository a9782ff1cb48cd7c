/*
 * Shows MechanicsByService entries as RecyclerView rows using
 * item_see_more_mechanical_performance, with order number, name, service, status and duration as
 * plain text on alternating backgrounds. Taps go to OnAdapterSeeMoreMechanicalPerformance as the
 * tapped row's adapter position, and the caller looks up the entry in its own list. No Context or
 * permission check is needed because nothing here is hidden or formatted.
 */
package com.teltevo.tallerbike.adapter.seeMore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreMechanicalPerformance;
import com.teltevo.tallerbike.model.graphic.MechanicsByService;

import java.util.ArrayList;

public class AdapterSeeMoreMechanicalPerformance extends RecyclerView.Adapter<AdapterSeeMoreMechanicalPerformance.SeeMoreMechanicalPerformanceViewHolder> {
    /**
     * The adapter keeps the caller's list reference, so both see the same list. Edits to it appear
     * only after a notify call on this adapter.
     */
    ArrayList<MechanicsByService> items;
    private OnAdapterSeeMoreMechanicalPerformance listener;

    public AdapterSeeMoreMechanicalPerformance(
            ArrayList<MechanicsByService> items,
            OnAdapterSeeMoreMechanicalPerformance listener) {

        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SeeMoreMechanicalPerformanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_see_more_mechanical_performance, parent, false);
        return new SeeMoreMechanicalPerformanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SeeMoreMechanicalPerformanceViewHolder holder, int position) {
        // String.valueOf turns the order number into text, because a bare int passed to setText
        // would be treated as a string resource id.
        holder.tv_order_id.setText(String.valueOf(items.get(position).getOrder_number()));
        holder.tv_name.setText(items.get(position).getName());
        holder.tv_service.setText(items.get(position).getService());
        holder.tv_status_name.setText(items.get(position).getStatus_name());
        holder.tv_duration.setText(items.get(position).getDuration());

        //striped
        if (position % 2 == 0) {
            holder.ly_mechanical_performance.setBackgroundResource(R.drawable.selectable_white_item);
        } else {
            holder.ly_mechanical_performance.setBackgroundResource(R.drawable.selectable_gray_light);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so an adapter created before data arrives shows no rows.
        return items != null ? items.size() : 0;
    }

    public class SeeMoreMechanicalPerformanceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_order_id, tv_name, tv_service, tv_status_name, tv_duration;
        private final LinearLayout ly_mechanical_performance;

        public SeeMoreMechanicalPerformanceViewHolder(View view) {
            super(view);
            ly_mechanical_performance = (LinearLayout) view.findViewById(R.id.ly_mechanical_performance);
            tv_order_id = view.findViewById(R.id.tv_order_id);
            tv_name = view.findViewById(R.id.tv_name);
            tv_service = view.findViewById(R.id.tv_service);
            tv_status_name = view.findViewById(R.id.tv_status_name);
            tv_duration = view.findViewById(R.id.tv_duration);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the position RecyclerView holds at click time, which is NO_POSITION (-1)
            // while the row awaits a layout pass.
            listener.onClickAdapterSeeMoreMechanicalPerformance(getAdapterPosition());
        }
    }
}
