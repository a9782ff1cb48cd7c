/*
 * Shows products as rows with a photo, name, formatted price and stock quantity, plus an
 * edit/delete toolbar menu and a print button. Every interaction goes to an OnAdapter listener.
 * onBindViewHolder copies one Product into a holder. Taps on the row or the print button reach
 * onClickAdapter with the clicked view's id. Menu choices reach onMenuAdapter with the menu item
 * id, and both calls include the adapter position.
 */
package com.teltevo.tallerbike.adapter.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.OnAdapter;
import com.teltevo.tallerbike.model.Photo;
import com.teltevo.tallerbike.model.product.Product;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

public class AdapterProduct extends RecyclerView.Adapter<AdapterProduct.ViewHolder> {

    private ArrayList<Product> items;
    private OnAdapter listener;

    public AdapterProduct(ArrayList<Product> items, OnAdapter listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public AdapterProduct.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterProduct.ViewHolder holder, int position) {
        holder.tv_name.setText(this.items.get(position).getName());
        holder.tv_total.setText(PatternFormatUtility.CURRENCY_FORMAT(this.items.get(position).getPrice()));
        holder.setTv_inventory(this.items.get(position).getQuantity());
        holder.setImg_product(this.items.get(position).getPhotos());
        // Rows alternate white for even positions and gray_200 for odd ones, e.g. position 4 gives
        // 4 % 2 = 0 and is white.
        holder.container.setBackgroundColor(holder.context.getResources().getColor(position % 2 == 0 ? R.color.white : R.color.gray_200));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

        //Declaracion
        private final Toolbar toolbarCard;
        private ImageView img_product;
        private final TextView tv_name;
        private final TextView tv_total;
        private TextView tv_inventory;
        private final LinearLayout container;
        private ImageButton ibtn_printer;
        /**
         * The context of the row view, used for Glide loads and for reading colours.
         */
        private final Context context;

        public ViewHolder(View itemView) {
            super(itemView);
            //Referencias
            toolbarCard = itemView.findViewById(R.id.toolbarCard);
            img_product = itemView.findViewById(R.id.img_product);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_total = itemView.findViewById(R.id.tv_total);
            tv_inventory = itemView.findViewById(R.id.tv_inventory);
            container = itemView.findViewById(R.id.container);
            ibtn_printer = itemView.findViewById(R.id.ibtn_printer);
            context = itemView.getContext();

            //Menu
            toolbarCard.inflateMenu(R.menu.menu_edit_delete);
            toolbarCard.setOnMenuItemClickListener(this);

            //Lister
            ibtn_printer.setOnClickListener(this);
            // The row and the print button share one handler. onClick forwards the clicked view's
            // id so the listener can tell them apart.
            itemView.setOnClickListener(this);
        }


        /**
         * Picks the image URL. A list with exactly one photo uses that photo, and a photo marked
         * main overrides it, with the first main photo found winning. With a null or empty list,
         * or several photos and none main, url stays empty.
         */
        public void setImg_product(ArrayList<Photo> lst_photo) {
            String url = "";
            if (lst_photo != null && lst_photo.size() == 1){
                url = lst_photo.get(0).getPhoto_url();
            }
            if (lst_photo != null) {
                for (Photo photo : lst_photo) {
                    if (photo.isMain()){
                        url = photo.getPhoto_url();
                        break;
                    }
                }
            }
            // An empty URL shows the default box image both while loading and on error. A
            // non-empty URL that fails shows the exclamation image, so a failed load looks
            // different from a product without a photo.
            if (Utility.IS_EMPTY_OR_NULL(url)){
                Glide.with(context).load(url)
                        .placeholder(R.drawable.box_default)
                        .error(R.drawable.box_default)
                        .into(img_product);
            }else{
                Glide.with(context).load(url)
                        .placeholder(R.drawable.box_default)
                        .error(R.drawable.exclamation)
                        .into(img_product);
            }
        }

        public void setTv_inventory(Double quantity) {
            tv_inventory.setText(PatternFormatUtility.NUMBER_FORMAT(quantity));
            // A quantity above zero is shown green, and zero or below is red, e.g. 0.0 gives
            // red_500.
            tv_inventory.setTextColor(context.getResources().getColor(quantity > 0 ? R.color.green_500 : R.color.red_500));
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onClickAdapter(getAdapterPosition(), v.getId());
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (listener != null)
                listener.onMenuAdapter(getAdapterPosition(), item.getItemId());

            // Returning false leaves the menu click marked as not consumed here.
            return false;
        }
    }
}
