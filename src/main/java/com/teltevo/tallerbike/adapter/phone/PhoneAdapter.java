/*
 * Shows a list of Phone entries as rows with only the number, for picking a number. Each row
 * passes the number string of the tapped entry to the listener set through
 * setOnPhoneClickListener. A null list gives zero rows, and a null number is shown as empty text.
 */
package com.teltevo.tallerbike.adapter.phone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.model.client.Phone;

import java.util.ArrayList;

public class PhoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<Phone> items;
    OnPhoneClickListener listener;

    public PhoneAdapter(ArrayList<Phone> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_item, parent, false);
        return new PhoneViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PhoneViewHolder holder_phone = (PhoneViewHolder)holder;
        // Only the number is bound; other fields of Phone are not shown.
        holder_phone.setName(items.get(position).getNumber());
    }

    @Override
    public int getItemCount() {
        return items != null? items.size(): 0;
    }

    public void setOnPhoneClickListener(OnPhoneClickListener listener){
        this.listener = listener;
    }

    public class PhoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private final Button btn_phone;

        public PhoneViewHolder(@NonNull View view) {
            super(view);
            btn_phone = view.findViewById(R.id.btn_phone);
            // The click is taken on the whole row view and on btn_phone.
            view.setOnClickListener(this);
            btn_phone.setOnClickListener(this);
        }

        public void setName(String name) {
            btn_phone.setText(name == null? "" : name);
        }

        @Override
        public void onClick(View view) {
            // The listener gets only the number string, found at the holder's current adapter
            // position. Taps on the row and on the button give the same call, so they cannot be
            // told apart.
            if (listener != null) {
                listener.onPhoneClick(items.get(getAdapterPosition()).getNumber());
            }
        }
    }

    public interface OnPhoneClickListener{
        void onPhoneClick(String phone);
    }

}
