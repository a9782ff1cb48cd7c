/*
 * Shows one photo from a URL in an alert dialog, with a progress wheel until the load ends and
 * pinch-zoom once the image is in. newInstance stores the URL in the fragment arguments, and
 * onCreate reads it back. onCreateDialog inflates the layout and starts a Glide load that skips
 * both caches; the request listener hides the wheel whether the load succeeds or fails. The close
 * button dismisses the dialog, onDismiss reports this to the optional listener, and onResume sizes
 * the window to 90% of the screen width.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.OnViewPhotoDialog;
import com.pnikosis.materialishprogress.ProgressWheel;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPhotoDialog extends DialogFragment implements View.OnClickListener {

    private ImageButton ibtn_close;
    /**
     * Filled from the arguments in onCreate; stays null when the fragment was built without
     * arguments.
     */
    String photo_url;
    private OnViewPhotoDialog listener;

    public ViewPhotoDialog() {

    }

    /**
     * The URL goes into the arguments bundle rather than a constructor, because the framework
     * restores arguments when it recreates the fragment.
     */
    public static ViewPhotoDialog newInstance(String photo_url) {
        ViewPhotoDialog view_photo_dialog = new ViewPhotoDialog();
        Bundle args = new Bundle();
        args.putString("photo_url", photo_url);
        view_photo_dialog.setArguments(args);


        return view_photo_dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            photo_url = getArguments().getString("photo_url");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view_dialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view_photo, null, false);
        builder.setView(view_dialog);

        final ImageView img_photo = (ImageView) view_dialog.findViewById(R.id.img_photo);
        final ProgressWheel pw_loading = (ProgressWheel) view_dialog.findViewById(R.id.pw_loading);
        ibtn_close = (ImageButton) view_dialog.findViewById(R.id.ibtn_close);

        ibtn_close.setOnClickListener(this);

        // With no disk cache and memory cache skipped, every opening of the dialog fetches the
        // image from its source again.
        Glide.with(getActivity()).load(photo_url).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .listener(new RequestListener<Drawable>() {
                    // Returning false lets Glide go on with its normal failure handling; only the
                    // wheel is hidden here, and the image view stays as it was.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        pw_loading.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The zoom attacher is set up only here, once the drawable is in the view.
                        // Returning false also lets into(img_photo) set the same resource.
                        img_photo.setImageDrawable(resource);
                        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(img_photo);
                        photoViewAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        pw_loading.setVisibility(View.GONE);
                        return false;
                    }
                }).into(img_photo);

        return builder.create();
    }

    /**
     * Optional; onDismiss checks for null, so the dialog works without a listener.
     */
    public void setListener(OnViewPhotoDialog listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {

        // Only the close button registers this fragment as its click listener.
        switch (view.getId()){
            case R.id.ibtn_close:
                this.dismiss();
                try {
                    finalize();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                break;

        }
    }

    /**
     * Runs on every dismissal, including the close button, back and a touch outside, so the
     * listener hears each one.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null){
            listener.onPhotoDialogDismiss();
        }
    }

    /**
     * The dialog window exists by now because onCreateDialog has run. For example, a
     * 1080-pixel-wide screen gives a 972-pixel dialog.
     */
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();

        Point size = new Point();

        // Store dimensions of the screen in `size`
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        // Set the width of the dialog proportional to 90% of the screen width
        window.setLayout((int) (size.x * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);

    }


}
