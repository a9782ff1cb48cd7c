/*
 * Shows services as tinted cards with the service name and service-type name, and reports a tapped
 * card's position to OnAdapterService. The tint comes from the service_type_id through
 * setContainer, which runs on every bind. The listener may be null, in which case taps are
 * ignored.
 */
package com.teltevo.tallerbike.adapter.proforma;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.proforma.OnAdapterService;
import com.teltevo.tallerbike.model.service.Service;

import java.util.ArrayList;

public class AdapterService extends RecyclerView.Adapter<AdapterService.ViewHolder> {
    private ArrayList<Service> items;
    private OnAdapterService listener;
    private int option;

    public AdapterService(ArrayList<Service> items, OnAdapterService listener, int option) {
        this.items = items;
        this.listener = listener;
        this.option = option;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_service_proforma, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_name.setText(items.get(position).getName());
        holder.tv_service_type.setText(items.get(position).getName_service_type());
        // The tint is set on every bind, and the default branch covers unknown types, so a
        // recycled card never keeps the previous row's color.
        holder.setContainer(items.get(position).getService_type_id());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_name;
        private TextView tv_service_type;
        private CardView container;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_service_type = itemView.findViewById(R.id.tv_service_type);
            container = itemView.findViewById(R.id.container);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (listener != null) {
                // The position passed on can be RecyclerView.NO_POSITION (-1) if the row is being
                // removed.
                listener.onClickAdapterService(getAdapterPosition());
            }
        }

        /**
         * Maps type ids to card colors: 1 blue_50, 2 green_50, 3 red_50, 4 yellow_50, and any
         * other value, including 0 or a negative id, white. For example, a service with type id 3
         * gets a red_50 card.
         */
        public void setContainer(int type_id) {
            switch (type_id) {
                case 1:
                    // Colors are resolved through the application-wide GlobalContext resources,
                    // not through the card's own context.
                    container.setCardBackgroundColor(GlobalContext.getInstance().getResources().getColor(R.color.blue_50));
                break;
                case 2:
                    container.setCardBackgroundColor(GlobalContext.getInstance().getResources().getColor(R.color.green_50));
                break;
                case 3:
                    container.setCardBackgroundColor(GlobalContext.getInstance().getResources().getColor(R.color.red_50));
                break;
                case 4:
                    container.setCardBackgroundColor(GlobalContext.getInstance().getResources().getColor(R.color.yellow_50));
                break;
                default:
                    container.setCardBackgroundColor(GlobalContext.getInstance().getResources().getColor(R.color.white));
                break;
            }
        }
    }
}
