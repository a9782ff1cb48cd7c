/*
 * Lets RecyclerView rows be dragged up or down and reports each step of a drag to the
 * ActionCompletionContract given to the constructor, as a pair of adapter positions. Long-press
 * dragging is turned off, so a drag starts only when ItemTouchHelper.startDrag is called for a
 * row.
 */
package com.teltevo.tallerbike.itemTouchHelper;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeAndDragHelper extends ItemTouchHelper.Callback {

    private ActionCompletionContract contract;

    public SwipeAndDragHelper(ActionCompletionContract contract) {
        this.contract = contract;
    }

    @Override
    public boolean isLongPressDragEnabled()
    {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Swipe directions are 0, so rows cannot be swiped sideways; only vertical dragging is
        // allowed.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        // The contract is called once per slot crossed, so a drag from 2 to 5 arrives as 2→3, 3→4,
        // 4→5. Returning true tells ItemTouchHelper the move was accepted, so the drag continues
        // from the target's slot.
        contract.onViewMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
            // Opacity falls linearly with horizontal offset: with a 1000 px wide list and dX of
            // -500, alpha is 1 - 500/1000 = 0.5.
            float alpha = 1 - (Math.abs(dX) / (float)recyclerView.getWidth());
            viewHolder.itemView.setAlpha(alpha);
        }
        // The super call still applies the normal translation of the row.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * The host implements this to reorder its own data when a row moves.
     */
    public interface ActionCompletionContract {
        void onViewMoved(int oldPosition, int newPosition);
    }
}
