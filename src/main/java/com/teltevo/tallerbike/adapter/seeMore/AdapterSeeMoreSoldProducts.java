/*
 * Shows sold products as alternating-colour rows of name, quantity, fraction quantity, subtotal,
 * discount, tax and total. Whether figures appear is decided once, from the "seepricesworkshop"
 * permission, when the adapter is built. The Context used for the placeholder string is not passed
 * in; each view holder stores its own when created, before any row is bound. Tapping a row hands
 * its adapter position to the listener.
 */
package com.teltevo.tallerbike.adapter.seeMore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreSoldProducts;
import com.teltevo.tallerbike.model.product.Product;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;

import java.util.ArrayList;

public class AdapterSeeMoreSoldProducts extends RecyclerView.Adapter<AdapterSeeMoreSoldProducts.SeeMoreSoldProductsViewHolder> {
    private Context context;
    private OnAdapterSeeMoreSoldProducts listener;
    private ArrayList<Product> items;
    private String symbol;
    /**
     * Read once in the constructor, so a permission change takes effect only when a new adapter is
     * built.
     */
    private Boolean seePrices;
    public AdapterSeeMoreSoldProducts(ArrayList<Product> items, OnAdapterSeeMoreSoldProducts listener, String symbol) {
        this.items = items;
        this.listener = listener;
        this.symbol = symbol;
        // When this is false, every numeric column in every row shows the R.string.lines
        // placeholder, not a value.
        this.seePrices = (PermissionUser.isPermission("seepricesworkshop"));
    }

    @Override
    public SeeMoreSoldProductsViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_see_more_sold_products, viewGroup, false);
        return new SeeMoreSoldProductsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SeeMoreSoldProductsViewHolder holder, int position) {
        holder.tv_name.setText(items.get(position).getName());
        // Quantities go through NUMBER_FORMAT without the currency symbol; the four money columns
        // below use CURRENCY_FORMAT_POS with the symbol given to the constructor.
        holder.tv_quantity.setText(seePrices
                ? PatternFormatUtility.NUMBER_FORMAT(items.get(position).getQuantity())
                : context.getString(R.string.lines));
        holder.tv_quantity_fragment.setText(seePrices
                ? PatternFormatUtility.NUMBER_FORMAT(items.get(position).getQuantity_fragment())
                : context.getString(R.string.lines));
        holder.tv_sub_total.setText(seePrices
                ? PatternFormatUtility.CURRENCY_FORMAT_POS(items.get(position).getSub_total(), symbol)
                : context.getString(R.string.lines));
        holder.tv_discount.setText(seePrices
                ? PatternFormatUtility.CURRENCY_FORMAT_POS(items.get(position).getDiscount(), symbol)
                : context.getString(R.string.lines));
        holder.tv_tax.setText(seePrices
                ? PatternFormatUtility.CURRENCY_FORMAT_POS(items.get(position).getTax(), symbol)
                : context.getString(R.string.lines));
        holder.tv_total.setText(seePrices
                ? PatternFormatUtility.CURRENCY_FORMAT_POS(items.get(position).getTotal(), symbol)
                : context.getString(R.string.lines));
        // Even positions get the white background and odd positions the light gray one, so rows 0,
        // 1, 2 show white, gray, white.
        if (position % 2 == 0) {
            holder.ly_sold_products.setBackgroundResource(R.drawable.selectable_white_item);
        } else {
            holder.ly_sold_products.setBackgroundResource(R.drawable.selectable_gray_light);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, but onBindViewHolder indexes items directly and expects a
        // non-null list.
        return items == null ? 0: items.size();
    }

    public class SeeMoreSoldProductsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout ly_sold_products;
        private TextView tv_name , tv_quantity , tv_quantity_fragment , tv_sub_total , tv_discount , tv_tax , tv_total;
        public SeeMoreSoldProductsViewHolder(View itemView) {
            super(itemView);
            ly_sold_products = itemView.findViewById(R.id.ly_sold_products);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_quantity = itemView.findViewById(R.id.tv_quantity);
            tv_quantity_fragment = itemView.findViewById(R.id.tv_quantity_fragment);
            tv_sub_total = itemView.findViewById(R.id.tv_sub_total);
            tv_discount = itemView.findViewById(R.id.tv_discount);
            tv_tax = itemView.findViewById(R.id.tv_tax);
            tv_total = itemView.findViewById(R.id.tv_total);

            // Sets the adapter-wide context that onBindViewHolder uses for the placeholder text;
            // creation of any holder precedes its binding, so the field is set before it is read.
            context = itemView.getContext();
            // Only the row's root LinearLayout receives clicks.
            ly_sold_products.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is being
            // removed or rebound, and that value is forwarded unchanged.
            listener.onClickAdapterSeeMoreSoldProducts(getAdapterPosition());
        }
    }
}
