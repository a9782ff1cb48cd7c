/*
 * Renders mechanic commission report rows from Chart entries: order, brand, model, service,
 * mechanic, total, a tax-adjusted subtotal, the commission rate, the commission owed and the date.
 * The ViewHolder does the money arithmetic itself. setTv_sub_total and setTv_commission_payment
 * both call Utility.CALCULATE_PRICE_IVA with the row's tax list, total and apply flag. The payment
 * is that result multiplied by the rate over 100. The adapter passes raw values and the currency
 * symbol, shows or hides plate fields by Config.COMPANY_TYPE_BIKE, and alternates white and
 * blue_50 card backgrounds.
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
import com.teltevo.tallerbike.model.service.ItemTax;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

public class AdapterMechanicCommission extends RecyclerView.Adapter<AdapterMechanicCommission.ViewHolder> {

    /**
     * Rows are read by index on every bind. The list is held by reference, so the owner must
     * notify the adapter after changing it.
     */
    private ArrayList<Chart> item;
    private Context context;
    /**
     * The inner ViewHolder reads this symbol directly, which works because ViewHolder is a
     * non-static inner class tied to this adapter instance.
     */
    private String symbol;

    public AdapterMechanicCommission(ArrayList<Chart> item, Context context, String symbol) {
        this.item  = item;
        this.context = context;
        this.symbol = symbol;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reports_mechanic_commission, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setTv_order(String.valueOf(item.get(position).getOrder_number()));
        holder.setTv_brand(item.get(position).getBrand());
        holder.setTv_model(item.get(position).getModel());
        holder.setTv_service(item.get(position).getService());
        holder.setTv_mechanic(item.get(position).getMechanic());
        // The total is shown as stored; the subtotal next to it is derived in the holder from the
        // same value.
        holder.setTv_total(PatternFormatUtility.CURRENCY_FORMAT_POS(item.get(position).getTotal(),symbol));
        holder.setTv_sub_total(item.get(position).getTotal(), item.get(position).getTax_list(), item.get(position).is_apply_iva());
        // A percent sign is appended after formatting, so the stored commission is a percentage
        // such as 15, not a fraction; the payment setter divides it by 100.
        holder.setTv_commission(PatternFormatUtility.NUMBER_FORMAT_0(item.get(position).getCommission()) + "%");
        // Receives the same total, tax list and flag as the subtotal, so the commission is figured
        // on the very subtotal shown in the row.
        holder.setTv_commission_payment(item.get(position).getTotal(), item.get(position).getTax_list(),
                item.get(position).is_apply_iva(),item.get(position).getCommission());
        // The date arrives as one value formatted by GET_DATE_FORMAT_US_12, unlike the
        // year/month/day parts used in the generated-money rows.
        holder.setTv_date(PatternFormatUtility.GET_DATE_FORMAT_US_12(item.get(position).getDate()));
        // Both branches set a color, so a recycled card never keeps the previous row's background.
        if(position % 2 == 0) {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        }else {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.blue_50));
        }
        // Fixed plate display mode; modes 2 and 4 hide the plate fields
        switch (Config.COMPANY_TYPE_BIKE){
            // Values outside these six match no case, leaving the plate views as the recycled
            // holder last had them.
            case 1:
            case 3:
            case 5:
            case 6:
                holder.setTv_plaque_vehicle(item.get(position).getPlaque());
                break;
            case 2:
            case 4:
                holder.tv_plaque.setVisibility(View.GONE);
                holder.tv_plaque_vehicle.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return item != null ? item.size() : 0;
    }

    /**
     * Caches the row's views and exposes setters. The two money setters take raw numbers and
     * compute their text, while the rest take ready strings.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_order, tv_plaque_vehicle, tv_brand, tv_model, tv_service, tv_mechanic, tv_total, tv_date;
        private TextView tv_sub_total, tv_commission, tv_commission_payment, tv_plaque;
        private CardView container;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_order = itemView.findViewById(R.id.tv_order);
            tv_plaque_vehicle = itemView.findViewById(R.id.tv_plaque_vehicle);
            tv_brand = itemView.findViewById(R.id.tv_brand);
            tv_model = itemView.findViewById(R.id.tv_model);
            tv_service = itemView.findViewById(R.id.tv_service);
            tv_mechanic = itemView.findViewById(R.id.tv_mechanic);
            tv_total = itemView.findViewById(R.id.tv_total);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_sub_total = itemView.findViewById(R.id.tv_sub_total);
            tv_commission = itemView.findViewById(R.id.tv_commission);
            tv_commission_payment = itemView.findViewById(R.id.tv_commission_payment);
            container = itemView.findViewById(R.id.container);
            tv_plaque = itemView.findViewById(R.id.tv_plaque);
        }

        public void setTv_order(String s) {
            tv_order.setText(s);
        }

        public void setTv_plaque_vehicle(String s) {
            tv_plaque_vehicle.setText(s);
        }

        public void setTv_brand(String s) {
            tv_brand.setText(s);
        }

        public void setTv_model(String s) {
            tv_model.setText(s);
        }

        public void setTv_service(String s) {
            tv_service.setText(s);
        }

        public void setTv_mechanic(String s) {
            tv_mechanic.setText(s);
        }

        public void setTv_total(String s) {
            tv_total.setText(s);
        }

        public void setTv_date(String s) {
            tv_date.setText(s);
        }

        /**
         * Shows CALCULATE_PRICE_IVA's result for this row's taxes, total and flag, formatted with
         * the adapter's symbol.
         */
        public void setTv_sub_total(Double total, ArrayList<ItemTax> taxList, boolean b) {
            tv_sub_total.setText(PatternFormatUtility.CURRENCY_FORMAT_POS
                    (Utility.CALCULATE_PRICE_IVA(taxList, total, b), symbol));
        }

        public void setTv_commission(String s) {
            tv_commission.setText(s);
        }

        public void setTv_plaque(String s) {
            tv_plaque.setText(s);
        }

        /**
         * apply_iva is a Boolean object here, while setTv_sub_total takes a primitive boolean; the
         * bind passes is_apply_iva() to both.
         */
        public void setTv_commission_payment(Double total, ArrayList<ItemTax> taxList, Boolean apply_iva,
                                             Double commission) {
            // For example, a computed price of 200 with commission 10 gives 200 × (10 / 100) = 20.
            // Because commission is a Double, the division keeps fractional rates, so 12.5 becomes
            // 0.125.
            Double value =  Utility.CALCULATE_PRICE_IVA(taxList, total, apply_iva)   * (commission  / 100);
            tv_commission_payment.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(value, symbol));
        }

    }
}
