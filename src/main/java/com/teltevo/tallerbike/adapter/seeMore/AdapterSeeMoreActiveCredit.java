/*
 * Shows active credits as striped rows with a name, a short date and three money amounts, and
 * forwards a row tap to OnAdapterSeeMoreActiveCredit by position. Whether amounts are shown is
 * decided once, in the constructor, from the seepricesworkshop permission; without it each amount
 * shows the lines string resource. The adapter's context field is filled from a holder's view when
 * that holder is created, and binding, which runs after creation, reads strings from it.
 */
package com.teltevo.tallerbike.adapter.seeMore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreActiveCredit;
import com.teltevo.tallerbike.model.graphic.ActiveCredit;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;

import java.util.ArrayList;

public class AdapterSeeMoreActiveCredit extends RecyclerView.Adapter<AdapterSeeMoreActiveCredit.SeeMoreActiveCreditViewHolder> {
    private Context context;
    private ArrayList<ActiveCredit> activeCreditList;
    private OnAdapterSeeMoreActiveCredit listener;
    /**
     * This currency symbol is passed to CURRENCY_FORMAT_POS for every amount.
     */
    private String symbol;
    /**
     * The flag is fixed at construction, so a permission change shows only in a newly built
     * adapter.
     */
    private Boolean seePrices;

    public class SeeMoreActiveCreditViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final LinearLayout ly_active_credit;
        public TextView tv_name,
                tv_date,
                tv_sub_total,
                tv_total_tax,
                tv_total;

        public SeeMoreActiveCreditViewHolder(View v) {
            super(v);
            ly_active_credit = v.findViewById(R.id.ly_active_credit);
            tv_name = v.findViewById(R.id.tv_name);
            tv_date = v.findViewById(R.id.tv_date);
            tv_sub_total = v.findViewById(R.id.tv_sub_total);
            tv_total_tax = v.findViewById(R.id.tv_total_tax);
            tv_total = v.findViewById(R.id.tv_total);
            // Only the ly_active_credit layout gets the click listener, not the whole item view.
            ly_active_credit.setOnClickListener(this);

            // Each holder creation overwrites this shared adapter field. onBindViewHolder reads
            // the lines string from it, which works because RecyclerView creates a holder before
            // binding it.
            context = v.getContext();
        }

        @Override
        public void onClick(View view) {
            // The listener given to the constructor must be non-null here, and the position is
            // read when the tap happens.
            listener.onClickAdapterSeeMoreActiveCredit(getAdapterPosition());
        }
    }

    public AdapterSeeMoreActiveCredit(ArrayList<ActiveCredit> activeCreditList, OnAdapterSeeMoreActiveCredit listener, String symbol) {
        this.activeCreditList = activeCreditList;
        this.listener = listener;
        this.symbol = symbol;
        this.seePrices = PermissionUser.isPermission("seepricesworkshop");
    }

    @Override
    public SeeMoreActiveCreditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_see_more_active_credit, parent, false);
        return new SeeMoreActiveCreditViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SeeMoreActiveCreditViewHolder holder, int position) {
        holder.tv_name.setText(activeCreditList.get(position).getName());
        holder.tv_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(activeCreditList.get(position).getDate()));
        // The subtotal, the tax and the total are each either formatted with the symbol or
        // replaced by the lines string.
        holder.tv_sub_total.setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(activeCreditList.get(position).getSubtotal(), symbol) : context.getString(R.string.lines));
        holder.tv_total_tax.setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(activeCreditList.get(position).getTotal_tax(), symbol) : context.getString(R.string.lines));
        holder.tv_total.setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(activeCreditList.get(position).getTotal(), symbol) : context.getString(R.string.lines));

        // Even positions get the white selectable background and odd ones the light gray one, so
        // rows 0 and 2 are white and row 1 is gray.
        if (position % 2 == 0) {
            holder.ly_active_credit.setBackgroundResource(R.drawable.selectable_white_item);
        } else {
            holder.ly_active_credit.setBackgroundResource(R.drawable.selectable_gray_light);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return activeCreditList != null ? activeCreditList.size() : 0;
    }


}
