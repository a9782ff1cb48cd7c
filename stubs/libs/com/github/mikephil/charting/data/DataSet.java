// A plain stand-in for the MPAndroidChart library (com.github.mikephil.charting), not the library.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** The entries of one series and the colours it is drawn in (the label is not kept). */
public abstract class DataSet<T extends Entry> {

    private final List<T> entries;
    private int[] colors = {Color.DKGRAY};

    protected DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<T>() : entries;
    }

    public List<T> getEntries() {
        return entries;
    }

    public void setColors(int[] colors) {
        if (colors != null && colors.length > 0) this.colors = colors;
    }

    /** The colour of the i-th entry; the colours repeat when there are more entries. */
    public int getColor(int i) {
        return colors[i % colors.length];
    }

    public float getMax() {
        float max = 0;
        for (T e : entries) max = Math.max(max, e.getVal());
        return max;
    }
}
