/*
 * Builds a form dialog that creates, edits or only shows a client: text fields, an exempt switch,
 * a round photo and a list of phone numbers. newInstance packs the mode, the client and a position
 * into the arguments, and onCreate unpacks them. onCreateDialog then inflates the views, builds
 * the phone list and its adapter, and calls loadControls to enable and fill the fields for the
 * mode. The photo flow goes from a tap on the photo to a chooser, then to the camera or gallery,
 * then through onActivityResult to a square crop. The crop is written to new_photo_url and shown
 * in the photo view. addPhone and onPhoneClick both change the same phones list that the adapter
 * shows, and onSaveInstanceState keeps the phones, the mode and the photo path across recreation.
 */
package com.teltevo.tallerbike.dialog.client;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.phone.AddPhoneAdapter;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.custom.manager.WrappingLinearLayoutManager;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.model.client.Phone;
import com.teltevo.tallerbike.utility.ActionUtility;
import com.teltevo.tallerbike.utility.CheckPermissionUtility;
import com.teltevo.tallerbike.utility.ImageUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class DialogAddClient extends DialogFragment implements View.OnClickListener, AddPhoneAdapter.OnPhoneClickListener {

    /**
     * Holds 1, 2 or 3 as described in loadControls. After recreation it comes from the saved
     * state, not from the arguments.
     */
    private int action_type;
    /**
     * Null when creating a client; when it is set, its fields fill the form in modes 2 and 3.
     */
    private Client client;
    /**
     * Path of the file the cropped photo is written to. It is empty until the camera or gallery is
     * used, and it is set before the camera starts so the path is known when the result comes
     * back.
     */
    private String new_photo_url;
    private int position;

    private ImageButton btn_close, ibtn_save_phone;
    private EditText txt_name, txt_identification, txt_email, txt_address, txt_phone, txt_whatsapp_number, txt_credit_limit;
    private SwitchCompat sw_exempt_customer;
    private CircleImageView cimg_photo;
    private ImageView img_edit_profile;
    private ProgressDialog pd_dialog;

    private ArrayList<Phone> phones;
    private RecyclerView rv_list_phones;
    private AddPhoneAdapter adapter;
    private WrappingLinearLayoutManager lay_manager;



    /**
     * The client goes in with putSerializable, so it must be Serializable. The position is stored
     * under "group_position".
     */
    public static DialogAddClient newInstance(int action_type, Client client, int position) {
        DialogAddClient dialogAddClient = new DialogAddClient();

        Bundle args = new Bundle();
        args.putInt("action_type", action_type);
        args.putSerializable("item", client);
        args.putInt("group_position", position);
        dialogAddClient.setArguments(args);

        return dialogAddClient;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            action_type = getArguments().getInt("action_type");
            client = (Client) getArguments().getSerializable("item");
            position = getArguments().getInt("group_position");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Rect displayRectangle = new Rect();
        // The visible frame of the host activity gives the width. The dialog's minimum width is
        // 90% of it, so 1080 pixels gives 972.
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        View view_dialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_client, null);
        view_dialog.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        builder.setView(view_dialog);

        pd_dialog = new ProgressDialog(getActivity());

        // On first creation the phones come from the client, or a new empty list in create mode.
        // On recreation both the list and the mode come from the saved state.
        if (savedInstanceState == null) {
            if (client == null)
                phones = new ArrayList<>();
            else
                phones = client.getPhones();
        } else {
            // The cast matches onSaveInstanceState, which stores the ArrayList under "phones".
            phones = (ArrayList<Phone>) savedInstanceState.getSerializable("phones");
            action_type = savedInstanceState.getInt("action_type");
        }


        cimg_photo = (CircleImageView) view_dialog.findViewById(R.id.cimg_photo);
        img_edit_profile = (ImageView) view_dialog.findViewById(R.id.img_edit_profile);

        txt_name = (EditText) view_dialog.findViewById(R.id.txt_name);
        txt_identification = (EditText) view_dialog.findViewById(R.id.txt_identification);
        txt_email = (EditText) view_dialog.findViewById(R.id.txt_email);
        txt_address = (EditText) view_dialog.findViewById(R.id.txt_address);
        txt_credit_limit = (EditText) view_dialog.findViewById(R.id.txt_credit_limit);
        txt_whatsapp_number = (EditText) view_dialog.findViewById(R.id.txt_whatsapp_number);
        btn_close = (ImageButton) view_dialog.findViewById(R.id.btn_close);
        txt_phone = (EditText) view_dialog.findViewById(R.id.txt_phone);
        ibtn_save_phone = (ImageButton) view_dialog.findViewById(R.id.ibtn_save_phone);
        sw_exempt_customer = (SwitchCompat) view_dialog.findViewById(R.id.sw_exempt_customer);

        rv_list_phones = (RecyclerView) view_dialog.findViewById(R.id.rv_list_phone);

        lay_manager = new WrappingLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Phones are laid out two per row.
        rv_list_phones.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The adapter gets the same list object, so each change in addPhone and onPhoneClick,
        // followed by its notify call, keeps the screen in step.
        adapter = new AddPhoneAdapter(phones, action_type);
        adapter.setOnPhoneClickListener(this);
        rv_list_phones.setAdapter(adapter);

        btn_close.setOnClickListener(this);
        cimg_photo.setOnClickListener(this);
        ibtn_save_phone.setOnClickListener(this);

        // A photo path chosen before recreation is kept, so a camera result arriving after a
        // rotation still finds its file.
        new_photo_url = savedInstanceState == null ? "" : savedInstanceState.getString("photo_url", "");

        // Must run after the view lookups above, because it uses every field.
        loadControls();

        return builder.create();
    }

    /**
     * Everything is enabled first and then narrowed by mode, so the result depends only on the
     * current action_type. Only read-only mode disables the fields and hides the phone input.
     */
    public void loadControls() {

        cimg_photo.setEnabled(true);

        img_edit_profile.setVisibility(View.GONE);

        txt_name.setEnabled(true);
        txt_identification.setEnabled(true);
        txt_email.setEnabled(true);
        txt_address.setEnabled(true);
        txt_credit_limit.setEnabled(true);

        txt_phone.setEnabled(true);
        txt_whatsapp_number.setEnabled(true);

        // 1 = create, 2 = update, 3 = read only
        switch (action_type) {
            case 1:
                cimg_photo.setEnabled(true);
                img_edit_profile.setVisibility(View.VISIBLE);

                ibtn_save_phone.setVisibility(View.VISIBLE);

                break;

            case 2:

                cimg_photo.setEnabled(true);
                img_edit_profile.setVisibility(View.VISIBLE);

                ibtn_save_phone.setVisibility(View.VISIBLE);

                break;

            case 3:

                cimg_photo.setEnabled(false);

                txt_name.setEnabled(false);
                txt_identification.setEnabled(false);
                txt_email.setEnabled(false);
                txt_address.setEnabled(false);
                txt_credit_limit.setEnabled(false);

                txt_phone.setEnabled(false);
                txt_phone.setVisibility(View.GONE);
                txt_whatsapp_number.setEnabled(false);
                sw_exempt_customer.setEnabled(false);

                ibtn_save_phone.setVisibility(View.GONE);

                break;
        }

        // Create mode leaves the form blank. The other modes fill it only when a client was
        // passed, and null text fields become empty strings.
        if (action_type != 1) {
            if (client != null) {
                txt_name.setText(client.getName());
                txt_identification.setText(client.getIdentification() != null ? client.getIdentification() : "");
                txt_email.setText(client.getEmail() != null ? client.getEmail() : "");
                txt_address.setText(client.getAddress() != null ? client.getAddress() : "");
                txt_whatsapp_number.setText(client.getWhatsapp_number() != null ? client.getWhatsapp_number() : "");

                sw_exempt_customer.setChecked(client.isExempt());

                // The amount is shown only to users with the "seepricesworkshop" permission;
                // everyone else sees the R.string.lines text.
                txt_credit_limit.setText(PermissionUser.isPermission("seepricesworkshop") ? PatternFormatUtility.CURRENCY_FORMAT(client.getCredit_limit()) : getString(R.string.lines));

                txt_phone.setText("");

                // The stored photo name is appended to the client photo base URL. With no name an
                // empty string is loaded, and the place_holder_product error drawable covers a
                // failed load.
                Glide.with(getActivity()).load(client.getPhoto_url() != null ? ApiConstant.URL_GET_CLIENT_PHOTO + client.getPhoto_url() : "")
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.place_holder_product)
                        .into(cimg_photo);
            }
        }

    }

    /**
     * Saves the three values onCreateDialog reads back when savedInstanceState is not null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("phones", phones);
        outState.putInt("action_type", action_type);
        outState.putString("photo_url", new_photo_url);
    }

    private void dialogChangeImage() {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.complete_action_using);
        // Index 0 of R.array.pick_picture starts the camera and index 1 opens the gallery; any
        // other index does nothing.
        builder.setItems(R.array.pick_picture, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        takePicture();
                        break;
                    case 1:
                        openGallery();
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create();
        builder.show();
    }


    /**
     * The output file is created and its path stored before the camera starts, because the camera
     * writes to EXTRA_OUTPUT and returns no path. Nothing starts unless both permission checks
     * pass, and any exception is printed instead of launched.
     */
    private void takePicture() {
        try {
            if (CheckPermissionUtility.isExternalStorage(getActivity())) {
                if (CheckPermissionUtility.camera(getActivity())) {
                    new File(Config.IMG_DIR).mkdirs();
                    File pictureOut = ImageUtility.createImageFile();
                    new_photo_url = pictureOut.getAbsolutePath();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureOut));
                    startActivityForResult(intent, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openGallery() {
        // Request code 0 marks a gallery pick and 1 a camera shot in onActivityResult.
        startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
    }

    /**
     * Permission request code 0 with a single granted result retries the camera. Any other result
     * is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                }
            }
        }

    }

    /**
     * The image is decoded at a sample size bounded by 1000×1000 to limit memory. A fixed 3:3
     * ratio forces a square crop.
     */
    public void showDialogCrop(String path) {
        LayoutInflater li = getActivity().getLayoutInflater();
        final View view = li.inflate(R.layout.dialog_crop_image, null);
        final CropImageView img_crop = (CropImageView) view.findViewById(R.id.cropImageView);

        img_crop.setFixedAspectRatio(true);
        img_crop.setAspectRatio(3, 3);

        img_crop.setImageBitmap(ImageUtility.decodeSampledBitmapFromResource(path, 1000, 1000));

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setView(view)
                // Add action buttons
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // On Yes, the crop is saved to new_photo_url and then loaded from that
                        // file into the photo view. The bitmap can be recycled because Glide reads
                        // the file, not the bitmap. Cancel changes nothing, so new_photo_url keeps
                        // the path set before the crop.
                        Bitmap bitmap = img_crop.getCroppedImage();

                        // The crop is written to the file at new_photo_url. For a gallery pick
                        // that is a new file, so the picked image is left untouched.
                        ImageUtility.saveImageFromBitmap(bitmap, new File(new_photo_url));

                        Glide.with(getActivity()).load(new File(new_photo_url)).into(cimg_photo);

                        bitmap.recycle();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        // Not cancelable, so only Yes or Cancel closes the crop dialog.
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For the camera, the shot is already at new_photo_url, so the crop reads that file and
        // overwrites it.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {

                showDialogCrop(new_photo_url);
            }
        }

        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // The gallery returns a content URI; it is turned into a file path so the crop can
                // decode it, and the crop is written to a new file.
                String picked_path = ImageUtility.getRealPathFromURI(getActivity(), data.getData());
                // If no new file can be created, the method returns before the crop dialog opens.
                try {
                    new File(Config.IMG_DIR).mkdirs();
                    new_photo_url = ImageUtility.createImageFile().getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                showDialogCrop(picked_path);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the close button, the photo and the add-phone button register this fragment as
        // their listener.
        switch (view.getId()) {
            case R.id.btn_close:
                this.dismiss();
                break;

            case R.id.cimg_photo:
                this.dialogChangeImage();
                break;
            case R.id.ibtn_save_phone:
                addPhone();
                break;
        }

    }

    /**
     * Input that is empty after trimming is ignored, and duplicate numbers are allowed. The new
     * phone always goes at the end, so with two phones it is inserted at index 2.
     */
    public void addPhone() {
        String temp_phone = txt_phone.getText().toString().trim();
        if (temp_phone.equals("")) {
            return;
        }
        Phone phone = new Phone();

        phone.setNumber(temp_phone);

        phones.add(phone);
        adapter.notifyItemInserted(phones.size() - 1);

        // Clears the input so the next number can be typed straight away.
        txt_phone.getText().clear();
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onPhoneClick(Phone item, int index, View view) {
        // index is the item's adapter position. Removing by it and notifying the same index keeps
        // the list and the adapter in step.
        if (item == null) return;
        // Delete removes by position. Call passes the item's number to ActionUtility.call.
        switch (view.getId()) {
            case R.id.ibtn_delete:
                phones.remove(index);
                adapter.notifyItemRemoved(index);
                break;
            case R.id.ibtn_call:
                ActionUtility.call(getActivity(), item.getNumber());
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears these window flags so the text fields inside the AlertDialog can take focus and
        // bring up the soft keyboard.
        this.getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }


}
