/*
 * Lists the payment history of a credit. Each Balance row shows its id, date, previous balance,
 * payment, new balance and reference, with every amount in the one currency symbol given to the
 * constructor. Odd rows are shaded gray, and even rows return to the layout's own background. A
 * tap turns the tapped Balance into a Credit carrying the same payment details and passes it to
 * the OnAdapterBalance listener.
 */
package com.teltevo.tallerbike.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.credit.OnAdapterBalance;
import com.teltevo.tallerbike.model.credit.Balance;
import com.teltevo.tallerbike.model.credit.Credit;
import com.teltevo.tallerbike.utility.PatternFormatUtility;

import java.util.ArrayList;

public class AdapterHistoryBalance extends RecyclerView.Adapter<AdapterHistoryBalance.BalanceHolder> {

    private ArrayList<Balance> balance_list;
    private OnAdapterBalance listener;
    private String symbol;

    public AdapterHistoryBalance(ArrayList<Balance> balance_list, OnAdapterBalance listener, String symbol) {
        this.balance_list = balance_list;
        this.listener = listener;
        this.symbol = symbol;
    }

    @Override
    public BalanceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history_balance, parent, false);

        return new BalanceHolder(view);
    }

    @Override
    public void onBindViewHolder(BalanceHolder holder, int position) {
        holder.tv_id_balance.setText(String.valueOf(balance_list.get(position).getId()));
        holder.tv_date.setText(PatternFormatUtility.GET_DATE_FORMAT(balance_list.get(position).getDate()));
        // All three amounts go through CURRENCY_FORMAT_POS with the same adapter-wide symbol,
        // unlike AdapterCredit, which uses a per-item symbol.
        holder.tv_previous_balance.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(balance_list.get(position).getLast_balance(), symbol));
        holder.tv_payment.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(balance_list.get(position).getPayment(), symbol));
        holder.tv_current_balance.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(balance_list.get(position).getNew_balance(), symbol));
        holder.tv_reference_number.setText(balance_list.get(position).getReference());

        // For example, position 3 gets gray_200 and position 4 gets default_background. Restoring
        // the saved drawable on even rows undoes the gray that a recycled odd row may still carry.
        if (position % 2 != 0)
            holder.ly_balance.setBackgroundResource(R.color.gray_200);
        else
            holder.ly_balance.setBackground(holder.default_background);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return balance_list != null ? balance_list.size() : 0;
    }

    public class BalanceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        //-------------------- References --------------------
        private LinearLayout ly_balance;
        /**
         * This is the background of ly_balance as inflated. It is captured in the constructor,
         * before any bind changes it, so even rows can return to it.
         */
        private Drawable default_background;
        public TextView tv_date;
        public TextView tv_id_balance;
        public TextView tv_previous_balance;
        public TextView tv_payment;
        public TextView tv_current_balance;
        public TextView tv_reference_number;

        public BalanceHolder(View view) {
            super(view);

            ly_balance = view.findViewById(R.id.ly_balance);
            default_background = ly_balance.getBackground();
            tv_date = view.findViewById(R.id.tv_date);
            tv_id_balance = view.findViewById(R.id.tv_id_balance);
            tv_previous_balance = view.findViewById(R.id.tv_previous_balance);
            tv_payment = view.findViewById(R.id.tv_payment);
            tv_current_balance = view.findViewById(R.id.tv_current_balance);
            tv_reference_number = view.findViewById(R.id.tv_reference_number);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            Credit credit;
            int position = getAdapterPosition();
            // A tap on a row that is being removed or not yet laid out is dropped rather than
            // reading a stale index.
            if (position == RecyclerView.NO_POSITION) return;
            Balance item = balance_list.get(position);

            // The Credit is built from the Balance fields in the order its constructor takes them,
            // so the listener receives a new Credit object, not the Balance stored in the list.
            credit = new Credit(item.getId(), item.getDate(), item.getPayment(), item.getLast_balance(),
                    item.getNew_balance(), item.getObservations(), item.getReference(), item.getCash_amount(), item.getCard_amount(),
                    item.getAmount_check(), item.getAmount_transaction(), item.getTransaction_reference(), item.getCheck_reference());

            listener.onClickAdapterBalance(credit);

        }

    }

}
