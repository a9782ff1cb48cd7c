package com.teltevo.tallerbike.utility;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.dialog.ViewPhotoDialog;

public class DialogUtility {

    public static void showDialogError(Activity activity, int title, int message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok, null)
                .show();
    }

    public static void showDialogViewPhoto(FragmentManager fragmentManager, String photo_url) {
        ViewPhotoDialog.newInstance(photo_url).show(fragmentManager, "view_photo");
    }
}
