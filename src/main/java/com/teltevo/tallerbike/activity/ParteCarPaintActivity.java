/*
 * Lets the user mark damage on a vehicle outline with brush, text, stickers and emoji, upload the
 * drawing for the current repair order, and then move to another step of the order. Every save
 * runs the same chain: saveDrawing, saveImage writing a PNG, EncodeToBase64Task on a thread pool,
 * onPhotoAdded, saveCarPaint calling the API, then a ViewPhotoDialog whose dismissal calls
 * onPhotoDialogDismiss. The isChange flag decides whether that chain runs at all, and optionView
 * records which control started it so onPhotoDialogDismiss can pick where to go. Moving on is done
 * by launching CarCareActivity with a step id and finishing this screen.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.asyncTask.EncodeToBase64Task;
import com.teltevo.tallerbike.bottomsheet.EmojiBSFragment;
import com.teltevo.tallerbike.bottomsheet.PropertiesBSFragment;
import com.teltevo.tallerbike.bottomsheet.StickerBSFragment;
import com.teltevo.tallerbike.bottomsheet.TextEditorDialogFragment;
import com.teltevo.tallerbike.callback.OnDialogListener;
import com.teltevo.tallerbike.callback.OnViewPhotoDialog;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogHelper;
import com.teltevo.tallerbike.dialog.ViewPhotoDialog;
import com.teltevo.tallerbike.dialog.straighteningPainting.DialogChooseStyle;
import com.teltevo.tallerbike.model.Photo;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.order.RepairOrderStep;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.SaveSettings;
import ja.burhanrashid52.photoeditor.TextStyleBuilder;
import ja.burhanrashid52.photoeditor.ViewType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for its own buttons, the photo editor, the three bottom sheets, the style
 * dialog, the photo viewer dialog and the encoding task, so every callback comes back to this one
 * activity.
 */
public class ParteCarPaintActivity extends AppCompatActivity implements View.OnClickListener,
        OnViewPhotoDialog, OnPhotoEditorListener, PropertiesBSFragment.Properties, StickerBSFragment.StickerListener, EmojiBSFragment.EmojiListener,
        OnDialogListener, EncodeToBase64Task.OnPhotoListener {


    private PhotoEditor mPhotoEditor;
    private PhotoEditorView mPhotoEditorView;
    private AppCompatButton imgPencil, imgText, btnEraser, imgSticker, imgEmoji, img_style;

    private PropertiesBSFragment mPropertiesBSFragment;
    private EmojiBSFragment mEmojiBSFragment;
    private StickerBSFragment mStickerBSFragment;

    /**
     * isChange is true once the drawing has unsaved edits and decides whether a save uploads
     * anything; isUpdateCurrentStep comes from the intent and is passed on to every step that gets
     * launched.
     */
    private boolean isChange, isUpdateCurrentStep;
    private ProgressDialog pd_loading;
    private DialogHelper dialogHelper;
    private RepairOrder repairOrder;
    /**
     * From the intent: 0 makes back and dismiss move between order steps, 1 makes them only finish
     * this screen.
     */
    private byte option;
    /**
     * Holds the id of the control that started the last save (home, guardar, fab_previous or
     * fab_next), read by onPhotoDialogDismiss once the upload finishes.
     */
    private int optionView;
    private LinearLayout ly_alert;
    private FloatingActionButton fab_next, fab_previous;
    /**
     * Steps of the order from the intent; isShowStep searches it to decide which steps can be
     * opened.
     */
    private ArrayList<RepairOrderStep> itemsStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_paint_car_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.damage_marking);

        int vehicle_type = 2;
        isChange = false;
        // Without extras, repairOrder stays null, and the step check below dereferences it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            repairOrder = (RepairOrder) bundle.getSerializable("order");
            option = bundle.getByte("OPTION");
            isUpdateCurrentStep = bundle.getBoolean("isUpdateCurrentStep");
            itemsStep = (ArrayList<RepairOrderStep>) bundle.getSerializable("step");
        }

        fab_previous = (FloatingActionButton) findViewById(R.id.fab_previous);
        fab_next = (FloatingActionButton) findViewById(R.id.fab_next);
        mPhotoEditorView = findViewById(R.id.photoEditorView);
        imgPencil = findViewById(R.id.imgPencil);
        imgText = findViewById(R.id.imgText);
        btnEraser = findViewById(R.id.btnEraser);
        imgSticker = findViewById(R.id.imgSticker);
        imgEmoji = findViewById(R.id.imgEmoji);
        img_style = findViewById(R.id.img_style);
        ly_alert = findViewById(R.id.ly_alert);

        ImageView imgUndo = findViewById(R.id.imgUndo);
        ImageView imgRedo = findViewById(R.id.imgRedo);

        imgUndo.setOnClickListener(this);
        imgRedo.setOnClickListener(this);
        ly_alert.setOnClickListener(this);

        imgPencil.setOnClickListener(this);
        imgText.setOnClickListener(this);
        btnEraser.setOnClickListener(this);
        imgSticker.setOnClickListener(this);
        imgEmoji.setOnClickListener(this);
        img_style.setOnClickListener(this);

        mPropertiesBSFragment = new PropertiesBSFragment();
        mStickerBSFragment = new StickerBSFragment();
        mEmojiBSFragment = new EmojiBSFragment();
        mStickerBSFragment.setStickerListener(this);
        mPropertiesBSFragment.setPropertiesChangeListener(this);
        mEmojiBSFragment.setEmojiListener(this);

        mPhotoEditor = new PhotoEditor.Builder(this, mPhotoEditorView)
                .setPinchTextScalable(true) // set flag to make text scalable when pinch
                .build(); // builder pattern

        mPhotoEditor.setOnPhotoEditorListener(this);

        fab_previous.setOnClickListener(this);
        fab_next.setOnClickListener(this);

        // When the order is on step 7 or 12 and this screen updates the current step, the previous
        // and next buttons are hidden, so only the menu and back key can leave.
        if ((repairOrder.getCurrent_step() == 7 || repairOrder.getCurrent_step() == 12) && isUpdateCurrentStep) {
            fab_previous.setVisibility(View.GONE);
            fab_next.setVisibility(View.GONE);
        }

        // vehicle_type is set to 2 above, so the bicycle outline is the image loaded as the
        // drawing background.
        switch (vehicle_type) {
            case 1:
            case 3:
                mPhotoEditorView.getSource().setImageResource(R.drawable.ic_car_paint);
                break;
            case 2:
            case 4:
                mPhotoEditorView.getSource().setImageResource(R.drawable.ic_bicyclev2);
                break;
            case 5:
            case 6:
                mPhotoEditorView.getSource().setImageResource(R.drawable.ic_sr400);
                break;
        }
    }

    @Override
    public void onEditTextChangeListener(final View rootView, String text, int colorCode) {
        TextEditorDialogFragment textEditorDialogFragment = TextEditorDialogFragment.show(this, text, colorCode);
        textEditorDialogFragment.setOnTextEditorListener(new TextEditorDialogFragment.TextEditor() {
            @Override
            public void onDone(String inputText, int colorCode) {
                final TextStyleBuilder styleBuilder = new TextStyleBuilder();
                styleBuilder.withTextColor(colorCode);

                mPhotoEditor.editText(rootView, inputText, styleBuilder);
            }
        });
    }

    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
        // Any view added to the editor counts as an unsaved change, so the next save uploads the
        // image.
        isChange = true;
    }

    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {
    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {
        // Moving or scaling a placed view also marks the drawing as changed.
        isChange = true;
    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {
    }

    @Override
    public void onTouchSourceImage(MotionEvent event) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Home with option 0 goes back a step without saving, while option 1 saves (uploading
            // only if isChange) and then finishes through onPhotoDialogDismiss.
            case android.R.id.home:
                optionView = R.id.home;
                if (option == 0) {
                    previous();
                } else if (option == 1) {
                    saveDrawing();
                }
                return true;
            case R.id.guardar:
                optionView = R.id.guardar;
                // The save item breaks out instead of returning, so the superclass handler also
                // receives the event.
                saveDrawing();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks the next visible step in a fixed order: when the company has module 2 and the order is
     * not a car wash, step 10 comes first; then 5, then 6, and if none is shown it falls back to
     * the car care screen. For example, with only step 6 shown, step 6 opens.
     */
    private void nextStep() {
        if (GlobalContext.getInstance().getCompany().isModule(2)) {
            if (isShowStep(10) && !GlobalContext.getInstance().getCurrent_order().is_carwash()) {
                startActivity(10);
            } else if (isShowStep(5)) {
                startActivity(5);
            } else if (isShowStep(6)) {
                startActivity(6);
            } else {
                startCarCare();
            }
        } else {
            if (isShowStep(5)) {
                startActivity(5);
            } else if (isShowStep(6)) {
                startActivity(6);
            } else {
                startCarCare();
            }
        }
    }

    /**
     * With no edits, the upload is skipped and navigation runs straight away as if the photo
     * dialog had just closed.
     */
    private void saveDrawing() {
        if (isChange) {
            saveImage();
        } else {
            onPhotoDialogDismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hurt_car_menu, menu);
        return true;
    }

    /**
     * Before the call, the global current order's painting URL is set to "true" and the new hash
     * is stored on repairOrder; both are sent with the order id and token. On success, the
     * response body is appended to the straightening-painting base URL and stored on both order
     * objects, then the result is shown.
     */
    private void saveCarPaint(String imageHash) {
        try {

            GlobalContext.getInstance().getCurrent_order().setStraightening_painting_url("true");
            repairOrder.setStraightening_painting_image_hash(imageHash);

            ApiAdapter.getApi().updateOrderStraighteningPainting(Config.getToken(),
                    repairOrder.getId(), repairOrder.getStraightening_painting_url(),
                    repairOrder.getStraightening_painting_image_hash()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Utility.LOG(call, response.body());
                    // The progress dialog opened in saveImage is closed here whatever the outcome,
                    // before the success or error branch runs.
                    dismissDialog();
                    if (response.isSuccessful()) {
                        GlobalContext.getInstance().getCurrent_order().setStraightening_painting_url(
                                ApiConstant.URL_STRAIGHTENING_PAINTING + response.body());
                        repairOrder.setStraightening_painting_url(
                                ApiConstant.URL_STRAIGHTENING_PAINTING + response.body());
                        saveCarPaintSuccessful();
                    } else {
                        // A non-2xx response shows the upload-failed dialog and leaves the user on
                        // this screen with no navigation.
                        newDialogHelper();
                        Utility.SERVER_ERROR(call, response, getLocalClassName(), "saveCarPaint");
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    dismissDialog();
                    newDialogHelper();
                    Utility.SERVER_ERROR(call, t, getLocalClassName(), "saveCarPaint");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the uploaded image from its new URL; when the user dismisses it, onPhotoDialogDismiss
     * moves on.
     */
    private void saveCarPaintSuccessful() {
        ViewPhotoDialog dialog = ViewPhotoDialog.newInstance(
                GlobalContext.getInstance().getCurrent_order().getStraightening_painting_url());
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "DIALOG_VIEW_PHOTO");
    }

    @Override
    public void onPhotoDialogDismiss() {
        if (option == 0) {
            switch (optionView) {
                case R.id.home:
                    previous();
                    break;
                case R.id.guardar:
                    nextStep();
                    break;
                case R.id.fab_previous:
                    previous();
                    break;
                case R.id.fab_next:
                    nextStep();
                    break;
                default:
                    finish();
                    break;
            }
        } else if (option == 1) {
            finish();
        }
    }

    /**
     * Shows the error dialog used by every failed save path; an exception while showing it is
     * swallowed.
     */
    private void newDialogHelper() {
        try {
            this.dialogHelper = DialogHelper.newInstance(R.string.error_upload_image,
                    R.string.save_draw_fail, R.drawable.ic_warning_white, 0);
            dialogHelper.show(getSupportFragmentManager(), "dialogHelper");
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Tool buttons change the editor state right away; only the two floating buttons start a
        // save, after recording which one was pressed in optionView.
        switch (v.getId()) {
            case R.id.imgUndo:
                mPhotoEditor.undo();
                break;
            case R.id.imgRedo:
                mPhotoEditor.redo();
                break;
            case R.id.imgPencil:
                // Turning on brush mode before opening the properties sheet makes color, opacity
                // and size changes from that sheet apply to the brush.
                mPhotoEditor.setBrushDrawingMode(true);
                mPropertiesBSFragment.show(getSupportFragmentManager(), mPropertiesBSFragment.getTag());
                break;
            case R.id.imgText:
                TextEditorDialogFragment textEditorMDialog = TextEditorDialogFragment.show(this);
                textEditorMDialog.setOnTextEditorListener(new TextEditorDialogFragment.TextEditor() {
                    @Override
                    public void onDone(String inputText, int colorCode) {
                        TextStyleBuilder styleBuilder = new TextStyleBuilder();
                        styleBuilder.withTextColor(colorCode);

                        mPhotoEditor.addText(inputText, styleBuilder);
                    }
                });
                break;
            case R.id.btnEraser:
                mPhotoEditor.brushEraser();
                break;
            case R.id.imgSticker:
                mStickerBSFragment.show(getSupportFragmentManager(), mStickerBSFragment.getTag());
                break;
            case R.id.imgEmoji:
                mEmojiBSFragment.show(getSupportFragmentManager(), mEmojiBSFragment.getTag());
                break;
            case R.id.img_style:
                DialogChooseStyle styleDialog = DialogChooseStyle.newInstance();
                styleDialog.setListener(this);
                styleDialog.show(getSupportFragmentManager(), styleDialog.getTag());
                break;
            case R.id.ly_alert:
                // Tapping the alert banner hides it for the rest of this screen's life.
                ly_alert.setVisibility(View.GONE);
                break;
            case R.id.fab_previous:
                optionView = R.id.fab_previous;
                saveDrawing();
                break;
            case R.id.fab_next:
                optionView = R.id.fab_next;
                saveDrawing();
                break;
        }
    }

    @Override
    public void onClickDialog(final int imageResourceId) {
        if (isChange) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.save_changes_title);
            builder.setMessage(R.string.edit_photo)
                    .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Clearing resets isChange, since the cleared drawing has nothing left
                            // to upload.
                            isChange = false;
                            mPhotoEditor.clearAllViews();
                            mPhotoEditorView.getSource().setImageResource(imageResourceId);
                        }
                    }).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            isChange = false;
            mPhotoEditor.clearAllViews();
            mPhotoEditorView.getSource().setImageResource(imageResourceId);
        }
    }

    /**
     * The progress dialog is shown first and closed on every failure path here, or later in the
     * upload callbacks. The file is named from the current time in milliseconds, so each save
     * writes a new PNG in Config.IMG_DIR.
     */
    private void saveImage() {
        progressDialogShow();
        //noinspection ResultOfMethodCallIgnored
        new File(Config.IMG_DIR).mkdirs();
        final File file = new File(Config.IMG_DIR
                + System.currentTimeMillis() + ".png");

        try {
            file.createNewFile();
            // Saving with views cleared flattens the overlays into the file, so the saved file is
            // then loaded as the source image to keep the drawing on screen.
            SaveSettings saveSettings = new SaveSettings.Builder()
                    .setClearViewsEnabled(true)
                    .setTransparencyEnabled(true)
                    .build();

            mPhotoEditor.saveAsFile(file.getAbsolutePath(), saveSettings, new PhotoEditor.OnSaveListener() {
                @Override
                public void onSuccess(String imagePath) {
                    addOrderPhotoTask(imagePath);
                    // Encoding and upload start before the saved file becomes the new background;
                    // later edits are drawn on top of the flattened image.
                    mPhotoEditorView.getSource().setImageURI(Uri.fromFile(new File(imagePath)));
                }

                @Override
                public void onFailure(Exception exception) {
                    dismissDialog();
                    newDialogHelper();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            dismissDialog();
            newDialogHelper();
        }
    }

    private void addOrderPhotoTask(String filePath) {
        Photo photo = new Photo(filePath);
        // Runs on the shared thread pool so it does not wait behind other AsyncTasks; position 0
        // is passed through to onPhotoAdded along with the result.
        EncodeToBase64Task task = new EncodeToBase64Task(photo,
                0, this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void onColorChanged(int colorCode) {
        mPhotoEditor.setBrushColor(colorCode);
    }

    @Override
    public void onOpacityChanged(int opacity) {
        mPhotoEditor.setOpacity(opacity);
    }

    @Override
    public void onBrushSizeChanged(int brushSize) {
        mPhotoEditor.setBrushSize(brushSize);
    }


    @Override
    public void onEmojiClick(String emojiUnicode) {
        // Emoji set isChange here as well as through onAddViewListener.
        isChange = true;
        mPhotoEditor.addEmoji(emojiUnicode);
    }

    @Override
    public void onStickerClick(Bitmap bitmap) {
        mPhotoEditor.addImage(bitmap);
    }

    /**
     * Opens car care with step 50 unless the order is on step 7 or 12, in which case it just
     * closes; both paths finish this screen.
     */
    private void startCarCare() {
        if (repairOrder.getCurrent_step() != 7 && repairOrder.getCurrent_step() != 12) {
            Intent intent = new Intent(this, CarCareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("step", 50);
            bundle.putBoolean("isUpdateCurrentStep", isUpdateCurrentStep);
            intent.putExtras(bundle);
            this.startActivity(intent);
        }
        finish();
    }

    /**
     * Goes back to the nearest visible earlier step in the order 4, 3, 2, and step 2 opens even
     * when no step is shown.
     */
    private void previous() {
        if (isShowStep(4)) {
            startActivity(4);
        } else if (isShowStep(3)) {
            startActivity(3);
        } else {
            startActivity(2);
        }
    }

    /**
     * True only when the list has an entry with this step id and show_step equal to 1; a null or
     * empty list gives false. For example, if step 4 has show_step 0, isShowStep(4) is false and
     * previous tries step 3.
     */
    private boolean isShowStep(int step_id) {
        if (itemsStep != null) {
            for (RepairOrderStep step : itemsStep) {
                if (step.getShow_step() == 1 && step.getStep_id() == step_id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Overloads Activity.startActivity with a step id; the inner this.startActivity(intent) call
     * is the framework method. The step is launched unless the order's step id is 7 or 12 while
     * isUpdateCurrentStep is set, and this screen always finishes.
     */
    private void startActivity(int step_id) {
        if ((repairOrder.getStep_id() != 7 && repairOrder.getStep_id() != 12) || !isUpdateCurrentStep) {
            Intent intent = new Intent(this, CarCareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("step", step_id);
            bundle.putBoolean("isUpdateCurrentStep", isUpdateCurrentStep);
            intent.putExtras(bundle);
            this.startActivity(intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the home button but skips the superclass, so with any option other
        // than 0 or 1 back does nothing.
        if (option == 0) {
            previous();
        } else if (option == 1) {
            saveDrawing();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The connectivity receiver is registered on every resume and unregistered only in
        // onDestroy.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectivityUtility.unregisterReceiver(this);
    }

    /**
     * A new non-cancelable dialog is created on every save, replacing the reference to the
     * previous one.
     */
    private void progressDialogShow() {
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(R.string.title_saving_changes);
        pd_loading.setMessage(getString(R.string.message_saving_changes));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    private void dismissDialog() {
        // pd_loading is null until the first save, so the null check keeps early error paths from
        // failing.
        if (pd_loading != null && pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
    }

    @Override
    public void onPhotoAdded(String imageHash, int position) {
        if (imageHash.equals("")) {
            dismissDialog();
            newDialogHelper();
        } else {
            saveCarPaint(imageHash);
        }
    }
}
