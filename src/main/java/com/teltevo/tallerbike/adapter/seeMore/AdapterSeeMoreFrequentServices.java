/*
 * Binds a list of ServiceItem records to RecyclerView rows, one item_see_more_frequent_services
 * layout per row, and reports taps to OnAdapterSeeMoreFrequentServices by row position. Each
 * holder constructor copies its view's Context into the adapter's shared context field.
 * onBindViewHolder later reads that field for the placeholder text, so binding relies on
 * RecyclerView creating a holder before it binds one. The total is formatted with the symbol given
 * at construction, but only when the user holds the seepricesworkshop permission.
 */
package com.teltevo.tallerbike.adapter.seeMore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreFrequentServices;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;

import java.util.ArrayList;

public class AdapterSeeMoreFrequentServices extends RecyclerView.Adapter<AdapterSeeMoreFrequentServices.SeeMoreFrequentServicesViewHolder> {
    private ArrayList<ServiceItem> items;
    private OnAdapterSeeMoreFrequentServices listener;
    /**
     * Set by each holder constructor, not by the adapter constructor, and null until the first row
     * view is created.
     */
    private Context context;
    private String symbol;

    public AdapterSeeMoreFrequentServices(
            ArrayList<ServiceItem> items,
            OnAdapterSeeMoreFrequentServices listener,
            String symbol
    ) {
        this.items = items;
        this.listener = listener;
        this.symbol = symbol;
    }

    @NonNull
    @Override
    public SeeMoreFrequentServicesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_see_more_frequent_services, parent, false);
        return new SeeMoreFrequentServicesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SeeMoreFrequentServicesViewHolder holder, int position) {
        // String.valueOf makes the order number text, because a bare int given to setText would be
        // read as a string resource id.
        holder.tv_id.setText(String.valueOf(items.get(position).getOrder_number()));
        holder.tv_name.setText(items.get(position).getName());
        holder.tv_status_name.setText(items.get(position).getStatus_name());
        // The permission is checked on every bind, so a permission change shows on rows bound
        // afterwards. Without the permission, the R.string.lines text replaces the total.
        holder.tv_total.setText(
                PermissionUser.isPermission("seepricesworkshop")
                        ? PatternFormatUtility.CURRENCY_FORMAT_POS(items.get(position).getTotal(), symbol)
                        : context.getString(R.string.lines));
        holder.tv_notes.setText(items.get(position).getNotes());
        holder.tv_created_at.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(items.get(position).getCreated_at()));
        holder.tv_duration.setText(items.get(position).getDuration());

        //striped
        if (position % 2 == 0) {
            holder.ly_frequent_services.setBackgroundResource(R.drawable.selectable_white_item);
        } else {
            holder.ly_frequent_services.setBackgroundResource(R.drawable.selectable_gray_light);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before its data exists.
        return items != null ? items.size() : 0;
    }

    public class SeeMoreFrequentServicesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout ly_frequent_services;
        private TextView tv_id, tv_name, tv_status_name, tv_total, tv_notes, tv_created_at, tv_duration;

        public SeeMoreFrequentServicesViewHolder(View view) {
            super(view);
            ly_frequent_services = (LinearLayout) view.findViewById(R.id.ly_frequent_services);
            tv_id = view.findViewById(R.id.tv_id);
            tv_name = view.findViewById(R.id.tv_name);
            tv_status_name = view.findViewById(R.id.tv_status_name);
            tv_total = view.findViewById(R.id.tv_total);
            tv_notes = view.findViewById(R.id.tv_notes);
            tv_created_at = view.findViewById(R.id.tv_created_at);
            tv_duration = view.findViewById(R.id.tv_duration);
            view.setOnClickListener(this);

            context = view.getContext();
        }

        @Override
        public void onClick(View v) {
            // Sends the adapter position at click time. RecyclerView reports NO_POSITION (-1)
            // while the row is waiting for a layout update.
            listener.onClickAdapterSeeMoreFrequentServices(getAdapterPosition());
        }
    }
}
