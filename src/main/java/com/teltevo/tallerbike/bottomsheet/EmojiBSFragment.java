/*
 * setupDialog builds the sheet's content: it inflates the layout shared with the sticker sheet,
 * sets a five-column grid and fills it from the static EMOJIS table through an inner adapter. Each
 * cell's label and the string sent to the listener both come from toText on the same code-point
 * row, so the emoji delivered is the one tapped. The listener lives only in a field; without one,
 * a tap just closes the sheet.
 */
package com.teltevo.tallerbike.bottomsheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet with a grid of emoji to mark damages on the drawing. A tap hands the emoji to the
 * listener and closes the sheet.
 */
public class EmojiBSFragment extends BottomSheetDialogFragment {

    public interface EmojiListener {
        void onEmojiClick(String emojiUnicode);
    }

    /**
     * Marks, arrows and workshop signs, as Unicode code points.
     */
    private static final int[][] EMOJIS = {
            {0x26A0, 0xFE0F}, {0x274C}, {0x2757}, {0x2753}, {0x2705}, {0x2B55}, {0x1F534}, {0x1F535},
            {0x1F4A5}, {0x1F4A7}, {0x1F527}, {0x1F529}, {0x1F528}, {0x1F6B2}, {0x1F44D}, {0x1F44E},
            {0x2B06, 0xFE0F}, {0x2B07, 0xFE0F}, {0x2B05, 0xFE0F}, {0x27A1, 0xFE0F}};

    /**
     * The listener is not saved with the fragment's state, so a fragment recreated by the system
     * has none until the caller sets it again.
     */
    private EmojiListener mEmojiListener;

    /**
     * An empty public constructor is required so the fragment manager can recreate the fragment.
     */
    public EmojiBSFragment() {
    }

    public void setEmojiListener(EmojiListener emojiListener) {
        this.mEmojiListener = emojiListener;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        @SuppressLint("InflateParams") final View view = View.inflate(getContext(), R.layout.fragment_bottom_emoji_sticker, null);
        dialog.setContentView(view);
        RecyclerView rv_items = view.findViewById(R.id.rv_items);
        // With five columns, the table's 20 entries fill four complete rows.
        rv_items.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        rv_items.setAdapter(new EmojiAdapter());
    }

    /**
     * Builds one String from every code point in a row, so an entry of one or two code points
     * becomes a single label. Code points above 0xFFFF are stored as surrogate pairs.
     */
    private static String toText(int[] codePoints) {
        return new String(codePoints, 0, codePoints.length);
    }

    private class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.tv_emoji.setText(toText(EMOJIS[position]));
        }

        @Override
        public int getItemCount() {
            return EMOJIS.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final TextView tv_emoji;

            ViewHolder(View itemView) {
                super(itemView);
                tv_emoji = itemView.findViewById(R.id.tv_emoji);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // A stale click during a list change is ignored and does not close the sheet.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if (mEmojiListener != null) {
                    mEmojiListener.onEmojiClick(toText(EMOJIS[getAdapterPosition()]));
                }
                // The sheet closes after every valid tap, whether or not a listener is set.
                dismiss();
            }
        }
    }
}
