/*
 * A RecyclerView adapter for a fixed gallery of vehicle style pictures, built once in the
 * constructor from the value of Config.COMPANY_TYPE_BIKE. Each PhotoResource holds a small
 * drawable, a large drawable and a name string. A row shows the small image and the name. Tapping
 * a row sends that position's large drawable id to the listener. Nothing in this adapter changes
 * the list after construction.
 */
package com.teltevo.tallerbike.adapter.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.order.OnAdapterChooseStyle;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.straighteningPainting.PhotoResource;

import java.util.ArrayList;

public class AdapterChooseStyle extends RecyclerView.Adapter<AdapterChooseStyle.VehiclePartViewHolder> {

    /**
     * Built once and never changed. Its order fixes which entry each row position shows and which
     * large image a tap reports.
     */
    private ArrayList<PhotoResource> items;
    /**
     * May be null. Taps are then ignored.
     */
    private OnAdapterChooseStyle listener;

    public AdapterChooseStyle(OnAdapterChooseStyle listener) {
        items = getItemStyle();
        this.listener = listener;
    }

    /**
     * Builds a new list by switching on the config constant. Values 1 or 3 give 22 entries, 2 or 4
     * give 4, and 5 or 6 give 9. Any other value matches no case and returns an empty list, so the
     * adapter shows no rows.
     */
    private ArrayList<PhotoResource> getItemStyle() {
        ArrayList<PhotoResource> itemsStyle = new ArrayList<>();
        // service type is fixed here, so only the bicycle styles are listed
        switch (Config.COMPANY_TYPE_BIKE) {
            // Each entry is built from the small drawable, the large drawable and the name string.
            // Several entries share a name, for example two use style_sedan, so the name alone
            // does not identify an entry.
            case 1:
            case 3:
                itemsStyle.add(new PhotoResource(R.drawable.ic_car_paint_small, R.drawable.ic_car_paint, R.string.style_sedan));
                itemsStyle.add(new PhotoResource(R.drawable.ic_car_paint_v6_small, R.drawable.ic_car_paint_v6, R.string.style_sedan));

                itemsStyle.add(new PhotoResource(R.drawable.ic_car_paint_v5_small, R.drawable.ic_car_paint_v5, R.string.style_convertible));
                itemsStyle.add(new PhotoResource(R.drawable.ic_car_convertible_small, R.drawable.ic_car_convertible, R.string.style_convertible));

                itemsStyle.add(new PhotoResource(R.drawable.ic_car_paint_v2_small, R.drawable.ic_car_paint_v2, R.string.style_hatchback));
                itemsStyle.add(new PhotoResource(R.drawable.ic_car_paint_v8_small, R.drawable.ic_car_paint_v8, R.string.style_hatchback));

                itemsStyle.add(new PhotoResource(R.drawable.ic_car_paint_v4_small, R.drawable.ic_car_paint_v4, R.string.style_compact));

                itemsStyle.add(new PhotoResource(R.drawable.ic_car_paint_v7_small, R.drawable.ic_car_paint_v7, R.string.style_panel));
                itemsStyle.add(new PhotoResource(R.drawable.ic_car_paint_v3_small, R.drawable.ic_car_paint_v3, R.string.style_panel));

                itemsStyle.add(new PhotoResource(R.drawable.ic_car_paint_v9_small, R.drawable.ic_car_paint_v9, R.string.style_all_terrain));

                itemsStyle.add(new PhotoResource(R.drawable.ic_pickup_paint_small, R.drawable.ic_pickup_paint, R.string.style_pickup));
                itemsStyle.add(new PhotoResource(R.drawable.ic_pickup_paint_v2_small, R.drawable.ic_pickup_paint_v2, R.string.style_pickup));

                itemsStyle.add(new PhotoResource(R.drawable.ic_minibus_small, R.drawable.ic_minibus, R.string.style_minivan));
                itemsStyle.add(new PhotoResource(R.drawable.ic_minibus_v2_small, R.drawable.ic_minibus_v2, R.string.style_minivan));
                itemsStyle.add(new PhotoResource(R.drawable.ic_minibus_v3_small, R.drawable.ic_minibus_v3, R.string.style_minivan));

                itemsStyle.add(new PhotoResource(R.drawable.ic_bus_small, R.drawable.ic_bus, R.string.style_bus));
                itemsStyle.add(new PhotoResource(R.drawable.ic_bus_v2_small, R.drawable.ic_bus_v2, R.string.style_bus));

                itemsStyle.add(new PhotoResource(R.drawable.ic_truck_paint_v2_small, R.drawable.ic_truck_paint_v2, R.string.style_camion));
                itemsStyle.add(new PhotoResource(R.drawable.ic_truck_paint_v4_small, R.drawable.ic_truck_paint_v4, R.string.style_camion));
                itemsStyle.add(new PhotoResource(R.drawable.ic_truck_paint_v5_small, R.drawable.ic_truck_paint_v5, R.string.style_camion));

                itemsStyle.add(new PhotoResource(R.drawable.ic_truck_paint_v3_small, R.drawable.ic_truck_paint_v3, R.string.style_trailer));
                itemsStyle.add(new PhotoResource(R.drawable.ic_truck_paint_small, R.drawable.ic_truck_paint, R.string.style_trailer));


                break;
            // The four entries each use a different name string.
            case 2:
            case 4:
                itemsStyle.add(new PhotoResource(R.drawable.ic_bicyclev1_small, R.drawable.ic_bicyclev1, R.string.style_route));
                itemsStyle.add(new PhotoResource(R.drawable.ic_bicyclev2_small, R.drawable.ic_bicyclev2, R.string.style_mountain_bike));
                itemsStyle.add(new PhotoResource(R.drawable.ic_bicyclev3_small, R.drawable.ic_bicyclev3, R.string.style_urban));
                itemsStyle.add(new PhotoResource(R.drawable.ic_bicyclev4_small, R.drawable.ic_bicyclev4, R.string.style_cruisers));
                break;
            // style_gang and style_sport each appear twice among these nine entries, so identical
            // labels can sit on different images.
            case 5:
            case 6:
                itemsStyle.add(new PhotoResource(R.drawable.ic_sr400_small, R.drawable.ic_sr400, R.string.style_semi_gang));
                itemsStyle.add(new PhotoResource(R.drawable.ic_cb300r_small, R.drawable.ic_cb300r, R.string.style_sport));
                itemsStyle.add(new PhotoResource(R.drawable.ic_dominar400_small, R.drawable.ic_dominar400, R.string.style_naked));
                itemsStyle.add(new PhotoResource(R.drawable.ic_bv350_small, R.drawable.ic_bv350, R.string.style_scooter));
                itemsStyle.add(new PhotoResource(R.drawable.ic_yz250f_samll, R.drawable.ic_yz250f, R.string.style_enduro));
                itemsStyle.add(new PhotoResource(R.drawable.ic_sdbv_fat_boy_small, R.drawable.ic_sdbv_fat_boy, R.string.style_gang));
                itemsStyle.add(new PhotoResource(R.drawable.ic_street_glide_small, R.drawable.ic_street_glide, R.string.style_gang));
                itemsStyle.add(new PhotoResource(R.drawable.ic_sport_small, R.drawable.ic_sport, R.string.style_sport));
                itemsStyle.add(new PhotoResource(R.drawable.ic_gold_wing_small, R.drawable.ic_gold_wing, R.string.style_tourism));
                break;
        }
        return itemsStyle;
    }

    @Override
    public AdapterChooseStyle.VehiclePartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_style, parent, false);
        return new AdapterChooseStyle.VehiclePartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterChooseStyle.VehiclePartViewHolder holder, int position) {
        // Only the small drawable is shown in the row. The large one is kept for the tap callback.
        holder.setPhoto(items.get(position).getPhotoSmall());
        holder.setTv_name(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // This is zero when the config value matched no case in getItemStyle.
        return items.size();
    }

    /**
     * The holder registers itself as the click listener for the whole row view.
     */
    public class VehiclePartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView img_style;
        private TextView tv_name;

        public VehiclePartViewHolder(View view) {
            super(view);
            img_style = view.findViewById(R.id.img_style);
            tv_name = view.findViewById(R.id.tv_name);
            view.setOnClickListener(this);
        }

        public void setPhoto(int photo) {
            img_style.setImageResource(photo);
        }

        public void setTv_name(int name) {
            // The int overload of setText treats the value as a string resource id, which is what
            // PhotoResource stores.
            tv_name.setText(name);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Looks up the item at the holder's current adapter position and reports its large
                // drawable, not the small one shown in the row.
                listener.onClickAdapterChooseStyle(items.get(getAdapterPosition()).getPhotoLarge());
            }
        }
    }
}
