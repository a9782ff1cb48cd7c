/*
 * Feeds a RecyclerView from a list of Invoice objects. Each row is inflated from the item_sales
 * layout, and its card toolbar gets the menu_package menu. The row count follows the list's
 * current size, and each ViewHolder looks up its views once, when it is created.
 */
package com.teltevo.tallerbike.adapter.vehicleHistory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.OnAdapterPackage;
import com.teltevo.tallerbike.model.invoice.Invoice;

import java.util.ArrayList;

public class AdapterSales extends RecyclerView.Adapter<AdapterSales.ViewHolder> {

    private ArrayList<Invoice> item;
    private OnAdapterPackage listener;

    public AdapterSales(ArrayList<Invoice> item, OnAdapterPackage listener) {
        this.item = item;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sales, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return item != null ? item.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private Toolbar toolbarCard;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            toolbarCard = itemView.findViewById(R.id.toolbarCard);

            // The menu is inflated in the constructor rather than on bind. Toolbar.inflateMenu
            // adds items to the existing menu, so running it for each bind would pile up duplicate
            // items on recycled rows.
            toolbarCard.inflateMenu(R.menu.menu_package);
        }
    }
}
