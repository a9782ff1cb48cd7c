/*
 * A RecyclerView adapter for client search results. Each row shows the name, identification,
 * WhatsApp number, email and a circular photo that ClientImage loads in the background. Rows first
 * alternate between two background colors. Regular clients and the client whose id equals clientId
 * are then recolored, and the selected color is applied last so it wins. Tapping a row passes that
 * Client to the listener.
 */
package com.teltevo.tallerbike.adapter.order;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.phone.PhoneAdapter;
import com.teltevo.tallerbike.asyncTask.ClientImage;
import com.teltevo.tallerbike.callback.order.OnAdapterClient;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.utility.ActionUtility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AdapterClient extends RecyclerView.Adapter<AdapterClient.ViewHolder> {

    /**
     * May be null, and getItemCount then reports zero rows.
     */
    private ArrayList<Client> items;
    private OnAdapterClient listener;
    private Context context;

    /**
     * Id of the currently selected client. The row whose Client has this id gets the orange_200
     * background.
     */
    private int clientId;

    public AdapterClient(OnAdapterClient listener, ArrayList<Client> items, Context context, int clientId) {
        this.items = items;
        this.listener = listener;
        this.context = context;
        this.clientId = clientId;
    }

    @Override
    public AdapterClient.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_client_search, parent, false);
        return new AdapterClient.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterClient.ViewHolder holder, int position) {
        holder.setName(items.get(position).getName());
        holder.setIdentification(items.get(position).getIdentification());
        holder.setImgPhoto(items.get(position).getPhoto_url());
        holder.setTv_whatsapp(items.get(position).getWhatsapp_number());
        holder.setTv_email(items.get(position).getEmail());
        // Even positions get light_blue_50 and odd ones get white. For example, position 0 is
        // light blue and position 1 is white.
        if (position % 2 == 0) {
            holder.setBackgroundWhite();
        } else {
            holder.setBackgroundLightBlue();
        }
        // This must run after the alternating color because it overwrites it. A regular client
        // turns green_50, and a regular client that is also selected ends orange_200.
        holder.setIsRegular(items.get(position).getIsRegular(), clientId == items.get(position).getId());
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PhoneAdapter.OnPhoneClickListener {

        private TextView tv_name, tv_whatsapp, tv_email, tv_identification;
        private CircleImageView cimg_photo;
        /**
         * The photo task started by the last bind. It is kept so the next bind can cancel it
         * before this holder shows another client.
         */
        private ClientImage photoTask;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_whatsapp = itemView.findViewById(R.id.tv_whatsapp);
            tv_email = itemView.findViewById(R.id.tv_email);
            tv_identification = itemView.findViewById(R.id.tv_identification);
            cimg_photo = itemView.findViewById(R.id.cimg_photo);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the Client at the holder's current adapter position.
            listener.onClickAdapterClient(items.get(getAdapterPosition()));
        }

        public void setName(String name) {
            this.tv_name.setText(name);
        }

        public void setIdentification(String identification) {
            this.tv_identification.setText(identification);
        }

        public void setTv_whatsapp(String whatsapp) {
            this.tv_whatsapp.setText(whatsapp);
        }

        public void setTv_email(String email) {
            this.tv_email.setText(email);
        }

        public void setCimg_photo(CircleImageView cimg_photo) {
            this.cimg_photo = cimg_photo;
        }

        /**
         * A null url is treated as empty. A non-empty url is appended to
         * ApiConstant.URL_GET_CLIENT_PHOTO, the default avatar is shown as a placeholder, and
         * ClientImage is started with the full address. An empty url shows only the default
         * avatar.
         */
        public void setImgPhoto(String url) {
            if (url == null) url = "";
            // Cancels any load started by an earlier bind of this recycled holder before a new one
            // begins.
            if (photoTask != null) {
                photoTask.cancel(true);
                photoTask = null;
            }
            if (url != null) {
                if (!url.equals("")) {
                    url = ApiConstant.URL_GET_CLIENT_PHOTO + url;
                    cimg_photo.setImageResource(R.drawable.ic_avatar_male);
                    ClientImage gpi = new ClientImage(url, cimg_photo);
                    photoTask = gpi;
                    // THREAD_POOL_EXECUTOR lets several rows load their photos in parallel instead
                    // of queuing on AsyncTask's serial default.
                    gpi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    cimg_photo.setImageResource(R.drawable.ic_avatar_male);
                }
            } else {
                cimg_photo.setImageResource(R.drawable.ic_avatar_male);
            }
        }

        /**
         * When both flags are false the color is left alone, so the row keeps its alternating
         * background.
         */
        public void setIsRegular(boolean isRegular, boolean isSelected) {
            if (isRegular)
                ((CardView) itemView).setCardBackgroundColor(ContextCompat.getColor(context, R.color.green_50));
            if (isSelected)
                ((CardView) itemView).setCardBackgroundColor(ContextCompat.getColor(context, R.color.orange_200));
        }

        /**
         * Despite the method name, this sets light_blue_50.
         */
        public void setBackgroundWhite() {
            ((CardView) itemView).setCardBackgroundColor(ContextCompat.getColor(context, R.color.light_blue_50));
        }


        /**
         * Despite the method name, this sets white.
         */
        public void setBackgroundLightBlue() {
            ((CardView) itemView).setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        @Override
        public void onPhoneClick(String phone) {
            // Dials the given number through ActionUtility.call with the adapter's context.
            ActionUtility.call(context, phone);
        }
    }
}
