/*
 * Shows a list of ServiceItem rows, each with the item name and its service name, plus one add or
 * remove icon that is the same for every row. The byte option given at construction decides which
 * of the two icons is visible. A tap anywhere on a row goes to the OnAdapterReviewPackageItem
 * listener with the row's adapter position. The list is held by reference and the adapter never
 * changes it, so the caller edits it and notifies the adapter.
 */
package com.teltevo.tallerbike.adapter.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.setting.OnAdapterReviewPackageItem;
import com.teltevo.tallerbike.model.service.ServiceItem;

import java.util.ArrayList;

public class AdapterReviewPackageItem extends RecyclerView.Adapter<AdapterReviewPackageItem.ViewHolder>{
    private ArrayList<ServiceItem> item;
    private OnAdapterReviewPackageItem listener;
    /**
     * Picks the icon for all rows: 0 shows img_less and hides img_add, 1 shows img_add and hides
     * img_less, and any other value leaves both visibilities untouched.
     */
    private byte option;

    public AdapterReviewPackageItem(ArrayList<ServiceItem> item, byte option, OnAdapterReviewPackageItem listener) {
        this.item = item;
        this.listener = listener;
        this.option = option;
    }

    @Override
    public AdapterReviewPackageItem.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_review_package_item, parent, false);
        return new AdapterReviewPackageItem.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterReviewPackageItem.ViewHolder holder, int position){
        holder.setTv_name(item.get(position).getName());
        holder.setTv_service_name(item.get(position).getName_service());
        holder.setImageView(option);
    }

    @Override
    public int getItemCount(){
        // A null list counts as empty instead of throwing.
        return item != null ? item.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_name;
        private TextView tv_service_name;
        private ImageView img_add;
        private ImageView img_less;

        public ViewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_service_name = (TextView) view.findViewById(R.id.tv_service_name);
            img_add = (ImageView) view.findViewById(R.id.img_add);
            img_less = (ImageView) view.findViewById(R.id.img_less);
            // The click listener is on the whole row view, so taps on the name, the service name
            // or either icon all end up in onClick.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){

            }
            if(listener != null){
                // The position is read at click time rather than stored at bind time, so it
                // follows later inserts and moves; RecyclerView can return NO_POSITION while a
                // layout change is pending.
                listener.onClickAdapterReviewPackageItem(getAdapterPosition());
            }
        }

        private void setTv_name(String name) {
            tv_name.setText(name);
        }

        private void setTv_service_name(String name) {
            tv_service_name.setText(name);
        }

        private void setImageView(byte value) {
            switch (value){
                case 0:
                    img_add.setVisibility(View.GONE);
                    img_less.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    img_add.setVisibility(View.VISIBLE);
                    img_less.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
