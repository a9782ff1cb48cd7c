/*
 * Shows the service items of one service in a two-column grid inside a bottom sheet, either for a
 * repair order (option 0 or 1) or for a proforma (option 2), and routes each row action to a child
 * dialog or to an outer listener. onCreate reads the arguments packed by newInstance, and
 * setupDialog then builds the view, shows a progress dialog and loads the list through
 * getServiceItem, which picks the endpoint by option. Each dialog callback writes its result into
 * listServiceItem by adapter position and redraws the rows. Proforma edits are sent to the server
 * as inserts, updates or deletes, and the row's local state changes only after a successful
 * response.
 */
package com.teltevo.tallerbike.bottomsheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.straighteningPainting.AdapterPartCar;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.StraighteningPainting.OnAdapterPartCar;
import com.teltevo.tallerbike.callback.StraighteningPainting.OnBottomSheetStraighteningPainting;
import com.teltevo.tallerbike.callback.StraighteningPainting.OnDialogServiceReparationState;
import com.teltevo.tallerbike.callback.StraighteningPainting.OnDialogServiceReparationStateProforma;
import com.teltevo.tallerbike.callback.order.OnDialogAddProformaItem;
import com.teltevo.tallerbike.callback.orderRepair.OnDialogServiceNotes;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogAddProduct;
import com.teltevo.tallerbike.dialog.DialogChooseMechanics;
import com.teltevo.tallerbike.dialog.DialogChooseServicePrice;
import com.teltevo.tallerbike.dialog.straighteningPainting.DialogChooseServicePriceProforma;
import com.teltevo.tallerbike.dialog.straighteningPainting.DialogServiceNotes;
import com.teltevo.tallerbike.dialog.straighteningPainting.DialogServiceReparationState;
import com.teltevo.tallerbike.dialog.straighteningPainting.DialogServiceReparationStateProformaStraightening;
import com.teltevo.tallerbike.model.Mechanic;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.proforma.ProformaItem;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements every dialog callback interface so that each child dialog opened from a row can
 * report back to this same fragment, which then patches the matching row.
 */
public class BottomSheetStraighteningPainting extends BottomSheetDialogFragment implements
        OnAdapterPartCar, DialogChooseServicePriceProforma.OnDialogDismissServicePriceProforma,
        OnDialogServiceReparationState, OnDialogServiceReparationStateProforma,
        OnDialogServiceNotes, OnDialogAddProformaItem, DialogChooseMechanics.DialogDismissListener,
        DialogChooseServicePrice.DialogDismissListener, SearchView.OnQueryTextListener,
        View.OnClickListener {

    private TextView tv_name;

    private RecyclerView rv_part_car;
    private SearchView sv_search;
    private GridLayoutManager gridLayoutManager;
    private AdapterPartCar adapter;
    /**
     * Backing list shared by reference with the adapter. It is created once in setupDialog and
     * afterwards only cleared and refilled, so positions passed back by dialogs index straight
     * into it.
     */
    private ArrayList<ServiceItem> listServiceItem;
    private String name;
    /**
     * Optional outer receiver for the status, product and mechanic-payment actions; when it is
     * null those taps do nothing.
     */
    private OnBottomSheetStraighteningPainting listener;
    /**
     * Current query text, shared between the SearchView callbacks and the two loaders.
     */
    private String search;
    /**
     * Sent to the order endpoint: 0 when the user has the "seeorderrepairservices" permission,
     * otherwise the logged-in user's id.
     */
    private int user_id;
    /**
     * Equals 1 when the exemption applies; the proforma loader uses it to rewrite prices and clear
     * the IVA flag.
     */
    private int isExempt;
    /**
     * Flow selector: 0 and 1 take the order paths, 2 takes the proforma paths, and any other value
     * matches no case in the switches.
     */
    private Byte option;
    private int service_id;
    private int proforma_id;
    /**
     * Read without a null check by chooseMechanics, chooseProducts, the order branch of
     * reparationState and the notes update.
     */
    private RepairOrder repairOrder;
    public BottomSheetStraighteningPainting() {
    }

    /**
     * Packs the arguments into a Bundle so they survive fragment recreation; the keys must match
     * those read in onCreate, and the exemption flag is stored under "apply_exoneration".
     */
    public static BottomSheetStraighteningPainting newInstance(int service_id, Byte option, int proforma_id,
                                                               RepairOrder repairOrder, String name,int isExempt) {
        final Bundle args = new Bundle();
        final BottomSheetStraighteningPainting fragment = new BottomSheetStraighteningPainting();
        args.putSerializable("service_id", service_id);
        args.putByte("OPTION", option);
        args.putInt("proforma_id", proforma_id);
        args.putInt("apply_exoneration", isExempt);
        args.putSerializable("order", repairOrder);
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnBottomSheetStraighteningPainting listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its Java default.
        if(getArguments()!=null){
            service_id = getArguments().getInt("service_id", 0);
            option = getArguments().getByte("OPTION");
            name = getArguments().getString("name");
            isExempt = getArguments().getInt("apply_exoneration",0);

            // newInstance always puts this key, even when the order is null, so proforma_id is
            // read for every instance created through it.
            if(getArguments().containsKey("order")){
                repairOrder = (RepairOrder) getArguments().getSerializable("order");
                proforma_id = getArguments().getInt("proforma_id", 0);
            }
        }
    }

    /**
     * Builds the content directly on the dialog in setupDialog, a restricted support API, which is
     * why the lint warning is suppressed.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(final Dialog dialog, int style) {
        final View view = View.inflate(getContext(), R.layout.bottom_sheet_straightening_painting, null);
        dialog.setContentView(view);
        // The inflated view's parent is the sheet container inside the CoordinatorLayout, and its
        // layout params carry the BottomSheetBehavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent())
                .getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(R.color.transparent_white));

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            final BottomSheetBehavior mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            // The peek height can only be set once the view has been measured. The listener
            // removes itself on its first call, so later layouts such as list refreshes don't
            // reset the peek height. Peeking at the full measured height opens the sheet fully
            // expanded.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int height = view.getMeasuredHeight();
                    mBottomSheetBehavior.setPeekHeight(height);
                }
            });
        }

        // Starts with an empty query so the first request is unfiltered.
        search = "";
        rv_part_car = (RecyclerView) view.findViewById(R.id.rv_part_car);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        sv_search = (SearchView) view.findViewById(R.id.sv_search);

        tv_name.setText(name);
        gridLayoutManager = new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);
        listServiceItem = new ArrayList<>();
        // The adapter receives the same list instance and the flow option, and reports row taps to
        // onClickAdapterPartCar.
        adapter = new AdapterPartCar(listServiceItem, this, option);
        rv_part_car.setLayoutManager(gridLayoutManager);
        rv_part_car.setAdapter(adapter);

        sv_search.setOnQueryTextListener(this);
        sv_search.setOnSearchClickListener(this);

        // Only this initial load shows the progress dialog; searches reload without it, and both
        // loaders dismiss it in every callback.
        showProgressDialog(R.string.title_searching_service, R.string.message_searching_service);

        user_id = 0;
        if(!PermissionUser.isPermission("seeorderrepairservices") )
            user_id = Config.getUserId();

        // Must come after the list, adapter and user_id are set, because the response handlers
        // fill that list.
        getServiceItem();
    }


    /**
     * Called once from setupDialog and again by each search; the two loaders replace the whole
     * list contents.
     */
    public void getServiceItem(){
        // options 0 and 1 load the items of the current order, 2 those of the proforma
        switch (option){
            case 0:
            case 1:
                getServiceItemsByServiceAndOrder(user_id, search);
                break;
            case 2:
                getServiceItemsByServiceProforma(search);
                break;
        }
    }

    @Override
    public void onClickAdapterPartCar(int position, byte action) {
        // action selects the row action, while this.option selects the order or proforma flow.
        switch(action){
            case 6:
                reparationState(listServiceItem.get(position), position);
                break;
            case 5:
                notes(listServiceItem.get(position), position);
                break;
            case 2:
                chooseServiceStatus(listServiceItem.get(position), position);
                break;
            case 3:
                chooseMechanics(listServiceItem.get(position), position);
                break;
            case 4:
                chooseProducts(listServiceItem.get(position), position);
                break;
            case 7:
                mechanicPayment(listServiceItem.get(position), position);
                break;
            // Price editing is the only row action whose dialog depends on the flow: the order
            // price dialog for options 0 and 1, the proforma price dialog for option 2.
            case 1:

                switch (this.option){
                    case 0:
                    case 1:
                        choosePrice(listServiceItem.get(position),position);
                        break;
                    case 2:
                        choosePriceProforma(listServiceItem.get(position), position);
                        break;
                }
                break;
            case 8:
                addProduct(listServiceItem.get(position));
                break;
        }
    }

    /**
     * Delegated entirely to the outer listener; setStatus is the public entry point for writing a
     * status back into a row.
     */
    private void chooseServiceStatus(ServiceItem item, int position){
        if(listener != null)
            listener.onDialogChooseServiceStatus(item, position);
    }

    /**
     * Shown through the child fragment manager so the dialog is tied to this sheet. Its result
     * comes back to dialogDismiss(int, Double). Any exception while showing is printed and the tap
     * has no effect.
     */
    private void choosePrice(ServiceItem item, int position){
        try{
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            DialogChooseServicePrice dialogChooseServicePrice = DialogChooseServicePrice.newInstance(item, position);
            dialogChooseServicePrice.setDialogDismissListener(this);
            dialogChooseServicePrice.show(transaction, "ServicePrice");

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Its result comes back to onDialogServicePriceProforma, which pushes the new price to the
     * server.
     */
    private void choosePriceProforma(ServiceItem item, int position){
        try{
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            DialogChooseServicePriceProforma dialogChooseServicePrice = DialogChooseServicePriceProforma.newInstance(item, position);
            dialogChooseServicePrice.setDialogDismissListener(this);
            dialogChooseServicePrice.show(transaction, "PriceProforma");

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Redraws the row before opening the dialog. The third argument is 1 for a carwash order and 0
     * otherwise, and the result comes back to the mechanic dialogDismiss overload.
     */
    public void chooseMechanics(ServiceItem item, int position) {
        adapter.notifyItemChanged(position);
        try{
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            DialogChooseMechanics dialogChooseMechanics = DialogChooseMechanics
                    .newInstance(item, position, repairOrder.is_carwash()? 1 : 0);
            dialogChooseMechanics.setDialogDismissListener(this);
            dialogChooseMechanics.show(transaction, "Mechanics");

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Public setter for outer code: stores the product count on the row at position and redraws
     * only that row.
     */
    public void setTotal_products(int i, int position) {
        listServiceItem.get(position).setTotal_products(i);
        adapter.notifyItemChanged(position);
    }

    /**
     * Writes both the row price and the mechanic payment before redrawing, so both values show
     * together.
     */
    public void setMechanic_payment(Double mechanic_amount, Double price, int position){
        listServiceItem.get(position).setPrice(price);
        listServiceItem.get(position).setMechanic_payment(mechanic_amount);
        adapter.notifyItemChanged(position);
    }

    /**
     * Uses the repair order's id as the order id handed to the outer listener.
     */
    private void chooseProducts(ServiceItem item , int position){
        chooseProduct(item, position, repairOrder.getId());
    }

    public void chooseProduct(ServiceItem item , int position, int order_id){
        if(listener != null)
            listener.onChooseProduct(item, position, order_id);
    }

    public void mechanicPayment(ServiceItem item , int position){
        if(listener != null)
            listener.onDialogMechanicPayment(item, position);
    }

    /**
     * The order-flow dialog needs the repair order id; the proforma-flow dialog works from the
     * item alone. Each dialog gets this fragment as its dismiss listener, and option values other
     * than 0 to 2 open nothing.
     */
    private void reparationState(ServiceItem item , int position){
        switch (option){
            case 0:
            case 1:

                DialogServiceReparationState dialogServiceRepairState =
                        DialogServiceReparationState.newInstance(repairOrder.getId(), item, position);
                dialogServiceRepairState.setDialogDismissListener(this);
                dialogServiceRepairState.show(getChildFragmentManager(), "");
                break;
            case 2:
                DialogServiceReparationStateProformaStraightening dialogServiceRepairStateProforma =
                        DialogServiceReparationStateProformaStraightening.newInstance(item, position);
                dialogServiceRepairStateProforma.setDialogDismissListener(this);
                dialogServiceRepairStateProforma.show(getChildFragmentManager(), "");
                break;
        }
    }



    /**
     * The notes dialog is not cancelable, so back presses and taps outside don't close it. Its
     * result comes back to OnDialogServiceNotesDismiss.
     */
    private void notes(ServiceItem item , int position){
        try{

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            DialogServiceNotes dialogServiceNotes =
                    DialogServiceNotes.newInstance(item.getNotes(), position, 0);
            dialogServiceNotes.setCancelable(false);
            dialogServiceNotes.setListener(this);
            dialogServiceNotes.show(transaction, "");

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the add-product dialog for this proforma and service item, with this fragment as its
     * proforma-item listener.
     */
    private void addProduct(ServiceItem item){
        DialogAddProduct dialogAddProduct =
                DialogAddProduct.newInstance(proforma_id, item.getId(), item.getName(), (byte) 3, 0);
        dialogAddProduct.setListenerProformaItem(this);
        dialogAddProduct.show(getChildFragmentManager(),"");

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Builds a proforma item from the row's existing proforma item id, the chosen price and
     * quantity, a zero discount and the IVA price computed from the row's tax list. The row price
     * itself changes only after updateProformaItem gets a successful response.
     */
    @Override
    public void onDialogServicePriceProforma(Double price, Double quantity, int position) {

        Double discount = 0D;

        int apply_iva = listServiceItem.get(position).getApply_iva();
        ProformaItem proformaItem = new ProformaItem(proforma_id, listServiceItem.get(position).getProform_item_id(),
                listServiceItem.get(position).getId(), listServiceItem.get(position).getName(), price,
                Utility.CALCULATE_PRICE_IVA(listServiceItem.get(position).getTax_list(), price, listServiceItem.get(position).isApply_iva()), apply_iva,
                quantity, discount, "", "", Config.getCompanyId(), listServiceItem.get(position).getReparation_states());

        updateProformaItem(proformaItem, position);
    }

    /**
     * Copies back only the order item id from the dialog's item and redraws that row.
     */
    @Override
    public void dialogDismiss(ServiceItem item, int position) {
        listServiceItem.get(position).setOrder_item_id(item.getOrder_item_id());
        adapter.notifyItemChanged(position);
    }

    /**
     * Chooses among three cases. With no proforma item yet (id 0) it inserts; with an existing
     * item and delete set it deletes; otherwise it updates. Quantity is fixed at 1, and the price
     * and IVA flag come from the list row rather than the dialog's item. Example: a row with id 0
     * is inserted, and the server returns 57, which is stored on the row; the next close with
     * delete set removes item 57 and resets the row to 0, so the close after that inserts again.
     */
    @Override
    public void dialogDismissServiceReparationStateProforma(ServiceItem item, int position, boolean delete) {

        Double quantity = 1.00d;
        Double price = listServiceItem.get(position).getPrice();
        Boolean apply_iva = listServiceItem.get(position).isApply_iva();
        Double discount = 0D;

        if(item.getProform_item_id() == 0) {
            ProformaItem proformaItem = new ProformaItem(proforma_id, 0, item.getId(), item.getName(), price,
                    Utility.CALCULATE_PRICE_IVA(listServiceItem.get(position).getTax_list(),price, item.isApply_iva())
                    , apply_iva? 1 : 0,
                    quantity, discount, "", "", Config.getCompanyId(), item.getReparation_states());
            // The constructor takes no tax list, so it is attached separately before the request.
            proformaItem.setTax_list(listServiceItem.get(position).getTax_list());
            insertProformaItem(proformaItem, position);
        } else {
            if(delete && item.getProform_item_id() != 0){
                deleteProformItem(item.getProform_item_id(), position);
            } else {
                ProformaItem proformaItem = new ProformaItem(proforma_id, item.getProform_item_id(), item.getId(), item.getName(), price, Utility.CALCULATE_PRICE_IVA(listServiceItem.get(position).getTax_list(),price, item.isApply_iva()), apply_iva? 1 : 0,
                        quantity, discount, "", "", Config.getCompanyId(), item.getReparation_states());
                proformaItem.setTax_list(listServiceItem.get(position).getTax_list());
                updateProformaItem(proformaItem, position);
            }
        }
    }

    @Override
    public void dialogDismissServiceReparationStateProforma(ProformaItem proformaItem, int position) {

    }

    @Override
    public void onAddProformaItem(ProformaItem proformaItem) {

    }

    /**
     * Stores the note on the row at once, then sends it with the order id and service item id.
     * Only a successful response redraws the row, through OnUpdateServiceNotesSuccess. On failure
     * the note stays in the list but the row isn't redrawn.
     */
    @Override
    public void OnDialogServiceNotesDismiss(String notes, int position) {
        listServiceItem.get(position).setNotes(notes);
        ApiAdapter.getApi().updateServiceItemNotes(Config.getToken(), repairOrder.getId(),
                listServiceItem.get(position).getId(), notes).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if(response.isSuccessful())
                    OnUpdateServiceNotesSuccess(notes, position);
                else
                    Utility.SERVER_ERROR(call, response, getTag(), "OnDialogServiceNotesDismiss");
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getTag(), "OnDialogServiceNotesDismiss");
            }
        });
    }

    /**
     * Copies the new price into the row only on success, but redraws the whole list in every
     * outcome.
     */
    private void updateProformaItem(final ProformaItem proformaItem, int position){

        ApiAdapter.getApi().updateProformaItem(Config.getToken(),
                proformaItem).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if(response.isSuccessful()) {
                    listServiceItem.get(position).setPrice(proformaItem.getPrice());
                } else
                    Utility.SERVER_ERROR(call, response, getTag(), "updateProformaItem");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                adapter.notifyDataSetChanged();
                Utility.SERVER_ERROR(call, t, getTag(), "updateProformaItem");
            }
        });
    }

    /**
     * The response body is the new proforma item id. Storing it on the row sends later
     * reparation-state closes down the update or delete paths instead of inserting again.
     */
    private void insertProformaItem(ProformaItem proformaItem, final int position){

        ApiAdapter.getApi().addProformaItem(Config.getToken(),
                proformaItem, 0, 0).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if(response.isSuccessful()){
                    listServiceItem.get(position).setProform_item_id(response.body());
                    adapter.notifyDataSetChanged();
                } else
                    Utility.SERVER_ERROR(call, response, getTag(), "addProformaItem");
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getTag(), "addProformaItem");
            }
        });
    }

    /**
     * Resetting the row's id to 0 on success makes the next reparation-state close insert a fresh
     * proforma item.
     */
    private void deleteProformItem(int proforma_item_id, final int position){

        ApiAdapter.getApi().deleteProformItem(Config.getToken(),
                proforma_item_id).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if(response.isSuccessful()){
                    listServiceItem.get(position).setProform_item_id(0);
                    adapter.notifyDataSetChanged();
                } else
                    Utility.SERVER_ERROR(call, response, getTag(), "deleteProformItem");
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getTag(), "deleteProformItem");
            }
        });
    }

    /**
     * Public so it can also be reached from outside; sets the note again and redraws only that
     * row.
     */
    public void OnUpdateServiceNotesSuccess(String notes, int position) {
        listServiceItem.get(position).setNotes(notes);
        adapter.notifyItemChanged(position);
    }

    /**
     * The price argument is ignored; the row is only redrawn.
     */
    @Override
    public void dialogDismiss(int position, Double price) {
        adapter.notifyItemChanged(position);
    }

    /**
     * Public setter for outer code: stores the status on the row and redraws it.
     */
    public void setStatus(int status, int position) {
        listServiceItem.get(position).setStatus(status);
        adapter.notifyItemChanged(position);
    }

    /**
     * Only the mechanic count is copied back.
     */
    @Override
    public void dialogDismiss(int position, ServiceItem item, Mechanic mechanic) {
        listServiceItem.get(position).setTotal_mechanics(item.getTotal_mechanics());
        adapter.notifyItemChanged(position);
    }

    /**
     * Price entries are rewritten in place. When the item applies IVA and isExempt is 1, each
     * entry first goes through CALCULATE_PRICE_IVA, and every entry then goes through
     * CURRENCY_CONVERSION. With isExempt 0, only the conversion applies.
     */
    private void getServiceItemsByServiceProforma(String search) {
        ApiAdapter.getApi().getServiceItemsByServiceProforma(Config.getToken(), Config.getCompanyId(),
                proforma_id, service_id, search)
                .enqueue(new Callback<ArrayList<ServiceItem>>() {
                    @Override
                    public void onResponse(Call<ArrayList<ServiceItem>> call, Response<ArrayList<ServiceItem>> response) {
                        Utility.LOG(call, response.body());
                        if(response.isSuccessful()){
                            
                            ArrayList<ServiceItem> list = response.body();
                            for(ServiceItem item: list){
                                for(int i=0; i< item.getService_item_price().size(); i++){
                                    if(item.getApply_iva() == 1 && isExempt == 1)
                                        item.getService_item_price().set(i,
                                                Utility.CALCULATE_PRICE_IVA(item.getTax_list(),item.getService_item_price().get(i)
                                        , item.isApply_iva()));

                                    item.getService_item_price().set(i,
                                            Utility.CURRENCY_CONVERSION(item.getService_item_price().get(i)));
                                }
                                // The IVA flag is cleared only after the loop, because the loop's
                                // check reads it for every price entry.
                                if(isExempt == 1)
                                    item.setApply_iva(0);
                            }
                            // Clearing and refilling keeps the list instance the adapter holds, so
                            // notifyDataSetChanged shows the new rows.
                            listServiceItem.clear();
                            listServiceItem.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else
                            Utility.SERVER_ERROR(call, response, getClass().getName(), "getServiceItemsByServiceProforma");
                        
                        // Dismissed after both branches, so a server error also closes the
                        // progress dialog.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(Call<ArrayList<ServiceItem>> call, Throwable t) {
                        dismissProgressDialog();
                        Utility.SERVER_ERROR(call, t, getClass().getName(), "getServiceItemsByServiceProforma");
                    }
                });
    }

    /**
     * Takes the order id from the global current order rather than from repairOrder. Prices are
     * shown exactly as the server returns them, and the progress dialog is dismissed before the
     * body is handled.
     */
    private void getServiceItemsByServiceAndOrder(int user_id, String search) {

        ApiAdapter.getApi().getServiceItemsByServiceAndOrder(Config.getToken(),
                Config.getCompanyId(), GlobalContext.getInstance().getCurrent_order().getId(),
                service_id,
                user_id,
                search).enqueue(new Callback<ArrayList<ServiceItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ServiceItem>> call, Response<ArrayList<ServiceItem>> response) {
                Utility.LOG(call, response.body());
                dismissProgressDialog();
                if(response.isSuccessful()){
                    listServiceItem.clear();
                    listServiceItem.addAll(response.body());
                    adapter.notifyDataSetChanged();
                } else
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getServiceItemsByServiceAndOrder");
            }
            @Override
            public void onFailure(Call<ArrayList<ServiceItem>> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getServiceItemsByServiceAndOrder");

            }
        });
    }

    /**
     * Creates a new non-cancelable ProgressDialog each call and keeps it in pd_loading. The user
     * waits until a loader callback dismisses it.
     */
    public void showProgressDialog(int title, int message){
        pd_loading = new ProgressDialog(getContext());
        pd_loading.setTitle(title);
        pd_loading.setMessage(getResources().getString(message));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    /**
     * Null until the first call to showProgressDialog.
     */
    private ProgressDialog pd_loading;
    /**
     * The guard lets loader callbacks call this after searches, when no dialog is showing.
     */
    public void dismissProgressDialog(){
        if(pd_loading != null && pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
    }

    /**
     * Stores a non-empty query and reloads. Returning false lets the SearchView run its default
     * submit action too.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {
        if(!Utility.IS_EMPTY_OR_NULL(newText)){
            search = newText;
            getServiceItem();
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Acts only when the text becomes empty, which reloads the unfiltered list. Example:
        // typing "door" sends nothing, submitting sends "door", and clearing the field sends an
        // empty query again.
        if(Utility.IS_EMPTY_OR_NULL(newText)){
            search = newText;
            getServiceItem();
        }
        return false;
    }
}
