/*
 * Shows a list of ServiceTitle names as editable rows, each with a delete button, and reports
 * edits, additions and deletions to an OnAdapterServiceTitle listener instead of changing the list
 * itself. The last row acts as a blank entry row: typing into it asks the listener to add a row,
 * and its delete button is hidden. Each ViewHolder attaches one TextWatcher for its whole
 * lifetime, so onBindViewHolder toggles the holder's isBinding flag around setText to keep
 * rebinding from being reported as user edits.
 */
package com.teltevo.tallerbike.adapter.setting;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.review.OnAdapterServiceTitle;
import com.teltevo.tallerbike.model.review.ServiceTitle;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

public class AdapterServiceTitle extends RecyclerView.Adapter<AdapterServiceTitle.ViewHolder> {

    private ArrayList<ServiceTitle> item;
    private OnAdapterServiceTitle listener;

    public AdapterServiceTitle(ArrayList<ServiceTitle> item, OnAdapterServiceTitle listener) {
        this.item = item;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_service_title, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The watcher acts only while isBinding is true, so the flag is cleared before setText and
        // set again afterwards; otherwise every rebind would fire add, delete and change
        // callbacks.
        holder.isBinding = false;
        holder.settxt_name(item.get(position).getName());
        // Hides delete on the last row only: with 3 items, position 2 gets INVISIBLE and positions
        // 0 and 1 get VISIBLE.
        holder.setBtni_delete(position, item != null ? item.size() : 0);
        holder.isBinding = true;
    }

    @Override
    public int getItemCount() {
        return item != null ? item.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private boolean isBinding = false;
        private EditText txt_name;
        private ImageButton btni_delete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            btni_delete = itemView.findViewById(R.id.btni_delete);
            btni_delete.setOnClickListener(this);
            txt_name.addTextChangedListener(getTextWatcher());
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btni_delete:
                    if(listener != null)
                        listener.onAdapterServiceTitleDelete(getAdapterPosition());
                    break;
            }
        }

        public void settxt_name(String text_name) {
            txt_name.setText(text_name);
        }

        private TextWatcher getTextWatcher(){
            return new TextWatcher(){

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(isBinding){
                        // Writing in the last row adds a new row; clearing the second-to-last row removes the trailing one
                        if(getAdapterPosition() == (item != null ? item.size() - 1 : 0)){
                            if(!Utility.IS_EMPTY_OR_NULL(txt_name.getText().toString().trim())){
                                if(listener != null){
                                    listener.onAdapterServiceTitleAdd();
                                    // Once a row has been added after this one, it is no longer
                                    // last, so its delete button is shown.
                                    btni_delete.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        else{
                            // With 4 items, clearing row 2 asks the listener to delete row 3, the
                            // trailing blank row, and hides row 2's delete button because it
                            // becomes the last row.
                            if(Utility.IS_EMPTY_OR_NULL(txt_name.getText().toString().trim()) && getAdapterPosition() == ((item != null ? item.size() - 2 : 0))){
                                if(listener != null){
                                    listener.onAdapterServiceTitleDelete(getAdapterPosition() + 1);
                                    btni_delete.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                        // Runs after any add or delete, so every edit made after binding reports
                        // the trimmed text for this row's current position.
                        if(listener != null)
                            listener.onAdapterServiceTitleChange(getAdapterPosition(), txt_name.getText().toString().trim());
                    }
                }
            };
        }

        public void setBtni_delete(int i, int n){
            btni_delete.setVisibility(i == n - 1 ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
