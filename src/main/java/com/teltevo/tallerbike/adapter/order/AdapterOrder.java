/*
 * Binds a list of repair orders to rows of a RecyclerView, one row per RepairOrder, and reports
 * taps back through an OnAdapterOrder listener. onBindViewHolder reads each field of the order at
 * the position and passes it to a setter on RepairOrderHolder, which formats it into that row's
 * views. Holders are reused, so the setters rewrite their text and backgrounds on every bind. The
 * price permission and the isCarwahs value are fixed in the constructor and read by every holder.
 * Row taps, the menu button and long presses all reach the listener with the order and its
 * position.
 */
package com.teltevo.tallerbike.adapter.order;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.order.OnAdapterOrder;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.Vehicle.Vehicle;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.ResourceStringUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.Date;
import java.util.List;

public class AdapterOrder extends RecyclerView.Adapter<AdapterOrder.RepairOrderHolder> {

    /*
    * Parameters
    * */
    private List<RepairOrder> items;
    /**
     * Receives row taps and long presses; it may be null, and then the holder's click handlers do
     * nothing.
     */
    private OnAdapterOrder listener;
    /**
     * Read once in the constructor from the seepricesworkshop permission, so rows keep the value
     * the adapter was created with; when false both price cells show the R.string.lines text
     * instead of amounts.
     */
    private Boolean seePrice;
    /**
     * Only compared with 1, in setBackgroundLightBlue: 1 gives odd rows the light green drawable
     * and any other value the light blue one.
     */
    private int isCarwahs;
    /**
     * Glide placeholder and error image for the vehicle style photo; set to R.drawable.bike here
     * whatever the build's vehicle type.
     */
    private int placeholder;

    public AdapterOrder(List<RepairOrder> items, int isCarwahs, OnAdapterOrder listener) {
        // The list is kept by reference, so later changes to it show once the caller notifies the
        // adapter.
        this.items = items;
        this.isCarwahs = isCarwahs;
        this.listener = listener;
        this.seePrice = PermissionUser.isPermission("seepricesworkshop");

        this.placeholder = R.drawable.bike;
    }

    @Override
    public RepairOrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself while the
        // parent's layout params are still applied.
        View view = inflater.inflate(R.layout.repair_order_pending_item, parent, false);
        return new RepairOrderHolder(view);
    }

    @Override
    public void onBindViewHolder(RepairOrderHolder holder, int position) {

        holder.setOrder_id(items.get(position).getOrder_number());
        holder.setVehicle(items.get(position).getVehicle() );
        holder.setClient(items.get(position).getClient_name());
        holder.setStatus(items.get(position).getStep_id());
        holder.setPriceProduct(items.get(position).getTotal_product_price(),items.get(position).getSymbol());
        holder.setPriceService(items.get(position).getTotal_repair_price(),items.get(position).getSymbol());
        holder.setDate(items.get(position).getCreated_at());
        // The step id is passed again because the badge and icon depend on it as well as on the
        // four counts.
        holder.setJob_completed(
                items.get(position).getTotal_end(),
                items.get(position).getTotal_to_repair(),
                items.get(position).getTotal_observations(),
                items.get(position).getTotal_review(),
                items.get(position).getStep_id());
        holder.setTv_created_by(items.get(position).getCreate_by_name());

        // Positions 0, 2, 4 get white and 1, 3, 5 the tinted background; it is set on every bind
        // because a recycled holder keeps its last background.
        if ((position % 2) == 0) {
            holder.setBackgroundWhite();
        }else {
            holder.setBackgroundLightBlue();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return items != null ? items.size() : 0;
    }

    /**
     * Holds the views of one order row and is itself the click and long-click listener for the
     * whole row and the click listener for the menu button.
     */
    public class RepairOrderHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        // Declare view to UI
        private TextView tv_order_id, tv_vehicle, tv_time, tv_client, tv_status;
        private Button btn_status;
        private ImageButton ibtn_icon;
        private LinearLayout lay_content;
        private ImageButton ibtn_menu;
        private TextView tv_price_service, tv_price_product, tv_date, tv_created_by;
        private ImageView img_style;
        /**
         * Taken from the row view in the constructor and used for resources and Glide in the
         * setters.
         */
        private Context context;

        public RepairOrderHolder(View view) {
            super(view);

            // Relation views to XML
            tv_order_id = (TextView) view.findViewById(R.id.tv_order_id);
            tv_vehicle = (TextView) view.findViewById(R.id.tv_vehicle);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_client = (TextView) view.findViewById(R.id.tv_client);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            btn_status = (Button) view.findViewById(R.id.btn_status);
            ibtn_icon = (ImageButton) view.findViewById(R.id.ibtn_icon);
            lay_content = (LinearLayout) view.findViewById(R.id.lay_content);
            ibtn_menu = (ImageButton) view.findViewById(R.id.ibtn_menu);

            tv_price_service = (TextView) view.findViewById(R.id.tv_price_service);
            tv_price_product = (TextView) view.findViewById(R.id.tv_price_product);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_created_by = (TextView) view.findViewById(R.id.tv_created_by);
            img_style = (ImageView) view.findViewById(R.id.img_style);
            // The menu button shares onClick with the row; the listener tells them apart by the
            // view id it receives.
            ibtn_menu.setOnClickListener(this);

            context = view.getContext();
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        public void setOrder_id(int orderNumber) {
            tv_order_id.setText(String.valueOf(orderNumber));
        }

        /**
         * Builds the vehicle line from the parts present, each but the year followed by " - ". For
         * cases 1 and 3, plate X1, brand Br, model Md, year 2020 give "X1 - Br - Md - 2020", and
         * with no plate "Br - Md - 2020". Cases 2 and 4 drop plate and year and give "Br - Md".
         */
        public void setVehicle(Vehicle vehicle) {
            setImg_style(vehicle.getStyle_photo_url());
            String vPlate = Utility.IS_EMPTY_OR_NULL(vehicle.getPlaque()) ? "" : vehicle.getPlaque() + " - ";
            String vBrand = Utility.IS_EMPTY_OR_NULL(vehicle.getBrand_name()) ? "" : vehicle.getBrand_name() + " - ";
            String vModel = Utility.IS_EMPTY_OR_NULL(vehicle.getModel_name()) ? "" : vehicle.getModel_name() + " - ";
            Object vYear = Utility.IS_EMPTY_OR_NULL(vehicle.getYear())? "" : vehicle.getYear();
            // Vehicle type of this build
            switch (Config.COMPANY_TYPE_BIKE) {
                case 1:
                case 3:
                    tv_vehicle.setText(String.format("%s%s%s%s", vPlate, vBrand, vModel, vYear));
                    break;
                case 2:
                case 4:
                    tv_vehicle.setText(String.format("%s%s",
                            vBrand,
                            Utility.IS_EMPTY_OR_NULL(vehicle.getModel_name()) ? "" : vehicle.getModel_name()));

                    //Icon bike
                    Drawable icon =  context.getResources().getDrawable(R.drawable.ic_bicycle_gray);
                    // setCompoundDrawables draws a drawable only inside its bounds, so the bounds
                    // are set to the intrinsic size first.
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                    tv_vehicle.setCompoundDrawables(icon, null, null, null);
                    break;
                case 5:
                case 6:
                    tv_vehicle.setText(String.format("%s%s%s%s", vPlate, vBrand, vModel, vYear));

                    //Icon moto
                    Drawable iconMoto =  context.getResources().getDrawable(R.drawable.ic_moto_gray);
                    iconMoto.setBounds(0, 0, iconMoto.getIntrinsicWidth(), iconMoto.getIntrinsicHeight());
                    tv_vehicle.setCompoundDrawables(iconMoto, null, null, null);
                    break;
            }
        }

        /**
         * A non-empty value is a path appended to ApiConstant.URL_GET_STYLE_PHOTO_100; the
         * placeholder is shown during the load and again if it fails. Null or empty skips Glide
         * and shows box_default.
         */
        public void setImg_style(String url) {
            if (!Utility.IS_EMPTY_OR_NULL(url)) {
                Glide.with(context)
                        .load(ApiConstant.URL_GET_STYLE_PHOTO_100 + url)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .into(img_style);
            }else {
                img_style.setImageResource(R.drawable.box_default);
            }
        }

        public void setClient(String name) {
            // A missing name is shown as an empty field.
            if (name == null) {
                name = "";
            }
            tv_client.setText(name);
        }

        /**
         * The label text comes from ResourceStringUtility for the numeric step id.
         */
        public void setStatus(int stepId) {
            tv_status.setText(ResourceStringUtility.getOrderStepId(stepId));
        }

        private void setBackgroundWhite() {
            lay_content.setBackgroundResource(R.drawable.selectable_white_item);
        }

        private void setBackgroundLightBlue() {
            if (isCarwahs == 1){
                lay_content.setBackgroundResource(R.drawable.selectable_light_green_item);
            }else {
                lay_content.setBackgroundResource(R.drawable.selectable_light_blue);
            }
        }

        /**
         * Date and time are formatted separately into tv_date and tv_time; a null or empty result
         * from either formatter leaves only that field blank.
         */
        public void setDate(Date date) {
            // Get formatted DATE
            final String dateStr = PatternFormatUtility.GET_DATE_FORMAT(date);
            // Get Formatted Time AM/PM
            final String timeStr = PatternFormatUtility.GET_DATE_FORMAT_TIME_HOUR_12(date);

            tv_date.setText(Utility.IS_EMPTY_OR_NULL(dateStr) ? "" : dateStr);
            tv_time.setText(Utility.IS_EMPTY_OR_NULL(timeStr) ? "" : timeStr );
        }

        /**
         * Only step 7 can show the count badge and only steps 8 and 13 the icon; every other step
         * leaves both hidden after the reset. For step 7 with 5 tasks to repair, 2 finished gives
         * total_end_services filled with 2 and 5 on a red oval, 5 finished a green one; with 0 to
         * repair, 1 observation and 2 reviews show 3 on an orange oval.
         */
        private void setJob_completed(int totalEnd, int totalToRepair, int totalObservations, int totalReview, int statusOrder) {
             // Reset button status
            btn_status.setVisibility(View.GONE);
             // Reset icon invoice
            ibtn_icon.setVisibility(View.GONE);
            // The reset above matters because holders are reused: without it a badge or icon from
            // an earlier order would stay visible on this row.
            switch (statusOrder){
                case 7:
                    if (totalToRepair > 0) { // Si es cero 0 no tiene un trabajo para cola taller
                        // The resource string takes the finished count and the count to repair as
                        // its two format arguments, both as strings.
                        btn_status.setText(GlobalContext.getInstance().getResources().getString(R.string.total_end_services, String.valueOf(totalEnd), String.valueOf(totalToRepair)));
                        if (totalEnd == totalToRepair){
                            btn_status.setBackgroundResource(R.drawable.oval_green);
                        }else {
                            btn_status.setBackgroundResource(R.drawable.oval_red);
                        }
                        btn_status.setVisibility(View.VISIBLE);
                        tv_status.setVisibility(View.VISIBLE);
                    }else { // Validacion recomendaciones y notas
                        // Muestra icon si tiene notas o recomendaciones
                        if (totalObservations > 0 || totalReview > 0) {
                            btn_status.setText(String.valueOf(totalObservations + totalReview));
                            btn_status.setBackgroundResource(R.drawable.oval_orange);
                            btn_status.setVisibility(View.VISIBLE);
                        }else {
                            btn_status.setVisibility(View.GONE);
                        }
                    }
                break;
                case 8:
                case 13:
                    ibtn_icon.setImageResource(R.drawable.ic_invoice_white);
                    ibtn_icon.setVisibility(View.VISIBLE);
                    break;
            }
        }

        public void setTv_created_by(String createBy) {
            // Prefixes the name with the localized created_by label, giving "label: name".
            tv_created_by.setText(String.format("%s: %s", context.getResources().getString(R.string.created_by), createBy));
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION while the holder is being removed or before
            // layout; the check keeps items.get from getting -1.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onClickAdapterOrder(items.get(getAdapterPosition()), getAdapterPosition(), view.getId());
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so onClick does not also fire for it.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) listener.onLongClickAdapterOrder(items.get(getAdapterPosition()), getAdapterPosition());
            return true;
        }

        /**
         * Amounts are formatted with the order's own currency symbol, not a device default.
         */
        public void setPriceProduct(Double totalProductPrice, String symbol) {
            // Set price by permissions
            tv_price_product.setText(seePrice ?
                    PatternFormatUtility.CURRENCY_FORMAT_POS(totalProductPrice, symbol)
                    : context.getString(R.string.lines));
        }

        public void setPriceService(Double totalRepairPrice, String symbol) {
            // Set price by permissions
            tv_price_service.setText(seePrice ?
                    PatternFormatUtility.CURRENCY_FORMAT_POS(totalRepairPrice, symbol)
                    : context.getString(R.string.lines));
        }
    }
}
