/*
 * Lists credits in item_credit rows that show an id, date, client name, total and current balance,
 * with alternating backgrounds. The byte option is fixed for the adapter's lifetime and decides
 * which number labels each row and whether the menu button appears. A tap on the row goes to
 * onClickAdapterCredit with the Credit. A long press, or a tap on the menu button, goes to
 * onLongClickAdapterCredit with the credit's id and invoice number.
 */
package com.teltevo.tallerbike.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.credit.OnAdapterCredit;
import com.teltevo.tallerbike.model.credit.Credit;
import com.teltevo.tallerbike.utility.PatternFormatUtility;

import java.util.ArrayList;

public class AdapterCredit extends RecyclerView.Adapter<AdapterCredit.CreditViewHolder> {

    private ArrayList<Credit> items;
    private OnAdapterCredit listener;
    private byte option;

    public AdapterCredit(ArrayList<Credit> items, OnAdapterCredit listener, byte option) {
        this.items = items;
        this.listener = listener;
        this.option = option;
    }

    @Override
    public CreditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_credit, parent, false);
        return new CreditViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CreditViewHolder holder, final int position) {

        // Only options 1 and 2 set the id text. Option 1 shows the identification and leaves the
        // menu button at the layout's visibility, while option 2 shows the invoice number and
        // makes the button visible.
        switch (option) {
            case 1:
                holder.tv_credit_id.setText(String.valueOf(items.get(position).getIdentification()));
                break;
            case 2:
                holder.tv_credit_id.setText(String.valueOf(items.get(position).getInvoice_number()));
                holder.ibtn_menu.setVisibility(View.VISIBLE);
                break;
        }

        holder.tv_date.setText(PatternFormatUtility.GET_DATE_FORMAT(items.get(position).getDate()));
        holder.tv_name.setText(items.get(position).getClient_name());
        // Both amounts use the credit's own currency symbol, so rows in different currencies can
        // share one list.
        holder.tv_total.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(items.get(position).getTotal(), items.get(position).getSymbol()));
        holder.tv_balance.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(items.get(position).getCurrent_credit_balance(), items.get(position).getSymbol()));

        // Even positions get the white selectable background and odd ones light blue, e.g.
        // positions 0, 1, 2 give white, blue, white. Both branches set a value, so a recycled
        // holder never keeps the stripe of its old position.
        if (position % 2 == 0) {
            holder.ly_credit.setBackgroundResource(R.drawable.selectable_white_item);
        } else {
            holder.ly_credit.setBackgroundResource(R.drawable.selectable_light_blue);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    public class CreditViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {

        //-------------------- References --------------------
        private LinearLayout ly_credit;
        private TextView tv_credit_id;
        private TextView tv_date;
        private TextView tv_name;
        private TextView tv_total;
        private TextView tv_balance;
        private ImageButton ibtn_menu;

        public CreditViewHolder(View itemView) {
            super(itemView);

            ly_credit = itemView.findViewById(R.id.ly_credit);
            tv_credit_id = itemView.findViewById(R.id.tv_credit_id);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_total = itemView.findViewById(R.id.tv_total);
            tv_balance = itemView.findViewById(R.id.tv_balance);
            ibtn_menu = itemView.findViewById(R.id.ibtn_menu);

            // The menu button and the row share this holder as their click listener, and onClick
            // tells them apart by view id.
            ibtn_menu.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Taps on a row whose item is being removed, or whose position is not yet known, are
            // ignored.
            if (position == RecyclerView.NO_POSITION) return;
            if (v.getId() != R.id.ibtn_menu)
                listener.onClickAdapterCredit(position, items.get(position));
            else
                listener.onLongClickAdapterCredit(position,
                        items.get(position).getId(),
                        items.get(position).getInvoice_number());
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            // Returns true even when the press is ignored, so the press is not also delivered as a
            // normal tap.
            if (position == RecyclerView.NO_POSITION) return true;
            listener.onLongClickAdapterCredit(position,
                    items.get(position).getId(),
                    items.get(position).getInvoice_number());
            // Returning true reports the long press as consumed.
            return true;
        }

    }


}
