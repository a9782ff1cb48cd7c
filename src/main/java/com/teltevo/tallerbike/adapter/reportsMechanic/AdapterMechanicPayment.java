/*
 * Fills each card row of a mechanic payment report from a Chart: order id, plate, brand, model,
 * service, mechanic, payment amount, duration and date. onBindViewHolder writes straight into the
 * holder's TextViews. The payment is the only money value and is formatted with the symbol given
 * at construction. The duration text is shown as the Chart supplies it. Plate views depend on
 * Config.COMPANY_TYPE_BIKE, and rows alternate white and blue_50 by position.
 */
package com.teltevo.tallerbike.adapter.reportsMechanic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.reportsMechanic.Chart;
import com.teltevo.tallerbike.utility.PatternFormatUtility;

import java.util.ArrayList;

public class AdapterMechanicPayment extends RecyclerView.Adapter<AdapterMechanicPayment.ViewHolder> {

    /**
     * Held by reference and read by index on each bind, so the owner must notify the adapter after
     * changing it.
     */
    private ArrayList<Chart> item;
    private Context context;
    /**
     * Currency symbol used only for the payment column.
     */
    private String symbol;

    public AdapterMechanicPayment(ArrayList<Chart> item, Context context, String symbol) {
        this.item  = item;
        this.context = context;
        this.symbol = symbol;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to its parent itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_reports_mechanic_payment, parent, false);
        return new AdapterMechanicPayment.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // This report shows getOrder_id, whereas the other report rows show getOrder_number;
        // String.valueOf turns it into text for setText.
        holder.tv_order.setText(String.valueOf(item.get(position).getOrder_id()));
        // Fixed plate display mode; modes 2 and 4 hide the plate fields
        switch (Config.COMPANY_TYPE_BIKE){
            // Values outside these six match no case, so the plate views keep the recycled
            // holder's previous state.
            case 1:
            case 3:
            case 5:
            case 6:
                holder.tv_plaque_vehicle.setText(item.get(position).getPlaque());
                break;
            case 2:
            case 4:
                holder.tv_plaque.setVisibility(View.GONE);
                holder.tv_plaque_vehicle.setVisibility(View.GONE);
                break;
        }
        holder.tv_brand.setText(item.get(position).getBrand());
        holder.tv_model.setText(item.get(position).getModel());
        holder.tv_service.setText(item.get(position).getService());
        holder.tv_mechanic.setText(item.get(position).getMechanic());
        // Payment is formatted directly with no tax adjustment and no permission check.
        holder.tv_payment.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(item.get(position).getPayment(),symbol));
        // Duration is displayed exactly as the Chart gives it, without formatting.
        holder.tv_duration.setText(item.get(position).getDuration());
        holder.tv_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_12(item.get(position).getDate()));
        // Even rows white and odd rows blue_50; setting both cases keeps recycled cards from
        // carrying the wrong shade.
        if(position % 2 == 0) {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        }else {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.blue_50));
        }
    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty so the view shows nothing instead of failing.
        return item != null ? item.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_order, tv_plaque_vehicle, tv_brand, tv_model, tv_service, tv_mechanic,
                tv_payment, tv_duration, tv_date, tv_plaque;
        private CardView container;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_order = itemView.findViewById(R.id.tv_order);
            tv_plaque_vehicle = itemView.findViewById(R.id.tv_plaque_vehicle);
            tv_brand = itemView.findViewById(R.id.tv_brand);
            tv_model = itemView.findViewById(R.id.tv_model);
            tv_service = itemView.findViewById(R.id.tv_service);
            tv_mechanic = itemView.findViewById(R.id.tv_mechanic);
            tv_payment = itemView.findViewById(R.id.tv_payment);
            tv_duration = itemView.findViewById(R.id.tv_duration);
            tv_date = itemView.findViewById(R.id.tv_date);
            container = itemView.findViewById(R.id.container);
            tv_plaque = itemView.findViewById(R.id.tv_plaque);
        }
    }
}
