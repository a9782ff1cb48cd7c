/*
 * Lists MinStockNegative entries as striped RecyclerView rows using
 * item_see_more_min_stock_negative and forwards taps by position to
 * OnAdapterSeeMoreMinStockNegative. The seepricesworkshop permission is read once at construction
 * into seePrices. During binding, that flag decides whether price, discount, minimum stock and
 * quantity show formatted values or the R.string.lines placeholder. Max discount, category, name,
 * brand, description and company name are shown whatever the permission. Holder constructors store
 * their view's Context in the shared context field, which supplies that placeholder when binding.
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
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreMinStockNegative;
import com.teltevo.tallerbike.model.graphic.MinStockNegative;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;

import java.util.ArrayList;

public class AdapterSeeMoreMinStockNegative extends RecyclerView.Adapter<AdapterSeeMoreMinStockNegative.SeeMoreMinStockNegativeViewHolder> {
    /**
     * Package-private and held by reference, so the owner and the adapter share one list, and
     * edits need a notify call before rows change.
     */
    ArrayList<MinStockNegative> minStockNegativeList;
    private OnAdapterSeeMoreMinStockNegative listener;
    /**
     * Filled from the first created holder's view. It is null until then, which is harmless
     * because no row is bound before its holder exists.
     */
    private Context context;
    /**
     * Computed once, so a permission change takes effect only when a new adapter is built.
     */
    private Boolean seePrices;

    public AdapterSeeMoreMinStockNegative(
            ArrayList<MinStockNegative> minStockNegativeList,
            OnAdapterSeeMoreMinStockNegative listener) {

        this.minStockNegativeList = minStockNegativeList;
        this.listener = listener;
        seePrices = PermissionUser.isPermission("seepricesworkshop");
    }

    @NonNull
    @Override
    public SeeMoreMinStockNegativeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_see_more_min_stock_negative, parent, false);
        return new SeeMoreMinStockNegativeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SeeMoreMinStockNegativeViewHolder holder, int position) {
        // Max discount and category skip the permission check. String.valueOf renders them as
        // text, which also keeps a numeric value from being read as a resource id.
        holder.tv_max_discount.setText(String.valueOf(minStockNegativeList.get(position).getMax_discount()));
        holder.tv_category.setText(String.valueOf(minStockNegativeList.get(position).getCategory()));
        holder.tv_name.setText(minStockNegativeList.get(position).getName());
        // Price and discount go through CURRENCY_FORMAT and the two counts through NUMBER_FORMAT.
        // All four give way to the lines placeholder when seePrices is false.
        holder.tv_price.setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT(minStockNegativeList.get(position).getPrice()) : context.getString(R.string.lines));
        holder.tv_discount.setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT(minStockNegativeList.get(position).getDiscount()) : context.getString(R.string.lines));
        holder.tv_stock_min.setText(seePrices ? PatternFormatUtility.NUMBER_FORMAT(minStockNegativeList.get(position).getStock_min()) : context.getString(R.string.lines));
        holder.tv_quantity.setText(seePrices ? PatternFormatUtility.NUMBER_FORMAT(minStockNegativeList.get(position).getQuantity()) : context.getString(R.string.lines));
        holder.tv_brand.setText(minStockNegativeList.get(position).getBrand());
        holder.tv_description.setText(minStockNegativeList.get(position).getDescription());
        holder.tv_company_name.setText(minStockNegativeList.get(position).getCompany_name());

        //striped
        if (position % 2 == 0) {
            holder.ly_min_stock_negative.setBackgroundResource(R.drawable.selectable_white_item);
        } else {
            holder.ly_min_stock_negative.setBackgroundResource(R.drawable.selectable_gray_light);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return minStockNegativeList != null ? minStockNegativeList.size() : 0;
    }

    public class SeeMoreMinStockNegativeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_max_discount;
        public TextView tv_category;
        public TextView tv_name;
        public TextView tv_price;
        public TextView tv_discount;
        public TextView tv_stock_min;
        public TextView tv_quantity;
        public TextView tv_brand;
        public TextView tv_description;
        public TextView tv_company_name;
        private final LinearLayout ly_min_stock_negative;

        public SeeMoreMinStockNegativeViewHolder(View view) {
            super(view);
            ly_min_stock_negative = (LinearLayout) view.findViewById(R.id.ly_min_stock_negative);
            tv_max_discount = view.findViewById(R.id.tv_max_discount);
            tv_category = view.findViewById(R.id.tv_category);
            tv_name = view.findViewById(R.id.tv_name);
            tv_price = view.findViewById(R.id.tv_price);
            tv_discount = view.findViewById(R.id.tv_discount);
            tv_stock_min = view.findViewById(R.id.tv_stock_min);
            tv_quantity = view.findViewById(R.id.tv_quantity);
            tv_brand = view.findViewById(R.id.tv_brand);
            tv_description = view.findViewById(R.id.tv_description);
            tv_company_name = view.findViewById(R.id.tv_company_name);
            // Runs before this holder is first bound, so the placeholder lookup in
            // onBindViewHolder finds a context.
            context = view.getContext();
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Sends the position RecyclerView reports at tap time, which is NO_POSITION (-1) while
            // the row is pending removal or update.
            listener.onClickAdapterSeeMoreMinStockNegative(getAdapterPosition());
        }
    }
}
