/*
 * Shows a list of Phone entries as rows, each with a button carrying the number and an action
 * button whose kind is fixed by the action_type given at construction. onBindViewHolder writes the
 * number into each row and applies the same action mode to it. A tap on the number, delete or call
 * button goes to the listener set through setOnPhoneClickListener, together with the Phone, its
 * position and the tapped view. The list is kept by reference, so changes to it show only after
 * the caller notifies the adapter.
 */
package com.teltevo.tallerbike.adapter.phone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.model.client.Phone;

import java.util.ArrayList;

public class AddPhoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<Phone> items;
    OnPhoneClickListener listener;
    /**
     * Row mode for every row: 1 or 2 shows delete and hides call, 3 shows call and hides delete,
     * and any other value leaves both as the layout inflated them.
     */
    int action_type;

    public AddPhoneAdapter(ArrayList<Phone> items, int action_type) {
        this.items = items;
        this.action_type = action_type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_item_add, parent, false);
        return new AddPhoneAdapter.PhoneViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AddPhoneAdapter.PhoneViewHolder holder_phone = (AddPhoneAdapter.PhoneViewHolder) holder;
        // A null number is shown as empty text by setName.
        holder_phone.setName(items.get(position).getNumber());
        holder_phone.setAction(action_type);
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows, so the adapter can be created before data arrives.
        return items != null ? items.size() : 0;
    }

    public void setOnPhoneClickListener(OnPhoneClickListener listener) {
        this.listener = listener;
    }

    public class PhoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private final Button btn_phone;
        private final ImageButton ibtn_delete;
        private final ImageButton ibtn_call;

        public PhoneViewHolder(@NonNull View view) {
            super(view);
            btn_phone = view.findViewById(R.id.btn_phone);
            ibtn_delete = view.findViewById(R.id.ibtn_delete);
            ibtn_call = view.findViewById(R.id.ibtn_call);
            btn_phone.setOnClickListener(this);
            ibtn_delete.setOnClickListener(this);
            ibtn_call.setOnClickListener(this);
        }

        public void setName(String name) {
            btn_phone.setText(name == null ? "" : name);
        }

        /**
         * The mode comes from the adapter-wide field, so recycled holders always get the same
         * visibility again.
         */
        private void setAction(int action_type) {
            switch (action_type) {
                case 1:
                case 2:
                    ibtn_delete.setVisibility(View.VISIBLE);
                    ibtn_call.setVisibility(View.GONE);
                    break;
                case 3:
                    ibtn_call.setVisibility(View.VISIBLE);
                    ibtn_delete.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            // The position is NO_POSITION while the row is being removed or rebound, and the guard
            // keeps items.get from being called with it. Passing the view lets the listener
            // compare it against the three buttons to tell which action was chosen.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onPhoneClick(items.get(position), position, view);
            }
        }
    }

    public interface OnPhoneClickListener {
        void onPhoneClick(Phone phone, int position, View view);
    }

}
