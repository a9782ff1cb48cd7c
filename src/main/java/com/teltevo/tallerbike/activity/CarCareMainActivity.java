/*
 * Shows a workshop's repair orders either as a paged RecyclerView list or as a kanban board of
 * drag columns, and runs Retrofit calls to create, open, cancel, re-activate and annotate orders.
 * onCreate builds the list with startList and fetches page 0 with search; the img_list and
 * img_grid buttons swap between startList and startTrello, and optionView records the active mode
 * so that searches, reloads and returns from child screens take the matching path. Creating an
 * order runs btn_add, then the plate dialog or chooseClient, then ClientActivity (request 50),
 * addOrder, getRepairOrder and finally onLoadOrder, with last_vehicle_id carrying the vehicle
 * across those steps and surviving recreation. The shared items list backs the list adapter, while
 * page, total_item and scroll_listener govern incremental loading.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.dragView.ColumnAdapter;
import com.teltevo.tallerbike.adapter.order.AdapterOrder;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.bottomsheet.BottomSheetOrderOptions;
import com.teltevo.tallerbike.callback.dragView.DragColumn;
import com.teltevo.tallerbike.callback.dragView.DragItem;
import com.teltevo.tallerbike.callback.order.OnAdapterOrder;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogAddTaskPlaque;
import com.teltevo.tallerbike.dialog.DialogMarketing;
import com.teltevo.tallerbike.dragLayout.DragBoardView;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.Vehicle.Vehicle;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.order.RepairOrderResult;
import com.teltevo.tallerbike.model.order.RepairtOrderStatus;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.PreferenceUtil;
import com.teltevo.tallerbike.utility.Utility;
import com.teltevo.tallerbike.utility.dragView.AttrAboutPhone;
import com.google.android.material.snackbar.Snackbar;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens for its own buttons and search box, for the plate-search dialog, for row clicks from the
 * order adapters and for the bottom-sheet options, so all of those callbacks land in this
 * activity.
 */
public class CarCareMainActivity extends AppCompatActivity implements View.OnClickListener,
        DialogAddTaskPlaque.DialogAddTaskListener, DialogInterface.OnCancelListener, OnAdapterOrder, BottomSheetOrderOptions.OnOrderOptionsListener, SearchView.OnQueryTextListener {

    /**
     * Tag used to find and remove an earlier plate-search dialog before a new one is shown.
     */
    private final static String DIALOG_SEARCH_VEHICLE = "dialog_search_add_task_old";

    private Button btn_add;
    private ProgressWheel pw_loading;
    private AdapterOrder adapter;
    /**
     * Most recent searchRepairOrder call; searchSuccess drops its result once it is cancelled, and
     * a board search submit cancels it.
     */
    private Call<RepairOrderResult> call;
    private RecyclerView rv_list;
    private ColumnAdapter columnAdapter;
    private ImageButton img_list;
    private ImageButton img_grid;
    private ProgressDialog pd_dialog;
    private OnScrollListener scroll_listener;
    private LinearLayoutManager lay_manager;
    private SearchView sv_search;
    /**
     * Rows shown by AdapterOrder; searchSuccess and onUpdatedOrderStatus mutate this same instance
     * in place, so the adapter sees every change.
     */
    private ArrayList<RepairOrder> items;

    /**
     * Holds R.id.img_list or R.id.img_grid; every switch on it handles just those two values, and
     * anything else is ignored.
     */
    private int optionView;
    /**
     * Zero-based page index sent to searchRepairOrder; reset to 0 for a fresh search and
     * incremented by the scroll listener.
     */
    private int page;
    private int item_per_page;
    /**
     * Total number of matching orders reported by the server; load-more stops once items.size()
     * reaches it.
     */
    private int total_item;
    /**
     * Read from the is_carwash extra (0 when absent) and passed to both adapters, to
     * searchRepairOrder and to addOrder.
     */
    private // Vehicle or Bike or Motorcycle
            int isCarwash;
    /**
     * Vehicle picked before the client screen opens; it is 0 on the bike path, which skips the
     * plate search, and it is sent with addOrder.
     */
    private int last_vehicle_id;
    /**
     * Read from the choose_item extra; when it is 1, onLoadOrder returns the tapped order to the
     * caller instead of opening it.
     */
    private // 1 = pick an order and return it to the caller
            int selectOrderForReview;

    private String query;
    /**
     * Current search text; it is sent as the keyword of searchRepairOrder and given to
     * ColumnAdapter when the board is built, and it goes back to "" on reload or when the query is
     * cleared.
     */
    private String keyword;

    private ImageButton img_filter;
    private DragBoardView drag_board_view;
    private TextView tv_kanban;

    /**
     * Progress dialog used only while addOrder runs, kept apart from pd_dialog and recreated by
     * progressDialogShow on each call.
     */
    private ProgressDialog pd_loading;

    /**
     * Board columns; each RepairtOrderStatus wraps one of the five DragItem lists below.
     */
    private ArrayList<DragColumn> itemColumn;
    /**
     * The rebuild paths replace these lists with new instances before clearing itemColumn, so the
     * columns that startTrello then creates refer to the new, empty lists.
     */
    private ArrayList<DragItem> itemListReception, itemListAuthorized, itemListWorking, itemListFinalized, itemListCancelled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_care_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // With no extras at all, both modes fall back to 0, which gives the normal reception
        // screen that opens orders.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            isCarwash = b.getInt("is_carwash", 0);
            selectOrderForReview = b.getInt("choose_item", 0);
        } else {
            selectOrderForReview = 0;
            isCarwash = 0;
        }

        query = "";
        keyword = "";

        items = new ArrayList<RepairOrder>();

        itemColumn = new ArrayList<DragColumn>();

        itemListReception = new ArrayList<DragItem>();
        itemListAuthorized = new ArrayList<DragItem>();
        itemListWorking = new ArrayList<DragItem>();
        itemListFinalized = new ArrayList<DragItem>();
        itemListCancelled = new ArrayList<DragItem>();

        // initialize properties of adapter
        page = 0;
        // Page size for every searchRepairOrder request; with 40 matches, pages 0, 1 and 2 return
        // 15, 15 and 10 rows.
        item_per_page = 15;
        total_item = 0;
        // progress dialog manage orders
        pd_dialog = new ProgressDialog(this);
        pd_dialog.setCancelable(true);
        pd_dialog.setOnCancelListener(this);
        btn_add = (Button) findViewById(R.id.btn_add);
        pw_loading = (ProgressWheel) findViewById(R.id.pw_loading);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        img_list = (ImageButton) findViewById(R.id.img_list);
        img_grid = (ImageButton) findViewById(R.id.img_grid);
        img_filter = (ImageButton) findViewById(R.id.img_filter);
        drag_board_view = (DragBoardView) findViewById(R.id.drag_board_view);
        sv_search = (SearchView) findViewById(R.id.sv_search);
        tv_kanban = (TextView) findViewById(R.id.tv_kanban);

        // List mode is the starting view, which matches the startList and search calls below.
        optionView = R.id.img_list;

        img_list.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_gray_border_gray));
        // Start the ListView or RecyclerView with rows
        startList();
        // Fetches page 0 into items for the list just built.
        search();

        img_list.setOnClickListener(this);
        img_grid.setOnClickListener(this);
        img_filter.setOnClickListener(this);
        btn_add.setOnClickListener(this);

        sv_search.setOnQueryTextListener(this);
        sv_search.setOnSearchClickListener(this);

        // Without this permission the create-order entry point is hidden entirely.
        if (!PermissionUser.isPermission("addrepairorder")) {
            btn_add.setVisibility(View.GONE);
}

        // Set text of button and title depending of the app's vehicle type (this build is the bike one)
        switch (Config.COMPANY_TYPE_BIKE) {
            case 1:  // Car
            case 3:
                setTitle(R.string.vehicle_reception);
                break;
            case 2:  // Bike
            case 4:
                setTitle(R.string.bike_reception);
                btn_add.setText(getString(R.string.add_repair_order_bike));
                break;
            case 5:  // Motorcycle
            case 6:
                setTitle(R.string.motorcycle_reception);
                btn_add.setText(getString(R.string.add_repair_order_motorcycle));
                break;
        }

        // Users without the kanban flag get ten board openings, counted in the "kanban"
        // preference; a stored count of 3 shows 7 remaining.
        if(!GlobalContext.getInstance().getUser_2().is_kanban()) {

            int counter = Utility.GET_INTEGER_NUMBER(PreferenceUtil.readStringFromPreferences("kanban"));

            tv_kanban.setText(String.valueOf(10 - counter));

        } else {
            tv_kanban.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Screen attributes are recorded on every focus change, before the superclass handler
        // runs.
        AttrAboutPhone.saveAttr(this);
        AttrAboutPhone.initScreen(this);

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                // search the plaque first or go straight to choosing the client
                switch (Config.COMPANY_TYPE_BIKE) {
                    // Car and motorcycle types search the plate first, through
                    // DialogAddTaskPlaque.
                    case 1:   // Car
                    case 3:
                    case 5:   // Motorcycle
                    case 6:
                        showDialogAddTask();
                        break;
                    case 2:    // Bike
                    case 4:
                        // Bike types skip the plate search, so addOrder later receives vehicle id
                        // 0.
                        chooseClient(0, "");
                        break;
                }
                break;
            case R.id.img_list: // switch to the list view
                // Does nothing when the list is already showing, which avoids rebuilding the
                // adapter and refetching.
                if(optionView != R.id.img_list) {


                img_list.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_gray_border_gray));
                img_grid.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_transparent_border_gray));
                optionView = R.id.img_list;

                    drag_board_view.setVisibility(View.GONE);

                    // Clears the columns so that a later startTrello recreates them from scratch.
                    itemColumn.clear();

                    // Drops the column adapter and the board reference; startTrello finds the
                    // board view by id again because columnAdapter is then null.
                    if (columnAdapter != null) {
                        columnAdapter.setItemDragColumn(null);

                        columnAdapter = null;

                        drag_board_view = null;
                    }


                    // Start the ListView or RecyclerView with rows
                    startList();

                    search();


                }

                break;
            case R.id.img_grid: // switch to the kanban board view
                if(optionView != R.id.img_grid) {

                    // users without kanban can open the board only a limited number of times
                    if(!GlobalContext.getInstance().getUser_2().is_kanban()) {

                        // A count of 9 still opens the board, saving 10 and showing 0; on the next
                        // attempt the count is 10, so the marketing dialog appears and the return
                        // leaves the view unchanged.
                        int counter = Utility.GET_INTEGER_NUMBER(PreferenceUtil.readStringFromPreferences("kanban"));

                        if(counter >= 10) {

                            DialogMarketing.newInstance().show(getSupportFragmentManager(), "");

                            return;
                        }

                        counter++;

                        PreferenceUtil.saveStringToPreferences("kanban", String.valueOf(counter));

                        tv_kanban.setText(String.valueOf(10 - counter));
                    }




                    img_list.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_transparent_border_gray));
                    img_grid.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_gray_border_gray));
        optionView = R.id.img_grid;

                    // The adapter is told that every row is gone before it is detached, but items
                    // itself is kept, so the list can show it again later.
                    adapter.notifyItemRangeRemoved(0, items.size());   // Recycler view remove all item

                    // With adapter null, searchSuccess ignores responses that arrive while the
                    // board is showing.
                    adapter = null;

                    rv_list.setLayoutManager(null);
                    rv_list.setAdapter(null);

                    rv_list.setVisibility(View.GONE);
                    // Start the ListView or RecyclerView with columns
                    startTrello();



                }
        break;
        }



    }


    /**
     * Start the list and search
     */
    private void startList() {
        // Resets paging so the first search after switching to the list replaces rows instead of
        // appending.
        page = 0;
        lay_manager = new LinearLayoutManager(this);
        adapter = new AdapterOrder(items, isCarwash, this);
        rv_list.setLayoutManager(lay_manager);
        rv_list.setAdapter(adapter);
        rv_list.setVisibility(View.VISIBLE);
        // define an on scrolled listener object
        scroll_listener = new OnScrollListener(lay_manager) {
            @Override
            public void onLoadMore(int current_page) {
                // Loads another page only while fewer rows are held than the server reported; with
                // 40 total, loading stops after the third page brings items to 40.
                if (items.size() < total_item) {
                    page++;
                    search();
                }
            }
        };
        rv_list.addOnScrollListener(scroll_listener);
    }



    /**
     * Load column view with movable items in the different columns (Reception, Authorized, Working, Finalized, Cancelled)
     */
    private void startTrello() {

            // Need to create column one to five
            // Column 5 should be cancelled areas, created when necessary managed by the permission.

            if(itemColumn.isEmpty()) {


                // The four fixed columns are always created, each with the first argument 1; only
                // the cancelled column added below uses 3.
                itemColumn.add(new RepairtOrderStatus(1, R.string.reception, itemListReception, 0, "reception", R.color.yellow_500));
                itemColumn.add(new RepairtOrderStatus(1, R.string.authorized, itemListAuthorized, 0, "authorized", R.color.green_400));
                itemColumn.add(new RepairtOrderStatus(1, R.string.working, itemListWorking, 0, "working", R.color.blue_500));
                itemColumn.add(new RepairtOrderStatus(1, R.string.finalized, itemListFinalized, 0, "finalized", R.color.green_700));

                // The cancelled column exists only with this permission. It is backed by
                // itemListCancelled and carries 3, the same status onCancelOrder sends.
                if(PermissionUser.isPermission("cancelworkshoporder")) {
                    itemColumn.add(new RepairtOrderStatus(3, R.string.cancelled, itemListCancelled, 0, "", R.color.orange_500));
                }
            }


            // The adapter and board are built only when no adapter exists; the search and reload
            // paths set columnAdapter to null first, so a new adapter is made with the current
            // keyword and lists.
            if (columnAdapter == null) {
                drag_board_view = (DragBoardView) findViewById(R.id.drag_board_view);
                columnAdapter = new ColumnAdapter(this, this, keyword, isCarwash);
                columnAdapter.setItemDragColumn(itemColumn);
                drag_board_view.setHorizontalAdapter(columnAdapter);
                drag_board_view.setVisibility(View.VISIBLE);

                rv_list.setVisibility(View.GONE);
            }

            // Runs both for a new adapter and for an existing one, so the board redraws its
            // columns either way.
            columnAdapter.notifyDataSetChanged();
    }


    /**
     * Show dialog search vehicle
     */
    private void showDialogAddTask() {
        try {
            // a fragment transaction
            getSupportFragmentManager().popBackStack();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(DIALOG_SEARCH_VEHICLE);
            if (fragment != null) {
                fragmentTransaction.remove(fragment);
            }
            fragmentTransaction.addToBackStack(null);
            // show dialog search plaque
            final DialogAddTaskPlaque dialog_frag = DialogAddTaskPlaque.newInstance((byte) 0);
            // register listener events
            dialog_frag.setListener(this);
            dialog_frag.show(fragmentTransaction, DIALOG_SEARCH_VEHICLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Calling for search order
     */
    private void search() {
        // If the user does not have permission in flow orders, search only repair orders assigned to your mechanic user.
        int user_id = !PermissionUser.isPermission("seerepairorders") ? GlobalContext.getInstance().getUser_2().getId() : 0;
        // The spinner is hidden again in both onResponse and onFailure.
        pw_loading.setVisibility(View.VISIBLE);
        // The call is kept in the field so that searchSuccess can tell if it was cancelled and a
        // board search can cancel it.
        call = ApiAdapter.getApi().searchRepairOrder(Config.getToken(), Config.getCompanyId(), page, item_per_page,
                1, keyword, user_id, isCarwash, "");
        call.enqueue(new Callback<RepairOrderResult>() {
            @Override
            public void onResponse(Call<RepairOrderResult> call, Response<RepairOrderResult> response) {
                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {
                    // On success the rows and the server total go to searchSuccess, which decides
                    // whether to replace or append.
                    searchSuccess(response.body().getResult(), response.body().getTotal_items());
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "searchRepairOrder");
                }
                pw_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RepairOrderResult> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "searchRepairOrder");
                pw_loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Execute after calling for search order
     *
     * @param result
     * @param total_items
     */
    private void searchSuccess(ArrayList<RepairOrder> result, int total_items) {
        // Drops results of a cancelled call, for example after a board search has cancelled a
        // pending list fetch.
        if (call != null && call.isCanceled())
            return;
        // adapter is null while the board is showing, so late list results are discarded.
        if (adapter == null)
            return;
        // The count before adding gives the start of the inserted range.
        int previous_count = items.size();
        total_item = total_items;
        // notify recycler view adapter data set have changed
        if (page == 0) {
            items.clear();
            items.addAll(result);
            adapter.notifyDataSetChanged();
        } else {
            items.addAll(result);
            adapter.notifyItemRangeInserted(previous_count, result.size());
        }
    }

    // listener to create repair order

    /**
     * Select vehicle
     *
     * @param vehicle_id
     * @param plaque
     */
    @Override
    public void onCreateOrderExistingVehicle(int vehicle_id, int status, String plaque) {
        // status is not used here.
        chooseClient(vehicle_id, plaque);
    }

    /**
     * Create new vehicle
     *
     * @param plaque
     */
    @Override
    public void onCreateOrderNewVehicle(final String plaque) {
        // Registers the typed plate as a new vehicle and then continues with the id the server
        // returns.
        Call<Vehicle> call = ApiAdapter.getApi().addVehicle(Config.getToken(), plaque);
        call.enqueue(new Callback<Vehicle>() {
            @Override
            public void onResponse(Call<Vehicle> call, Response<Vehicle> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // The id returned in the response's result becomes the vehicle id for the
                    // client step.
                    chooseClient(response.body().getResult(), plaque);
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "onCreateOrderNewVehicle");
                }
            }

            @Override
            public void onFailure(Call<Vehicle> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "onCreateOrderNewVehicle");
            }
        });
    }


    private void chooseClient(int vehicle_id, String plaque) {
        // Stored here because the order is created only after ClientActivity returns, in
        // showDialogConfirmChosenClient.
        last_vehicle_id = vehicle_id;
        Intent intent = new Intent(this, ClientActivity.class);
        intent.putExtra("is_for_result", true);
        intent.putExtra("plaque", plaque);
        // Request code 50 is the one case onActivityResult treats as a chosen client.
        startActivityForResult(intent, 50);
    }

    public void onLoadOrder(int position, RepairOrder item) {

        // In picker mode the order is sent back serialized under "item", this screen closes, and
        // no order screen opens.
        if (selectOrderForReview == 1) {

            Intent intent = new Intent();
            Bundle args = new Bundle();
            args.putSerializable("item", item);
            intent.putExtras(args);
            setResult(RESULT_OK, intent);
            finish();

            return;

        }

        // Orders with status 2 are reported as finished and are not opened.
        if (item.getStatus_id() == 2) {
            Toast.makeText(this, R.string.finished_order, Toast.LENGTH_LONG).show();
            return;
        }
        // open the screen for the order's current step
        switch (item.getCurrent_step()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 9:
            case 10:
            case 11:
                // These steps reopen CarCareActivity with isUpdateCurrentStep and the step number;
                // any step value not listed in this switch opens nothing.
                Intent repairoption_intent = new Intent(this, CarCareActivity.class);
                Bundle args2 = new Bundle();
                args2.putBoolean("isUpdateCurrentStep", true);
                args2.putInt("step", item.getCurrent_step());
                repairoption_intent.putExtras(args2);
                startActivityForResult(repairoption_intent, 67);
                break;
            case 7:
            case 12:
                // Steps 7 and 12 open CarRepairActivity and pass only the step number.
                Intent repairrepairovertime_intent = new Intent(this, CarRepairActivity.class);
                repairrepairovertime_intent.putExtra("step", item.getCurrent_step());
                startActivityForResult(repairrepairovertime_intent, 67);
                break;
            case 8:
            case 13:

                // Steps 8 and 13 open invoicing only with the payment permission; otherwise a
                // toast is shown and the loading dialog is dismissed here.
                if(PermissionUser.isPermission("possalepayment")){
                    Intent car_care_invoice_intent = new Intent(this, GenerateInvoiceActivity.class);
                    // Every screen opened here uses request code 67, which onActivityResult routes
                    // to onReload.
                    startActivityForResult(car_care_invoice_intent, 67);
                } else {
                    Toast.makeText(GlobalContext.getInstance(), R.string.currently_you_do_not_have_permission_to_perform_this_action, Toast.LENGTH_LONG).show();
                    dismissDialog();
                }

                break;
        }

    }

    /**
     * Shows pd_dialog, fetches the full order, stores it as the global current order, then passes
     * it to onLoadOrder; the dialog is left up on success and is closed by onStop or onResume.
     */
    private void getRepairOrder(int id, final int position) {
        // show dialog progress
        pd_dialog.setTitle(R.string.title_loading_order);
        pd_dialog.setMessage(getResources().getString(R.string.message_loading_order));
        pd_dialog.show();
        // call to the service api
        Call<RepairOrder> call = ApiAdapter.getApi().getRepairOrder(Config.getToken(),
                Config.getCompanyId(), id, 0);
        call.enqueue(new Callback<RepairOrder>() {
            @Override
            public void onResponse(Call<RepairOrder> call, Response<RepairOrder> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // save current order selected in the global context for
                    // to pick item order loaded in the activity
                    GlobalContext.getInstance().setCurrent_order(response.body());
                    // open the loaded order
                    onLoadOrder(position, response.body());
                } else {
                    // On a server error the dialog is closed and the order is not opened.
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "onEditOrder");
                    dismissDialog();
                }
            }

            @Override
            public void onFailure(Call<RepairOrder> call, Throwable t) {
                dismissDialog();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "onEditOrder");
            }
        });
    }


    /**
     * Activity stopped
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Closes the loading dialog once another screen covers this one.
        dismissDialog();
    }

    /**
     * Dismiss dialog
     */
    public void dismissDialog() {
        if (pd_dialog != null && pd_dialog.isShowing()) {
            pd_dialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keep the vehicle chosen before picking the client
        savedInstanceState.putInt("vehicle_id", last_vehicle_id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Always call the superclass so it can restore the view hierarchy
        // Restore state members from saved instance
        last_vehicle_id = savedInstanceState.getInt("vehicle_id", 0);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Shared by pd_dialog and pd_loading; a cancel only closes the dialog and does not cancel
        // any request in flight.
        dialog.dismiss();
    }

    /**
     * Confirm request to the server to create repair order
     *
     * @param client
     */
    private void showDialogConfirmChosenClient(Client client) {
        // A null client is sent as client id 0.
        int client_id = client == null ? 0 : client.getId();
        // Shows a non-cancelable dialog for the duration of addOrder.
        progressDialogShow();
        // call to the server to create the new order
        Call<Integer> c = ApiAdapter.getApi().addOrder(Config.getToken(), Config.getCompanyId(),
                last_vehicle_id, client_id, isCarwash);
        c.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // an order has been added successfully
                    clientAddResult(response.body());
                } else {
                    // Server errors are logged and no order is opened; the dialog is still
                    // dismissed below.
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "addOrder");
                }
                // Runs after both a success and a server error.
                progressDialogDismiss();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                progressDialogDismiss();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "addOrder");
            }
        });
    }
    public void progressDialogDismiss(){
        if(pd_loading!=null&&pd_loading.isShowing()){
            pd_loading.dismiss();
        }
    }
    public void progressDialogShow(){
        // Creates a new dialog on each call; setCancelable(false) stops the back key from closing
        // it while the order is created.
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(getResources().getString(R.string.title_creating_order));
        pd_loading.setMessage(getResources().getString(R.string.message_creating_order));
        pd_loading.setCancelable(false);
        pd_loading.setOnCancelListener(this);
        pd_loading.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request 50 creates an order from the "item" extra; any other result,
        // including a cancelled client pick, reloads the current view.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 50:
                    // create the order for the chosen client
                    showDialogConfirmChosenClient((Client) data.getExtras().getSerializable("item"));
                    break;
                default:
                    onReload();
                    break;
            }
        } else {
                onReload();
        }

    }

    // reload the orders of the current view
    private void onReload(){


        // Reloads according to the active mode and always drops the search keyword.
        switch (optionView) {
            case R.id.img_grid:

                keyword = "";

                // New list instances and a cleared itemColumn make startTrello rebuild every
                // column empty.
                itemListReception = new ArrayList<DragItem>();
                itemListAuthorized = new ArrayList<DragItem>();
                itemListWorking = new ArrayList<DragItem>();
                itemListFinalized = new ArrayList<DragItem>();
                itemListCancelled = new ArrayList<DragItem>();

                itemColumn.clear();

                sv_search.clearFocus();

                // Setting the adapter to null forces startTrello to build a new ColumnAdapter and
                // attach it to the board.
                columnAdapter = null;

                startTrello();

                break;
            case R.id.img_list:
                keyword = "";
                page = 0;
                // Resets the scroll listener's stored total so that load-more fires again for the
                // fresh page 0 results.
                scroll_listener.resetPreviousTotal();
                search();

                sv_search.clearFocus();
                break;
        }

    }


    public void clientAddResult(int order_id) {
        // An id of 0 is treated as a failed creation; any other id loads the new order and opens
        // it, with position -1 because it has no row.
        if (order_id != 0) {
            getRepairOrder(order_id, -1);
        } else {
            Snackbar.make(pw_loading, R.string.something_wrong_try_again, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Activity resumed
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The connectivity receiver is registered on every resume and unregistered in onDestroy.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
        // Clears a loading dialog left open when another screen was opened from onLoadOrder.
        dismissDialog();
    }

    /**
     * Destroy activity
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectivityUtility.unregisterReceiver(this);
    }

    /// Callbacks section //

    @Override
    public void onClickAdapterOrder(RepairOrder item, int position, int id) {
        // The row's menu button opens the options sheet; a click on any other view id loads and
        // opens the full order.
        switch (id) {
            case R.id.ibtn_menu:
                bottomSheet(item, position);
                break;
            default:
                getRepairOrder(item.getId(), position);
                break;
        }
    }

    /**
     * Open bottom sheet options
     * @param item
     * @param position
     */
    private void bottomSheet(RepairOrder item, int position) {
        // show options
        BottomSheetOrderOptions options = BottomSheetOrderOptions.newInstance(
                item,
                position,
                optionView);
        // The options chosen in the sheet come back to this activity, such as onCancelOrder,
        // onActivateOrder and onEditObservations.
        options.setOnOrderOptionsListener(this);
        options.show(getSupportFragmentManager(), options.getTag());
    }

    @Override
    public void onLongClickAdapterOrder(RepairOrder item, int position) {
        // open bottom sheet menu
        bottomSheet(item, position);
    }

    @Override
    public void onAddReview(String item) {

    }

    @Override
    public void onEditOrder(int order_id, int status) {

    }

    @Override
    public void onCancelOrder(final RepairOrder item, final int position) {
        // Asks for confirmation first; yes shows a non-cancelable progress dialog and sends status
        // 3, which is the same value the cancelled board column carries.
        AlertDialog.Builder builder = new AlertDialog.Builder(CarCareMainActivity.this);
        builder.setTitle(R.string.cancel_order_title);
        builder.setIcon(R.drawable.exclamation);
        builder.setMessage(R.string.cancel_order_message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        pd_dialog.setTitle(R.string.cancelling_order_title);
                        pd_dialog.setMessage(getResources().getString(R.string.cancelling_order_message));
                        pd_dialog.setCancelable(false);
                        pd_dialog.show();
                        updateOrderStatus(item, position, 3);
                    }
                })
                .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Call server to update repair order according status
     *
     * @param item
     * @param position
     * @param status
     */
    private void updateOrderStatus(final RepairOrder item, final int position, int status) {
        // Sends the new status; the response value 1 counts as success, and any other value shows
        // the error snackbar in onUpdatedOrderStatus.
        Call<Integer> call = ApiAdapter.getApi().updateOrderStatus(Config.getToken(), item.getId(), status);
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onUpdatedOrderStatus(response.body() == 1, position);
                } else {
                    dismissDialog();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "updateOrderStatus");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                dismissDialog();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "updateOrderStatus");
            }
        });
    }

    @Override
    public void onActivateOrder(final RepairOrder item, final int position) {

        // Mirrors onCancelOrder but sends status 1 after confirmation.
        AlertDialog.Builder builder = new AlertDialog.Builder(CarCareMainActivity.this);
        builder.setTitle(R.string.activate_order_title);
        builder.setMessage(R.string.activate_order_message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        pd_dialog.setTitle(R.string.activating_order_title);
                        pd_dialog.setMessage(getResources().getString(R.string.activating_order_message));
                        pd_dialog.setCancelable(false);
                        pd_dialog.show();
                        updateOrderStatus(item, position, 1);
                    }
                })
                .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }

    @Override
    public void onEditObservations(final RepairOrder item, int position) {
        // Sends the order's current damages text; a response of 1 dismisses the dialog silently,
        // while any other value or failure also shows an error snackbar.
        pd_dialog.setTitle(R.string.updating_observation_title);
        pd_dialog.setMessage(getResources().getString(R.string.updating_observation_message));
        pd_dialog.show();
        // save observations notes
        Call<Integer> call = ApiAdapter.getApi().updateOrderDamages(Config.getToken(),
                item.getId(), item.getDamages());
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    if (response.body() == 1) {
                        onUpdateDamagesSuccess();
                    } else {
                        onUpdateDamagesError();
                    }
                } else {
                    onUpdateDamagesError();
                    Utility.SERVER_ERROR(call, response, getClass().getName(),
                            "onEditObservations");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                onUpdateDamagesError();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "onEditObservations");
            }
        });
    }

    /**
     * Thus to notify that order item is updated successfully
     */
    public void onUpdatedOrderStatus(boolean success, int position) {
        // The dialog is dismissed before either outcome is shown.
        if (pd_dialog.isShowing())
            pd_dialog.dismiss();
        if (!success) {
            Snackbar.make(pw_loading, R.string.something_wrong_try_again, Snackbar.LENGTH_LONG).show();
            return;
        }
        Snackbar.make(pw_loading, R.string.order_update_success, Snackbar.LENGTH_LONG).show();
        // On success the row is taken out of the list: the adapter is notified first, then items
        // shrinks at the same position.
        adapter.notifyItemRemoved(position);
        items.remove(position);
    }

    /**
     * Thus to notify that order damages id updated successfully
     */
    public void onUpdateDamagesSuccess() {
        if (pd_dialog.isShowing())
            pd_dialog.dismiss();
    }

    /**
     * Thus to notify that order damages id updated with error
     */
    public void onUpdateDamagesError() {
        if (pd_dialog.isShowing())
            pd_dialog.dismiss();
        Snackbar.make(pw_loading, R.string.something_wrong_try_again, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submitting works by mode; empty text is ignored here, and clearing the box is handled by
        // onQueryTextChange.
        switch (optionView) {
            case R.id.img_grid:

                // Cancels a pending list fetch so that searchSuccess drops its result.
                if(call != null) {
                    call.cancel();
                }

                if (!Utility.IS_EMPTY_OR_NULL(s)) {

                // A non-empty query rebuilds the board with new lists, cleared columns and a new
                // adapter that receives this keyword.
                keyword = s;

                itemListReception = new ArrayList<DragItem>();
                itemListAuthorized = new ArrayList<DragItem>();
                itemListWorking = new ArrayList<DragItem>();
                itemListFinalized = new ArrayList<DragItem>();
                itemListCancelled = new ArrayList<DragItem>();

                itemColumn.clear();

                columnAdapter = null;

                startTrello();

                }

                break;
            case R.id.img_list:
                if (!Utility.IS_EMPTY_OR_NULL(s)) {
                    // A non-empty query restarts paging at 0 and resets the scroll listener, so
                    // the filtered results replace the rows.
                    keyword = s;
                    page = 0;
                    scroll_listener.resetPreviousTotal();
                    search();
                }
                break;
        }

        sv_search.clearFocus();
        // Returning false leaves the SearchView's default submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only reacts when the text becomes empty, which restores unfiltered results; typing
        // non-empty text does nothing until it is submitted.
        switch (optionView) {
            case R.id.img_grid:

                // Restores the board as onReload does, rebuilding the columns with the keyword
                // reset to "".
                if (Utility.IS_EMPTY_OR_NULL(newText)) {
                    keyword = "";

                    itemListReception = new ArrayList<DragItem>();
                    itemListAuthorized = new ArrayList<DragItem>();
                    itemListWorking = new ArrayList<DragItem>();
                    itemListFinalized = new ArrayList<DragItem>();
                    itemListCancelled = new ArrayList<DragItem>();

                    itemColumn.clear();

                    sv_search.clearFocus();

                    columnAdapter = null;

                    startTrello();

                }

                break;
            case R.id.img_list:
                // Restores the unfiltered list from page 0, with the scroll listener reset so
                // paging starts over.
                if (Utility.IS_EMPTY_OR_NULL(newText)) {
                    keyword = "";
                    page = 0;
                    scroll_listener.resetPreviousTotal();
                    search();

                    sv_search.clearFocus();
                }
                break;
        }
        return false;
    }


}
