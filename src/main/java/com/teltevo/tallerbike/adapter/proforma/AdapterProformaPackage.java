/*
 * Binds proforma packages to a RecyclerView, where each row shows the package name, a card toolbar
 * menu and a nested list of the package's proforma items. Row taps and the toolbar's add entry
 * both report the row position through onClickAdapterProformaPackage, and the delete entry reports
 * it through onClickDeleteAdapterProformaPackage. On each bind a row builds a fresh
 * ProformaItemAdapter with the row's ViewHolder as its callback. Add-product events from the
 * nested list therefore reach the ViewHolder and are passed on to the outer listener. When the
 * listener is null, every click and forwarded event is dropped.
 */
package com.teltevo.tallerbike.adapter.proforma;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.proforma.OnAdapterProformaPackage;
import com.teltevo.tallerbike.callback.proforma.OnProformaItemHolder;
import com.teltevo.tallerbike.model.proforma.ProformaItem;
import com.teltevo.tallerbike.model.proforma.ProformaPackage;

import java.util.ArrayList;

public class AdapterProformaPackage extends RecyclerView.Adapter<AdapterProformaPackage.ViewHolder> {
    private ArrayList<ProformaPackage> items;
    private OnAdapterProformaPackage listener;

    public AdapterProformaPackage(ArrayList<ProformaPackage> items, OnAdapterProformaPackage listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_proforma_package, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_name.setText(items.get(position).getName());
        holder.setRv_list(items.get(position).getItems());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before the data exists.
        return items != null ? items.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Toolbar.OnMenuItemClickListener, OnProformaItemHolder {
        private TextView tv_name;
        private Toolbar toolbarCard;
        private RecyclerView rv_list;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            rv_list = itemView.findViewById(R.id.rv_list);
            toolbarCard = itemView.findViewById(R.id.toolbarCard);
            // The menu is inflated once when the holder is created rather than on every bind, so a
            // recycled holder never gets duplicate menu entries.
            toolbarCard.inflateMenu(R.menu.menu_proforma_package);
            toolbarCard.setOnMenuItemClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a removal is still
                // pending layout, and that value is passed on unchecked.
                listener.onClickAdapterProformaPackage(getAdapterPosition());
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.item_add:
                    if (listener != null) {
                        listener.onClickAdapterProformaPackage(getAdapterPosition());
                    }
                    break;

                case R.id.item_delete:
                    if (listener != null) {
                        listener.onClickDeleteAdapterProformaPackage(getAdapterPosition());
                    }
                    break;
            }
            // Returning false reports the menu event as not consumed, including for the two
            // handled entries.
            return false;
        }

        /**
         * Each bind replaces the nested adapter and layout manager, so a recycled row shows only
         * the new package's items.
         */
        public void setRv_list(ArrayList<ProformaItem> proforma_items) {
            // option 6 identifies items shown inside a proforma package
            ProformaItemAdapter adapter =
                    new ProformaItemAdapter(proforma_items, GlobalContext.getInstance(), 0, this, (byte) 6);
            rv_list.setAdapter(adapter);
            rv_list.setLayoutManager(new LinearLayoutManager(GlobalContext.getInstance()));
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onProformaItemAddProduct(int proforma_position, byte option, ProformaItem item) {
            if (listener != null) {
                // The nested ProformaItemAdapter has already replaced option with its own value (6
                // here) and item with its own list entry, so these arguments arrive already
                // rewritten.
                listener.onProformaItemAddProduct(proforma_position, option, item);
            }
        }
    }
}
