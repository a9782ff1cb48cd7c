/*
 * Lists Service entries in settings cards. Each card shows a type icon, an index number for some
 * types, and a toolbar menu with edit, delete and drag entries. Each bind sets the name and icon,
 * the index, and whether the delete entry is visible, all from the service type. Taps and menu
 * choices go to OnAdapterServiceSetting with the row's adapter position. When deciding the index,
 * the holder reads the outer list directly, so the positions it is given must match that list.
 */
package com.teltevo.tallerbike.adapter.setting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.setting.OnAdapterServiceSetting;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.service.Service;

import java.util.ArrayList;

public class AdapterServiceSetting extends RecyclerView.Adapter<AdapterServiceSetting.ViewHolder>{
    private ArrayList<Service> item;
    private OnAdapterServiceSetting listener;
    private Context context;

    public AdapterServiceSetting(ArrayList<Service> item, OnAdapterServiceSetting listener, Context context) {
        this.item = item;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public AdapterServiceSetting.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_service_setting, parent, false);
        return new AdapterServiceSetting.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterServiceSetting.ViewHolder holder, int position){
        holder.setTv_name(item.get(position).getName(), item.get(position).getService_type_id());
        // The position is passed as the index so the holder can both display it and look up the
        // service's type.
        holder.setTv_index(position);
        // This runs on every bind because holders are recycled; without it, a delete entry hidden
        // for one row would stay hidden for the next.
        holder.serviceTypePainting(item.get(position).getService_type_id());
    }

    @Override
    public int getItemCount(){
        return item != null ? item.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Toolbar.OnMenuItemClickListener {
        private TextView tv_name;
        private TextView tv_index;
        private Toolbar toolbarCard;
        private Menu menu;

        public ViewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_index = (TextView) view.findViewById(R.id.tv_index);
            toolbarCard = (Toolbar) view.findViewById(R.id.toolbarCard);
            toolbarCard.inflateMenu(R.menu.menu_card_service);
            toolbarCard.setOnMenuItemClickListener(this);
            // The menu is kept so that serviceTypePainting can change item visibility on each bind
            // without searching the toolbar again.
            menu = toolbarCard.getMenu();
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){

            }
            if(listener != null){
                // A plain tap on the card does the same as the edit menu entry.
                listener.onClickOnAdapterServiceEdit(getAdapterPosition());
            }
        }

        private void setTv_name(String name, int service_type_id) {
            tv_name.setText(name);
            // Types outside 1 to 4 set no icon. In the type 1 case, variants 5 and 6 use the
            // ic_moto_gray icon.
            switch (service_type_id){
                case 1:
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
                            setDrawableLeft(R.drawable.ic_moto_gray);
                            break;
                    }
                    break;
                case 2:
                    setDrawableLeft(R.drawable.ic_airbrush_gray);
                    break;
                case 3:
                    setDrawableLeft(R.drawable.ic_inspection_gray);
                    break;
                case 4:
                    setDrawableLeft(R.drawable.ic_carwash_gray);
                    break;
            }
        }

        private void setTv_index(int index) {
            // Numbering is one-based, so position 0 displays 1 and position 4 displays 5.
            tv_index.setText(String.valueOf(index + 1));
            // Only services of type 3 show their number. Every other type hides the view with
            // GONE, so it takes no space in the card.
            if(item.get(index).getService_type_id() == 3){
                tv_index.setVisibility(View.VISIBLE);
            }
            else{
                tv_index.setVisibility(View.GONE);
            }
        }

        private void setDrawableLeft(int icon) {
            if(context != null) {
                Drawable imgIcon;
                imgIcon = context.getResources().getDrawable(icon);
                // Bounds are set from the drawable's intrinsic size because setCompoundDrawables
                // draws nothing without them.
                imgIcon.setBounds(0, 0, imgIcon.getIntrinsicWidth(), imgIcon.getIntrinsicHeight());
                tv_name.setCompoundDrawables(imgIcon, null, null, null);
            }
        }

        private void serviceTypePainting(int service_type_id){
            // Type 2 services get no delete entry in the menu; every other type shows it.
            switch (service_type_id){
                case 2:
                    menu.findItem(R.id.item_delete).setVisible(false);
                    break;
                default:
                    menu.findItem(R.id.item_delete).setVisible(true);
                    break;
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()){
                case R.id.item_edit:
                    if(listener != null){
                        listener.onClickOnAdapterServiceEdit(getAdapterPosition());
                    }
                    break;
                case R.id.item_delete:
                    if(listener != null){
                        listener.onClickOnAdapterServiceDelete(getAdapterPosition());
                    }
                    break;
                case R.id.item_drag:
                    if(listener != null){
                        listener.onClickOnAdapterServiceDrag(getAdapterPosition());
                    }
                    break;
            }

            // Returns false, so the toolbar does not treat the click as consumed.
            return false;
        }
    }
}
