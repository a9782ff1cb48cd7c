// A plain stand-in for the MPAndroidChart library (com.github.mikephil.charting), not the library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/** A line through the values at their label positions, filled below when the set asks for it. */
public class LineChart extends Chart<LineData> {

    /**
     * MPAndroidChart plots negative values below zero and by default draws circles at the points;
     * this stub puts negative values on the baseline and draws no circles.
     */
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, LineData data, float left, float top, float right, float bottom) {
        LineDataSet set = data.getDataSet();
        if (set.getEntries().isEmpty()) return;
        int n = Math.max(2, data.getXValCount());
        float max = set.getMax() > 0 ? set.getMax() : 1;
        float labelH = textPaint.getTextSize();
        float base = bottom - labelH;
        float step = (right - left) / (n - 1);
        Path line = new Path();
        Path fill = new Path();
        Entry first = set.getEntries().get(0);
        float lastX = left + first.getXIndex() * step;
        fill.moveTo(lastX, base);
        for (int i = 0; i < set.getEntries().size(); i++) {
            Entry e = set.getEntries().get(i);
            float x = left + e.getXIndex() * step;
            float y = base - Math.max(0, e.getVal()) / max * (base - top);
            if (i == 0) line.moveTo(x, y); else line.lineTo(x, y);
            fill.lineTo(x, y);
            lastX = x;
        }
        fill.lineTo(lastX, base);
        fill.close();
        if (set.isDrawFilledEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(0));
            paint.setAlpha(80);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(set.getColor(0));
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < data.getXValCount(); i++) {
            canvas.drawText(data.getXVal(i), left + i * step, bottom, textPaint);
        }
    }
}
