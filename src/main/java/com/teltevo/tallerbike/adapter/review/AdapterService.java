/*
 * Lists services as tappable cards with alternating row colours, painting selected ones green. A
 * tap paints its card green at once and reports the adapter position to the OnClickAdapterService
 * listener. On later binds, the colour comes from the service's is_selected flag.
 */
package com.teltevo.tallerbike.adapter.review;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.review.OnClickAdapterService;
import com.teltevo.tallerbike.model.service.Service;

import java.util.ArrayList;

public class AdapterService extends RecyclerView.Adapter<AdapterService.ViewHolder> {


    private ArrayList<Service> items;
    private Context context;
    private OnClickAdapterService listener;

    public AdapterService(ArrayList<Service> items, Context context, OnClickAdapterService listener) {

        this.items = items;
        this.context = context;
        this.listener = listener;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review_service, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setName(items.get(position).getName());

        // The alternating colour is set first and then overridden for a selected service; for
        // example, a selected service at position 1 first gets white and ends up green_300.
        if ((position % 2) == 0) {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.blue_50));
        } else {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        }

        if(items.get(position).is_selected()){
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


        public ViewHolder(View itemView) {
            super(itemView);

            container = (CardView) itemView.findViewById(R.id.container);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        /**
         * A null name shows as empty text.
         */
        public void setName(String name) {
            tv_name.setText(name == null ? "" : name);
        }

        @Override
        public void onClick(View v) {

            // The green is applied straight to the view so the tap shows before any rebind. If the
            // service is not marked selected by then, the next bind of this row restores the
            // alternating colour.
            container.setCardBackgroundColor(context.getResources().getColor(R.color.green_300));

            if (null != listener)
                listener.onClickAdapterService(getAdapterPosition());
        }
    }

}
