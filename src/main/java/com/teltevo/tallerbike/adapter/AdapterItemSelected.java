/*
 * Lists the names of selected ServiceItem entries in item_selected rows with alternating white and
 * light gray backgrounds, each row carrying an edit icon. Only the edit icon is clickable, and a
 * tap reports the row position to the OnAdapterItemSelected listener. The same listener supplies
 * the current activity, which decides whether the icon is shown.
 */
package com.teltevo.tallerbike.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.credit.OnAdapterItemSelected;
import com.teltevo.tallerbike.model.service.ServiceItem;

import java.util.ArrayList;

public class AdapterItemSelected extends RecyclerView.Adapter<AdapterItemSelected.ItemSelectedViewHolder> {

    private ArrayList<ServiceItem> items;
    private OnAdapterItemSelected listener;

    public AdapterItemSelected(ArrayList<ServiceItem> items, OnAdapterItemSelected listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ItemSelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_selected, parent, false);
        return new ItemSelectedViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemSelectedViewHolder holder, int position) {
        holder.tv_Item_Selected.setText(items.get(position).getName());

        // For example, position 0 is white and position 1 is light gray. Setting both cases keeps
        // recycled rows from carrying the wrong stripe.
        if (position % 2 == 0)
            holder.ly_car.setBackgroundResource(R.drawable.selectable_white_item);
        else
            holder.ly_car.setBackgroundResource(R.drawable.selectable_gray_light);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class ItemSelectedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        //-------------------- Components --------------------
        private final LinearLayout ly_car;
        public TextView tv_Item_Selected;
        public ImageView editSelect;

        public ItemSelectedViewHolder(View v) {
            super(v);

            ly_car = v.findViewById(R.id.ly_car);

            tv_Item_Selected = v.findViewById(R.id.tv_Item_Selected);
            editSelect = v.findViewById(R.id.editSelect);
            // The listener's activity is matched by simple class name, ignoring case. When it is
            // ParteCarPaintActivity, the icon is hidden but keeps its space in the layout
            // (INVISIBLE, not GONE). The listener is read here, so it must already be set when
            // holders are created.
            if (listener.getCurrentActivity().getClass().getSimpleName().equalsIgnoreCase("ParteCarPaintActivity"))
                editSelect.setVisibility(View.INVISIBLE);

            editSelect.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (listener != null){
                // Only the position is passed, not the ServiceItem.
                listener.onClickAdapterItemSelected(getAdapterPosition());
            }
        }

    }

}
