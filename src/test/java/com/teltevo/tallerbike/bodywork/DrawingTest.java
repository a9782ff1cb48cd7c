/*
 * Tests the damage drawing editor of an order with native graphics, so the pixels of a saved
 * drawing can be decoded and checked. The first test, reached from the reception wizard, draws a
 * stroke, adds and undoes a text, saves from the menu and checks that the uploaded PNG holds the
 * stroke's colour. Closing the shown picture must then start the wizard's next step. The second
 * test, reached from the workshop's bodywork screen, changes the outline, adds an emoji and a
 * sticker, and saves by leaving the screen. One upload fails while the order belongs to another
 * company and one succeeds once it is restored. The helpers `stroke` and `first` drive the editor
 * and its bottom sheets, and each waits for the UI with `Backend`.
 */
package com.teltevo.tallerbike.bodywork;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarCareActivity;
import com.teltevo.tallerbike.activity.CarRepairActivity;
import com.teltevo.tallerbike.activity.StraighteningPaintingActivity;
import com.teltevo.tallerbike.bottomsheet.EmojiBSFragment;
import com.teltevo.tallerbike.bottomsheet.StickerBSFragment;
import com.teltevo.tallerbike.dialog.DialogHelper;
import com.teltevo.tallerbike.dialog.straighteningPainting.DialogChooseStyle;
import com.teltevo.tallerbike.activity.ParteCarPaintActivity;
import com.teltevo.tallerbike.bottomsheet.PropertiesBSFragment;
import com.teltevo.tallerbike.bottomsheet.TextEditorDialogFragment;
import com.teltevo.tallerbike.dialog.ViewPhotoDialog;
import com.teltevo.tallerbike.orders.Seed;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ja.burhanrashid52.photoeditor.DrawingView;
import ja.burhanrashid52.photoeditor.PhotoEditorView;

import static com.teltevo.tallerbike.bodywork.ReceptionBodyworkTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The damage drawing of an order: marks on the bicycle's outline, stored with the order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {

    /**
     * Only the seed's default tables.
     */
    @Rule
    public final Seed seed = new Seed();

    /**
     * Native graphics look up their NIO classes once, on first use: done here on the test's thread,
     * as the editor's background save would otherwise do it where the lookup fails and aborts the JVM.
     */
    @Before
    public void nativeGraphicsReady() {
        // A 1x1 ARGB_8888 bitmap is 4 bytes, so a 4-byte buffer holds it exactly.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
    }

    /** Draws a horizontal stroke across the middle of the outline. */
    static void stroke(ParteCarPaintActivity screen) {
        // The touch surface is found among the editor's children by type.
        PhotoEditorView editor = screen.findViewById(R.id.photoEditorView);
        // Stays null if the editor has no DrawingView child, and the next use then throws
        // NullPointerException.
        View pad = null;
        for (int i = 0; i < editor.getChildCount(); i++)
            if (editor.getChildAt(i) instanceof DrawingView) pad = editor.getChildAt(i);
        long now = SystemClock.uptimeMillis();
        // The stroke runs at half height, 20 pixels in from each side; with a width of 400 it goes
        // from x 20 to x 380.
        int y = pad.getHeight() / 2, end = pad.getWidth() - 20;
        // The event times grow with x and the UP comes at 1000 ms, so the moves arrive in time
        // order after the DOWN.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 30; x <= end; x += 10)
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now + x, MotionEvent.ACTION_MOVE, x, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, end, y, 0));
        // Lets the editor finish handling the stroke before the next step.
        Backend.settle();
    }

    @Test
    public void marksAreDrawnSavedUploadedShownAndTheWizardGoesOn() {
        // Puts order 1002 at wizard step 9; after the drawing the wizard is expected to go on with
        // step 10.
        Seed.row("orders", 2).addProperty("current_step", 9);
        CarCareActivity wizard = Robolectric.buildActivity(CarCareActivity.class, ReceptionBodyworkTest.open("demo@demo-shop.example", "1002", CarCareActivity.class)).setup().get();
        // The drawing screen is built from the intent the wizard started.
        ParteCarPaintActivity screen = Robolectric.buildActivity(ParteCarPaintActivity.class, Seed.started(wizard, ParteCarPaintActivity.class)).setup().get();

        // The pencil opens the brush sheet; it is dismissed so the touches reach the drawing
        // surface.
        screen.findViewById(R.id.imgPencil).performClick();
        Backend.await(() -> fragment(screen.getSupportFragmentManager(), PropertiesBSFragment.class) != null);
        fragment(screen.getSupportFragmentManager(), PropertiesBSFragment.class).dismiss();
        stroke(screen);

        // A text, then taken back.
        screen.findViewById(R.id.imgText).performClick();
        // The text dialog is looked up once it is attached.
        Backend.await(() -> fragment(screen.getSupportFragmentManager(), TextEditorDialogFragment.class) != null);
        View editor = fragment(screen.getSupportFragmentManager(), TextEditorDialogFragment.class).getView();
        ((EditText) editor.findViewById(R.id.txt_text)).setText("Dent");
        editor.findViewById(R.id.btn_done).performClick();
        Backend.settle();
        // Undo takes back the text just added, so only the stroke should reach the saved image.
        screen.findViewById(R.id.imgUndo).performClick();
        screen.findViewById(R.id.btnEraser).performClick();

        // The save menu item starts the upload; the test waits until the server's order row holds
        // the file name.
        shadowOf(screen).clickMenuItem(R.id.guardar);
        Backend.await(() -> Seed.row("orders", 2).has("straightening_painting_url"));
        Backend.settle();
        String name = Seed.row("orders", 2).get("straightening_painting_url").getAsString();
        // The server keeps each upload's bytes under its path, with the same folder the details
        // tab reads from.
        byte[] png = Backend.server().uploads.get("upload/straightening_painting/1200/" + name);
        Bitmap drawing = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The centre pixel lies on the stroke, which was drawn at half height across nearly the
        // whole width.
        int mark = drawing.getPixel(drawing.getWidth() / 2, drawing.getHeight() / 2);
        // OR-ing with 0xFF000000 sets full alpha, so only the RGB channels are compared.
        assertEquals(Color.parseColor("#E53935"), mark | 0xFF000000);

        // The picture is shown from the server; closing it goes on to the bodywork step.
        Backend.await(() -> fragment(screen.getSupportFragmentManager(), ViewPhotoDialog.class) != null);
        ViewPhotoDialog shown = fragment(screen.getSupportFragmentManager(), ViewPhotoDialog.class);
        assertNotNull(shown);
        // Closing the picture must start the wizard again with step 10 in its intent.
        shown.getDialog().findViewById(R.id.ibtn_close).performClick();
        Intent next = Seed.started(screen, CarCareActivity.class);
        assertEquals(10, next.getIntExtra("step", 0));
    }

    /** Taps the first entry of the grid in the sheet the screen shows. */
    static void first(ParteCarPaintActivity screen, Class<? extends DialogFragment> type) {
        // Waits for the sheet and then for the grid's first holder, since both appear
        // asynchronously.
        Backend.await(() -> fragment(screen.getSupportFragmentManager(), type) != null);
        RecyclerView grid = fragment(screen.getSupportFragmentManager(), type).getDialog().findViewById(R.id.rv_items);
        Backend.await(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Backend.settle();
    }

    @Test
    public void fromTheWorkshopTheDrawingIsSavedOnLeavingAndAFailedUploadIsReported() {
        // The controller is kept so the workshop screen can be reached with `get()`.
        ActivityController<CarRepairActivity> workshop = Robolectric.buildActivity(CarRepairActivity.class,
                ReceptionBodyworkTest.open("demo@demo-shop.example", "1001", CarRepairActivity.class)).setup();
        RecyclerView services = workshop.get().findViewById(R.id.rv_list);
        // Same wait as in the details tab: 6 services and a holder at position 1.
        Backend.await(() -> services.getAdapter().getItemCount() == 6 && services.findViewHolderForAdapterPosition(1) != null);
        services.findViewHolderForAdapterPosition(1).itemView.performClick();
        StraighteningPaintingActivity bodywork = Robolectric.buildActivity(StraighteningPaintingActivity.class,
                Seed.started(workshop.get(), StraighteningPaintingActivity.class)).setup().get();
        // The edit menu item of the bodywork screen starts the drawing screen.
        shadowOf(bodywork).clickMenuItem(R.id.edit);
        ParteCarPaintActivity screen = Robolectric.buildActivity(ParteCarPaintActivity.class, Seed.started(bodywork, ParteCarPaintActivity.class)).setup().get();

        // Another outline, taken at once while nothing is marked.
        screen.findViewById(R.id.img_style).performClick();
        Backend.await(() -> fragment(screen.getSupportFragmentManager(), DialogChooseStyle.class) != null);
        RecyclerView styles = fragment(screen.getSupportFragmentManager(), DialogChooseStyle.class).getDialog().findViewById(R.id.rv_list);
        Backend.await(() -> styles.findViewHolderForAdapterPosition(2) != null);
        // The third style is picked before anything is drawn, and the editor's source must then
        // come from that outline drawable.
        styles.findViewHolderForAdapterPosition(2).itemView.performClick();
        Backend.settle();
        PhotoEditorView editor = screen.findViewById(R.id.photoEditorView);
        assertEquals(R.drawable.ic_bicyclev3, shadowOf(editor.getSource().getDrawable()).getCreatedFromResId());

        screen.findViewById(R.id.imgEmoji).performClick();
        first(screen, EmojiBSFragment.class);
        screen.findViewById(R.id.imgSticker).performClick();
        first(screen, StickerBSFragment.class);
        // Counts the editor's children after one emoji and one sticker were added.
        assertEquals(5, editor.getChildCount());

        // The order is out of reach: the upload fails, which is said, and the screen stays.
        Seed.row("orders", 1).addProperty("company_id", 2);
        // Back starts the save; the failure must show an error dialog, keep the screen open and
        // leave no URL on the order.
        screen.onBackPressed();
        Backend.await(() -> fragment(screen.getSupportFragmentManager(), DialogHelper.class) != null);
        assertFalse(screen.isFinishing());
        assertFalse(Seed.row("orders", 1).has("straightening_painting_url"));

        // Restores company 1 so the second attempt succeeds.
        Seed.row("orders", 1).addProperty("company_id", 1);
        fragment(screen.getSupportFragmentManager(), DialogHelper.class).dismiss();
        screen.onBackPressed();
        // A successful upload shows the saved picture, and its file is under the upload path named
        // in the order row.
        Backend.await(() -> fragment(screen.getSupportFragmentManager(), ViewPhotoDialog.class) != null);
        assertTrue(Backend.server().uploads.containsKey("upload/straightening_painting/1200/" + Seed.row("orders", 1).get("straightening_painting_url").getAsString()));
        fragment(screen.getSupportFragmentManager(), ViewPhotoDialog.class).dismiss();
        // Dismissing the picture finishes the screen.
        Backend.await(screen::isFinishing);
    }
}
