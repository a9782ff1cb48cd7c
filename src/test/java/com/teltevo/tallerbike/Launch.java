/*
 * Builds the launcher activity from the same MAIN/LAUNCHER intent the system would send, then
 * prints the activity's class name and every visible non-empty text in its window. It then lays
 * the window out at a fixed 1080 by 1920 pixels and draws it into a bitmap saved as a PNG.
 * printTexts walks the view tree depth first and writes to standard output.
 */
package com.teltevo.tallerbike;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.teltevo.tallerbike.activity.UserGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command's run (start.sh, not part of the test suite): the launcher activity as the
 * system starts it, against the stub server; prints the first screen's texts and writes
 * target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = com.teltevo.tallerbike.application.GlobalContext.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        // Called before the activity is built, so whatever it configures is in place when the
        // activity starts its first work.
        Backend.outsideServices();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), UserGuideActivity.class);
        // setup() runs create, start, resume and makes the window visible, so the decor view holds
        // the real screen before it is read.
        Activity activity = Robolectric.buildActivity(UserGuideActivity.class, main).setup().get();
        Backend.await(() -> true);
        View screen = activity.getWindow().getDecorView();
        System.out.println("First screen: " + activity.getClass().getSimpleName());
        printTexts(screen);

        // EXACTLY specs force the size whatever the layout asks for; the layout bounds and bitmap
        // use the same 1080 by 1920, so the drawing neither clips nor leaves blank space.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the test run's working directory; try-with-resources closes the
        // file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/first-screen.png");
    }

    /**
     * isShown() is false when this view or any ancestor is not VISIBLE, so a hidden subtree is
     * skipped as a whole; buttons extend TextView, so their labels print too.
     */
    private static void printTexts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
