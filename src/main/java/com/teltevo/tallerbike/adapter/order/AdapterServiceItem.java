/*
 * Shows the service items of an order as cards in a RecyclerView and turns taps on a card into
 * callbacks on an OnAdapterServiceItem listener. onBindViewHolder pushes one ServiceItem into a
 * ServiceItemViewHolder through a fixed sequence of setters, with the holder's onBind flag raised
 * so that programmatic switch changes are not treated as user input. When the user flips a switch,
 * the holder may first ask for confirmation, then locks the switches, shows a loading wheel and
 * reports the change. A later rebind clears that locked state again. Visibility of each action
 * button depends on the item's repair flag, its service type and PermissionUser checks.
 */
package com.teltevo.tallerbike.adapter.order;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.straighteningPainting.AdapterPainting;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.order.OnAdapterServiceItem;
import com.teltevo.tallerbike.model.order.ReparationState;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds ServiceItem rows into sub_service_item cards and relays card clicks, switch changes and
 * toolbar menu picks to the listener.
 */
public class AdapterServiceItem extends RecyclerView.Adapter<AdapterServiceItem.ServiceItemViewHolder> {
    /**
     * Kept as the very list passed to the constructor, so both the bind calls and the click
     * handlers read the caller's current entries by adapter position.
     */
    private List<ServiceItem> items;
    private OnAdapterServiceItem listener;
    private Context context;
    /**
     * Only compared with 0 in setBackgraund: 0 gives blue tinted odd rows, any other value gives
     * green tinted ones.
     */
    private int isCarwash;
    public AdapterServiceItem(ArrayList<ServiceItem> data, OnAdapterServiceItem listener, Context context, int isCarwash) {
        this.items = data;
        this.listener = listener;
        this.context = context;
        this.isCarwash = isCarwash;
    }

    @Override
    public ServiceItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned item view itself, while
        // parent still supplies layout params.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.sub_service_item, parent, false);
        return new ServiceItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ServiceItemViewHolder holder, final int position) {
        // Raising onBind here stops onClick and onCheckedChanged from acting on the setChecked
        // calls below, which would otherwise look like user changes and fire network-bound
        // callbacks.
        holder.onBind = true;
        holder.setName(items.get(position).getName());
        // setIs_repair sets the action buttons' visibility first; setCurrent_price and
        // setCurrent_total_products may then hide price or products, and setReview runs after
        // them, so for service types 3 and 4 its visibility choices replace all of these.
        holder.setIs_observation(items.get(position).is_observation(),items.get(position).is_repair());
        holder.setIs_repair(items.get(position).is_repair(),items.get(position).getUser_id());
        holder.setCurrent_price(items.get(position).getPrice());
        holder.setPaymentToMechanic(items.get(position).getMechanic_payment());
        holder.setCurrent_total_mechanics(items.get(position).getTotal_mechanics());
        holder.setCurrent_total_products(items.get(position).getTotal_products());
        // setStatus also hides the loading wheel, which clears the spinner a change* method left
        // visible once the listener rebinds this position.
        holder.setStatus(items.get(position).getStatus());
        holder.setNotesServices(items.get(position).getNotes());
        holder.setIs_review(items.get(position).is_review());
        holder.setReview(items.get(position).getService_type_id(),items.get(position).is_repair());
        // The tint alternates by position, for example position 3 is odd and gets the tinted
        // colour, position 4 gets white.
        holder.setBackgraund(position);
        // Builds a fresh painting adapter on each bind, so a recycled holder never keeps the
        // previous item's states.
        holder.setAdapter(items.get(position).getReparation());
        // Lowered only after every setter has run; any switch event raised before this point is
        // ignored by the handlers.
        holder.onBind = false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * One card's views. It wires itself as the click, switch and toolbar-menu listener and reads
     * the clicked item by getAdapterPosition() at event time rather than storing it.
     */
    public class ServiceItemViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener,
            CompoundButton.OnCheckedChangeListener,
            Toolbar.OnMenuItemClickListener{

        private CardView container;
        private TextView tv_name;
        private SwitchCompat sw_repair;
        private SwitchCompat sw_observation;
        private SwitchCompat sw_review;
        private ImageButton ibtn_price;
        private ImageButton ibtn_mechanics;
        private ImageButton ibtn_payment;
        private ImageButton ibtn_products;
        private ImageButton ibtn_service_notes;
        private ImageButton ibtn_status;
        private ProgressWheel pw_loading;
        /**
         * True only during onBindViewHolder; both handlers bail out while it is set.
         */
        private boolean onBind;
        private Toolbar toolbarCard;
        private RecyclerView rv_list_paiting;
        private GridLayoutManager layoutManager;
        private AdapterPainting adapter;
        /**
         * The layout's original repair-switch text, kept because service type 4 overwrites that
         * text and recycled holders must be able to restore it.
         */
        private CharSequence repairLabel;

        public ServiceItemViewHolder(View view) {
            super(view);
            container = (CardView) view.findViewById(R.id.container);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            sw_repair = (SwitchCompat) view.findViewById(R.id.sw_repair);
            repairLabel = sw_repair.getText();
            sw_observation = (SwitchCompat) view.findViewById(R.id.sw_observation);
            sw_review = (SwitchCompat) view.findViewById(R.id.sw_review);
            ibtn_price = (ImageButton) view.findViewById(R.id.ibtn_price);
            ibtn_mechanics = (ImageButton) view.findViewById(R.id.ibtn_mechanics);
            ibtn_payment = (ImageButton) view.findViewById(R.id.ibtn_payment);
            ibtn_products = (ImageButton) view.findViewById(R.id.ibtn_products);
            ibtn_service_notes = (ImageButton) view.findViewById(R.id.ibtn_service_notes);
            ibtn_status = (ImageButton) view.findViewById(R.id.ibtn_status);
            pw_loading = (ProgressWheel) view.findViewById(R.id.pw_loading);
            toolbarCard = (Toolbar) view.findViewById(R.id.toolbarCard);
            // The menu is inflated once per holder; picks go to onMenuItemClick, which passes the
            // menu id and the bound item.
            toolbarCard.inflateMenu(R.menu.menu_alert);
            rv_list_paiting = view.findViewById(R.id.rv_list_paiting);
            toolbarCard.setOnMenuItemClickListener(this);
            // The painting states are laid out five per row.
            layoutManager = new GridLayoutManager(view.getContext(),5);
            rv_list_paiting.setLayoutManager(layoutManager);
            // On a finalized order the three switches get no change listener at all, so toggling
            // them can never reach onCheckedChanged; the image buttons below are wired either way.
            if(Utility.IS_ORDER_FINALIZED()){
                sw_repair.setClickable(false);
                sw_repair.setEnabled(false);
                sw_observation.setClickable(false);
                sw_observation.setEnabled(false);
                sw_review.setClickable(false);
                sw_review.setEnabled(false);
            } else {
                sw_observation.setOnCheckedChangeListener(this);
                sw_review.setOnCheckedChangeListener(this);
                sw_repair.setOnCheckedChangeListener(this);
            }
            ibtn_status.setOnClickListener(this);
            ibtn_price.setOnClickListener(this);
            ibtn_mechanics.setOnClickListener(this);
            ibtn_products.setOnClickListener(this);
            ibtn_service_notes.setOnClickListener(this);
            ibtn_payment.setOnClickListener(this);
        }

        /**
         * Chooses switch and button visibility from the service type. Type 1 shows observation and
         * repair, type 2 only repair. Type 3 shows the full repair controls when is_repair holds,
         * otherwise only the review switch. Type 4 relabels the repair switch and shows only it,
         * with the action buttons following is_repair. Other ids only get the label reset.
         */
        public void setReview(int service_type_id, boolean is_repair) {
            // Restored first so a holder that last showed a type 4 item does not keep the
            // R.string.service label.
            sw_repair.setText(repairLabel);
            switch (service_type_id) {
                case 1:
                    sw_review.setVisibility(View.GONE);
                    sw_observation.setVisibility(View.VISIBLE);
                    sw_repair.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    sw_review.setVisibility(View.GONE);
                    sw_observation.setVisibility(View.GONE);
                    sw_repair.setVisibility(View.VISIBLE);
                    break;
                // For type 3 a non-repair item is a review-only entry, so every action button and
                // the toolbar are hidden.
                case 3:
                    if(is_repair) {
                        sw_observation.setVisibility(View.VISIBLE);
                        sw_review.setVisibility(View.GONE);
                        sw_repair.setVisibility(View.VISIBLE);
                        ibtn_price.setVisibility(View.VISIBLE);
                        ibtn_mechanics.setVisibility(View.VISIBLE);
                        ibtn_products.setVisibility(View.VISIBLE);
                        ibtn_status.setVisibility(View.VISIBLE);
                        ibtn_payment.setVisibility(View.VISIBLE);
                        ibtn_service_notes.setVisibility(View.VISIBLE);
                        toolbarCard.setVisibility(View.VISIBLE);
                    } else {
                        sw_observation.setVisibility(View.GONE);
                        sw_review.setVisibility(View.VISIBLE);
                        sw_repair.setVisibility(View.GONE);
                        ibtn_price.setVisibility(View.GONE);
                        ibtn_mechanics.setVisibility(View.GONE);
                        ibtn_products.setVisibility(View.GONE);
                        ibtn_status.setVisibility(View.GONE);
                        ibtn_payment.setVisibility(View.GONE);
                        ibtn_service_notes.setVisibility(View.GONE);
                        toolbarCard.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    if(is_repair) {
                        sw_observation.setVisibility(View.GONE);
                        sw_review.setVisibility(View.GONE);
                        sw_repair.setVisibility(View.VISIBLE);
                        sw_repair.setText(R.string.service);
                        ibtn_price.setVisibility(View.VISIBLE);
                        ibtn_mechanics.setVisibility(View.VISIBLE);
                        ibtn_products.setVisibility(View.VISIBLE);
                        ibtn_status.setVisibility(View.VISIBLE);
                        ibtn_payment.setVisibility(View.VISIBLE);
                        ibtn_service_notes.setVisibility(View.VISIBLE);
                        toolbarCard.setVisibility(View.VISIBLE);
                    } else {
                        sw_observation.setVisibility(View.GONE);
                        sw_review.setVisibility(View.GONE);
                        sw_repair.setVisibility(View.VISIBLE);
                        sw_repair.setText(R.string.service);
                        ibtn_price.setVisibility(View.GONE);
                        ibtn_mechanics.setVisibility(View.GONE);
                        ibtn_products.setVisibility(View.GONE);
                        ibtn_status.setVisibility(View.GONE);
                        ibtn_payment.setVisibility(View.GONE);
                        ibtn_service_notes.setVisibility(View.GONE);
                        toolbarCard.setVisibility(View.GONE);
                    }
                    break;
                // Unknown type ids leave switch and button visibility as the earlier setters in
                // the bind left it.
                default:
                    break;
            }
        }

        public void setAdapter(ArrayList<ReparationState> reparationStates) {
            // An empty state list collapses the grid so it takes no space on the card.
            rv_list_paiting.setVisibility(reparationStates.isEmpty()?View.GONE:View.VISIBLE);
            adapter = new AdapterPainting(reparationStates);
            rv_list_paiting.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        public void setName(String name) {
            tv_name.setText(name == null ? "" : name);
        }

        /**
         * The switch becomes non-clickable for repair items when the user lacks the
         * addrepairservicesorder permission; otherwise it is made clickable unless the order is
         * finalized, in which case the constructor's non-clickable setting stays.
         */
        public void setIs_observation(boolean is_observation, boolean is_repair) {
            if(!PermissionUser.isPermission("addrepairservicesorder") && is_repair)
                sw_observation.setClickable(false);
            else if(!Utility.IS_ORDER_FINALIZED())
                sw_observation.setClickable(true);

            sw_observation.setChecked(is_observation);
            // Re-enables the switch that changeRepair or changeObservation disabled while a change
            // was pending.
            sw_observation.setEnabled(true);
        }

        /**
         * Shows the action buttons only for repair items. The status button stays visible when
         * user_id matches the id from GlobalContext.getInstance().getUser_2() or when the
         * editstatusrepairservices permission is held; the payment button needs
         * seepaymentoflabortomechanics.
         */
        public void setIs_repair(boolean is_repair, int user_id) {
            // Only ever sets clickable to false here, never back to true.
            if(!PermissionUser.isPermission("addrepairservicesorder"))
                sw_repair.setClickable(false);

            sw_repair.setChecked(is_repair);
            sw_repair.setEnabled(true);
            if(is_repair) {
                ibtn_price.setVisibility(View.VISIBLE);
                ibtn_mechanics.setVisibility(View.VISIBLE);
                ibtn_products.setVisibility(View.VISIBLE);
                ibtn_status.setVisibility(View.VISIBLE);
                ibtn_payment.setVisibility(View.VISIBLE);
                ibtn_service_notes.setVisibility(View.VISIBLE);
                toolbarCard.setVisibility(View.VISIBLE);
                // All buttons were just made visible; this and the next two checks then narrow
                // status and payment down by user and permission.
                if (user_id == GlobalContext.getInstance().getUser_2().getId()) {
                    ibtn_status.setVisibility(View.VISIBLE);
                } else {
                    ibtn_status.setVisibility(View.GONE);
                }
                if (PermissionUser.isPermission("editstatusrepairservices")) {
                    ibtn_status.setVisibility(View.VISIBLE);
                }
                if(PermissionUser.isPermission("seepaymentoflabortomechanics")){
                    ibtn_payment.setVisibility(View.VISIBLE);
                }else {
                    ibtn_payment.setVisibility(View.GONE);
                }
            } else {
                ibtn_price.setVisibility(View.GONE);
                ibtn_mechanics.setVisibility(View.GONE);
                ibtn_products.setVisibility(View.GONE);
                ibtn_status.setVisibility(View.GONE);
                ibtn_service_notes.setVisibility(View.GONE);
                ibtn_payment.setVisibility(View.GONE);
                toolbarCard.setVisibility(View.GONE);
            }
        }

        public void setIs_review(boolean is_review) {
            sw_review.setChecked(is_review);
            sw_review.setEnabled(true);
        }

        /**
         * Picks the status icon and border colour; a status of STATUS_PENDING or any unrecognised
         * value gets the red pending look.
         */
        public void setStatus(int status) {
            switch (status) {
                case ServiceItem.STATUS_WORKING:
                    ibtn_status.setImageResource(R.drawable.ic_service_item_working);
                    ibtn_status.setBackgroundResource(R.drawable.selectable_transparent_border_blue);
                    break;
                case ServiceItem.STATUS_END:
                    ibtn_status.setImageResource(R.drawable.ic_service_item_end);
                    ibtn_status.setBackgroundResource(R.drawable.selectable_transparent_border_accent);
                    break;
                case ServiceItem.STATUS_PENDING:
                default:
                    ibtn_status.setImageResource(R.drawable.ic_service_item_pending);
                    ibtn_status.setBackgroundResource(R.drawable.selectable_transparent_border_red);
                    break;
            }
            // Any pending switch change ends here on rebind, since status is set on every bind.
            pw_loading.setVisibility(View.GONE);
        }

        /**
         * Hides the price button without the addpricerepairtoservice permission; with it,
         * visibility is left as set before. The icon is red when Utility.IS_EMPTY_OR_NULL flags
         * the price and green otherwise.
         */
        public void setCurrent_price(Double current_price) {
            if(!PermissionUser.isPermission("addpricerepairtoservice")) ibtn_price.setVisibility(View.GONE);
            if (Utility.IS_EMPTY_OR_NULL(current_price)) {
                ibtn_price.setBackgroundResource(R.drawable.selectable_transparent_border_red);
                ibtn_price.setImageResource(R.drawable.ic_price_red);
            } else {
                ibtn_price.setBackgroundResource(R.drawable.selectable_transparent_border_accent);
                ibtn_price.setImageResource(R.drawable.ic_price_green);
            }
        }
        /**
         * Only changes the icon and border colour; visibility comes from setIs_repair and
         * setReview.
         */
        public void setPaymentToMechanic(Double mechanic_payment) {
            if (Utility.IS_EMPTY_OR_NULL(mechanic_payment)) {
                ibtn_payment.setBackgroundResource(R.drawable.selectable_transparent_border_red);
                ibtn_payment.setImageResource(R.drawable.ic_payment_red);
            } else {
                ibtn_payment.setBackgroundResource(R.drawable.selectable_transparent_border_accent);
                ibtn_payment.setImageResource(R.drawable.ic_payment_green);
            }
        }

        /**
         * Zero assigned mechanics gives the red icon, any other count the green one.
         */
        public void setCurrent_total_mechanics(int current_total_mechanics) {
            if (current_total_mechanics == 0) {
                ibtn_mechanics.setBackgroundResource(R.drawable.selectable_transparent_border_red);
                ibtn_mechanics.setImageResource(R.drawable.ic_mechanic_red);
            } else {
                ibtn_mechanics.setBackgroundResource(R.drawable.selectable_transparent_border_accent);
                ibtn_mechanics.setImageResource(R.drawable.ic_mechanic_green);
            }
        }

        /**
         * Hides the products button without the seeproduct permission, then colours it red for
         * zero products and green otherwise.
         */
        public void setCurrent_total_products(int total_products) {
            if(!PermissionUser.isPermission("seeproduct")) ibtn_products.setVisibility(View.GONE);
            if (total_products == 0) {
                ibtn_products.setBackgroundResource(R.drawable.selectable_transparent_border_red);
                ibtn_products.setImageResource(R.drawable.ic_wrench_red);
            } else {
                ibtn_products.setBackgroundResource(R.drawable.selectable_transparent_border_accent);
                ibtn_products.setImageResource(R.drawable.ic_wrench_green);
            }
        }

        /**
         * Red when Utility.IS_EMPTY_OR_NULL flags the notes, green otherwise; visibility is
         * untouched.
         */
        public void setNotesServices(String notesServices) {
            if (Utility.IS_EMPTY_OR_NULL(notesServices)) {
                ibtn_service_notes.setBackgroundResource(R.drawable.selectable_transparent_border_red);
                ibtn_service_notes.setImageResource(R.drawable.ic_note_red);
            } else {
                ibtn_service_notes.setBackgroundResource(R.drawable.selectable_transparent_border_accent);
                ibtn_service_notes.setImageResource(R.drawable.ic_note_green);
            }
        }

        /**
         * Every image button shares this handler; the listener receives the clicked view and can
         * tell the buttons apart by its id.
         */
        @Override
        public void onClick(View v) {
            if (!onBind && listener != null)
                listener.onEditServiceItemAdapterServiceItem(getAdapterPosition(), v);
        }

        /**
         * User switch changes land here. Observation and repair changes that would drop existing
         * item data are first reverted on screen and may need confirmation; review changes go
         * straight to changeReview.
         */
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            if(!onBind) {
                switch (buttonView.getId()) {
                    case R.id.sw_observation:
                        // For the observation switch this returns true whenever the item has any
                        // data, in either direction.
                        if (checkServiceItemDataAssigned(buttonView, isChecked)) {
                            // Reverts the visual toggle right away. CompoundButton does not call
                            // its listener again for a setChecked made while it is already
                            // notifying, so this does not re-enter the handler.
                            buttonView.setChecked(!isChecked);
                            // Confirmation is asked only while the repair switch is on; otherwise
                            // the change proceeds at once with the requested value, even though
                            // the switch now shows the reverted state.
                            if(sw_repair.isChecked())
                                showDialogConfirmDeleteServiceItemData(buttonView, isChecked);
                            else
                                changeObservation(buttonView, isChecked);
                        } else {
                            changeObservation(buttonView, isChecked);
                        }
                        break;
                    case R.id.sw_review:
                        changeReview(buttonView, isChecked);
                        break;
                    case R.id.sw_repair:
                        // True only when the item has data and the switch is being turned off, so
                        // switching repair on never asks.
                        if (checkServiceItemDataAssigned(buttonView, isChecked)) {
                            buttonView.setChecked(!isChecked);
                            showDialogConfirmDeleteServiceItemData(buttonView, isChecked);
                        } else {
                            changeRepair(buttonView, isChecked);
                        }
                        break;
                }
            }
        }

        /**
         * Asks before a change that discards the item's data. On yes, the originally requested
         * isChecked is applied through changeObservation or changeRepair according to the switch
         * id; on cancel the switch stays reverted.
         */
        private void showDialogConfirmDeleteServiceItemData(final CompoundButton buttonView, final boolean isChecked){
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.existing_data_for_service_item_title);
            builder.setMessage(R.string.existing_data_for_service_item_message)
                    .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // With no listener the dialog stays open and nothing is applied.
                            if(listener != null) {
                                dialog.dismiss();
                                switch (buttonView.getId()) {
                                    case R.id.sw_observation:
                                        changeObservation(buttonView, isChecked);
                                        break;
                                    case R.id.sw_repair:
                                        changeRepair(buttonView, isChecked);
                                        break;
                                }
                            }

                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        // Cancel only closes the dialog; the revert made in onCheckedChanged
                        // already undid the toggle.
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.create();
            builder.show();
        }

        // True when the item already has mechanics, products, a price or a progressed status
        // and the switch change would discard that data.
        private boolean checkServiceItemDataAssigned(CompoundButton buttonView, boolean isChecked) {
            // Example: 0 mechanics, 0 products, price id 0 and status 0 or STATUS_PENDING give
            // false; a price id of 5 alone gives true.
            final ServiceItem item = items.get(getAdapterPosition());
            boolean hasData =  (
                    item.getTotal_mechanics() > 0 ||
                            item.getTotal_products() > 0||
                            item.getPrice_id() != 0 ||
                            (!(item.getStatus() == ServiceItem.STATUS_PENDING || item.getStatus() == 0))
            );
            if(hasData) {
                switch (buttonView.getId()) {
                    case R.id.sw_observation:
                        return true;
                    case R.id.sw_repair:
                        // Turning repair on with existing data falls through and returns false.
                        if (!isChecked)
                            return true;
                }
            }
            return false;
        }

        /**
         * Locks all three switches and hides every action button and the painting grid until the
         * listener's result is bound again, which re-enables the switches and hides the wheel.
         */
        private void changeRepair(CompoundButton buttonView, boolean isChecked) {
            sw_repair.setEnabled(false);
            sw_observation.setEnabled(false);
            sw_review.setEnabled(false);
            pw_loading.setVisibility(View.VISIBLE);
            ibtn_mechanics.setVisibility(View.GONE);
            ibtn_price.setVisibility(View.GONE);
            ibtn_products.setVisibility(View.GONE);
            ibtn_status.setVisibility(View.GONE);
            ibtn_payment.setVisibility(View.GONE);
            ibtn_service_notes.setVisibility(View.GONE);
            toolbarCard.setVisibility(View.GONE);
            rv_list_paiting.setVisibility(View.GONE);
            // Reports the position, the switch that changed and its requested state; the listener
            // tells the three kinds apart through buttonView.
            if (listener != null)
                listener.onChangeServiceItemJobTypeAdapterServiceItem(getAdapterPosition(), buttonView, isChecked);
        }

        /**
         * Locks only the repair and observation switches, leaving review usable while the change
         * is pending.
         */
        private void changeObservation(CompoundButton buttonView, boolean isChecked) {
            sw_repair.setEnabled(false);
            sw_observation.setEnabled(false);
            pw_loading.setVisibility(View.VISIBLE);
            // The action buttons are hidden only when observation is being turned off; turning it
            // on keeps them as they are.
            if (!isChecked) {
                ibtn_mechanics.setVisibility(View.GONE);
                ibtn_price.setVisibility(View.GONE);
                ibtn_products.setVisibility(View.GONE);
                ibtn_status.setVisibility(View.GONE);
                ibtn_service_notes.setVisibility(View.GONE);
                ibtn_payment.setVisibility(View.GONE);
                toolbarCard.setVisibility(View.GONE);
            }
            if (listener != null)
                listener.onChangeServiceItemJobTypeAdapterServiceItem(getAdapterPosition(), buttonView, isChecked);
        }

        /**
         * Locks only the review switch while its change is pending; the wheel is hidden again by
         * setStatus on rebind.
         */
        private void changeReview(CompoundButton buttonView, boolean isChecked) {
            sw_review.setEnabled(false);
            pw_loading.setVisibility(View.VISIBLE);
            if (listener != null)
                listener.onChangeServiceItemJobTypeAdapterServiceItem(getAdapterPosition(), buttonView, isChecked);
        }
        /**
         * Colours the card by row parity: odd positions get blue_50 when isCarwash is 0, green_50
         * otherwise, and even positions are always white.
         */
        void setBackgraund(int position){
            if(isCarwash == 0){
                if ((position % 2) != 0) {
                    container.setCardBackgroundColor(context.getResources().getColor(R.color.blue_50));
                } else {
                    container.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                }
            } else {
                if ((position % 2) != 0) {
                    container.setCardBackgroundColor(context.getResources().getColor(R.color.green_50));
                } else {
                    container.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                }
            }
        }

        /**
         * Passes the picked menu id and the ServiceItem currently at this holder's adapter
         * position.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if(listener != null)
                listener.onMenuItemClickAdapterServiceItem( item.getItemId(), items.get(getAdapterPosition()));
            // Returning false reports the click as not consumed here.
            return false;
        }
    }
}
