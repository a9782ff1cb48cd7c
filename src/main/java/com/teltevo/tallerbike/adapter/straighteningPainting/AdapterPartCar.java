/*
 * Lists ServiceItem entries as rows of icon buttons and forwards each click to an OnAdapterPartCar
 * listener as the row position plus an action code. Binding runs a fixed sequence of setters on
 * the holder. setIs_repair first decides which buttons are visible from the repair flag, user
 * permissions, the item's user and proforma ids and the adapter's option. The price, mechanics,
 * products, notes and payment setters then may hide a button for missing permission and colour
 * each one red when its data is missing or green otherwise. Each holder also owns a nested
 * four-column grid that shows only the item's selected reparation states.
 */
package com.teltevo.tallerbike.adapter.straighteningPainting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.StraighteningPainting.OnAdapterPartCar;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.model.straighteningPainting.ServiceReparationState;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

public class AdapterPartCar extends RecyclerView.Adapter<AdapterPartCar.PartCarViewHolder>{

    private ArrayList<ServiceItem> items;
    private OnAdapterPartCar listener;
    /**
     * Read in setIs_repair; a value of 0 hides the status, mechanics, products and payment buttons
     * on every row.
     */
    private Byte option;

    public AdapterPartCar(ArrayList<ServiceItem> items, OnAdapterPartCar listener, Byte option) {
        this.items = items;
        this.listener = listener;
        this.option = option;
    }

    @NonNull
    @Override
    public PartCarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parts_car, parent, false);
        return new PartCarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PartCarViewHolder holder, int position) {
        holder.tv_part_car.setText(items.get(position).getName());
        // setIs_repair must run before setCurrent_price and setCurrent_total_products: it may set
        // the price and products buttons visible, and those setters then hide them again when
        // permission is missing, so reversing the order would show them without permission.
        holder.setIs_repair(items.get(position).is_repair(), items.get(position).getUser_id(),items.get(position).getProform_item_id());
        holder.setCurrent_price(items.get(position).getPrice());
        holder.setCurrent_total_mechanics(items.get(position).getTotal_mechanics());
        holder.setCurrent_total_products(items.get(position).getTotal_products());
        holder.setStatus(items.get(position).getStatus());
        holder.setNotesServices(items.get(position).getNotes());
        holder.setPaymentToMechanic(items.get(position).getMechanic_payment());

        // Copies only the selected states into this holder's own list; see
        // setItemsReparatioStates.
        holder.setItemsReparatioStates(items.get(position).getReparation_states());

        holder.pw_loading.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class PartCarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private LinearLayout ly_car;
        private TextView tv_part_car;
        private ImageButton ibtn_price;
        private ImageButton ibtn_status;
        private ImageButton ibtn_mechanics;
        private ImageButton ibtn_products;
        private ImageButton ibtn_service_notes;
        private ImageButton ibtn_show_item;
        private ImageButton ibtn_payment;
        private ImageButton ibtn_add_product_cero;
        private RecyclerView rv_reparation_states;
        /**
         * Owned by this holder and handed to the nested adapter once; it is refilled in place and
         * never replaced, so the nested adapter keeps seeing the same list.
         */
        private ArrayList<ServiceReparationState> itemsReparationStates;
        private AdapterServiceReparationStateSelected adapter;
        private ProgressWheel pw_loading;

        private PartCarViewHolder(View itemView) {
            super(itemView);
            ly_car = itemView.findViewById(R.id.ly_car);
            tv_part_car = itemView.findViewById(R.id.tv_part_car);
            ibtn_price = itemView.findViewById(R.id.ibtn_price);
            ibtn_status = itemView.findViewById(R.id.ibtn_status);
            ibtn_mechanics = itemView.findViewById(R.id.ibtn_mechanics);
            ibtn_products = itemView.findViewById(R.id.ibtn_products);
            ibtn_service_notes = itemView.findViewById(R.id.ibtn_service_notes);
            ibtn_show_item = itemView.findViewById(R.id.ibtn_show_item);
            ibtn_payment = itemView.findViewById(R.id.ibtn_payment);
            ibtn_add_product_cero = itemView.findViewById(R.id.ibtn_add_product_cero);
            rv_reparation_states = itemView.findViewById(R.id.rv_reparation_states);

            itemsReparationStates = new ArrayList<>();
            adapter = new AdapterServiceReparationStateSelected(itemsReparationStates);
            rv_reparation_states.setAdapter(adapter);
            // Four columns, so the selected states wrap onto a new line after every fourth one.
            rv_reparation_states.setLayoutManager(new GridLayoutManager(itemView.getContext(), 4));

            ibtn_price.setOnClickListener(this);
            ibtn_status.setOnClickListener(this);
            ibtn_mechanics.setOnClickListener(this);
            ibtn_products.setOnClickListener(this);
            ibtn_service_notes.setOnClickListener(this);
            ibtn_show_item.setOnClickListener(this);
            ibtn_payment.setOnClickListener(this);
            ibtn_add_product_cero.setOnClickListener(this);

            pw_loading = itemView.findViewById(R.id.pw_loading);
            // A tap on the row itself, outside the buttons, reaches the default branch of onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Action codes sent to the listener: 1 price, 2 status, 3 mechanics, 4 products, 5
            // notes, 6 show item, 7 payment, 8 add product cero.
            switch (v.getId()){
                case R.id.ibtn_price:
                    listener.onClickAdapterPartCar(getAdapterPosition(), (byte) 1);
                    break;
                case R.id.ibtn_status:
                    listener.onClickAdapterPartCar(getAdapterPosition(), (byte) 2);
                    break;
                case R.id.ibtn_mechanics:
                    listener.onClickAdapterPartCar(getAdapterPosition(), (byte) 3);
                    break;
                case R.id.ibtn_products:
                    listener.onClickAdapterPartCar(getAdapterPosition(), (byte) 4);
                    break;
                case R.id.ibtn_service_notes:
                    listener.onClickAdapterPartCar(getAdapterPosition(), (byte) 5);
                    break;
                case R.id.ibtn_show_item:
                    listener.onClickAdapterPartCar(getAdapterPosition(), (byte) 6);
                    break;
                case R.id.ibtn_payment:
                    listener.onClickAdapterPartCar(getAdapterPosition(), (byte) 7);
                    break;
                case R.id.ibtn_add_product_cero:
                    listener.onClickAdapterPartCar(getAdapterPosition(), (byte) 8);
                    break;
                default:
                    // A row tap is forwarded as code 6, like the show-item button, but only for a
                    // still-bound row whose item id is 0; taps on rows with any other id do
                    // nothing.
                    int position = getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION && items.get(position).getId() == 0)
                        listener.onClickAdapterPartCar(position, (byte) 6);
                    break;
            }
        }

        public void setIs_repair(boolean is_repair, int user_id,int proform_item_id){

            if(PermissionUser.isPermission("editstatusrepairservices")){
                if(is_repair)
                    ibtn_status.setVisibility(View.VISIBLE);
            }
            if(is_repair) {

                ibtn_price.setVisibility(View.VISIBLE);
                ibtn_add_product_cero.setVisibility(View.GONE);
                ibtn_mechanics.setVisibility(View.VISIBLE);
                ibtn_products.setVisibility(View.VISIBLE);
                ibtn_status.setVisibility(View.VISIBLE);
                ibtn_service_notes.setVisibility(View.VISIBLE);
                ibtn_payment.setVisibility(View.VISIBLE);


                // For a repair item, the status button ends visible only when user_id equals the
                // id from getUser_2 or the permission checked next is granted; another user's item
                // without that permission has it gone.
                if(user_id != GlobalContext.getInstance().getUser_2().getId())
                    ibtn_status.setVisibility(View.GONE);

                if(PermissionUser.isPermission("editstatusrepairservices")){
                    ibtn_status.setVisibility(View.VISIBLE);
                }

                // Payment is shown for repair items only with this permission, overriding the
                // VISIBLE set above.
                if(PermissionUser.isPermission("seepaymentoflabortomechanics")){
                    ibtn_payment.setVisibility(View.VISIBLE);
                }else{
                    ibtn_payment.setVisibility(View.GONE);
                }

            }else {
                // Non-repair items hide every action button except show item, which setIs_repair
                // never changes.
                ibtn_price.setVisibility(View.GONE);
                ibtn_add_product_cero.setVisibility(View.GONE);
                ibtn_mechanics.setVisibility(View.GONE);
                ibtn_products.setVisibility(View.GONE);
                ibtn_status.setVisibility(View.GONE);
                ibtn_payment.setVisibility(View.GONE);
                ibtn_service_notes.setVisibility(View.GONE);
            }

            // A nonzero proforma item id re-shows price and add product cero whatever the repair
            // flag is; for example, is_repair false, proform_item_id 5 and option 1 leave only
            // those two plus show item visible, before setCurrent_price applies its permission
            // check.
            if(proform_item_id != 0){
                ibtn_price.setVisibility(View.VISIBLE);
                ibtn_add_product_cero.setVisibility(View.VISIBLE);
            }

            // Runs last, so option 0 overrides the repair flag and permissions for these four
            // buttons; price, notes and add product cero keep what was decided above.
            if(option == 0){
                ibtn_status.setVisibility(View.GONE);
                ibtn_mechanics.setVisibility(View.GONE);
                ibtn_products.setVisibility(View.GONE);
                ibtn_payment.setVisibility(View.GONE);
            }
        }

        public void setStatus(int status){
            // Any status other than the three constants gets the pending look.
            switch (status){
                case ServiceItem.STATUS_PENDING:
                    ibtn_status.setBackgroundResource(R.drawable.selectable_transparent_border_red);
                    ibtn_status.setImageResource(R.drawable.ic_service_item_pending);
                    break;
                case ServiceItem.STATUS_WORKING:
                    ibtn_status.setBackgroundResource(R.drawable.selectable_transparent_border_blue);
                    ibtn_status.setImageResource(R.drawable.ic_service_item_working);
                    break;
                case ServiceItem.STATUS_END:
                    ibtn_status.setBackgroundResource(R.drawable.selectable_transparent_border_accent);
                    ibtn_status.setImageResource(R.drawable.ic_service_item_end);
                    break;
                default:
                    ibtn_status.setBackgroundResource(R.drawable.selectable_transparent_border_red);
                    ibtn_status.setImageResource(R.drawable.ic_service_item_pending);
                    break;
            }
        }

        public void setCurrent_price(Double price){
            // This check only hides the button and never shows it, so without permission the price
            // button stays gone even for repair or proforma items.
            if(!PermissionUser.isPermission("addpricerepairtoservice")){
                ibtn_price.setVisibility(View.GONE);
            }
            // Red when Utility.IS_EMPTY_OR_NULL reports the price empty, green otherwise; the icon
            // is set even when the button is hidden.
            if(Utility.IS_EMPTY_OR_NULL(price)){
                ibtn_price.setBackgroundResource(R.drawable.selectable_transparent_border_red);
                ibtn_price.setImageResource(R.drawable.ic_price_red);
            }else{
                ibtn_price.setBackgroundResource(R.drawable.selectable_transparent_border_accent);
                ibtn_price.setImageResource(R.drawable.ic_price_green);
            }
        }

        public void setCurrent_total_mechanics(int total_mechanics){
            // Zero mechanics shows red; any other count shows green.
            if(total_mechanics == 0){
                ibtn_mechanics.setBackgroundResource(R.drawable.selectable_transparent_border_red);
                ibtn_mechanics.setImageResource(R.drawable.ic_mechanic_red);
            }else{
                ibtn_mechanics.setBackgroundResource(R.drawable.selectable_transparent_border_accent);
                ibtn_mechanics.setImageResource(R.drawable.ic_mechanic_green);
            }
        }

        public void setCurrent_total_products(int total_products){
            // Like the price check, this only hides the products button, and it works because it
            // runs after setIs_repair.
            if(!PermissionUser.isPermission("seeproduct")){
                ibtn_products.setVisibility(View.GONE);
            }
            if(total_products == 0){
                ibtn_products.setBackgroundResource(R.drawable.selectable_transparent_border_red);
                ibtn_products.setImageResource(R.drawable.ic_wrench_red);
            }else{
                ibtn_products.setBackgroundResource(R.drawable.selectable_transparent_border_accent);
                ibtn_products.setImageResource(R.drawable.ic_wrench_green);
            }
        }

        public void setNotesServices(String notes){
            if(Utility.IS_EMPTY_OR_NULL(notes)){
                ibtn_service_notes.setBackgroundResource(R.drawable.selectable_transparent_border_red);
                ibtn_service_notes.setImageResource(R.drawable.ic_note_red);
            }else{
                ibtn_service_notes.setBackgroundResource(R.drawable.selectable_transparent_border_accent);
                ibtn_service_notes.setImageResource(R.drawable.ic_note_green);
            }
        }

        public void setPaymentToMechanic(Double paymentToMechanic){
            if(Utility.IS_EMPTY_OR_NULL(paymentToMechanic)){
                ibtn_payment.setBackgroundResource(R.drawable.selectable_transparent_border_red);
                ibtn_payment.setImageResource(R.drawable.ic_payment_red);
            }else{
                ibtn_payment.setBackgroundResource(R.drawable.selectable_transparent_border_accent);
                ibtn_payment.setImageResource(R.drawable.ic_payment_green);
            }
        }

        public void setItemsReparatioStates(ArrayList<ServiceReparationState> itemsReparationStates2){
            // Cleared first so a recycled holder never keeps the previous item's states.
            itemsReparationStates.clear();

            // Only selected states are shown
            if(itemsReparationStates2 != null){
                for(int i = 0; i < itemsReparationStates2.size(); i++){
                    // Entries with is_select 0 are removed from the passed-in list itself, and i
                    // is stepped back so the element shifted into slot i is checked next; for
                    // example, [1,0,0,1] becomes [1,1].
                    if(itemsReparationStates2.get(i).getIs_select() == 0){
                        itemsReparationStates2.remove(i);
                        i--;
                    }
                }
                itemsReparationStates.addAll(itemsReparationStates2);
            }
            // Called even for a null list, so the grid then shows empty instead of stale states.
            adapter.notifyDataSetChanged();
        }
    }
}
