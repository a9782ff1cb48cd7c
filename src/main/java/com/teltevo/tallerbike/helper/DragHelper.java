/*
 * Drags an item out of vertical RecyclerViews that sit as columns inside a horizontal
 * RecyclerView, showing a tilted, semi-transparent bitmap copy of the item in a WindowManager
 * overlay that follows the finger. dragItem takes the snapshot, records the start location, finds
 * the column under it, computes auto-scroll boundaries, adds the overlay and calls the column
 * adapter's onDrag. Each updateDraggingPosition moves the overlay, switches the current column if
 * needed, recomputes the target row and restarts timer-driven auto-scrolling. dropItem removes the
 * overlay, stops the timers and reports column, row and item through the current adapter's onDrop.
 * bindHorizontalRecyclerView has to be called before dragItem, and dragItem before any update or
 * drop has an effect.
 */
package com.teltevo.tallerbike.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.callback.dragView.DragHorizontalViewHolder;
import com.teltevo.tallerbike.callback.dragView.DragItem;
import com.teltevo.tallerbike.callback.dragView.DragVerticalAdapter;
import com.teltevo.tallerbike.utility.dragView.AttrAboutPhone;

import java.util.Timer;
import java.util.TimerTask;

public class DragHelper {
    /**
     * Auto-scroll speed: pixels per timer tick and milliseconds between ticks, so the horizontal
     * list moves 30 px every 20 ms (about 1500 px/s) and a column 10 px every 10 ms (about 1000
     * px/s).
     */
    private static final int HORIZONTAL_STEP = 30;
    private static final int VERTICAL_STEP = 10;
    private static final int HORIZONTAL_SCROLL_PERIOD = 20;
    private static final int VERTICAL_SCROLL_PERIOD = 10;

    private WindowManager mWindowManager;
    private ImageView mDragImageView;
    private WindowManager.LayoutParams mWindowParams;
    private boolean isDraggingItem = false;
    /**
     * False from dragItem until the first updateDraggingPosition records the touch offset, so each
     * drag measures its own offset once.
     */
    private boolean confirmOffset = false;
    /**
     * Distance from the item's top-left screen corner to the first touch point, subtracted from
     * every later touch so the overlay keeps its grip point instead of jumping its corner under
     * the finger.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Screen location of the dragged item at drag start, the reference for the offset.
     */
    private float mBornLocationX;
    private float mBornLocationY;

    /**
     * Each timer is created when a drag starts and cancelled when it is dropped. Within a drag,
     * only its tasks are cancelled and replaced. Timer runs tasks on its own thread, which is why
     * the tasks post to the view.
     */
    private Timer mHorizontalScrollTimer;
    private Timer mVerticalScrollTimer;
    /**
     * The current repeating scroll tasks; every move cancels and possibly replaces them, so at
     * most one of each runs.
     */
    private TimerTask mHorizontalScrollTimerTask;
    private TimerTask mVerticalScrollTimerTask;
    /**
     * Screen coordinates beyond which auto-scrolling starts: x left of leftScrollBounce or right
     * of rightScrollBounce scrolls the columns, y above upScrollBounce or below downScrollBounce
     * scrolls the current column.
     */
    private int leftScrollBounce;
    private int rightScrollBounce;
    private int upScrollBounce;
    private int downScrollBounce;

    private RecyclerView mHorizontalRecyclerView;
    /**
     * The column the drag is over; its adapter receives onDrag, onDragOut, onDragIn and onDrop, so
     * it must be set before dragItem finishes.
     */
    private RecyclerView mCurrentVerticalRecycleView;

    /**
     * Adapter row in the current column where the item would land; starts as the dragged row and
     * follows the finger.
     */
    private int position = -1;
    /**
     * Adapter position of the current column in the horizontal list, -1 until a column is found;
     * also the fallback answer of getHorizontalCurrentPosition.
     */
    private int mPagerPosition = -1;
    private DragItem dragItem;

    /**
     * Overlay window anchored top-left, so its x and y are screen coordinates that can be set
     * straight from touch coordinates.
     */
    public DragHelper(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the overlay reach the windows behind it, and
        // FLAG_WATCH_OUTSIDE_TOUCH still delivers them to the overlay as ACTION_OUTSIDE.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        mWindowParams.alpha = 1.0f;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowParams.x = 0;
        mWindowParams.y = 0;

        mDragImageView = new ImageView(context);
        mDragImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDragImageView.setPadding(10,10, 10,10);
        mDragImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any new press on the overlay or anywhere outside it ends a drag in progress;
                // returning false leaves the event unconsumed.
                if ((event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_DOWN)
                        && isDraggingItem) {
                    dropItem();
                }
                return false;
            }
        });
    }

    /**
     * <p>Bind a RecyclerView for handle its scrolling panning.</p>
     */
    public void bindHorizontalRecyclerView(RecyclerView horizontalRecyclerView) {
        mHorizontalRecyclerView = horizontalRecyclerView;
        // Auto-scrolling and column lookup rely on a LinearLayoutManager; any other manager raises
        // a RuntimeException.
        if (!(horizontalRecyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new RuntimeException("LayoutManager must be LinearLayoutManager");
        }
    }

    public boolean isDraggingItem() {
        return this.isDraggingItem;
    }

    public void dragItem(View itemView, int pos) {
        // Clearing the old cache first makes the snapshot show the item's current content.
        itemView.destroyDrawingCache();
        itemView.setDrawingCacheEnabled(true);
        Bitmap drawBitmap = itemView.getDrawingCache();

        // Without a usable bitmap the method returns before changing any state, so no drag starts
        // and updates and drops do nothing.
        if (drawBitmap != null && !drawBitmap.isRecycled()) {
            mDragImageView.setImageBitmap(drawBitmap);
            mDragImageView.setRotation(2.5f);
            mDragImageView.setAlpha(0.7f);
        } else {
            return;
        }
        isDraggingItem = true;
        // Fresh timers per drag because dropItem cancels them, and a cancelled java.util.Timer
        // cannot schedule new tasks.
        mHorizontalScrollTimer = new Timer();
        mVerticalScrollTimer = new Timer();

        // If the tag is not a DragItem, dragItem keeps the value it already had.
        if (itemView.getTag() instanceof DragItem) {
            dragItem = (DragItem) itemView.getTag();
        }

        int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        mWindowParams.x = location[0];
        mWindowParams.y = location[1];
        mBornLocationX = location[0];
        mBornLocationY = location[1];

        // The column is looked up at the item's top-left corner; when no column is under it, the
        // previous mPagerPosition is used.
        int curHorizontalPosition = getHorizontalCurrentPosition(mBornLocationX, mBornLocationY);

        DragHorizontalViewHolder viewHolder = (DragHorizontalViewHolder) mHorizontalRecyclerView.findViewHolderForAdapterPosition(curHorizontalPosition);
        if (viewHolder != null && ((RecyclerView.ViewHolder) viewHolder).itemView != null) {
            mCurrentVerticalRecycleView = viewHolder.getRecyclerView();
            mPagerPosition = curHorizontalPosition;
        }

        // Boundaries are computed here only, from the column found at drag start.
        getTargetHorizontalRecyclerViewScrollBoundaries();

        getTargetVerticalRecyclerViewScrollBoundaries();

        // Makes the next updateDraggingPosition measure the offset from this drag's touch.
        confirmOffset = false;

        position = pos;
        mWindowManager.addView(mDragImageView, mWindowParams);
        // The overlay is shown before the column's adapter is told which row was lifted.
        getCurrentVerticalAdapter().onDrag(pos);
    }

    public void dropItem() {
        // The flag makes a second drop, for example from the overlay's touch listener and from the
        // caller, a no-op.
        if (isDraggingItem) {
            mWindowManager.removeView(mDragImageView);
            isDraggingItem = false;

            if (mVerticalScrollTimerTask != null) {
                mVerticalScrollTimerTask.cancel();
            }

            if (mHorizontalScrollTimerTask != null) {
                mHorizontalScrollTimerTask.cancel();
            }

            // Cancelling the timers ends their background threads; the next drag creates new ones.
            mHorizontalScrollTimer.cancel();
            mVerticalScrollTimer.cancel();

            // Reports the last column, the last target row and the dragged item to whichever
            // column the drag ended over.
            getCurrentVerticalAdapter().onDrop(mPagerPosition, position, dragItem);
        }
    }

    /**
     * <p>Switch the current vertical RecyclerView when the drag moves over another column.</p>
     */
    private void updateSlidingVerticalRecyclerView(float x, float y) {
        // The column only switches when the new column's view holder is attached. The old adapter
        // gets onDragOut before the swap, and the new one gets onDragIn after it. A scroll step
        // run after the drop switches nothing.
        if (!isDraggingItem) {
            return;
        }
        int curHorizontalPosition = getHorizontalCurrentPosition(x, y);

        if (mPagerPosition != curHorizontalPosition) {
            DragHorizontalViewHolder viewHolder = (DragHorizontalViewHolder) mHorizontalRecyclerView.findViewHolderForAdapterPosition(curHorizontalPosition);
            if (viewHolder != null && ((RecyclerView.ViewHolder) viewHolder).itemView != null) {
                getCurrentVerticalAdapter().onDragOut();
                mCurrentVerticalRecycleView = viewHolder.getRecyclerView();
                mPagerPosition = curHorizontalPosition;
                getCurrentVerticalAdapter().onDragIn(position, dragItem);
            }
        }
    }

    /**
     * <p>Find the item position in the vertical RecyclerView.</p>
     */
    private void findViewPositionInCurVerticalRV(float x, float y) {
        // Converts screen coordinates into the column's own coordinates for findChildViewUnder.
        // When a row is found, the adapter first gets updateDragItemVisibility with the old
        // target, then the target moves: finger over row 3 while position is 5 calls
        // updateDragItemVisibility(5) and sets position to 3; with no row (NO_POSITION) position
        // stays.
        int[] location = new int[2];
        mCurrentVerticalRecycleView.getLocationOnScreen(location);

        float innerX = x - location[0];
        float innerY = y - location[1];

        View view = mCurrentVerticalRecycleView.findChildViewUnder(innerX, innerY);
        int pos = mCurrentVerticalRecycleView.getChildAdapterPosition(view);

        if (pos != RecyclerView.NO_POSITION) {
            getCurrentVerticalAdapter().updateDragItemVisibility(position);
            if (position != pos) {

                position = pos;
            }
        }
    }

    private DragVerticalAdapter getCurrentVerticalAdapter() {
        // Assumes every column's adapter is a DragVerticalAdapter.
        return (DragVerticalAdapter) mCurrentVerticalRecycleView.getAdapter();
    }

    /**
     * <p>Update Dragged Item Position by event's X and Y.</p>
     */
    public void updateDraggingPosition(float x, float y) {
        // Example: item at (100, 400), first touch at (130, 420) gives offset (30, 20); a later
        // touch at (300, 500) places the overlay at (270, 480).
        if (mWindowManager == null || mWindowParams == null) {
            return;
        }

        if (!confirmOffset) {
            // click location have a x and y offset. we shouldn't ignore it when moving.
            calculateOffset(x, y);
        }

        if (isDraggingItem) {
            mWindowParams.x = (int) (x - offsetX);
            mWindowParams.y = (int) (y - offsetY);
            mWindowManager.updateViewLayout(mDragImageView, mWindowParams);

            // The column is switched before the row lookup so the row is searched in the column
            // now under the finger, and both happen before auto-scroll is restarted.
            updateSlidingVerticalRecyclerView(x, y);

            findViewPositionInCurVerticalRV(x, y);

            recyclerViewScrollHorizontal((int)x, (int)y);

            recyclerViewScrollVertical((int)x, (int)y);
        }
    }

    private void calculateOffset(float x, float y) {
        // Absolute values, so the offset is never negative.
        offsetX = (int) Math.abs(x - mBornLocationX);
        offsetY = (int) Math.abs(y - mBornLocationY);
        confirmOffset = true;
    }

    /**
     * Vertical boundaries lie 150 px inside the column's top and bottom: a column at screen y 200
     * with height 1000 gives 350 and 1050.
     */
    private void getTargetVerticalRecyclerViewScrollBoundaries() {
        int[] location = new int[2];
        mCurrentVerticalRecycleView.getLocationOnScreen(location);
        upScrollBounce = location[1] + 150;
        downScrollBounce = location[1] + mCurrentVerticalRecycleView.getHeight() - 150;
    }

    private void getTargetHorizontalRecyclerViewScrollBoundaries() {
        // Horizontal boundaries lie 200 px inside the screen edges: with a screen width of 1080, x
        // below 200 or above 880 scrolls.
        leftScrollBounce = 200;
        rightScrollBounce = AttrAboutPhone.screenWidth - 200;
    }

    /**
     * <p>Scroll the horizontal RecyclerView.</p>
     */
    private void recyclerViewScrollHorizontal(final int x, final int y) {
        // Every move cancels the running task first, so scrolling stops as soon as the finger
        // returns between the boundaries. The task runs on the Timer's thread and posts each step
        // to the view so scrollBy runs on the UI thread; delay 0 makes the first step immediate.
        if (mHorizontalScrollTimerTask != null) {
            mHorizontalScrollTimerTask.cancel();
        }

        if (x > rightScrollBounce) {
            mHorizontalScrollTimerTask = new TimerTask() {
                @Override
                public void run() {
                    mHorizontalRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mHorizontalRecyclerView.scrollBy(HORIZONTAL_STEP, 0);
                            // Content moves under a fixed finger, so after each step the column
                            // and target row are looked up again at the same captured x and y.
                            updateSlidingVerticalRecyclerView(x, y);
                            findViewPositionInCurVerticalRV(x, y);
                        }
                    });
                }
            };
            mHorizontalScrollTimer.schedule(mHorizontalScrollTimerTask, 0, HORIZONTAL_SCROLL_PERIOD);
        } else if (x < leftScrollBounce) {
            mHorizontalScrollTimerTask = new TimerTask() {
                @Override
                public void run() {
                    mHorizontalRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mHorizontalRecyclerView.scrollBy(-HORIZONTAL_STEP, 0);
                            updateSlidingVerticalRecyclerView(x, y);
                            findViewPositionInCurVerticalRV(x, y);
                        }
                    });
                }
            };
            mHorizontalScrollTimer.schedule(mHorizontalScrollTimerTask, 0, HORIZONTAL_SCROLL_PERIOD);
        }
    }

    /**
     * <p>Scroll Vertical RecyclerView.</p>
     */
    private void recyclerViewScrollVertical(final int x, final int y) {
        // Same scheme as horizontal scrolling; scrolling inside one column cannot change the
        // column, so only the target row is looked up again after each step.
        if (mVerticalScrollTimerTask != null) {
            mVerticalScrollTimerTask.cancel();
        }

        if (y > downScrollBounce) {
            mVerticalScrollTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The field is read when the task runs, so after a column switch the new
                    // current column scrolls.
                    mCurrentVerticalRecycleView.post(new Runnable() {
                        @Override
                        public void run() {
                            mCurrentVerticalRecycleView.scrollBy(0, VERTICAL_STEP);
                            findViewPositionInCurVerticalRV(x, y);
                        }
                    });
                }
            };
            mVerticalScrollTimer.schedule(mVerticalScrollTimerTask, 0, VERTICAL_SCROLL_PERIOD);
        } else if (y < upScrollBounce) {
            mVerticalScrollTimerTask = new TimerTask() {
                @Override
                public void run() {
                    mCurrentVerticalRecycleView.post(new Runnable() {
                        @Override
                        public void run() {
                            mCurrentVerticalRecycleView.scrollBy(0, -VERTICAL_STEP);
                            findViewPositionInCurVerticalRV(x, y);
                        }
                    });
                }
            };
            mVerticalScrollTimer.schedule(mVerticalScrollTimerTask, 0, VERTICAL_SCROLL_PERIOD);
        }
    }

    /**
     * <p>Judge Horizontal RecyclerView position </p>
     */
    private int getHorizontalCurrentPosition(float x, float y) {
        // Screen coordinates are converted into the horizontal list's own coordinates; when the
        // point falls between columns or outside the list the last known column, or -1 if none, is
        // returned.
        int[] location = new int[2];
        mHorizontalRecyclerView.getLocationOnScreen(location);

        float innerX = x - location[0];
        float innerY = y - location[1];

        View view = mHorizontalRecyclerView.findChildViewUnder(innerX, innerY);

        if (view != null) {
            return mHorizontalRecyclerView.getChildAdapterPosition(view);
        }
        return mPagerPosition;
    }
}
