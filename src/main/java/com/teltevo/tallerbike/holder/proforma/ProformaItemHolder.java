/*
 * Binds one proforma line card in a RecyclerView. The constructor looks up the card's views and
 * registers this holder as the click handler for the card toolbar's menu, and the adapter then
 * calls the setters to fill the line number, code, description, quantity, prices and tax label.
 * Both price setters pass the raw price and tax list through Utility.CALCULATE_PRICE_IVA before
 * formatting, so the shown amounts depend on the applyIva flag. A nested list of ProformaItem is
 * shown in rv_list through its own ProformaItemAdapter. Tapping the add entry of the toolbar menu
 * reports this holder's adapter position to the OnProformaItemHolder listener.
 */
package com.teltevo.tallerbike.holder.proforma;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.proforma.ProformaItemAdapter;
import com.teltevo.tallerbike.callback.proforma.OnProformaItemHolder;
import com.teltevo.tallerbike.model.proforma.ProformaItem;
import com.teltevo.tallerbike.model.service.ItemTax;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

public class ProformaItemHolder extends RecyclerView.ViewHolder implements Toolbar.OnMenuItemClickListener {
    private Context context;
    private RecyclerView rv_list;

    private TextView tv_line;
    private TextView tv_code;
    private TextView tv_description;
    private TextView tv_quantity;
    private TextView tv_price_unit;
    private TextView tv_price_total;
    private TextView tv_apply_iva;
    private TextView tv_img;

    private LinearLayout container;

    private Toolbar toolbarCard;
    private OnProformaItemHolder listener;


    /**
     * The menu is inflated and the listener is attached once, when the holder is created, so a
     * recycled holder keeps both across rebinds.
     */
    public ProformaItemHolder(View itemView, Context context, OnProformaItemHolder listener) {
        super(itemView);

        this.context = context;
        this.listener = listener;

        tv_line = itemView.findViewById(R.id.tv_line);
        tv_code = itemView.findViewById(R.id.tv_code);
        tv_description = itemView.findViewById(R.id.tv_description);
        tv_quantity = itemView.findViewById(R.id.tv_quantity);
        tv_price_unit = itemView.findViewById(R.id.tv_price_unit);
        tv_price_total = itemView.findViewById(R.id.tv_price_total);
        tv_img = itemView.findViewById(R.id.tv_img);
        tv_apply_iva = itemView.findViewById(R.id.tv_apply_iva);

        rv_list = itemView.findViewById(R.id.rv_list);
        container = itemView.findViewById(R.id.container);

        toolbarCard = itemView.findViewById(R.id.toolbarCard);
        toolbarCard.inflateMenu(R.menu.menu_proforma_item_service);
        toolbarCard.setOnMenuItemClickListener(this);
    }

    /**
     * A new ProformaItemAdapter and LinearLayoutManager are built on every call, so each bind
     * replaces whatever nested list the recycled holder showed before.
     */
    public void setRv_list(ArrayList<ProformaItem> items) {
        ProformaItemAdapter adapterList = new ProformaItemAdapter(items, context, 1);
        rv_list.setAdapter(adapterList);
        rv_list.setLayoutManager(new LinearLayoutManager(context));
        adapterList.notifyDataSetChanged();
    }

    /**
     * Shows the position as a 1-based line number, so adapter position 0 is shown as "1".
     */
    public void setLine() {
        tv_line.setText(String.valueOf(getAdapterPosition() + 1));
    }

    /**
     * A value of 0 shows the line number on a gray_50 background. Any other value hides the
     * number, shows tv_img and uses green_50.
     */
    public void setBackground(int background) {
        if (background == 0) {
            tv_line.setVisibility(View.VISIBLE);
            tv_img.setVisibility(View.GONE);
            container.setBackgroundColor(context.getResources().getColor(R.color.gray_50));
        } else {
            tv_line.setVisibility(View.GONE);
            tv_img.setVisibility(View.VISIBLE);
            container.setBackgroundColor(context.getResources().getColor(R.color.green_50));
        }
    }

    public void setCode(String code) {
        tv_code.setText(code == null ? "" : code);
    }

    public void setDescription(String description) {
        tv_description.setText(description == null ? "" : description);
    }

    public void setQuantity(Double quantity) {
        tv_quantity.setText(PatternFormatUtility.NUMBER_FORMAT(quantity));
    }

    public void setPrice_unit(Double price_unit, ArrayList<ItemTax> tax_list, Boolean applyIva) {
        tv_price_unit.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(Utility.CALCULATE_PRICE_IVA(tax_list, price_unit, applyIva)));
    }

    /**
     * The tax-adjusted unit price is multiplied by quantity. For example, an adjusted price of
     * 11.5 and a quantity of 2 gives 23.0. Because quantity is a boxed Double, it must be non-null
     * here or unboxing throws a NullPointerException.
     */
    public void setPrice_total(Double price_total, Double quantity, Boolean applyIva, ArrayList<ItemTax> tax_list) {
        Double total_price = Utility.CALCULATE_PRICE_IVA(tax_list, price_total, applyIva) * quantity;
        tv_price_total.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(total_price));
    }

    /**
     * Only an exact value of 1 gives the taxed label. Every other value, including 0, shows the
     * exempt label.
     */
    public void setTv_apply_iva(float apply_iva) {
        tv_apply_iva.setText(apply_iva == 1 ? R.string.taxed_short : R.string.exempt_short);
    }

    /**
     * A status of 0 makes the toolbar INVISIBLE rather than GONE, so the card keeps its space for
     * the toolbar.
     */
    public void setToolbarCard(int status) {
        toolbarCard.setVisibility(status == 0 ? View.INVISIBLE : View.VISIBLE);
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The (byte) 0 and null arguments are passed as given. Returning false reports the menu
        // click as not consumed.
        if (item.getItemId() == R.id.item_add) {
            listener.onProformaItemAddProduct(getAdapterPosition(), (byte) 0, null);
        }

        return false;
    }
}
