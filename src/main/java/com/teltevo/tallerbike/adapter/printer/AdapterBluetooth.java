/*
 * Lists Bluetooth devices in a RecyclerView, one card per device showing its name and address, and
 * reports taps through the OnAdapertBluetooth listener. The adapter keeps the device list and
 * listener given at construction. Each ViewHolder binds one row and forwards clicks by adapter
 * position, so the caller looks the device up in its own list.
 */
package com.teltevo.tallerbike.adapter.printer;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.printer.OnAdapertBluetooth;

import java.util.ArrayList;

public class AdapterBluetooth extends RecyclerView.Adapter<AdapterBluetooth.ViewHolder> {

    private ArrayList<BluetoothDevice> items;
    private OnAdapertBluetooth listener;

    public AdapterBluetooth(ArrayList<BluetoothDevice> items, OnAdapertBluetooth listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public AdapterBluetooth.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bluetooth, parent, false);
        return new AdapterBluetooth.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterBluetooth.ViewHolder holder, int position) {
        // Cards alternate colour by position: even rows are white and odd rows blue_50. For
        // example, position 3 gives 3 % 2 = 1, so that card is blue_50.
        holder.setContainer(position);
        holder.tv_name.setText(items.get(position).getName());
        holder.tv_address.setText(items.get(position).getAddress());
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list rather than failing.
        return items != null ? items.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        //Declaracion
        private CardView container;
        private TextView tv_address;
        private TextView tv_name;

        public ViewHolder(View itemView) {
            super(itemView);

            //Referencias
            container = itemView.findViewById(R.id.container);
            tv_address= itemView.findViewById(R.id.tv_address);
            tv_name= itemView.findViewById(R.id.tv_name);

            //Lister
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null){
                // Only the position is passed, and the listener resolves it against the same list
                // it gave the adapter.
                listener.onAdapertBluetooth(getAdapterPosition());
            }
        }

        public void setContainer(int position) {
            container.setCardBackgroundColor(GlobalContext.getInstance().getResources().getColor(position % 2 == 0 ? R.color.white : R.color.blue_50));
        }
    }
}
