/*
 * Shows a list of electronic billing documents as cards, one per ElectronicBilling item, and
 * passes card and menu taps to an OnAdapterElectronicBilling listener. onBindViewHolder reads the
 * item at the bound position and hands each field to a Holder setter. The setters turn ids into
 * display text and colours: the document type, the accepted or rejected state and the confirmation
 * label. The Context given to the constructor is shared by all holders and is used to resolve
 * strings and colours.
 */
package com.teltevo.tallerbike.adapter.electronicBilling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.electronicBilling.OnAdapterElectronicBilling;
import com.teltevo.tallerbike.model.electronicBilling.ElectronicBilling;
import com.teltevo.tallerbike.utility.ElectronicBillingUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

public class AdapterElectronicBilling extends RecyclerView.Adapter<AdapterElectronicBilling.Holder> {

    /**
     * Read again on every bind, so the list's contents at that moment are what the cards show; a
     * null list gives zero rows.
     */
    private ArrayList<ElectronicBilling> items;
    private OnAdapterElectronicBilling listener;
    private Context context;

    public AdapterElectronicBilling(ArrayList<ElectronicBilling> items, OnAdapterElectronicBilling listener, Context context) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_electronic_billing, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Alternates the card background by row parity: row 0 is white, row 1 is blue_50, row 2 is
        // white again.
        holder.setContainer(position % 2 == 0 ? R.color.white : R.color.blue_50);
        holder.setTv_document_type(items.get(position).getDocument_type_id());
        // The invoice number is stored as a number, so it is turned into text before it reaches
        // the TextView.
        holder.setTv_invoice_number(String.valueOf(items.get(position).getInvoice_number()));
        holder.setTv_invoice_number_hacienda(items.get(position).getInvoice_number_hacienda());
        holder.setTv_key_number_hacienda(items.get(position).getKey_number_hacienda());
        // The raw date from the model is formatted before display rather than shown as stored.
        holder.setTv_date(PatternFormatUtility.GET_DATE_FORMAT_US_12(items.get(position).getDate()));
        holder.setTv_status(items.get(position).getState_id());
        // The document type is passed along because the confirmation column depends on it as well
        // as on the confirmation id.
        holder.setTv_confirm(items.get(position).getConfirmation_id(), items.get(position).getDocument_type_id());
        holder.setTv_client(items.get(position).getClient());
        holder.setTv_email(items.get(position).getEmail());
        // Runs after the client and email text are set, so the block is shown or hidden from the
        // same values just written.
        holder.setContainer_client(items.get(position).getClient(), items.get(position).getEmail());
    }

    @Override
    public int getItemCount() {
        // Null-safe, so the RecyclerView sees an empty list instead of failing when no items were
        // given.
        return items != null ? items.size() : 0;
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

        private Toolbar toolbarCard;

        private CardView container;
        private LinearLayout container_client;
        private TextView tv_document_type, tv_invoice_number, tv_invoice_number_hacienda, tv_key_number_hacienda, tv_date, tv_status, tv_confirm,
                tv_client, tv_email;

        public Holder(View v) {
            super(v);
            toolbarCard = (Toolbar) v.findViewById(R.id.toolbarCard);
            // The menu is inflated once per holder in the constructor, so recycled holders keep
            // one copy of the menu items rather than adding more on each bind.
            toolbarCard.inflateMenu(R.menu.menu_electronic_billing);
            toolbarCard.setOnMenuItemClickListener(this);

            container = (CardView) v.findViewById(R.id.container);
            container_client = (LinearLayout) v.findViewById(R.id.container_client);

            tv_document_type = (TextView) v.findViewById(R.id.tv_document_type);
            tv_invoice_number = (TextView) v.findViewById(R.id.tv_invoice_number);
            tv_invoice_number_hacienda = (TextView) v.findViewById(R.id.tv_invoice_number_hacienda);
            tv_key_number_hacienda = (TextView) v.findViewById(R.id.tv_key_number_hacienda);
            tv_date = (TextView) v.findViewById(R.id.tv_date);
            tv_status = (TextView) v.findViewById(R.id.tv_status);
            tv_confirm = (TextView) v.findViewById(R.id.tv_confirm);
            tv_client = (TextView) v.findViewById(R.id.tv_client);
            tv_email = (TextView) v.findViewById(R.id.tv_email);
        }

        public void setContainer(int container_background) {
            container.setCardBackgroundColor(context.getResources().getColor(container_background));
        }

        public void setTv_document_type(int document_type_id) {
            tv_document_type.setText(ElectronicBillingUtility.getDocumentType(document_type_id, context));
        }

        public void setTv_invoice_number(String invoice_number) {
            tv_invoice_number.setText(invoice_number);
        }

        public void setTv_invoice_number_hacienda(String invoice_number_hacienda) {
            tv_invoice_number_hacienda.setText(invoice_number_hacienda);
        }

        public void setTv_key_number_hacienda(String key_number_hacienda) {
            tv_key_number_hacienda.setText(key_number_hacienda);
        }

        public void setTv_date(String date) {
            tv_date.setText(date);
        }

        // state 1 = accepted, anything else = rejected
        public void setTv_status(int state_id) {
            tv_status.setText(context.getString(state_id == 1 ? R.string.accepted_singular : R.string.rejected_singular));
            tv_status.setTextColor(context.getResources().getColor(state_id == 1 ? R.color.green_500 : R.color.orange_500));
        }

        // confirmation only applies to document type 1
        public void setTv_confirm(int confirmation_id, int document_type_id) {
            if (1 == document_type_id) {
                tv_confirm.setText(ElectronicBillingUtility.getConfirm(confirmation_id, context));
                // For type 1 documents, confirmation id 5 is drawn in blue and any other id in
                // red; for example, id 3 gets red text with the label from getConfirm.
                tv_confirm.setTextColor(context.getResources().getColor(confirmation_id == 5 ? R.color.blue_500 : R.color.red_500));
            } else {
                // Every non-type-1 document shows the fixed "does not apply" text in gray,
                // whatever its confirmation id.
                tv_confirm.setText(R.string.does_not_apply);
                tv_confirm.setTextColor(context.getResources().getColor(R.color.gray_600));
            }
        }

        public void setContainer_client(String client, String email) {
            // Hidden only when both values are empty or null; a row with an email but no client
            // still shows the block.
            container_client.setVisibility(Utility.IS_EMPTY_OR_NULL(client) && Utility.IS_EMPTY_OR_NULL(email) ? View.GONE : View.VISIBLE);
        }

        public void setTv_client(String client) {
            tv_client.setText(client);
        }

        public void setTv_email(String email) {
            tv_email.setText(email);
        }

        @Override
        public void onClick(View v) {
            // Sends the tapped view's id along with the row's adapter position, so the listener
            // can tell which control was used on which item.
            if (listener != null)
                listener.onClickAdapterElectronicBilling(v.getId(), getAdapterPosition());
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (listener != null)
                listener.onMenuAdapterElectronicBilling(item.getItemId(), getAdapterPosition());
            // Returns false, so the Toolbar treats the menu click as not consumed after the
            // listener has been told.
            return false;
        }
    }

}
