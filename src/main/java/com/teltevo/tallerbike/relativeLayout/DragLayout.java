/*
 * RelativeLayout that hands touch input to a DragHelper while the helper reports an item being
 * dragged. setDragHelper must be called before dragging can work; with no helper the layout
 * behaves like a plain RelativeLayout.
 */
package com.teltevo.tallerbike.relativeLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.teltevo.tallerbike.helper.DragHelper;

public class DragLayout extends RelativeLayout {
    private DragHelper dragHelper;

    public DragLayout(Context context) {
        super(context);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDragHelper(DragHelper dragHelper) {
        this.dragHelper = dragHelper;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while dragging takes the gesture away from child views, so the following
        // events reach onTouchEvent below.
        if (dragHelper != null && dragHelper.isDraggingItem()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are passed, not ones relative to this layout, and moves
                // are forwarded even when isDraggingItem() is false.
                if (dragHelper != null) dragHelper.updateDraggingPosition(event.getRawX(), event.getRawY());
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Up and cancel both end the drag, so an interrupted gesture still drops the item.
                if (dragHelper != null && dragHelper.isDraggingItem()) dragHelper.dropItem();
                break;

            default: break;
        }
        return super.onTouchEvent(event);
    }
}
