/*
 * Binds each Chart entry of a generated-money report into a card row of a RecyclerView. Each row
 * shows order number, plate, brand, model, date, client and service name, then quantity, unit
 * price, total and payment, plus a gain computed as money minus payment. The constructor runs a
 * permission check once and stores it in seePrices. Each bind then either shows the figures or
 * replaces them with the lines placeholder string. Plate views are filled or hidden according to
 * Config.COMPANY_TYPE_BIKE, and rows alternate white and blue_50 backgrounds by position.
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
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

public class AdapterGeneratedMoney extends RecyclerView.Adapter<AdapterGeneratedMoney.ViewHolder>{

    /**
     * Rows are read by index on every bind. The list is held by reference, so the owner must
     * notify the adapter after changing its size or contents.
     */
    private ArrayList<Chart> item;
    private Context context;
    /**
     * Currency symbol passed to every CURRENCY_FORMAT_POS call in this adapter.
     */
    private String symbol;
    /**
     * Captured once at construction, so a later change in the permission is not seen until a new
     * adapter is built.
     */
    private Boolean seePrices;

    public AdapterGeneratedMoney(ArrayList<Chart> item, Context context, String symbol) {
        this.item  = item;
        this.context = context;
        this.symbol = symbol;
        seePrices = PermissionUser.isPermission("seepricesworkshop");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; attaching
        // here would add it to the parent twice.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reports_generated_money, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // String.valueOf makes sure setText receives text whatever type the getter returns. A bare
        // int would be read by TextView as a string resource id.
        holder.tv_order.setText(String.valueOf(item.get(position).getOrder_number()));
        // Fixed plate display mode; modes 2 and 4 hide the plate fields
        switch (Config.COMPANY_TYPE_BIKE){
            // Values outside these six match no case, so the plate views keep whatever text and
            // visibility the recycled holder last had.
            case 1:
            case 3:
            case 5:
            case 6:
                holder.tv_plaque_vehicle .setText(item.get(position).getPlaque());
                break;
            case 2:
            case 4:
                // GONE also releases the views' layout space, so the remaining fields close up.
                holder.tv_plaque.setVisibility(View.GONE);
                holder.tv_plaque_vehicle.setVisibility(View.GONE);
                break;
        }
        holder.tv_brand.setText(item.get(position).getBrand());
        holder.tv_model.setText(item.get(position).getModel());
        // Year, month and day are each converted with GET_INTEGER_NUMBER before GET_DATE_FORMAT
        // builds the date text from the three parts.
        holder.tv_date.setText(PatternFormatUtility.GET_DATE_FORMAT
                (Utility.GET_INTEGER_NUMBER(item.get(position).getYear()),
                        Utility.GET_INTEGER_NUMBER(item.get(position).getMonth()),
                        Utility.GET_INTEGER_NUMBER(item.get(position).getDay()) ));

        holder.tv_client.setText(item.get(position).getClient());
        holder.tv_service.setText(item.get(position).getName());
        // When seePrices is false, each of the figure columns here shows the lines string instead
        // of the value.
        holder.tv_quantity.setText(seePrices ? PatternFormatUtility.NUMBER_FORMAT(item.get(position).getQuantity())
                : context.getString(R.string.lines));
        holder.tv_price_unit.setText(seePrices ? PatternFormatUtility
                .CURRENCY_FORMAT_POS(item.get(position).getPrice(), symbol )
                : context.getString(R.string.lines));
        // The total comes from getMoney through GET_DOUBLE_NUMBER, while unit price and payment
        // are handed to the formatter as they are.
        holder.tv_total.setText(seePrices ? PatternFormatUtility
                .CURRENCY_FORMAT_POS(Utility.GET_DOUBLE_NUMBER(item.get(position).getMoney()), symbol )
                : context.getString(R.string.lines));
        holder.tv_workface.
                setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS( item.get(position).getPayment(), symbol)
                        : context.getString(R.string.lines));
        // Gain is money minus payment; for example, money 150 and payment 100 give 50. It is
        // computed either way, since its sign sets the text color below.
        Double gain = Utility.GET_DOUBLE_NUMBER(item.get(position).getMoney()) - item.get(position).getPayment();
        holder.tv_gain.setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(gain, symbol) : context.getString(R.string.lines));
        // Only a strictly positive gain is green; zero or a loss is red, so 100 − 100 = 0 shows
        // red. The color is applied whether or not the figure is visible.
        if(gain > 0){
            holder.tv_gain.setTextColor(context.getResources().getColor(R.color.green_500));
        }else{
            holder.tv_gain.setTextColor(context.getResources().getColor(R.color.red_700));
        }
        // Even positions get white and odd get blue_50. Both branches set a color, so a recycled
        // card never keeps the previous row's shade.
        if(position % 2 == 0) {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        }else {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.blue_50));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing on size().
        return item != null ? item.size() : 0;
    }

    /**
     * Looks up each row view once per inflation, so binds reuse the references instead of
     * repeating findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_order, tv_plaque_vehicle, tv_brand, tv_model, tv_service, tv_date;
        private CardView container;
        private TextView tv_quantity, tv_price_unit, tv_total, tv_workface, tv_gain, tv_client, tv_plaque;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_order = itemView.findViewById(R.id.tv_order);
            tv_plaque_vehicle = itemView.findViewById(R.id.tv_plaque_vehicle);
            tv_brand = itemView.findViewById(R.id.tv_brand);
            tv_model = itemView.findViewById(R.id.tv_model);
            tv_service = itemView.findViewById(R.id.tv_service);
            tv_date = itemView.findViewById(R.id.tv_date);
            container = itemView.findViewById(R.id.container);
            tv_quantity = itemView.findViewById(R.id.tv_quantity);
            tv_price_unit = itemView.findViewById(R.id.tv_price_unit);
            tv_total = itemView.findViewById(R.id.tv_total);
            tv_workface = itemView.findViewById(R.id.tv_workface);
            tv_gain = itemView.findViewById(R.id.tv_gain);
            tv_client = itemView.findViewById(R.id.tv_client);
            tv_plaque = itemView.findViewById(R.id.tv_plaque);
        }

    }
}
