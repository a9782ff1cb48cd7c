/*
 * Lists saved point-of-sale orders, each row showing the order id, the client name, a formatted
 * date and the total. A tap on a row reports that row's adapter position to the listener. The
 * holder reads its values only through its setters during onBindViewHolder.
 */
package com.teltevo.tallerbike.adapter.pos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.pos.OnAdapterSalePosOrder;
import com.teltevo.tallerbike.model.pos.SalePosOrder;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

public class AdapterSalePosOrder extends RecyclerView.Adapter<AdapterSalePosOrder.RepairOrderHolder> {

    private ArrayList<SalePosOrder> items;
    private OnAdapterSalePosOrder listener;

    public AdapterSalePosOrder(ArrayList<SalePosOrder> items, OnAdapterSalePosOrder listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RepairOrderHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sale_pos_order, viewGroup, false);
        return new RepairOrderHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RepairOrderHolder holder, int position) {
        // Each field is read from the same item at this position; the id int is shown as plain
        // decimal text.
        holder.setOrder_id(items.get(position).getId());
        holder.setTv_client_name(items.get(position).getClient_name());
        holder.setTv_date(items.get(position).getDate());
        holder.setTv_price(items.get(position).getTotal(), items.get(position).getSymbol());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Inner, non-static class, so each holder reaches the adapter's listener field directly.
     */
    public class RepairOrderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_order_id;
        private TextView tv_client_name;
        private TextView tv_date;
        private TextView tv_price;

        public RepairOrderHolder(@NonNull View itemView) {
            super(itemView);

            tv_order_id = (TextView) itemView.findViewById(R.id.tv_order_id);
            tv_client_name = (TextView) itemView.findViewById(R.id.tv_client_name);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);

            itemView.setOnClickListener(this);
        }

        public void setOrder_id(int order_id) {
            this.tv_order_id.setText(String.valueOf(order_id));
        }

        public void setTv_client_name(String client_name) {
            this.tv_client_name.setText(client_name);
        }

        public void setTv_date(Date date) {
            // Every date goes through one US 12-hour pattern helper, whatever the device locale.
            this.tv_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_12(date));
        }


        public void setTv_price(Double price, String symbol) {
            // A null or empty symbol falls back to the default currency format; otherwise the
            // symbol and the rounded number are joined by one space, so "USD" and 12.5 give "USD "
            // followed by the rounded value.
            this.tv_price.setText(Utility.IS_EMPTY_OR_NULL(symbol) ? PatternFormatUtility.CURRENCY_FORMAT(price) : String.format("%s %s", symbol,PatternFormatUtility.NUMBER_FORMAT_ROUND(price)));
        }

        @Override
        public void onClick(View view) {

            if (listener != null) {
                // getAdapterPosition is the position at tap time and can be
                // RecyclerView.NO_POSITION (-1) if the row is being removed.
                listener.onClickAdapterSalePosOrder(getAdapterPosition());
            }
        }
    }
}
