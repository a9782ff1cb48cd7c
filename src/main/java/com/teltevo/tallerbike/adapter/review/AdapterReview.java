/*
 * Binds a list of Review objects to card rows in a RecyclerView, showing the review number,
 * vehicle brand, client name, formatted creation date, status name and package, with alternating
 * row colours. Each ViewHolder looks up its views once and handles its own touch events: row
 * clicks, long presses and the menu button. It forwards each event to the OnAdapterReview listener
 * with the row's current adapter position, which the caller maps back into its own list.
 */
package com.teltevo.tallerbike.adapter.review;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.review.OnAdapterReview;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.model.review.Review;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

public class AdapterReview extends RecyclerView.Adapter<AdapterReview.ViewHolder> {

    /**
     * Holds the caller's list by reference and reads it by position on every bind, so the caller's
     * changes to it appear here.
     */
    ArrayList<Review> item;
    private OnAdapterReview listener;
    private Context context;
    private final int placeholder;

    public AdapterReview(ArrayList<Review> item, OnAdapterReview listener, Context context) {
        this.item = item;
        this.listener = listener;
        this.context = context;
        placeholder = R.drawable.bike;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Every field is read from the Review at this position, and the vehicle and client are
        // dereferenced directly, so each bound Review needs both set.
        holder.tv_review_id.setText(String.valueOf(item.get(position).getReview_number()));
        holder.tv_plaque.setText(item.get(position).getVehicle().getPlaque());
        holder.tv_brand.setText(item.get(position).getVehicle().getBrand_name());
        holder.tv_client.setText(item.get(position).getClient().getName());
        holder.tv_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_24(item.get(position).getCreated_at()));
        holder.tv_status.setText(item.get(position).getStatus_name());
        holder.tv_package.setText(item.get(position).getReview_package());

        // Both branches set a colour because a recycled holder keeps the colour it last showed.
        // For example, position 3 gives 3 % 2 = 1 and turns white even if the holder last showed a
        // blue even row.
        if ((position % 2) == 0) {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.blue_50));
        } else {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        }

        int option = 2;

        switch (option) {
            case 2:
            case 4:
                holder.tv_plaque.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return item != null ? item.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {


        private CardView container;
        private TextView tv_review_id;
        private TextView tv_plaque;

        private TextView tv_brand;
        private TextView tv_client;
        private TextView tv_date;

        private TextView tv_status;
        private TextView tv_package;
        private ImageButton ibtn_menu;
        private ImageView img_style;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_review_id = (TextView) itemView.findViewById(R.id.tv_review_id);
            tv_plaque = (TextView) itemView.findViewById(R.id.tv_plaque);

            tv_brand = (TextView) itemView.findViewById(R.id.tv_brand);
            tv_client = (TextView) itemView.findViewById(R.id.tv_client);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_package = (TextView) itemView.findViewById(R.id.tv_package);
            ibtn_menu = (ImageButton) itemView.findViewById(R.id.ibtn_menu);
            container = (CardView) itemView.findViewById(R.id.container);
            img_style = (ImageView) itemView.findViewById(R.id.img_style);

            // The holder handles all three events itself, and onClick tells the menu button apart
            // from the row by view id.
            ibtn_menu.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }


        @Override
        public void onClick(View v) {

            // The menu button reports the same event as a long press. Any other view, which here
            // is the row itself, is reported as a plain click.
            switch (v.getId()){
                case R.id.ibtn_menu:
                    listener.onLongClickAdapter(getAdapterPosition());
                    break;
                default:
                    listener.onClickAdapter(getAdapterPosition());
                    break;
            }

        }

        @Override
        public boolean onLongClick(View v) {
            listener.onLongClickAdapter(getAdapterPosition());
            return true;
        }

        /**
         * A null or empty photo name shows the fixed box_default image with no network load.
         * Otherwise the name is appended to ApiConstant.URL_GET_STYLE_PHOTO_100, and Glide loads
         * that URL into img_style, showing the bike drawable while loading and on error.
         */
        public void setImg_style(String photo) {
            if (Utility.IS_EMPTY_OR_NULL(photo)) {
                img_style.setImageResource(R.drawable.box_default);
            } else {
                Glide.with(context)
                        .load(ApiConstant.URL_GET_STYLE_PHOTO_100+photo)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .into(img_style);
            }
        }
    }
}
