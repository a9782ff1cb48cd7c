package com.teltevo.tallerbike.adapter.straighteningPainting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.StraighteningPainting.OnAdapterServiceReparationState;
import com.teltevo.tallerbike.model.straighteningPainting.ServiceReparationState;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

/**
 * One switch per repair service; toggling it reports the new checked state and the row position to
 * the listener.
 */
public class AdapterServiceReparationState extends RecyclerView.Adapter<AdapterServiceReparationState.ViewHolder> {
    private ArrayList<ServiceReparationState> item;
    private com.teltevo.tallerbike.callback.StraighteningPainting.OnAdapterServiceReparationState listener;

    public AdapterServiceReparationState(ArrayList<ServiceReparationState> item, OnAdapterServiceReparationState listener) {
        this.item = item;
        this.listener = listener;
    }


    /**
     * Called when RecyclerView needs a new {@link ViewHolder} of the given type to represent
     * an item.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_reparation_state, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the {@link ViewHolder#itemView} to reflect the item at the given
     * position.
     * <p>
     * Note that unlike {@link ListView}, RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the <code>position</code> parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use {@link ViewHolder#getAdapterPosition()} which will
     * have the updated adapter position.
     * <p>
     * Override {@link #onBindViewHolder(ViewHolder, int, List)} instead if Adapter can
     * handle efficient partial bind.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // binding stays false while the row is filled in, so the setChecked call below, which
        // fires onCheckedChanged for a recycled row, never reaches the listener; only later user
        // toggles do.
        holder.binding = false;
        holder.setSw_item(item.get(position).getName());
        // Hide the progress wheel on every bind so a recycled row does not keep a spinner left
        // over from a previous item.
        holder.pw_loading.setVisibility(View.GONE);
        // Any non-zero reparation_state_id shows as checked; only 0 shows as unchecked.
        holder.setSw_item(item.get(position).getReparation_state_id() == 0 ? false : true);
        holder.binding = true;
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return item != null ? item.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements SwitchCompat.OnCheckedChangeListener {
        private SwitchCompat sw_item;
        private ProgressWheel pw_loading;
        /**
         * Set to false in the constructor, so this boxed Boolean is never null when unboxed in
         * onCheckedChanged.
         */
        private Boolean binding;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            sw_item = itemView.findViewById(R.id.sw_item);
            pw_loading = itemView.findViewById(R.id.pw_loading);
            sw_item.setOnCheckedChangeListener(this);
            binding = false;

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (binding && listener != null)
                listener.onCheckedChanged(buttonView, isChecked, getAdapterPosition());
        }

        public void setSw_item(String item) {
            // The switch is enabled only when the user holds the "addrepairservicesorder"
            // permission, and this is checked again on every bind.
            sw_item.setEnabled(PermissionUser.isPermission("addrepairservicesorder"));
            sw_item.setText(item);
        }

        public void setSw_item(boolean checked) {
            sw_item.setChecked(checked);
        }

    }
}
