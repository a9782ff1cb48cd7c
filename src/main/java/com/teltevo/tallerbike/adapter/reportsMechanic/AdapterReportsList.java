/*
 * Fills a two-column row for each Chart record, with option choosing which fields go into the
 * first and second columns. In option 3 the money column shows only when the user has the
 * seepricesworkshop permission. context is not passed to the constructor but taken from each
 * ViewHolder's view, which exists before any row is bound.
 */
package com.teltevo.tallerbike.adapter.reportsMechanic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.model.reportsMechanic.Chart;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

/**
 * Clase para crear el adaptador para el listado de mecánicos en los reportes.
 */

public class AdapterReportsList extends RecyclerView.Adapter<AdapterReportsList.ViewHolder> {

    /**
     * May be null; getItemCount then reports an empty list.
     */
    private ArrayList<Chart> item;
    private int option;
    /**
     * Assigned in the ViewHolder constructor; onBindViewHolder needs it only for the option 3
     * placeholder string.
     */
    private Context context;
    /**
     * Currency symbol handed to the formatter for the money column.
     */
    private String symbol;

    public AdapterReportsList(ArrayList<Chart> item, int option, String symbol) {
        this.item = item;
        this.option = option;
        this.symbol = symbol;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reports_mechanic_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Options outside 1 to 5 write neither column, so a recycled row keeps its previous text.
        switch (option) {
            case 1:
                holder.tv_value_a.setText(item.get(position).getService_name());
                holder.tv_value_b.setText(item.get(position).getAcumulated_time());
                break;
            case 5:
                holder.tv_value_a.setText(item.get(position).getId());
                holder.tv_value_b.setText(item.get(position).getDuration());
                break;
            case 3:
                // Date assembled from the separate year, month and day fields, each parsed to an
                // integer.
                holder.tv_value_a.setText(PatternFormatUtility.GET_DATE_FORMAT(Utility.GET_INTEGER_NUMBER(item.get(position).getYear()),
                        Utility.GET_INTEGER_NUMBER(item.get(position).getMonth()), Utility.GET_INTEGER_NUMBER(item.get(position).getDay())));
                // Without the permission the amount is replaced by the R.string.lines text, so the
                // value never reaches the view.
                holder.tv_value_b.setText(PermissionUser.isPermission("seepricesworkshop") ?
                        PatternFormatUtility.CURRENCY_FORMAT_POS(Utility.GET_FLOAT_NUMBER(item.get(position).getMoney()), symbol)
                        : context.getString(R.string.lines));
                break;
            case 2:
                // Option 2 formats a single date field instead of separate year, month and day.
                holder.tv_value_a.setText(PatternFormatUtility.GET_DATE_FORMAT(item.get(position).getDate()));
                holder.tv_value_b.setText(item.get(position).getOrders());
                break;
            case 4:
                holder.tv_value_a.setText(PatternFormatUtility.GET_DATE_FORMAT(Utility.GET_INTEGER_NUMBER(item.get(position).getYear()),
                        Utility.GET_INTEGER_NUMBER(item.get(position).getMonth()), Utility.GET_INTEGER_NUMBER(item.get(position).getDay())));
                holder.tv_value_b.setText(item.get(position).getServices());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return item != null ? item.size() : 0;
    }

    /**
     * Clase para el ViewHolder de los reportes
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_value_a, tv_value_b;

        /**
         * Constructor del ViewHolder de la clase
         * @param itemView
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tv_value_a = itemView.findViewById(R.id.tv_value_a);
            tv_value_b = itemView.findViewById(R.id.tv_value_b);
            // Holders are created before any bind, so context is set by the time onBindViewHolder
            // reads it.
            context = itemView.getContext();
        }
    }
}
