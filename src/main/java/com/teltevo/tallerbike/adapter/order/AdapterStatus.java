/*
 * Lists one row per Mechanic, each with a name, three status switches for status ids 1, 2 and 3, a
 * chronometer text and hours and minutes fields. Binding fills the row while isBind is false, so
 * the listeners ignore those programmatic changes. When the user turns a switch on, the status is
 * marked in the local list and posted to the API with the adapter's order_id. The reply's text
 * then becomes the row's shown duration. Hours and minutes typed by the user are written back into
 * the Mechanic, which is flagged as changed. A holder created while the order is finalized is
 * read-only.
 */
package com.teltevo.tallerbike.adapter.order;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.Mechanic;
import com.teltevo.tallerbike.model.order.Status;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdapterStatus extends RecyclerView.Adapter<AdapterStatus.ViewHolder> {

    private ArrayList<Mechanic> items;
    /**
     * Sent with every status update; nothing in the adapter changes it.
     */
    private int order_id;

    public AdapterStatus(ArrayList<Mechanic> items, int order_id) {
        this.items = items;
        this.order_id = order_id;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_status_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {


        // Cleared first so that the setChecked and setText calls below, which fire the holder's
        // listeners, neither post status updates nor write hours into the item; it is set back to
        // true only at the end.
        holder.isBind = false;
        holder.enabledView(false);
        holder.tv_name.setText(items.get(position).getName());

        // Each switch shows whether the Status with id 1, 2 or 3 is selected in this mechanic's
        // list; e.g. a list where only id 2 is selected checks only sw_working.
        holder.sw_pending.setChecked(isSelect(items.get(position).getArray_status(), (byte) 1));
        holder.sw_working.setChecked(isSelect(items.get(position).getArray_status(), (byte) 2));
        holder.sw_finalized.setChecked(isSelect(items.get(position).getArray_status(), (byte) 3));

        holder.pw_loading.setVisibility(View.GONE);

        // set hourse and minutes
        holder.txt_hours.setText(String.valueOf(items.get(position).getHours() == 0 ? "" : items.get(position).getHours()));
        // A zero value shows an empty field rather than 0; e.g. 0 hours and 45 minutes shows blank
        // hours and 45.
        holder.txt_minutes.setText(String.valueOf(items.get(position).getMinutes() == 0 ? "" : items.get(position).getMinutes()));


        holder.pw_loading.setVisibility(View.GONE);
        holder.setTv_chronometer(items.get(position).getDuration());
        holder.enabledView(true);
        holder.isBind = true;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Check whether the status with the given id is selected
     */
    private boolean isSelect(ArrayList<Status> items, byte compare) {
        // True if any row with id equal to compare is selected; an empty list, or a compare
        // outside 1 to 3, gives false. The loop does not stop at the first match.
        boolean is_select = false;
        for (Status row : items) {
            switch (compare) {
                case 1:
                    if (row.is_selected() && row.getId() == 1) is_select = true;
                    break;
                case 2:
                    if (row.is_selected() && row.getId() == 2) is_select = true;
                    break;
                case 3:
                    if (row.is_selected() && row.getId() == 3) is_select = true;
                    break;
            }
        }
        return is_select;
    }

    /**
     * Holders are recycled across rows, so the listeners act on whatever row getAdapterPosition()
     * gives when they fire, not the row bound when the holder was created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

        private TextView tv_name, tv_chronometer;
        private SwitchCompat sw_pending, sw_working, sw_finalized;
        private ProgressWheel pw_loading;
        private LinearLayout ly_progress;
        private EditText txt_hours, txt_minutes;
        /**
         * True only while the row is fully bound and no programmatic switch change is running;
         * every listener does nothing while it is false.
         */
        private boolean isBind;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            sw_pending = itemView.findViewById(R.id.sw_pending);
            sw_working = itemView.findViewById(R.id.sw_working);
            sw_finalized = itemView.findViewById(R.id.sw_finalized);
            pw_loading = itemView.findViewById(R.id.pw_loading);
            tv_chronometer = itemView.findViewById(R.id.tv_chronometer);
            ly_progress = itemView.findViewById(R.id.ly_progress);
            txt_hours = itemView.findViewById(R.id.txt_hours);
            txt_minutes = itemView.findViewById(R.id.txt_minutes);
            this.isBind = false;


            // Checked once per holder: a holder created while the order is finalized never gets
            // listeners, and one created earlier keeps its listeners.
            if (Utility.IS_ORDER_FINALIZED()) {
                sw_pending.setClickable(false);
                sw_pending.setFocusableInTouchMode(false);
                sw_pending.setFocusable(false);

                sw_working.setClickable(false);
                sw_working.setFocusableInTouchMode(false);
                sw_working.setFocusable(false);

                sw_finalized.setClickable(false);
                sw_finalized.setFocusableInTouchMode(false);
                sw_finalized.setFocusable(false);


                txt_hours.setClickable(false);
                txt_hours.setFocusableInTouchMode(false);
                txt_hours.setFocusable(false);


                txt_minutes.setClickable(false);
                txt_minutes.setFocusableInTouchMode(false);
                txt_minutes.setFocusable(false);
            } else {
                sw_pending.setOnCheckedChangeListener(this);
                sw_working.setOnCheckedChangeListener(this);
                sw_finalized.setOnCheckedChangeListener(this);

                // Each field gets its own watcher, but every watcher reads both fields, so editing
                // either one writes hours and minutes together.
                txt_hours.addTextChangedListener(getWatcher());
                txt_minutes.addTextChangedListener(getWatcher());
            }
        }

        private TextWatcher getWatcher() {
            return new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (isBind) {
                        // Both fields are parsed on every edit. Minutes above 59 are stored as 59
                        // while the field keeps the typed text; e.g. typing 75 stores 59 but still
                        // shows 75.
                        int hourse = Utility.GET_INTEGER_NUMBER(txt_hours.getText().toString());
                        int minutes = Utility.GET_INTEGER_NUMBER(txt_minutes.getText().toString());

                        items.get(getAdapterPosition()).setHours(hourse);
                        items.get(getAdapterPosition()).setMinutes(minutes > 59 ? 59 : minutes);
                        items.get(getAdapterPosition()).setIs_change(true);
                    }
                }
            };
        }

        public void setTv_chronometer(String time) {
            tv_chronometer.setText(time);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // isBind stays false for the whole switch, so the setChecked calls below, which call
            // back into this method, return at once instead of posting more updates.
            if (isBind) {
                isBind = false;
                switch (compoundButton.getId()) {
                    case R.id.sw_pending:
                        // Turning a switch on posts its status, locks the three switches until the
                        // reply and turns the other two off, so only one stays checked.
                        if (b) {
                            UpdateOrderServiceItemStatus((byte) 1);
                            enabledView(false);
                            sw_working.setChecked(false);
                            sw_finalized.setChecked(false);
                        } else {
                            // Turning the checked switch off is undone, so the user can move to
                            // another status but never clear it.
                            sw_pending.setChecked(true);
                        }
                        break;
                    case R.id.sw_working:
                        if (b) {
                            UpdateOrderServiceItemStatus((byte) 2);
                            enabledView(false);
                            sw_pending.setChecked(false);
                            sw_finalized.setChecked(false);
                        } else {
                            sw_working.setChecked(true);
                        }
                        break;
                    case R.id.sw_finalized:
                        if (b) {
                            UpdateOrderServiceItemStatus((byte) 3);
                            enabledView(false);
                            sw_pending.setChecked(false);
                            sw_working.setChecked(false);
                        } else {
                            sw_finalized.setChecked(true);
                        }
                        break;
                }
                isBind = true;
            }
        }

        /**
         * Only the three switches are affected; the hours and minutes fields stay editable.
         */
        private void enabledView(boolean enable) {
            sw_pending.setEnabled(enable);
            sw_working.setEnabled(enable);
            sw_finalized.setEnabled(enable);
        }

        /**
         * Update OrderService Item Status
         */
        private void UpdateOrderServiceItemStatus(byte status) {
            // The row's position is kept for the answer: by then the holder may show another row
            // or none.
            final int position = getAdapterPosition();
            // The chosen status is selected and every other is cleared in the local list before
            // the request, so a rebind during the wait already shows the new choice.
            for (Status row : items.get(getAdapterPosition()).getArray_status()) {
                if (row.getId() == status)
                    row.setIs_select(1);
                else
                    row.setIs_select(0);
            }

            // The request carries the token, the adapter's order_id, the row's user and service
            // item ids and the chosen status id; the reply body is text shown as the duration.
            ApiAdapter.getApi().updateOrderServiceItemStatus(Config.getToken(),
                    order_id,
                    items.get(getAdapterPosition()).getUser_id(),
                    items.get(getAdapterPosition()).getRepair_order_service_item_id(),
                    status).enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    Utility.LOG(call, response.body());
                    // A successful reply passes its body as the duration. An unsuccessful reply or
                    // a failure passes an empty string, which clears the chronometer. Every path
                    // restores the progress views and switches.
                    if (response.isSuccessful()) {
                        onUpdatedServiceItemStatus(response.body(), position);
                    } else {
                        onUpdatedServiceItemStatus("", position);
                        Utility.SERVER_ERROR(call, response, getClass().getName(), "UpdateOrderServiceItemStatus");
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "UpdateOrderServiceItemStatus");
                    onUpdatedServiceItemStatus("", position);
                }
            });
            // These run right after enqueue. Retrofit on Android posts its callbacks to the main
            // thread, so the reply cannot hide these views before they are shown.
            ly_progress.setVisibility(View.VISIBLE);
            tv_chronometer.setVisibility(View.GONE);
            pw_loading.setVisibility(View.VISIBLE);
        }

        /**
         * Stores the duration on the item so a later rebind shows it, and shows it while this
         * holder still shows that item. It also restores the chronometer in place of the progress
         * views and re-enables the switches.
         */
        public void onUpdatedServiceItemStatus(String duration, int position) {
            items.get(position).setDuration(duration);
            // The text is only set when this holder still shows that row; e.g. if the holder was
            // recycled to row 7 while the request for row 3 was pending, row 7's chronometer is
            // left alone.
            if (getAdapterPosition() == position) tv_chronometer.setText(duration);

            // These resets and the re-enabled switches apply to whatever row the holder now shows.
            ly_progress.setVisibility(View.GONE);
            tv_chronometer.setVisibility(View.VISIBLE);
            pw_loading.setVisibility(View.GONE);
            enabledView(true);
        }

    }
}
