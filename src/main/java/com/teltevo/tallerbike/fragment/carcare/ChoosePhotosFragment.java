/*
 * Shows a repair order's vehicle photos in a three-column grid and lets the user add or replace
 * photos with the camera or gallery, upload them, and turn them on or off on the server. Photos
 * load from the server on first creation, or come back from saved state after recreation. A new or
 * replaced photo goes from the chooser dialog to the camera or gallery result, then into a row
 * with id -1, then through the background base64 encoder to the upload. The upload result fills in
 * the server id and url. The fields photo, index and new_photo_url carry the chosen target across
 * the external activity, and count and countAux compare uploads started with uploads finished.
 */
package com.teltevo.tallerbike.fragment.carcare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.order.AdapterVehiclePhoto;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.asyncTask.EncodeToBase64Task;
import com.teltevo.tallerbike.callback.DialogChoosePhotoDismiss;
import com.teltevo.tallerbike.callback.OnStepStatusChange;
import com.teltevo.tallerbike.callback.order.OnAdapterVehiclePhoto;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogChoosePhoto;
import com.teltevo.tallerbike.dialog.DialogHelper;
import com.teltevo.tallerbike.dialog.permission.DialogWriteStorage;
import com.teltevo.tallerbike.model.Photo;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.utility.CheckPermissionUtility;
import com.teltevo.tallerbike.utility.ImageUtility;
import com.teltevo.tallerbike.utility.PreferenceUtil;
import com.teltevo.tallerbike.utility.Utility;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives the add-button click, the encoder's result, the chooser dialog's choice, row callbacks
 * from the adapter and the select-all switch, all through the interfaces it implements.
 */
public class ChoosePhotosFragment extends CarCareBaseFragment implements View.OnClickListener, EncodeToBase64Task.OnPhotoListener, DialogChoosePhotoDismiss, OnAdapterVehiclePhoto, CompoundButton.OnCheckedChangeListener {
    private ImageButton ibtn_add_photo;
    private AdapterVehiclePhoto adapter;
    /**
     * The same list instance is handed to the adapter, so every change here must be followed by a
     * notify call. An id of 0 marks a row with no server photo, and -1 marks a row still being
     * uploaded.
     */
    private ArrayList<Photo> items;
    private RecyclerView rv_list;
    private GridLayoutManager lay_manager;
    /**
     * Serves as the request code for both the gallery pick and the permission result, so each
     * handler tells them apart by which callback receives it.
     */
    private static final int REQUEST_WRITE_EXTERNAL = 0;
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * File path of the image to upload, either the camera's output file or the resolved gallery
     * path. It is saved across recreation because it must survive the external activity.
     */
    private String new_photo_url;
    private static final String NEW_PHOTO = "new_photo";
    private RepairOrder order;
    private SwitchCompat sw_select_all;
    /**
     * Target chosen in the dialog; addOrderPhotoResult and onPhotoAdded read it after the external
     * activity returns.
     */
    private Photo photo;
    private int index;
    private OnStepStatusChange listener;
    /**
     * count goes up when an upload starts and countAux when it answers or fails, so the two are
     * equal only when no upload is pending.
     */
    private int countAux, count;
    private ProgressDialog pd_dialog;
    /**
     * Read from the fragment arguments; saveData uses it to choose between 4 and 0 as the order's
     * new current step.
     */
    private boolean isUpdateCurrentStep;
    private Bundle args;
    private DialogHelper dialogHelper;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the pending path, the target and the whole list so that a recreation during the
        // camera or gallery round trip can finish the upload.
        outState.putString(NEW_PHOTO, new_photo_url);
        outState.putSerializable("photo", photo);
        outState.putSerializable("items", items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_choose_photos, container, false);
        // Shared order object from the global singleton; this screen changes its photo total and
        // current step in place.
        order = GlobalContext.getInstance().getCurrent_order();
        items = new ArrayList<>();
        count = 0;
        countAux = 0;
        // Fetches from the server only on a fresh start, because onPhotoLoadSuccess appends and
        // would otherwise add the photos a second time to the restored list.
        if (savedInstanceState == null) {
            getOrderPhotos();
        } else {
            new_photo_url = savedInstanceState.getString(NEW_PHOTO);
            photo = (Photo) savedInstanceState.getSerializable("photo");
            // Must run before the adapter is built below, so that the adapter holds the restored
            // list and not the empty one.
            items = (ArrayList<Photo>) savedInstanceState.getSerializable("items");
        }
        rv_list = v.findViewById(R.id.rv_list);
        lay_manager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        rv_list.setLayoutManager(lay_manager);
        adapter = new AdapterVehiclePhoto(items, order, getContext(), this, getActivity());
        rv_list.setAdapter(adapter);
        ibtn_add_photo = v.findViewById(R.id.ibtn_add_photo);
        sw_select_all = v.findViewById(R.id.sw_select_all);
        ibtn_add_photo.setOnClickListener(this);
        sw_select_all.setOnCheckedChangeListener(this);

        args = getArguments();
        if (args != null) {
            isUpdateCurrentStep = args.getBoolean("isUpdateCurrentStep", false);
        }
        // Restores the switch from the stored preference. The listener is attached above, so if
        // this changes the switch's state, onCheckedChanged runs and resends every synced row's
        // flag.
        sw_select_all.setChecked(Utility.GET_INTEGER_NUMBER(PreferenceUtil.readStringFromPreferences("checked_photo")) == 1);
        return v;
    }

    private void getOrderPhotos() {
        // On success the returned photos are appended through onPhotoLoadSuccess; on an error only
        // the server-error helper runs.
        ApiAdapter.getApi().getOrderPhotos(Config.getToken(), order.getId(), 200, Config.getCompanyType()).enqueue(new Callback<ArrayList<Photo>>() {
            @Override
            public void onResponse(Call<ArrayList<Photo>> call, Response<ArrayList<Photo>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onPhotoLoadSuccess(response.body());
                } else {
                    Utility.SERVER_ERROR(call, response, this.getClass().getName(), "getOrderPhotos");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Photo>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, this.getClass().getName(), "getOrderPhotos");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_add_photo:
                // Index 0 matters only if the new Photo has a non-zero id or category; otherwise
                // addOrderPhotoResult appends a row instead.
                dialogChangeImage(new Photo(sw_select_all.isChecked() ? 1 : 0), 0);
                break;
        }
    }

    @Override
    public void showErrors() {

    }

    public void onPhotoLoadSuccess(ArrayList<Photo> photos) {
        // Skips a null response body and leaves the grid unchanged.
        if (items != null && adapter != null && photos != null) {
            items.addAll(photos);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dialogChangeImage(Photo photo, int index) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        DialogChoosePhoto choosePhoto = DialogChoosePhoto.newInstance(photo, index, sw_select_all.isChecked() ? 1 : 0);
        choosePhoto.setListener(this);
        choosePhoto.show(ft, "");
    }

    @Override
    public void onDialogChoosePhotoDismiss(byte type, Photo photo, int index) {
        this.photo = photo;
        this.index = index;
        switch (type) {
            case 1:
                if (listener != null) listener.updateStepStatus(4, false);
                take_picture();
                break;
            case 2:
                if (listener != null) listener.updateStepStatus(4, false);
                openGallery();
                break;
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_WRITE_EXTERNAL);
    }

    @Override
    public void updatePhoto(final int index, boolean is_enabled) {
        updateRepairOrderPhoto(index, is_enabled);
    }

    @Override
    public void uploadErrorPhoto(int index) {
        // Creates a new error dialog only when none exists or the previous one is no longer
        // visible, so failing uploads do not stack dialogs.
        if (dialogHelper == null) {
            newDialogHelper();
        } else {
            if (!dialogHelper.isVisible()) {
                newDialogHelper();
            }
        }
    }

    private void newDialogHelper() {
        dialogHelper = DialogHelper.newInstance(R.string.error_upload_image, R.string.save_draw_fail, R.drawable.ic_warning_white, 0);
        dialogHelper.show(getFragmentManager(), "dialogHelper");
    }

    private void updateRepairOrderPhoto(int index, boolean is_enabled) {
        // Sends 1 or 0. The local flag changes only when the server answers 1, and the row is
        // redrawn in every case so it shows the flag actually stored.
        ApiAdapter.getApi().updateRepairOrderPhoto(Config.getToken(), items.get(index).getId(), is_enabled ? 1 : 0).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    if (response.body() == 1)
                        items.get(index).setIs_enable(is_enabled ? 1 : 0);
                } else {
                    Utility.SERVER_ERROR(call, response, this.getClass().getName(), "updatePhoto");
                }
                adapter.notifyItemChanged(index);
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                adapter.notifyItemChanged(index);
                Utility.SERVER_ERROR(call, t, this.getClass().getName(), "updatePhoto");
            }
        });
    }

    @Override
    public void onPhotoRemoved(int index, boolean success) {
        // The size check ignores a stale index. Uncategorized rows (category 0) are removed
        // outright. Categorized rows stay as empty slots with id 0, no url and disabled, so that
        // category can be filled again.
        if (success && items.size() > index) {
            if (items.get(index).getId_category() == 0) {
                items.remove(index);
                adapter.notifyItemRemoved(index);
            } else {
                items.get(index).setId(0);
                items.get(index).setPhoto_url("");
                items.get(index).setIs_enable(0);
                adapter.notifyItemChanged(index);
            }
        } else {
            Toast.makeText(getActivity(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void updateStepStatus(int step, boolean is_visible) {
        // Ignores is_visible and reports the step as complete only when every started upload has
        // answered. For example, after two uploads start with one reply back, count is 2 and
        // countAux is 1, so it reports false.
        if (listener != null) listener.updateStepStatus(step, count == countAux);
    }

    @Override
    public void onPhotoAdded(final String base64Image, final int index) {
        count++;
        if (getActivity() == null) return;
        ApiAdapter.getApi().addOrderPhoto(Config.getToken(), order.getId(), base64Image, photo.getId_category(),
                sw_select_all.isChecked() ? 1 : 0, 200).enqueue(new Callback<Photo>() {
            @Override
            public void onResponse(Call<Photo> call, Response<Photo> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // Replaces the -1 placeholder id with the server's id, and the local path with
                    // the server url.
                    items.get(index).setId(response.body().getId());
                    items.get(index).setPhoto_url(response.body().getPhoto_url());
                } else {
                    Utility.SERVER_ERROR(call, response, this.getClass().getName(), "onPhotoAdded");
                    uploadErrorPhoto(index);
                }
                // Qualified because this callback is an anonymous class; for the same reason, the
                // this.getClass() calls here name the callback class, not the fragment.
                ChoosePhotosFragment.this.dismissDialog();
                countAux++;
                adapter.notifyItemChanged(index);
            }

            @Override
            public void onFailure(Call<Photo> call, Throwable t) {
                countAux++;
                adapter.notifyItemChanged(index);
                ChoosePhotosFragment.this.dismissDialog();
                Utility.SERVER_ERROR(call, t, this.getClass().getName(), "onPhotoAdded");
                uploadErrorPhoto(index);
            }
        });
    }

    private void showDialog() {
        // Keeps a single progress dialog, so starting several uploads does not open several
        // dialogs.
        if (pd_dialog != null && pd_dialog.isShowing()) return;
        pd_dialog = new ProgressDialog(getContext());
        pd_dialog.setTitle(R.string.title_saving_changes);
        pd_dialog.setMessage(getResources().getString(R.string.message_saving_changes));
        pd_dialog.setCancelable(false);
        pd_dialog.show();
    }

    private void dismissDialog() {
        if (pd_dialog != null && pd_dialog.isShowing()) pd_dialog.dismiss();
    }

    private void take_picture() {
        // Both storage and camera permission are required; otherwise the permission dialog is
        // shown instead of the camera.
        if (CheckPermissionUtility.isExternalStorage(getActivity()) && CheckPermissionUtility.camera(getActivity())) {
            /*
             * Abrir Camara
             */
            try {
                // The file is created first so its path can be kept before the camera writes the
                // full-size image to it through EXTRA_OUTPUT.
                File photo = ImageUtility.createImageFile();
                new_photo_url = photo.getAbsolutePath();
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri photoURI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                        FileProvider.getUriForFile(getContext(), "com.teltevo.tallerbike.provider", photo) : Uri.fromFile(photo);
                i.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(i, REQUEST_IMAGE_CAPTURE);
            } catch (Exception ex) {
                Log.w("ERROR DE TRY CATCH 1", ex.getMessage());
                ex.printStackTrace();
                Toast.makeText(getActivity(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                // On failure the step reflects whether the order already has photos.
                if (listener != null)
                    listener.updateStepStatus(4, order.getTotal_photos() > 0);
            }
        } else {
            /*
             * Solicitar permiso de camara
             */
            try {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                new DialogWriteStorage().show(ft, "");
            } catch (Exception ex) {
                Log.w("ERROR DE TRY CATCH 2", ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Tries the camera again only when the single requested permission came back granted with
        // this request code.
        if (requestCode == REQUEST_WRITE_EXTERNAL && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            take_picture();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera has already written the image to new_photo_url. The photo total is raised
        // before the upload, so step 4 reports complete right away.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            order.setTotal_photos(order.getTotal_photos() + 1);
            if (listener != null)
                listener.updateStepStatus(4, order.getTotal_photos() > 0);
            addOrderPhotoResult();
        }
        if (requestCode == REQUEST_WRITE_EXTERNAL && resultCode == Activity.RESULT_OK) {
            order.setTotal_photos(order.getTotal_photos() + 1);
            if (listener != null)
                listener.updateStepStatus(4, order.getTotal_photos() > 0);
            // The gallery returns a content URI, which is turned into a file path so that both
            // sources feed addOrderPhotoResult the same way.
            new_photo_url = ImageUtility.getRealPathFromURI(getContext(), data.getData());
            addOrderPhotoResult();
        }
    }

    private void addOrderPhotoResult() {
        // A target with id 0 and category 0 is a new photo and gets a -1 row appended. For
        // example, with 3 rows it is inserted at 3 and index 3 is uploaded. Any other target
        // overwrites the row at the saved index, and its final enabled flag follows the switch.
        if (photo.getId() == 0 && photo.getId_category() == 0) {
            items.add(new Photo(-1, new_photo_url, sw_select_all.isChecked() ? 1 : 0));
            adapter.notifyItemInserted(items.size() - 1);
            addOrderPhoto(items.size() - 1);
        } else {
            Photo photo = items.get(index);
            photo.setId(-1);
            photo.setIs_enable(1);
            photo.setPhoto_url(new_photo_url);
            photo.setIs_enable(sw_select_all.isChecked() ? 1 : 0);
            adapter.notifyItemChanged(index);
            addOrderPhoto(index);
        }
    }

    private void addOrderPhoto(int index) {
        showDialog();
        // Shows the progress dialog, then encodes on the thread pool rather than the default
        // serial executor, so separate picks can encode at the same time. The encoder answers
        // through onPhotoAdded with the same index.
        new EncodeToBase64Task(items.get(index), index, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void saveData(int current_step, int new_step) {
        // Moving back does nothing. Only a move past the order's stored current step saves
        // anything. For example, with stored step 4, going from 4 to 5 sends the update, and going
        // from 5 to 3 returns at once.
        if (current_step > new_step) return;
        if (new_step > order.getCurrent_step()) {
            /* Update current step */
            order.setCurrent_step(isUpdateCurrentStep ? 4 : 0);
            // Sends the whole order with its new current step. The server answering 0 counts as a
            // failure. Toasts use the application context because the fragment may be gone when
            // the reply arrives.
            ApiAdapter.getApi().updateOrderBasicData(Config.getToken(), Config.getCompanyId(), order).enqueue(new Callback<Integer>() {
                @Override
                public void onResponse(Call<Integer> call, Response<Integer> response) {
                    Utility.LOG(call, response.body());
                    if (response.isSuccessful()) {
                        if (response.body() == 0)
                            Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                        Utility.SERVER_ERROR(call, response, this.getClass().getName(), "onActivityResult");
                    }
                }

                @Override
                public void onFailure(Call<Integer> call, Throwable t) {
                    Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                    Utility.SERVER_ERROR(call, t, this.getClass().getName(), "onActivityResult");
                }
            });
        }
    }

    /**
     * Set by the host; every use is null-checked, so without it step changes are simply not
     * reported.
     */
    public void setOnStepStatusChange(OnStepStatusChange listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sw_select_all:
                // Sends one update request per synced row, then stores the choice so onCreateView
                // can restore the switch.
                for (int i = 0; i < items.size(); i++) {
                    // Rows with id 0 have no server photo to update; rows with id -1 are still uploading.
                    if (items.get(i).getId() == 0 || items.get(i).getId() == -1) continue;
                    updateRepairOrderPhoto(i, isChecked);
                }
                PreferenceUtil.saveStringToPreferences("checked_photo", isChecked ? "1" : "0");
                break;
        }
    }
}
