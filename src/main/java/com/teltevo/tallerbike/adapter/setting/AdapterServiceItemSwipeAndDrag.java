/*
 * Shows ServiceItem rows that the user reorders by dragging a handle, with an icon beside each
 * name chosen from the service type. An ItemTouchHelper built around SwipeAndDragHelper drives the
 * drag. A touch on a row's handle starts the drag, and the helper reports each step back through
 * onViewMoved, which reorders the shared list and notifies the RecyclerView. setTouchHelper must
 * be called with that helper before any handle is touched, because onTouch uses it with no null
 * check.
 */
package com.teltevo.tallerbike.adapter.setting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.itemTouchHelper.SwipeAndDragHelper;
import com.teltevo.tallerbike.model.service.ServiceItem;

import java.util.ArrayList;

public class AdapterServiceItemSwipeAndDrag extends RecyclerView.Adapter<AdapterServiceItemSwipeAndDrag.ViewHolder> implements SwipeAndDragHelper.ActionCompletionContract {
    private ArrayList<ServiceItem> item;
    /**
     * Set through setTouchHelper after construction; onTouch uses it to start a drag.
     */
    private ItemTouchHelper touchHelper;
    private Context context;

    public AdapterServiceItemSwipeAndDrag(ArrayList<ServiceItem> item, Context context) {
        this.item = item;
        this.context = context;
    }

    @Override
    public void onViewMoved(int oldPosition, int newPosition) {
        // Moves the entry by removing it and inserting a new ServiceItem built from it at the
        // target index. For example, with [A, B, C] and a move from 0 to 2, removal leaves [B, C]
        // and insertion at 2 gives [B, C, A]. The caller holds the same list object, so it sees
        // the new order.
        ServiceItem targetItem = item.get(oldPosition);
        ServiceItem newItem = new ServiceItem(targetItem);
        item.remove(oldPosition);
        item.add(newPosition, newItem);
        // notifyItemMoved, rather than a full refresh, keeps the drag animation on the moved row.
        notifyItemMoved(oldPosition, newPosition);
    }

    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    @Override
    public AdapterServiceItemSwipeAndDrag.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_service_item_swipe_and_drag, parent, false);
        return new AdapterServiceItemSwipeAndDrag.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AdapterServiceItemSwipeAndDrag.ViewHolder holder, int position){
        holder.setTv_name(item.get(position).getName(), item.get(position).getService_type_id());
    }

    @Override
    public int getItemCount(){
        return item != null ? item.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
        private TextView tv_name;
        private ImageButton ibtn_drag;

        public ViewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            ibtn_drag = (ImageButton) view.findViewById(R.id.ibtn_drag);
            ibtn_drag.setOnTouchListener(this);
        }

        private void setTv_name(String name, int service_type_id) {
            tv_name.setText(name);
            // Types 2, 3 and 4 have fixed icons. Type 1 and any unknown type get the repair icon
            // that matches Config.COMPANY_TYPE_BIKE, and a value outside 1 to 6 sets no icon.
            switch (service_type_id){
                case 2:
                    setDrawableLeft(R.drawable.ic_airbrush_gray);
                    break;
                case 3:
                    setDrawableLeft(R.drawable.ic_inspection_gray);
                    break;
                case 4:
                    setDrawableLeft(R.drawable.ic_carwash_gray);
                    break;
                case 1:
                default:
                    // Repair icon chosen by the app variant
                    switch (Config.COMPANY_TYPE_BIKE){
                        case 1:
                        case 3:
                            setDrawableLeft(R.drawable.ic_car_repair_gray);
                            break;
                        case 2:
                        case 4:
                            setDrawableLeft(R.drawable.ic_bicycle_gray);
                            break;
                        case 5:
                        case 6:
                            setDrawableLeft(R.drawable.ic_moto_repair_gray);
                            break;
                    }
                    break;
            }
        }

        private void setDrawableLeft(int icon) {
            // Without a context no icon is drawn, and the name is shown without one.
            if(context != null) {
                Drawable imgIcon;
                imgIcon = context.getResources().getDrawable(icon);
                // setCompoundDrawables draws nothing without bounds, so the drawable's intrinsic
                // size is used.
                imgIcon.setBounds(0, 0, imgIcon.getIntrinsicWidth(), imgIcon.getIntrinsicHeight());
                tv_name.setCompoundDrawables(imgIcon, null, null, null);
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Only the initial press starts the drag, so a row can be dragged from its handle
                // without a long press.
                touchHelper.startDrag(this);
            }
            // Returning false leaves the event unconsumed, so the button still gets its normal
            // touch handling.
            return false;
        }
    }
}
