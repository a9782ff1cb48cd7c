/*
 * Shows a bottom sheet of action tiles for one repair order, with the tiles chosen from the
 * order's status, step, linked reviews and the user's permissions. newInstance packs the order,
 * its list position and the id of the view that opened the sheet into arguments, and onCreate
 * unpacks them. setupDialog inflates the layout, builds the tile list with loadOrderItems and
 * shows it in a five-column grid. Tapping a tile goes through MenuItemViewHolder.onClick to
 * orderAction, which starts an activity, requests data from the server and continues in a Retrofit
 * callback, notifies the registered OnOrderOptionsListener, or swaps the grid for an inline
 * observations editor. The menu_items field remembers the last tapped tile, so onLoadOrder can
 * pick the screen to open once the full order arrives.
 */
package com.teltevo.tallerbike.bottomsheet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.AttachedFileActivity;
import com.teltevo.tallerbike.activity.CarCareActivity;
import com.teltevo.tallerbike.activity.CarRepairActivity;
import com.teltevo.tallerbike.activity.HistoryActivity;
import com.teltevo.tallerbike.activity.MechanicActivity;
import com.teltevo.tallerbike.activity.OrderDetailActivity;
import com.teltevo.tallerbike.activity.ViewPdfActivity;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogPhones;
import com.teltevo.tallerbike.model.client.Phone;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.review.Review;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener only for the save button of the observations editor; tile taps
 * are handled by the inner view holder instead.
 */
public class BottomSheetOrderOptions extends BottomSheetDialogFragment implements View.OnClickListener {

    private RecyclerView rv_list;
    private RecyclerView.Adapter adapter;
    /**
     * Filled by loadOrderItems before the adapter is built, and the adapter keeps this same list,
     * so insertion order is the order the tiles appear in.
     */
    private ArrayList<OrderMenuItem> items;
    /**
     * Id of the view that opened the sheet; the cancel and activate tiles are only offered when it
     * equals R.id.img_list.
     */
    private int optionView;

    //Edit observations
    private LinearLayout lay_edit_order_observations;
    private ImageButton btn_save;
    private EditText txt_observations;

    /**
     * Shown while the full order loads for the products, services and edit-information tiles;
     * closed in onLoadOrder or in the request's error paths.
     */
    private ProgressDialog pd_dialog;

    /**
     * Last tapped tile, set at the start of orderAction and read by onLoadOrder after the network
     * reply to choose the destination; while it is null, onLoadOrder only closes the progress
     * dialog.
     */
    private OrderMenuItem menu_items;

    /**
     * Read from the arguments and dereferenced in setupDialog and loadOrderItems. The activate
     * action and the save button change it in place before it is handed to the listener.
     */
    private RepairOrder order;
    /**
     * Returned unchanged in every listener callback so the caller can find the matching row in its
     * own list.
     */
    private int position;

    /**
     * Fragment tag used to find and replace an existing phones dialog before a new one is shown.
     */
    private static final String DIALOG_PHONES = "dialog_phones";

    /**
     * Optional. When it is null, cancel and activate only dismiss the sheet, and save dismisses
     * without changing the order's damages.
     */
    private OnOrderOptionsListener listener;

    /**
     * Cancel and activate dismiss the sheet before calling back; edit observations calls back
     * first and dismisses afterwards.
     */
    public interface OnOrderOptionsListener{
	void onCancelOrder(RepairOrder order, int position);
	void onActivateOrder(RepairOrder order, int position);
	void onEditObservations(RepairOrder order, int position);
    }


    /**
     * The keys "item", "position" and "OPTION" must match the ones onCreate reads.
     */
    public static BottomSheetOrderOptions newInstance(RepairOrder order, int position, int option){
	BottomSheetOrderOptions f = new BottomSheetOrderOptions();
	Bundle args = new Bundle();
	args.putSerializable("item", order);
	args.putInt("position", position);
	args.putInt("OPTION", option);
	f.setArguments(args);
	return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Without arguments the fields keep their defaults: order null, and position and optionView 0.
	if (getArguments() != null) {
	    order = (RepairOrder) getArguments().getSerializable("item");
	    position = getArguments().getInt("position");
	    optionView = getArguments().getInt("OPTION");
	}
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View view = View.inflate(getContext(), R.layout.bottom_sheet_order_options, null);
        dialog.setContentView(view);

	//Set the coordinator layout behavior
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

	//Cast the behavior
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            final BottomSheetBehavior mBottomSheetBehavior = (BottomSheetBehavior) behavior;
	    // The measured height is known only after layout, so a one-shot global layout listener
	    // sets the peek height to the whole content height, and the sheet opens showing every
	    // tile. It removes itself on the first call, so later layouts such as switching to the
	    // editor leave the peek height alone.
	    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
		    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		    int viewHeight = view.getMeasuredHeight();
		    mBottomSheetBehavior.setPeekHeight(viewHeight);
		}
	    });
	}

	//Load options to show
	loadOrderItems();

	rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
	// Five columns: nine tiles, for example, lay out as a row of five and a row of four.
	GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 5);
	rv_list.setLayoutManager(layoutManager);
	rv_list.setHasFixedSize(true);
	adapter = new MenuItemAdapter(items);
	rv_list.setAdapter(adapter);

	//Edit section
	lay_edit_order_observations = (LinearLayout) view.findViewById(R.id.lay_edit_order_observations);
	txt_observations = (EditText) view.findViewById(R.id.txt_observations);
	btn_save = (ImageButton) view.findViewById(R.id.ibtn_ok);

	// Prefills the editor with the order's current damages; null becomes an empty field.
	txt_observations.setText( order.getDamages() != null ? order.getDamages() : "");

	//Listeners
	btn_save.setOnClickListener(this);
    }

    /**
     * Adds the tiles in display order: an optional history tile, client history, cancel or
     * activate, call client, then two step-dependent blocks. Worked example: step 7, status 1, no
     * prior orders, no permissions, not carwash, no review ids and a company type from 1 to 6
     * gives client history, call client, mechanics, summary, update damages, edit services, edit
     * information, order products and share order PDF, which is nine tiles.
     */
    private void loadOrderItems(){
	items = new ArrayList<>();

	//Show car history option
	if(order.getTotal_orders() > 0 ){

	    //Tipo de vehículo fijo de la aplicación (bicicleta)
	    switch (Config.COMPANY_TYPE_BIKE){

		// Only the history tile's label and icon depend on the configured company type; a value
		// outside 1–6 adds no history tile even when the vehicle has earlier orders.
		case 1:
		case 3:
		    items.add(new OrderMenuItem(OrderMenuItem.CAR_HISTORY, getResources().getString(R.string.prompt_car_history), R.drawable.ic_car_care_gray));
		    break;

		case 2:
		case 4:
		    items.add(new OrderMenuItem(OrderMenuItem.CAR_HISTORY, getResources().getString(R.string.bike_of_the_history), R.drawable.ic_bicycle_gray));
		    break;

		case 5:
		case 6:
		    items.add(new OrderMenuItem(OrderMenuItem.CAR_HISTORY, getResources().getString(R.string.motorcycle_of_the_history), R.drawable.ic_moto_gray));
		    break;
	    }
	}

	//Add client history
	items.add(new OrderMenuItem(OrderMenuItem.CLIENT_HISTORY, getResources().getString(R.string.client_history), R.drawable.ic_client_gray));

	// If the cancel test fails, for example status 1 without the cancelworkshoporder permission,
	// control falls to the activate test, which needs status 3. At most one of the two tiles is
	// added, and both need optionView to be R.id.img_list.
	if((order.getStatus_id() == 1 || order.getStatus_id() == 2)
	    && PermissionUser.isPermission("cancelworkshoporder") && optionView == R.id.img_list)
	    items.add(new OrderMenuItem(OrderMenuItem.CANCEL_ORDER, getResources().getString(R.string.cancel_order), R.drawable.ic_delete_gray));
        else
	if(order.getStatus_id() == 3 && optionView == R.id.img_list)
	    if(order.getStatus_id() != 4)
	    	items.add(new OrderMenuItem(OrderMenuItem.ACTIVATE_ORDER, getResources().getString(R.string.activate_order), R.drawable.ic_change_gray));


	// Always added; its data is fetched only when tapped.
	items.add(new OrderMenuItem(OrderMenuItem.CALL_CLIENT, getResources().getString(R.string.call_client), R.drawable.ic_phone_gray));

	// Mechanics and summary need a step past 2; the sharing and editing tiles inside this block
	// also need status 2.
	if(order.getStep_id() > 2) {
            items.add(new OrderMenuItem(OrderMenuItem.MECHANICS, getResources().getString(R.string.mechanics), R.drawable.ic_mechanic_gray));
	items.add(new OrderMenuItem(OrderMenuItem.SUMMARY, getResources().getString(R.string.summary), R.drawable.ic_order_history_gray));
            if (order.getStatus_id() == 2) {
                items.add(new OrderMenuItem(OrderMenuItem.SHARE_INVOICE_PDF, getResources().getString(R.string.share_invoice_pdf), R.drawable.ic_share_gray));
                items.add(new OrderMenuItem(OrderMenuItem.SHARE_ORDER_PDF, getResources().getString(R.string.share_order_pdf), R.drawable.ic_share_gray));

		// The proforma and pre-invoice tiles come as a pair behind the seeproform permission, here
		// and in the second block.
		if(PermissionUser.isPermission("seeproform")) {
		    items.add(new OrderMenuItem(OrderMenuItem.SHARE_ORDER_PROFORMA_PDF, getResources().getString(R.string.share_proforma), R.drawable.ic_share_gray));
		    items.add(new OrderMenuItem(OrderMenuItem.SHARE_PREINVOICE_PDF, getResources().getString(R.string.share_preinvoice), R.drawable.ic_share_gray));
		}
		// Only for non-carwash orders linked to a review; review() prefers the from-review id over
		// the authorized one.
		if(!order.is_carwash() && (order.getFrom_review_order_id() != 0 || order.getAuthorized_review_id() != 0))
		    items.add(new OrderMenuItem(OrderMenuItem.REVIEW, getResources().getString(R.string.share_review), R.drawable.ic_share_gray));

		if(PermissionUser.isPermission("addimagesdoc"))
		    items.add(new OrderMenuItem(OrderMenuItem.ATTACHED_FILE, getResources().getString(R.string.attach_document_images_short), R.drawable.ic_camera_gray));

		items.add(new OrderMenuItem(OrderMenuItem.ORDER_PRODUCTS, getResources().getString(R.string.order_products), R.drawable.ic_wrench_gray));
		items.add(new OrderMenuItem(OrderMenuItem.EDIT_SERVICES, getResources().getString(R.string.edit_services), R.drawable.ic_edit_gray));
	}
	// Opens the inline editor rather than an activity, so it needs no server round trip.
	if(order.getStatus_id() == 1 && !order.is_carwash())
	    items.add(new OrderMenuItem(OrderMenuItem.UPDATE_ORDER_DAMAGES, getResources().getString(R.string.update_damages), R.drawable.ic_edit_gray));
        }

	// Needs status 1, so it never overlaps the status-2 tiles above. Step 2 is the only listed
	// step that fails the step > 2 test, so for step 2 this block supplies every editing tile,
	// while for steps 7, 8, 12 and 13 it adds to the mechanics, summary and damages tiles.
	if((order.getStep_id() == 7 || order.getStep_id() == 12 || order.getStep_id() == 2
		|| order.getStep_id() == 8 || order.getStep_id() == 13) && order.getStatus_id() == 1){

		items.add(new OrderMenuItem(OrderMenuItem.EDIT_SERVICES, getResources().getString(R.string.edit_services), R.drawable.ic_edit_gray));

		//Tipo de vehículo fijo de la aplicación (bicicleta)
		switch (Config.COMPANY_TYPE_BIKE){

		    // As with the history tile, a company type outside 1–6 leaves out the edit-information
		    // tile.
		    case 1:
		    case 3:
			items.add(new OrderMenuItem(OrderMenuItem.EDIT_INFORMATION, getResources().getString(R.string.edit_order), R.drawable.ic_car_repair_gray));
			break;

		    case 2:
		    case 4:
			items.add(new OrderMenuItem(OrderMenuItem.EDIT_INFORMATION, getResources().getString(R.string.details_bicycle), R.drawable.ic_bicycle_gray));
			break;

		    case 5:
		    case 6:
			items.add(new OrderMenuItem(OrderMenuItem.EDIT_INFORMATION, getResources().getString(R.string.details_motorcycle), R.drawable.ic_moto_gray));
			break;
		}
		items.add(new OrderMenuItem(OrderMenuItem.ORDER_PRODUCTS, getResources().getString(R.string.order_products), R.drawable.ic_wrench_gray));
		items.add(new OrderMenuItem(OrderMenuItem.SHARE_ORDER_PDF, getResources().getString(R.string.share_order_pdf), R.drawable.ic_share_gray));
		if(PermissionUser.isPermission("seeproform")) {
		    items.add(new OrderMenuItem(OrderMenuItem.SHARE_ORDER_PROFORMA_PDF, getResources().getString(R.string.share_proforma), R.drawable.ic_share_gray));
		    items.add(new OrderMenuItem(OrderMenuItem.SHARE_PREINVOICE_PDF, getResources().getString(R.string.share_preinvoice), R.drawable.ic_share_gray));
		}

		if(!order.is_carwash() && (order.getFrom_review_order_id() != 0 || order.getAuthorized_review_id() != 0))
		    items.add(new OrderMenuItem(OrderMenuItem.REVIEW, getResources().getString(R.string.share_review), R.drawable.ic_share_gray));

		if(PermissionUser.isPermission("addimagesdoc"))
		    items.add(new OrderMenuItem(OrderMenuItem.ATTACHED_FILE, getResources().getString(R.string.attach_document_images_short), R.drawable.ic_camera_gray));

	}
    }

    //Muestra los números telefonicos asociados al cliente en la orden
    public void onPhonesLoaded(ArrayList<Phone> phones) {
	// Reached only from a successful phones response in getPhonesByClient.
	showDialogPhones(phones);
    }


    //Editar servicios
    public void onLoadOrder(RepairOrder order) {
	//Cerrar dialogo
	if(pd_dialog != null )
	    if(pd_dialog.isShowing())
		pd_dialog.dismiss();

	//Validar que clase lanzar
	if(menu_items != null)
	switch (menu_items.id){

	    // Both tiles open the same repair screen, passing the step and status of the freshly
	    // loaded order rather than the list copy.
	    case OrderMenuItem.EDIT_SERVICES:
	    case OrderMenuItem.ORDER_PRODUCTS:
		Intent intent_repair = new Intent(getActivity(), CarRepairActivity.class);
		intent_repair.putExtra("step", order.getCurrent_step());
		intent_repair.putExtra("status", order.getStatus_id());
		startActivity(intent_repair);
		break;

	    // The loaded order has already been stored in GlobalContext before this method runs;
	    // editOrder itself passes no order extra.
	    case OrderMenuItem.EDIT_INFORMATION:
		editOrder();
		break;
	}
    }


    /*Accion de botones*/
    @Override
    public void onClick(View v) {

	switch (v.getId()) {

	    // Empty or whitespace-only text shows an error and keeps the sheet open. Otherwise the
	    // trimmed text replaces the order's damages, the listener is told, and the sheet closes.
	    case R.id.ibtn_ok:
		hideKeyboard();
		if (txt_observations.getText().toString().trim().equals(""))
		    txt_observations.setError(getResources().getString(R.string.error_field_required));
		else {
		    if(listener != null) {
			order.setDamages(txt_observations.getText().toString().trim());
			listener.onEditObservations(order, position);
		    }
		    this.dismiss();
		}

		    break;
	    }
    }


    //Acciones del menu de ordenes
    public void orderAction(OrderMenuItem item){
	// Stored before the switch so the asynchronous order load can route the result in onLoadOrder.
	menu_items = item;
	switch (item.id){

	    case OrderMenuItem.CAR_HISTORY:
		// Vehicle history and client history open the same screen; they differ in the id sent and
		// in action_type, which is 4 here and 5 below.
		startActivity(new Intent(getActivity(), HistoryActivity.class).putExtra("id", order.getVehicle().getVehicle_id()).putExtra("action_type", 4));
		break;

	    case OrderMenuItem.CLIENT_HISTORY:
		//Actividad para abrir el historial de ordenes
		Intent intent_client_history = new Intent(getActivity(), HistoryActivity.class);
		intent_client_history.putExtra("id", order.getClient_id());
		intent_client_history.putExtra("action_type", 5);
		startActivity(intent_client_history);
		break;

	    case OrderMenuItem.ORDER_PRODUCTS:
	    case OrderMenuItem.EDIT_SERVICES:
		case OrderMenuItem.EDIT_INFORMATION:
		    // These three need the full order from the server. The progress dialog stays up until
		    // the load succeeds or fails.
		    pd_dialog = new ProgressDialog(getActivity());
		    pd_dialog.setTitle(R.string.title_loading_order);
		    pd_dialog.setMessage(getResources().getString(R.string.message_loading_order));
		    pd_dialog.show();
		    //Obtener información detallada de la orden
		    LoadOrderDataTask();
		    break;

	    case OrderMenuItem.CANCEL_ORDER:
		// The sheet closes before the listener runs, so the callback may open other UI without
		// this sheet on top.
		dismiss();
		//Cancelar orden
		if(listener != null)
		    listener.onCancelOrder(order, position);
		break;

	    case OrderMenuItem.ACTIVATE_ORDER:
		dismiss();
		if(listener != null) {
		    // The status is set to 1 only when a listener exists, so the caller receives the order
		    // already marked active.
		    order.setStatus_id(1);
		    listener.onActivateOrder(order, position);
		}
		break;

	//Mostrar diálogo con los teléfonos del cliente
	    case OrderMenuItem.CALL_CLIENT:
		// Asynchronous; the phones dialog appears only when the response arrives.
		getPhonesByClient();
		break;

	    case OrderMenuItem.UPDATE_ORDER_DAMAGES:
		// Swaps the grid for the editor inside the same sheet, so the order keeps its place
		// without another dialog.
		lay_edit_order_observations.setVisibility(View.VISIBLE);
		rv_list.setVisibility(View.GONE);
		break;

		case OrderMenuItem.MECHANICS:
		    //Actividad para abrir los mecánicos de la orden
		    Intent intent_mechanic = new Intent(getActivity(), MechanicActivity.class);
		    // Sends the order id and status with task_type 1 to the mechanics screen.
		    intent_mechanic.putExtra("order_id", order.getId());
		    intent_mechanic.putExtra("status", order.getStatus_id());
		    intent_mechanic.putExtra("task_type", 1);
		    startActivity(intent_mechanic);
		    break;

		case OrderMenuItem.SHARE_INVOICE_PDF:
		shareInvoicePDF();
		break;

		case OrderMenuItem.SHARE_ORDER_PDF:
		    Intent intent_pdf = new Intent(getActivity(), ViewPdfActivity.class);
		    intent_pdf.putExtra("order_id", order.getId());
		    // ViewPdfActivity is driven by the OPTION byte; this file sends 1 for the invoice, 2
		    // for the order, 6 for the proforma, 8 for the review and 9 for the pre-invoice.
		    intent_pdf.putExtra("OPTION", (byte) 2);
		    startActivity(intent_pdf);
		    break;
		case OrderMenuItem.SUMMARY:
		    sumarry();
		    break;

		case OrderMenuItem.SHARE_ORDER_PROFORMA_PDF:
		    shareProforma();
		    break;

		case OrderMenuItem.REVIEW:
		    review();
		    break;

		case OrderMenuItem.ATTACHED_FILE:
		    attachedFile();
		    break;

		case OrderMenuItem.SHARE_PREINVOICE_PDF:
		    sharePreInvoice();
		    break;
	    }
    }

    /**
     * The invoice request is the only PDF option here that sends the sale id along with the order
     * id.
     */
    private void shareInvoicePDF(){
	Intent intent_pdf = new Intent(getActivity(), ViewPdfActivity.class);
	intent_pdf.putExtra("order_id", order.getId());
	intent_pdf.putExtra("sale_id", order.getSale_id());
	intent_pdf.putExtra("OPTION", (byte) 1);
	startActivity(intent_pdf);
    }
    //Obtener teléfonos del cliente
    private void getPhonesByClient(){
	// Sends the token and client id. On success the body goes to onPhonesLoaded; an HTTP error or
	// a failure is passed to Utility.SERVER_ERROR with the class name and the method label.
	ApiAdapter.getApi().getPhonesByClient(Config.getToken(), order.getClient_id()).enqueue(new Callback<ArrayList<Phone>>() {
	    @Override
	    public void onResponse(Call<ArrayList<Phone>> call, Response<ArrayList<Phone>> response) {
		Utility.LOG(call, response.body());
		if(response.isSuccessful())
		    onPhonesLoaded(response.body());
		else
		    Utility.SERVER_ERROR(call, response, getClass().getName(), "getPhonesByClient");
	    }

	    @Override
	    public void onFailure(Call<ArrayList<Phone>> call, Throwable t) { Utility.SERVER_ERROR(call, t, getClass().getName(), "getPhonesByClient"); }
	});
    }

    //Cargar información de la orden
    private void LoadOrderDataTask() {
	// On success the body is stored in GlobalContext first and then passed to onLoadOrder, which
	// closes the progress dialog. On an HTTP error or a failure the dialog is closed here and the
	// error is reported under the label onEditOrder.
	ApiAdapter.getApi().getRepairOrder(Config.getToken(), Config.getCompanyId(), order.getId(), 0).enqueue(new Callback<RepairOrder>() {
	    @Override
	    public void onResponse(Call<RepairOrder> call, Response<RepairOrder> response) {
		Utility.LOG(call, response.body());
		if(response.isSuccessful()) {
		    GlobalContext.getInstance().setCurrent_order(response.body());
		    onLoadOrder(response.body());
		}else {
		    if(pd_dialog != null && pd_dialog.isShowing())
			pd_dialog.dismiss();
		    Utility.SERVER_ERROR(call, response, getClass().getName(), "onEditOrder");
		}
	    }

	    @Override
	    public void onFailure(Call<RepairOrder> call, Throwable t) {
		if(pd_dialog != null && pd_dialog.isShowing())
		    pd_dialog.dismiss();
		Utility.SERVER_ERROR(call, t, getClass().getName(), "onEditOrder");
	    }
	});
    }

    private void attachedFile(){
	Intent intent = new Intent(getContext(), AttachedFileActivity.class);
	intent.putExtra("OPTION", (byte) 7);
	intent.putExtra("order", order);
	startActivity(intent);
    }
    private void review(){
	Intent intent = new Intent(getContext(), ViewPdfActivity.class);
	intent.putExtra("OPTION", (byte) 8);
	// The from-review id wins unless it is 0; for example, from 0 and authorized 15 gives new
	// Review(15).
	intent.putExtra("review_order",new Review(order.getFrom_review_order_id() != 0 ? order.getFrom_review_order_id() : order.getAuthorized_review_id()));
	startActivity(intent);
    }

    /**
     * Passes the whole serializable order, so the detail screen shows the list copy, not a
     * reloaded one.
     */
    private void sumarry(){
	Intent intent = new Intent(getContext(), OrderDetailActivity.class);
	intent.putExtra("order", order);
	startActivity(intent);
    }

    private void shareProforma(){
	Intent intent = new Intent(getContext(), ViewPdfActivity.class);
	intent.putExtra("OPTION", (byte) 6);
	intent.putExtra("order", order);
	startActivity(intent);
    }

    private void sharePreInvoice(){
	Intent intent = new Intent(getContext(), ViewPdfActivity.class);
	intent.putExtra("OPTION", (byte) 9);
	intent.putExtra("order", order);
	startActivity(intent);
    }

    /**
     * Opens the care screen at step 2 with isUpdateCurrentStep false and no order extra.
     */
    private void editOrder(){
	Intent intent = new Intent(getContext(), CarCareActivity.class);
	Bundle b = new Bundle();
	b.putBoolean("isUpdateCurrentStep", false);
	b.putInt("step", 2);
	intent.putExtras(b);
	startActivity(intent);
    }

    //Mostrar diálogo con números telefónicos sociados al cliente
    private void showDialogPhones(ArrayList<Phone> phones){
	// Removing a dialog already shown under the same tag keeps repeated taps from stacking
	// dialogs, and the back-stack entry lets Back close the dialog. Any exception is printed and
	// no dialog is shown.
	try {
	    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
	    Fragment prev = getChildFragmentManager().findFragmentByTag(DIALOG_PHONES);
	    if (prev != null) ft.remove(prev);
	    ft.addToBackStack(null);
	    DialogPhones.newInstance(phones).show(ft, DIALOG_PHONES);
	}catch (Exception e){
	    e.printStackTrace();
	}
    }


    /**
     * Must be called after creating the sheet for cancel, activate and save to reach the caller.
     */
    public void setOnOrderOptionsListener(OnOrderOptionsListener listener){
	this.listener = listener;
    }

    //Ocultar teclado
    private void hideKeyboard() {
	// Any exception, such as a missing activity, is printed and ignored, and the save goes on.
	try {
	    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(txt_observations.getWindowToken(), 0);
	    txt_observations.clearFocus();
	} catch (Exception e){
	    e.printStackTrace();
	}
    }

    //Adaptador de items del menu
    public class MenuItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	/**
	 * The same list instance the fragment built in loadOrderItems.
	 */
	List<OrderMenuItem> items;

	public MenuItemAdapter(List<OrderMenuItem> items) { this.items = items; }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_menu_item, parent, false);
	    return new MenuItemViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	    MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) holder;
	    // The icon is a drawable resource id loaded through Glide; the name comes from a string
	    // resource.
	    menuItemViewHolder.setIcon(items.get(position).icon_id);
	    menuItemViewHolder.setName(items.get(position).name);
	}

	/**
	 * A null list counts as empty.
	 */
	@Override
	public int getItemCount() { return items != null ? items.size() : 0; }

	public class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

	    private final ImageView img_icon;
	    private final TextView tv_name;

	    /**
	     * The whole tile view is clickable, not only the icon or label.
	     */
	    public MenuItemViewHolder(View itemView) {
		super(itemView);
		img_icon = (ImageView) itemView.findViewById(R.id.img_icon);
		tv_name = (TextView) itemView.findViewById(R.id.tv_name);

		itemView.setOnClickListener(this);
	    }

	    public void setIcon(int id_icon){
		Glide.with(getActivity()).load(id_icon).into(img_icon);
	    }

	    public void setName(String name){ tv_name.setText( name == null ? "" : name); }

	    @Override
	    public void onClick(View v) {
		// Maps the tapped row back to its item through the adapter position and hands it to the
		// fragment's orderAction.
		orderAction(items.get(getAdapterPosition()));
	    }
	}
    }

    //Clase para mostrar el menu de la orden en la lista
    private class OrderMenuItem{

	/**
	 * Distinct ids compared by the switches in orderAction and onLoadOrder, so each new tile needs
	 * a value not used by any other.
	 */
	public static final int CAR_HISTORY = 0x01;
	public static final int CLIENT_HISTORY = 0x02;
	public static final int MECHANICS = 0x03;
	public static final int CANCEL_ORDER = 0x04;
	public static final int CALL_CLIENT = 0x05;
	public static final int ORDER_PRODUCTS = 0x06;
	public static final int EDIT_SERVICES = 0x07;
	public static final int SHARE_ORDER_PDF = 0x08;
	public static final int UPDATE_ORDER_DAMAGES = 0x09;
	public static final int ACTIVATE_ORDER = 0x0A;
	public static final int SHARE_INVOICE_PDF = 0x0B;
	public static final int SHARE_ORDER_PROFORMA_PDF = 0x0C;
	public static final int SUMMARY = 0x0D;
	public static final int REVIEW = 0x0E;
	public static final int ATTACHED_FILE = 0x0F;
	public static final int EDIT_INFORMATION = 0x10;
	public static final int SHARE_PREINVOICE_PDF = 0x12;

	/**
	 * The id chooses the action; name and icon_id are only displayed.
	 */
	int id;
	String name;
	int icon_id;

	public OrderMenuItem(int id, String name, int icon_id) {
	    this.id = id;
	    this.name = name;
	    this.icon_id = icon_id;
	}
    }
}
