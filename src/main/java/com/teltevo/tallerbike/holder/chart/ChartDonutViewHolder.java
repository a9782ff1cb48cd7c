/*
 * Binds a chart model to a pie chart row in a RecyclerView, with no click handling. setChart
 * builds one slice per ChartItem, labelled with the item's description, and sets every value to 0
 * unless the user has the "seepricesworkshop" permission. The chart title resource looked up from
 * the chart id is used as data set label, chart description and title text.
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
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

public class ChartDonutViewHolder extends RecyclerView.ViewHolder {
    private final Context context;
    private final PieChart pie_chart;
    private final TextView tv_title;

    public ChartDonutViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        pie_chart = (PieChart) itemView.findViewById(R.id.pie_chart);
    }

    public void setChart(Chart chart){
        // A null chart leaves the views unchanged.
        if (chart != null){
            ArrayList<String> xVal = new ArrayList<String>();
            ArrayList<Entry> yVal = new ArrayList<Entry>();
            // v is each slice's x index, pairing it with the label at that index: items A (3) and
            // B (1) give entries (3, 0) and (1, 1) with labels "A" and "B"; without permission
            // both are 0.
            int v = 0;
            for (ChartItem d : chart.getData()){
                yVal.add(new Entry(PermissionUser.isPermission("seepricesworkshop") ? d.getQuantity() : 0, v));
                xVal.add(d.getDescription());
                v++;
            }
            PieDataSet pieDataSet = new PieDataSet(yVal, context.getResources().getString(ResourceStringUtility.getChartTitle(chart.getId())));
            pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
            PieData pieData = new PieData(xVal, pieDataSet);
            pie_chart.setData(pieData);

            pie_chart.setDescription(context.getResources().getString(ResourceStringUtility.getChartTitle(chart.getId())));
            // invalidate redraws the chart with the new data.
            pie_chart.invalidate(); // refresh

            tv_title.setText(context.getResources().getString(ResourceStringUtility.getChartTitle(chart.getId())));
        }
    }
}
