package com.teltevo.tallerbike.utility.dragView;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Screen figures the kanban board needs while dragging. DragHelper compares the finger's raw x with
 * screenWidth to decide when the board scrolls sideways.
 */
public class AttrAboutPhone {

    /**
     * Right edge, in screen pixels, of the area the activity's window shows.
     */
    public static int screenWidth;

    /**
     * Keeps the width of the activity's display.
     */
    public static void saveAttr(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
    }

    /**
     * Narrows screenWidth to the window's visible frame once the window is laid out (a window in
     * split screen does not reach the display's edge). Before layout the display width stays.
     */
    public static void initScreen(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        if (frame.width() > 0) {
            screenWidth = frame.right;
        }
    }
}
