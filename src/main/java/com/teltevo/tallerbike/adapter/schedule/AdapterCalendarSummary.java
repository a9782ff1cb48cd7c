/*
 * Lists one day's schedules inside a calendar cell, one row each with a formatted start time, the
 * title and a status colour. Row taps are passed by position to an OnAdapterCalendarSummary, which
 * in AdapterCalendar is the enclosing cell's holder.
 */
package com.teltevo.tallerbike.adapter.schedule;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.schedule.OnAdapterCalendarSummary;
import com.teltevo.tallerbike.model.schedule.Schedule;
import com.teltevo.tallerbike.utility.PatternFormatUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AdapterCalendarSummary extends RecyclerView.Adapter<AdapterCalendarSummary.ViewHolder> {

    private ArrayList<Schedule> items;
    private OnAdapterCalendarSummary listener;

    public AdapterCalendarSummary(ArrayList<Schedule> items, OnAdapterCalendarSummary listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public AdapterCalendarSummary.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar_summary, parent, false);
        return new AdapterCalendarSummary.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // start_date is turned into a Date by GET_DATE_24_ADAPTER and then formatted by
        // GET_DATE_FORMAT_TIME_HOUR_12 for display.
        holder.tv_hour.setText(PatternFormatUtility.GET_DATE_FORMAT_TIME_HOUR_12(PatternFormatUtility.GET_DATE_24_ADAPTER(items.get(position).getStart_date())));
        holder.tv_title.setText(items.get(position).getTitle());
        holder.setStatus(items.get(position));
    }

    @Override
    public int getItemCount() { return items.size(); }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_hour;
        private TextView tv_title;
        private LinearLayout ly_container;
        private LinearLayout ly_status;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_hour = itemView.findViewById(R.id.tv_hour);
            tv_title = itemView.findViewById(R.id.tv_title);
            ly_container = itemView.findViewById(R.id.ly_container);
            ly_status = itemView.findViewById(R.id.ly_status);
            itemView.setOnClickListener(this);
        }

        /**
         * An is_active of 0 means cancelled and shows red. Otherwise the end date decides: blue
         * once it is strictly before now, green from now on. For example, an active schedule that
         * ended an hour ago is blue. Both backgrounds are set in every branch, so a recycled row
         * never keeps an earlier row's colours.
         */
        public void setStatus(Schedule item) {
            if (item.getIs_active() == 0) {
                ly_container.setBackgroundResource(R.color.red_50);
                ly_status.setBackgroundResource(R.color.red_500);
            } else {
                Date dateItem = PatternFormatUtility.GET_DATE_24_ADAPTER(item.getEnd_date());
                Date dateNow = Calendar.getInstance().getTime();
                if (dateItem.getTime() < dateNow.getTime()) {
                    ly_container.setBackgroundResource(R.color.blue_50);
                    ly_status.setBackgroundResource(R.color.blue_500);
                } else {
                    ly_container.setBackgroundResource(R.color.green_50);
                    ly_status.setBackgroundResource(R.color.green_500);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Only the adapter position is sent; a listener that needs the schedule must look it
            // up itself.
            if (listener != null) { listener.onClickAdapterCalendarSummary(getAdapterPosition()); }
        }
    }
}
