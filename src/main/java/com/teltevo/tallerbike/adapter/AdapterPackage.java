/*
 * Lists packages by name in a RecyclerView and reports user actions to an OnAdapterPackage
 * listener. Binding only sets each row's name from the list the adapter holds, and every row also
 * carries a toolbar menu. A tap on the row, or on its edit or delete menu item, becomes a callback
 * with the row's adapter position, so the caller finds the package in its own list.
 */
package com.teltevo.tallerbike.adapter;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.OnAdapterPackage;

import java.util.ArrayList;

public class AdapterPackage extends RecyclerView.Adapter<AdapterPackage.ViewHolder> {

    private ArrayList<com.teltevo.tallerbike.model.Package> item;
    private OnAdapterPackage listener;

    /**
     * Both values are stored by reference; a null listener makes every click a no-op.
     */
    public AdapterPackage(ArrayList<com.teltevo.tallerbike.model.Package> item, OnAdapterPackage listener) {
        this.item = item;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.items_package, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setTv_name(item.get(position).getName());

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return item != null ? item.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Toolbar.OnMenuItemClickListener {
        private TextView tv_name;
        private Toolbar toolbarCard;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);
            toolbarCard = itemView.findViewById(R.id.toolbarCard);

            // The menu and the listeners are set once per holder, because holders are recycled
            // across positions and only the name changes on bind.
            toolbarCard.inflateMenu(R.menu.menu_package);
            toolbarCard.setOnMenuItemClickListener(this);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only the row view registers this listener, so the default branch takes every click.
            switch (view.getId()) {
                default:
                    if (listener != null) {
                        listener.onClickAdapterPackage(getAdapterPosition());
                    }
                    break;
            }
        }

        private void setTv_name(String name) {
            tv_name.setText(name);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.item_edit_name:
                    if (listener != null) {
                        listener.onClickAdapterPackageEdit(getAdapterPosition());
                    }
                    break;
                case R.id.item_delete:
                    if (listener != null) {
                        listener.onClickAdapterPackageDelete(getAdapterPosition());
                    }
                    break;
            }
            // False tells the toolbar the click was not consumed here; item ids other than edit
            // and delete raise no callback.
            return false;
        }
    }
}
