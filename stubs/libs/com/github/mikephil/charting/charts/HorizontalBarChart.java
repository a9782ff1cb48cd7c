// A plain stand-in for the MPAndroidChart library (com.github.mikephil.charting), not the library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** Horizontal bars, one row per label, each as long as its value against the largest one. */
public class HorizontalBarChart extends BarChart {

    /**
     * MPAndroidChart draws bars past the zero line for negative values, but this stub gives them
     * no bar, and it draws no axes or legend.
     */
    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, BarData data, float left, float top, float right, float bottom) {
        BarDataSet set = data.getDataSet();
        int n = Math.max(1, data.getXValCount());
        float max = set.getMax() > 0 ? set.getMax() : 1;
        float slot = (bottom - top) / n;
        float labelW = (right - left) / 3;
        for (int i = 0; i < n; i++) {
            canvas.drawText(data.getXVal(i), left, top + i * slot + slot / 2, textPaint);
        }
        for (int i = 0; i < set.getEntries().size(); i++) {
            BarEntry e = set.getEntries().get(i);
            float y = top + e.getXIndex() * slot;
            float w = Math.max(0, e.getVal()) / max * (right - left - labelW);
            paint.setColor(set.getColor(i));
            canvas.drawRect(left + labelW, y + slot * 0.1f, left + labelW + w, y + slot * 0.9f, paint);
        }
    }
}
