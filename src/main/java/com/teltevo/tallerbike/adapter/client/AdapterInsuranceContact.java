/*
 * Lists insurance contacts as cards, and an entry with id 0 is drawn as an add button instead of a
 * contact. onBindViewHolder sets the four text fields first. setIbtm_add then switches between the
 * add-button form and the contact form, and shows the delete toolbar only on the selected contact.
 * Taps and menu picks reach the listener as adapter positions only, so the listener looks up the
 * item in its own list.
 */
package com.teltevo.tallerbike.adapter.client;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.client.OnAdapterInsuranceContact;
import com.teltevo.tallerbike.model.client.InsuranceContact;

import java.util.ArrayList;

public class AdapterInsuranceContact extends RecyclerView.Adapter<AdapterInsuranceContact.ViewHolder> {

    /**
     * Package-private and held by reference, so the owner can change it directly but must then
     * notify the adapter.
     */
    ArrayList<InsuranceContact> items;
    private OnAdapterInsuranceContact listener;

    public AdapterInsuranceContact(ArrayList<InsuranceContact> items, OnAdapterInsuranceContact listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_insurance_contact, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setTv_name_insure(items.get(position).getName());
        holder.setTv_email(items.get(position).getEmail());
        holder.setTv_phone(items.get(position).getPhone());
        holder.setTv_birthdate(items.get(position).getBirthdate());
        // Runs after the text setters. The item's id picks the form, and Is_select decides whether
        // the toolbar shows.
        holder.setIbtm_add(items.get(position).getId(),items.get(position).Is_select());
    }

    @Override
    public int getItemCount() {
        return items!=null?items.size():0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Toolbar.OnMenuItemClickListener {
        private TextView tv_name;
        private TextView tv_email;
        private TextView tv_phone;
        private TextView tv_birthdate;
        private Button btn_add;
        private Toolbar toolbarCard;
        private LinearLayout ly_header;
        private LinearLayout ly_body;
        public ViewHolder(View v) {
            super(v);

            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_email = (TextView) v.findViewById(R.id.tv_email);
            tv_phone = (TextView) v.findViewById(R.id.tv_phone);
            tv_birthdate = (TextView) v.findViewById(R.id.tv_birthdate);
            btn_add = (Button) v.findViewById(R.id.btn_add);
            toolbarCard = (Toolbar) v.findViewById(R.id.toolbarCard);
            ly_header = (LinearLayout) v.findViewById(R.id.ly_header);
            ly_body = (LinearLayout) v.findViewById(R.id.ly_body);

            // The delete menu is inflated once when the holder is created, not on every bind.
            toolbarCard.inflateMenu(R.menu.menu_delete);

            toolbarCard.setOnMenuItemClickListener(this);
            btn_add.setOnClickListener(this);
            // The button and the whole card share one listener, and onClick tells them apart by
            // view id.
            v.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Any view other than btn_add is the card itself, and a tap on it is treated as
            // selecting the contact.
            if(view.getId()!=R.id.btn_add){
                if (listener != null) {
                    listener.onClickSelectAdapterInsuranceContact(getAdapterPosition());
                }
            }else {
                if (listener != null) {
                    listener.onClickAddAdapterInsuranceContact(getAdapterPosition());
                }
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            if(menuItem.getItemId() == R.id.item_delete){
                if (listener != null) {
                    listener.onClickDeleteAdapterInsuranceContact(getAdapterPosition());
                }
            }
            // Returns false even after the delete callback, so the menu click is reported as not
            // consumed.
            return false;
        }

        public void setTv_name_insure(String name_insure) {
            this.tv_name.setText(name_insure);
        }
        public void setTv_email(String email) {
            this.tv_email.setText(email);
        }
        public void setTv_phone(String phone) {
            this.tv_phone.setText(phone);
        }
        public void setTv_birthdate(String tv_birthdate) {
            this.tv_birthdate.setText(tv_birthdate);
        }

        public void setIbtm_add(int id, boolean isSelect) {
            // An id of 0 marks the add placeholder: only the button shows and both contact
            // sections are hidden, even though their texts were set. For example, with items [id
            // 0, id 12 selected], the first row is the add button and the second shows header,
            // body and toolbar.
            if(id==0){
                btn_add.setVisibility(View.VISIBLE);
                ly_header.setVisibility(View.GONE);
                ly_body.setVisibility(View.GONE);
            }else {
                btn_add.setVisibility(View.GONE);
                ly_header.setVisibility(View.VISIBLE);
                ly_body.setVisibility(View.VISIBLE);
                // Both selection branches set the toolbar, so a recycled contact card does not
                // keep the toolbar of a contact that was selected before.
                if(isSelect){
                    toolbarCard.setVisibility(View.VISIBLE);
                }else {
                    toolbarCard.setVisibility(View.GONE);
                }
            }
        }

    }
}
