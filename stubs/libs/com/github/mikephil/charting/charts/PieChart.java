// A plain stand-in for the MPAndroidChart library (com.github.mikephil.charting), not the library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/** Slices in proportion to the values, with an optional hole in the middle. */
public class PieChart extends Chart<PieData> {

    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;

    /**
     * This stub sets up no touch handling, so the pie neither rotates nor highlights a slice on
     * touch, unlike MPAndroidChart's.
     */
    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    /** The hole's radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    /** The radius, in percent of the pie's, of the half-transparent ring around the hole. */
    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    @Override
    protected void drawData(Canvas canvas, PieData data, float left, float top, float right, float bottom) {
        PieDataSet set = data.getDataSet();
        float total = 0;
        for (Entry e : set.getEntries()) total += Math.max(0, e.getVal());
        float r = Math.min(right - left, bottom - top) / 2;
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        float start = -90;
        float[] angles = new float[set.getEntries().size()];
        for (int i = 0; total > 0 && i < set.getEntries().size(); i++) {
            Entry e = set.getEntries().get(i);
            float sweep = Math.max(0, e.getVal()) / total * 360;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            angles[i] = start + sweep / 2;
            start += sweep;
        }
        if (drawHole) {
            paint.setColor(holeColor);
            paint.setAlpha(100);
            canvas.drawCircle(cx, cy, r * transparentCircleRadius / 100, paint);
            paint.setAlpha(255);
            canvas.drawCircle(cx, cy, r * holeRadius / 100, paint);
        }
        // Only the labels are drawn here, whereas MPAndroidChart also writes each slice's value on
        // it by default.
        for (int i = 0; total > 0 && i < angles.length; i++) {
            double a = Math.toRadians(angles[i]);
            String label = data.getXVal(set.getEntries().get(i).getXIndex());
            float x = cx + (float) Math.cos(a) * r * 0.8f - textPaint.measureText(label) / 2;
            canvas.drawText(label, x, cy + (float) Math.sin(a) * r * 0.8f, textPaint);
        }
    }
}
