/*
 * Shows repair orders as tappable cards with order number, vehicle details, status, product and
 * service totals, and client. The fixed value Config.COMPANY_TYPE_BIKE decides the vehicle icon
 * and whether plate and year are shown. Totals use the order's currency symbol, or the default
 * currency's when that is empty. A tap passes only the row position to the listener given at
 * construction.
 */
package com.teltevo.tallerbike.adapter.pos;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.pos.OnAdapterOrder;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.ResourceStringUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

public class AdapterPosRepairOrder extends RecyclerView.Adapter<AdapterPosRepairOrder.RepairOrderHolder> {

    private ArrayList<RepairOrder> items;
    private OnAdapterOrder listener;
    /**
     * Used for orders with no symbol of their own; it must be non-null whenever such an order is
     * bound.
     */
    private Currency currencyDefault;

    public AdapterPosRepairOrder(ArrayList<RepairOrder> items, OnAdapterOrder listener, Currency currencyDefault) {
        this.items = items;
        this.listener = listener;
        this.currencyDefault = currencyDefault;
    }

    @NonNull
    @Override
    public RepairOrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pos_order_choose, parent, false);
        return new RepairOrderHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RepairOrderHolder holder, int position) {
        // Each order must have a vehicle, since model and year are read from getVehicle without a
        // check.
        holder.setOrder_id(items.get(position).getOrder_number(), items.get(position).is_carwash());
        holder.setPlaque(items.get(position).getPlaque());
        holder.setBrand(items.get(position).getBrand());
        holder.setModel(items.get(position).getVehicle().getModel_name());
        holder.setYear(items.get(position).getVehicle().getYear());
        holder.setStatus(items.get(position).getStep_id());
        // Product and service totals share the order's symbol but are shown in separate fields.
        holder.setPriceProduct(items.get(position).getTotal_product_price(), items.get(position).getSymbol());
        holder.setPriceService(items.get(position).getTotal_repair_price(), items.get(position).getSymbol());
        holder.setClient_name(items.get(position).getClient_name());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class RepairOrderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_order_id, tv_plaque, tv_brand, tv_model, tv_year, tv_status, tv_price_service, tv_price_product, tv_client_name;
        private Context context;

        public RepairOrderHolder(@NonNull View view) {
            super(view);
            tv_order_id = view.findViewById(R.id.tv_order_id);
            tv_plaque = view.findViewById(R.id.tv_plaque);
            tv_brand = view.findViewById(R.id.tv_brand);
            tv_model = view.findViewById(R.id.tv_model);
            tv_year = view.findViewById(R.id.tv_year);
            tv_status = view.findViewById(R.id.tv_status);
            tv_price_service = view.findViewById(R.id.tv_price_service);
            tv_price_product = view.findViewById(R.id.tv_price_product);
            tv_client_name = view.findViewById(R.id.tv_client_name);
            context = view.getContext();
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only the position is sent; the listener resolves the order from its own list.
            if (listener != null) {
                listener.onClickAdapterOrder(getAdapterPosition());
            }
        }

        /**
         * Carwash orders get a green flag and the carwash icon. Other orders get a blue flag and
         * the vehicle icon for the variant: 1 or 3 car, 2 or 4 bicycle, 5 or 6 motorcycle. Any
         * other variant keeps whatever icon the recycled view had.
         */
        public void setOrder_id(int order_id, boolean is_carwash) {
            tv_order_id.setText(String.valueOf(order_id));
            if (is_carwash) {
                tv_order_id.setBackgroundResource(R.drawable.ic_flag_green);
                setDrawableLeft(R.drawable.ic_carwash_gray);
            } else {
                tv_order_id.setBackgroundResource(R.drawable.ic_flag_blue);
                // fixed app variant selects the vehicle icon
                switch (Config.COMPANY_TYPE_BIKE) {
                    case 1:
                    case 3:
                        setDrawableLeft(R.drawable.ic_car_repair_gray);
                        break;
                    case 2:
                    case 4:
                        setDrawableLeft(R.drawable.ic_bicycle_gray);
                        break;
                    case 5:
                    case 6:
                        setDrawableLeft(R.drawable.ic_moto_repair_gray);
                        break;
                }
            }
        }

        /**
         * setCompoundDrawables draws the drawable at its current bounds, so bounds are set to its
         * intrinsic size first, otherwise it would have zero size. The icon goes on the left of
         * the order number.
         */
        private void setDrawableLeft(int icon) {
            if (context != null) {
                Drawable d = context.getResources().getDrawable(icon);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                tv_order_id.setCompoundDrawables(d, null, null, null);
            }
        }

        /**
         * Variants 1, 3, 5 and 6 show the plate with three leading spaces, or empty text when
         * there is none. Variants 2 and 4 hide the field. Since the variant is fixed, no row ever
         * needs to show it again.
         */
        public void setPlaque(String plaque) {
            switch (Config.COMPANY_TYPE_BIKE) {
                case 1:
                case 3:
                case 5:
                case 6:
                    tv_plaque.setText(Utility.IS_EMPTY_OR_NULL(plaque) ? "" : "   " + plaque);
                    break;
                case 2:
                case 4:
                    tv_plaque.setVisibility(View.GONE);
                    break;
            }
        }

        public void setBrand(String brand) {
            tv_brand.setText(Utility.IS_EMPTY_OR_NULL(brand) ? "" : brand);
        }

        public void setModel(String model) {
            tv_model.setText(Utility.IS_EMPTY_OR_NULL(model) ? "" : model);
        }

        /**
         * A year of zero or below shows empty text. Variants 2 and 4 hide the field.
         */
        public void setYear(int year) {
            switch (Config.COMPANY_TYPE_BIKE) {
                case 1:
                case 3:
                case 5:
                case 6:
                    tv_year.setText(year > 0 ? String.valueOf(year) : "");
                    break;
                case 2:
                case 4:
                    tv_year.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * The step id is turned into display text by ResourceStringUtility.
         */
        public void setStatus(int step_id) {
            tv_status.setText(ResourceStringUtility.getOrderStepId(step_id));
        }

        /**
         * The text is the product label, the symbol and the rounded total, separated by spaces,
         * e.g. the label, "$", then NUMBER_FORMAT_ROUND(totalProducts). An empty or null symbol is
         * replaced with the default currency's symbol.
         */
        public void setPriceProduct(Double totalProducts, String symbol) {
            tv_price_product.setText(String.format("%s %s %s", context.getResources().getString(R.string.product), Utility.IS_EMPTY_OR_NULL(symbol) ? currencyDefault.getSymbol() : symbol, PatternFormatUtility.NUMBER_FORMAT_ROUND(totalProducts)));
        }

        /**
         * Same format as the product total, with the service label and the repair total.
         */
        public void setPriceService(Double totalServices, String symbol) {
            tv_price_service.setText(String.format("%s %s %s", context.getResources().getString(R.string.service), Utility.IS_EMPTY_OR_NULL(symbol) ? currencyDefault.getSymbol() : symbol, PatternFormatUtility.NUMBER_FORMAT_ROUND(totalServices)));
        }

        public void setClient_name(String name) {
            tv_client_name.setText(name);
        }

    }

}
