package com.teltevo.tallerbike.adapter.dragView;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.callback.dragView.DragItem;
import com.teltevo.tallerbike.callback.dragView.DragVerticalAdapter;
import com.teltevo.tallerbike.helper.DragHelper;
import com.teltevo.tallerbike.utility.Utility;

import java.util.List;

/**
 * Base adapter of one kanban column's cards. A long press hands a card to the DragHelper; while it
 * is dragged, the card keeps an invisible place in the column under the finger, moves into the
 * column the finger enters and shows again where it is dropped. The move is on screen only: the
 * columns are filled again from the server whenever the board is rebuilt.
 */
public abstract class VerticalAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements DragVerticalAdapter {

    protected Context mContext;
    protected DragHelper dragHelper;
    private List<DragItem> items;
    private TextView tv_total_items;
    /**
     * Position of the dragged card's hidden place in this column, -1 when none is here.
     */
    private int dragPosition = -1;

    /**
     * @param slug   search slug of the column
     * @param status order status of the column
     */
    public VerticalAdapter(Context context, DragHelper dragHelper, String slug, int status) {
        this.mContext = context;
        this.dragHelper = dragHelper;
    }

    /**
     * The list is kept, not copied, so cards moved here also move in the column's own list. The
     * badge shows the column's count and follows cards dragged in and out.
     */
    public void setItemDragColumn(List<DragItem> items, TextView tv_total_items) {
        this.items = items;
        this.tv_total_items = tv_total_items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        DragItem item = items.get(position);
        item.setItemIndex(position);
        // DragHelper takes the dragged card from the row's tag.
        holder.itemView.setTag(item);
        holder.itemView.setVisibility(position == dragPosition ? View.INVISIBLE : View.VISIBLE);
        onBindViewHolder(mContext, holder, item, position);
    }

    public abstract void onBindViewHolder(Context context, VH holder, DragItem item, int position);

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Starts dragging the holder's card.
     */
    public void dragItem(VH holder) {
        int position = holder.getAdapterPosition();
        if (dragHelper == null || position == RecyclerView.NO_POSITION) return;
        dragHelper.dragItem(holder.itemView, position);
    }

    @Override
    public void onDrag(int index) {
        dragPosition = index;
        notifyItemChanged(index);
    }

    @Override
    public void onDragIn(int fromIndex, DragItem item) {
        if (items == null) return;
        dragPosition = Math.max(0, Math.min(fromIndex, items.size()));
        items.add(dragPosition, item);
        notifyItemInserted(dragPosition);
        updateTotalItems(1);
    }

    @Override
    public void onDragOut() {
        if (dragPosition < 0 || items == null) return;
        items.remove(dragPosition);
        dragPosition = -1;
        notifyDataSetChanged();
        updateTotalItems(-1);
    }

    /**
     * Moves the hidden place of the dragged card to the given position of this column.
     */
    @Override
    public void updateDragItemVisibility(int position) {
        moveDragItem(position);
    }

    @Override
    public void onDrop(int currentIndex, int toIndex, DragItem item) {
        if (dragPosition < 0 || items == null) return;
        moveDragItem(toIndex);
        items.get(dragPosition).setColumnIndex(currentIndex);
        dragPosition = -1;
        notifyDataSetChanged();
    }

    private void moveDragItem(int position) {
        if (dragPosition < 0 || items == null || items.isEmpty()) return;
        position = Math.max(0, Math.min(position, items.size() - 1));
        if (position == dragPosition) return;
        items.add(position, items.remove(dragPosition));
        notifyItemMoved(dragPosition, position);
        dragPosition = position;
    }

    /**
     * The badge shows at most 99 (as the column sets it), so a full badge is left as it is.
     */
    private void updateTotalItems(int change) {
        if (tv_total_items == null) return;
        int total = Utility.GET_INTEGER_NUMBER(tv_total_items.getText().toString());
        if (total >= 99) return;
        total = Math.max(0, total + change);
        tv_total_items.setText(String.valueOf(total < 99 ? total : 99));
    }
}
