package com.teltevo.tallerbike.dialog;

import com.teltevo.tallerbike.callback.OnPackage;
import com.teltevo.tallerbike.callback.setting.OnPackageService;

/**
 * The name dialog of DialogPackage for review packages: it returns the name with the option and
 * index it was opened with through OnPackageService.
 */
public class DialogAddPackageService extends DialogPackage {

    public static DialogAddPackageService newInstance(byte option, int index, String name) {
        DialogAddPackageService dialog = new DialogAddPackageService();
        dialog.setArguments(DialogPackage.newInstance(option, index, name).getArguments());
        return dialog;
    }

    public void setListener(final OnPackageService listener) {
        setListener(new OnPackage() {
            @Override
            public void onAddPackage(String name, byte option, int index) {
                listener.onAddPackageService(name, option, index);
            }
        });
    }
}
