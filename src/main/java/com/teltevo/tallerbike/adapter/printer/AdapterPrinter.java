/*
 * Shows configured printers as cards with a name, size, connection type, an in-use check mark and
 * a toolbar menu per card. Taps and menu choices go to an OnAdapterPrinter listener by adapter
 * position. onBindViewHolder fills each holder through its setters. The item's id and printer type
 * decide which menu items are visible and whether a tap on the row is reported. A row with id 0
 * ignores taps and offers only the select item, while type 3 hides the select item.
 */
package com.teltevo.tallerbike.adapter.printer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.OnAdapterPrinter;
import com.teltevo.tallerbike.model.printer.PrinterDevice;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

public class AdapterPrinter extends RecyclerView.Adapter<AdapterPrinter.ViewHolder> {

    private ArrayList<PrinterDevice> items;
    private OnAdapterPrinter listener;

    public AdapterPrinter(ArrayList<PrinterDevice> items, OnAdapterPrinter listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public AdapterPrinter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_printer, parent, false);
        return new AdapterPrinter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterPrinter.ViewHolder holder, int position) {
        holder.setContainer(position);
        holder.setTv_name(items.get(position).getName());
        holder.setTv_size(items.get(position).getPrinter_size());
        holder.setTv_type(items.get(position).getPrinter_type_id());
        holder.setImg_checked(items.get(position).getIn_use());
        // setMenu must run before setImg_icon. setMenu makes item_select visible for every row,
        // and setImg_icon then hides it again for type 3. Swapping the two calls would show the
        // select option on type 3 rows.
        holder.setMenu(items.get(position).getId());
        holder.setImg_icon(items.get(position).getPrinter_type_id());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

        //Declaracion
        private CardView container;
        private ImageView img_icon;
        private TextView tv_name;
        private TextView tv_size;
        private TextView tv_type;
        private ImageView img_checked;
        private Toolbar toolbarCard;
        /**
         * The menu is inflated once per holder and reused on every bind. That is why each bind
         * sets every item's visibility again, since a recycled holder still has the previous row's
         * state.
         */
        private Menu menu;
        private Context context;

        public ViewHolder(View itemView) {
            super(itemView);

            //Referencias
            container = itemView.findViewById(R.id.container);
            img_icon= itemView.findViewById(R.id.img_icon);
            tv_name= itemView.findViewById(R.id.tv_name);
            tv_size= itemView.findViewById(R.id.tv_size);
            tv_type= itemView.findViewById(R.id.tv_type);
            img_checked= itemView.findViewById(R.id.img_checked);
            toolbarCard = itemView.findViewById(R.id.toolbarCard);


            //Menu
            toolbarCard.inflateMenu(R.menu.menu_printer);
            toolbarCard.setOnMenuItemClickListener(this);

            //Menu
            menu = toolbarCard.getMenu();
            context = itemView.getContext();

            //Lister
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            int position = getAdapterPosition();
            // Stale positions (NO_POSITION, -1) and rows with id 0 return early, so the listener
            // only hears about rows with a non-zero id.
            if (position == RecyclerView.NO_POSITION || items.get(position).getId() == 0){
                //No se puede modificar
                return;
            }

            if (listener != null){
                listener.onClickBluetooth(getAdapterPosition());
            }

        }

        public void setMenu(int id) {
            // Rows with id 0 can only be selected, not edited or deleted, and any other id shows
            // all three items. Both branches set all three items so a recycled holder never keeps
            // old visibility.
            if (id == 0){
                this.menu.findItem(R.id.item_edit).setVisible(false);
                this.menu.findItem(R.id.item_delete).setVisible(false);
                this.menu.findItem(R.id.item_select).setVisible(true);
            }else{
                this.menu.findItem(R.id.item_edit).setVisible(true);
                this.menu.findItem(R.id.item_delete).setVisible(true);
                this.menu.findItem(R.id.item_select).setVisible(true);
            }
        }

        public void setImg_icon(int printer_type_id) {
            switch (printer_type_id){
                // Type 1 gets the Bluetooth icon, 2 the Wi-Fi icon and 3 the barcode icon. Any
                // other value leaves the icon as it was.
                case 1 : this.img_icon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_bluetooth_gray)); break;
                case 2 : this.img_icon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_wifi_gray)); break;
                case 3 :
                    /*
                     * No se mostrara la opcion para marcar como por defecto
                     */
                    this.menu.findItem(R.id.item_select).setVisible(false);
                    this.img_icon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_barcode_gray));
                    break;
            }
        }

        public void setTv_name(String name) {
            this.tv_name.setText(name);
        }

        public void setTv_size(String printer_size) {
            // An empty or null size clears the text so a recycled row drops its old value.
            // Otherwise the size is wrapped in parentheses, e.g. "80" becomes "(80)".
            if (Utility.IS_EMPTY_OR_NULL(printer_size)){
                this.tv_size.setText("");
            }else{
                this.tv_size.setText(String.format("(%s)", printer_size));
            }
        }

        public void setTv_type(int printer_type_id) {
            // Only type 1 gets the Bluetooth label, and every other type id, including 2 and 3,
            // gets the ethernet label.
            this.tv_type.setText(printer_type_id==1?R.string.bluetooth:R.string.ethernet);
        }

        public void setContainer(int position) {
            container.setCardBackgroundColor(GlobalContext.getInstance().getResources().getColor(position % 2 == 0 ? R.color.white : R.color.blue_50));
        }

        public void setImg_checked(int in_use) {
            // in_use equal to 1 shows the check mark. Any other value hides it with GONE, so it
            // takes no space.
            this.img_checked.setVisibility(in_use==1?View.VISIBLE:View.GONE);
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            if (listener != null){
                // The menu item id is passed with the position so the listener can tell edit,
                // delete and select apart.
                listener.onClickBluetoothMenu(menuItem.getItemId(), getAdapterPosition());
            }
            // Returning false reports the menu click as not consumed by this listener.
            return false;
        }
    }
}
