/*
 * Shows a day's time slots, each a ScheduleCalendar, and reports taps through OnAdapterDay. Each
 * slot shows its formatted time and splits its schedules into three text summaries (cancelled,
 * fulfilled and active), each in a coloured block shown only when it has entries. The sorting
 * matches AdapterCalendarSummary: an is_active of 0 is cancelled, an end date before now is
 * fulfilled, and anything else is active. A tap either opens the slot's schedules, named by hour,
 * or asks to add one.
 */
package com.teltevo.tallerbike.adapter.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.schedule.OnAdapterDay;
import com.teltevo.tallerbike.model.schedule.Schedule;
import com.teltevo.tallerbike.model.schedule.ScheduleCalendar;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AdapterDay extends RecyclerView.Adapter<AdapterDay.ViewHolder> {

    private ArrayList<ScheduleCalendar> items;
    private Context context;
    private OnAdapterDay listener;

    public AdapterDay(ArrayList<ScheduleCalendar> items, Context context, OnAdapterDay listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public AdapterDay.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
        return new AdapterDay.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setDateTime(items.get(position).getDate());
        holder.setSchedules(items.get(position).getItems());
        // The card is reset to white on every bind, which clears a tap highlight a recycled holder
        // still carries.
        holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.white));
    }

    @Override
    public int getItemCount() { return items.size(); }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CardView container;
        private TextView tv_date_time;
        private TextView tv_active;
        private TextView tv_fulfilled;
        private TextView tv_cancel;
        private LinearLayout ly_green;
        private LinearLayout ly_blue;
        private LinearLayout ly_red;

        /**
         * Text buffers for the three summaries, rebuilt from empty on each bind that has
         * schedules.
         */
        private String cancel;
        private String fulfilled;
        private String active;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            tv_date_time = itemView.findViewById(R.id.tv_date_time);
            tv_active = itemView.findViewById(R.id.tv_active);
            tv_fulfilled = itemView.findViewById(R.id.tv_fulfilled);
            tv_cancel = itemView.findViewById(R.id.tv_cancel);
            ly_green = itemView.findViewById(R.id.ly_green);
            ly_blue = itemView.findViewById(R.id.ly_blue);
            ly_red = itemView.findViewById(R.id.ly_red);

            cancel = "";
            fulfilled = "";
            active = "";
            itemView.setOnClickListener(this);
        }

        public void setDateTime(Date dateTime) {
            tv_date_time.setText(PatternFormatUtility.GET_DATE_FORMAT_TIME_HOUR_12(dateTime));
        }

        public void setSchedules(ArrayList<Schedule> schedules) {
            // Every block is hidden and every text cleared first, so a slot with a null or empty
            // list shows nothing left from a recycled holder.
            ly_red.setVisibility(View.GONE);
            ly_blue.setVisibility(View.GONE);
            ly_green.setVisibility(View.GONE);
            tv_cancel.setText(R.string.empty);
            tv_fulfilled.setText(R.string.empty);
            tv_active.setText(R.string.empty);
            if (schedules != null && schedules.size() > 0) {
                cancel = "";
                fulfilled = "";
                active = "";

                Date dateItem;
                for (Schedule item : schedules) {
                    if (item.getIs_active() == 0) {
                        ly_red.setVisibility(View.VISIBLE);
                        // Each entry appends one line, " time title\n", to the text so far. With
                        // times T1 and T2 and titles A and B, two cancelled entries give " T1 A\n
                        // T2 B\n", and each line starts with a space.
                        cancel = String.format("%s %s %s\n", cancel, PatternFormatUtility.GET_DATE_FORMAT_TIME_HOUR_12(PatternFormatUtility.GET_DATE_24_ADAPTER(item.getStart_date())), item.getTitle());
                    } else {
                        dateItem = PatternFormatUtility.GET_DATE_24_ADAPTER(item.getEnd_date());
                        // Now is read again for each schedule and compared strictly, so an entry
                        // whose end equals now counts as active.
                        if (dateItem.getTime() < Calendar.getInstance().getTime().getTime()) {
                            ly_blue.setVisibility(View.VISIBLE);
                            fulfilled = String.format("%s %s %s\n", fulfilled, PatternFormatUtility.GET_DATE_FORMAT_TIME_HOUR_12(PatternFormatUtility.GET_DATE_24_ADAPTER(item.getStart_date())), item.getTitle());
                        } else {
                            ly_green.setVisibility(View.VISIBLE);
                            active = String.format("%s %s %s\n", active, PatternFormatUtility.GET_DATE_FORMAT_TIME_HOUR_12(PatternFormatUtility.GET_DATE_24_ADAPTER(item.getStart_date())), item.getTitle());
                        }
                    }
                }

                // Drop the trailing newline of each summary
                tv_cancel.setText(cancel.length() > 1 ? cancel.substring(0, cancel.length() - 1) : cancel);
                tv_fulfilled.setText(fulfilled.length() > 1 ? fulfilled.substring(0, fulfilled.length() - 1) : fulfilled);
                tv_active.setText(active.length() > 1 ? active.substring(0, active.length() - 1) : active);
            }
        }

        @Override
        public void onClick(View v) {
            // For users with the addappointment permission the card turns green, and it stays
            // green until the slot is bound again.
            if (PermissionUser.isPermission("addappointment")) {
                container.setCardBackgroundColor(context.getResources().getColor(R.color.green_300));
            }

            // NO_POSITION means the holder no longer maps to an item, so no callback is made.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                if (items.get(getAdapterPosition()).getItems() != null) {
                    if (items.get(getAdapterPosition()).getItems().size() > 0) {
                        // The listener gets the slot's hour of day, 0 to 23, so a slot at 14:00
                        // passes 14. A null or empty schedule list asks to add a schedule instead.
                        listener.onClickSeeScheduleAdapterDay(getAdapterPosition(), items.get(getAdapterPosition()).getDate().getHours());
                    } else {
                        listener.onClickAddScheduleAdapterDay(getAdapterPosition());
                    }
                } else {
                    listener.onClickAddScheduleAdapterDay(getAdapterPosition());
                }
            }
        }
    }
}
