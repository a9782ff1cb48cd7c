/*
 * Shows a month grid of day cells, each a ScheduleCalendar, and turns taps into OnAdapterCalendar
 * calls. Each cell shows its day number, a count of its schedules and a nested
 * AdapterCalendarSummary list, and its card colour marks today and the days of the neighbouring
 * months. The nested list reports row taps back to its cell's ViewHolder, so a row tap and a cell
 * tap both end in onClickAction, which reads the shared items list and listener by adapter
 * position.
 */
package com.teltevo.tallerbike.adapter.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.schedule.OnAdapterCalendar;
import com.teltevo.tallerbike.callback.schedule.OnAdapterCalendarSummary;
import com.teltevo.tallerbike.model.schedule.Schedule;
import com.teltevo.tallerbike.model.schedule.ScheduleCalendar;
import com.teltevo.tallerbike.utility.PermissionUser;

import java.util.ArrayList;
import java.util.Calendar;

public class AdapterCalendar extends RecyclerView.Adapter<AdapterCalendar.ViewHolder> {

    /**
     * Cells in display order; holders index this list with getAdapterPosition() on click, so it
     * must match what the adapter last reported.
     */
    private ArrayList<ScheduleCalendar> items;
    private Context context;
    private OnAdapterCalendar listener;

    public AdapterCalendar(ArrayList<ScheduleCalendar> items, Context context, OnAdapterCalendar listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public AdapterCalendar.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar, parent, false);
        return new AdapterCalendar.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Date.getDate() is the day of the month, so a cell for the 7th shows "7" whatever its
        // month.
        holder.setDate(String.valueOf(items.get(position).getDate().getDate()));
        holder.setSchedules(items.get(position).getItems());

        // Today is matched on day, month and year, and getYear() counts from 1900 on both sides,
        // so the years compare equally. This test runs before the month flags, so today's cell is
        // orange even if it is flagged as another month.
        if (items.get(position).getDate().getDate() == Calendar.getInstance().getTime().getDate()
            && items.get(position).getDate().getMonth() == Calendar.getInstance().getTime().getMonth()
            && items.get(position).getDate().getYear() == Calendar.getInstance().getTime().getYear()){
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.orange_200));
        } else if (items.get(position).isLast_month() || items.get(position).isNext_month()) {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.gray_100));
        } else {
            // Every branch sets a colour, which also clears a green tap highlight left on a
            // recycled card.
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() { return items.size(); }

    /**
     * One day cell; it also listens to its nested summary list, so taps on summary rows reach this
     * cell.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnAdapterCalendarSummary {

        private CardView container;
        private TextView tv_date;
        private TextView tv_schedule_number;
        private RecyclerView rv_summary;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_schedule_number = itemView.findViewById(R.id.tv_schedule_number);
            rv_summary = itemView.findViewById(R.id.rv_summary);

            rv_summary.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void setDate(String date) {
            tv_date.setText(date == null ? "" : date);
        }

        /**
         * An empty list still installs a new, empty summary adapter. Without it, a recycled holder
         * would keep showing another day's entries. Null is treated as an empty list.
         */
        public void setSchedules(ArrayList<Schedule> schedules) {
            if (schedules == null) schedules = new ArrayList<>();
            if (schedules != null) {
                if (schedules.size() > 0) {
                    AdapterCalendarSummary adapterCalendarSummary = new AdapterCalendarSummary(schedules, this);
                    rv_summary.setAdapter(adapterCalendarSummary);
                    // A new adapter and vertical LinearLayoutManager are installed on every bind,
                    // replacing what a recycled holder carried.
                    rv_summary.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                    adapterCalendarSummary.notifyDataSetChanged();

                    // The count badge shows the number of schedules, e.g. three entries show "3";
                    // with none, the badge is hidden.
                    tv_schedule_number.setText(String.valueOf(schedules.size()));
                    tv_schedule_number.setVisibility(View.VISIBLE);
                } else {
                    AdapterCalendarSummary adapterCalendarSummary = new AdapterCalendarSummary(new ArrayList<>(), this);
                    rv_summary.setAdapter(adapterCalendarSummary);
                    rv_summary.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                    adapterCalendarSummary.notifyDataSetChanged();

                    tv_schedule_number.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) { onClickAction(); }

        private void onClickAction() {
            // A removed holder, or one whose position awaits an update, reports NO_POSITION;
            // returning here keeps items from being indexed with it.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Only users with the addappointment permission get the green highlight, and it stays
            // until onBindViewHolder recolours the card.
            if (PermissionUser.isPermission("addappointment")) {
                container.setCardBackgroundColor(context.getResources().getColor(R.color.green_300));
            }

            if (listener != null) {
                // Month flags are checked in the order last, current, next; a cell with none of
                // them set makes no callback.
                if (items.get(getAdapterPosition()).isLast_month()) {
                    listener.onClickLastMouthAdapterCalendar(getAdapterPosition());
                } else if (items.get(getAdapterPosition()).isCurrent_month()) {
                    // A current-month day with schedules opens them, passing its Date; a null or
                    // empty list asks to add a schedule instead.
                    if (items.get(getAdapterPosition()).getItems() != null) {
                        if (items.get(getAdapterPosition()).getItems().size() > 0) {
                            listener.onClickSeeScheduleAdapterCalendar(getAdapterPosition(), items.get(getAdapterPosition()).getDate());
                        } else {
                            listener.onClickAddScheduleAdapterCalendar(getAdapterPosition());
                        }
                    } else {
                        listener.onClickAddScheduleAdapterCalendar(getAdapterPosition());
                    }
                } else if (items.get(getAdapterPosition()).isNext_month()) {
                    listener.onClickNextMouthAdapterCalendar(getAdapterPosition());
                }
            }
        }

        /**
         * The row position is ignored, so a tap on any summary row acts as a tap on the whole day
         * cell.
         */
        @Override
        public void onClickAdapterCalendarSummary(int position) { onClickAction(); }

    }
}
