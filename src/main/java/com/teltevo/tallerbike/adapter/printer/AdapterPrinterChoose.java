/*
 * Lists printers for the user to pick one, highlighting each PrinterDevice whose selected flag is
 * set, and reports taps to an OnAdapterPrinterChoose listener by adapter position. The selection
 * state lives in the items and the adapter only reads it while binding. The caller must change the
 * flags and refresh the list for the highlight to move.
 */
package com.teltevo.tallerbike.adapter.printer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.printer.OnAdapterPrinterChoose;
import com.teltevo.tallerbike.model.printer.PrinterDevice;

import java.util.ArrayList;

public class AdapterPrinterChoose extends RecyclerView.Adapter<AdapterPrinterChoose.ViewHolder> {

    private ArrayList<PrinterDevice> items;
    private OnAdapterPrinterChoose listener;

    public AdapterPrinterChoose(ArrayList<PrinterDevice> items, OnAdapterPrinterChoose listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public AdapterPrinterChoose.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_printer_choose, parent, false);
        return new AdapterPrinterChoose.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterPrinterChoose.ViewHolder holder, int position) {
        // One selected flag drives both the check mark and the card colour, so the two always
        // agree.
        holder.setContainer(items.get(position).isSelected());
        holder.setTv_name(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        //Declaracion
        private CardView container;
        private TextView tv_name;
        private ImageView img_checked;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            //Referencias
            container = (CardView) itemView.findViewById(R.id.container);
            tv_name= itemView.findViewById(R.id.tv_name);
            img_checked= itemView.findViewById(R.id.img_checked);


            //Lister
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (listener != null){
                // The adapter changes no selection itself, and what a tap does is left to the
                // listener.
                listener.onClickPrinter(getAdapterPosition());
            }
        }

        public void setTv_name(String name) {
            this.tv_name.setText(name);
        }


        public void setContainer(Boolean selected) {
            // Selected rows show the check mark on a green_100 card. Unselected rows hide it with
            // GONE on a white card.
            this.img_checked.setVisibility(selected?View.VISIBLE:View.GONE);
            container.setCardBackgroundColor(GlobalContext.getInstance().getResources().getColor(selected?R.color.green_100:R.color.white));
        }
    }
}
