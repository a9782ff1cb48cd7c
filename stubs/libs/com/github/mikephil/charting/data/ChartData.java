// A plain stand-in for the MPAndroidChart library (com.github.mikephil.charting), not the library.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The labels (one per x index) and the data set that a chart shows. */
public abstract class ChartData<T extends DataSet<? extends Entry>> {

    private final List<String> xVals;
    private final T dataSet;

    protected ChartData(List<String> xVals, T dataSet) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public T getDataSet() {
        return dataSet;
    }

    /** How many positions the chart has: the labels, or the highest x index if that is more. */
    public int getXValCount() {
        int n = xVals.size();
        if (dataSet != null) for (Entry e : dataSet.getEntries()) n = Math.max(n, e.getXIndex() + 1);
        return n;
    }

    public String getXVal(int i) {
        return i >= 0 && i < xVals.size() ? xVals.get(i) : "";
    }
}
