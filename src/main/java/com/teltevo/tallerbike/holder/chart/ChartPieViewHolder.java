/*
 * Binds one Chart to a row that holds a title and a pie chart. setChart first styles the chart
 * with a tiny hole of radius 1 and a thin translucent ring. It then turns each ChartItem into a
 * slice keyed by its list index and labelled by its description. Finally it sets the data, the
 * description and the row title from one title string derived from the chart's id.
 */
package com.teltevo.tallerbike.holder.chart;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.model.graphic.Chart;
import com.teltevo.tallerbike.model.graphic.ChartItem;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.ResourceStringUtility;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

public class ChartPieViewHolder extends RecyclerView.ViewHolder {

    private final Context context;
    private final TextView tv_title;
    private final PieChart pie_chart;

    public ChartPieViewHolder(@NonNull View itemView) {
        super(itemView);
        context = itemView.getContext();
        tv_title = itemView.findViewById(R.id.tv_title);
        pie_chart = itemView.findViewById(R.id.pie_chart);
    }

    /**
     * A null chart leaves the views untouched, so a recycled holder keeps the previous row's pie.
     */
    public void setChart(Chart chart) {
        if (chart != null) {
            pie_chart.setDrawHoleEnabled(true);
            // The hole color is resolved through the application-wide context from GlobalContext,
            // not through the item view's context.
            pie_chart.setHoleColor(ContextCompat.getColor(GlobalContext.getInstance(), R.color.transparent_white));
            pie_chart.setHoleRadius(1f);
            pie_chart.setTransparentCircleRadius(2.0f);
            ArrayList<Entry> entries = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            int i = 0;
            // When getData is null, isEmpty returns true and the data set is built from empty
            // lists, so the chart shows no slices instead of failing. A non-null empty list goes
            // through the loop and ends the same way.
            if (!isEmpty(chart)) {
                for (ChartItem item : chart.getData()) {
                    // Without the seepricesworkshop permission each slice value is 0, so the slice
                    // sizes carry no amounts. Labels still come from each item's description, in
                    // the same order as the entries.
                    entries.add(new Entry(PermissionUser.isPermission("seepricesworkshop") ?
                            (float) item.getQuantity() : 0f, i++));
                    labels.add(item.getDescription());

                }
            }

            PieDataSet dataSet = new PieDataSet(entries, context.getResources().getString(ResourceStringUtility.getChartTitle(chart.getId())));
            dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
            PieData data = new PieData(labels, dataSet);
            pie_chart.setData(data);
            pie_chart.setDescription(context.getResources().getString(ResourceStringUtility.getChartTitle(chart.getId())));
            pie_chart.invalidate();

            tv_title.setText(context.getResources().getString(ResourceStringUtility.getChartTitle(chart.getId())));
        }
    }

    /**
     * Only a null list counts as empty here.
     */
    private boolean isEmpty(Chart chart) {
        return chart.getData() == null;
    }
}
