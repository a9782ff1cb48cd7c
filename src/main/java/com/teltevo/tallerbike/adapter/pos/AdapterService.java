/*
 * Lists services as tappable cards, each showing a name and a service type label, with colors
 * picked from the numeric service type id. Ids 1 to 4 each map to a light card tint with a
 * stronger strip color, and any other id falls back to white and gray. A tap reports the row's
 * adapter position to the listener, which can look up the Service at that index in the same list.
 */
package com.teltevo.tallerbike.adapter.pos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

    public AdapterService(ArrayList<Service> items, OnAdapterService listener){
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public AdapterService.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_service_pos, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterService.ViewHolder holder, int index) {
        holder.setTv_name(items.get(index).getName());
        // Sets the type label on the field directly instead of through a setter; the label text
        // comes from the item and not from the id used for coloring.
        holder.tv_service_type.setText(items.get(index).getName_service_type());
        // Colors follow the type id, not the label text, so two services with the same label but
        // different ids get different colors.
        holder.setContainer(items.get(index).getService_type_id());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView tv_name;
        private TextView tv_service_type;
        private CardView container;
        /**
         * Colored strip inside the card; setContainer always sets both views together so a
         * recycled row never keeps the colors of a previous service.
         */
        private LinearLayout ly_container;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_service_type = (TextView) itemView.findViewById(R.id.tv_service_type);
            container = (CardView) itemView.findViewById(R.id.container);
            ly_container = (LinearLayout) itemView.findViewById(R.id.ly_container);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null){
                listener.onClickAdapterService(getAdapterPosition());
            }
        }

        public void setTv_name(String name) {
            this.tv_name.setText(name);
        }

        /**
         * Id 2, for example, gives a green_50 card with a green_500 strip; 0 or 5 take the default
         * branch. The colors come from the application-wide GlobalContext resources, not the
         * view's own context.
         */
        public void setContainer(int id) {
            switch (id) {
                case 1: {
                    container.setCardBackgroundColor(GlobalContext.getInstance().getResources().getColor(R.color.blue_50));
                    ly_container.setBackgroundColor(GlobalContext.getInstance().getResources().getColor(R.color.blue_500));
                    break;
                }
                case 2: {
                    container.setCardBackgroundColor(GlobalContext.getInstance().getResources().getColor(R.color.green_50));
                    ly_container.setBackgroundColor(GlobalContext.getInstance().getResources().getColor(R.color.green_500));
                    break;
                }
                case 3: {
                    container.setCardBackgroundColor(GlobalContext.getInstance().getResources().getColor(R.color.red_50));
                    ly_container.setBackgroundColor(GlobalContext.getInstance().getResources().getColor(R.color.red_500));
                    break;
                }
                case 4: {
                    container.setCardBackgroundColor(GlobalContext.getInstance().getResources().getColor(R.color.yellow_50));
                    ly_container.setBackgroundColor(GlobalContext.getInstance().getResources().getColor(R.color.yellow_500));
                    break;
                }
                // Last branch, so ending without break does not fall through into anything.
                default: {
                    container.setCardBackgroundColor(GlobalContext.getInstance().getResources().getColor(R.color.white));
                    ly_container.setBackgroundColor(GlobalContext.getInstance().getResources().getColor(R.color.gray_500));
                }
            }
        }
    }
}
