/*
 * Binds one product row of a proforma list: photo, name, company, untaxed price, tax-inclusive
 * price, quantity, total, add/delete buttons and a tax switch or label. Edits to price or quantity
 * go through a watcher to saveData, while edits to the tax-inclusive price go to saveDataSutTotal.
 * Both refresh the other price field and the total, then report price, quantity, an added flag and
 * the switch state to the OnProductItemListener. The public onBind flag silences watchers and the
 * switch while the holder writes its own fields. setTax_list should come before setPrices, since
 * every tax calculation reads tax_list.
 */
package com.teltevo.tallerbike.holder.proforma;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.proforma.OnProductItemListener;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.model.service.ItemTax;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.snackbar.Snackbar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * One instance handles the tax switch and both row buttons.
 */
public class ProductItemHolder  extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{

    private TextView tv_name,tv_total,tv_company_name,tv_apply_iva;
    private EditText txt_price, txt_price_sub_total,txt_quantity;
    private ImageButton img_delete,img_add;
    private CircleImageView cimg_photo;
    private SwitchCompat sw_apply_iva;
    private OnProductItemListener listener;
    private Context context;
    /**
     * Checked by every watcher and by onCheckedChanged; saveData and saveDataSutTotal raise it
     * around their own writes.
     */
    public boolean onBind;
    /**
     * A null or empty list means the row can't be taxed, and onCheckedChanged refuses to turn the
     * switch on.
     */
    private ArrayList<ItemTax> tax_list;

    public ProductItemHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;

        cimg_photo = itemView.findViewById(R.id.cimg_photo);
        tv_name = itemView.findViewById(R.id.tv_name);
        tv_total = itemView.findViewById(R.id.tv_total);
        tv_company_name = itemView.findViewById(R.id.tv_company_name);
        tv_apply_iva = itemView.findViewById(R.id.tv_apply_iva);
        txt_price = itemView.findViewById(R.id.txt_price);
        txt_price_sub_total = itemView.findViewById(R.id.txt_price_sub_total);
        txt_quantity = itemView.findViewById(R.id.txt_quantity);
        img_delete = itemView.findViewById(R.id.img_delete);
        img_add = itemView.findViewById(R.id.img_add);
        sw_apply_iva = itemView.findViewById(R.id.sw_apply_iva);

        img_delete.setOnClickListener(this);
        img_add.setOnClickListener(this);
        sw_apply_iva.setOnCheckedChangeListener(this);

        // Price and quantity share onKeyUp, so changing either recomputes the row the same way.
        txt_price.addTextChangedListener(onKeyUp());
        txt_quantity.addTextChangedListener(onKeyUp());
        txt_price_sub_total.addTextChangedListener(onKeyUpSubTotal());
        onKeyUp();
    }
    //para que se actualice el precio mientras se esta escribiendo
    public TextWatcher onKeyUp(){
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!onBind){
                    // The position is read when the edit happens, so a recycled holder reports its
                    // current row.
                    saveData(getAdapterPosition());
                }
            }
        };
    }
    public TextWatcher onKeyUpSubTotal(){
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!onBind){
                    saveDataSutTotal(getAdapterPosition());
                }
            }
        };
    }


    public void setPhoto(String photo) {
        // The photo name is appended to a fixed base URL; if loading fails, error_product is
        // shown.
        Glide.with(context)
                .load(ApiConstant.URL_GET_PRODUCTO_PHOTO +  photo)
                .error(R.drawable.error_product)
                .into(cimg_photo);

    }

    public void setName(String name) {
        tv_name.setText(name == null ? "": name);
    }

    public void setCompany_name(String company_name) {
        tv_company_name.setText(company_name == null ? "": company_name);
    }

    public void setAdded(boolean added) {
        img_delete.setVisibility(added ? View.VISIBLE : View.GONE);
        img_add.setVisibility(added ? View.GONE : View.VISIBLE);
    }

    /**
     * The total here is untaxed price times quantity: price 5 and cant 4 show 20, whatever IVA is.
     * Only the tax-inclusive field reflects IVA, where 1 means taxed.
     */
    public void setPrices(Double price,int IVA,Double cant) {
        txt_price.setText(PatternFormatUtility.NUMBER_FORMAT(price));
        txt_price_sub_total.setText(PatternFormatUtility.NUMBER_FORMAT(Utility.CALCULATE_PRICE_IVA(tax_list,price,IVA == 1)));
        tv_total.setText(String.format("%s : %s",context.getString(R.string.total),PatternFormatUtility.CURRENCY_FORMAT_POS(price*cant)));
    }

    public void setQuantity(Double quantity) {
        txt_quantity.setText(PatternFormatUtility.NUMBER_FORMAT(quantity));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning tax on with a null or empty tax_list flips the switch back and shows a toast.
        // That setChecked(false) re-enters this method with isChecked false and runs the
        // recalculation below before the outer call returns.
        if(!onBind){
            switch (buttonView.getId()){
                case R.id.sw_apply_iva:
                   if(isChecked){
                       if(tax_list==null){
                          sw_apply_iva.setChecked(false);
                          Toast.makeText(context,R.string.product_saved_as_tax_exempt,Toast.LENGTH_LONG).show();
                          return;
                       }
                       if(tax_list.size() == 0){
                           sw_apply_iva.setChecked(false);
                           Toast.makeText(context,R.string.product_saved_as_tax_exempt,Toast.LENGTH_LONG).show();
                           return;
                       }
                   }
                    // The total first shown uses the old price. Rewriting txt_price below with
                    // onBind false then fires its watcher, so saveData reports the new switch
                    // state and refreshes the total and tax-inclusive field.
                    Double quantity = Utility.GET_DOUBLE_NUMBER(txt_quantity.getText().toString());
                    Double cost = Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString());
                    tv_total.setText(String.format("%s : %s",context.getString(R.string.total),PatternFormatUtility.CURRENCY_FORMAT_POS(quantity*cost)));

                    // The tax-inclusive amount is kept, and the untaxed price is derived from it
                    // with CALCULATE_TOTAL under the new switch state.
                    this.txt_price.setText(PatternFormatUtility.NUMBER_FORMAT( Utility.CALCULATE_TOTAL(tax_list,Utility.GET_DOUBLE_NUMBER(txt_price_sub_total.getText().toString()),sw_apply_iva.isChecked())));

                    break;
            }
        }
    }

    /**
     * A quantity above 0 marks the row as added and shows the delete button. Zero or negative
     * shows the add button instead.
     */
    private void saveData(int adapterPosition){
  
        // Raised so that rewriting txt_price_sub_total at the end does not fire saveDataSutTotal.
        this.onBind = true;
        boolean added = false;
        Double quantity = Utility.GET_DOUBLE_NUMBER(this.txt_quantity.getText().toString());
        if(quantity>0){
            added = true;
            this.img_delete.setVisibility(View.VISIBLE);
            this.img_add.setVisibility(View.GONE);
        }else{
            this.img_delete.setVisibility(View.GONE);
            this.img_add.setVisibility(View.VISIBLE);
        }

        Double cost = Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString());

        // When checkPrice fails the listener is not told, though the total and tax-inclusive field
        // below are still rewritten.
        if(checkPrice()){
            if(listener!=null)
                listener.onItemProductChanged(adapterPosition,Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString()),quantity, added, sw_apply_iva.isChecked());

        }

        tv_total.setText(String.format("%s : %s",context.getString(R.string.total),PatternFormatUtility.CURRENCY_FORMAT_POS(quantity*cost)));
        txt_price_sub_total.setText(PatternFormatUtility.NUMBER_FORMAT(Utility.CALCULATE_PRICE_IVA(this.tax_list,Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString()),sw_apply_iva.isChecked())));
        this.onBind = false;
    }

    /**
     * Reverse path: the untaxed price is derived from the typed tax-inclusive price, and the total
     * uses that new price.
     */
    private void saveDataSutTotal(int adapterPosition){

        // Keeps the txt_price watcher from calling saveData when the derived price is written.
        this.onBind = true;
        boolean added = false;
        Double quantity = Utility.GET_DOUBLE_NUMBER(this.txt_quantity.getText().toString());
        if(quantity>0){
            added = true;
            this.img_delete.setVisibility(View.VISIBLE);
            this.img_add.setVisibility(View.GONE);
        }else{
            this.img_delete.setVisibility(View.GONE);
            this.img_add.setVisibility(View.VISIBLE);
        }

        Double price = Utility.GET_DOUBLE_NUMBER(txt_price_sub_total.getText().toString());

        this.txt_price.setText(PatternFormatUtility.NUMBER_FORMAT(Utility.CALCULATE_TOTAL(this.tax_list,price,sw_apply_iva.isChecked())));

        if(checkPrice()){
            if(listener!=null)
                listener.onItemProductChanged(adapterPosition,Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString()),quantity, added, sw_apply_iva.isChecked());

        }
        Double cost = Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString());

        tv_total.setText(String.format("%s : %s",context.getString(R.string.total),PatternFormatUtility.CURRENCY_FORMAT_POS(quantity*cost)));
        this.onBind = false;
    }



    /**
     * Any exception from parsing txt_price as a float counts as invalid; the snackbar is anchored
     * to the price field.
     */
    public boolean checkPrice() {
        try{
            Utility.GET_FLOAT_NUMBER(this.txt_price.getText().toString());

        }catch (Exception e){
            Snackbar.make(txt_price,R.string.invalid_price,Snackbar.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Only exactly 1 means taxed. Setting the switch fires onCheckedChanged, which recalculates
     * unless onBind is true at that moment. With editifapplyiva the editable switch is shown;
     * otherwise a read-only label is shown.
     */
    public void setSw_apply_iva(float apply_iva) {
        this.sw_apply_iva.setChecked(apply_iva == 1f);

        if(PermissionUser.isPermission("editifapplyiva")){
            sw_apply_iva.setVisibility(View.VISIBLE);
            tv_apply_iva.setVisibility(View.GONE);
        }else {
            sw_apply_iva.setVisibility(View.GONE);
            tv_apply_iva.setVisibility(View.VISIBLE);
            tv_apply_iva.setText(apply_iva == 1f ? R.string.taxed :R.string.exempt_iva);
        }
    }


    public void setOnProductItemListener(OnProductItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_add:

                    // Adding with a quantity that IS_EMPTY_OR_NULL reports as empty starts it at
                    // 1. With onBind false, that setText also fires the quantity watcher, so
                    // saveData can run twice.
                    if(Utility.IS_EMPTY_OR_NULL(Utility.GET_DOUBLE_NUMBER(this.txt_quantity.getText().toString())))
                        this.txt_quantity.setText(PatternFormatUtility.NUMBER_FORMAT(1));
                    saveData(getAdapterPosition());

                break;

            case R.id.img_delete:

                    // Clearing the quantity and recalculating lets saveData choose the added flag
                    // and buttons from whatever the empty field parses to.
                    this.txt_quantity.setText("");
                    saveData(getAdapterPosition());

                break;
        }
    }

    public void setTax_list(ArrayList<ItemTax> tax_list) {
        // Stored as given and read by every later tax calculation in this holder.
        this.tax_list = tax_list;
    }
}
