/*
 * Lists ServiceItem names in settings cards, and each card has a toolbar with edit and delete menu
 * entries. Tapping the card or choosing edit reports an update request for the row's adapter
 * position to OnAdapterServiceItemSetting. Choosing delete reports a delete request. The adapter
 * never changes its own list, so the caller acts on these requests and refreshes the adapter.
 */
package com.teltevo.tallerbike.adapter.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.setting.OnAdapterServiceItemSetting;
import com.teltevo.tallerbike.model.service.ServiceItem;

import java.util.ArrayList;

public class AdapterServiceItem extends RecyclerView.Adapter<AdapterServiceItem.ViewHolder>{
    private ArrayList<ServiceItem> item;
    private OnAdapterServiceItemSetting listener;
    private Context context;

    public AdapterServiceItem(ArrayList<ServiceItem> item, OnAdapterServiceItemSetting listener, Context context) {
        this.item = item;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public AdapterServiceItem.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_service_item_setting, parent, false);
        return new AdapterServiceItem.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterServiceItem.ViewHolder holder, int position){
        holder.setTxt_name(item.get(position).getName());
    }

    @Override
    public int getItemCount(){
        // A null list is shown as an empty list.
        return item != null ? item.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, androidx.appcompat.widget.Toolbar.OnMenuItemClickListener{
        private TextView txt_name;
        private Toolbar toolbarCard;

        public ViewHolder(View view) {
            super(view);
            txt_name = (TextView) view.findViewById(R.id.txt_name);
            toolbarCard = (Toolbar) view.findViewById(R.id.toolbarCard);
            // The menu is inflated once per holder rather than on each bind, because every row
            // offers the same two actions.
            toolbarCard.inflateMenu(R.menu.menu_edit_delete);
            toolbarCard.setOnMenuItemClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener != null){
                // A plain tap on the card does the same as the edit menu entry.
                listener.onClickOnAdapterServiceItemUpdate(getAdapterPosition());
            }
        }

        public void setTxt_name(String name) {
            txt_name.setText(name);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // With no listener, menu clicks are ignored; any menu id other than edit or delete
            // also does nothing.
            if (listener != null) {
                switch (item.getItemId()){
                    case R.id.item_edit:
                        listener.onClickOnAdapterServiceItemUpdate(getAdapterPosition());
                        break;
                    case R.id.item_delete:
                        listener.onClickOnAdapterServiceItemDelete(getAdapterPosition());
                        break;
                }
            }
            // Returning false tells the toolbar the click was not consumed, even when a listener
            // received it.
            return false;
        }
    }
}
