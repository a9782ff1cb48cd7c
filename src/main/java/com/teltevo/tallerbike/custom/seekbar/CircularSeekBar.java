/*
 * Keeps one int progress, clamped to 0..100, that both drawing and touch use. onDraw fits a circle
 * inside the padding and draws the full grey track, then the coloured arc with a sweep
 * proportional to progress, a thumb at the arc's end and the number in the centre. onTouchEvent
 * maps each down or move point to a value through progressAt. It routes that value through the
 * private setProgress, which clamps, redraws and tells the listener. Lifting or cancelling the
 * gesture releases the parent and reports the end of tracking. Program and touch changes differ
 * only in the fromUser flag.
 */
package com.teltevo.tallerbike.custom.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.teltevo.tallerbike.R;

/**
 * Round seek bar from 0 to 100: a 270 degree ring, open at the bottom, filled clockwise up to the
 * progress, with the value written in the middle. Dragging a finger around the ring sets the value.
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    /**
     * Upper bound of progress; it is also the factor that turns progress into sweep and an angle
     * back into a value.
     */
    private static final int MAX = 100;
    /**
     * The ring starts at the lower left (135 degrees, clockwise from 3 o'clock) and sweeps 270.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    /**
     * Starts at 0; every write goes through the clamping setProgress.
     */
    private int progress;
    private OnCircularSeekBarChangeListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by every onDraw so no RectF is allocated per frame.
     */
    private final RectF oval = new RectF();

    public CircularSeekBar(Context context) {
        super(context);
        init(context);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Stroke and text sizes are given in dp and scaled to pixels here; for example, 8 dp is 24
        // px at density 3.
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(8 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.gray_200));
        // Copies the track paint's stroke style, width and cap before changing the colour, so both
        // arcs have the same shape.
        progressPaint.set(trackPaint);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        thumbPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        textPaint.setColor(ContextCompat.getColor(context, R.color.primary_text));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24 * density);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values outside 0..100 are clamped. The listener hears every call, as from the program.
     */
    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private void setProgress(int progress, boolean fromUser) {
        // Example: 130 becomes 100, and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
        // The listener receives the clamped value, not the value asked for.
        if (listener != null) listener.onProgressChanged(this, this.progress, fromUser);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = trackPaint.getStrokeWidth();
        // The radius is half the shorter inner side minus one stroke width, so the round caps and
        // the thumb, whose radius equals the stroke, stay inside. Example: 200 by 160 px, no
        // padding and a 24 px stroke give 80 - 24 = 56.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - stroke;
        // Nothing is drawn when the view is too small to hold the ring.
        if (radius <= 0) return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // Example: progress 40 gives 270 * 40 / 100 = 108 degrees.
        float sweep = SWEEP_ANGLE * progress / MAX;
        // The full track is drawn first so the progress arc lands on top of it.
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        canvas.drawArc(oval, START_ANGLE, sweep, false, progressPaint);

        // The thumb sits at the end of the progress arc. Canvas angles run clockwise from 3
        // o'clock with y growing downwards, so cos and sin of this angle land on the arc; at
        // progress 0 the thumb is at 135 degrees.
        double thumbAngle = Math.toRadians(START_ANGLE + sweep);
        canvas.drawCircle((float) (cx + radius * Math.cos(thumbAngle)), (float) (cy + radius * Math.sin(thumbAngle)),
                stroke, thumbPaint);
        // Ascent is negative, so shifting the baseline by half of descent plus ascent centres the
        // digits vertically on cy.
        canvas.drawText(String.valueOf(progress), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the gesture while the ring is turned.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // falls through: the touched point sets the value too
            case MotionEvent.ACTION_MOVE:
                int touched = progressAt(event.getX(), event.getY());
                // Points in the open gap (-1) and repeats of the current value are ignored, so the
                // listener hears only real changes from the user.
                if (touched >= 0 && touched != progress) setProgress(touched, true);
                // Returning true on down keeps the following move and up events coming to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Gives touch interception back to the parent once the finger lifts or the gesture
                // is cancelled.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Value under the point, or -1 in the ring's open bottom.
     */
    private int progressAt(float x, float y) {
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        double angle = Math.toDegrees(Math.atan2(y - cy, x - cx));
        // This is the touch angle measured clockwise from the ring's start, in 0..360; adding 720
        // keeps the operand positive before %. Example: a touch straight up has an atan2 angle of
        // -90, so (-90 - 135 + 720) % 360 = 135, which maps to round(135 / 270 * 100) = 50.
        double fromStart = (angle - START_ANGLE + 720) % 360;
        // Above 270, the point lies in the bottom gap. Example: straight down is 90 degrees,
        // giving (90 - 135 + 720) % 360 = 315, so the result is -1.
        if (fromStart > SWEEP_ANGLE) return -1;
        return (int) Math.round(fromStart / SWEEP_ANGLE * MAX);
    }
}
