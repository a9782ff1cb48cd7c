/*
 * Lists clients as cards showing name, identification, email, WhatsApp number and photo, with
 * striped rows and a highlight for regular clients. onBindViewHolder fills each field through the
 * holder's setters. It then applies the backgrounds in a set order so that the regular-client
 * color wins over the stripe. Each holder loads its photo in at most one ClientImage task on the
 * thread pool and cancels that task when the holder is rebound. Taps and long presses on the card,
 * and taps on the edit button, reach the listener with the client and its position.
 */
package com.teltevo.tallerbike.adapter.client;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.asyncTask.ClientImage;
import com.teltevo.tallerbike.callback.client.OnAdapterClient;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.utility.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AdapterClient extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Client> items;
    private Context context;
    private OnAdapterClient listener;
    /**
     * Fixed for the life of the adapter. When it is false, setName hides the edit button on every
     * card.
     */
    private Boolean isForResult;

    public AdapterClient(List<Client> items, Context context, OnAdapterClient listener, Boolean isForResult) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.isForResult = isForResult;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_client_search, parent, false);
        return new ClientViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ClientViewHolder clientViewHolder = ((ClientViewHolder) holder);
        clientViewHolder.setName(items.get(position).getName());
        clientViewHolder.setIdentification(items.get(position).getIdentification());
        clientViewHolder.setImgPhoto(items.get(position).getPhoto_url());
        clientViewHolder.setWhatsapp(items.get(position).getWhatsapp_number());
        clientViewHolder.setIsRegular(items.get(position).getIsRegular());
        clientViewHolder.setEmail(items.get(position).getEmail());
        // Even positions call setBackgroundWhite, which paints light_blue_50, and odd positions
        // call setBackgroundLightBlue, which paints white. So position 0 is light blue, position 1
        // is white and position 2 is light blue.
        if ((position % 2) == 0) {
            clientViewHolder.setBackgroundWhite();
        } else {
            clientViewHolder.setBackgroundLightBlue();
        }
        // Called again after the striping because both stripe setters overwrite the green card set
        // by the first call. For example, a regular client at position 2 ends up green rather than
        // light blue.
        clientViewHolder.setIsRegular(items.get(position).getIsRegular());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView tv_name;
        private TextView tv_identification;
        private TextView tv_email;
        private TextView tv_whatsapp;
        private CircleImageView cimg_photo;
        private ImageButton ibtn_edit;
        private ClientImage imageTask;

        public ClientViewHolder(View v) {
            super(v);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_identification = (TextView) v.findViewById(R.id.tv_identification);
            tv_email = (TextView) v.findViewById(R.id.tv_email);
            tv_whatsapp = (TextView) v.findViewById(R.id.tv_whatsapp);
            cimg_photo = (CircleImageView) v.findViewById(R.id.cimg_photo);
            ibtn_edit = (ImageButton) v.findViewById(R.id.ibtn_edit);
            ibtn_edit.setOnClickListener(this);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        public void setName(String name) {
            tv_name.setText(name == null ? "" : name);
            // The button is hidden here but never made visible again. Because isForResult does not
            // change, every recycled card gets the same result.
            if(!isForResult) ibtn_edit.setVisibility(View.GONE);
        }

        public void setWhatsapp(String number) {
            if (Utility.IS_EMPTY_OR_NULL(number)) {
                // INVISIBLE keeps the row's space when there is no number. setEmail uses GONE
                // instead, so a missing email collapses its line.
                tv_whatsapp.setVisibility(View.INVISIBLE);
            } else {
                tv_whatsapp.setVisibility(View.VISIBLE);
                tv_whatsapp.setText(number);
            }
        }

        public void setEmail(String email) {
            if (Utility.IS_EMPTY_OR_NULL(email)) {
                tv_email.setVisibility(View.GONE);
            } else {
                tv_email.setVisibility(View.VISIBLE);
                tv_email.setText(email);
            }
        }

        public void setIdentification(String identification) {
            if (Utility.IS_EMPTY_OR_NULL(identification)) {
                tv_identification.setVisibility(View.INVISIBLE);
            } else {
                tv_identification.setVisibility(View.VISIBLE);
                tv_identification.setText(identification);
            }
        }

        public void setImgPhoto(String imgPhoto) {
            // A recycled holder may still be loading the previous client's photo. Cancelling that
            // task first keeps the old image out of this card.
            if (imageTask != null) {
                imageTask.cancel(false);
                imageTask = null;
            }
            if (imgPhoto == null) imgPhoto = "";
            if (imgPhoto != null) {
                if (!imgPhoto.equals("")) {
                    // The stored photo name is appended to ApiConstant.URL_GET_CLIENT_PHOTO, and a
                    // null or empty name shows the default avatar instead.
                    ClientImage image = new ClientImage(ApiConstant.URL_GET_CLIENT_PHOTO + imgPhoto, cimg_photo);
                    imageTask = image;
                    // executeOnExecutor with THREAD_POOL_EXECUTOR lets several rows load at the
                    // same time instead of waiting in line on AsyncTask's serial executor.
                    image.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    cimg_photo.setImageResource(R.drawable.ic_avatar_male);
                }
            } else {
                cimg_photo.setImageResource(R.drawable.ic_avatar_male);
            }
        }

        public void setIsRegular(boolean isRegular) {
            if (isRegular) {
                // A regular client gets an accent color behind the photo and a green card.
                // Otherwise the photo gets transparent_white and the card keeps its stripe color.
                cimg_photo.setBackgroundResource(R.color.accent);
                setBackgroundLightGreen();
            } else {
                cimg_photo.setBackgroundResource(R.color.transparent_white);
            }
        }

        /**
         * Like the other background setters, this casts itemView to CardView, so the root of
         * item_client_search must be a CardView.
         */
        public void setBackgroundWhite() {
            ((CardView) itemView).setCardBackgroundColor(ContextCompat.getColor(context, R.color.light_blue_50));
        }

        public void setBackgroundLightBlue() {
            ((CardView) itemView).setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        public void setBackgroundLightGreen() {
            ((CardView) itemView).setCardBackgroundColor(ContextCompat.getColor(context, R.color.green_50));
        }

        @Override
        public void onClick(View view) {
            // The clicked view's id lets the listener tell the edit button apart from the card
            // itself.
            if (listener != null)
                listener.onClickAdapterClient(items.get(getAdapterPosition()), getAdapterPosition(), 2, view.getId());
        }

        @Override
        public boolean onLongClick(View view) {
            if (listener != null)
                listener.onLongClickAdapterClient(items.get(getAdapterPosition()), getAdapterPosition(), 2);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }
}
