/*
 * Supplies a RecyclerView with thumbnails of vehicle parts and reports taps on them. The
 * constructor builds a list of PhotoResource entries once, and each entry pairs two drawables with
 * an option string. Binding shows only the small drawable of a row. A click or long click sends
 * that row's large drawable and option string to the OnAdapterPartCarRepair listener.
 */
package com.teltevo.tallerbike.adapter.straighteningPainting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.StraighteningPainting.OnAdapterPartCarRepair;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.straighteningPainting.PhotoResource;

import java.util.ArrayList;

public class AdapterPartCarRepair extends RecyclerView.Adapter<AdapterPartCarRepair.VehiclePartViewHolder> {

    /**
     * Assigned only in the constructor and never changed afterwards, so the entry found by a click
     * is the same one that was bound at that position.
     */
    private ArrayList<PhotoResource> items;
    /**
     * May be null; both click handlers check it before calling.
     */
    private OnAdapterPartCarRepair listener;

    public AdapterPartCarRepair(OnAdapterPartCarRepair listener) {
        this.items = this.getItem();
        this.listener = listener;
    }

    /**
     * Picks the part set by the value of Config.COMPANY_TYPE_BIKE: 1 or 3 gives eleven entries, 2
     * or 4 gives three, and 5 or 6 gives eight. Any other value matches no case, so the list comes
     * back empty and getItemCount returns 0.
     */
    private ArrayList<PhotoResource> getItem() {
        ArrayList<PhotoResource> list = new ArrayList<>();
        //Tipo de vehículo fijo: siempre se usan las partes de bicicleta
        switch (Config.COMPANY_TYPE_BIKE){
            //Automóviles
            case 1:
            case 3:
                // The order of the add calls is the order of the rows on screen.
                list.add(new PhotoResource(R.drawable.ic_car_bumper_front_small, R.drawable.ic_car_bumper_front,"front_part"));
                list.add(new PhotoResource(R.drawable.ic_car_hood_small, R.drawable.ic_car_hood,"mechanical_damage"));
                list.add(new PhotoResource(R.drawable.ic_car_central_small, R.drawable.ic_car_central,"iniernal_part_cabin"));
                list.add(new PhotoResource(R.drawable.ic_car_trunk_small, R.drawable.ic_car_trunk,"upper_part"));
                list.add(new PhotoResource(R.drawable.ic_car_bumper_back_small, R.drawable.ic_car_bumper_back,"rear_part"));
                list.add(new PhotoResource(R.drawable.ic_car_left_small, R.drawable.ic_car_left,"left_side"));
                list.add(new PhotoResource(R.drawable.ic_car_right_small, R.drawable.ic_car_right,"right_side"));
                list.add(new PhotoResource(R.drawable.ic_car_tire_front_left_small, R.drawable.ic_car_tire_front_left, "left_from_tire"));
                list.add(new PhotoResource(R.drawable.ic_car_tire_back_left_small, R.drawable.ic_car_tire_back_left, "left_rear_tire"));
                list.add(new PhotoResource(R.drawable.ic_car_tire_front_right_small, R.drawable.ic_car_tire_front_right, "right_from_tire"));
                list.add(new PhotoResource(R.drawable.ic_car_tire_back_right_small, R.drawable.ic_car_tire_back_right, "right_rear_tire"));
                break;
            //Bicicletas
            case 2:
            case 4:
                list.add(new PhotoResource(R.drawable.ic_bike_front_small, R.drawable.ic_bike_front,"bike_front"));
                list.add(new PhotoResource(R.drawable.ic_bike_center_small, R.drawable.ic_bike_center, "bike"));
                list.add(new PhotoResource(R.drawable.ic_bike_back_small, R.drawable.ic_bike_back,"bike_back"));
                break;
            //Motocicletas
            case 5:
            case 6:
                list.add(new PhotoResource(R.drawable.ic_moto_front_top_small, R.drawable.ic_moto_front_top,"motorcycle_front_top"));
                list.add(new PhotoResource(R.drawable.ic_moto_front_small, R.drawable.ic_moto_front,"motorcycle_front"));
                list.add(new PhotoResource(R.drawable.ic_moto_center_small, R.drawable.ic_moto_center, "motorcycle"));
                list.add(new PhotoResource(R.drawable.ic_moto_back_small, R.drawable.ic_moto_back,"motorcycle_back"));
                list.add(new PhotoResource(R.drawable.ic_moto_left_small, R.drawable.ic_moto_left,"motorcycle_left"));
                list.add(new PhotoResource(R.drawable.ic_moto_right_small, R.drawable.ic_moto_right,"motorcycle_right"));
                list.add(new PhotoResource(R.drawable.ic_moto_tire_front_small, R.drawable.ic_moto_tire_from,"motorcycle_tire_front"));
                list.add(new PhotoResource(R.drawable.ic_moto_tire_back_small, R.drawable.ic_moto_tire_back,"motorcycle_tire_back"));
                break;
        }
        return list;
    }

    @Override
    public VehiclePartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; passing parent
        // still lets the root layout parameters of the item layout apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parts_car_repair, parent, false);
        return new VehiclePartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VehiclePartViewHolder holder, int position) {
        // Only the small drawable is shown here; the large one is used only when the row is
        // clicked.
        holder.setPhoto(items.get(position).getPhotoSmall());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An inner, non-static class, so the click handlers can read the adapter's items and listener
     * directly.
     */
    public class VehiclePartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private ImageView img_car;

        public VehiclePartViewHolder(View itemView) {
            super(itemView);
            img_car = itemView.findViewById(R.id.img_car);
            // Listeners go on the whole row rather than on the image, so a tap anywhere in the
            // item counts.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void setPhoto( int resource) {
            img_car.setImageResource(resource);
        }

        @Override
        public void onClick(View view) {
           if(listener != null){
               // The position comes from getAdapterPosition at click time, not from the position
               // given at bind time. The listener receives the large drawable and the option
               // string, not the index.
               listener.onClickAdapterPart(items.get(getAdapterPosition()).getPhotoLarge(), items.get(getAdapterPosition()).getOptionPaint());
           }
        }

        @Override
        public boolean onLongClick(View view) {
            // Sends the same data as a normal click, but to the long-click callback.
            if(listener != null){
                listener.onLongClickAdapterPart(items.get(getAdapterPosition()).getPhotoLarge(), items.get(getAdapterPosition()).getOptionPaint());
            }
            // Returning true consumes the long press, so no normal click follows when the finger
            // lifts.
            return true;
        }
    }
}
