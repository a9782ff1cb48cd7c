/*
 * Manages the photo slots of a product form. Each slot shows an image and, depending on its id and
 * URL, a camera button, a delete button and a switch marking the main photo. Actions go to an
 * OnAdapterProductPhoto listener by adapter position, and failed image loads are reported through
 * uploadErrorPhoto. Each holder raises its onBind flag while binding, so clicks and the switch
 * change made by code are not passed to the listener. Tapping a saved photo opens a large-view
 * dialog through the host AddProductActivity's fragment manager.
 */
package com.teltevo.tallerbike.adapter.product;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.AddProductActivity;
import com.teltevo.tallerbike.callback.OnAdapterProductPhoto;
import com.teltevo.tallerbike.model.Photo;
import com.teltevo.tallerbike.utility.DialogUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

public class AdapterProductPhoto extends RecyclerView.Adapter<AdapterProductPhoto.VehiclePartViewHolder> {

    private ArrayList<Photo> items;
    private OnAdapterProductPhoto listener;
    /**
     * This field belongs to the adapter but is set in each holder's constructor, so it holds the
     * context of the most recently created holder.
     */
    private Context context;

    public AdapterProductPhoto(ArrayList<Photo> items, OnAdapterProductPhoto listener) {
        this.items = items;
        this.listener = listener;
    }


    @Override
    public AdapterProductPhoto.VehiclePartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_photo, parent, false);
        return new AdapterProductPhoto.VehiclePartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VehiclePartViewHolder holder, int position) {
        // Raised first so the setChecked inside setSwIsPhotoEnable, which fires onCheckedChanged,
        // is ignored instead of calling updatePhoto. It must be lowered at the end, or the row
        // would ignore every later tap and switch change.
        holder.onBind = true;
        holder.setPhoto(items.get(position).getPhoto_url());
        holder.checkIsNew(items.get(position).getId(), this.items.get(position).getPhoto_url());
        holder.setEnableControls();
        holder.setSwIsPhotoEnable(items.get(position).isMain());
        holder.onBind = false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class VehiclePartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


        //Declaramos variables
        private ImageView img_photo;
        private ImageButton ibtn_delete, ibtn_camera;
        private SwitchCompat sw_is_default;
        /**
         * True while the holder is being changed by code. onClick and onCheckedChanged return at
         * once while it is set.
         */
        private boolean onBind;

        public VehiclePartViewHolder(View itemView) {
            super(itemView);

            //Realizamos las referencia
            img_photo = itemView.findViewById(R.id.img_photo);
            ibtn_delete = itemView.findViewById(R.id.ibtn_delete);
            ibtn_camera = itemView.findViewById(R.id.ibtn_camera);
            sw_is_default = itemView.findViewById(R.id.sw_is_default);
            sw_is_default.setOnCheckedChangeListener(this);

            //Referenciamos el contexto
            context = itemView.getContext();

            //Click Llistener
            itemView.setOnClickListener(this);
            ibtn_delete.setOnClickListener(this);
            ibtn_camera.setOnClickListener(this);
        }

        public void setPhoto(String photo_url) {
            // An empty URL shows the box image on error too, while a non-empty URL that fails
            // shows the exclamation image. Both paths attach the request listener so a failure is
            // reported to the listener.
            if (Utility.IS_EMPTY_OR_NULL(photo_url)) {
                Glide.with(context)
                        .load(photo_url)
                        .placeholder(R.drawable.box_default)
                        .error(R.drawable.box_default)
                        .listener(getRequestListener())
                        .into(img_photo);
            } else {
                Glide.with(context)
                        .load(photo_url)
                        .placeholder(R.drawable.box_default)
                        .error(R.drawable.exclamation)
                        .listener(getRequestListener())
                        .into(img_photo);
            }
        }

        private RequestListener<Drawable> getRequestListener() {
            return new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (listener != null) {
                        listener.uploadErrorPhoto(getAdapterPosition());
                    }
                    // Returning false lets Glide still place the error drawable after
                    // uploadErrorPhoto has been called.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            };
        }

        public void setSwIsPhotoEnable(boolean is_main_photo) {
            sw_is_default.setChecked(is_main_photo);
        }

        public void setEnableControls() {
            // Delete is re-enabled on every bind, so a recycled holder never keeps a disabled
            // delete button.
            ibtn_delete.setEnabled(true);
        }

        public void checkIsNew(int id, String photo_url) {
            // Id 0 is an empty slot that offers only the camera. Id -1 shows no controls. Any
            // other id is a saved photo and shows delete and the main-photo switch.
            if (id == 0) {
                //Se muestra la opcion para cargar la foto.
                this.ibtn_camera.setVisibility(View.VISIBLE);
                this.ibtn_delete.setVisibility(View.GONE);
                this.sw_is_default.setVisibility(View.GONE);
            } else if (id == -1) {
                //No se muestra nada
                this.ibtn_camera.setVisibility(View.GONE);
                this.ibtn_delete.setVisibility(View.GONE);
                this.sw_is_default.setVisibility(View.GONE);
            } else {
                //Se oculta la camara
                this.ibtn_camera.setVisibility(View.GONE);
                this.ibtn_delete.setVisibility(View.VISIBLE);
                this.sw_is_default.setVisibility(View.VISIBLE);
            }
            //Si la foto existe se puede borrar
            if (!Utility.IS_EMPTY_OR_NULL(photo_url)) {
                this.ibtn_delete.setVisibility(View.VISIBLE);
                this.sw_is_default.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (onBind)
                return;

            switch (v.getId()) {
                case R.id.ibtn_camera:
                    listener.dialogChangeImage(items.get(getAdapterPosition()), getAdapterPosition());
                    break;
                case R.id.ibtn_delete:
                    listener.onPhotoRemoved(getAdapterPosition());
                    break;
                default:
                    //Se valida si la imagen ya existe
                    if (items.get(getAdapterPosition()).getId() != 0) {
                        String photo_url_large = items.get(getAdapterPosition()).getPhoto_url_large();
                        DialogUtility.showDialogViewPhoto(((AddProductActivity) context).getSupportFragmentManager(), photo_url_large);
                    }
                    break;
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (onBind)
                return;

            switch (buttonView.getId()) {
                case R.id.sw_is_default:
                    // Checking the switch asks the listener to make this photo the main one.
                    if (isChecked) {
                        listener.updatePhoto(getAdapterPosition(), true);
                    } else {
                        //No se permite desmarcar la foto principal
                        onBind = true;
                        sw_is_default.setChecked(true);
                        onBind = false;
                    }
                    break;
            }
        }
    }
}
