/*
 * Shows sales photos, loading each Photo's image field with Glide into the item_order_photo layout
 * and reporting taps with the image and id to OnAdapterPicture. Loading lives in the holder's
 * setIv_photo, which also attaches a RequestListener so the listener learns the position of any
 * photo that fails to load. The placeholder is chosen once from the build's vehicle type, and the
 * context Glide uses is stored by each ViewHolder constructor before the first bind.
 */
package com.teltevo.tallerbike.adapter.order;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.OnAdapterPicture;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.Photo;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

public class AdapterPictureSales extends
        RecyclerView.Adapter<AdapterPictureSales.ViewHolder>  {

    /*
     * Parameters
     * */
    private Context context;
    private ArrayList<Photo> items;
    private OnAdapterPicture listener;
    private int placeholder;

    public AdapterPictureSales(ArrayList<Photo> items, OnAdapterPicture listener) {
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
        // The holder loads the image itself so the failure listener can report that holder's
        // position.
        holder.setIv_photo(items.get(position).getImage());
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
            view.setOnClickListener(this);
            // Fills the shared adapter field that setIv_photo passes to Glide, before any bind
            // uses it.
            context = view.getContext();
        }

        @Override
        public void onClick(View view) {
            listener.onClickAdapterPicture(items.get(getAdapterPosition()).getImage(), items.get(getAdapterPosition()).getId());
        }

        /**
         * Null or empty shows the placeholder without a request; otherwise Glide shows the
         * placeholder while loading and exclamation on failure.
         */
        public void setIv_photo(String photo_url) {
            if (Utility.IS_EMPTY_OR_NULL(photo_url)) {
                iv_photo.setImageResource(placeholder);
            }else {
                Glide.with(context)
                        .load(photo_url)
                        .placeholder(placeholder)
                        .error(R.drawable.exclamation)
                        .listener(getRequestListener())
                        .into(iv_photo);
            }
        }

        /**
         * A new listener is built for each load and bound to this holder, so a failure reports the
         * position the holder has when the callback runs.
         */
        private RequestListener<Drawable> getRequestListener() {
            return new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed( GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide go on and show the error drawable; the callback
                    // only adds the uploadErrorPhoto notice, and only when a listener is set.
                    if (listener != null) listener.uploadErrorPhoto(getAdapterPosition());
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // false lets Glide put the loaded image into the view as usual.
                    return false;
                }
            };
        }
    }
}
