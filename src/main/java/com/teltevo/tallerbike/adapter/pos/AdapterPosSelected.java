/*
 * Shows the items chosen for a point-of-sale ticket, with a product row or a service row for each
 * item depending on that item's type. The adapter registers itself as the listener on every holder
 * it binds. Edits made in a row therefore come back through this adapter and are passed on to the
 * service or product listener given to the constructor. While the setters fill a row, the holder's
 * onBind flag is true, and it is reset to false once binding finishes. The invoice is shared by
 * all service rows.
 */
package com.teltevo.tallerbike.adapter.pos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.pos.OnProductItemListener;
import com.teltevo.tallerbike.callback.pos.OnServiceItemListener;
import com.teltevo.tallerbike.holder.pos.ProductItemHolder;
import com.teltevo.tallerbike.holder.pos.ServiceItemHolder;
import com.teltevo.tallerbike.model.invoice.Invoice;
import com.teltevo.tallerbike.model.pos.PosItem;

import java.util.ArrayList;

public class AdapterPosSelected extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnServiceItemListener, OnProductItemListener {

    /**
     * Backing list, held by reference; it is read on every bind, so changes to it show only after
     * the adapter is notified.
     */
    private ArrayList<PosItem> items;
    private OnServiceItemListener listenerService;
    private OnProductItemListener listenerProduct;
    /**
     * Same Invoice instance handed to every service row on bind; product rows never receive it.
     */
    private Invoice invoice;

    public AdapterPosSelected(ArrayList<PosItem> items, OnServiceItemListener listenerService,
                              OnProductItemListener listenerProduct, Invoice invoice) {
        this.items = items;
        this.listenerService = listenerService;
        this.listenerProduct = listenerProduct;
        this.invoice = invoice;
    }

    /**
     * Takes the view type straight from the item, falling back to 0 only when the list is null (in
     * that case getItemCount is also 0).
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (items != null) {
            PosItem posItem = items.get(position);
            type = posItem.getType();
        }
        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // 1 = product, 2 = service item, anything else = service
        switch (viewType) {
            case PosItem.TYPE_PRODUCT: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pos_product_item, viewGroup, false);
                return new ProductItemHolder(view, viewGroup.getContext());
            }
            case PosItem.TYPE_SERVICE: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pos_service_item, viewGroup, false);
                return new ServiceItemHolder(view, viewGroup.getContext());
            }
            // Unknown types get a service layout, but onBindViewHolder matches neither case for
            // them, so such a row is inflated and never filled.
            default: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pos_service_item, viewGroup, false);
                return new ServiceItemHolder(view, viewGroup.getContext());
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own view type, which RecyclerView set from getItemViewType for
        // this position, so the casts below match the holder created for that type.
        switch (holder.getItemViewType()) {
            case PosItem.TYPE_SERVICE: {
                ServiceItemHolder serviceItemHolder = (ServiceItemHolder) holder;
                // The IVA flag, invoice and tax list are set before onBind is raised, so they are
                // in place when the pricing setters below run.
                serviceItemHolder.setApplyIvaServiceItem(items.get(position).isApply_iva_service_item());
                serviceItemHolder.setInvoice(invoice);
                serviceItemHolder.setItemTax(items.get(position).getTax_list());
                // Kept true only for the setter calls up to the reset below; a holder can read it
                // to tell that values are being loaded during binding.
                serviceItemHolder.onBind = true;
                serviceItemHolder.setOnServiceItemListener(this);
                serviceItemHolder.setName(items.get(position).getName());
                serviceItemHolder.setTv_apply_iva(items.get(position).getApply_iva());
                // Gets the full price list, the unit price, the quantity, the discount and the tax
                // list together, so the holder can work out the row amounts in one call.
                serviceItemHolder.setPrices(items.get(position).getPrices(), items.get(position).getPrice(), items.get(position).getQuantity(), items.get(position).getDiscount(), items.get(position).getTax_list());
                serviceItemHolder.setQuantity(items.get(position).getQuantity());
                serviceItemHolder.setTxt_discount(items.get(position).is_discount());
                serviceItemHolder.onBind = false;
                break;
            }
            case PosItem.TYPE_PRODUCT: {
                ProductItemHolder productItemHolder = (ProductItemHolder) holder;
                // Tax list goes in first, as with service rows, and setPrices below receives it
                // again as an argument.
                productItemHolder.setTax_list(items.get(position).getTax_list());
                productItemHolder.onBind = true;
                // Binding rebinds the listener to this adapter every time, so a recycled holder
                // never keeps a callback from an earlier position.
                productItemHolder.setOnProductItemListener(this);
                productItemHolder.setName(items.get(position).getName());
                productItemHolder.setPrices(items.get(position).getPrice(), items.get(position).getApply_iva(), items.get(position).getQuantity(), items.get(position).getDiscount(), items.get(position).getTax_list());
                productItemHolder.setQuantity(items.get(position).getQuantity());
                productItemHolder.setSw_apply_iva(items.get(position).getApply_iva());
                productItemHolder.setTxt_discount(items.get(position).is_discount());
                productItemHolder.onBind = false;
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Each callback below forwards its arguments unchanged; when the matching outer listener is
     * null the event is silently dropped.
     */
    @Override
    public void onItemServiceChanged(int position, Double subTotal, Double discountValue) {
        if (listenerService != null) {
            listenerService.onItemServiceChanged(position, subTotal, discountValue);
        }
    }

    @Override
    public void onServiceReparationState(int position) {
        if (listenerService != null) {
            listenerService.onServiceReparationState(position);
        }
    }

    @Override
    public void onClickServiceAdapterPosSelected(int position, int id) {
        if (listenerService != null) {
            listenerService.onClickServiceAdapterPosSelected(position, id);
        }
    }

    @Override
    public void onItemServiceName(int position, String name) {
        if (listenerService != null) {
            listenerService.onItemServiceName(position, name);
        }
    }

    /**
     * apply_iva is passed through so the listener can tell whether tax applies to the new
     * subtotal.
     */
    @Override
    public void onItemProductChanged(int position, Double subTotal, Double discountValue, boolean apply_iva) {
        if (listenerProduct != null) {
            listenerProduct.onItemProductChanged(position, subTotal, discountValue, apply_iva);
        }
    }

    @Override
    public void onClickProductAdapterPosSelected(int position, int id) {
        if (listenerProduct != null) {
            listenerProduct.onClickProductAdapterPosSelected(position, id);
        }
    }

    @Override
    public void onItemProductName(int position, String name) {
        if (listenerProduct != null) {
            listenerProduct.onItemProductName(position, name);
        }
    }
}
