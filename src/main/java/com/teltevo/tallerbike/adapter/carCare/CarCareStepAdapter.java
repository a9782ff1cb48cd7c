/*
 * Shows car care steps as cards, each with a name, a status oval and a selected highlight.
 * onBindViewHolder reads the step at the bound position and passes its name, ended flag and
 * selected flag to the holder. The holder sets text, drawables and colors from them, using the
 * adapter's context. A tap on a card goes back to the listener with the position and the step's
 * id. The adapter keeps a reference to the caller's list, so changes to that list need a notify
 * call.
 */
package com.teltevo.tallerbike.adapter.carCare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.CarCare.OnCarCareStep;
import com.teltevo.tallerbike.model.order.CarCareStep;

import java.util.ArrayList;

public class CarCareStepAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<CarCareStep> items;
    private OnCarCareStep listener;
    /**
     * Used only to resolve color resources inside the holder.
     */
    private Context context;

    public CarCareStepAdapter(ArrayList<CarCareStep> items, Context context, OnCarCareStep listener) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.car_care_step, parent, false);
        return new CarCareStepViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CarCareStepViewHolder carCareStepViewHolder = ((CarCareStepViewHolder) holder);
        carCareStepViewHolder.setName(items.get(position).getName());
        // Both states are set on every bind, and each has two branches, so a recycled card never
        // keeps the colors of the step it showed before.
        carCareStepViewHolder.setEnded(items.get(position).isEnded());
        carCareStepViewHolder.setSelected(items.get(position).isSelected());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CarCareStepViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tv_name;
        private final ImageButton ibtn_ended;

        public CarCareStepViewHolder(View v) {
            super(v);
            tv_name = v.findViewById(R.id.tv_name);
            ibtn_ended = v.findViewById(R.id.ibtn_ended);
            // The whole card is the click target, and the holder acts as its own listener.
            itemView.setOnClickListener(this);
        }

        public void setName(String name) {
            this.tv_name.setText(name == null ? "" : name);
        }

        public void setEnded(boolean ended) {
            if (ended) {
                ibtn_ended.setBackgroundResource(R.drawable.oval_green);
                this.tv_name.setTextColor(ContextCompat.getColor(context, R.color.text_color_grey));
            } else {
                ibtn_ended.setBackgroundResource(R.drawable.oval_gray_500);
                this.tv_name.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
        }

        public void setSelected(boolean selected) {
            // itemView is cast to CardView, so the root view of car_care_step must be a CardView.
            if (selected) {
                ((CardView) itemView).setCardBackgroundColor(ContextCompat.getColor(context, R.color.light_blue_50));
            } else {
                ((CardView) itemView).setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION while the item is being removed or the list
            // is updating, and the tap is then dropped instead of indexing items with -1.
            if (position == RecyclerView.NO_POSITION) return;
            listener.onClickCarCareStep(position, items.get(position).getId());
        }
    }
}
