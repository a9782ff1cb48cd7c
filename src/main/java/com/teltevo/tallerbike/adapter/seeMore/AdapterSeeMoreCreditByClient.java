/*
 * Shows a client's credits as striped rows with the client name, total, payment, current balance
 * and a short date, and reports a row tap to OnAdapterSeeMoreCreditByClient by adapter position.
 * All three amounts go through CURRENCY_FORMAT_POS with the symbol given at construction, so they
 * share one symbol and pattern.
 */
package com.teltevo.tallerbike.adapter.seeMore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreCreditByClient;
import com.teltevo.tallerbike.model.credit.Credit;
import com.teltevo.tallerbike.utility.PatternFormatUtility;

import java.util.ArrayList;

public class AdapterSeeMoreCreditByClient extends RecyclerView.Adapter<AdapterSeeMoreCreditByClient.SeeMoreCreditByClientViewHolder> {

    /**
     * The list is kept by reference; a null list shows no rows.
     */
    private ArrayList<Credit> items;
    private OnAdapterSeeMoreCreditByClient listener;
    private String symbol;

    public AdapterSeeMoreCreditByClient(ArrayList<Credit> items, OnAdapterSeeMoreCreditByClient listener, String symbol) {
        this.items = items;
        this.listener = listener;
        this.symbol = symbol;
    }

    @Override
    public SeeMoreCreditByClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_see_more_credit_by_client, parent, false);
        return new SeeMoreCreditByClientViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SeeMoreCreditByClientViewHolder holder, int position) {
        holder.tv_name.setText(items.get(position).getClient_name());
        // The total, payment and current balance are formatted the same way with the stored
        // symbol.
        holder.tv_total.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(items.get(position).getTotal(), symbol));
        holder.tv_payment.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(items.get(position).getPayment(), symbol));
        holder.tv_current_credit_balance.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(items.get(position).getCurrent_credit_balance(), symbol));
        // The date string goes straight to GET_DATE_FORMAT_US_SHORT without a separate parse step
        // here.
        holder.tv_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(items.get(position).getDate()));

        // Backgrounds alternate by position parity: even rows are white and odd rows light gray,
        // so row 3 is gray.
        if (position % 2 == 0) {
            holder.ly_credit_by_client.setBackgroundResource(R.drawable.selectable_white_item);
        } else {
            holder.ly_credit_by_client.setBackgroundResource(R.drawable.selectable_gray_light);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    /**
     * The whole item view is the click target, and onClick forwards the position as it is when
     * tapped.
     */
    public class SeeMoreCreditByClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout ly_credit_by_client;
        private TextView tv_name;
        private final TextView tv_total;
        private final TextView tv_payment;
        private final TextView tv_current_credit_balance;
        private final TextView tv_date;

        public SeeMoreCreditByClientViewHolder(View view) {
            super(view);
            ly_credit_by_client = view.findViewById(R.id.ly_credit_by_client);
            tv_name = view.findViewById(R.id.tv_name);
            tv_total = view.findViewById(R.id.tv_total);
            tv_payment = view.findViewById(R.id.tv_payment);
            tv_current_credit_balance = view.findViewById(R.id.tv_current_credit_balance);
            tv_date = view.findViewById(R.id.tv_date);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener from the constructor must be non-null here, and the position can be
            // RecyclerView.NO_POSITION if the row has been removed.
            listener.onClickAdapterSeeMoreCreditByClient(getAdapterPosition());
        }
    }

}
