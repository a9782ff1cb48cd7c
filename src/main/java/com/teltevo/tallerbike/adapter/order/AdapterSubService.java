/*
 * Shows an order's service items as rows with a name, price, quantity, a taxed or exempt label and
 * an optional note. The option given at construction picks the mode: 0 fills the price fields, 1
 * hides them, and any other value leaves them as inflated. Whether prices may be seen and the
 * default currency symbol are both read once in the constructor.
 */
package com.teltevo.tallerbike.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

public class AdapterSubService extends RecyclerView.Adapter<AdapterSubService.ViewHolder> {

    private ArrayList<ServiceItem> items;
    private byte option;
    private Boolean seePrice;
    private Context context;
    private String symbol;

    public AdapterSubService(ArrayList<ServiceItem> items, byte option, Context context) {
        this.items = items;
        this.option = option;
        // Read once; a permission change after construction does not affect this adapter.
        seePrice = PermissionUser.isPermission("seepricesworkshop");
        this.context = context;
        symbol = PatternFormatUtility.getLocalCurrency();
    }

    /**
     * Only rows bound afterwards use the new symbol; rows already on screen keep the old one until
     * they are rebound.
     */
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sub_service, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_name.setText(items.get(position).getName());
        holder.setTv_price(items.get(position).getPrice_iva(), items.get(position).getQuantity(), items.get(position).getApply_iva(), symbol);
        holder.setTv_note(items.get(position).getNotes());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name, tv_price, tv_note, tv_quantity, tv_iva;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_note = itemView.findViewById(R.id.tv_note);
            tv_quantity = itemView.findViewById(R.id.tv_quantity);
            tv_iva = itemView.findViewById(R.id.tv_iva);
        }

        public void setTv_note(String note) {
            // Visibility is set both ways because holders are recycled; otherwise a row without
            // notes could keep an earlier row's note visible.
            if (Utility.IS_EMPTY_OR_NULL(note)) tv_note.setVisibility(View.GONE);
            else {
                tv_note.setVisibility(View.VISIBLE);
                tv_note.setText(note);
            }
        }

        public void setTv_price(Double price_iva, Double quantity, int apply_iva, String symbol) {
            switch (option) {
                case 0: // in detail order
                    // Without the seepricesworkshop permission, price and quantity both show the
                    // R.string.lines text instead of numbers.
                    tv_price.setText(
                            seePrice ? PatternFormatUtility.CURRENCY_FORMAT_POS(price_iva, symbol) : context.getText(R.string.lines)
                    );
                    tv_quantity.setText(
                            (seePrice ? (PatternFormatUtility.NUMBER_FORMAT(quantity)) : context.getText(R.string.lines))
                    );

                    // Only apply_iva equal to 1 shows the taxed label; any other value, 0
                    // included, shows the exempt label.
                    if (apply_iva == 1) tv_iva.setText(R.string.taxed_short);
                    else tv_iva.setText(R.string.exempt_short);

                    break;
                case 1: // in preview order
                    // These views are never made visible again, which holds because option is
                    // fixed for the adapter's life.
                    tv_price.setVisibility(View.GONE);
                    tv_quantity.setVisibility(View.GONE);
                    tv_iva.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
