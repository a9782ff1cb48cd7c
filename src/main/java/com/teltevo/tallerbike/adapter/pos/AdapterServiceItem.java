/*
 * Shows a grid or list of service items, each with its name, a type icon, a colored header and a
 * price. The service type id sets both the icon and the header color in one switch. The price
 * shown is the first entry of the item's price list, or zero when the list is missing or empty.
 * The context passed to the constructor is used only to load the icons. A tap sends the row's
 * adapter position to the listener.
 */
package com.teltevo.tallerbike.adapter.pos;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.pos.OnAdapterServiceItem;
import com.teltevo.tallerbike.model.Price;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.utility.PatternFormatUtility;

import java.util.ArrayList;

public class AdapterServiceItem extends RecyclerView.Adapter<AdapterServiceItem.ViewHolder> {


    private ArrayList<ServiceItem> item;
    /**
     * May be null; then setDrawableLeft loads no icon. Since it is fixed for the adapter's
     * lifetime, either every row shows an icon or none does.
     */
    private Context context;
    private OnAdapterServiceItem listener;

    public AdapterServiceItem(ArrayList<ServiceItem> item, Context context, OnAdapterServiceItem listener) {
        this.item = item;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.items_pos_service_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Name and type id go together because the same call sets both the text and its
        // type-dependent icon and header.
        viewHolder.setTv_name(item.get(i).getName(), item.get(i).getService_type_id());
        viewHolder.setTv_price(item.get(i).getPrices());
    }

    @Override
    public int getItemCount() {
        return item != null ? item.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_name;
        private TextView tv_price;
        private LinearLayout ly_header;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            ly_header = (LinearLayout) itemView.findViewById(R.id.ly_header);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onClickAdapterServiceItem(getAdapterPosition());
            }
        }

        private void setTv_name(String name, int service_type_id) {
            tv_name.setText(name);
            // Each branch sets the icon and the header together so a recycled holder cannot mix
            // one type's icon with another's color. Type 3, for example, gives the inspection icon
            // on a red_700 header.
            switch (service_type_id) {
                case 2: {
                    setDrawableLeft(R.drawable.ic_airbrush_gray);
                    ly_header.setBackgroundResource(R.color.green_500);
                    break;
                }
                case 3: {
                    setDrawableLeft(R.drawable.ic_inspection_gray);
                    ly_header.setBackgroundResource(R.color.red_700);
                    break;
                }
                case 4: {
                    setDrawableLeft(R.drawable.ic_carwash_gray);
                    ly_header.setBackgroundResource(R.color.yellow_500);
                    break;
                }
                default: {
                    // Repair services (and unknown types) use the bicycle icon in this build
                    setDrawableLeft(R.drawable.ic_bicycle_gray);
                    ly_header.setBackgroundResource(R.color.blue_500);
                    break;
                }
            }
        }

        /**
         * The drawable id must point to a drawable resource; getDrawable throws for a missing one.
         */
        private void setDrawableLeft(int drawableId){
            Drawable iconLead;
            if (context != null) {
                iconLead = context.getResources().getDrawable(drawableId);
                // setCompoundDrawables draws with the bounds already on the drawable, so without
                // this line the icon would have zero size and not show.
                iconLead.setBounds(0, 0, iconLead.getIntrinsicWidth(), iconLead.getIntrinsicHeight());
                tv_name.setCompoundDrawables(iconLead, null, null, null);
            }
        }

        /**
         * Only index 0 is shown, so with prices [15.0, 20.0] the row displays 15.0 formatted by
         * the conversion helper, and other entries are ignored.
         */
        public void setTv_price(ArrayList<Price> price) {
            if (price != null) {
                if (price.size() > 0) {
                    this.tv_price.setText(PatternFormatUtility.CURRENCY_FORMAT_COVERSION(price.get(0).getPrice()));
                } else {
                    // Empty and null lists both show the formatted value of 0f rather than leaving
                    // text from a recycled row.
                    this.tv_price.setText(PatternFormatUtility.CURRENCY_FORMAT_COVERSION(0f));
                }
            } else {
                this.tv_price.setText(PatternFormatUtility.CURRENCY_FORMAT_COVERSION(0f));
            }
        }
    }
}
