/*
 * Binds a chart model to a single-figure card in a RecyclerView and opens the detail screen from
 * its button. setChart colours the card from the chart's colour string and shows the first item's
 * quantity, formatted, or the R.string.lines text when the user lacks the "seepricesworkshop"
 * permission, next to the chart title resource; it also stores the chart id. setIcon loads an
 * image from a URL through Glide independently of setChart. onClick sends the title, the
 * constructor's dates and the stored id to seeMoreGraphicsActivity.
 */
package com.teltevo.tallerbike.holder.chart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.seeMoreGraphicsActivity;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.model.graphic.Chart;
import com.teltevo.tallerbike.model.graphic.ChartItem;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.ResourceStringUtility;

import java.util.Date;

public class ChartInformationBoxViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final Button btn_see_more;
    private final TextView tv_name, tv_quantity;
    private final ImageView img_icon;
    private Context context;

    private Date start_date;
    private Date end_date;

    /**
     * Set only by setChart, and only when the chart has at least one item; stays 0 otherwise.
     */
    private int id;

    public ChartInformationBoxViewHolder(View itemView, Date start_date, Date end_date) {
        super(itemView);
        btn_see_more = (Button) itemView.findViewById(R.id.btn_see_more);
        tv_quantity = (TextView) itemView.findViewById(R.id.tv_quantity);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        img_icon = (ImageView) itemView.findViewById(R.id.img_icon);
        btn_see_more.setOnClickListener(this);
        this.start_date = start_date;
        this.end_date = end_date;
        this.context = itemView.getContext();
    }

    public void   setIcon(String url){
        // Loads the image at url into img_icon asynchronously.
        Glide.with(GlobalContext.getInstance())
               .load(url)
               .into(img_icon);
    }

    public void setChart(Chart chart){
        // A null chart leaves the card unchanged; with an empty item list the loop body never
        // runs, so the texts and id keep their earlier values.
        if (chart != null){
            // If parseColor throws on the colour string, the card keeps its previous colour; the
            // loop still runs, so the texts and id are set.
            try {
                // The outer catch swallows any exception, for example if itemView is not a
                // CardView, leaving the card partly or wholly unbound.
                final CardView card = (CardView) itemView;
                try {
                    card.setCardBackgroundColor(android.graphics.Color.parseColor(chart.getChart_color()));
                }catch (Exception colorExc){

                }
                // only the first item is shown
                for(ChartItem i : chart.getData()){
                    this.tv_quantity.setText(PermissionUser.isPermission("seepricesworkshop") ? PatternFormatUtility.NUMBER_FORMAT(i.getQuantity()) : context.getText(R.string.lines));
                    // getChartTitle's result is passed as a resource id, so the name shows that
                    // string resource.
                    this.tv_name.setText(ResourceStringUtility.getChartTitle(chart.getId()));

                    this.id = chart.getId();
                    break;
                }
            }catch (Exception exc){

            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only the button reacts; the extras use the same keys as the other chart rows: title,
        // start_date, end_date and OPTION.
        if (v.getId() == R.id.btn_see_more){
            Bundle bundle = new Bundle();
            Intent intent = new Intent(v.getContext(), seeMoreGraphicsActivity.class);
            bundle.putString("title", tv_name.getText().toString());
            bundle.putSerializable("start_date", start_date);
            bundle.putSerializable("end_date", end_date);
            bundle.putInt("OPTION", id);
            intent.putExtras(bundle);
            v.getContext().startActivity(intent);
        }
    }
}
