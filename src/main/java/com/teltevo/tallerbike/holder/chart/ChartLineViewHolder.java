/*
 * Binds one Chart to a row layout that holds a title and a line chart. setChart turns each
 * ChartItem into a point at its list index, labelled by its description, and fills the area under
 * the line. It uses one title string, resolved from the chart's id, for the data set label, the
 * chart description and the row title.
 */
package com.teltevo.tallerbike.holder.chart;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.model.graphic.Chart;
import com.teltevo.tallerbike.model.graphic.ChartItem;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.ResourceStringUtility;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

public class ChartLineViewHolder extends RecyclerView.ViewHolder {

    private final Context context;
    private final TextView tv_title;
    private final LineChart line_chart;

    public ChartLineViewHolder(@NonNull View itemView) {
        super(itemView);
        context = itemView.getContext();
        tv_title = itemView.findViewById(R.id.tv_title);
        line_chart = itemView.findViewById(R.id.line_chart);
    }

    /**
     * A null chart leaves every view as it was, so a recycled holder keeps whatever an earlier
     * bind drew.
     */
    public void setChart(Chart chart) {
        if (chart != null) {
            ArrayList<Entry> entries = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            int i = 0;
            // Points are numbered 0, 1, 2 and so on in the order getData returns them. labels is
            // filled in step, so labels.get(n) names the point at x index n. Without the
            // seepricesworkshop permission every point is plotted at 0, so the line shows no
            // amounts but the labels stay visible.
            for (ChartItem item : chart.getData()) {
                entries.add(new Entry(PermissionUser.isPermission("seepricesworkshop") ?
                        (float) item.getQuantity() : 0f, i++));
                labels.add(item.getDescription());
            }

            LineDataSet dataSet = new LineDataSet(entries,
                    context.getResources().getString(ResourceStringUtility.getChartTitle(chart.getId())));
            dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
            dataSet.setDrawFilled(true);
            LineData data = new LineData(labels, dataSet);
            line_chart.setData(data);
            line_chart.setDescription(context.getResources().getString(ResourceStringUtility.getChartTitle(chart.getId())));
            // Asks the chart view to redraw with the data and description just set.
            line_chart.invalidate();

            tv_title.setText(context.getResources().getString(ResourceStringUtility.getChartTitle(chart.getId())));
        }
    }
}
