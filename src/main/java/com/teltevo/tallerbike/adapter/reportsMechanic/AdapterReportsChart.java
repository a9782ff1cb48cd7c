/*
 * Backs a RecyclerView in which each row is a titled chart card built from one ChartItems entry.
 * onBindViewHolder passes the entry's points, title and id to setChart. There the id decides which
 * Chart fields become values and labels, and whether a horizontal bar chart or a line chart is
 * drawn. setChart hides both chart views before drawing, so a recycled row never keeps a chart
 * from an earlier entry. Taps on the see-more text and long presses on the row go to the listener
 * with the row's adapter position.
 */
package com.teltevo.tallerbike.adapter.reportsMechanic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.reportsMechanic.OnClickAdapterReportsChart;
import com.teltevo.tallerbike.model.reportsMechanic.Chart;
import com.teltevo.tallerbike.model.reportsMechanic.ChartItems;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

/**
 * Clase para crear el adaptador de las gráficas en los reportes
 */

public class AdapterReportsChart extends RecyclerView.Adapter<AdapterReportsChart.ViewHolder> {

    /**
     * May be null; getItemCount then reports no rows.
     */
    private ArrayList<ChartItems> item;
    private OnClickAdapterReportsChart listener;
    private Context context;

    //class constructor to chart adapter
    public AdapterReportsChart(ArrayList<ChartItems> item, OnClickAdapterReportsChart listener, Context context) {
        this.item = item;
        this.listener = listener;
        this.context = context;
    }

    //method that creates the view holder
    @Override
    public AdapterReportsChart.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reports_mechanic_chart, parent, false);
        return new ViewHolder(v);
    }

    //method to show the view to the user
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The title doubles as the dataset label and the chart description inside setChart.
        holder.tv_title.setText(item.get(position).getTitle());
        holder.setChart(item.get(position).getItems(), item.get(position).getTitle(), item.get(position).getId());
    }

    //method to get number of items
    @Override
    public int getItemCount() {
        return item != null ? item.size() : 0;
    }

    /**
     * Clase para crear el holder de el adaptador
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView tv_title, tv_see_more;
        private HorizontalBarChart horizontal_bar_chart;
        private LineChart line_chart;

        //constructor
        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_see_more = itemView.findViewById(R.id.tv_see_more);
            // Only the see-more text handles taps; the whole row handles long presses.
            tv_see_more.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            horizontal_bar_chart = itemView.findViewById(R.id.horizontal_bar_chart);
            line_chart = itemView.findViewById(R.id.line_chart);
        }

        //method que tells which button was clicked
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_see_more:
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
                    // removed, and that value is passed on unchanged.
                    listener.onClickAdapterReportsChart(getAdapterPosition());
                    break;
            }
        }

        //method to implements on longClick
        @Override
        public boolean onLongClick(View v) {
            listener.onLongClickAdapterReportsChart(getAdapterPosition());
            // Returns false, so the long press is not reported as consumed.
            return false;
        }

        //method to build graph
        public void setChart(ArrayList<Chart> items, String label, int id) {
            horizontal_bar_chart.setVisibility(View.GONE);
            line_chart.setVisibility(View.GONE);
            // Null or empty data draws nothing, and both chart views stay hidden.
            if (items == null || items.size() == 0) {
                return;
            }

            // Only one of barEntries or entries gets filled, depending on id. key is the x index
            // shared by an entry and its label in strings, so label i names value i; for three
            // items the indices run 0, 1, 2.
            ArrayList<BarEntry> barEntries = new ArrayList<>();
            ArrayList<Entry> entries = new ArrayList<>();
            ArrayList<String> strings = new ArrayList<>();
            int key = 0;

            // Ids 1, 5, 6 and 7 produce bar charts, and ids 2, 3 and 4 produce line charts. Any
            // other id draws nothing, and both views stay hidden.
            switch (id) {
                case 1:
                    for (Chart item : items) {
                        // Service duration parsed as a float, one bar per service name.
                        barEntries.add(new BarEntry(Utility.GET_FLOAT_NUMBER(item.getDuration()), key));
                        strings.add(item.getService_name());
                        key++;
                    }
                    horizontal_bar_chart(label,barEntries,strings);
                    break;

                case 2:
                    for (Chart item : items) {
                        // Order count per date, with the date string reformatted for the axis
                        // label.
                        entries.add(new Entry(Utility.GET_INTEGER_NUMBER(item.getOrders()), key));
                        strings.add(PatternFormatUtility.GET_DATE_FORMAT(item.getDate()));
                        key++;
                    }
                    line_chart(label,entries,strings);

                    break;

                case 3:
                    for (Chart item : items) {
                        // Money per day; the label is rebuilt from the separate year, month and
                        // day fields.
                        entries.add(new Entry(Utility.GET_FLOAT_NUMBER(item.getMoney()), key));
                        strings.add(PatternFormatUtility.GET_DATE_FORMAT(Utility.GET_INTEGER_NUMBER(item.getYear()),
                                Utility.GET_INTEGER_NUMBER(item.getMonth()),
                                Utility.GET_INTEGER_NUMBER(item.getDay())));
                        key++;
                    }
                    line_chart(label,entries,strings);

                    break;

                case 4:
                    for (Chart item : items) {
                        // Service count per day, labelled the same way as case 3.
                        entries.add(new Entry(Utility.GET_INTEGER_NUMBER(item.getServices()), key));
                        strings.add(PatternFormatUtility.GET_DATE_FORMAT(Utility.GET_INTEGER_NUMBER(item.getYear()),
                                Utility.GET_INTEGER_NUMBER(item.getMonth()),
                                Utility.GET_INTEGER_NUMBER(item.getDay())));
                        key++;
                    }
                    line_chart(label,entries,strings);

                    break;

                case 5:
                    for (Chart item : items) {
                        // Duration is read as an integer here, unlike case 1, which reads it as a
                        // float.
                        barEntries.add(new BarEntry(Utility.GET_INTEGER_NUMBER(item.getDuration()), key));
                        // Each bar is labelled with the order_num string followed by the order number.
                        strings.add(String.format("%s %s",context.getString(R.string.order_num),item.getOrder_number()));
                        key++;
                    }
                    horizontal_bar_chart(label,barEntries,strings);
                    break;

                case 6:
                    for (Chart item : items) {
                        // Payment goes through PARCE_TO_FLOAT, one bar per service.
                        barEntries.add(new BarEntry(Utility.PARCE_TO_FLOAT(item.getPayment()), key));
                        strings.add(item.getService());
                        key++;
                    }
                    horizontal_bar_chart(label,barEntries,strings);
                    break;

                case 7:
                    for (Chart item : items) {
                        // Commission per service: amount is the price CALCULATE_PRICE_IVA returns
                        // for the tax list, total and apply-IVA flag, then scaled by the
                        // commission percentage. For an amount of 200.0 and a commission of 15,
                        // the bar value is 200.0 * 0.15 = 30.0. The 100.0 literal keeps the
                        // division in floating point even for an integer commission.
                        Double amount = Utility.CALCULATE_PRICE_IVA(item.getTax_list(), item.getTotal(), item.is_apply_iva());
                        Double total = amount * (item.getCommission() / 100.0);
                        barEntries.add(new BarEntry(Utility.PARCE_TO_FLOAT(total), key));
                        strings.add(item.getService());
                        key++;
                    }
                    horizontal_bar_chart(label,barEntries,strings);
                    break;
            }
        }

        /**
         * Method to create the line chart
         * @param title
         * @param entries
         * @param strings
         */
        private void line_chart(String title, ArrayList<Entry> entries, ArrayList<String> strings) {

            // The dataset label is the row title; colors cycle through COLORFUL_COLORS, and the
            // area under the line is filled.
            LineDataSet lineDataSet = new LineDataSet(entries, title);

            lineDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
            lineDataSet.setDrawFilled(true);

            // The x labels in strings are paired by index with the entries, which setChart keeps
            // in step through key.
            LineData lineData = new LineData(strings, lineDataSet);
            line_chart.setData(lineData);

            line_chart.setDescription(title);
            // invalidate makes the chart redraw with the new data before it is shown.
            line_chart.invalidate();
            line_chart.setVisibility(View.VISIBLE);
        }

        /**
         * Method to create a different kind of graph
         * @param title
         * @param barEntries
         * @param strings
         */
        private void horizontal_bar_chart(String title, ArrayList<BarEntry> barEntries, ArrayList<String> strings) {
            // Same steps as line_chart, applied to the horizontal bar chart view.
            BarDataSet barDataSet = new BarDataSet(barEntries, title);
            barDataSet.setColors(ColorTemplate.COLORFUL_COLORS);

            BarData barData = new BarData(strings, barDataSet);
            horizontal_bar_chart.setData(barData);

            horizontal_bar_chart.setDescription(title);
            horizontal_bar_chart.invalidate();
            horizontal_bar_chart.setVisibility(View.VISIBLE);
        }
    }

}
