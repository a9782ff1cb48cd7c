/*
 * Lists products as rows with name, quantity, fractional quantity, sub total, discount, tax and
 * total. Apart from the name, every value, quantities included, is replaced by the R.string.lines
 * text unless the price permission was granted when the adapter was built. The Context for that
 * text is stored on the adapter by each view holder. A tap on a row's layout reports its position
 * to the listener.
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
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMorePopularProduct;
import com.teltevo.tallerbike.model.product.Product;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;

import java.util.ArrayList;

public class AdapterSeeMorePopularProduct extends RecyclerView.Adapter<AdapterSeeMorePopularProduct.SeeMorePopularProductViewHolder> {
    private Context context;
    /**
     * Held by reference and indexed directly by row position; null counts as an empty list.
     */
    private ArrayList<Product> items;
    private OnAdapterSeeMorePopularProduct listener;
    /**
     * Fixed at construction; it hides quantities as well as amounts, not just prices.
     */
    private Boolean seePrices;

    public AdapterSeeMorePopularProduct(ArrayList<Product> items, OnAdapterSeeMorePopularProduct listener) {
        this.items = items;
        this.listener = listener;
        seePrices = PermissionUser.isPermission("seepricesworkshop");
    }

    public class SeeMorePopularProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout ly_popular_product;
        private TextView tv_name;
        private TextView tv_quantity;
        private TextView tv_quantity_fragment;
        private TextView tv_sub_total;
        private TextView tv_discount;
        private TextView tv_tax;
        private TextView tv_total;

        /**
         * Ui item
         */
        public SeeMorePopularProductViewHolder(View view) {
            super(view);
            ly_popular_product = (LinearLayout) view.findViewById(R.id.ly_popular_product);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_quantity = (TextView) view.findViewById(R.id.tv_quantity);
            tv_quantity_fragment = (TextView) view.findViewById(R.id.tv_quantity_fragment);
            tv_sub_total = (TextView) view.findViewById(R.id.tv_sub_total);
            tv_discount = (TextView) view.findViewById(R.id.tv_discount);
            tv_tax = (TextView) view.findViewById(R.id.tv_tax);
            tv_total = (TextView) view.findViewById(R.id.tv_total);
            // The listener sits on ly_popular_product rather than the root view, so only taps on
            // that layout are reported.
            ly_popular_product.setOnClickListener(this);
            // Each holder writes its view's context to the shared adapter field, which
            // onBindViewHolder then reads for the placeholder string.
            context = view.getContext();
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition may return RecyclerView.NO_POSITION (-1) while data changes are
            // pending, and the listener gets that value as is.
            listener.onClickAdapterSeeMorePopularProduct(getAdapterPosition());
        }
    }

    @NonNull
    @Override
    public SeeMorePopularProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_see_more_popular_product, parent, false);
        return new SeeMorePopularProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SeeMorePopularProductViewHolder holder, final int position) {
        holder.tv_name.setText(items.get(position).getName());
        // Both quantity fields go through NUMBER_FORMAT and follow the same permission rule as the
        // amounts.
        holder.tv_quantity.setText(seePrices ? PatternFormatUtility.NUMBER_FORMAT(items.get(position).getQuantity()) : context.getString(R.string.lines));
        holder.tv_quantity_fragment.setText(seePrices ? PatternFormatUtility.NUMBER_FORMAT(items.get(position).getQuantity_fragment()) : context.getString(R.string.lines));
        // These amounts use CURRENCY_FORMAT with no symbol argument, unlike the order adapters,
        // which pass a symbol to CURRENCY_FORMAT_POS.
        holder.tv_sub_total.setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT(items.get(position).getSub_total()) : context.getString(R.string.lines));
        holder.tv_discount.setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT(items.get(position).getDiscount()) : context.getString(R.string.lines));
        holder.tv_tax.setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT(items.get(position).getTax()) : context.getString(R.string.lines));
        holder.tv_total.setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT(items.get(position).getTotal()) : context.getString(R.string.lines));
        // Alternating backgrounds: even positions white, odd positions light gray.
        if (position % 2 == 0) {
            holder.ly_popular_product.setBackgroundResource(R.drawable.selectable_white_item);
        } else {
            holder.ly_popular_product.setBackgroundResource(R.drawable.selectable_gray_light);
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero for a null list, so binding never runs against it.
        return items != null ? items.size() : 0;
    }
}
