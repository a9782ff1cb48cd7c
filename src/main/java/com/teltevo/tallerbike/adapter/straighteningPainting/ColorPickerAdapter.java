/*
 * Resolves eight colour resources to ARGB ints once, when the adapter is built, and serves them as
 * a fixed row of swatches. onBindViewHolder paints each swatch from the resolved array, and a tap
 * looks up the same array by adapter position, so the listener gets exactly the colour on screen.
 * The listener may be set at any time; taps before that do nothing.
 */
package com.teltevo.tallerbike.adapter.straighteningPainting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;

/**
 * Row of colour swatches for the damage drawing's brush and text. A tap passes the swatch's ARGB
 * colour to the listener.
 */
public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ViewHolder> {

    public interface OnColorPickerClickListener {
        void onColorPickerClickListener(int colorCode);
    }

    /**
     * Order here is display order. Index 0 is the red that TextEditorDialogFragment also uses as
     * its default colour.
     */
    private static final int[] COLORS = {
            R.color.red_color_picker, R.color.black, R.color.white, R.color.blue_500,
            R.color.green_500, R.color.yellow_500, R.color.orange_500, R.color.gray_500};

    private final int[] colors;
    private OnColorPickerClickListener listener;

    public ColorPickerAdapter(Context context) {
        // Resource ids become colour ints here, once, so binding and clicks need no Context.
        colors = new int[COLORS.length];
        for (int i = 0; i < COLORS.length; i++) {
            colors[i] = ContextCompat.getColor(context, COLORS[i]);
        }
    }

    public void setOnColorPickerClickListener(OnColorPickerClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_picker, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.v_color.setBackgroundColor(colors[position]);
    }

    @Override
    public int getItemCount() {
        // The count is fixed, because the array is final and never written after construction.
        return colors.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View v_color;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            v_color = itemView.findViewById(R.id.v_color);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // While a row is being removed or laid out again, getAdapterPosition returns
            // NO_POSITION (-1). Indexing colors with it would throw, so such a click is dropped.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onColorPickerClickListener(colors[getAdapterPosition()]);
            }
        }
    }
}
