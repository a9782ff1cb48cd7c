// A plain stand-in for the MPAndroidChart library (com.github.mikephil.charting), not the library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

/** A view that keeps the data it is given and draws it plainly with Canvas calls. */
public abstract class Chart<D extends ChartData<?>> extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private D data;
    private String description = "";

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(D data) {
        this.data = data;
    }

    public D getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = textPaint.getTextSize();
        if (data != null && data.getDataSet() != null) {
            drawData(canvas, data, pad, pad, getWidth() - pad, getHeight() - 2 * pad);
        }
        float w = textPaint.measureText(description);
        canvas.drawText(description, getWidth() - pad - w, getHeight() - pad / 2, textPaint);
    }

    /** Draws the data inside the given area. */
    protected abstract void drawData(Canvas canvas, D data, float left, float top, float right, float bottom);
}
