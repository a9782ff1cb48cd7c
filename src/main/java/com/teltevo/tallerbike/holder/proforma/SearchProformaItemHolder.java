/*
 * Row holder for a proforma search list. The constructor finds the views and routes clicks on the
 * client button, the edit button, the menu button and the row itself to this holder, plus long
 * clicks on the row. Setters fill the id, the amount with its currency, the start and end dates,
 * the status text and the client name. onClick and onLongClick forward the tapped view and the
 * adapter position to the OnProformaItemListener given through setListener. Until a listener is
 * set, clicks do nothing and long clicks are left unconsumed.
 */
package com.teltevo.tallerbike.holder.proforma;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.ResourceStringUtility;

import java.util.Date;

public class SearchProformaItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private final TextView tv_proforma_id;
    private final TextView tv_amount;
    private final TextView tv_end_date;
    private final TextView tv_start_date;
    private final TextView tv_status;
    private final Button btn_client;
    private final ImageButton ibtn_edit;
    private final ImageButton ibtn_menu;
    /**
     * Package-private and null until setListener is called. Both click callbacks check it before
     * use.
     */
    OnProformaItemListener listener;

    public SearchProformaItemHolder(@NonNull View itemView) {
        super(itemView);
        tv_proforma_id = itemView.findViewById(R.id.tv_proforma_id);
        tv_amount = itemView.findViewById(R.id.tv_amount);
        tv_end_date = itemView.findViewById(R.id.tv_end_date);
        tv_start_date = itemView.findViewById(R.id.tv_start_date);
        tv_status = itemView.findViewById(R.id.tv_status);
        btn_client = itemView.findViewById(R.id.btn_client);
        ibtn_edit = itemView.findViewById(R.id.ibtn_edit);
        ibtn_menu = itemView.findViewById(R.id.ibtn_menu);

        // All three buttons and the row share one onClick, so the listener has to tell them apart
        // by the id of the View it receives.
        btn_client.setOnClickListener(this);
        ibtn_edit.setOnClickListener(this);
        ibtn_menu.setOnClickListener(this);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public void setId(int proforma_id) {
        tv_proforma_id.setText(String.valueOf(proforma_id));
    }

    public void setAmount(Double amount, String currency) {
        tv_amount.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(amount, currency));
    }

    /**
     * A null date writes an empty string, so a recycled row does not keep the date of the item it
     * showed before.
     */
    public void setEnd_date(Date end_date) {
        if (end_date != null) {
            tv_end_date.setText(PatternFormatUtility.GET_DATE_FORMAT_LA(end_date));
        } else {
            tv_end_date.setText("");

        }
    }

    public void setStart_date(Date start_date) {
        if (start_date != null) {
            tv_start_date.setText(PatternFormatUtility.GET_DATE_FORMAT_LA(start_date));
        } else {
            tv_start_date.setText("");
        }
    }

    /**
     * The numeric status is turned into display text by ResourceStringUtility.getProfromStatus.
     */
    public void setStatus(int status) {
        tv_status.setText(ResourceStringUtility.getProfromStatus(status));
    }

    public void setClient_name(String client_name) {
        btn_client.setText(client_name == null ? "" : client_name);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onProformaItemClick(v, getAdapterPosition());
        }
    }

    public void setListener(OnProformaItemListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when a listener received the event, which marks the long press as
     * consumed. Without a listener it returns false and the press is treated as unhandled.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean result = false;
        if (listener != null) {
            listener.onProformaItemLongClick(v, getAdapterPosition());
            result = true;
        }
        return result;
    }


    /**
     * Implemented by whoever owns the list, to receive row clicks and long clicks together with
     * the adapter position.
     */
    public interface OnProformaItemListener {
        void onProformaItemClick(View v, int position);

        void onProformaItemLongClick(View v, int position);
    }
}
