/*
 * Lists proforma items of two kinds, products and services, so the user can choose and adjust
 * them. getItemViewType returns each item's getType(), which picks the layout and holder class in
 * onCreateViewHolder and the cast in onBindViewHolder. The adapter is the listener of every
 * holder. It forwards service changes (price, iva, selection, reparation state) to one listener
 * and product changes to another; either may be null, which drops its events. Each bind sets the
 * holder's onBind flag to true before the setters run and to false after them.
 */
package com.teltevo.tallerbike.adapter.proforma;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.proforma.OnProductItemListener;
import com.teltevo.tallerbike.callback.proforma.OnServiceItemListener;
import com.teltevo.tallerbike.holder.proforma.ProductItemHolder;
import com.teltevo.tallerbike.holder.proforma.ServiceItemHolder;
import com.teltevo.tallerbike.model.proforma.ProformaItem;

import java.util.ArrayList;

public class ProformaChooseItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnServiceItemListener, OnProductItemListener {
    private ArrayList<ProformaItem> items;
    private OnServiceItemListener listenerService;
    private OnProductItemListener listenerProduct;

    public ProformaChooseItemAdapter(ArrayList<ProformaItem> item, OnServiceItemListener listenerService, OnProductItemListener listenerProduct) {
        this.items = item;
        this.listenerService = listenerService;
        this.listenerProduct = listenerProduct;
    }


    @Override
    public int getItemViewType(int position) {
        // The returned type must equal ProformaItem.TYPE_PRODUCT or TYPE_SERVICE to get a matching
        // layout; any other value falls to the default branch below.
        return items != null ? items.get(position).getType() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case ProformaItem.TYPE_PRODUCT:
                View v5 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.proform_product_item, parent, false);
                viewHolder = new ProductItemHolder(v5, parent.getContext());
                break;

            case ProformaItem.TYPE_SERVICE:
                View v6 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.proform_service_item, parent, false);
                viewHolder = new ServiceItemHolder(v6, parent.getContext());
                break;

            // Unknown types get a ServiceItemHolder with the service layout, but onBindViewHolder
            // has no case for them, so their views keep the layout's defaults.
            default:
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.proform_service_item, parent, false);
                viewHolder = new ServiceItemHolder(v, parent.getContext());
                break;
        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case ProformaItem.TYPE_PRODUCT:
                ProductItemHolder itemHolder =
                        (ProductItemHolder) holder;
                // The flag stays true through all of the following setters and is cleared only
                // after the last one.
                itemHolder.onBind = true;
                itemHolder.setTax_list(items.get(position).getTax_list());
                itemHolder.setOnProductItemListener(this);
                itemHolder.setAdded(items.get(position).is_selected());
                itemHolder.setCompany_name(items.get(position).getCompany_name());
                itemHolder.setName(items.get(position).getName());
                itemHolder.setPhoto(items.get(position).getPhoto_url());
                // The product price display receives the unit price, the iva flag and the quantity
                // together, and the quantity is also set on its own just after.
                itemHolder.setPrices(items.get(position).getPrice(), items.get(position).getApply_iva(), items.get(position).getQuantity());
                itemHolder.setQuantity(items.get(position).getQuantity());
                itemHolder.setSw_apply_iva(items.get(position).getApply_iva());
                itemHolder.onBind = false;
                break;

            case ProformaItem.TYPE_SERVICE:
                ServiceItemHolder itemHolder2 =
                        (ServiceItemHolder) holder;
                itemHolder2.onBind = true;
                itemHolder2.setTax_list(items.get(position).getTax_list());
                itemHolder2.setServiceType(items.get(position).getName_service_type());
                itemHolder2.setOnServiceItemListener(this);
                itemHolder2.setName(items.get(position).getName());
                itemHolder2.setCompany_name(items.get(position).getCompany_name());
                itemHolder2.setPhoto(items.get(position).getPhoto_url());
                itemHolder2.setTv_apply_iva(items.get(position).getApply_iva());
                // Services receive both their list of candidate prices and their current price.
                itemHolder2.setPrices(items.get(position).getPrices(), items.get(position).getPrice(), items.get(position).getApply_iva());
                // Quantity is set together with the service_id.
                itemHolder2.setQuantity(items.get(position).getQuantity(), items.get(position).getService_id());
                itemHolder2.setAdded(items.get(position).is_selected());
                itemHolder2.onBind = false;
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onItemServiceChanged(int position, Double price, Double iva, boolean is_selected) {
        if (listenerService != null) {
            listenerService.onItemServiceChanged(position, price, iva, is_selected);
        }
    }

    @Override
    public void onServiceReparationState(int position) {
        if (listenerService != null) {
            listenerService.onServiceReparationState(position);
        }
    }

    @Override
    public void onItemProductChanged(int position, Double price, Double iva, boolean is_selected, boolean is_charge) {
        if (listenerProduct != null) {
            listenerProduct.onItemProductChanged(position, price, iva, is_selected, is_charge);
        }
    }
}
