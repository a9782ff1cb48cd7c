// Stand-in for the StepView library (com.shuhart.stepview), which no registry here serves:
// the members the app calls, showing the steps as a row of labels with the current one marked.
package com.shuhart.stepview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class StepView extends LinearLayout {

    public static final int ANIMATION_CIRCLE = 1;

    public interface OnStepClickListener {
        void onStepClick(int step);
    }

    private final State state = new State();
    private List<String> steps = new ArrayList<>();
    private int currentStep;
    private boolean done;
    private OnStepClickListener listener;

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public State getState() {
        return state;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public void setOnStepClickListener(OnStepClickListener listener) {
        this.listener = listener;
    }

    /**
     * The animate flag is ignored here, while the library animates the move.
     */
    public void go(int step, boolean animate) {
        if (step >= 0 && step < steps.size()) {
            currentStep = step;
            done = false;
            render();
        }
    }

    public void done(boolean done) {
        this.done = done;
        render();
    }

    private void render() {
        removeAllViews();
        for (int i = 0; i < steps.size(); i++) {
            final int step = i;
            TextView label = new TextView(getContext());
            label.setText((i + 1) + ". " + steps.get(i));
            label.setGravity(Gravity.CENTER);
            label.setTextColor(i == currentStep ? state.selectedTextColor : (done || i < currentStep ? state.doneTextColor : 0xFF757575));
            label.setTypeface(null, i == currentStep ? Typeface.BOLD : Typeface.NORMAL);
            label.setOnClickListener(v -> {
                if (listener != null) listener.onStepClick(step);
            });
            addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public class State {
        private int selectedTextColor = 0xFF000000;
        private int doneTextColor = 0xFF000000;

        public State selectedTextColor(int color) { selectedTextColor = color; return this; }
        /**
         * This setter and the others that only return this ignore their argument here, so no
         * circles, step line, animation or text sizes appear, and stepsNumber gives no steps
         * without a list, unlike the library.
         */
        public State animationType(int type) { return this; }
        public State selectedCircleColor(int color) { return this; }
        public State selectedCircleRadius(int radius) { return this; }
        public State selectedStepNumberColor(int color) { return this; }
        public State steps(List<String> list) { steps = new ArrayList<>(list); return this; }
        public State doneTextColor(int color) { doneTextColor = color; return this; }
        public State stepsNumber(int number) { return this; }
        public State animationDuration(int duration) { return this; }
        public State stepLineWidth(int width) { return this; }
        public State textSize(int size) { return this; }
        public State stepNumberTextSize(int size) { return this; }

        public void commit() {
            currentStep = 0;
            render();
        }
    }
}
