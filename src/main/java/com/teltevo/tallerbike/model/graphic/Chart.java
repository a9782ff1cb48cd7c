/*
 * Describes one chart: its name, a numeric type, a color string, an icon URL and a list of
 * ChartItem data points, with constants for the seven recognised type codes.
 */
package com.teltevo.tallerbike.model.graphic;

import java.io.Serializable;
import java.util.ArrayList;

public class Chart implements Serializable {

    private int id;
    private String chart_name;
    private int chart_type;
    private String chart_color;
    private String icon_url;

    /**
     * Null until setData runs; the getter hands back the same list object, so edits made through
     * it change this chart's data.
     */
    private ArrayList<ChartItem> data;

    /**
     * Type codes run from 1 to 7; setChart_type accepts any int, so a value outside this set, or
     * the default 0, matches none of them.
     */
    public static final int TYPE_INFORMATION_BOX = 1;
    public static final int TYPE_BAR = 2;
    public static final int TYPE_BAR_HORIZONTAL = 3;
    public static final int TYPE_DOUGHNUT = 4;
    public static final int TYPE_LINE = 5;
    public static final int TYPE_PIE = 6;
    public static final int TYPE_AREA = 7;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChart_name() {
        return chart_name;
    }

    public void setChart_name(String chart_name) {
        this.chart_name = chart_name;
    }

    public int getChart_type() {
        return chart_type;
    }

    public void setChart_type(int chart_type) {
        this.chart_type = chart_type;
    }

    public String getChart_color() {
        return chart_color;
    }

    public void setChart_color(String chart_color) {
        this.chart_color = chart_color;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public ArrayList<ChartItem> getData() {
        return data;
    }

    public void setData(ArrayList<ChartItem> data) {
        this.data = data;
    }
}
