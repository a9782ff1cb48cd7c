/*
 * Binds a list of Currency records to cards built from the item_currency layout. Each card shows
 * "symbol - name" and the symbol with a formatted exchange rate. Each bind first colours the card
 * through setContainer, which turns the row whose currency id equals the constructor's currency_id
 * red and shows a warning icon. It then applies the mode held in option through setImg_checked,
 * which may repaint the card green. Row taps and toolbar menu taps go to the OnAdapterCurrency
 * listener with the adapter position and the mode; a row tap reaches it only when the user holds
 * the "addccurrency" permission, and otherwise a message is shown.
 */
package com.teltevo.tallerbike.adapter.currency;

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
import com.teltevo.tallerbike.callback.currency.OnAdapterCurrency;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

public class AdapterCurrency extends RecyclerView.Adapter<AdapterCurrency.Holder> {

    private ArrayList<Currency> items;
    private OnAdapterCurrency listener;
    /**
     * Mode chosen by the caller: 0 hides the toolbar, check mark and rate, and 1 shows the check
     * mark and a per-row menu. Any other value leaves those views as the layout or an earlier bind
     * left them. The mode is also passed back with every menu click and every row click.
     */
    private int option;
    /**
     * Id of the currency to flag; a row matches only when its getCurrency_id() equals this value
     * exactly.
     */
    private int currency_id;
    //constructor de nuestro Adapter
    public AdapterCurrency(ArrayList<Currency> items, int option, OnAdapterCurrency listener, int currency_id) {
        this.items = items;
        this.listener = listener;
        this.option = option;
        this.currency_id = currency_id;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_currency, parent, false));
    }

    @Override
    public void onBindViewHolder(AdapterCurrency.Holder holder, int position) {
        holder.setTv_name(String.format("%s - %s", items.get(position).getSymbol(), items.get(position).getName()));
        holder.setTv_exchange_rate(items.get(position).getSymbol(), items.get(position).getExchange_rate());
        // setContainer must run before setImg_checked. In option 1 a selected row is painted green
        // over the red, gray or white base colour, while an unselected row keeps that base colour,
        // so a recycled holder does not carry a stale green.
        holder.setContainer(items.get(position).getCurrency_id() == currency_id, position);
        holder.setImg_checked(items.get(position).is_selected(), items.get(position).getCode_iso());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Holds the views of one card and answers both its toolbar menu clicks and whole-row clicks.
     */
    class Holder extends RecyclerView.ViewHolder implements androidx.appcompat.widget.Toolbar.OnMenuItemClickListener, View.OnClickListener {

        private TextView tv_name;
        private ImageView img_checked;
        private ImageView img_arrow;
        private androidx.appcompat.widget.Toolbar toolbar;
        private TextView tv_exchange_rate;
        private CardView container;
        private ImageView img_warning;
        private Menu menu;
        private Context context;

        Holder(View itemView) {
            super(itemView);
            tv_name = (TextView)itemView.findViewById(R.id.tv_name);
            img_checked = (ImageView) itemView.findViewById(R.id.img_checked);
            img_arrow = (ImageView) itemView.findViewById(R.id.img_arrow);
            img_warning = (ImageView) itemView.findViewById(R.id.img_warning);
            toolbar = (androidx.appcompat.widget.Toolbar) itemView.findViewById(R.id.toolbar);
            tv_exchange_rate = (TextView) itemView.findViewById(R.id.tv_exchange_rate);
            container = (CardView) itemView.findViewById(R.id.container);
            // The menu is inflated once per holder, so each bind in option 1 sets every item's
            // visibility again for the row it shows.
            toolbar.inflateMenu(R.menu.menu_currency);
            toolbar.setOnMenuItemClickListener(this);
            menu = toolbar.getMenu();
            context = itemView.getContext();
            itemView.setOnClickListener(this);
        }


        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // With no listener the menu click is dropped; otherwise the listener gets the menu
            // item id, the row's current adapter position and the mode.
            if (listener != null) {
                listener.onMenuAdapterCurrency(item.getItemId(), getAdapterPosition(), option);
            }
            return false;
        }

        public void setTv_name(String name) {
            tv_name.setText(name);
        }

        public void setTv_exchange_rate(String symbol, Double exchange_rate) {
            tv_exchange_rate.setText(String.format("%s %s", symbol, PatternFormatUtility.NUMBER_FORMAT(exchange_rate)));
        }

        public void setImg_checked(boolean checked, String code_iso) {
            // Only modes 0 and 1 change anything here; img_arrow is hidden in option 1 but left
            // untouched in option 0.
            switch (option) {
                case 0: {
                    toolbar.setVisibility(View.GONE);
                    img_checked.setVisibility(View.GONE);
                    tv_exchange_rate.setVisibility(View.GONE);
                    break;
                }
                case 1: {
                    // A selected row gets the check mark and a green card, overriding the colour
                    // setContainer has just applied.
                    img_checked.setVisibility(checked ? View.VISIBLE : View.GONE);
                    if (checked)
                        container.setCardBackgroundColor(context.getResources().getColor(R.color.green_50));
                    img_arrow.setVisibility(View.GONE);
                    // Traced for option 1: an unselected non-USD row shows delete, select and
                    // edit, and a selected one shows only edit. A USD row never shows delete or
                    // edit, so a selected USD row shows no menu item at all.
                    menu.findItem(R.id.item_delete).setVisible(!checked);
                    menu.findItem(R.id.item_select).setVisible(!checked);
                    menu.findItem(R.id.item_edit).setVisible(true);
                    // code_iso must not be null, since equals is called on it.
                    if (code_iso.equals("USD")) {
                        menu.findItem(R.id.item_delete).setVisible(false);
                        menu.findItem(R.id.item_edit).setVisible(false);
                    }
                    break;
                }
            }
        }

        public void setContainer(boolean selected, int position) {
            // Example: the flagged row is red_50 at any position; other rows alternate, with
            // position 0 gray_100, position 1 white and position 2 gray_100.
            container.setCardBackgroundColor(context.getResources().getColor(selected ?R.color.red_50:(position%2==0?R.color.gray_100:R.color.white)));
            if (selected)
                img_warning.setVisibility(View.VISIBLE);
            else
                img_warning.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // The permission is checked at tap time, not at bind time.
            if (PermissionUser.isPermission("addccurrency")) {
                if (listener != null) {
                    listener.onClickAdapterCurrency(getAdapterPosition(), option);
                }
            } else
                Utility.SHOW_MESSAGE_OK(v, R.string.currently_you_do_not_have_permission_to_perform_this_action);
        }
    }
}
