/*
 * Renders proforma lines with the proforma_line_item layout. Each line shows code, description and
 * quantity, plus unit and total prices built by the holder from price, quantity, apply_iva and the
 * tax list. A line also has a nested list of product items, a toolbar that depends on service_id
 * and a background chosen by the adapter's viewType. The three-argument constructor leaves the
 * listener null and option 0, so add-product events are dropped; the five-argument one sets both.
 * Every holder gets this adapter as its callback, and the adapter rewrites each event before
 * passing it on.
 */
package com.teltevo.tallerbike.adapter.proforma;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.proforma.OnProformaItemHolder;
import com.teltevo.tallerbike.holder.proforma.ProformaItemHolder;
import com.teltevo.tallerbike.model.proforma.ProformaItem;

import java.util.ArrayList;

public class ProformaItemAdapter extends RecyclerView.Adapter<ProformaItemHolder> implements OnProformaItemHolder{
    private ArrayList<ProformaItem> items;
    /**
     * This context, not the parent view's, is handed to every holder.
     */
    private Context context;
    /**
     * Selects the background in setBackground; it is separate from onCreateViewHolder's parameter,
     * which goes unused because only one layout exists.
     */
    private int viewType;
    private OnProformaItemHolder listener;
    private byte option;

    public ProformaItemAdapter(ArrayList<ProformaItem> item, Context context, int viewType) {
        this.items = item;
        this.context = context;
        this.viewType = viewType;
    }

    public ProformaItemAdapter(ArrayList<ProformaItem> item, Context context, int viewType, OnProformaItemHolder listener, byte option) {
        this.items = item;
        this.context = context;
        this.viewType = viewType;
        this.listener = listener;
        this.option = option;
    }

    @Override
    public ProformaItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.proforma_line_item, parent, false);
        return new ProformaItemHolder(v, this.context, this);
    }

    @Override
    public void onBindViewHolder(ProformaItemHolder holder, int position) {
        // setLine runs first on each bind, ahead of the field setters.
        holder.setLine();
        holder.setCode(items.get(position).getCode());
        holder.setDescription(items.get(position).getName());
        holder.setQuantity(items.get(position).getQuantity());
        holder.setPrice_unit(items.get(position).getPrice(), items.get(position).getTax_list(), items.get(position).isApply_iva());
        holder.setPrice_total(items.get(position).getPrice(), items.get(position).getQuantity(), items.get(position).isApply_iva(), items.get(position).getTax_list());
        holder.setRv_list(items.get(position).getItems_products());
        holder.setTv_apply_iva(items.get(position).getApply_iva());
        holder.setToolbarCard(items.get(position).getService_id());
        holder.setBackground(this.viewType);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onProformaItemAddProduct(int proforma_position, byte option, ProformaItem item) {
        if (listener != null) {
            // The incoming option and item are ignored: proforma_position indexes this adapter's
            // list and must be in range or items.get throws. For example, created with option 6,
            // an event from row 2 is sent on as (2, 6, items.get(2)).
            listener.onProformaItemAddProduct(proforma_position, this.option, items.get(proforma_position));
        }
    }
}
