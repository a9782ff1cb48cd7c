/*
 * Shows a selectable list of product cards in a RecyclerView, each with a name, a description, a
 * logo and a background image. Every value read from ProductRegister is an Android resource id:
 * the holder passes the ints to setText and setImageResource, which resolve them as string and
 * drawable resources. Clicks on the card and on its web, Play Store and share buttons all go to
 * one OnClickAdapter callback with the position and the clicked view's id, and the caller tells
 * them apart by that id. Selection is redrawn from getIs_select on each bind.
 */
package com.teltevo.tallerbike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.OnClickAdapter;
import com.teltevo.tallerbike.model.ProductRegister;

import java.util.ArrayList;

public class AdapterProductRegister extends RecyclerView.Adapter<AdapterProductRegister.ViewHolder> {

    private ArrayList<ProductRegister> item;
    private OnClickAdapter listener;

    public AdapterProductRegister(ArrayList<ProductRegister> item, OnClickAdapter listener) {
        this.item = item;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_register, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each field is set on every bind, because a recycled holder still shows the previous
        // position's content.
        holder.setTv_name(item.get(position).getName());
        holder.setTv_description(item.get(position).getDescription());
        holder.setImg_logo(item.get(position).getSrs_logo());
        holder.setImg_background(item.get(position).getSrs_background());
        holder.isSelect(item.get(position).getIs_select());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return item != null ? item.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_name;
        private TextView tv_description;
        private ImageView img_logo;
        private ImageView img_background;
        private LottieAnimationView anim;
        private CardView container;
        private android.graphics.drawable.Drawable cardBackground;
        private ImageButton ibtn_web;
        private ImageButton ibtn_play_store;
        private ImageButton ibtn_share;
        private Context context;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_description = itemView.findViewById(R.id.tv_description);
            img_logo = itemView.findViewById(R.id.img_logo);
            img_background = itemView.findViewById(R.id.img_background);
            anim = itemView.findViewById(R.id.anim);
            container = itemView.findViewById(R.id.container);
            // The card's original background is saved before any bind swaps it, so an unselected
            // row can get it back after the holder was used for a selected one.
            cardBackground = container.getBackground();
            ibtn_web = itemView.findViewById(R.id.ibtn_web);
            ibtn_play_store = itemView.findViewById(R.id.ibtn_play_store);
            ibtn_share = itemView.findViewById(R.id.ibtn_share);

            ibtn_web.setOnClickListener(this);
            ibtn_play_store.setOnClickListener(this);
            ibtn_share.setOnClickListener(this);

            // Kept for loading the border drawable and the white colour in isSelect.
            this.context = itemView.getContext();

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The view id tells the listener which control was pressed; a tap outside the
                // buttons passes the row view's own id.
                listener.onClickAdapter(getAdapterPosition(), view.getId());
            }
        }

        /**
         * The int is a string resource id, so TextView looks the text up instead of printing the
         * number.
         */
        public void setTv_name(int name) {
            tv_name.setText(name);
        }

        public void setTv_description(int description) {
            tv_description.setText(description);
        }

        public void setImg_logo(int img_logo) {
            this.img_logo.setImageResource(img_logo);
        }

        public void setImg_background(int img_background) {
            this.img_background.setImageResource(img_background);
        }

        /**
         * The Boolean is unboxed by the if, so getIs_select must not return null.
         */
        private void isSelect(Boolean isSelect) {

            // A selected row plays the check animation and gets the bordered background. An
            // unselected row gets the card's own background back, with its colour set to white.
            if (isSelect) {
                anim.playAnimation();
                container.setBackground(context.getResources().getDrawable(R.drawable.rectangle_transparent_border_check_anim));
            } else {
                container.setBackground(cardBackground);
                container.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            }

            // INVISIBLE hides the animation but keeps its space, so the layout does not shift
            // between the two states.
            anim.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
