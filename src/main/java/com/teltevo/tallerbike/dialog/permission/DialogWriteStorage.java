package com.teltevo.tallerbike.dialog.permission;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.teltevo.tallerbike.R;

/**
 * Dialog shown when the storage (or camera) permission is missing. It explains why the app needs
 * it and, on accept, asks for the first one still missing with request code 0, so the caller's
 * onRequestPermissionsResult (the parent fragment's when shown from one) retries its action.
 */
public class DialogWriteStorage extends DialogFragment {

    private static final int REQUEST_STORAGE_CAMERA = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_permission_write_storage)
                .setMessage(R.string.message_permission_write_storage)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermission();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null);
        return builder.create();
    }

    private void requestPermission() {
        if (getActivity() == null)
            return;
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                Fragment parent = getParentFragment();
                if (parent != null)
                    parent.requestPermissions(new String[]{permission}, REQUEST_STORAGE_CAMERA);
                else
                    ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, REQUEST_STORAGE_CAMERA);
                return;
            }
        }
    }
}
