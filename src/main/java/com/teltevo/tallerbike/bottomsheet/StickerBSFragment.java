/*
 * setupDialog inflates the same layout as the emoji sheet, sets a four-column grid and fills it
 * from the STICKERS drawable ids through an inner adapter. Cells show each drawable directly. A
 * tap instead decodes that drawable into a new Bitmap, and only a decode that succeeds reaches the
 * listener. The listener is held in a field, so it must be set before the sheet is used, and set
 * again if the fragment is recreated.
 */
package com.teltevo.tallerbike.bottomsheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet with a grid of the app's mark images (warning, circle, square, checks, flags) to
 * stick on the damage drawing. A tap hands the picture as a bitmap to the listener and closes the
 * sheet.
 */
public class StickerBSFragment extends BottomSheetDialogFragment {

    public interface StickerListener {
        void onStickerClick(Bitmap bitmap);
    }

    /**
     * An index in this array is both the grid position and the key used again on tap to decode the
     * bitmap.
     */
    private static final int[] STICKERS = {
            R.drawable.exclamation, R.drawable.ic_circle, R.drawable.ic_square_gray,
            R.drawable.ic_check_red, R.drawable.ic_check_orange, R.drawable.ic_check_green,
            R.drawable.ic_flag_blue, R.drawable.ic_flag_green};

    private StickerListener mStickerListener;

    /**
     * A public no-argument constructor is needed so the fragment manager can recreate the
     * fragment.
     */
    public StickerBSFragment() {
    }

    public void setStickerListener(StickerListener stickerListener) {
        this.mStickerListener = stickerListener;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        @SuppressLint("InflateParams") final View view = View.inflate(getContext(), R.layout.fragment_bottom_emoji_sticker, null);
        dialog.setContentView(view);
        RecyclerView rv_items = view.findViewById(R.id.rv_items);
        // With four columns, the eight stickers fill two rows.
        rv_items.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        rv_items.setAdapter(new StickerAdapter());
    }

    private class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The cell displays the drawable resource as it is; the tap path converts it to a
            // Bitmap separately.
            holder.img_sticker.setImageResource(STICKERS[position]);
        }

        @Override
        public int getItemCount() {
            return STICKERS.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final ImageView img_sticker;

            ViewHolder(View itemView) {
                super(itemView);
                img_sticker = itemView.findViewById(R.id.img_sticker);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Stale clicks during a list change are dropped without closing the sheet.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if (mStickerListener != null) {
                    // The resource is decoded only when a listener exists, so no bitmap is built
                    // for nothing. BitmapFactory.decodeResource returns null for a resource it
                    // cannot decode as a bitmap image. In that case the listener is skipped, but
                    // the sheet still closes.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), STICKERS[getAdapterPosition()]);
                    if (bitmap != null) mStickerListener.onStickerClick(bitmap);
                }
                dismiss();
            }
        }
    }
}
