/*
 * Binds a chart model to a vertical bar chart row in a RecyclerView, with no click handling.
 * setChart builds one bar per ChartItem, labelled with the item's description, and sets every
 * value to 0 unless the user has the "seepricesworkshop" permission. The chart title resource
 * looked up from the chart id is used as data set label, chart description and title text.
 */
package com.teltevo.tallerbike.holder.chart;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.model.graphic.Chart;
import com.teltevo.tallerbike.model.graphic.ChartItem;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.ResourceStringUtility;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

public class ChartBartViewHolder extends  RecyclerView.ViewHolder  {
    private final BarChart bart_chart;
    private final TextView tv_title;

    private final Context context;

    public ChartBartViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        bart_chart = (BarChart) itemView.findViewById(R.id.bart_chart);
    }

    public void setChart(Chart chart){
        // A null chart leaves the views unchanged; the title is read from resources three times
        // with the same id.
        if (chart != null){
            ArrayList<String> xVal = new ArrayList<String>();
            ArrayList<BarEntry> yVal = new ArrayList<BarEntry>();
            // v is each bar's x index, pairing it with the label at that index: items A (2), B
            // (7), C (4) give entries (2, 0), (7, 1), (4, 2) and labels "A", "B", "C"; without
            // permission all three values are 0.
            int v = 0;
            for (ChartItem d : chart.getData()){
                yVal.add(new BarEntry(PermissionUser.isPermission("seepricesworkshop") ? d.getQuantity() : 0, v));
                xVal.add(d.getDescription());
                v++;
            }
            BarDataSet barDataSet = new BarDataSet(yVal, context.getResources().getString(ResourceStringUtility.getChartTitle(chart.getId())));
            barDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
            BarData data = new BarData(xVal, barDataSet);
            bart_chart.setData(data);

            bart_chart.setDescription(context.getResources().getString(ResourceStringUtility.getChartTitle(chart.getId())));
            // invalidate redraws the chart with the new data.
            bart_chart.invalidate(); // refresh

            tv_title.setText(context.getResources().getString(ResourceStringUtility.getChartTitle(chart.getId())));

        }
    }
}
