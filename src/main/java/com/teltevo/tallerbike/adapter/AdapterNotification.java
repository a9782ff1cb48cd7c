/*
 * Displays notifications read-only: each row shows a title, a subtitle and a description, and
 * there is no click handling. The holder's setters keep the bind step short, and the description
 * is the only field parsed as HTML.
 */
package com.teltevo.tallerbike.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.model.notification.Notification;

import java.util.ArrayList;

public class AdapterNotification extends RecyclerView.Adapter<AdapterNotification.CreditViewHolder> {

    private ArrayList<Notification> items;

    public AdapterNotification(ArrayList<Notification> items) {
        this.items = items;
    }

    @Override
    public CreditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);
        return new CreditViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CreditViewHolder holder, final int position) {
        holder.setTv_title(items.get(position).getTitle());
        holder.setTv_sub_title(items.get(position).getSub_title());
        holder.setTv_description(items.get(position).getDescription());
    }


    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items != null ? items.size() : 0;
    }


    /**
     * Holds the three text views, looked up once per inflated row so that binds do not repeat
     * findViewById.
     */
    public class CreditViewHolder extends RecyclerView.ViewHolder {

        //-------------------- References --------------------
        public TextView tv_title;
        public TextView tv_sub_title;
        public TextView tv_description;

        public CreditViewHolder(View itemView) {
            super(itemView);

            tv_title = itemView.findViewById(R.id.tv_title);
            tv_sub_title = itemView.findViewById(R.id.tv_sub_title);
            tv_description = itemView.findViewById(R.id.tv_description);

        }

        public void setTv_title(String title) {
            this.tv_title.setText(title);
        }

        public void setTv_sub_title(String title) {
            this.tv_sub_title.setText(title);
        }

        public void setTv_description(String description) {
            // Html.fromHtml turns tags in the description into styled text, so markup such as bold
            // or line breaks appears formatted rather than as raw tags.
            this.tv_description.setText(Html.fromHtml(description));
        }
    }

}
