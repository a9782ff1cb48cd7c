/*
 * Lists repair orders from the remote API in a paged, searchable RecyclerView and lets the user
 * open, cancel, reactivate or annotate them. searchRepairOrder is the single fetch path: the
 * scroll listener, the search view and the status switch change the shared page, status_id and
 * keyword fields before calling it. searchSuccess then replaces the list when page is 0 and
 * appends to it otherwise. Tapping a row or opening its bottom sheet records last_click_position,
 * and after a status change, or on resume, that row is fetched again and swapped in place by
 * onLoadOrder. When is_to_edit is set, onLoadOrder instead opens a workflow screen chosen by the
 * order's step_id. The items list is shared by the activity and its adapter and is carried across
 * recreation in the saved-state bundle.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.bottomsheet.BottomSheetOrderOptions;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.client.DialogAddClient;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.Vehicle.Vehicle;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.order.RepairOrderResult;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.ResourceStringUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.snackbar.Snackbar;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderHistoryActivity extends AppCompatActivity implements BottomSheetOrderOptions.OnOrderOptionsListener, androidx.appcompat.widget.SearchView.OnQueryTextListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Saved-state key for last_click_position; onCreate reads it back with the literal
     * "last_click_position", which is the same text, so the two must stay in step.
     */
    private static final String LAST_CLICK_POSITION = "last_click_position";
    /**
     * Fragment tag for the client dialog, used to find and remove any earlier instance before a
     * new one is shown.
     */
    private static final String DIALOG_VIEW_CLIENT = "dialog_view_client";
    /**
     * Page size sent with every search request; with 20 per page, page 0 brings the first 20
     * orders and page 1 the next 20.
     */
    private static final int ITEM_PER_PAGE = 20;
    private RecyclerView rv_list;
    private OrderAdapter adapter;
    //pagination
    private int page, status_id;
    /**
     * Total count reported by the server for the current filter; the scroll listener stops asking
     * for pages once items.size() reaches it.
     */
    private int total_item;
    /**
     * Backing list handed to the adapter by reference, so it is always cleared and filled in
     * place, never reassigned after the adapter is built.
     */
    private ArrayList<RepairOrder> items;
    /**
     * Decides what onLoadOrder does with a freshly fetched order: true opens the workflow screen,
     * false only refreshes that row.
     */
    private boolean is_to_edit;
    /**
     * -1 means no row has been selected yet, which turns off the refresh in onResume and
     * onUpdatedOrderStatus.
     */
    private int last_click_position;
    private ProgressWheel pw_loading;
    private ProgressDialog pd_dialog;
    private SearchView search_view;
    private String keyword;
    private SwitchCompat sw_cancel_order;
    private OnScrollListener onScrollListener;
    /**
     * Latest text seen in the search view, kept so that a click on the search item can submit it
     * again.
     */
    private String query;
    /**
     * Read once in onCreate; when false, both price columns show a placeholder string instead of
     * amounts.
     */
    private Boolean seePrices;
    /**
     * Passed through unchanged as a search parameter; it comes from the "is_carwash" extra and
     * defaults to 0 when no extras are present.
     */
    private int isCarwash;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.isCarwash = extras.getInt("is_carwash", 0);
        } else {
            this.isCarwash = 0;
        }
        pd_dialog = new ProgressDialog(this);
        pw_loading = findViewById(R.id.pw_loading);
        this.query = "";

        rv_list = findViewById(R.id.rv_list);
        LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv_list.setLayoutManager(llm);
        sw_cancel_order = findViewById(R.id.sw_cancel_order);
        sw_cancel_order.setOnCheckedChangeListener(this);
        // A fresh start resets every paging field and fetches page 0 with status 2, which matches
        // the switch being off. A restore reuses the saved list and sends no request, so the
        // loading wheel is hidden right away.
        if (savedInstanceState == null) {
            items = new ArrayList<>();
            keyword = "";
            is_to_edit = false;
            page = 0;
            total_item = 0;
            status_id = 2;
            last_click_position = -1;
            searchRepairOrder();
        } else {
            // getSerializable returns a Serializable, so the saved ArrayList has to be cast back.
            items = (ArrayList<RepairOrder>) savedInstanceState.getSerializable("items");
            page = savedInstanceState.getInt("page");
            total_item = savedInstanceState.getInt("total_items");
            status_id = savedInstanceState.getInt("status_id");
            last_click_position = savedInstanceState.getInt("last_click_position");
            keyword = savedInstanceState.getString("keyword");
            pw_loading.setVisibility(View.GONE);
        }
        // The adapter is built after both branches so it wraps whichever list, new or restored,
        // items now holds.
        adapter = new OrderAdapter(items);
        rv_list.setAdapter(adapter);

        // Loads the next page only while fewer orders are held than the server total: with a total
        // of 45, the list grows 20, 40, 45 over pages 0 to 2, then stops.
        onScrollListener = new OnScrollListener(llm) {
            @Override
            public void onLoadMore(int current_page) {
                if (items.size() < total_item) {
                    page++;
                    searchRepairOrder();
                }
            }
        };
        rv_list.addOnScrollListener(onScrollListener);
        // Read after the adapter is set up; a permission change while this screen is open is not
        // seen until onCreate runs again.
        seePrices = PermissionUser.isPermission("seepricesworkshop");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The connectivity receiver is registered here on each resume and unregistered in
        // onDestroy.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
        // Coming back from an editing or PDF screen re-fetches the selected row so its totals and
        // status are current; is_to_edit is cleared first so onLoadOrder only refreshes the row
        // and does not reopen the workflow.
        if (last_click_position != -1 && last_click_position < items.size()) {
            is_to_edit = false;
            getRepairOrder(items.get(last_click_position).getId(), last_click_position);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores paging state, filter, keyword and the selected position so onCreate can rebuild
        // the screen without a new request.
        outState.putSerializable("items", items);
        outState.putInt("page", page);
        outState.putInt("items_per_page", ITEM_PER_PAGE);
        outState.putInt("total_items", total_item);
        outState.putInt("status_id", status_id);
        outState.putSerializable("items", items);
        outState.putString("keyword", keyword);
        outState.putInt(LAST_CLICK_POSITION, last_click_position);
        super.onSaveInstanceState(outState);
    }

    /**
     * Reached from the showClientInfo callback once the client record has arrived.
     */
    public void onClientLoaded(Client c) {
        showDialogViewClient(c);
    }

    @Override
    public void onCancelOrder(final RepairOrder order, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.cancel_order_title);
        builder.setIcon(R.drawable.exclamation);
        builder.setMessage(R.string.cancel_order_message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pd_dialog.setTitle(R.string.cancelling_order_title);
                        pd_dialog.setMessage(getResources().getString(R.string.cancelling_order_message));
                        pd_dialog.setCancelable(false);
                        pd_dialog.show();
                        // The new status depends on the current one: an order in status 1 is sent
                        // 3, and any other status is sent 4.
                        updateOrderStatus(order, position, order.getStatus_id() == 1 ? 3 : 4);
                    }
                }).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * The server replies with an integer, and only a successful response whose body equals 1
     * counts as success; HTTP errors and network failures both report false to
     * onUpdatedOrderStatus and are logged.
     */
    private void updateOrderStatus(final RepairOrder order, final int position, int status_id) {
        ApiAdapter.getApi().updateOrderStatus(Config.getToken(), order.getId(), status_id).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onUpdatedOrderStatus(response.body() == 1, position);
                } else {
                    onUpdatedOrderStatus(false, position);
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "updateOrderStatus");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                onUpdatedOrderStatus(false, position);
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "updateOrderStatus");
            }
        });
    }

    @Override
    public void onActivateOrder(final RepairOrder order, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.activate_order_title);
        builder.setMessage(R.string.activate_order_message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pd_dialog.setTitle(R.string.activating_order_title);
                        pd_dialog.setMessage(getResources().getString(R.string.activating_order_message));
                        pd_dialog.setCancelable(false);
                        pd_dialog.show();
                        updateOrderStatus(order, position, 1);
                    }
                }).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onEditObservations(RepairOrder order, int position) {
        pd_dialog.setTitle(R.string.updating_observation_title);
        pd_dialog.setMessage(getResources().getString(R.string.updating_observation_message));
        pd_dialog.show();
        ApiAdapter.getApi().updateOrderDamages(Config.getToken(), order.getId(), order.getDamages()).enqueue(new Callback<Integer>() {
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
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "onEditObservations");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                onUpdateDamagesError();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "onEditObservations");
            }
        });
    }

    /**
     * Always dismisses the progress dialog. On success it re-fetches the row at
     * last_click_position rather than at position; both match when the action came from
     * bottomSheet, which records last_click_position before opening the sheet.
     */
    public void onUpdatedOrderStatus(boolean success, int position) {
        if (pd_dialog.isShowing()) {
            pd_dialog.dismiss();
        }
        if (!success) {
            Snackbar.make(pw_loading, R.string.something_wrong_try_again, Snackbar.LENGTH_LONG).show();
            return;
        }
        Snackbar.make(pw_loading, R.string.order_update_success, Snackbar.LENGTH_LONG).show();
        if (last_click_position != -1 && last_click_position < items.size()) {
            is_to_edit = false;
            getRepairOrder(items.get(last_click_position).getId(), last_click_position);
        }
    }

    /**
     * On success the fetched order becomes the global current order before onLoadOrder runs. On an
     * HTTP error or failure only the progress dialog is closed and the error logged, so the row
     * keeps its old data.
     */
    private void getRepairOrder(int id, final int position) {
        ApiAdapter.getApi().getRepairOrder(
                Config.getToken(), Config.getCompanyId(), id, 0).enqueue(new Callback<RepairOrder>() {
            @Override
            public void onResponse(Call<RepairOrder> call, Response<RepairOrder> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    GlobalContext.getInstance().setCurrent_order(response.body());
                    onLoadOrder(position, response.body());
                } else {
                    if (pd_dialog.isShowing()) {
                        pd_dialog.dismiss();
                    }
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "onEditOrder");
                }
            }

            @Override
            public void onFailure(Call<RepairOrder> call, Throwable t) {
                if (pd_dialog.isShowing()) {
                    pd_dialog.dismiss();
                }
                Utility.SERVER_ERROR(call, t, getClass().getName(), "onEditOrder");
            }
        });
    }

    public void onLoadOrder(int position, RepairOrder order) {
        if (pd_dialog != null && pd_dialog.isShowing()) {
            pd_dialog.dismiss();
        }
        // The order is written back only while the index is still in range and still holds the
        // same id, so a list reloaded in the meantime by a new search or a filter change is not
        // overwritten at that index.
        if (order != null && position < items.size() && items.get(position).getId() == order.getId()) {
            items.set(position, order);
        }
        // Without edit mode a fetched order only triggers a redraw of its row; a null order leaves
        // the row as it was.
        if (!is_to_edit) {
            if (order != null) {
                adapter.notifyItemChanged(position);
            }
        } else {
            //switch to manage to step
            switch (items.get(position).getStep_id()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    Intent intent = new Intent(this, CarCareActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isUpdateCurrentStep", true);
                    bundle.putInt("step", items.get(position).getCurrent_step());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 7:
                case 12:
                    startActivity(new Intent(this, CarRepairActivity.class).
                            putExtra("step", items.get(position).getCurrent_step()));
                    break;
                case 8:
                case 13:
                    startActivity(new Intent(this, GenerateInvoiceActivity.class));
                    break;
            }
        }
    }

    /**
     * The saved damages text is already in the order object, so success only needs to close the
     * progress dialog.
     */
    public void onUpdateDamagesSuccess() {
        if (pd_dialog.isShowing()) {
            pd_dialog.dismiss();
        }
    }

    public void onUpdateDamagesError() {
        if (pd_dialog.isShowing()) {
            pd_dialog.dismiss();
        }
        Snackbar.make(pw_loading, R.string.something_wrong_try_again, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                searchQueryTextSubmit(query);
                break;
        }
    }

    public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.RepairOrderHolder> {

        /**
         * The same list object as the activity's items, so changes made by searchSuccess and
         * onLoadOrder are visible here without copying.
         */
        private ArrayList<RepairOrder> items;
        /**
         * Drawable shown by Glide while a style photo loads and also when it fails to load.
         */
        private int placeholder;

        public OrderAdapter(ArrayList<RepairOrder> items) {
            this.items = items;
            placeholder = R.drawable.bike;
        }

        @NonNull
        @Override
        public RepairOrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView;
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.repair_order_history_item, parent, false);
            return new RepairOrderHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RepairOrderHolder holder, int position) {
            holder.setOrder_id(items.get(position).getOrder_number());
            holder.setVehicle(items.get(position).getVehicle());
            holder.setClient(items.get(position).getClient_name());
            holder.setStatus(items.get(position).getStatus_id());
            holder.setDate(items.get(position).getCreated_at());
            holder.setDateOut(items.get(position).getDelivered_date());
            holder.setPriceProduct(items.get(position).getTotal_product_price(), items.get(position).getSymbol());
            holder.setPriceService(items.get(position).getTotal_repair_price(), items.get(position).getSymbol());
            holder.setJob_completed(items.get(position).getTotal_end(), items.get(position).getTotal_to_repair(),
                    items.get(position).getTotal_observations(), items.get(position).getStep_id());
            holder.setTv_created_by(items.get(position).getCreate_by_name());
        }

        @Override
        public int getItemCount() {
            // Reports zero rows when no list was supplied.
            return items != null ? items.size() : 0;
        }

        public class RepairOrderHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            private final TextView tv_order_id, tv_client, tv_status, tv_date, tv_price_service, tv_price_product, tv_date_out, tv_created_by, tv_vehicle;
            private final Button btn_status;
            private final ImageButton ibtn_icon, ibtn_menu;
            private final LinearLayout lay_content;
            private final ImageView img_style;

            /**
             * The menu button and the whole row share this holder's onClick; a long press on the
             * row opens the same bottom sheet as the menu button.
             */
            public RepairOrderHolder(View itemView) {
                super(itemView);
                this.tv_order_id = itemView.findViewById(R.id.tv_order_id);
                this.tv_client = itemView.findViewById(R.id.tv_client);
                this.tv_status = itemView.findViewById(R.id.tv_status);
                this.btn_status = itemView.findViewById(R.id.btn_status);
                this.ibtn_icon = itemView.findViewById(R.id.ibtn_icon);
                this.ibtn_menu = itemView.findViewById(R.id.ibtn_menu);
                this.tv_date = itemView.findViewById(R.id.tv_date);
                this.tv_price_service = itemView.findViewById(R.id.tv_price_service);
                this.tv_price_product = itemView.findViewById(R.id.tv_price_product);
                this.tv_date_out = itemView.findViewById(R.id.tv_date_out);
                this.lay_content = itemView.findViewById(R.id.lay_content);
                this.tv_created_by = itemView.findViewById(R.id.tv_created_by);
                this.tv_vehicle = itemView.findViewById(R.id.tv_vehicle);
                this.img_style = itemView.findViewById(R.id.img_style);
                ibtn_menu.setOnClickListener(this);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            public void setVehicle(Vehicle v) {
                setImg_style(v.getStyle_photo_url());
                // vehicle type is fixed at build time
                switch (Config.COMPANY_TYPE_BIKE) {
                    case 1:
                    case 3:
                        // Joins plaque, brand and model, each followed by " - ", then the year,
                        // skipping any empty part: plaque P1, brand B, model M and year 2015 give
                        // "P1 - B - M - 2015", and with no plaque "B - M - 2015".
                        tv_vehicle.setText(String.format("%s%s%s%s", Utility.IS_EMPTY_OR_NULL(v.getPlaque()) ? "" : v.getPlaque() + " - ",
                                Utility.IS_EMPTY_OR_NULL(v.getBrand_name()) ? "" : v.getBrand_name() + " - ",
                                Utility.IS_EMPTY_OR_NULL(v.getModel_name()) ? "" : v.getModel_name() + " - ",
                                Utility.IS_EMPTY_OR_NULL(v.getYear()) ? "" : Integer.valueOf(v.getYear())));
                        break;
                    case 5:
                    case 6:
                        // Same text as cases 1 and 3, plus a motorbike icon placed to the left of
                        // the text.
                        tv_vehicle.setText(String.format("%s%s%s%s", Utility.IS_EMPTY_OR_NULL(v.getPlaque()) ? "" : v.getPlaque() + " - ",
                                Utility.IS_EMPTY_OR_NULL(v.getBrand_name()) ? "" : v.getBrand_name() + " - ",
                                Utility.IS_EMPTY_OR_NULL(v.getModel_name()) ? "" : v.getModel_name() + " - ",
                                Utility.IS_EMPTY_OR_NULL(v.getYear()) ? "" : Integer.valueOf(v.getYear())));
                        // Creación del recurso. Se obtiene el identificador interno del mismo.
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_moto_gray);
                        // setCompoundDrawables draws nothing unless the drawable has bounds, so
                        // they are set to its intrinsic size first.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        tv_vehicle.setCompoundDrawables(drawable, null, null, null);
                        break;
                    case 2:
                    case 4:
                        // Only brand and model are shown here: brand B and model M give "B - M",
                        // while an empty brand gives just "M".
                        tv_vehicle.setText(String.format("%s%s", Utility.IS_EMPTY_OR_NULL(v.getBrand_name()) ? "" : v.getBrand_name() + " - ",
                                Utility.IS_EMPTY_OR_NULL(v.getModel_name()) ? "" : v.getModel_name()));
                        // Creación del recurso. Se obtiene el identificador interno del mismo.
                        Drawable drawableBI = getResources().getDrawable(R.drawable.ic_bicycle_gray);
                        drawableBI.setBounds(0, 0, drawableBI.getIntrinsicWidth(), drawableBI.getIntrinsicHeight());
                        tv_vehicle.setCompoundDrawables(drawableBI, null, null, null);
                        break;
                }
            }

            /**
             * Builds the photo URL from the base constant plus the file name; an empty or null
             * name shows box_default and makes no network call.
             */
            public void setImg_style(String img) {
                if (!Utility.IS_EMPTY_OR_NULL(img))
                    Glide.with(getApplicationContext())
                            .load(ApiConstant.URL_GET_STYLE_PHOTO_100 + img)
                            .placeholder(placeholder)
                            .error(placeholder)
                            .into(img_style);
                else
                    img_style.setImageResource(R.drawable.box_default);
            }

            public void setOrder_id(int order_id) {
                tv_order_id.setText(String.valueOf(order_id));
            }

            public void setClient(String client) {
                tv_client.setText(Utility.IS_EMPTY_OR_NULL(client) ? "" : client);
            }

            public void setStatus(int Status) {
                tv_status.setText(ResourceStringUtility.getOrderStatus(Status));
            }

            // background color and badges depend on the order status
            public void setJob_completed(int total_end, int total_to_repair, int total_observations, int step_id) {
                // Holders are recycled, so both badges are hidden first and each status branch
                // shows again only what it needs; status 4 and any unlisted status end up with
                // neither badge.
                btn_status.setVisibility(View.GONE);
                ibtn_icon.setVisibility(View.GONE);
                switch (items.get(getAdapterPosition()).getStatus_id()) {
                    case 2:
                        lay_content.setBackgroundResource(R.drawable.selectable_light_green_item);
                        orderStatusFinished();
                        break;
                    case 1:
                        lay_content.setBackgroundResource(R.drawable.selectable_light_blue);
                        stepChooseServices(total_end, total_to_repair, total_observations);
                        break;
                    case 4:
                        lay_content.setBackgroundResource(R.drawable.selectable_light_orange_item);
                        break;
                    case 3:
                        lay_content.setBackgroundResource(R.drawable.selectable_light_red_item);
                        stepChooseServices(total_end, total_to_repair, total_observations);
                        break;
                }
            }

            //Estado: seleccionar servicios para casos pendientes.
            private void stepChooseServices(int total_end, int total_to_repair, int total_observations) {
                // Badges are drawn only at step 7. With services to repair, the button shows
                // finished against total, green when they match (3 of 3) and red otherwise (2 of
                // 3); with no services but some observations it shows their count on orange.
                if (items.get(getAdapterPosition()).getStep_id() == 7) {
                    if (total_to_repair > 0) {
                        btn_status.setText(GlobalContext.getInstance().getResources().getString(R.string.total_end_services, String.valueOf(total_end), String.valueOf(total_to_repair)));
                        if (total_end == total_to_repair) {
                            btn_status.setBackgroundResource(R.drawable.oval_green);
                        } else {
                            btn_status.setBackgroundResource(R.drawable.oval_red);
                        }
                        btn_status.setVisibility(View.VISIBLE);
                        // The status label is made visible only in this branch and is never hidden
                        // again here.
                        tv_status.setVisibility(View.VISIBLE);
                    } else if (total_observations > 0) {
                        btn_status.setText(String.valueOf(total_observations));
                        btn_status.setBackgroundResource(R.drawable.oval_orange);
                        btn_status.setVisibility(View.VISIBLE);
                    } else {
                        btn_status.setVisibility(View.GONE);
                    }
                    // Final visibility rule after the branches above: the badge shows when either
                    // count is positive, whatever the branches set.
                    btn_status.setVisibility(total_to_repair > 0 || total_observations > 0 ? View.VISIBLE : View.GONE);
                }
            }

            //Estado: Finalizado.
            private void orderStatusFinished() {
                // Shows the invoice icon, and a tap on it opens ViewPdfActivity with the order id,
                // the sale id and OPTION 1; the position is read at tap time, not at bind time.
                ibtn_icon.setImageResource(R.drawable.ic_invoice_white);
                ibtn_icon.setVisibility(View.VISIBLE);
                if (items.get(getAdapterPosition()).getStatus_id() == 2)
                    ibtn_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), ViewPdfActivity.class);
                            intent.putExtra("order_id", items.get(getAdapterPosition()).getId());
                            intent.putExtra("sale_id", items.get(getAdapterPosition()).getSale_id());
                            intent.putExtra("OPTION", (byte) 1);
                            startActivity(intent);
                        }
                    });
            }

            /**
             * A null date or any exception thrown while formatting leaves the creation date blank.
             */
            public void setDate(Date date) {
                if (date != null) {
                    try {
                        tv_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_12(date));
                    } catch (Exception ignored) {
                        tv_date.setText("");
                    }
                } else {
                    tv_date.setText("");
                }
            }

            /**
             * Same rule as setDate, applied to the delivery date.
             */
            public void setDateOut(Date date) {
                if (date != null) {
                    try {
                        tv_date_out.setText(PatternFormatUtility.GET_DATE_FORMAT_US_12(date));
                    } catch (Exception ignored) {
                        tv_date_out.setText("");
                    }
                } else {
                    tv_date_out.setText("");
                }
            }

            /**
             * Without the price permission the R.string.lines text is shown in place of the
             * amount.
             */
            public void setPriceProduct(Double total_product_price, String symbol) {
                this.tv_price_product.setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(total_product_price, symbol) : getString(R.string.lines));
            }

            /**
             * Service total, shown or hidden under the same permission rule as the product total.
             */
            public void setPriceService(Double total_repair_price, String symbol) {
                this.tv_price_service.setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(total_repair_price, symbol) : getString(R.string.lines));
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_client:
                        showClientInfo(items.get(getAdapterPosition()).getClient_id());
                        break;
                    case R.id.ibtn_menu:
                        bottomSheet();
                        break;
                    default:
                        // A plain row tap records the position. Status 1 loads the full order
                        // behind a progress dialog with is_to_edit set, so onLoadOrder opens the
                        // workflow; any other status opens ViewPdfActivity with OPTION 2 and no
                        // sale id.
                        last_click_position = getAdapterPosition();
                        if (items.get(getAdapterPosition()).getStatus_id() == 1) {
                            is_to_edit = true;
                            pd_dialog.setTitle(R.string.title_loading_order);
                            pd_dialog.setMessage(getResources().getString(R.string.message_loading_order));
                            pd_dialog.show();
                            getRepairOrder(items.get(getAdapterPosition()).getId(), getAdapterPosition());
                        } else {
                            is_to_edit = false;
                            Intent intent = new Intent(OrderHistoryActivity.this, ViewPdfActivity.class);
                            intent.putExtra("order_id", items.get(getAdapterPosition()).getId());
                            intent.putExtra("OPTION", (byte) 2);
                            startActivity(intent);
                        }
                        break;
                }
            }

            /**
             * Recording the position first lets onUpdatedOrderStatus refresh this row after a
             * status change made from the sheet; the activity itself receives the sheet's
             * callbacks.
             */
            private void bottomSheet() {
                last_click_position = getAdapterPosition();
                BottomSheetOrderOptions bottomSheetFragment = BottomSheetOrderOptions.newInstance(items.get(getAdapterPosition()), getAdapterPosition(), R.id.img_list);
                bottomSheetFragment.setOnOrderOptionsListener(OrderHistoryActivity.this);
                bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
            }

            @Override
            public boolean onLongClick(View v) {
                bottomSheet();
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }

            public void setTv_created_by(String name) {
                tv_created_by.setText(String.format("%s: %s", getResources().getString(R.string.created_by), name));
            }
        }
    }

    /**
     * Fetches the client by id; HTTP errors and failures are only logged, with nothing shown to
     * the user.
     */
    private void showClientInfo(int id) {
        ApiAdapter.getApi().getClientById(Config.getToken(), id).enqueue(new Callback<Client>() {
            @Override
            public void onResponse(Call<Client> call, Response<Client> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onClientLoaded(response.body());
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "showClientInfo");
                }
            }

            @Override
            public void onFailure(Call<Client> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "showClientInfo");
            }
        });
    }

    /**
     * The seecustomer permission is checked only after the client has been fetched; without it a
     * message is shown instead of the dialog.
     */
    private void showDialogViewClient(Client client) {
        if (!PermissionUser.isPermission("seecustomer")) {
            Utility.SHOW_MESSAGE_OK(pw_loading, R.string.currently_you_do_not_have_permission_to_perform_this_action);
            return;
        }
        try {
            // Any earlier dialog with the same tag is removed and the transaction is added to the
            // back stack, so Back closes the dialog; exceptions are printed and not rethrown.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            final String TAG = DIALOG_VIEW_CLIENT;
            Fragment prev = getSupportFragmentManager().findFragmentByTag(TAG);
            if (prev != null)
                ft.remove(prev);
            ft.addToBackStack(null);
            DialogFragment df = DialogAddClient.newInstance(3, client, 0);
            df.show(ft, TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void searchRepairOrder() {
        pw_loading.setVisibility(View.VISIBLE);
        // Users without the seerepairorders permission send their own user id here; users who have
        // it send 0.
        int user_id_bike = !PermissionUser.isPermission("seerepairorders") ? GlobalContext.getInstance().getUser_2().getId() : 0;
        ApiAdapter.getApi().searchRepairOrder(Config.getToken(), Config.getCompanyId(), page,
                ITEM_PER_PAGE, status_id, keyword, user_id_bike, this.isCarwash, "").enqueue(new Callback<RepairOrderResult>() {
            @Override
            public void onResponse(Call<RepairOrderResult> call, Response<RepairOrderResult> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    searchSuccess(response);
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "searchRepairOrder");
                }
                // The loading wheel is hidden after both a successful and an HTTP-error response,
                // and also in onFailure.
                pw_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RepairOrderResult> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "searchRepairOrder");
                pw_loading.setVisibility(View.GONE);
            }
        });
    }

    private void searchSuccess(Response<RepairOrderResult> response) {
        // The size is captured before the list changes so the inserted range is correct: 20 held
        // plus a page of 20 gives notifyItemRangeInserted(20, 20).
        int currentSize = items.size();
        total_item = response.body().getTotal_items();
        // Page 0, whether from a new search or a filter change, replaces the whole list; later
        // pages are appended.
        if (page == 0) {
            items.clear();
            items.addAll(response.body().getResult());
            adapter.notifyDataSetChanged();
        } else {
            items.addAll(response.body().getResult());
            adapter.notifyItemRangeInserted(currentSize, items.size() - currentSize);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.carcare_main, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem actionItem = menu.findItem(R.id.search);
        search_view = (SearchView) actionItem.getActionView();
        // Kept expanded and filled with the current keyword, so a recreated screen shows the
        // active search text.
        search_view.setIconifiedByDefault(false);
        search_view.setQuery(keyword, false);
        search_view.setOnQueryTextListener(this);
        search_view.setOnClickListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return searchQueryTextSubmit(query);
    }

    /**
     * Only text that differs from the active keyword starts a new search, reset to page 0 so the
     * results replace the list; the same text just clears focus.
     */
    private boolean searchQueryTextSubmit(String query) {
        this.query = query;
        if (!query.equals(keyword)) {
            page = 0;
            keyword = query;
            search();
        }
        search_view.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        this.query = query;
        // Clearing the box submits the empty text at once, so the list goes back to unfiltered
        // results without pressing search.
        if (query.equals("")) {
            onQueryTextSubmit(query);
        }
        return true;
    }

    public void search() {
        searchRepairOrder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onResume.
        ConnectivityUtility.unregisterReceiver(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked selects status 3 and labels the switch R.string.finalized; unchecked selects
        // status 2 with R.string.canceled. Either way paging restarts: page, the scroll listener's
        // running total and total_item go back to zero before page 0 is fetched.
        switch (buttonView.getId()) {
            case R.id.sw_cancel_order:
                if (isChecked) {
                    status_id = 3;
                    sw_cancel_order.setText(R.string.finalized);
                } else {
                    status_id = 2;
                    sw_cancel_order.setText(R.string.canceled);
                }
                page = 0;
                onScrollListener.resetPreviousTotal();
                total_item = 0;
                searchRepairOrder();
                break;
        }
    }
}
