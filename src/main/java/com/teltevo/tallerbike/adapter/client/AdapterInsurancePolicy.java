/*
 * Lists insurance policies as cards, and an entry with id 0 is drawn as an add button.
 * onBindViewHolder sets the policy name first. setIbtm_add then chooses between the add button and
 * the name, and a toolbar appears only on the selected policy. Card taps, the add button and menu
 * items go to the listener. Every callback except the add button's carries the adapter position.
 */
package com.teltevo.tallerbike.adapter.client;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.client.OnAdapterInsurancePolicy;
import com.teltevo.tallerbike.model.Insurance;

import java.util.ArrayList;

public class AdapterInsurancePolicy extends RecyclerView.Adapter<AdapterInsurancePolicy.ViewHolder> {

    ArrayList<Insurance> items;
    private OnAdapterInsurancePolicy listener;

    public AdapterInsurancePolicy(ArrayList<Insurance> items, OnAdapterInsurancePolicy listener) {

        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_insurance_policy, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setTv_name_insure(items.get(position).getName());
        holder.setIbtm_add(items.get(position).getId(),items.get(position).Is_select());
    }

    @Override
    public int getItemCount() {
        return items!=null?items.size():0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Toolbar.OnMenuItemClickListener {
        private TextView tv_name_insure;
        private Button btn_add;
        private Toolbar toolbarCard;
        public ViewHolder(View v) {
            super(v);
            tv_name_insure = (TextView) v.findViewById(R.id.tv_name_insure);
            btn_add = (Button) v.findViewById(R.id.btn_add);
            toolbarCard = (Toolbar) v.findViewById(R.id.toolbarCard);
            // The menu is inflated once per holder when it is created, not on each bind.
            toolbarCard.inflateMenu(R.menu.menu_delete);

            toolbarCard.setOnMenuItemClickListener(this);
            btn_add.setOnClickListener(this);
            v.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Any view other than btn_add is the card itself, and a tap on it selects the policy.
            if(view.getId()!=R.id.btn_add){
                if (listener != null) {
                    listener.onClickSelectAdapterInsurancePolicy(getAdapterPosition());
                }
            }else {
                if (listener != null) {
                    // The add callback carries no position, since the placeholder stands for no
                    // policy.
                    listener.onClickAddAdapterInsurancePolicy();
                }
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.item_delete:
                    if (listener != null) {
                        listener.onClickDeleteAdapterInsurancePolicy(getAdapterPosition());
                    }
                    break;
                // Edit uses the same callback as a card tap, so the listener handles both cases
                // alike.
                case R.id.item_edit:
                    if (listener != null) {
                        listener.onClickSelectAdapterInsurancePolicy(getAdapterPosition());
                    }
                    break;
            }

            // Returns false after any callback, so the menu click is reported as not consumed.
            return false;
        }

        public void setTv_name_insure(String name_insure) {
            this.tv_name_insure.setText(name_insure);
        }

        public void setIbtm_add(int id, boolean isSelect) {
            // An id of 0 marks the add placeholder: the button shows, and the name and toolbar are
            // hidden. Every path here sets the toolbar's visibility, so a recycled card never
            // keeps the toolbar of an earlier row. For example, a policy with id 5 that is not
            // selected shows only its name.
            if(id==0){
                btn_add.setVisibility(View.VISIBLE);
                tv_name_insure.setVisibility(View.GONE);
                toolbarCard.setVisibility(View.GONE);
            }else {
                btn_add.setVisibility(View.GONE);
                tv_name_insure.setVisibility(View.VISIBLE);
                if(isSelect){
                    toolbarCard.setVisibility(View.VISIBLE);
                }else {
                    toolbarCard.setVisibility(View.GONE);
                }
            }
        }

    }
}
