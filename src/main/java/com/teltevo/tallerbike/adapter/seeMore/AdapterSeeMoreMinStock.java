/*
 * Renders MinStock entries as striped RecyclerView rows using item_see_more_min_stock and forwards
 * taps by position to OnAdapterSeeMoreMinStock. Whether price and quantity are shown is decided
 * once, in the constructor, from the seepricesworkshop permission. Rows bound later keep that
 * choice even if the permission changes. Holder constructors copy their view's Context into the
 * adapter's context field, which binding reads for the R.string.lines placeholder that stands in
 * for hidden values.
 */
package com.teltevo.tallerbike.adapter.seeMore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreMinStock;
import com.teltevo.tallerbike.model.graphic.MinStock;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;

import java.util.ArrayList;

public class AdapterSeeMoreMinStock extends RecyclerView.Adapter<AdapterSeeMoreMinStock.SeeMoreMinStockViewHolder> {
    private ArrayList<MinStock> items;
    private OnAdapterSeeMoreMinStock listener;
    /**
     * Written by each holder constructor and read only during binding, after at least one holder
     * exists.
     */
    private Context context;
    /**
     * Boxed flag set once in the constructor and unboxed in each ternary during binding.
     */
    private Boolean seePrices;

    public AdapterSeeMoreMinStock(
            ArrayList<MinStock> items,
            OnAdapterSeeMoreMinStock listener) {
        this.items = items;
        this.listener = listener;
        seePrices = PermissionUser.isPermission("seepricesworkshop");
    }

    @NonNull
    @Override
    public SeeMoreMinStockViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_see_more_min_stock, parent, false);
        return new SeeMoreMinStockViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SeeMoreMinStockViewHolder holder, int position) {
        holder.tv_name.setText(items.get(position).getName());
        // Price and quantity share the same flag. When it is false, both show the lines
        // placeholder instead of the CURRENCY_FORMAT or NUMBER_FORMAT output.
        holder.tv_price.setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT(items.get(position).getPrice()) : context.getString(R.string.lines));
        holder.tv_quantity.setText(seePrices ? PatternFormatUtility.NUMBER_FORMAT(items.get(position).getQuantity()): context.getString(R.string.lines));
        holder.tv_description.setText(items.get(position).getDescription());
        holder.tv_company_name.setText(items.get(position).getCompany_name());
        holder.tv_brand.setText(items.get(position).getBrand());
        holder.tv_category_name.setText(items.get(position).getCategory_name());

        //striped
        if (position % 2 == 0) {
            holder.ly_min_stock.setBackgroundResource(R.drawable.selectable_white_item);
        } else {
            holder.ly_min_stock.setBackgroundResource(R.drawable.selectable_gray_light);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return items != null ? items.size() : 0;
    }

    public class SeeMoreMinStockViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_name;
        public TextView tv_price;
        public TextView tv_quantity;
        public TextView tv_description;
        public TextView tv_company_name;
        public TextView tv_brand;
        public TextView tv_category_name;
        private final LinearLayout ly_min_stock;

        public SeeMoreMinStockViewHolder(View view) {
            super(view);
            ly_min_stock = (LinearLayout) view.findViewById(R.id.ly_min_stock);
            tv_name = view.findViewById(R.id.tv_name);
            tv_price = view.findViewById(R.id.tv_price);
            tv_quantity = view.findViewById(R.id.tv_quantity);
            tv_description = view.findViewById(R.id.tv_description);
            tv_company_name = view.findViewById(R.id.tv_company_name);
            tv_brand = view.findViewById(R.id.tv_brand);
            tv_category_name = view.findViewById(R.id.tv_category_name);

            // Runs in onCreateViewHolder, before this holder is bound, so context is set by the
            // time the placeholder string is needed.
            context = view.getContext();
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the adapter position at tap time. RecyclerView gives NO_POSITION (-1) while
            // the row is being changed.
            listener.onClickAdapterSeeMoreMinStock(getAdapterPosition());
        }
    }
}
