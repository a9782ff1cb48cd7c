// A plain stand-in for the MPAndroidChart library (com.github.mikephil.charting), not the library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** Vertical bars, one slot per label, each as high as its value against the largest one. */
public class BarChart extends Chart<BarData> {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, BarData data, float left, float top, float right, float bottom) {
        BarDataSet set = data.getDataSet();
        int n = Math.max(1, data.getXValCount());
        float max = set.getMax() > 0 ? set.getMax() : 1;
        float slot = (right - left) / n;
        float labelH = textPaint.getTextSize();
        for (int i = 0; i < set.getEntries().size(); i++) {
            BarEntry e = set.getEntries().get(i);
            float x = left + e.getXIndex() * slot;
            // Negative values are clamped to empty bars here, whereas MPAndroidChart draws them
            // below the zero line.
            float h = Math.max(0, e.getVal()) / max * (bottom - top - labelH);
            paint.setColor(set.getColor(i));
            canvas.drawRect(x + slot * 0.1f, bottom - labelH - h, x + slot * 0.9f, bottom - labelH, paint);
        }
        for (int i = 0; i < n; i++) {
            canvas.drawText(data.getXVal(i), left + i * slot + slot * 0.1f, bottom, textPaint);
        }
    }
}
