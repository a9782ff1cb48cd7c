/*
 * Lists email addresses as alternating-colour cards and reports a row's position to an
 * OnAdapterEmail listener when it is tapped.
 */
package com.teltevo.tallerbike.adapter.electronicBilling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.electronicBilling.OnAdapterEmail;

import java.util.ArrayList;

public class AdapterEmail extends RecyclerView.Adapter<AdapterEmail.Holder> {

    private ArrayList<String> items;
    private OnAdapterEmail listener;
    private Context context;

    public AdapterEmail(ArrayList<String> items, OnAdapterEmail listener, Context context) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_email, parent, false);
        return new Holder(v);
    }

    @Override

    public void onBindViewHolder(Holder holder, int position) {
        holder.setEmail(items.get(position));
        // Even rows are white and odd rows blue_50, set on each bind so recycled cards get the
        // right colour.
        holder.container.setCardBackgroundColor(context.getResources().getColor(position % 2 == 0 ? R.color.white : R.color.blue_50));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_email;
        private ImageButton ibtn_delete;
        private CardView container;

        public Holder(View v) {
            super(v);
            tv_email = (TextView) v.findViewById(R.id.tv_email);
            ibtn_delete = (ImageButton) v.findViewById(R.id.ibtn_delete);
            container = (CardView) v.findViewById(R.id.container);

            ibtn_delete.setOnClickListener(this);
            // The delete button and the whole row both use this holder as their click handler, so
            // either tap ends up in the same callback.
            v.setOnClickListener(this);
        }

        public void setEmail(String email) {
            tv_email.setText(email);
        }

        @Override
        public void onClick(View v) {
            // Reports only the adapter position, not which view was tapped.
            if (listener != null)
                listener.onClickEmailDelete(getAdapterPosition());
        }
    }
}
