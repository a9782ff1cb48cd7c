/*
 * Shows repair orders as cards in a draggable vertical list. The adapter inflates one card layout
 * per row. A long press starts a drag through the base adapter, and taps on the card or its menu
 * button go to the order callback. It then copies the order's fields into the card. The ViewHolder
 * formats each field: the vehicle line and icon depend on the company type constant, and prices
 * appear only when the user has the price permission. The static seePrice and placeholder fields
 * are set by each constructor and read by every holder.
 */
package com.teltevo.tallerbike.adapter.dragView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.dragView.DragItem;
import com.teltevo.tallerbike.callback.order.OnAdapterOrder;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.helper.DragHelper;
import com.teltevo.tallerbike.model.Vehicle.Vehicle;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.ResourceStringUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.Date;

public class ItemAdapter extends VerticalAdapter<ItemAdapter.ViewHolder> {

  /**
   * May be null, in which case taps on the card and menu button do nothing.
   */
  private OnAdapterOrder listener;
  /**
   * Holds a color resource id, not a color value; setLy_status resolves it through the resources.
   */
  private int color;
  /**
   * Static, so the last ItemAdapter constructed decides price visibility for every holder on its
   * next bind. Unboxed in setPrice.
   */
  private static Boolean seePrice;
  private static int isCarwahs;
  private static int placeholder;

  /**
   * Items adapter constructor.
   *
   * @param context Context to retrieve the resources from.
   * @param helper Item drag helper to be used.
   * @param listener Callback.
   * @param text Text passed to the base adapter.
   * @param headerId Id passed to the base adapter.
   * @param color Color resource for the status bar.
   */
  public ItemAdapter(
      Context context,
      DragHelper helper,
      OnAdapterOrder listener,
      String text,
      int headerId,
      int color) {
    super(context, helper, text, headerId);
    // The permission is read once here, so a change made later only shows up after a new adapter
    // is created.
    seePrice = PermissionUser.isPermission("seepricesworkshop");
    isCarwahs = 0;
    this.listener = listener;
    this.color = color;
    placeholder = R.drawable.bike;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Passing the parent with attachToRoot false applies the parent's layout params while leaving
    // attachment to the RecyclerView.
    View view = LayoutInflater.from(mContext).inflate(R.layout.repair_order_pending_trello, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(Context context, final ViewHolder holder, final DragItem item, final int position) {
    // Listeners are set again on every bind so a recycled holder acts on its current item rather
    // than the one it showed before.
    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        dragItem(holder);
        // Returning true consumes the long press, so the click listener does not also fire.
        return true;
      }
    });

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          // Card and menu taps call the same method, and the view id lets the listener tell them
          // apart.
          listener.onClickAdapterOrder((RepairOrder) item, position, v.getId());
        }
      }
    });

    holder.ibtn_menu.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClickAdapterOrder((RepairOrder) item, position, v.getId());
        }
      }
    });

    // Assumes every DragItem in this adapter is a RepairOrder; any other type throws
    // ClassCastException.
    RepairOrder order = (RepairOrder) item;
    holder.setOrder_id(order.getOrder_number());
    holder.setVehicle(order.getVehicle());
    holder.setClient(order.getClient_name());
    holder.setStatus(order.getStep_id());
    // The displayed total is product plus repair totals, e.g. 30.0 + 45.5 gives 75.5, formatted
    // with the order's currency symbol.
    holder.setPrice(order.getTotal_product_price() + order.getTotal_repair_price(), order.getSymbol());
    holder.setDate(order.getCreated_at());
    holder.setLy_status(color);
  }

  static class ViewHolder extends RecyclerView.ViewHolder {
    private TextView tv_order_id, tv_vehicle, tv_client, tv_status, tv_price, tv_date;
    private LinearLayout ly_status;
    private ImageView img_style;
    private Context context;
    private ImageButton ibtn_menu;

    public ViewHolder(View itemView) {
      super(itemView);
      tv_order_id = itemView.findViewById(R.id.tv_order_id);
      tv_vehicle = itemView.findViewById(R.id.tv_vehicle);
      tv_client = itemView.findViewById(R.id.tv_client);
      tv_status = itemView.findViewById(R.id.tv_status);
      ibtn_menu = itemView.findViewById(R.id.ibtn_menu);
      tv_price = itemView.findViewById(R.id.tv_price);
      tv_date = itemView.findViewById(R.id.tv_date);
      ly_status = itemView.findViewById(R.id.ly_status);
      img_style = itemView.findViewById(R.id.img_style);
      context = itemView.getContext();
    }

    public void setOrder_id(int order_id) {
      this.tv_order_id.setText(String.valueOf(order_id));
    }

    public void setClient(String client) {
      this.tv_client.setText(client == null ? "" : client);
    }

    public void setVehicle(Vehicle vehicle){
      // The style image is set first, whatever the company type.
      setImg_style(vehicle.getStyle_photo_url());
      // The vehicle type is fixed; only the bicycle layout is shown
      switch (Config.COMPANY_TYPE_BIKE){
        case 1:
        case 3:
          // Each missing piece is dropped together with its separator. For plaque ABC1, brand
          // Trek, model FX and year 2020, this gives a bold "ABC1 - " followed by "Trek - FX -
          // 2020". The year goes through Integer.valueOf, so a non-numeric year throws
          // NumberFormatException.
          tv_vehicle.setText(Html.fromHtml(String.format(" <b>%s</b>%s%s%s",
              Utility.IS_EMPTY_OR_NULL(vehicle.getPlaque()) ? "": vehicle.getPlaque()+" - ",
              Utility.IS_EMPTY_OR_NULL(vehicle.getBrand_name()) ? "": vehicle.getBrand_name()+" - ",
              Utility.IS_EMPTY_OR_NULL(vehicle.getModel_name()) ? "": vehicle.getModel_name()+" - ",
              !Utility.IS_EMPTY_OR_NULL(vehicle.getYear()) ? Integer.valueOf(vehicle.getYear()) : "")));
          break;

        case 2:
        case 4:
          // Shows only brand and model, with no plaque or year, and no separator after the model.
          tv_vehicle.setText(Html.fromHtml(String.format(" %s%s",
              Utility.IS_EMPTY_OR_NULL(vehicle.getBrand_name()) ? "": vehicle.getBrand_name()+" - ",
              !Utility.IS_EMPTY_OR_NULL(vehicle.getModel_name()) ? vehicle.getModel_name() : "")));

          Drawable img = context.getResources().getDrawable(R.drawable.ic_bicycle_gray);
          // setCompoundDrawables uses the drawable's own bounds, so without setBounds the icon
          // would have no size and not show.
          img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
          tv_vehicle.setCompoundDrawables(img, null, null, null);
          break;

        case 5:
        case 6:
          tv_vehicle.setText(Html.fromHtml(String.format(" <b>%s</b>%s%s%s",
              Utility.IS_EMPTY_OR_NULL(vehicle.getPlaque()) ? "": vehicle.getPlaque()+" - ",
              Utility.IS_EMPTY_OR_NULL(vehicle.getBrand_name()) ? "": vehicle.getBrand_name()+" - ",
              Utility.IS_EMPTY_OR_NULL(vehicle.getModel_name()) ? "": vehicle.getModel_name()+" - ",
              !Utility.IS_EMPTY_OR_NULL(vehicle.getYear()) ? Integer.valueOf(vehicle.getYear()) : "")));
          Drawable imgm = context.getResources().getDrawable(R.drawable.ic_moto_gray);
          imgm.setBounds(0, 0, imgm.getIntrinsicWidth(), imgm.getIntrinsicHeight());
          tv_vehicle.setCompoundDrawables(imgm, null, null, null);
          break;

        // Other company types leave the text and icon as they were, which on a recycled holder
        // means the previous order's values.
        default:
          break;
      }
    }

    public void setStatus(int status) {
      this.tv_status.setText(ResourceStringUtility.getOrderStepId((status)));

    }

    public void setDate(Date date) {
      String order_date = PatternFormatUtility.GET_DATE_FORMAT(date);
      // Shows an empty string when the formatter returns null or empty.
      this.tv_date.setText(Utility.IS_EMPTY_OR_NULL(order_date) ? "": order_date);

    }

    public void setPrice(Double total, String symbol) {
      // Without the price permission, the lines string resource is shown instead of the amount.
      this.tv_price.setText(seePrice?
          PatternFormatUtility.CURRENCY_FORMAT_POS(total, symbol):
      context.getString(R.string.lines));
    }

    public void setLy_status(int color_status) {
      this.ly_status.setBackgroundColor(context.getResources().getColor(color_status));
    }

    public void setImg_style(String image){
      // A null or empty name uses the local default image. Otherwise Glide loads the base URL plus
      // the name and shows the shared placeholder while loading and on error.
      if(Utility.IS_EMPTY_OR_NULL(image))
        this.img_style.setImageResource(R.drawable.box_default);
      else
        Glide.with(context).load(ApiConstant.URL_GET_STYLE_PHOTO_100+image).placeholder(placeholder)
          .error(placeholder).into(this.img_style);
    }
  }
}
