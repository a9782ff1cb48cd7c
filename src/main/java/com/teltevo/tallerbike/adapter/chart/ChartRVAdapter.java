/*
 * Shows a mixed list of charts and picks a layout and holder for each item from the chart's type.
 * getItemViewType returns that type, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder casts the holder back by the same type and hands it the Chart. The start and
 * end dates go only to the information-box and horizontal-bar holders, and only when those holders
 * are built.
 */
package com.teltevo.tallerbike.adapter.chart;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.holder.chart.ChartBarHorizontalViewHolder;
import com.teltevo.tallerbike.holder.chart.ChartBartViewHolder;
import com.teltevo.tallerbike.holder.chart.ChartDonutViewHolder;
import com.teltevo.tallerbike.holder.chart.ChartInformationBoxViewHolder;
import com.teltevo.tallerbike.holder.chart.ChartLineViewHolder;
import com.teltevo.tallerbike.holder.chart.ChartPieViewHolder;
import com.teltevo.tallerbike.model.graphic.Chart;

import java.util.ArrayList;
import java.util.Date;

public class ChartRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Chart> items;
    private Date start_date,end_date;

    public ChartRVAdapter(ArrayList<Chart> items, Date start_date, Date end_date) {
        this.items = items;
        this.start_date = start_date;
        this.end_date = end_date;
    }

    /**
     * The chart type doubles as the view type, so RecyclerView reuses a holder only for another
     * chart of the same type.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getChart_type();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type not listed falls back to the pie layout and holder. onBindViewHolder has the
        // same default, so the cast there always matches the holder created here.
        switch (viewType){
            case Chart.TYPE_INFORMATION_BOX:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.chart_item_type_information_box, parent, false);
                // The dates are handed over when the holder is built, not on each bind, so a
                // recycled information box keeps the dates it received then.
                return new ChartInformationBoxViewHolder(v1,start_date,end_date);
            case Chart.TYPE_BAR:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.chart_item_type_bar, parent, false);
                return new ChartBartViewHolder(v2);
            case Chart.TYPE_BAR_HORIZONTAL:
                View v3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.chart_item_type_horizontal_bar, parent, false);
                return new ChartBarHorizontalViewHolder(v3,start_date,end_date);
            case Chart.TYPE_DOUGHNUT:
                View v4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.chart_item_type_donut, parent, false);
                return new ChartDonutViewHolder(v4);
            case Chart.TYPE_LINE:
                View v5 = LayoutInflater.from(parent.getContext()).inflate(R.layout.chart_item_type_line, parent, false);
                return new ChartLineViewHolder(v5);
            case Chart.TYPE_PIE:
                View v6 = LayoutInflater.from(parent.getContext()).inflate(R.layout.chart_item_type_pie, parent, false);
                return new ChartPieViewHolder(v6);
            default:
                View v7 = LayoutInflater.from(parent.getContext()).inflate(R.layout.chart_item_type_pie, parent, false);
                return new ChartPieViewHolder(v7);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Switching on the holder's own view type ties each cast to the type the holder was
        // created for.
        switch (holder.getItemViewType()) {
            case Chart.TYPE_INFORMATION_BOX:
                ((ChartInformationBoxViewHolder) holder).setChart(items.get(position));
                ((ChartInformationBoxViewHolder) holder).setIcon(items.get(position).getIcon_url());
                break;
            case Chart.TYPE_BAR:
                ((ChartBartViewHolder) holder).setChart(items.get(position));
                break;
            case Chart.TYPE_BAR_HORIZONTAL:
                ((ChartBarHorizontalViewHolder) holder).setChart(items.get(position));
                ((ChartBarHorizontalViewHolder) holder).setId(items.get(position).getId());
                break;
            case Chart.TYPE_DOUGHNUT:
                ((ChartDonutViewHolder) holder).setChart(items.get(position));
                break;
            case Chart.TYPE_LINE:
                ((ChartLineViewHolder) holder).setChart(items.get(position));
                break;
            case Chart.TYPE_PIE:
                ((ChartPieViewHolder) holder).setChart(items.get(position));
                break;
            default:
                ((ChartPieViewHolder) holder).setChart(items.get(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItemViewType and onBindViewHolder are never called on
        // it.
        return items != null ? items.size() : 0;
    }

    public Date getStart_date() {
        return start_date;
    }

    /**
     * This replaces only the adapter's field. Holders already built keep the date they were given,
     * and only information-box or horizontal-bar holders created after this call receive the new
     * one.
     */
    public void setStart_date(Date start_date) {
        this.start_date = start_date;
    }

    public Date getEnd_date() {
        return end_date;
    }

    /**
     * Like setStart_date, this reaches only holders that onCreateViewHolder builds after the call.
     */
    public void setEnd_date(Date end_date) {
        this.end_date = end_date;
    }
}
