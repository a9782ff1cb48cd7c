/*
 * Shows proformas as tappable rows with number, total, issue and due dates, and client name. The
 * total uses the proforma's own currency symbol when there is one, and the general currency format
 * when there is not. A tap passes only the row position to the listener given at construction. A
 * null list gives zero rows.
 */
package com.teltevo.tallerbike.adapter.pos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.pos.OnAdapterPosProforma;
import com.teltevo.tallerbike.model.proforma.Proforma;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

public class AdapterPosProforma extends RecyclerView.Adapter<AdapterPosProforma.SearchProformaItemHolder> {

    private ArrayList<Proforma> items;
    private OnAdapterPosProforma listener;

    public AdapterPosProforma(ArrayList<Proforma> items, OnAdapterPosProforma listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SearchProformaItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pos_proforma, parent, false);
        return new SearchProformaItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchProformaItemHolder holder, int position) {
        // The proforma number from the model is shown as the row id, not the list position.
        holder.setId(items.get(position).getProform_number());
        holder.setAmount(items.get(position).getTotal(), items.get(position).getSymbol());
        // Creation date goes in the start field and due date in the end field.
        holder.setStart_date(items.get(position).getCreation_date());
        holder.setEnd_date(items.get(position).getDue_date());
        holder.setTv_client_name(items.get(position).getClient_name());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class SearchProformaItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView tv_proforma_id;
        private final TextView tv_amount;
        private final TextView tv_end_date;
        private final TextView tv_start_date;
        private final TextView tv_client_name;

        public SearchProformaItemHolder(@NonNull View itemView) {
            super(itemView);
            tv_proforma_id = itemView.findViewById(R.id.tv_proforma_id);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_end_date = itemView.findViewById(R.id.tv_end_date);
            tv_start_date = itemView.findViewById(R.id.tv_start_date);
            tv_client_name = itemView.findViewById(R.id.tv_client_name);
            itemView.setOnClickListener(this);
        }

        public void setId(int id) {
            tv_proforma_id.setText(String.valueOf(id));
        }

        public void setAmount(Double amount, String symbol) {
            // With no symbol the whole amount goes through CURRENCY_FORMAT. With a symbol, e.g.
            // "$", the text is "$" followed by a space and NUMBER_FORMAT_ROUND of the amount.
            tv_amount.setText(Utility.IS_EMPTY_OR_NULL(symbol) ? PatternFormatUtility.CURRENCY_FORMAT(amount) : String.format("%s %s", symbol, PatternFormatUtility.NUMBER_FORMAT_ROUND(amount)));
        }
        /**
         * A null date clears the field, so a recycled row does not keep the previous proforma's
         * date.
         */
        public void setEnd_date(Date end_date) {
            if (end_date != null) {
                tv_end_date.setText(PatternFormatUtility.GET_DATE_FORMAT_LA(end_date));
            } else {
                tv_end_date.setText("");
            }
        }

        public void setStart_date(Date begin_date) {
            if (begin_date != null) {
                tv_start_date.setText(PatternFormatUtility.GET_DATE_FORMAT_LA(begin_date));
            } else {
                tv_start_date.setText("");
            }
        }

        /**
         * The name is set as given, so a null name shows empty text.
         */
        public void setTv_client_name(String name) {
            tv_client_name.setText(name);
        }

        @Override
        public void onClick(View view) {
            // Only the position is sent, so the listener has to look the proforma up in a list
            // that matches this adapter's items.
            if (listener != null) {
                listener.onClickAdapterPosProforma(getAdapterPosition());
            }
        }
    }

}
