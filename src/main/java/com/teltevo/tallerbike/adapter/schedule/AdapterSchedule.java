/*
 * Shows a list of scheduled appointments as cards. onBindViewHolder reads one Schedule per row and
 * passes each field through a ViewHolder setter, parsing the start and end date strings with
 * GET_DATE_24_ADAPTER and formatting them as short dates and 12-hour times. The holder works out a
 * status from the active flag and the end date, and that status picks the header color, the
 * visible toolbar menu items and the cancel and activate buttons. Taps on the expand icon, the
 * see-more row and the details menu item swap the note and info panels inside the holder. Every
 * other registered click or menu item goes to OnAdapterSchedule with the row position and the view
 * or item id.
 */
package com.teltevo.tallerbike.adapter.schedule;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.schedule.OnAdapterSchedule;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.Vehicle.Vehicle;
import com.teltevo.tallerbike.model.schedule.Schedule;
import com.teltevo.tallerbike.utility.AnimationUtil;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;
import java.util.Calendar;

public class AdapterSchedule extends RecyclerView.Adapter<AdapterSchedule.ViewHolder> {

    /**
     * The list is kept by reference, not copied, so the caller changes this list and then calls a
     * RecyclerView notify method.
     */
    private ArrayList<Schedule> items;
    /**
     * This may be null, and both click paths check it before forwarding.
     */
    private OnAdapterSchedule listener;

    public AdapterSchedule(ArrayList<Schedule> items, OnAdapterSchedule listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each setter below writes every branch of its state (visibility, color, text), so a
        // recycled holder keeps nothing from the row it showed before.
        holder.setLy_status(items.get(position).getIs_active(), items.get(position).getEnd_date());
        holder.setTv_start_date(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(PatternFormatUtility.GET_DATE_24_ADAPTER(items.get(position).getStart_date())));
        holder.setTv_end_date(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(PatternFormatUtility.GET_DATE_24_ADAPTER(items.get(position).getEnd_date())));
        holder.setTv_time_start(PatternFormatUtility.GET_DATE_FORMAT_TIME_12(PatternFormatUtility.GET_DATE_24_ADAPTER(items.get(position).getStart_date())));
        holder.setTv_time_end(PatternFormatUtility.GET_DATE_FORMAT_TIME_12(PatternFormatUtility.GET_DATE_24_ADAPTER(items.get(position).getEnd_date())));
        holder.setTv_event(items.get(position).getEvent().getName());
        holder.setTv_title(items.get(position).getTitle());
        holder.setTv_name(items.get(position).getClient().getName());
        holder.setTv_vehicle(items.get(position).getVehicle());
        // The call and WhatsApp buttons both read the client's whatsapp_number; no separate phone
        // field is used here.
        holder.setIbtn_call(items.get(position).getClient().getWhatsapp_number());
        holder.setIbtn_whatsapp(items.get(position).getClient().getWhatsapp_number());
        holder.setIbtn_email(items.get(position).getClient().getEmail());
        // Each button setter sets only its own button from isActive, so both must be called. For
        // example, isActive 1 with a future end shows cancel and hides activate, isActive 0 gives
        // the reverse, and a past end date hides both.
        holder.setBtn_cancel(items.get(position).getIs_active(), items.get(position).getEnd_date());
        holder.setBtn_active(items.get(position).getIs_active() , items.get(position).getEnd_date());
        holder.setTV_note(items.get(position).getNote());

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return items == null ? 0 : items.size();
    }


    /**
     * The holder is its own click and toolbar-menu listener, so each callback finds its row
     * through getAdapterPosition when the click happens, not when the row was bound.
     */
    public class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

        private Toolbar toolbarCard;
        private Menu menu;
        private TextView tv_start_date, tv_end_date, tv_time_start, tv_time_end, tv_title, tv_event, tv_name, tv_vehicle, tv_note;
        private TextView tv_phone, tv_email;
        private ImageButton ibtn_call, ibtn_whatsapp, ibtn_v_calendar, ibtn_email;
        private Button btn_cancel, btn_active;
        private LinearLayout ly_header, ly_see_more, ly_note, ly_info;
        private ImageView imageViewExpand;


        public ViewHolder(View v) {
            super(v);

            toolbarCard = v.findViewById(R.id.toolbarCard);
            // The menu is inflated once per holder and cached in menu, so setLy_status can show or
            // hide items on every bind without inflating again.
            toolbarCard.inflateMenu(R.menu.menu_card_schedule);
            toolbarCard.setOnMenuItemClickListener(this);
            menu = toolbarCard.getMenu();
            tv_start_date = v.findViewById(R.id.tv_start_date);
            tv_end_date = v.findViewById(R.id.tv_end_date);
            tv_time_start = v.findViewById(R.id.tv_time_start);
            tv_time_end = v.findViewById(R.id.tv_time_end);
            tv_title = v.findViewById(R.id.tv_title);
            tv_event = v.findViewById(R.id.tv_event);
            tv_name = v.findViewById(R.id.tv_name);
            tv_vehicle = v.findViewById(R.id.tv_vehicle);
            tv_note = v.findViewById(R.id.tv_note);
            tv_phone = v.findViewById(R.id.tv_phone);
            tv_email = v.findViewById(R.id.tv_email);
            ibtn_call = v.findViewById(R.id.ibtn_call);
            ibtn_whatsapp = v.findViewById(R.id.ibtn_whatsapp);
            ibtn_v_calendar = v.findViewById(R.id.ibtn_v_calendar);
            ibtn_email = v.findViewById(R.id.ibtn_email);
            btn_cancel = v.findViewById(R.id.btn_cancel);
            btn_active = v.findViewById(R.id.btn_active);
            ly_header = v.findViewById(R.id.ly_header);
            ly_see_more = v.findViewById(R.id.ly_see_more);
            ly_note = v.findViewById(R.id.ly_note);
            ly_info = v.findViewById(R.id.ly_info);
            imageViewExpand = v.findViewById(R.id.imageViewExpand);

            // Only these eight views reach onClick; tv_phone, tv_email and the other text views
            // get no listener.
            ibtn_call.setOnClickListener(this);
            ibtn_whatsapp.setOnClickListener(this);
            ibtn_email.setOnClickListener(this);
            ibtn_v_calendar.setOnClickListener(this);
            btn_cancel.setOnClickListener(this);
            btn_active.setOnClickListener(this);
            ly_see_more.setOnClickListener(this);
            imageViewExpand.setOnClickListener(this);
        }


        /**
         * The open state lives only in ly_note's visibility, not in the Schedule, and
         * onBindViewHolder does not reset it. When the note is GONE, it expands the note,
         * collapses the info panel and turns the arrow by -180; otherwise it does the opposite
         * with +180, so two toggles bring the arrow back.
         */
        public void toggleDetails() {
            if (ly_note.getVisibility() == View.GONE) {
                AnimationUtil.expand(ly_note, 250);
                AnimationUtil.collapse(ly_info, 250);
                imageViewExpand.setImageResource(R.drawable.ic_expand_less_gray);
                AnimationUtil.rotate(imageViewExpand, -180);
            } else {
                AnimationUtil.collapse(ly_note, 250);
                AnimationUtil.expand(ly_info, 250);
                imageViewExpand.setImageResource(R.drawable.ic_expand_more_gray);
                AnimationUtil.rotate(imageViewExpand, 180);
            }
        }

        /**
         * Three states are checked in order. isActive 0 means cancelled (red header, only activate
         * in the menu) whatever the dates. Otherwise, an end date strictly before now means
         * finished (blue, neither item). Anything else is pending (green, only cancel), including
         * an end exactly equal to now.
         */
        public void setLy_status(int isActive, String dateTime) {
            if (isActive == 0) {
                ly_header.setBackgroundResource(R.color.red_500);
                menu.findItem(R.id.item_active).setVisible(true);
                menu.findItem(R.id.item_cancel).setVisible(false);
            } else if (PatternFormatUtility.GET_DATE_24_ADAPTER(dateTime).getTime() < Calendar.getInstance().getTime().getTime()) {
                menu.findItem(R.id.item_active).setVisible(false);
                menu.findItem(R.id.item_cancel).setVisible(false);
                ly_header.setBackgroundResource(R.color.blue_500);
            } else {
                menu.findItem(R.id.item_active).setVisible(false);
                menu.findItem(R.id.item_cancel).setVisible(true);
                ly_header.setBackgroundResource(R.color.green_500);
            }
            // Repair menu icon by vehicle type; the type is fixed here
            switch (Config.COMPANY_TYPE_BIKE) {
                // Values 2 and 4 pick the bicycle icon and 5 and 6 the motorcycle icon; any other
                // value leaves the icon defined in the menu resource.
                case 2:
                case 4:
                    menu.findItem(R.id.item_repair).setIcon(R.drawable.ic_bicycle_gray);
                    break;
                case 5:
                case 6:
                    menu.findItem(R.id.item_repair).setIcon(R.drawable.ic_moto_gray);
                    break;
            }
        }

        public void setTv_start_date(String start_date) {
            tv_start_date.setText(start_date);
        }

        public void setTv_end_date(String end_date) {
            tv_end_date.setText(end_date);
        }

        public void setTv_time_start(String time_start) {
            tv_time_start.setText(time_start);
        }

        public void setTv_time_end(String time_end) {
            tv_time_end.setText(time_end);
        }

        public void setTv_event(String name) {
            tv_event.setText(name);
        }

        public void setTv_title(String title) {
            // The same title is shown both in the card toolbar and in tv_title.
            toolbarCard.setTitle(title);
            tv_title.setText(title);
        }

        public void setTv_name(String name) {
            tv_name.setText(name);
        }

        public void setTv_vehicle(Vehicle vehicle) {
            // The three vehicle fields are joined with dashes, as in "brand - model - plaque".
            // String.format prints a null field as the word null, while a null vehicle throws.
            tv_vehicle.setText(String.format("%s - %s - %s", vehicle.getBrand_name() , vehicle.getModel_name(), vehicle.getPlaque()));
        }

        public void setIbtn_call(String phone) {
            // The phone text and the call button are shown or hidden together, and the text is
            // rewritten only when a number exists.
            if (Utility.IS_EMPTY_OR_NULL(phone)) {
                ibtn_call.setVisibility(View.GONE);
                tv_phone.setVisibility(View.GONE);
            } else {
                ibtn_call.setVisibility(View.VISIBLE);
                tv_phone.setVisibility(View.VISIBLE);
                tv_phone.setText(phone);
            }
        }

        public void setIbtn_whatsapp(String phone) {
            // WhatsApp has no text view of its own, so only the button's visibility follows the
            // number.
            if (Utility.IS_EMPTY_OR_NULL(phone)) {
                ibtn_whatsapp.setVisibility(View.GONE);
            } else {
                ibtn_whatsapp.setVisibility(View.VISIBLE);
            }
        }

        public void setIbtn_email(String email) {
            if (Utility.IS_EMPTY_OR_NULL(email)) {
                ibtn_email.setVisibility(View.GONE);
                tv_email.setVisibility(View.GONE);
            } else {
                ibtn_email.setVisibility(View.VISIBLE);
                tv_email.setVisibility(View.VISIBLE);
                tv_email.setText(email);
            }
        }

        /**
         * Shows cancel while the appointment is active; hides both buttons once the end date is past.
         */
        public void setBtn_cancel(int isActive, String dateTime) {
            btn_cancel.setVisibility(isActive == 0 ? View.GONE : View.VISIBLE);
            if (PatternFormatUtility.GET_DATE_24_ADAPTER(dateTime).getTime() < Calendar.getInstance().getTime().getTime()) {
                btn_active.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
            }
        }

        /**
         * Shows activate while the appointment is cancelled; hides both buttons once the end date is
         * past.
         */
        public void setBtn_active(int isActive, String dateTime) {
            btn_active.setVisibility(isActive == 1 ? View.GONE : View.VISIBLE);
            if (PatternFormatUtility.GET_DATE_24_ADAPTER(dateTime).getTime() < Calendar.getInstance().getTime().getTime()) {
                btn_cancel.setVisibility(View.GONE);
                btn_active.setVisibility(View.GONE);
            }
        }

        public void setTV_note(String note) {
            if (Utility.IS_EMPTY_OR_NULL(note)) {
                // A null or empty note shows the there_is_no_note string resource instead of blank
                // text.
                tv_note.setText(R.string.there_is_no_note);
            } else {
                tv_note.setText(note);
            }
        }

        @Override
        public void onClick(View view) {
            // The expand icon and see-more row are handled here. Every other view registered in
            // the constructor is forwarded with its view id, so the listener tells call, WhatsApp,
            // email, calendar, cancel and activate apart by id.
            switch (view.getId()) {
                case R.id.imageViewExpand:
                case R.id.ly_see_more:
                    toggleDetails();
                    break;
                default:
                    if (listener != null) {
                        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) if the row
                        // was removed or a layout is pending, and that value is passed on
                        // unchanged.
                        listener.onClickAdapterSchedule(getAdapterPosition(), view.getId());
                    }
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // item_details toggles the panels like the expand icon; other menu items go to the
            // listener with their menu item id.
            switch (item.getItemId()) {
                case R.id.item_details:
                    toggleDetails();
                    break;
                default:
                    if (listener != null) {
                        listener.onMenuAdapterSchedule(getAdapterPosition(), item.getItemId());
                    }
            }
            // Returning true marks every menu click as handled, forwarded ones included.
            return true;
        }
    }
}
