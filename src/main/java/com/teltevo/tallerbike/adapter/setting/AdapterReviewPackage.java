/*
 * Lists review packages by name, each card carrying a toolbar menu with edit-package, edit-name
 * and delete entries. Each action sends the card's adapter position to the listener, and a tap on
 * the card itself does the same as edit package. The adapter only displays names; changes to the
 * list are left to the listener.
 */
package com.teltevo.tallerbike.adapter.setting;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.setting.OnAdapterReviewPackage;
import com.teltevo.tallerbike.model.review.ReviewPackage;

import java.util.ArrayList;

public class AdapterReviewPackage extends RecyclerView.Adapter<AdapterReviewPackage.ViewHolder> {
    private ArrayList<ReviewPackage> item;
    private OnAdapterReviewPackage listener;

    public AdapterReviewPackage(ArrayList<ReviewPackage> item, OnAdapterReviewPackage listener) {
        this.item = item;
        this.listener = listener;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.items_review_package, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Only the name is bound; the menu and click handling are set once per holder in its
        // constructor.
        viewHolder.setTv_name(item.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return item != null ? item.size():0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Toolbar.OnMenuItemClickListener{
        private TextView tv_name;
        private Toolbar toolbarCard;
        private Menu menu;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            toolbarCard = itemView.findViewById(R.id.toolbarCard);
            // Inflated once when the holder is made, so recycled cards keep the same menu without
            // inflating it again.
            toolbarCard.inflateMenu(R.menu.menu_review_package);
            toolbarCard.setOnMenuItemClickListener(this);
            menu = toolbarCard.getMenu();
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {

            }
            // A tap on the card calls the same listener method as the edit-package menu entry.
            if (listener != null) {
                listener.onClickAdapterReviewPackage(getAdapterPosition());
            }
        }

        private void setTv_name(String name) {
            tv_name.setText(name);
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Each entry reports the position independently; ids not matched here are ignored.
            switch (menuItem.getItemId()) {
                case R.id.item_edit_package:
                    if (listener != null) {
                        listener.onClickAdapterReviewPackage(getAdapterPosition());
                    }
                    break;
                case R.id.item_edit_name:
                    if (listener != null) {
                        listener.onClickAdapterReviewPackageEdit(getAdapterPosition());
                    }
                    break;
                case R.id.item_delete:
                    if (listener != null) {
                        listener.onClickAdapterReviewPackageDelete(getAdapterPosition());
                    }
                    break;
            }
            // Returns false for every entry, handled ones included, so the toolbar is told no item
            // click was consumed.
            return false;
        }
    }
}
