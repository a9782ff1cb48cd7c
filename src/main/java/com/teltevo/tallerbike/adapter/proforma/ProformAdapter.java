/*
 * Shows search results of proformas in SearchProformaItemHolder rows, each with its number, total
 * with currency symbol, creation and due dates, and client name. The status given to the
 * constructor is shown on every row. The adapter makes itself the listener of each holder and
 * relays clicks and long clicks with the holder-reported position to an OnProformaItemListener.
 * That listener is set through setListener, and until it is set all events are dropped.
 */
package com.teltevo.tallerbike.adapter.proforma;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.holder.proforma.SearchProformaItemHolder;
import com.teltevo.tallerbike.model.proforma.Proforma;

import java.util.ArrayList;

public class ProformAdapter extends RecyclerView.Adapter<SearchProformaItemHolder> implements
        SearchProformaItemHolder.OnProformaItemListener {

    ArrayList<Proforma> items;
    private OnProformaItemListener listener;
    /**
     * A single status id applied to every row, never read from the individual proformas.
     */
    private int status_id;

    public ProformAdapter(ArrayList<Proforma> items, int status_id) {
        this.items = items;
        this.status_id = status_id;
    }

    @Override
    public SearchProformaItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.proforma_search_item, parent, false);
        return new SearchProformaItemHolder(v);
    }

    @Override
    public void onBindViewHolder(SearchProformaItemHolder holder, int position) {
        holder.setId(items.get(position).getProform_number());
        holder.setAmount(items.get(position).getTotal(), items.get(position).getSymbol());
        holder.setStart_date(items.get(position).getCreation_date());
        holder.setEnd_date(items.get(position).getDue_date());
        holder.setStatus(status_id);
        holder.setClient_name(items.get(position).getClient_name());
        // The listener is reassigned on every bind so that a recycled holder always reports to
        // this adapter.
        holder.setListener(this);
    }

    @Override
    public int getItemCount() {
        return items!=null?items.size():0;
    }

    @Override
    public void onProformaItemClick(View v, int position) {
        if (listener != null) {
            listener.onProformaItemClick(v, position);
        }
    }

    @Override
    public void onProformaItemLongClick(View v, int position) {
        if (listener != null) {
            listener.onProformaItemLongClick(v, position);
        }
    }

    /**
     * Screens implement this to receive row clicks and long clicks along with the clicked view.
     */
    public interface OnProformaItemListener {
        void onProformaItemClick(View v, int position);
        void onProformaItemLongClick(View v, int position);
    }

    public void setListener(OnProformaItemListener listener) {
        this.listener = listener;
    }
}
