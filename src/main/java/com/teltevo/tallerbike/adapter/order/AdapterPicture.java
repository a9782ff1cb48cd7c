/*
 * Shows an order's photos, loading each URL with Glide into the item_order_photo layout and
 * reporting a tap with the photo's URL and id. The placeholder image is picked once in the
 * constructor from the build's vehicle type. The context that Glide needs is kept in an adapter
 * field written by each ViewHolder constructor, which runs before the first bind.
 */
package com.teltevo.tallerbike.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.OnAdapterPicture;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.Photo;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

public class AdapterPicture extends
        RecyclerView.Adapter<AdapterPicture.ViewHolder>  {

    /*
     * Parameters
     * */
    private Context context;
    private ArrayList<Photo> items;
    private OnAdapterPicture listener;
    private int placeholder;

    public AdapterPicture(ArrayList<Photo> items,
                          OnAdapterPicture listener) {
        this.items = items;
        this.listener = listener;
        // Vehicle type of this build
        switch (Config.COMPANY_TYPE_BIKE) {
            case 1:
            case 3:
                placeholder = R.drawable.car;
                break;
            case 2:
            case 4:
                placeholder = R.drawable.bike;
                break;
            case 5:
            case 6:
                placeholder = R.drawable.moto;
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_order_photo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // An empty or null URL skips Glide and shows the placeholder; a failed load shows the
        // exclamation drawable instead.
        if (Utility.IS_EMPTY_OR_NULL(items.get(position).getPhoto_url())) {
            holder.iv_photo.setImageResource(placeholder);
        }else {
            Glide.with(context)
                    .load(items.get(position).getPhoto_url())
                    .placeholder(placeholder)
                    .error(R.drawable.exclamation)
                    .into(holder.iv_photo);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // Declare view to UI
        private ImageView iv_photo;

        private ViewHolder(View view) {
            super(view);

            // Relation views to XML
            iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
            // Written here so the shared field holds a context before onBindViewHolder first hands
            // it to Glide.
            context = view.getContext();
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Listener order photo
            listener.onClickAdapterPicture(items.get(getAdapterPosition())
                    .getPhoto_url(), items.get(getAdapterPosition()).getId());

        }
    }
}
