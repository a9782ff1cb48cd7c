package com.teltevo.tallerbike.reports;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.teltevo.tallerbike.Backend;

import org.robolectric.shadows.ShadowDialog;

/** Picks a date as the user does: a tap on the date field, then the picker's OK. */
final class Dates {

    static void pick(View field, int year, int month, int day) {
        field.performClick();
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> !picker.isShowing());
    }
}
