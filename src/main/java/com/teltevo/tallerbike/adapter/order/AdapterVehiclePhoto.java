/*
 * Shows a list of Photo items as RecyclerView rows, each with an image, a category label, an
 * enable switch, a camera button and a delete button. Each row takes one of three states from the
 * photo id: 0 is a new slot, -1 is loading and any other value is a stored photo. Taps go to the
 * OnAdapterVehiclePhoto listener or straight to the server API; deleting uses the repair-order
 * endpoint when an order was given and the proforma endpoint otherwise. A per-holder onBind flag
 * keeps the click and switch handlers silent while a row is being filled.
 */
package com.teltevo.tallerbike.adapter.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarCareActivity;
import com.teltevo.tallerbike.activity.CarRepairActivity;
import com.teltevo.tallerbike.activity.ChoosePhotosActivity;
import com.teltevo.tallerbike.activity.GenerateProformActivity;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.callback.order.OnAdapterVehiclePhoto;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.Photo;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.utility.DialogUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdapterVehiclePhoto extends RecyclerView.Adapter<AdapterVehiclePhoto.VehiclePartViewHolder> {

    private ArrayList<Photo> items;
    private Context context;
    private OnAdapterVehiclePhoto listener;
    /**
     * When null, deletions go to the proforma endpoint. When set, its photo count is kept in step
     * with confirmed deletions.
     */
    private RepairOrder order;
    /**
     * Its local class name picks which activity the context is cast to when a photo is enlarged,
     * so the context must be that same activity.
     */
    private Activity activity;

    public AdapterVehiclePhoto(ArrayList<Photo> items, RepairOrder order, Context context, OnAdapterVehiclePhoto listener, Activity activity) {
        this.items = items;
        this.order = order;
        this.listener = listener;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public VehiclePartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VehiclePartViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vehicle_photo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VehiclePartViewHolder holder, int position) {
        // While onBind is true, setChecked below cannot fire onCheckedChanged, which would
        // otherwise send a spurious updatePhoto to the listener for every bound or recycled row.
        holder.onBind = true;
        holder.setPhoto(items.get(position).getPhoto_url());
        holder.setTvPhotoCategory(items.get(position).getName_category());
        // Runs after setPhoto, so a new slot (id 0) ends up showing the bike drawable even if
        // Glide started loading a URL.
        holder.checkIsNew(items.get(position).getId());
        // A recycled holder may still have delete disabled from an earlier removal, so the button
        // is re-enabled on every bind.
        holder.setEnableControls();
        holder.setSwIsPhotoEnable(items.get(position).is_enable());
        holder.onBind = false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class VehiclePartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        private ImageView img_photo;
        private ImageButton ibtn_delete, ibtn_camera;
        private ProgressWheel pw_loading;
        private SwitchCompat sw_is_photo_enable;
        private TextView tv_photo_category;
        private boolean onBind;

        public void setPhoto(String src) {
            // For an empty or null source the wheel is hidden and the bike drawable is set at
            // once. For a real URL the wheel is left for checkIsNew to manage, and a failed load
            // shows the exclamation drawable and is reported through the request listener.
            if (Utility.IS_EMPTY_OR_NULL(src)) {
                pw_loading.setVisibility(View.GONE);
                Glide.with(context).load(src).placeholder(R.drawable.bike).error(R.drawable.bike).into(img_photo);
                img_photo.setImageResource(R.drawable.bike);
            } else {
                Glide.with(context).load(src).placeholder(R.drawable.bike).error(R.drawable.exclamation).listener(getRequestListener()).into(img_photo);
            }
        }

        private RequestListener<Drawable> getRequestListener() {
            return new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    //on failure loading image
                    if (listener != null) {
                        listener.uploadErrorPhoto(getAdapterPosition());
                    }
                    // Returning false lets Glide still apply the error drawable after the listener
                    // has been told which row failed.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            };
        }

        public void setTvPhotoCategory(String photo_category) {
            tv_photo_category.setText(photo_category);
        }

        public void setSwIsPhotoEnable(boolean is_enable) {
            sw_is_photo_enable.setChecked(is_enable);
        }

        public void setEnableControls() {
            ibtn_delete.setEnabled(true);
        }

        /**
         * Sets which controls are visible. Id 0 shows only the camera button and the bike image.
         * Id -1 shows only the progress wheel. Any other id shows delete and the enable switch and
         * hides the wheel, which also clears the wheel left by a delete or a switch change once
         * the row is rebound.
         */
        public void checkIsNew(int id) {
            if (id == 0) {//is new photo
                ibtn_camera.setVisibility(View.VISIBLE);
                img_photo.setImageResource(R.drawable.bike);
                ibtn_delete.setVisibility(View.GONE);
                sw_is_photo_enable.setVisibility(View.GONE);
                pw_loading.setVisibility(View.GONE);
            } else if (id == -1) {//is loading
                ibtn_camera.setVisibility(View.GONE);
                ibtn_delete.setVisibility(View.GONE);
                sw_is_photo_enable.setVisibility(View.GONE);
                pw_loading.setVisibility(View.VISIBLE);
            } else {
                //not is new photo
                ibtn_camera.setVisibility(View.GONE);
                ibtn_delete.setVisibility(View.VISIBLE);
                sw_is_photo_enable.setVisibility(View.VISIBLE);
                pw_loading.setVisibility(View.GONE);
            }
        }

        public VehiclePartViewHolder(View itemView) {
            super(itemView);
            img_photo = (ImageView) itemView.findViewById(R.id.img_photo);
            ibtn_delete = (ImageButton) itemView.findViewById(R.id.ibtn_delete);
            ibtn_camera = (ImageButton) itemView.findViewById(R.id.ibtn_camera);
            pw_loading = (ProgressWheel) itemView.findViewById(R.id.pw_loading);
            sw_is_photo_enable = (SwitchCompat) itemView.findViewById(R.id.sw_is_photo_enable);
            tv_photo_category = (TextView) itemView.findViewById(R.id.tv_photo_category);
            sw_is_photo_enable.setOnCheckedChangeListener(this);
            itemView.setOnClickListener(this);
            ibtn_delete.setOnClickListener(this);
            ibtn_camera.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Ignores taps that arrive while the row is being bound.
            if (!onBind) {
                switch (v.getId()) {
                    case R.id.ibtn_camera:
                        listener.dialogChangeImage(items.get(getAdapterPosition()), getAdapterPosition());
                        break;
                    case R.id.ibtn_delete:
                        //Remove photo
                        if (order != null) {
                            removeOrderPhoto();
                        } else {
                            removeProformaPhoto();
                        }
                        break;
                    default:
                        // New slots (id 0) have no photo to enlarge. The "/200/" path segment is
                        // dropped, so "…/200/a.jpg" becomes "…/a.jpg".
                        if (items.get(getAdapterPosition()).getId() != 0) {
                            String photo_url = items.get(getAdapterPosition()).getPhoto_url().replace("/200/", "/");

                            // getLocalClassName gives the class name relative to the app package,
                            // e.g. "activity.CarCareActivity". An unmatched name opens nothing.
                            switch (activity.getLocalClassName()) {
                                case "activity.CarCareActivity": {//view bigger photo
                                    DialogUtility.showDialogViewPhoto(((CarCareActivity) context).getSupportFragmentManager(), photo_url);
                                }
                                break;
                                case "activity.ChoosePhotosActivity": {
                                    DialogUtility.showDialogViewPhoto(((ChoosePhotosActivity) context).getSupportFragmentManager(), photo_url);
                                }
                                break;
                                case "activity.CarRepairActivity": {
                                    DialogUtility.showDialogViewPhoto(((CarRepairActivity) context).getSupportFragmentManager(), photo_url);
                                }
                                break;
                                case "activity.GenerateProformActivity": {
                                    // Uses the large URL when it is present and not empty, and
                                    // otherwise the trimmed URL built above.
                                    DialogUtility.showDialogViewPhoto(((GenerateProformActivity) context).getSupportFragmentManager(), (!Utility.IS_EMPTY_OR_NULL(items.get(getAdapterPosition()).getPhoto_url_large())) ? items.get(getAdapterPosition()).getPhoto_url_large() : photo_url);
                                }
                                default:
                                    break;
                            }
                        }
                        break;
                }
            }
        }

        /**
         * Shows the wheel and disables delete so the row cannot send a second request while this
         * one is in flight. The server answers with an Integer, and only a value of 1 counts as
         * removed. An unsuccessful response or a network failure reports false and logs the error.
         */
        private void removeProformaPhoto() {
            pw_loading.setVisibility(View.VISIBLE);
            ibtn_delete.setEnabled(false);
            ApiAdapter.getApi().deleteProformaPhoto(Config.getToken(), items.get(getAdapterPosition()).getId(), items.get(getAdapterPosition()).getPhoto_url()).enqueue(new Callback<Integer>() {
                @Override
                public void onResponse(Call<Integer> call, Response<Integer> response) {
                    Utility.LOG(call, response.body());
                    if (response.isSuccessful()) {
                        // The position is read when the response arrives, so it is the row's
                        // position at that moment.
                        listener.onPhotoRemoved(getAdapterPosition(), response.body() == 1);
                    } else {
                        //set no done status
                        listener.onPhotoRemoved(getAdapterPosition(), false);
                        Utility.SERVER_ERROR(call, response, getClass().getName(), "removeProformaPhoto");
                    }
                }

                @Override
                public void onFailure(Call<Integer> call, Throwable t) {
                    //set no done status
                    listener.onPhotoRemoved(getAdapterPosition(), false);
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "removeProformaPhoto");
                }
            });
        }

        /**
         * Works like removeProformaPhoto, but also updates the order's photo count and the step
         * status on a confirmed removal.
         */
        private void removeOrderPhoto() {
            pw_loading.setVisibility(View.VISIBLE);
            ibtn_delete.setEnabled(false);
            ApiAdapter.getApi().removeOrderPhoto(Config.getToken(), items.get(getAdapterPosition()).getId(), items.get(getAdapterPosition()).getPhoto_url()).enqueue(new Callback<Integer>() {
                @Override
                public void onResponse(Call<Integer> call, Response<Integer> response) {
                    Utility.LOG(call, response.body());
                    if (response.isSuccessful()) {
                        boolean removed = response.body() == 1;
                        if (removed) {
                            // The count drops only once the server confirms the removal.
                            order.setTotal_photos(order.getTotal_photos() - 1);
                            // Step 4 is reported done only while photos remain. For example, a
                            // total of 1 drops to 0, so the step is reported as not done.
                            listener.updateStepStatus(4, order.getTotal_photos() > 0);
                        }
                        // The listener is told in every successful-response case, with false when
                        // the server did not return 1.
                        listener.onPhotoRemoved(getAdapterPosition(), removed);
                    } else {
                        //set no done status
                        listener.onPhotoRemoved(getAdapterPosition(), false);
                        Utility.SERVER_ERROR(call, response, getClass().getName(), "removeOrderPhoto");
                    }
                }

                @Override
                public void onFailure(Call<Integer> call, Throwable t) {
                    //set no done status
                    listener.onPhotoRemoved(getAdapterPosition(), false);
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "removeOrderPhoto");
                }
            });
        }

        /**
         * Ignores changes made by setChecked during binding. A user toggle shows the wheel and
         * passes the row position and new state to the listener, which carries out the update. The
         * wheel stays visible until the row is bound again.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!onBind) {
                switch (buttonView.getId()) {
                    case R.id.sw_is_photo_enable:
                        pw_loading.setVisibility(View.VISIBLE);
                        listener.updatePhoto(getAdapterPosition(), isChecked);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
