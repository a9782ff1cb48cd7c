/*
 * Lets the user pick a date or a time, starting from a given Date, and returns the combined
 * result. chooseOption 0 hides the time picker and any other value hides the date picker. OK,
 * however, always joins the date fields with the time picker's hour and minute, so the hidden half
 * keeps its starting value. The result is sent with the caller's option code to a listener held in
 * a static field, set by newInstance and cleared by either button.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.schedule.OnDialogChooseDateTime;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.Date;

public class DialogChooseDateTime extends DialogFragment implements DatePicker.OnDateChangedListener, View.OnClickListener {

    /**
     * Static, so it is shared by every instance and survives recreation, but a second newInstance
     * replaces the first caller's listener.
     */
    private static OnDialogChooseDateTime listener;
    private Date date;

    /*Components*/
    private TextView tv_title;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private ImageButton ibtn_cancel;
    private ImageButton ibtn_ok;
    private LinearLayout ly_date;
    private LinearLayout ly_time;

    /**
     * Year, zero-based month and day, seeded from date and then kept in step by onDateChanged.
     */
    private int year;
    private int month;
    private int day;
    private int option;

    private int title;
    private int chooseOption;
    private final int DURATION = 500;

    /**
     * option travels as action_type and comes back unchanged in the callback; title is a string
     * resource id for the header.
     */
    public static DialogChooseDateTime newInstance(int option, Date date, int title, int chooseOption, OnDialogChooseDateTime listenr) {
        DialogChooseDateTime fragment = new DialogChooseDateTime();
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", option);
        bundle.putSerializable("date", date);
        bundle.putInt("title", title);
        bundle.putInt("OPTION", chooseOption);
        fragment.setArguments(bundle);
        listener = listenr;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            option = getArguments().getInt("action_type");
            date = (Date) getArguments().getSerializable("date");
            title = getArguments().getInt("title");
            chooseOption = getArguments().getInt("OPTION", 0);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        /*Getting view*/
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose_date_time, null);
        /*Set View*/
        builder.setView(view);
        /*Getting width*/
        int width = getResources().getDisplayMetrics().widthPixels;
        AlertDialog dialog = builder.create();
        /*Getting height*/
        int height = dialog.getWindow().getAttributes().height;
        /*Show dialog*/
        dialog.show();

        /*Getting components*/
        tv_title = view.findViewById(R.id.tv_title);
        datePicker = view.findViewById(R.id.datePicker);
        timePicker = view.findViewById(R.id.timePicker);
        ibtn_cancel = view.findViewById(R.id.ibtn_cancel);
        ibtn_ok = view.findViewById(R.id.ibtn_ok);
        ly_date = view.findViewById(R.id.ly_date);
        ly_time = view.findViewById(R.id.ly_time);

        if (chooseOption == 0) {
            //date
            ly_time.setVisibility(View.GONE);
        } else {
            //time
            ly_date.setVisibility(View.GONE);
        }

        ibtn_cancel.setOnClickListener(this);
        ibtn_ok.setOnClickListener(this);

        year = Utility.GET_INTEGER_NUMBER(PatternFormatUtility.GET_DATE_FORMAT_YEAR(date));
        // DatePicker months start at zero, so a month text of 03 becomes 2; OK adds one back
        // before building the date string.
        month = Utility.GET_INTEGER_NUMBER(PatternFormatUtility.GET_DATE_FORMAT_MOUTH_NUMBER(date)) - 1;
        day = Utility.GET_INTEGER_NUMBER(PatternFormatUtility.GET_DATE_FORMAT_DAY(date));

        datePicker.init(year, month, day, this);
        // Hour and minute come from Date's local-time getters.
        timePicker.setCurrentHour(date.getHours());
        timePicker.setCurrentMinute(date.getMinutes());
        /*Set title*/
        tv_title.setText(title);
        // Only the two buttons can close it.
        setCancelable(false);

        return dialog;
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_cancel:
                // Clearing the static listener on cancel means no callback is sent.
                listener = null;
                dismiss();
                break;
            case R.id.ibtn_ok:
                if (listener != null) {
                    // Values are formatted without zero padding, so month 2, hour 9 and minute 5
                    // give a month part of 3 and a time of 9:5:00, which GET_DATE_24_ADAPTER then
                    // parses.
                    date = PatternFormatUtility.GET_DATE_24_ADAPTER(String.format("%s-%s-%s %s:%s:00", year, month + 1, day, timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
                    listener.onDialogChooseDateTime(option, date);
                }
                // Cleared even after a successful callback, so a later use needs a fresh
                // newInstance call to set it again.
                listener = null;
                dismiss();
                break;
        }
    }
}
