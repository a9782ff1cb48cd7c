/*
 * Shows phone numbers as buttons in a RecyclerView. The click listener lives on the adapter and is
 * copied into each holder every time it is bound, so a listener set after rows appear reaches them
 * only once they are rebound. A tap on a number's button reports the button view and the row's
 * adapter position.
 */
package com.teltevo.tallerbike.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.model.client.Phone;

import java.util.ArrayList;

public class PhoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    ArrayList<Phone> items;

    public OnItemClickListener mItemClickListener;

    public PhoneAdapter(ArrayList<Phone> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.phone_item, parent, false);
        return new PhoneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PhoneViewHolder.
        PhoneViewHolder phoneViewHolder = (PhoneViewHolder) holder;
        phoneViewHolder.setPhone(items.get(position).getNumber(), items.get(position).getExtension());
        phoneViewHolder.setOnItemClickListener(mItemClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }


    //ViewHolder
    public class PhoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final Button btn_phone;
        private OnItemClickListener mItemClickListener;

        public PhoneViewHolder(View itemView) {
            super(itemView);

            btn_phone = itemView.findViewById(R.id.btn_phone);
            // Only the button listens, so the view passed to onItemClick is that button, not the
            // row.
            btn_phone.setOnClickListener(this);
        }

        public void setPhone(String number, String extension) {
            // A null number becomes empty text. For number "555" and extension "12" the text is
            // "555 Ext: 12", and a blank or whitespace-only extension adds nothing. The extension
            // is trimmed only for the check, so " 12" prints with its leading space.
            String textPhone = "";
            textPhone += number == null ? "" : number;
            if (extension == null || extension.trim().equals("")) {
                textPhone += "";
            } else {
                textPhone += " Ext: " + extension;
            }

            btn_phone.setText(textPhone);
        }

        public void setOnItemClickListener(OnItemClickListener itemClickListener) {
            mItemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }

    }
}
