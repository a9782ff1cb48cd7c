/*
 * Shows a review order's services in one list and the items of the selected service in a second
 * list, loading and saving both through Retrofit calls made with ApiAdapter. Tapping a service
 * loads its items and its title options, and picking a title in the dropdown sends that title back
 * for the selected service. Item status, price and observation changes each go through
 * uddateServiceItemStatus, while the review's own observation reuses the notes dialog with
 * TYPE_NOTE as its position. The lists are shared with their adapters and changed in place, and
 * lastPosition marks which entry of items_service is selected. Saving asks the server to update
 * the status and opens the PDF screen only when the reply is 1.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.review.AdapterReviewServiceItem;
import com.teltevo.tallerbike.adapter.review.AdapterService;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.callback.orderRepair.OnDialogServiceNotes;
import com.teltevo.tallerbike.callback.review.OnClickAdapterReviewServiceItem;
import com.teltevo.tallerbike.callback.review.OnClickAdapterService;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.straighteningPainting.DialogChooseServicePriceProforma;
import com.teltevo.tallerbike.dialog.straighteningPainting.DialogServiceNotes;
import com.teltevo.tallerbike.model.review.Review;
import com.teltevo.tallerbike.model.review.ReviewServiceItem;
import com.teltevo.tallerbike.model.review.ServiceTitle;
import com.teltevo.tallerbike.model.service.Service;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter and dialog listener interfaces, so row taps and dialog dismissals call
 * back into this activity; the dialogs get this instance through setListener or
 * setDialogDismissListener.
 */
public class ReviewServiceActivity extends AppCompatActivity implements View.OnClickListener, OnClickAdapterService, OnClickAdapterReviewServiceItem, OnDialogServiceNotes, DialogChooseServicePriceProforma.OnDialogDismissServicePriceProforma {
    //Global Variable
    private static final int TYPE_NOTE = -1;
    //List
    private ArrayList<Service> items_service;
    /**
     * Items of the currently selected service; adapterSubService holds this same list, so clear,
     * addAll and the notify calls are how the screen refreshes.
     */
    private ArrayList<ReviewServiceItem> items_sub_service;
    /**
     * Title options for the selected service; indexes match the dropdown click position used in
     * the spinner listener.
     */
    private ArrayList<ServiceTitle> items_service_title;
    //List Adapter
    private AdapterService adapterService;
    private AdapterReviewServiceItem adapterSubService;
    /**
     * Replaced by a new adapter each time loadServiceTitle runs.
     */
    private ArrayAdapter<ServiceTitle> adapter_service_title;
    //Layout Manager
    private LinearLayoutManager lay_manager_service, lay_manager_sub_service;
    //Viwes
    private ProgressDialog pd_loading;
    private FloatingActionButton fab_notes, fab_pdf;
    private FloatingActionsMenu fab_menu;
    private ProgressWheel pw_loading, pw_loading_service_title;
    //Object
    private Review review;
    //Variables primitivas
    private boolean isFromAdd;
    /**
     * Row index received from the calling screen, sent back unchanged in every result so the
     * caller can locate the review.
     */
    private int position;
    /**
     * Index in items_service of the selected service; reset to 0 by each successful non-empty
     * loadService, moved by onClickAdapterService, and read by the title dropdown handler and
     * loadServiceTitle.
     */
    private int lastPosition;
    private BetterSpinner sp_service_title;
    private RecyclerView rv_service, rv_sub_service;
    //Menu
    private MenuItem itemSeeRepair, itemHiddenRepair;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_service);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        items_service = new ArrayList<>();
        items_sub_service = new ArrayList<>();
        items_service_title = new ArrayList<>();
        lastPosition = 0;
        lay_manager_service = new LinearLayoutManager(ReviewServiceActivity.this);
        lay_manager_sub_service = new LinearLayoutManager(ReviewServiceActivity.this);
        //Vinculando
        fab_notes = (FloatingActionButton) findViewById(R.id.fab_notes);
        fab_pdf = (FloatingActionButton) findViewById(R.id.fab_pdf);
        fab_menu = (FloatingActionsMenu) findViewById(R.id.fab_menu);
        pw_loading = (ProgressWheel) findViewById(R.id.pw_loading);
        rv_service = (RecyclerView) findViewById(R.id.rv_service);
        rv_sub_service = (RecyclerView) findViewById(R.id.rv_sub_service);
        sp_service_title = (BetterSpinner) findViewById(R.id.sp_service_title);
        pw_loading_service_title = (ProgressWheel) findViewById(R.id.pw_loading_service_title);
        // The adapters receive the list objects themselves, which is why later code mutates these
        // lists instead of assigning new ones.
        adapterService = new AdapterService(items_service, ReviewServiceActivity.this, this);
        adapterSubService = new AdapterReviewServiceItem(items_sub_service, ReviewServiceActivity.this, this);
        adapter_service_title = new ArrayAdapter<ServiceTitle>(this, android.R.layout.simple_dropdown_item_1line, items_service_title);
        sp_service_title.setAdapter(adapter_service_title);
        //Adaptador
        rv_service.setLayoutManager(lay_manager_service);
        rv_sub_service.setLayoutManager(lay_manager_sub_service);
        rv_service.setAdapter(adapterService);
        rv_sub_service.setAdapter(adapterSubService);
        // The launching Intent must carry "review_order"; without extras or that key, review stays
        // null and the title line below throws.
        Bundle extras = getIntent().getExtras();
        review = (Review) extras.getSerializable("review_order");
        position = extras.getInt("position");
        isFromAdd = extras.getBoolean("is_from_add");
        // First load uses status 3, matching the menu's starting state where the hidden-repair
        // item is not shown.
        loadService(3);
        // For a review numbered 12 the title reads the title_review string, then "# 12 |", then
        // the review package.
        setTitle(String.format("%s # %s | %s", getString(R.string.title_review), String.valueOf(review.getReview_number()), review.getReview_package()));
        fab_notes.setOnClickListener(this);
        fab_pdf.setOnClickListener(this);
        sp_service_title.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Here position is the dropdown index, while lastPosition picks the service; the
                // local model is updated first so a later title reload shows the new name, then
                // the change is sent.
                items_service.get(lastPosition).setService_title(items_service_title.get(position).getName());
                items_service.get(lastPosition).setService_title_id(items_service_title.get(position).getId());
                updateReviewServiceTitle(items_service.get(lastPosition));
            }
        });
    }

    private void updateReviewServiceTitle(Service service) {
        // Sends review id, service id and chosen title id; the reply is only logged, and the local
        // title is kept even when the call fails.
        ApiAdapter.getApi().updateReviewServiceTitle(Config.getToken(), review.getId(), service.getId(), service.getService_title_id()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {

                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "updateReviewServiceTitle");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "updateReviewServiceTitle");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_notes:
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // The review observation goes in with TYPE_NOTE, so the dismiss callback routes to
                // updateReviewOrderObservation; the trailing 4 is passed through as given.
                DialogServiceNotes dialogServiceNotes = DialogServiceNotes.newInstance(review.getObservation(), TYPE_NOTE, 4);
                dialogServiceNotes.setCancelable(false);
                dialogServiceNotes.setListener(this);
                dialogServiceNotes.show(ft, "");
                //Ocultando el menu
                fab_menu.collapse();
                break;
            case R.id.fab_pdf:
                //Ocultando el menu
                updateStatus();
                fab_menu.collapse();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_review, menu);
        itemSeeRepair = menu.findItem(R.id.item_see_repair);
        itemHiddenRepair = menu.findItem(R.id.item_hidden_repair);
        // Only one of the two toggle entries is visible at a time; see-repair starts visible,
        // matching the initial loadService(3).
        itemHiddenRepair.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation returns the review, including local changes such as a new
                // observation, exactly as onBackPressed does.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("review_order", review);
                bundle.putInt("position", position);
                bundle.putBoolean("is_from_add", isFromAdd);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.item_see_repair:
                itemSeeRepair.setVisible(false);
                itemHiddenRepair.setVisible(true);
                // See-repair reloads with status 1 and hidden-repair reloads with status 3, each
                // swapping which entry is visible.
                loadService(1);
                break;
            case R.id.item_hidden_repair:
                itemSeeRepair.setVisible(true);
                itemHiddenRepair.setVisible(false);
                loadService(3);
                break;
            case R.id.item_save:
                updateStatus();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a blocking dialog, then sends the whole review; status is 3 during the call and
     * becomes 2 again on any reply other than 1, on an error response and on failure.
     */
    private void updateStatus() {
        progressDialog(R.string.title_saving_changes, R.string.message_saving_changes);
        // The status is set to 3 before sending, so the server receives the new value. It is put
        // back to 2 on every failure path.
        review.setStatus_id(3);
        ApiAdapter.getApi().updatedReviewOrderStatus(Config.getToken(), review).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // The Integer body is unboxed for the switch; only 1 leads to the PDF screen,
                    // and on that path the dialog stays up until onDestroy dismisses it.
                    switch (response.body()) {
                        case 1:
                            //Iniciar Activity Proforma
                            startActivity();
                            break;
                        default:
                            dialogDismiss();
                            review.setStatus_id(2);
                            break;
                    }
                } else {
                    dialogDismiss();
                    review.setStatus_id(2);
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "updateStatus");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                dialogDismiss();
                review.setStatus_id(2);
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "updateStatus");
            }
        });
    }

    private void startActivity() {
        // The same Intent is used both as this screen's result and to start ViewPdfActivity,
        // carrying the review, position, is_from_add and OPTION 8; finish then closes this screen.
        Intent intent = new Intent(ReviewServiceActivity.this, ViewPdfActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("review_order", review);
        bundle.putByte("OPTION", (byte) 8);
        bundle.putInt("position", position);
        bundle.putBoolean("is_from_add", isFromAdd);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        startActivityForResult(intent, 3);
        finish();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration done in onResume; dialogDismiss closes a progress dialog
        // still showing when the screen finishes, as after startActivity.
        ConnectivityUtility.unregisterReceiver(this);
        dialogDismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Hands the review, position and is_from_add back with RESULT_OK instead of a plain back,
        // so the caller always gets the possibly changed review.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("review_order", review);
        bundle.putInt("position", position);
        bundle.putBoolean("is_from_add", isFromAdd);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        // Registers on every resume, matched by the unregister in onDestroy.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
        super.onResume();
    }

    /**
     * Replaces the service list using status as a filter sent to the server, selects the first
     * service, and chains loadServiceItem and getServiceTitle for it.
     */
    private void loadService(int status) {
        progressDialog(R.string.title_load_review, R.string.message_load_review);
        ApiAdapter.getApi().getReviewService(Config.getToken(), Config.getCompanyId(), review.getId(), status).enqueue(new Callback<ArrayList<Service>>() {
            @Override
            public void onResponse(Call<ArrayList<Service>> call, Response<ArrayList<Service>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // Size is taken before clear so the removal notice covers every old row; the
                    // full change notice then covers the new ones.
                    int size = items_service.size();
                    items_service.clear();
                    adapterService.notifyItemRangeRemoved(0, size);
                    items_service.addAll(response.body());
                    adapterService.notifyDataSetChanged();
                    // An empty result leaves the item list, the titles and lastPosition as they
                    // were from the previous load.
                    if (items_service.size() > 0) {
                        items_service.get(0).setIs_selected(true);
                        lastPosition = 0;
                        loadServiceItem(items_service.get(0).getId());
                        getServiceTitle(items_service.get(0).getId());
                    }
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "loadService");
                }
                // Reached on both the success and error branches, so the loading dialog closes
                // either way.
                dialogDismiss();
            }

            @Override
            public void onFailure(Call<ArrayList<Service>> call, Throwable t) {
                dialogDismiss();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "loadService");
            }
        });
    }

    /**
     * Carga los items del servicio indicado.
     *
     * @param service_id id del servicio
     */
    private void loadServiceItem(int service_id) {
        // Uses the inline wheel rather than the blocking dialog, so the service list stays usable
        // while items load.
        pw_loading.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().getReviewServiceItem(Config.getToken(), review.getId(), service_id).enqueue(new Callback<ArrayList<ReviewServiceItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ReviewServiceItem>> call, Response<ArrayList<ReviewServiceItem>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // Replaces the items wholesale with the server's list for this service.
                    items_sub_service.clear();
                    items_sub_service.addAll(response.body());
                    adapterSubService.notifyDataSetChanged();
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "loadServiceItem");
                }
                pw_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<ReviewServiceItem>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "loadServiceItem");
                pw_loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Mostrando el progress dialog.
     *
     * @param title
     * @param message
     */
    private void progressDialog(int title, int message) {
        // pd_loading holds only the dialog most recently created here, and that is the one
        // dialogDismiss closes.
        pd_loading = new ProgressDialog(ReviewServiceActivity.this);
        pd_loading.setTitle(title);
        pd_loading.setMessage(getResources().getString(message));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    /**
     * Funcion que se encarga de ocultar el progress dialog.
     */
    private void dialogDismiss() {
        // The null check covers calls made before any dialog exists, such as onDestroy right after
        // creation.
        if (pd_loading != null && pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
    }

    @Override
    public void onClickAdapterService(int position) {
        // Clears the flag on the previously selected row and redraws it, then moves lastPosition
        // to the tapped row before loading its items and titles.
        items_service.get(lastPosition).setIs_selected(false);
        adapterService.notifyItemChanged(lastPosition);
        lastPosition = position;
        loadServiceItem(items_service.get(position).getId());
        getServiceTitle(items_service.get(position).getId());
    }

    @Override
    public void onClickAdapterReviewServiceItem(int position, int status_id) {
        // The model row is changed in place and tagged with the review id before sending; if the
        // update fails, uddateServiceItemStatus puts status back to 0.
        items_sub_service.get(position).setStatus_id(status_id);
        items_sub_service.get(position).setReview_order_id(review.getId());
        uddateServiceItemStatus(position, items_sub_service.get(position));
    }

    @Override
    public void onClickAdapterReviewServiceItemObservation(int position) {
        //Mostarndo dialog service
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The item's position goes to the dialog, so the dismiss callback takes the item branch
        // rather than TYPE_NOTE.
        DialogServiceNotes dialogServiceNotes = DialogServiceNotes.newInstance(items_sub_service.get(position).getObservation(), position, 4);
        dialogServiceNotes.setCancelable(false);
        dialogServiceNotes.setListener(this);
        dialogServiceNotes.show(ft, "");
    }

    @Override
    public void onClickAdapterReviewServiceItemDelete(final int position) {
        // On success the row stays in the list but its fields go back to defaults: id 0, empty
        // status name and observation, price 0.0, status 0 and review 0; an error or failure only
        // redraws the row.
        ApiAdapter.getApi().deleteReviewServiceItem(Config.getToken(), items_sub_service.get(position)).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    items_sub_service.get(position).setReview_service_item_id(0);
                    items_sub_service.get(position).setStatus_name("");
                    items_sub_service.get(position).setObservation("");
                    items_sub_service.get(position).setPrice(0.0);
                    items_sub_service.get(position).setStatus_id(0);
                    items_sub_service.get(position).setReview_order_id(0);
                    adapterSubService.notifyItemChanged(position);
                } else {
                    adapterSubService.notifyItemChanged(position);
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "onClickAdapterReviewServiceItemDelete");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                adapterSubService.notifyItemChanged(position);
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "onClickAdapterReviewServiceItemDelete");
            }
        });
    }

    @Override
    public void onClickAdapterReviewServiceItemPrice(int position) {
        try {
            // Pops the back stack before adding this dialog's transaction to it; any exception
            // here is printed and the dialog is not shown.
            getSupportFragmentManager().popBackStack();
            FragmentTransaction ft_service = getSupportFragmentManager().beginTransaction();
            ft_service.addToBackStack(null);
            DialogChooseServicePriceProforma dialogChooseServicePrice = DialogChooseServicePriceProforma.newInstance(items_sub_service.get(position), position);
            dialogChooseServicePrice.setDialogDismissListener(this);
            dialogChooseServicePrice.show(ft_service, "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDialogServicePriceProforma(Double service_actual_item_price, Double service_default_price, int position) {
        // Only a positive price is saved: 25.0 sets the price and sends the item, while 0.0 leaves
        // everything unchanged.
        if (service_actual_item_price > 0) {
            items_sub_service.get(position).setReview_order_id(review.getId());
            items_sub_service.get(position).setPrice(service_actual_item_price);
            uddateServiceItemStatus(position, items_sub_service.get(position));
        }
    }

    @Override
    public void OnDialogServiceNotesDismiss(String observation, int position) {
        // -1 means the review's observation; any other value indexes items_sub_service.
        if (position == TYPE_NOTE) {
            updateReviewOrderObservation(observation);
        } else {
            items_sub_service.get(position).setReview_order_id(review.getId());
            items_sub_service.get(position).setObservation(observation);
            uddateServiceItemStatus(position, items_sub_service.get(position));
        }
    }

    /**
     * Sends the whole item with the user id; on success it copies the server's item id and status
     * name only when the returned id equals the sent item's id, then redraws the row.
     */
    private void uddateServiceItemStatus(final int position, final ReviewServiceItem reviewServiceItem) {
        ApiAdapter.getApi().updateReviewServiceItem(Config.getToken(), Config.getUserId(), reviewServiceItem).enqueue(new Callback<ReviewServiceItem>() {
            @Override
            public void onResponse(Call<ReviewServiceItem> call, Response<ReviewServiceItem> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // When the ids differ the local row keeps its old item id and status name but
                    // is still redrawn.
                    if (response.body().getId() == reviewServiceItem.getId()) {
                        items_sub_service.get(position).setReview_service_item_id(response.body().getReview_service_item_id());
                        items_sub_service.get(position).setStatus_name(response.body().getStatus_name());
                    }
                    adapterSubService.notifyItemChanged(position);
                } else {
                    // If the row at position no longer exists, the exception path logs the
                    // response as well as the log line after the try block.
                    try {
                        items_sub_service.get(position).setStatus_id(0);
                        adapterSubService.notifyItemChanged(position);
                    } catch (Exception e) {
                        Utility.SERVER_ERROR(call, response, getLocalClassName(), "uddateServiceItemStatus");
                        e.getMessage();
                    }
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "uddateServiceItemStatus");
                }
            }

            @Override
            public void onFailure(Call<ReviewServiceItem> call, Throwable t) {
                try {
                    // On failure only the status goes back to 0; a price or observation set before
                    // the call stays on the local row.
                    items_sub_service.get(position).setStatus_id(0);
                    adapterSubService.notifyItemChanged(position);
                } catch (Exception e) {
                    Utility.SERVER_ERROR(call, e, getLocalClassName(), "uddateServiceItemStatus");
                }
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "uddateServiceItemStatus");
            }
        });
    }

    private void updateReviewOrderObservation(String observation) {
        // Set locally before sending, so the new text is kept and returned to the caller even if
        // the call fails.
        review.setObservation(observation);
        ApiAdapter.getApi().updateReviewOrderObservation(Config.getToken(), review).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "updateReviewOrderObservation");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "updateReviewOrderObservation");
            }
        });
    }

    private void getServiceTitle(int service_id) {
        // Focus is cleared before the options are replaced.
        sp_service_title.clearFocus();
        //Cargando el spinner
        pw_loading_service_title.setVisibility(View.VISIBLE);
        //Enviamos la petición al servidor
        ApiAdapter.getApi().getServiceTitle(Config.getToken(), service_id).enqueue(new Callback<ArrayList<ServiceTitle>>() {
            @Override
            public void onResponse(Call<ArrayList<ServiceTitle>> call, Response<ArrayList<ServiceTitle>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // Titles reach the dropdown only through loadServiceTitle; an error response
                    // leaves the previous options in place.
                    loadServiceTitle(response.body());
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getServiceTitle");
                }
                pw_loading_service_title.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<ServiceTitle>> call, Throwable t) {
                pw_loading_service_title.setVisibility(View.GONE);
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getServiceTitle");
            }
        });
    }

    /**
     * Hides the dropdown when there are no options and shows it otherwise, then shows the selected
     * service's current title and attaches a fresh adapter.
     */
    private void loadServiceTitle(ArrayList<ServiceTitle> serviceTitles) {
        items_service_title.clear();
        items_service_title.addAll(serviceTitles);
        //Ocultando o mostrando el spinner
        if (items_service_title.size() == 0) {
            sp_service_title.setVisibility(View.GONE);
        } else {
            sp_service_title.setVisibility(View.VISIBLE);
        }
        //Enviando el texto al componente de spinner
        sp_service_title.setText(items_service.get(lastPosition).getService_title());
        adapter_service_title = new ArrayAdapter<ServiceTitle>(this, android.R.layout.simple_dropdown_item_1line, items_service_title);
        sp_service_title.setAdapter(adapter_service_title);
        adapter_service_title.notifyDataSetChanged();
    }
}
