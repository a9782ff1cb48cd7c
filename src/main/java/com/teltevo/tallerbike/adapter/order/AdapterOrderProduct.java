/*
 * Shows the product lines of an order, one InvoiceItem per row, with quantity, unit price, line
 * total, a taxed or exempt label and a marker for external products. onBindViewHolder passes each
 * item's fields to ViewHolder setters, which read the adapter's seePrice flag, context and
 * currency symbol. Both price setters compute the tax-inclusive unit price the same way before
 * formatting it.
 */
package com.teltevo.tallerbike.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.model.invoice.InvoiceItem;
import com.teltevo.tallerbike.model.service.ItemTax;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

public class AdapterOrderProduct extends
        RecyclerView.Adapter<AdapterOrderProduct.ViewHolder>  {

    /*
     * Parameters
     * */
    private ArrayList<InvoiceItem> items;
    /**
     * Fixed at construction from the seepricesworkshop permission; when false the quantity and
     * both prices show the R.string.lines text.
     */
    private Boolean seePrice;
    private Context context;
    /**
     * Starts as the local currency; setSymbol only replaces the field, so rows already on screen
     * keep the old symbol until they are bound again.
     */
    private String symbol;

    public AdapterOrderProduct(ArrayList<InvoiceItem> items, Context context) {
        this.items = items;
        this.seePrice = PermissionUser.isPermission("seepricesworkshop");
        this.context = context;
        this.symbol = PatternFormatUtility.getLocalCurrency();
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_order_product, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setTv_name(items.get(position).getDescription());
        holder.setTv_quantity(items.get(position).getQuantity());
        // The int from getApply_iva drives the tax calculation, while the boolean from isApply_iva
        // only chooses the label.
        holder.setTv_price(items.get(position).getPrice(), items.get(position).getTax_list(), items.get(position).getApply_iva(), symbol);
        holder.setTv_price_total(items.get(position).getPrice(), items.get(position).getTax_list(), items.get(position).getQuantity(), items.get(position).getApply_iva(), symbol);
        holder.setTv_apply_iva(items.get(position).isApply_iva());
        holder.setExternalProduct(items.get(position).getExternal_product_id());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name, tv_quantity, tv_price, tv_price_total, tv_apply_iva, tv_external_product;

        private ViewHolder(View view) {
            super(view);

            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_quantity = (TextView) view.findViewById(R.id.tv_quantity);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_price_total = (TextView) view.findViewById(R.id.tv_price_total);
            tv_apply_iva = (TextView) view.findViewById(R.id.tv_apply_iva);
            tv_external_product = (TextView) view.findViewById(R.id.tv_external_product);
        }

        public void setTv_quantity(Double quantity) {
            // Set a quantity of product
            tv_quantity.setText(seePrice ?
                    PatternFormatUtility.NUMBER_FORMAT(quantity)
                    : context.getText(R.string.lines));
        }

        public void setTv_price(Double price, ArrayList<ItemTax> itemTaxList, int applyIvaValue, String symbol) {
            // Only the value 1 means tax applies; 0 or any other value is treated as exempt.
            boolean applyIva = applyIvaValue == 1 ? true : false;
            Double priceIva = Utility.CALCULATE_PRICE_IVA(itemTaxList, price, applyIva);
            // Set price by permissions
            tv_price.setText(seePrice ?
                    PatternFormatUtility.CURRENCY_FORMAT_POS(priceIva, symbol)
                    : context.getText(R.string.lines));
        }

        public void setTv_price_total(Double price, ArrayList<ItemTax> itemTaxList, Double quantity, int applyIvaValue, String symbol) {
            boolean applyIva = applyIvaValue == 1 ? true : false;
            // Same tax-inclusive unit price as setTv_price, computed again rather than read from
            // that view.
            Double priceIva = Utility.CALCULATE_PRICE_IVA(itemTaxList, price, applyIva);
            // Set total price by permissions
            tv_price_total.setText(seePrice ?
                    PatternFormatUtility.CURRENCY_FORMAT_POS(PatternFormatUtility.NUMBER_FORMAT_ROUND(priceIva)
                            * PatternFormatUtility.NUMBER_FORMAT_ROUND(quantity), symbol)
                    : context.getText(R.string.lines));
        }

        public void setTv_apply_iva(boolean applyIva) {
            if (applyIva){
                tv_apply_iva.setText(R.string.taxed_short);
            }else {
                tv_apply_iva.setText(R.string.exempt_short);
            }
        }

        public void setExternalProduct(int externalProductId) {
            // An id of 0 hides the marker; any other value shows it.
            if (externalProductId == 0) {
                tv_external_product.setVisibility(View.GONE);
            }else {
                tv_external_product.setVisibility(View.VISIBLE);
            }
        }

        public void setTv_name(String description) {
            tv_name.setText(description);
        }
    }
}
