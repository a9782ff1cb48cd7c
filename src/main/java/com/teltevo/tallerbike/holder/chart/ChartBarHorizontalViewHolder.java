/*
 * Binds a chart model to a horizontal bar chart row in a RecyclerView and opens a detail screen
 * from its "see more" text. setChart turns each ChartItem into one bar labelled with its
 * description, with every value forced to 0 unless the user has the "seepricesworkshop"
 * permission; the chart title resource from the chart id becomes the data set label, chart
 * description and title text. onClick sends the id given to setId, the shown title and the
 * constructor's dates to seeMoreGraphicsActivity. The id comes only from setId, not from setChart,
 * so a click sends 0 if setId was never called.
 */
package com.teltevo.tallerbike.holder.chart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.seeMoreGraphicsActivity;
import com.teltevo.tallerbike.model.graphic.Chart;
import com.teltevo.tallerbike.model.graphic.ChartItem;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.ResourceStringUtility;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Date;

public class ChartBarHorizontalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final HorizontalBarChart horizontal_bar_chart;
    private final TextView tv_title, tv_see_more;

    private int id;
    private  final Context context;

    /**
     * Period dates fixed at construction and forwarded unchanged on every click.
     */
    private Date start_date;
    private Date end_date;

    public ChartBarHorizontalViewHolder(View itemView, Date start_date, Date end_date) {
        super(itemView);
        context = itemView.getContext();
        tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        tv_see_more = (TextView) itemView.findViewById(R.id.tv_see_more);
        horizontal_bar_chart = (HorizontalBarChart) itemView.findViewById(R.id.horizontal_bar_chart);
        tv_see_more.setOnClickListener(this);
        this.start_date = start_date;
        this.end_date = end_date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setChart(Chart chart){
        // A null chart leaves the row's views as they were.
        if (chart != null){
            ArrayList<String> xVal = new ArrayList<String>();
            ArrayList<BarEntry> yVal = new ArrayList<BarEntry>();
            // v is the bar's x index, matching the label at the same index in xVal: items A (5)
            // and B (8) give entries (5, 0) and (8, 1) with labels "A" and "B", or (0, 0) and (0,
            // 1) without permission.
            int v = 0;
            for (ChartItem d : chart.getData()){
                yVal.add(new BarEntry(PermissionUser.isPermission("seepricesworkshop") ? d.getQuantity() : 0, v));
                xVal.add(d.getDescription());
                v++;
            }
            BarDataSet barDataSet = new BarDataSet(yVal, context.getResources().getString(ResourceStringUtility.getChartTitle(chart.getId())));
            barDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
            // BarData pairs the x labels with the data set by index, so both lists must stay the
            // same length.
            BarData data = new BarData(xVal, barDataSet);
            horizontal_bar_chart.setData(data);

            horizontal_bar_chart.setDescription(context.getResources().getString(ResourceStringUtility.getChartTitle(chart.getId())));
            horizontal_bar_chart.invalidate(); // refresh

            tv_title.setText(context.getResources().getString(ResourceStringUtility.getChartTitle(chart.getId())));

        }
    }

    @Override
    public void onClick(View v) {
        // Only the "see more" text reacts; the extras use the keys OPTION, title, start_date and
        // end_date.
        if (v.getId() == R.id.tv_see_more){
            Intent intent = new Intent(v.getContext(), seeMoreGraphicsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("OPTION", this.id);
            bundle.putString("title", tv_title.getText().toString());
            bundle.putSerializable("start_date", start_date);
            bundle.putSerializable("end_date", end_date);
            intent.putExtras(bundle);
            v.getContext().startActivity(intent);
        }
    }
}
