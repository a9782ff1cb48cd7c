/*
 * Binds Currency records to the item_currency card layout so a currency can be picked. Each row
 * shows "symbol - name" and the symbol with the formatted exchange rate; a selected row gets a
 * check mark and a green card, and other rows are white. The toolbar menu of every row hides
 * delete, sets the select item's title to the select string, and hides edit on USD rows. Row taps
 * and menu taps go to the OnAdapterCurrencyPos listener with only the adapter position, with no
 * permission check and no mode value.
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
import com.teltevo.tallerbike.callback.currency.OnAdapterCurrencyPos;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.utility.PatternFormatUtility;

import java.util.ArrayList;

public class AdapterCurrencyPos extends RecyclerView.Adapter<AdapterCurrencyPos.Holder> {

    private ArrayList<Currency> items;
    private OnAdapterCurrencyPos listener;

    //constructor de nuestro Adapter
    public AdapterCurrencyPos(ArrayList<Currency> items, OnAdapterCurrencyPos listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_currency, parent, false));
    }

    @Override
    public void onBindViewHolder(AdapterCurrencyPos.Holder holder, int position) {
        holder.setTv_name(String.format("%s - %s", items.get(position).getSymbol(), items.get(position).getName()));
        holder.setTv_exchange_rate(items.get(position).getSymbol(), items.get(position).getExchange_rate());
        // No row is flagged here, so setImg_checked alone sets the row's check mark, colour and
        // menu.
        holder.setImg_checked(items.get(position).is_selected(), items.get(position).getCode_iso());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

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
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            img_checked = (ImageView) itemView.findViewById(R.id.img_checked);
            img_arrow = (ImageView) itemView.findViewById(R.id.img_arrow);
            toolbar = (androidx.appcompat.widget.Toolbar) itemView.findViewById(R.id.toolbar);
            tv_exchange_rate = (TextView) itemView.findViewById(R.id.tv_exchange_rate);
            container = (CardView) itemView.findViewById(R.id.container);
            img_warning = (ImageView) itemView.findViewById(R.id.img_warning);
            // The menu is inflated once per holder, so each bind sets the items' state again for
            // the row now shown.
            toolbar.inflateMenu(R.menu.menu_currency);
            toolbar.setOnMenuItemClickListener(this);
            menu = toolbar.getMenu();
            context = itemView.getContext();
            itemView.setOnClickListener(this);
        }


        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // A click without a listener is ignored; otherwise the listener gets the menu item id
            // and the current adapter position.
            if (listener != null) {
                listener.onMenuAdapterCurrency(item.getItemId(), getAdapterPosition());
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
            // The warning icon is always hidden because this list flags no currency.
            img_warning.setVisibility(View.GONE);
            img_checked.setVisibility(checked ? View.VISIBLE : View.GONE);
            // Both branches set a colour, so a recycled card that was green turns white again when
            // its new row is unselected.
            container.setCardBackgroundColor(context.getResources().getColor(checked ? R.color.green_50 : R.color.white));
            img_arrow.setVisibility(View.GONE);
            menu.findItem(R.id.item_delete).setVisible(false);
            // Only the title of item_select is changed; its visibility is never changed here.
            menu.findItem(R.id.item_select).setTitle(R.string.select);
            // code_iso must not be null; a row whose ISO code is exactly "USD" loses the edit
            // item.
            menu.findItem(R.id.item_edit).setVisible(!code_iso.equals("USD"));
        }


        @Override
        public void onClick(View v) {
            // Row taps need no permission here and send only the position.
            if (listener != null) {
                listener.onClickAdapterCurrency(getAdapterPosition());
            }
        }
    }
}
