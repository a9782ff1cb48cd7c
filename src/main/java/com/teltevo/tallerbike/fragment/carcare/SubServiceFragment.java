/*
 * Shows the service items of one order in a RecyclerView and lets the user mark each one as
 * repair, review or observation, and set its notes, price, mechanics, products, payment and
 * status. It can also send a status message to the client. onCreateView loads the full list either
 * by service or by mechanic, and both responses fill two lists: serviceItems, which is displayed,
 * and the items snapshot, which a cleared search restores. Searching and paging go through
 * searchServiceItemByKeyword, which reads the shared page and query fields and either replaces or
 * appends rows. Job-type switches add, update or delete the order row on the server, and changes
 * coming back from the host activity or dialogs are applied by position and reported to an
 * optional OnServiceItemChangeListener.
 */
package com.teltevo.tallerbike.fragment.carcare;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarRepairActivity;
import com.teltevo.tallerbike.activity.MechanicActivity;
import com.teltevo.tallerbike.adapter.order.AdapterServiceItem;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.order.OnAdapterServiceItem;
import com.teltevo.tallerbike.callback.orderRepair.OnDialogServiceNotes;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogChooseMechanics;
import com.teltevo.tallerbike.dialog.DialogChooseServicePrice;
import com.teltevo.tallerbike.dialog.straighteningPainting.DialogServiceNotes;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.Mechanic;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.model.service.ServiceItemResult;
import com.teltevo.tallerbike.utility.ActionUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is the listener for its own adapter, search view, notes dialog and both choose
 * dialogs, so each callback below indexes serviceItems with the adapter position it receives.
 */
@SuppressWarnings("unchecked")
public class SubServiceFragment extends Fragment implements
        DialogChooseServicePrice.DialogDismissListener, DialogChooseMechanics.DialogDismissListener,
        SearchView.OnQueryTextListener, OnDialogServiceNotes, View.OnClickListener,OnAdapterServiceItem {

    /**
     * Id of the service whose items are shown; it is sent to the by-service request and echoed
     * back to the listener.
     */
    private int service_id;
    /**
     * Position of this service in the parent list; it is only passed back through
     * OnServiceItemChangeListener.
     */
    private int parent_position;
    private final static String DIALOG_CHOOSE_PRICE = "dialog_choose_price";
    private final static String DIALOG_CHOOSE_MECHANIC = "dialog_choose_mechanic";
    /**
     * Rows the adapter draws; every position-based callback indexes this list, so it must stay in
     * the same order as the adapter.
     */
    private ArrayList<ServiceItem> serviceItems;
    /**
     * Snapshot of the last full load; search results never replace it, so clearing the query can
     * restore it.
     */
    private ArrayList<ServiceItem> items;
    private RecyclerView rv_list;
    private LinearLayoutManager lay_manager;
    private AdapterServiceItem adapter;
    private OnServiceItemChangeListener listener;
    private ProgressWheel pw_loading;
    private ProgressDialog pd_loading;
    private LottieAnimationView anim_loading;
    private SearchView search_view;
    /**
     * Only used as the initial text of the search view and set to empty in onCreateView; the live
     * search text is kept in query.
     */
    private String keyword;
    private int order_id;
    /**
     * Result Intent stored by onActivityResult and consumed once in onResume.
     */
    private Intent data;
    /**
     * True between onActivityResult and the next onResume, so the stored result is applied exactly
     * once.
     */
    private boolean isOpen;
    /**
     * When nonzero, the initial load is filtered by this mechanic instead of by service.
     */
    private int mechanicId;

    /**
     * Zero-based page sent with the search request; on page 0 the response replaces the list, and
     * higher pages append to it.
     */
    private int page;
    /**
     * Page size sent with each search; with 75 matches, pages 0, 1 and 2 bring 30, 30 and 15 rows.
     */
    private final int itemsPerPage = 30;
    /**
     * Total matches reported by the last search; the initial loads leave it at 0, so scrolling
     * only loads more pages after a search has run.
     */
    private int totalItems;
    /**
     * Current search text; it is set on every text change but only sent when a search is submitted
     * or the search view is clicked.
     */
    private String  query;

    /**
     * Packs the ids into arguments under the keys onCreate reads; a mechanic_id of 0 selects the
     * by-service load in onCreateView.
     */
    public static SubServiceFragment newInstance(int service_id, int parent_position, int order_id, int mechanic_id) {
        SubServiceFragment fragment = new SubServiceFragment();
        Bundle args = new Bundle();
        args.putInt("id", service_id);
        args.putInt("group_position", parent_position);
        args.putInt("order_id", order_id);
        args.putInt("mechanic_id",mechanic_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are kept by the fragment framework across recreation, so these fields are
        // filled here before any view is built.
        if (getArguments() != null) {
            service_id = getArguments().getInt("id");
            parent_position = getArguments().getInt("group_position");
            order_id = getArguments().getInt("order_id");
            mechanicId=getArguments().getInt("mechanic_id");
        }
        // No view exists yet, so no pending result can be waiting.
        isOpen = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_service_items, container, false);
        // Every new view starts with fresh paging and search state, because the lists below are
        // recreated and a new scroll listener is attached.
        totalItems = 0;
        page = 0;
        query = "";
        // Saved state overrides the arguments for these three ids; mechanicId keeps the value read
        // from the arguments.
        if (savedInstanceState != null) {
            service_id = savedInstanceState.getInt("id");
            parent_position = savedInstanceState.getInt("group_position");
            order_id = savedInstanceState.getInt("order_id");
        }
        serviceItems = new ArrayList<>();
        items = new ArrayList<>();
        rv_list = view.findViewById(R.id.rv_list);
        anim_loading = view.findViewById(R.id.anim_loading);
        lay_manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_list.setLayoutManager(lay_manager);
        // The adapter draws serviceItems directly and reports clicks to this fragment; its last
        // argument is 1 for a car-wash order and 0 otherwise.
        adapter = new AdapterServiceItem(serviceItems, this, getContext(),
                GlobalContext.getInstance().getCurrent_order().is_carwash() ? 1 : 0);
        rv_list.setAdapter(adapter);
        pw_loading = view.findViewById(R.id.pw_loading);
        keyword = "";
        onScrollListener();
        // Without this, onCreateOptionsMenu is not called and the search view is never created.
        setHasOptionsMenu(true);
        isOpen = false;
        // Only the by-service load shows the loading animation, but both loads hide it when they
        // finish.
        if (mechanicId==0) {
            anim_loading.setVisibility(View.VISIBLE);
            getServiceItemsByServiceAndOrder();
        } else {
            getServiceItemsByMechanicAndOrder();
        }
        return view;
    }

    /**
     * Loads all items of the service for the order. Users without the seeorderrepairservices
     * permission send their own user id as the mechanic filter; everyone else sends 0. On success
     * both lists are replaced; on error the details go to Utility.SERVER_ERROR and the list stays
     * as it was.
     */
    private void getServiceItemsByServiceAndOrder() {
        int currentMechanicId = 0;
        if (!PermissionUser.isPermission("seeorderrepairservices")) {
            currentMechanicId = Config.getUserId();
        }
        ApiAdapter.getApi().getServiceItemsByServiceAndOrder(Config.getToken(),Config.getCompanyId(), order_id,
                service_id,currentMechanicId,"").enqueue(new Callback<ArrayList<ServiceItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ServiceItem>> call, Response<ArrayList<ServiceItem>> response) {
                Utility.LOG(call,response.body());
                if (response.isSuccessful()) {
                    onGetServiceItemsByServiceAndOrder(response.body());
                } else {
                    Utility.SERVER_ERROR(call,response,getClass().getName(),"loadSubServices");
                }
                // Hidden after both success and an HTTP error, so the animation never stays on.
                anim_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<ServiceItem>> call, Throwable t) {
                anim_loading.setVisibility(View.GONE);
                Utility.SERVER_ERROR(call,t,getClass().getName(),"loadSubServices");
            }
        });
    }

    /**
     * Follows the same flow as the by-service load, but filters by mechanicId and skips the
     * permission check; the result goes through the same handler.
     */
    private void getServiceItemsByMechanicAndOrder() {
        ApiAdapter.getApi().getServiceItemsByMechanicAndOrder(Config.getToken(), Config.getCompanyId(),
                order_id, mechanicId).enqueue(new Callback<ArrayList<ServiceItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ServiceItem>> call, Response<ArrayList<ServiceItem>> response) {
                Utility.LOG(call,response.body());
                if (response.isSuccessful()) {
                    onGetServiceItemsByServiceAndOrder(response.body());
                } else {
                    Utility.SERVER_ERROR(call,response,getClass().getName(),"getServiceItemsByMechanicAndOrder");
                }
                anim_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<ServiceItem>> call, Throwable t) {
                anim_loading.setVisibility(View.GONE);
                Utility.SERVER_ERROR(call,t,getClass().getName(),"getServiceItemsByMechanicAndOrder");
            }
        });
    }

    /**
     * Copies the response into both lists. addAll copies references, so both lists hold the same
     * ServiceItem objects, and edits made through serviceItems still show after a search is
     * cleared.
     */
    private void  onGetServiceItemsByServiceAndOrder(ArrayList<ServiceItem> items) {
        serviceItems.clear();
        serviceItems.addAll(items);
        // Kept to bring the list back when a search is cleared.
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Attaches a load-more listener built on lay_manager. A page is requested only while fewer
     * rows are shown than totalItems; for example, with totalItems 75 and 60 rows shown, page goes
     * to 2 and the last 15 rows arrive.
     */
    private void onScrollListener() {
        rv_list.addOnScrollListener(new OnScrollListener(lay_manager) {
            @Override
            public void onLoadMore(int current_page) {
                if (serviceItems.size() < totalItems) {
                    page = page + 1;
                    searchServiceItemByKeyword();
                }
            }
        });
    }

    /**
     * Applies a result stashed by onActivityResult once the fragment is resumed. The extras must
     * carry item, child_position and OPTION; any other OPTION value changes nothing, but the
     * pending result is still cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isOpen) {
            ServiceItem item = (ServiceItem) data.getExtras().getSerializable("item");
            int child_position = data.getExtras().getInt("child_position");
            byte option = data.getExtras().getByte("OPTION");
            // 7 reopens the mechanics dialog, 8 applies a status change
            switch (option) {
                case 7:
                    // Reopens the dialog for the row at child_position, using the object in this
                    // list rather than the item from the extras.
                    showDialogChooseMechanics(serviceItems.get(child_position), child_position);
                    pw_loading.setVisibility(View.GONE);
                    break;
                case 8:
                    // Only the status is copied from the returned item; the listener is then told
                    // which service changed, and the row is redrawn.
                    serviceItems.get(child_position).setStatus(item.getStatus());
                    if (listener != null) {
                        listener.onServiceItemStatusChanged(parent_position, service_id);
                    }
                    adapter.notifyItemChanged(child_position);
                    pw_loading.setVisibility(View.GONE);
                    break;
            }
            // Reset so that a later resume without a new result does nothing.
            isOpen = false;
            data = null;
        }
        pw_loading.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The three ids and the items snapshot, as a Serializable, are written under the keys read
        // back in onCreateView.
        outState.putInt("id", service_id);
        outState.putInt("group_position", parent_position);
        outState.putSerializable("items", items);
        outState.putInt("order_id", order_id);
        super.onSaveInstanceState(outState);
    }

    /**
     * Optional; every call to the listener in this class is guarded by a null check.
     */
    public void setOnServiceItemChangeListener(OnServiceItemChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return searchQueryTextSubmit(query);
    }

    /**
     * Starts a new search from page 0: it clears the shown rows, swaps the scroll listener, resets
     * the page and requests matches. Returning false lets the SearchView do its default submit
     * handling as well.
     */
    private boolean searchQueryTextSubmit(String query) {
        this.query = query;
        serviceItems.clear();
        // Removing all listeners before re-adding keeps exactly one load-more listener on the
        // list.
        rv_list.clearOnScrollListeners();
        page = 0;
        onScrollListener();
        searchServiceItemByKeyword();
        return false;
    }

    /**
     * An empty query restores the snapshot at once without a request; any other text is only
     * stored until it is submitted.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        this.query = newText;
        if (Utility.IS_EMPTY_OR_NULL(newText)) {
            serviceItems.clear();
            serviceItems.addAll(items);
            adapter.notifyDataSetChanged();
            pw_loading.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * The note is set on the row before the request, so the row keeps it even if the update fails;
     * the success handler sets it again and redraws the row.
     */
    @Override
    public void OnDialogServiceNotesDismiss(final String notes, final int position) {
        serviceItems.get(position).setNotes(notes);
        ApiAdapter.getApi().updateServiceItemNotes(Config.getToken(),
                order_id,
                serviceItems.get(position).getId(),
                notes).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call,response.body());
                if (response.isSuccessful()) {
                    OnUpdateServiceNotesSuccess(notes,position);
                } else {
                    Utility.SERVER_ERROR(call,response,getClass().getName(),"OnDialogServiceNotesDismiss");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call,t,getClass().getName(),"OnDialogServiceNotesDismiss");
            }
        });
    }

    /**
     * Redraws the row at position with the saved note and hides the spinner.
     */
    public void OnUpdateServiceNotesSuccess(String notes, int position) {
        serviceItems.get(position).setNotes(notes);
        adapter.notifyItemChanged(position);
        pw_loading.setVisibility(View.GONE);
    }

    /**
     * A click on the search view reruns the current query as a fresh search from page 0.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search) {
            searchQueryTextSubmit(query);
        }
    }

    /**
     * Routes an adapter button to its dialog or host action by the clicked view's id. Payment and
     * status dialogs belong to the host activity: the local class name check selects
     * CarRepairActivity, and any other host is cast to MechanicActivity.
     */
    @Override
    public void  onEditServiceItemAdapterServiceItem(int position, View view){
        switch (view.getId()) {
            case R.id.ibtn_price:
                showDialogChoosePrice(serviceItems.get(position), position);
                break;
            case R.id.ibtn_mechanics:
                showDialogChooseMechanics(serviceItems.get(position), position);
                break;
            case R.id.ibtn_products:
                showDialogChooseProducts(serviceItems.get(position), position);
                break;
            case R.id.ibtn_payment:
                // getLocalClassName returns the class name relative to the app package, so this
                // matches only that activity class.
                if (getActivity().getLocalClassName().equals("activity.CarRepairActivity")) {
                    ((CarRepairActivity) getContext()).showDialogMechanicPayment(serviceItems.get(position),
                            position);
                } else {
                    ((MechanicActivity) getActivity()).showDialogMechanicPayment(serviceItems.get(position),
                            position);
                }
                break;
            case R.id.ibtn_status :
                if (getActivity().getLocalClassName().equals("activity.CarRepairActivity")) {
                    ((CarRepairActivity) getContext()).showDialogChooseServiceStatus(serviceItems.get(position),
                            position);
                } else {
                    ((MechanicActivity) getContext()).showDialogChooseServiceStatus(serviceItems.get(position),
                            position);
                }
                break;
            case R.id.ibtn_service_notes :
                showServiceNotes(serviceItems.get(position), position);
                break;
        }
    }

    /**
     * Applies a switch change to the row's flags, then syncs the order row. For example, if an
     * item with order_item_id 12 has only review on and review is turned off, no flag is left set,
     * so its order row is deleted.
     */
    @Override
    public void  onChangeServiceItemJobTypeAdapterServiceItem(int position,
                                                                  CompoundButton compoundButton, boolean isChecked){
        final ServiceItem item = serviceItems.get(position);
        switch (compoundButton.getId()) {
            // Repair and observation exclude each other: turning repair on clears observation and
            // moves a status of 0 to pending.
            case R.id.sw_repair:
                item.setIs_repair(isChecked);
                if (isChecked) {
                    item.setIs_observation(false);
                    if (item.getStatus() == 0) {
                        item.setStatus(ServiceItem.STATUS_PENDING);
                    }
                }
                break;
            case R.id.sw_review:
                item.setIs_review(isChecked);
                break;
            case R.id.sw_observation:
                if (isChecked) {
                    item.setIs_repair(false);
                }
                item.setIs_observation(isChecked);
                break;
        }
        // An item without an order row is always sent to be added, whatever its flags now are; the
        // server reply supplies its order_item_id.
        if (item.getOrder_item_id() == 0) {
            addOrderServiceItem(position, item);
        } else if (item.getOrder_item_id() != 0
                && (item.is_repair() || item.is_observation()
                || item.is_review())) {
            // Sends all three flags together with the current order id and the item id; on success
            // only this row is redrawn.
            ApiAdapter.getApi().updateOrderServiceItemJobType(Config.getToken(),
                    item.getOrder_item_id(),
                    item.is_repair(), item.is_observation(),
                    item.is_review(),
                    GlobalContext.getInstance().getCurrent_order().getId(),
                    item.getId()).enqueue(new Callback<Integer>() {
                @Override
                public void onResponse(Call<Integer> call, Response<Integer> response) {
                    Utility.LOG(call,response.body());
                    if (response.isSuccessful()) {
                        adapter.notifyItemChanged(position);
                    } else {
                        Utility.SERVER_ERROR(call,response,getClass().getName(),
                                "onChangeServiceItemJobTypeAdapterServiceItem");
                    }
                }

                @Override
                public void onFailure(Call<Integer> call, Throwable t) {
                    Utility.SERVER_ERROR(call,t,getClass().getName(),
                            "onChangeServiceItemJobTypeAdapterServiceItem");
                }
            });

        } else if (item.getOrder_item_id() != 0 && !item.is_repair()
                && !item.is_observation() && !item.is_review()) {
            // This branch is reached only when the item has an order row and all three flags are
            // off.
            deleteOrderService(item);
        }
    }

    /**
     * Creates the order row with the item's current flags and name. The returned ServiceItem
     * carries the new order_item_id and mechanics count, which onSaveOrderItem applies at the
     * captured position.
     */
    private void addOrderServiceItem(final int position, ServiceItem item) {
        ApiAdapter.getApi().addOrderServiceItem(Config.getToken(),
                item.is_repair(), item.is_observation(), item.is_review(),
                GlobalContext.getInstance().getCurrent_order().getId(),
                item.getId(),
                item.getOrder_item_id(), item.getName()).enqueue(new Callback<ServiceItem>() {
            @Override
            public void onResponse(Call<ServiceItem> call, Response<ServiceItem> response) {
                Utility.LOG(call,response.body());
                if (response.isSuccessful()) {
                    onSaveOrderItem(position, response.body());
                } else {
                    Utility.SERVER_ERROR(call,response,getClass().getName(),"addOrderServiceItem");
                }
            }

            @Override
            public void onFailure(Call<ServiceItem> call, Throwable t) {
                Utility.SERVER_ERROR(call,t,getClass().getName(),"addOrderServiceItem");
            }
        });
    }

    /**
     * Deletes the item's order row. Only a body of 1 counts as deleted; the item is then reset to
     * no order row, no mechanics or products, price_id -1, repair off and pending status. Any
     * other body leaves the item unchanged.
     */
    private void deleteOrderService(final ServiceItem item) {
        ApiAdapter.getApi().deleteOrderServiceItemJob(Config.getToken(), item.getOrder_item_id()).enqueue(
                new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        Utility.LOG(call,response.body());
                        if (response.isSuccessful()) {
                            if (response.body() == 1) {
                                item.setOrder_item_id(0);
                                item.setTotal_mechanics(0);
                                item.setTotal_products(0);
                                item.setPrice_id(-1);
                                item.setIs_repair(false);
                                item.setStatus(ServiceItem.STATUS_PENDING);
                                // The whole list is redrawn, and the listener is told the service
                                // changed.
                                adapter.notifyDataSetChanged();
                                if (listener != null) {
                                    listener.onServiceItemStatusChanged(parent_position, service_id);
                                }
                            }
                        } else {
                            Utility.SERVER_ERROR(call,response,getClass().getName(),"deleteOrderService");
                        }
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        Utility.SERVER_ERROR(call,t,getClass().getName(),"deleteOrderService");
                    }
                });
    }

    /**
     * Called by the host with a result; the work is deferred to onResume, which reads the result
     * and then clears it.
     */
    public void onActivityResult(Intent data) {
        this.data = data;
        isOpen = true;
    }

    /**
     * Applies a newly created order row. Negative positions are ignored. The order_item_id and
     * mechanics count are copied only when a listener is set, but the row is redrawn either way.
     */
    public void onSaveOrderItem(int position, ServiceItem item) {
        if (position < 0) {
            return;
        }
        if (listener != null) {
            serviceItems.get(position).setOrder_item_id(item.getOrder_item_id());
            serviceItems.get(position).setTotal_mechanics(item.getTotal_mechanics());
            listener.onServiceItemStatusChanged(parent_position, service_id);
        }
        adapter.notifyItemChanged(position);
        pw_loading.setVisibility(View.GONE);
        // The price dialog opens next only for a repair item, when the user has the
        // addpricerepairtoservice permission and the service type id is not 3.
        if (serviceItems.get(position).is_repair() && PermissionUser.isPermission(
                "addpricerepairtoservice") &&
                !(serviceItems.get(position).getService_type_id() == 3)) {
            showDialogChoosePrice(serviceItems.get(position), position);
        }
        // Only a CarRepairActivity host refreshes its observations here.
        if (getActivity() instanceof CarRepairActivity) {
            ((CarRepairActivity) getActivity()).refresObservation();
        }
    }

    /**
     * Pops the latest child back-stack entry, then shows the price dialog in a transaction added
     * to the back stack. Exceptions are caught and printed, so a failure to show does not
     * propagate.
     */
    private void showDialogChoosePrice(ServiceItem serviceItem, int position) {
        try {
            getChildFragmentManager().popBackStack();
            final FragmentTransaction mFragTransaction = getChildFragmentManager().beginTransaction();
            mFragTransaction.addToBackStack(null);
            DialogChooseServicePrice chooseServicePrice = DialogChooseServicePrice.newInstance(serviceItem, position);
            chooseServicePrice.setDialogDismissListener(this);
            chooseServicePrice.show(mFragTransaction, DIALOG_CHOOSE_PRICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the mechanics dialog without touching the back stack; its mode argument follows the
     * same car-wash rule as the adapter.
     */
    private void showDialogChooseMechanics(ServiceItem serviceItem, int position) {
        try {
            DialogChooseMechanics chooseMechanic = DialogChooseMechanics.newInstance(serviceItem, position,
                    GlobalContext.getInstance().getCurrent_order().is_carwash() ? 1 : 0);
            chooseMechanic.setDialogDismissListener(this);
            final FragmentTransaction mFragTransaction = getChildFragmentManager().beginTransaction();
            chooseMechanic.show(mFragTransaction, DIALOG_CHOOSE_MECHANIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Product choice is handled by the host activity, which gets the row, its position and
     * order_id; the host check is the same as for the payment and status buttons.
     */
    private void showDialogChooseProducts(ServiceItem serviceItem, int position) {
        if (getActivity().getLocalClassName().equals("activity.CarRepairActivity")) {
            ((CarRepairActivity) getActivity()).chooseProduct(serviceItem, position, order_id);
        } else {
            ((MechanicActivity) getActivity()).chooseProduct(serviceItem, position, order_id);
        }
    }

    /**
     * Called with a new product total for a row. A position of -1 or one past the end is ignored,
     * but the spinner is hidden in every case.
     */
    public void notifyItemChanged(int position, int totalProducts) {
        if (-1 == position) {
            return;
        }
        if (position < serviceItems.size()) {
            serviceItems.get(position).setTotal_products(totalProducts);
            adapter.notifyItemChanged(position);

        }
        pw_loading.setVisibility(View.GONE);
    }

    /**
     * Both dismiss callbacks only redraw the row and hide the spinner; the price, item and
     * mechanic arguments are not read here.
     */
    @Override
    public void dialogDismiss(int position, Double price) {
        adapter.notifyItemChanged(position);
        pw_loading.setVisibility(View.GONE);
    }

    @Override
    public void dialogDismiss(int position, ServiceItem serviceItem, Mechanic mechanic) {
        adapter.notifyItemChanged(position);
        pw_loading.setVisibility(View.GONE);
    }

    /**
     * Uses the activity's fragment manager rather than the child one. The dialog cannot be
     * dismissed with back or an outside touch, and its result comes back to
     * OnDialogServiceNotesDismiss with the position.
     */
    private void showServiceNotes(ServiceItem item, int position) {
        try {
            final FragmentTransaction mFragTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            DialogServiceNotes mDialog = DialogServiceNotes.newInstance(item.getNotes(), position, 0);
            mDialog.setCancelable(false);
            mDialog.setListener(this);
            mDialog.show(mFragTransaction, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the search menu and takes its action view. The view starts expanded, shows keyword
     * and reports text changes and clicks to this fragment.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        final MenuItem menuItem = menu.findItem(R.id.search);
        search_view = (SearchView) menuItem.getActionView();
        search_view.setIconifiedByDefault(false);
        search_view.setQuery(keyword, false);
        search_view.setOnQueryTextListener(this);
        search_view.setOnClickListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Copies the price and mechanic payment from the edited item into the row at position and
     * redraws it; position must be inside the list.
     */
    public void  notifyItemChangedPayment(ServiceItem serviceItem, int position){
        serviceItems.get(position).setPrice(serviceItem.getPrice());
        serviceItems.get(position).setMechanic_payment(serviceItem.getMechanic_payment());
        adapter.notifyItemChanged(position);
    }

    /**
     * Handles one search page. Page 0 replaces the rows; later pages are appended through
     * NotifyChange so that only the new range is redrawn. A null list still updates totalItems and
     * hides the spinner.
     */
    public void  onSubServiceItemsSuccess(final ArrayList<ServiceItem> items, int totalItems) {
        this.totalItems = totalItems;
        if (items != null) {
            int pos = serviceItems.size();
            // page is 0 right after a new submit, so the first page of a search always replaces
            // whatever was shown.
            if (page == 0) {
                serviceItems.clear();
                serviceItems.addAll(items);
                adapter.notifyDataSetChanged();
            } else {
                new NotifyChange(items).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        pw_loading.setVisibility(View.GONE);
    }

    /**
     * Runs nothing in the background: the append happens in onPostExecute on the main thread,
     * where RecyclerView changes must be made. For example, 30 shown rows plus 30 new ones give an
     * insert at 30 with a count of 30.
     */
    @SuppressLint("StaticFieldLeak")
    private class NotifyChange extends AsyncTask {

        ArrayList<ServiceItem> items;
        int positionStart = 0;
        int itemCount = 0;

        public NotifyChange(ArrayList<ServiceItem> items) {
            this.items = items;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The start is read when the task finishes, not when it was created, so it matches the
            // list size at the moment of insertion.
            positionStart = serviceItems.size();
            serviceItems.addAll(items);
            itemCount = items.size();
            adapter.notifyItemRangeInserted(positionStart, itemCount);
            pw_loading.setVisibility(View.GONE);
        }
    }

    /**
     * A failed search empties the displayed list; the snapshot in items is kept, so clearing the
     * query brings it back.
     */
    public void  onSubServiceItemsFail() {
        serviceItems.clear();
        adapter.notifyDataSetChanged();
        pw_loading.setVisibility(View.GONE);
    }

    /**
     * Requests one page of matches for query within the order; the spinner is shown now and hidden
     * by whichever handler runs.
     */
    private void searchServiceItemByKeyword() {
        pw_loading.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().getServiceItemsSearch(Config.getToken(), order_id, page, itemsPerPage,
                query).enqueue(new Callback<ServiceItemResult>() {
            @Override
            public void onResponse(Call<ServiceItemResult> call, Response<ServiceItemResult> response) {
                Utility.LOG(call,response.body());
                if (response.isSuccessful()) {
                    onSubServiceItemsSuccess(response.body().getResult(), response.body().getTotal_items());
                } else {
                    onSubServiceItemsFail();
                    Utility.SERVER_ERROR(call,response,getClass().getName(),"searchServiceItemByKeyword");
                }
            }

            @Override
            public void onFailure(Call<ServiceItemResult> call, Throwable t) {
                pw_loading.setVisibility(View.GONE);
                Utility.SERVER_ERROR(call,t,getClass().getName(),"searchServiceItemByKeyword");
            }
        });
    }

    /**
     * Implemented by the owner of this fragment to learn that a service's items changed. It is
     * called after a status result, a newly created order row and a deleted order row.
     */
    public interface OnServiceItemChangeListener {

        void onServiceItemStatusChanged(int parent_position, int service_id);

    }

    /**
     * Sends a status message for one item. Each channel needs the order's hash key; without it, a
     * new key is fetched and this method runs again with the same arguments. WhatsApp and SMS also
     * need the client's WhatsApp number and show number_required when it is missing.
     */
    @Override
    public void onMenuItemClickAdapterServiceItem(int menu_item_id, ServiceItem serviceItem) {
        switch (menu_item_id) {
            case R.id.item_email:
                if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCurrent_order().getHash_key())) {
                    sendServiceEmail(serviceItem);
                    return;
                }
                updateClientHashKey(menu_item_id, serviceItem);
                break;
            case R.id.item_whatsapp:
                if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCurrent_order().getClient()
                        .getWhatsapp_number())) {
                    sendWhatsapp(menu_item_id, serviceItem);
                } else {
                    Toast.makeText(getContext(), R.string.number_required, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.item_sms:
                if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCurrent_order().getClient()
                        .getWhatsapp_number())) {
                    sendSms(menu_item_id, serviceItem);
                } else {
                    Toast.makeText(getContext(), R.string.number_required, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Asks the server to send the email. It passes the order, the item's name, status text and
     * notes, a diagnostic link built from ApiConstant.URL_GET_DIAGNOSTIC_CLIENT plus the order's
     * hash key, and the company's contact data. A toast reports the outcome.
     */
    private void sendServiceEmail(ServiceItem serviceItem) {
        ApiAdapter.getApi().sendServiceEmail(Config.getToken(), GlobalContext.getInstance().getCurrent_order(),
                serviceItem.getName(), getStatusName(serviceItem.getStatus()), serviceItem.getNotes(),
                ApiConstant.URL_GET_DIAGNOSTIC_CLIENT +
                        GlobalContext.getInstance().getCurrent_order().getHash_key(),
                GlobalContext.getInstance().getCompany().getName(),
                GlobalContext.getInstance().getCompany().getEmail(),
                GlobalContext.getInstance().getCompany().getMain_phone(),
                GlobalContext.getInstance().getCompany().getSecond_phone(),
                GlobalContext.getInstance().getCompany().getCell_phone()
        ).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call,response.body());
                if (response.isSuccessful()) {
                    Toast.makeText(getContext(), R.string.email_sent, Toast.LENGTH_SHORT).show();
                } else {
                    Utility.SERVER_ERROR(call,response,getClass().getName(),"sendServiceEmail");
                    Toast.makeText(getContext(), R.string.something_wrong_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call,t,getClass().getName(),"sendServiceEmail");
                Toast.makeText(getContext(), R.string.something_wrong_try_again, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens WhatsApp through ActionUtility with the text from getmsj when the hash key exists;
     * otherwise it fetches a key first.
     */
    private void sendWhatsapp(int menu_item_id, ServiceItem serviceItem) {
        if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCurrent_order().getHash_key())) {
            ActionUtility.whatsApp(getContext(), GlobalContext.getInstance().getCurrent_order().getClient().getWhatsapp_number(),
                    getmsj(serviceItem));
            return;
        }
        updateClientHashKey(menu_item_id, serviceItem);
    }

    /**
     * Fetches a hash key for the order's client, stores it on the client and replays the menu
     * action. On failure the details go to Utility.SERVER_ERROR and the flow stops.
     */
    private void updateClientHashKey(final int menu_item_id, final ServiceItem serviceItem) {
        ApiAdapter.getApi().updateClientHashKey(Config.getToken(),
                GlobalContext.getInstance().getCurrent_order().getClient().getId()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.LOG(call,response.body());
                if (response.isSuccessful()) {
                    GlobalContext.getInstance().getCurrent_order().getClient().setHash_key(response.body());
                    onMenuItemClickAdapterServiceItem(menu_item_id, serviceItem);
                } else {
                    Utility.SERVER_ERROR(call,response,getClass().getName(),"updateClientHashKey");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.SERVER_ERROR(call,t,getClass().getName(),"updateClientHashKey");
            }
        });
    }

    /**
     * Works like sendWhatsapp, but sends an SMS with the getSms text to the client's WhatsApp
     * number field.
     */
    private void sendSms(int menu_item_id, ServiceItem serviceItem) {
        if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCurrent_order().getHash_key())) {
            ActionUtility.sendSms(getContext(), GlobalContext.getInstance().getCurrent_order().getClient().getWhatsapp_number(),
                    getSms(serviceItem));
            return;
        }
        updateClientHashKey(menu_item_id, serviceItem);
    }

    /**
     * Builds the WhatsApp text from the order, vehicle, item and company data.
     * Config.COMPANY_TYPE_BIKE selects the template: 1, 3, 5 and 6 include the vehicle plaque,
     * while 2 and 4 use the bike template without it. Any other value yields an empty string. The
     * argument order must match the template's placeholders.
     */
    private String getmsj(ServiceItem serviceItem) {
        switch (Config.COMPANY_TYPE_BIKE) {
            case 1:
            case 3:
            case 5:
            case 6:
                return String.format(getString(R.string.message_repair_oreder_status),
                        GlobalContext.getInstance().getCurrent_order().getClient().getName(),
                        GlobalContext.getInstance().getCompany().getName(),
                        GlobalContext.getInstance().getCurrent_order().getVehicle().getPlaque(),
                        GlobalContext.getInstance().getCurrent_order().getVehicle().getBrand_name(),
                        GlobalContext.getInstance().getCurrent_order().getVehicle().getModel_name(),
                        GlobalContext.getInstance().getCurrent_order().getDamages(),
                        serviceItem.getName(), getStatusName(serviceItem.getStatus()),
                        serviceItem.getNotes(),
                        ApiConstant.URL_GET_DIAGNOSTIC_CLIENT +
                                GlobalContext.getInstance().getCurrent_order().getHash_key(),
                        GlobalContext.getInstance().getCompany().getEmail(),
                        GlobalContext.getInstance().getCompany().getMain_phone(),
                        GlobalContext.getInstance().getCompany().getSecond_phone(),
                        GlobalContext.getInstance().getCompany().getCell_phone());
            case 2:
            case 4:
                return String.format(getString(R.string.message_repair_oreder_status_bike),
                        GlobalContext.getInstance().getCurrent_order().getClient().getName(),
                        GlobalContext.getInstance().getCompany().getName(),
                        GlobalContext.getInstance().getCurrent_order().getVehicle().getBrand_name(),
                        GlobalContext.getInstance().getCurrent_order().getVehicle().getModel_name(),
                        GlobalContext.getInstance().getCurrent_order().getDamages(),
                        serviceItem.getName(), getStatusName(serviceItem.getStatus()),
                        serviceItem.getNotes(),
                        ApiConstant.URL_GET_DIAGNOSTIC_CLIENT +
                                GlobalContext.getInstance().getCurrent_order().getHash_key(),
                        GlobalContext.getInstance().getCompany().getEmail(),
                        GlobalContext.getInstance().getCompany().getMain_phone(),
                        GlobalContext.getInstance().getCompany().getSecond_phone(),
                        GlobalContext.getInstance().getCompany().getCell_phone());
        }
        return "";
    }

    /**
     * Uses the same selection and argument order as getmsj, with the SMS templates; any other
     * value of Config.COMPANY_TYPE_BIKE yields an empty string.
     */
    private String getSms(ServiceItem serviceItem) {
        switch (Config.COMPANY_TYPE_BIKE) {
            case 1:
            case 3:
            case 5:
            case 6:
                return String.format(getString(R.string.message_repair_oreder_status_sms),
                        GlobalContext.getInstance().getCurrent_order().getClient().getName(),
                        GlobalContext.getInstance().getCompany().getName(),
                        GlobalContext.getInstance().getCurrent_order().getVehicle().getPlaque(),
                        GlobalContext.getInstance().getCurrent_order().getVehicle().getBrand_name(),
                        GlobalContext.getInstance().getCurrent_order().getVehicle().getModel_name(),
                        GlobalContext.getInstance().getCurrent_order().getDamages(),
                        serviceItem.getName(), getStatusName(serviceItem.getStatus()),
                        serviceItem.getNotes(),
                        ApiConstant.URL_GET_DIAGNOSTIC_CLIENT +
                                GlobalContext.getInstance().getCurrent_order().getHash_key(),
                        GlobalContext.getInstance().getCompany().getEmail(),
                        GlobalContext.getInstance().getCompany().getMain_phone(),
                        GlobalContext.getInstance().getCompany().getSecond_phone(),
                        GlobalContext.getInstance().getCompany().getCell_phone());
            case 2:
            case 4:
                return String.format(getString(R.string.message_repair_oreder_status_sms_bike),
                        GlobalContext.getInstance().getCurrent_order().getClient().getName(),
                        GlobalContext.getInstance().getCompany().getName(),
                        GlobalContext.getInstance().getCurrent_order().getVehicle().getBrand_name(),
                        GlobalContext.getInstance().getCurrent_order().getVehicle().getModel_name(),
                        GlobalContext.getInstance().getCurrent_order().getDamages(),
                        serviceItem.getName(), getStatusName(serviceItem.getStatus()),
                        serviceItem.getNotes(),
                        ApiConstant.URL_GET_DIAGNOSTIC_CLIENT +
                                GlobalContext.getInstance().getCurrent_order().getHash_key(),
                        GlobalContext.getInstance().getCompany().getEmail(),
                        GlobalContext.getInstance().getCompany().getMain_phone(),
                        GlobalContext.getInstance().getCompany().getSecond_phone(),
                        GlobalContext.getInstance().getCompany().getCell_phone());
        }
        return "";
    }

    /**
     * Maps STATUS_END, STATUS_PENDING and STATUS_WORKING to their labels; any other status reads
     * not_assigned.
     */
    private String getStatusName(int status_id) {
        switch (status_id) {
            case ServiceItem.STATUS_END:
                return getString(R.string.ended);
            case ServiceItem.STATUS_PENDING:
                return getString(R.string.pending);
            case ServiceItem.STATUS_WORKING:
                return getString(R.string.working);
            default:
                return getString(R.string.not_assigned);
        }
    }

    /**
     * Title and message are string resource ids. A new dialog is created on each call and kept in
     * pd_loading, and the user cannot cancel it.
     */
    public void showProgressDialog(int title, int message) {
        pd_loading = new ProgressDialog(getContext());
        pd_loading.setTitle(title);
        pd_loading.setMessage(getResources().getString(message));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    /**
     * Dismisses the last dialog from showProgressDialog if it is showing; otherwise it does
     * nothing.
     */
    public void dismissProgressDialog() {
        if (pd_loading != null && pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
    }
}
