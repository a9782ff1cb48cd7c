/*
 * Bottom-sheet dialog where the user picks a brush colour, opacity and brush size. Each change is
 * passed to a registered Properties listener and saved through PreferenceUtil. setupDialog
 * inflates the layout, sets the sheet's peek height to the content height after the first layout,
 * restores saved values (using defaults where the stored value is zero), and connects the two seek
 * bars to this fragment and the colour row to an adapter. Call setPropertiesChangeListener before
 * setupDialog runs: without a listener, the restored colour is never sent and no change is
 * reported or saved.
 */
package com.teltevo.tallerbike.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.straighteningPainting.ColorPickerAdapter;
import com.teltevo.tallerbike.utility.PreferenceUtil;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class PropertiesBSFragment extends BottomSheetDialogFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Receives the chosen colour, the opacity progress and the brush-size progress as plain ints.
     */
    public interface Properties {
        void onColorChanged(int colorCode);

        void onOpacityChanged(int opacity);

        void onBrushSizeChanged(int brushSize);
    }

    private Properties mProperties;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        final View view = View.inflate(getContext(), R.layout.fragment_bottom_properties_dialog, null);
        dialog.setContentView(view);
        // Expects the content's parent to carry CoordinatorLayout params; any other params type
        // makes this cast throw ClassCastException.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            final BottomSheetBehavior mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener at once means the peek height is set only on
                            // the first layout pass, once the measured height is known.
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            final int measuredHeight = view.getMeasuredHeight();
                            // A peek height equal to the content height shows the whole panel when
                            // the sheet first opens.
                            mBottomSheetBehavior.setPeekHeight(measuredHeight);
                        }
                    }
            );
        }

        final RecyclerView colorsRecycler = view.findViewById(R.id.rvColors);
        final SeekBar opacitySeekBar = view.findViewById(R.id.sbOpacity);
        final SeekBar sizeSeekBar = view.findViewById(R.id.sbSize);

        int opacity = PreferenceUtil.readIntegerFromPreferences("opacity");
        int brushSize = PreferenceUtil.readIntegerFromPreferences("brush_size");
        int colorBrush = PreferenceUtil.readIntegerFromPreferences("color_brush");

        // A stored 0 counts as unset, so a saved opacity or size of 0 comes back as 100 or 20. For
        // example, brush_size saved as 0 restores as 20.
        if (opacity == 0) {
            opacity = 100;
        }
        if (brushSize == 0) {
            brushSize = 20;
        }
        // A colour stored as 0 cannot be restored and is replaced by the red_color_picker
        // resource.
        if (colorBrush == 0) {
            colorBrush = getResources().getColor(R.color.red_color_picker);
        }

        // Listeners are attached before setProgress. A restored value that differs from the bar's
        // current progress therefore fires onProgressChanged, which reports it and saves it again.
        opacitySeekBar.setOnSeekBarChangeListener(this);
        sizeSeekBar.setOnSeekBarChangeListener(this);

        opacitySeekBar.setProgress(opacity);
        sizeSeekBar.setProgress(brushSize);

        colorsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        colorsRecycler.setHasFixedSize(true);
        final ColorPickerAdapter adapter = new ColorPickerAdapter(getActivity());

        adapter.setOnColorPickerClickListener(new ColorPickerAdapter.OnColorPickerClickListener() {
            @Override
            public void onColorPickerClickListener(int colorCode) {
                // Without a listener a tap does nothing at all. With one, the sheet closes first,
                // then the colour is reported and saved.
                if (mProperties != null) {
                    dismiss();
                    mProperties.onColorChanged(colorCode);
                    PreferenceUtil.saveIntegerToPreferences("color_brush", colorCode);
                }
            }
        });

        // Sends the restored colour right away, so the listener starts with the saved colour even
        // if the user picks nothing.
        if (mProperties != null) {
            mProperties.onColorChanged(colorBrush);
        }

        colorsRecycler.setAdapter(adapter);
    }

    /**
     * Must be set before the dialog is built, because setupDialog and every callback check this
     * field.
     */
    public void setPropertiesChangeListener(Properties properties) {
        this.mProperties = properties;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so programmatic progress changes are also reported and saved. Ids
        // other than the two bars are ignored.
        switch (seekBar.getId()) {
            case R.id.sbOpacity:
                if (mProperties != null) {
                    mProperties.onOpacityChanged(progress);
                    PreferenceUtil.saveIntegerToPreferences("opacity", progress);
                }
                break;
            case R.id.sbSize:
                if (mProperties != null) {
                    mProperties.onBrushSizeChanged(progress);
                    PreferenceUtil.saveIntegerToPreferences("brush_size", progress);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
