/*
 * Shows sale items as tappable cards with name, price, tax label, stock quantity and a photo.
 * onBindViewHolder sends each PosItem field to its own setter in the holder. The holder uses the
 * item view's context to resolve colors and strings and to load the photo with Glide. A tap sends
 * the position and the PosItem to the listener given at construction.
 */
package com.teltevo.tallerbike.adapter.pos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.pos.OnAdapterPosItemChoose;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.model.pos.PosItem;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

public class AdapterPosProduct extends RecyclerView.Adapter<AdapterPosProduct.CreditViewHolder>{

    /**
     * Held by reference; the listener gets elements of this same list.
     */
    private ArrayList<PosItem> items;
    private OnAdapterPosItemChoose listener;

    public AdapterPosProduct(ArrayList<PosItem> items, OnAdapterPosItemChoose listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CreditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_choose, parent, false);
        return new CreditViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterPosProduct.CreditViewHolder holder, int position) {
        // Each field is read again from the list at this position; there is no cached copy per
        // row.
        holder.setTv_name(items.get(position).getName());
        holder.setTv_price(items.get(position).getPrice());
        holder.setTv_apply_iva(items.get(position).is_apply_iva());
        holder.setTv_quantity(items.get(position).getQuantity());
        holder.setPhoto(items.get(position).getPhoto_url());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class CreditViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_name, tv_price, tv_apply_iva, tv_quantity;
        private ImageView img_photo;
        /**
         * Taken once from the item view and used for resources and Glide, so it lives as long as
         * the view.
         */
        private Context context;

        public CreditViewHolder(@NonNull View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            tv_price = view.findViewById(R.id.tv_price);
            tv_apply_iva = view.findViewById(R.id.tv_apply_iva);
            tv_quantity = view.findViewById(R.id.tv_quantity);
            img_photo = view.findViewById(R.id.img_photo);
            context = view.getContext();
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position is read when the tap happens, so the item matches the row even
                // after items above it were added or removed and notified.
                listener.onClickAdapterPosProduct(getAdapterPosition(), items.get(getAdapterPosition()));
            }
        }

        public void setTv_name(String name) {
            tv_name.setText(name);
        }

        public void setTv_price(Double price) {
            tv_price.setText(PatternFormatUtility.CURRENCY_FORMAT_COVERSION(price));
        }

        /**
         * Unboxing the Boolean means it must not be null; true shows the taxed label and false the
         * exempt one.
         */
        public void setTv_apply_iva(Boolean apply_iva) {
            tv_apply_iva.setText(apply_iva? R.string.taxed_short: R.string.exempt_short);
        }

        /**
         * Stock below one unit, or unknown stock, is shown in red, and anything else in white. For
         * example 0.5 gives red and 3 gives white. The color is set on every bind because a
         * recycled row keeps its old color.
         */
        public void setTv_quantity(Double quantity) {
            if (quantity == null) {
                tv_quantity.setTextColor(context.getResources().getColor(R.color.red_700));
            } else {
                if (quantity < 1) {
                    tv_quantity.setTextColor(context.getResources().getColor(R.color.red_700));
                } else {
                    tv_quantity.setTextColor(context.getResources().getColor(R.color.white));
                }
            }
            // The text is the formatted quantity, a space, then the unit string, formatted even
            // when the quantity is null.
            tv_quantity.setText(String.format("%s %s", PatternFormatUtility.NUMBER_FORMAT(quantity), context.getResources().getString(R.string.uni)));
        }

        public void setPhoto(String img_url) {
            // Without a file name the default box image is set directly, with no request.
            // Otherwise the URL is the photo base, then "200/", then the name, e.g. "a.jpg" gives
            // base + "200/a.jpg". The same box image shows while loading and if loading fails.
            if (Utility.IS_EMPTY_OR_NULL(img_url)) {
                img_photo.setImageResource(R.drawable.box_default);
            } else {
                Glide.with(context)
                        .load(img_url != null ? ApiConstant.URL_GET_PRODUCTO_PHOTO + "200/" + img_url : "")
                        .placeholder(R.drawable.box_default)
                        .error(R.drawable.box_default)
                        .into(img_photo);
            }
        }

    }

}
