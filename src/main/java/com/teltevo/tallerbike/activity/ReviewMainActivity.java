/*
 * Lists review orders in a tabbed pager and leads the user from there to create, edit, service,
 * cancel or convert a review. The tab contents come from AdaterPagerReview, which is rebuilt from
 * the OPTION extra and the current search keyword. Screens opened for a result send back a review
 * and a position. The review is fetched again and moved between the adapter's lists according to
 * the request code and its status. A repair order is created in a chain of Retrofit callbacks
 * (vehicle, order, order load) that share the review in reviewAux, and the chain ends by handing
 * off to CarCareActivity.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.review.AdaterPagerReview;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogAddTaskPlaque;
import com.teltevo.tallerbike.model.Vehicle.Vehicle;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.proforma.Proforma;
import com.teltevo.tallerbike.model.review.Review;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReviewMainActivity extends AppCompatActivity implements View.OnClickListener,
        DialogAddTaskPlaque.DialogAddTaskListener, SearchView.OnQueryTextListener {
    /**
     * The single progress dialog, reused across requests. progressDialog keeps an already showing
     * one, and dialogDismiss, onStop and onDestroy close it.
     */
    private ProgressDialog pd_loading;
    private AdaterPagerReview adaterPagerReview;
    private FloatingActionButton add_review;
    private TabLayout tly_header;
    private SearchView tv_search;
    private ViewPager vp_container;
    /**
     * Search text passed to each new adapter. An empty string means no filter.
     */
    private String keyword;
    /**
     * Value of the OPTION extra, or 0 without extras. It is passed to every adapter built by
     * search().
     */
    private int option;
    /**
     * Plaque remembered by chooseClient so that the client-picker result (request 50) can build
     * the new review with it.
     */
    private String plaque;
    /**
     * Review that the dialog callbacks and the repair-order chain work on. searchPlaque or
     * createRepairOrder must set it before those callbacks run, because they dereference it.
     */
    private Review reviewAux;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing extras bundle and a missing OPTION key both give option 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            option = bundle.getInt("OPTION", 0);
        } else {
            option = 0;
        }
        keyword = "";
        add_review = findViewById(R.id.add_review);
        vp_container = findViewById(R.id.vp_container);
        tly_header = findViewById(R.id.tly_header);
        tv_search = findViewById(R.id.tv_search);
        tly_header.setupWithViewPager(vp_container);
        // Builds the first adapter with an empty keyword, so every tab starts unfiltered.
        search();
        add_review.setOnClickListener(this);
        // Without the "addreview" permission the add button is hidden, so onClick's add path is
        // never reached.
        if (!PermissionUser.isPermission("addreview")) {
            add_review.setVisibility(View.GONE);
        }
        tv_search.setOnQueryTextListener(this);
        // The search icon click also comes to onClick, but only the add_review id is acted on
        // there.
        tv_search.setOnSearchClickListener(this);
        setTitle(R.string.review);
    }

    /**
     * Builds a new adapter instead of filtering the old one, so each change of keyword or option
     * reloads all tabs from scratch.
     */
    private void search() {
        adaterPagerReview = new AdaterPagerReview(getSupportFragmentManager(),
                this, option, keyword);
        vp_container.setAdapter(adaterPagerReview);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_review) {
            // The app type is fixed at build time
            switch (Config.COMPANY_TYPE_BIKE) {
                // Types 1, 3, 5 and 6 first ask for a plaque in the dialog. Types 2 and 4 go
                // straight to the client picker with an empty plaque. Any other value does
                // nothing.
                case 1:
                case 3:
                case 5:
                case 6:
                    showDialogAddTask();
                    break;
                case 2:
                case 4:
                    chooseClient("");
                    break;
            }
        }
    }

    private void showDialogAddTask() {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // A fragment already shown under the same tag is removed in the same transaction
            // before the new dialog is added.
            String aDialogTag = "";
            Fragment prev = getSupportFragmentManager().findFragmentByTag(aDialogTag);
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            // Dialog mode byte 4 is used here, while searchPlaque uses 0. The dialog answers
            // through the DialogAddTaskListener methods below.
            DialogAddTaskPlaque dialogAddTask = DialogAddTaskPlaque.newInstance((byte) 4);
            dialogAddTask.setListener(this);
            dialogAddTask.show(ft, aDialogTag);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void chooseClient(String plaque) {
        this.plaque = plaque;
        Intent intent = new Intent(ReviewMainActivity.this, ClientActivity.class);
        Bundle bundleData = new Bundle();
        // These extras ask ClientActivity to return a chosen client instead of navigating. The
        // result comes back to onActivityResult under request code 50.
        bundleData.putBoolean("is_for_result", true);
        bundleData.putString("plaque", plaque);
        bundleData.putBoolean("hidden_skip_client", true);
        intent.putExtras(bundleData);
        startActivityForResult(intent, 50);
    }

    private void addReviewOrder(String plaque, int client_id) {
        progressDialog(R.string.title_creating_review, R.string.message_creating_review);
        // client_id is 0 when the picker returned no Client, because onActivityResult passes 0 for
        // a null client.
        final Review review = new Review(Config.getUserId(), Config.getCompanyId(), plaque, client_id);
        Call<Review> api = ApiAdapter.getApi().addReviewOrder(Config.getToken(), review);
        api.enqueue(new Callback<Review>() {
            @Override
            public void onResponse(Call<Review> call, Response<Review> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // Only id and review number come from the server. Status 1 and is_active 1 are
                    // set locally before the review is added to the pending list and opened for
                    // editing.
                    review.setId(response.body().getId());
                    review.setReview_number(response.body().getReview_number());
                    review.setStatus_id(1);
                    review.setIs_active(1);
                    adaterPagerReview.addItemPending(review);
                    startActivity(review);
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "addReviewOrder");
                    serverError();
                }
                // Runs after both branches, so the dialog closes whether or not creation
                // succeeded.
                dialogDismiss();
            }

            @Override
            public void onFailure(Call<Review> call, Throwable t) {
                serverError();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "addReviewOrder");
                dialogDismiss();
            }
        });
    }

    /**
     * Indefinite snackbar with a close action whose listener is empty. Tapping the action only
     * dismisses it.
     */
    private void serverError() {
        Snackbar.make(vp_container, R.string.something_wrong_try_again, Snackbar.LENGTH_INDEFINITE).
                setAction(R.string.dialog_close, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).show();
    }

    private void progressDialog(int title, int message) {
        // A second request while a dialog is showing keeps the first dialog and its title. For
        // example, onCreateOrderExistingVehicle after createRepairOrder does not replace it.
        if (pd_loading != null && pd_loading.isShowing()) {
            return;
        }
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(title);
        pd_loading.setMessage(getResources().getString(message));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    private void dialogDismiss() {
        if (pd_loading != null && pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so no list changes when the user backs out of a child
        // screen.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (resultCode == RESULT_OK) {
                // Code 50 is the client picker. Every other code (1, 2, 3, 5) carries a
                // review_order, position and is_from_add, which are refreshed and applied by
                // updateView.
                if (requestCode != 50) {
                    if (bundle != null) {
                        getReviewOrder(requestCode,
                                (Review) bundle.getSerializable("review_order"),
                                bundle.getInt("position"),
                                bundle.getBoolean("is_from_add"));
                    }
                } else {
                    if (bundle != null) {
                        Client client = (Client) bundle.getSerializable("item");
                        // A missing client becomes id 0, and addReviewOrder creates the review
                        // with that id.
                        addReviewOrder(plaque, client == null ? 0 : client.getId());
                    }
                }
            }
        }
    }

    /**
     * Fetches the current server copy of the returned review before the lists are updated. On an
     * error response the review returned by the child screen is used instead. On network failure
     * nothing in the lists changes.
     */
    private void getReviewOrder(final int requestCode, final Review reviewNew, final int position, final Boolean isADD) {
        Call<Review> api = ApiAdapter.getApi().getReviewOrder(Config.getToken(), reviewNew);
        api.enqueue(new Callback<Review>() {
            @Override
            public void onResponse(Call<Review> call, Response<Review> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    updateView(requestCode, response.body(), position, isADD);
                } else {
                    updateView(requestCode, reviewNew, position, isADD);
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "onActivityResult");
                }
            }

            @Override
            public void onFailure(Call<Review> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "onActivityResult");
            }
        });
    }

    private void updateView(int requestCode, Review reviewNew, int position, Boolean isADD) {
        // Request 1 is AddReviewActivity in add mode, 2 is ReviewServiceActivity, and the default
        // covers 3 (ReviewServiceActivity) and 5 (edit).
        switch (requestCode) {
            case 1: {
                // Example: request 1, isADD true and status 2 gives movePendingToPrecess, status 3
                // gives movePendingToEnd, and any other status updates in place. With isADD false
                // the review is updated in place whatever its status.
                if (isADD) {
                    if (reviewNew.getStatus_id() == 2) {
                        adaterPagerReview.movePendingToPrecess(reviewNew, position);
                    } else if (reviewNew.getStatus_id() == 3) {
                        adaterPagerReview.movePendingToEnd(reviewNew, position);
                    } else {
                        adaterPagerReview.updatePending(reviewNew, position);
                    }
                } else {
                    adaterPagerReview.updatePending(reviewNew, position);
                }
            }
            break;
            case 2: {
                // With isADD false, only status 3 moves the review (moveProcessToEnd). Any other
                // status leaves the lists unchanged.
                if (isADD) {
                    adaterPagerReview.movePendingToPrecess(reviewNew, position);
                } else {
                    if (reviewNew.getStatus_id() == 3) {
                        adaterPagerReview.moveProcessToEnd(reviewNew, position);
                    }
                }
            }
            break;
            default: {
                // Results from requests 3 and 5 change the list only when the review is at status
                // 3.
                if (reviewNew.getStatus_id() == 3) {
                    adaterPagerReview.updateEnd(reviewNew, position);
                }
            }
            break;
        }
    }

    /**
     * Overload taking a Review, separate from Activity.startActivity(Intent). It opens the newly
     * created review under request code 1 with position 0.
     */
    private void startActivity(Review review) {
        Intent intent = new Intent(this, AddReviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("review_order", review);
        bundle.putInt("position", 0);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    public void startActivityAddReview(Review review, int position) {
        // Each of these launchers shows the loading dialog. onStop then closes it once the started
        // activity covers this one.
        progressDialog(R.string.title_load_review, R.string.message_load_review);
        Intent intent = new Intent(this, AddReviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("review_order", review);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    /**
     * Same extras as startActivityAddReview, but request code 5 sends the result to the default
     * branch of updateView.
     */
    public void startActivityEditReview(Review review, int position) {
        progressDialog(R.string.title_load_review, R.string.message_load_review);
        Intent intent = new Intent(this, AddReviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("review_order", review);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        startActivityForResult(intent, 5);
    }

    public void toProforma(Review review) {
        progressDialog(R.string.title_loading_proforma, R.string.message_loading_proforma);
        // Asks the server to create a proforma from the review. The last argument is the value
        // PatternFormatUtility returns for 3.
        Call<Proforma> api = ApiAdapter.getApi().addProformaFromReview(Config.getToken(),
                Config.getCompanyId(),
                review.getId(),
                PatternFormatUtility.GET_DUE_DATE_BY_MOUTH_DB(3));
        api.enqueue(new Callback<Proforma>() {
            @Override
            public void onResponse(Call<Proforma> call, Response<Proforma> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // On success the dialog is not closed here. generateProformActivity finishes
                    // this activity, and onStop/onDestroy dismiss the dialog.
                    generateProformActivity(response.body());
                } else {
                    snackbarMake();
                    dialogDismiss();
                }
            }

            @Override
            public void onFailure(Call<Proforma> call, Throwable t) {
                snackbarMake();
                dialogDismiss();
            }
        });
    }

    private void snackbarMake() {
        Snackbar.make(vp_container, R.string.something_wrong_try_again, Snackbar.LENGTH_INDEFINITE).
                setAction(R.string.dialog_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    private void generateProformActivity(Proforma proforma) {
        Intent intent = new Intent(this, GenerateProformActivity.class);
        intent.putExtra("item", proforma);
        startActivity(intent);
        // finish() removes this screen, so leaving GenerateProformActivity does not return to the
        // review list.
        finish();
    }

    public void startActivityReviewService(Review review, int position) {
        progressDialog(R.string.title_load_review, R.string.message_load_review);
        Intent intent = new Intent(this, ReviewServiceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("review_order", review);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        // Request code 2 sends the result to the process-list branch of updateView.
        // startActivityReviewServiceEND uses 3 for the finished list.
        startActivityForResult(intent, 2);
    }

    public void startActivityReviewServiceEND(Review review, int position) {
        progressDialog(R.string.title_load_review, R.string.message_load_review);
        Intent intent = new Intent(this, ReviewServiceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("review_order", review);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        startActivityForResult(intent, 3);
    }

    public void startActivityViewPDF(Review review) {
        progressDialog(R.string.title_load_review, R.string.message_load_review);
        Intent intent = new Intent(this, ViewPdfActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("review_order", review);
        // Started without a result, so nothing in the lists changes when the PDF viewer closes.
        bundle.putByte("OPTION", (byte) 8);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any loading dialog once another activity covers this one or the app goes to the
        // background.
        dialogDismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void updateIsActiveReview(final Review review, final int position, int is_active) {
        // The new flag is set on the review before the request, because the request sends that
        // object.
        review.setIs_active(is_active);
        Call<Integer> api = ApiAdapter.getApi().updatedReviewOrderIsActive(Config.getToken(), review);
        api.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // A body of 1 means the update applied. The review then moves between lists
                    // according to its new is_active flag. Any other body is only logged, and an
                    // unsuccessful response does nothing.
                    if (response.body() == 1) {
                        if (review.is_active()) {
                            activeReview(review, position);
                        } else {
                            cancelReview(review, position);
                        }
                    } else {
                        Utility.SERVER_ERROR(call, response, getLocalClassName(), "updateIsActiveReview");
                    }
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "updateIsActiveReview");
            }
        });
    }

    private void cancelReview(Review review, int position) {
        // Status 1 leaves the pending list and status 2 leaves the process list. Other statuses do
        // nothing.
        switch (review.getStatus_id()) {
            case 1: {
                adaterPagerReview.movePendingToCancel(review, position);
            }
            break;
            case 2: {
                adaterPagerReview.moveProcessToCancel(review, position);
            }
            break;
        }
    }

    private void activeReview(Review review, int position) {
        // Mirror of cancelReview: status 1 goes back to pending and status 2 back to process.
        // Other statuses do nothing.
        switch (review.getStatus_id()) {
            case 1: {
                adaterPagerReview.moveCancelToPending(review, position);
            }
            break;
            case 2: {
                adaterPagerReview.moveCancelToProcess(review, position);
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        dialogDismiss();
        // The connectivity receiver is registered in onResume and unregistered here.
        ConnectivityUtility.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
        super.onResume();
    }

    public void searchPlaque(Review review) {
        this.reviewAux = review;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Opens the plaque dialog prefilled with the review's vehicle plaque, in mode 0. Its
        // callbacks then use reviewAux.
        DialogAddTaskPlaque dialogAddTask = DialogAddTaskPlaque.newInstance(reviewAux.getVehicle().getPlaque(),
                (byte) 0);
        dialogAddTask.setListener(this);
        dialogAddTask.show(ft, "");
    }

    public void createRepairOrder(Review review) {
        progressDialog(R.string.title_loading_order, R.string.message_loading_order);
        this.reviewAux = review;
        // The loading dialog stays up through the whole order chain. It is dismissed only on an
        // error or when this activity stops.
        addRepairOrder(review);
    }

    @Override
    public void onEditOrder(int order_id, int status) {
        progressDialog(R.string.title_loading_order, R.string.message_loading_order);
        // Loads the existing order directly. The status argument is not used. startActvityCarCare
        // later reads reviewAux.
        getOrder(order_id);
    }

    @Override
    public void onCreateOrderExistingVehicle(int vehicle_id, int status, String plaque) {
        progressDialog(R.string.title_loading_order, R.string.message_loading_order);
        // Points the review's vehicle at the id chosen in the dialog, then creates the order. The
        // status and plaque arguments are not used.
        reviewAux.getVehicle().setVehicle_id(vehicle_id);
        addRepairOrder(reviewAux);
    }

    @Override
    public void onCreateOrderNewVehicle(String plaque) {
        progressDialog(R.string.title_loading_order, R.string.message_loading_order);
        // The vehicle is created first. Its callback stores the new id on reviewAux and continues
        // with addRepairOrder.
        addVehicle(plaque);
    }

    @Override
    public void onAddReview(String plaque) {
        chooseClient(plaque);
    }

    /**
     * Creates the repair order from the review, then loads it by the returned id. The last
     * argument is the review's unit: 1 when the reading is in miles, 0 in kilometres.
     */
    private void addRepairOrder(Review review) {
        // Fails with a NullPointerException if the review has no vehicle or client object.
        Call<Integer> api = ApiAdapter.getApi().addRepairOrder(
                Config.getToken(),
                Config.getCompanyId(),
                review.getVehicle().getVehicle_id(),
                review.getClient().getId(),
                Config.getUserId(),
                review.getId(),
                review.getKilometers(),
                review.getIs_miles());
        api.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // The response body is the new order id, which getOrder uses to load the full
                    // order.
                    getOrder(response.body());
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "addRepairOrder");
                    serverError();
                    dialogDismiss();
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "addRepairOrder");
                serverError();
                dialogDismiss();
            }
        });
    }

    /**
     * The loaded order is stored in GlobalContext before CarCareActivity starts. Errors are logged
     * and shown.
     */
    private void getOrder(int id) {
        Call<RepairOrder> api = ApiAdapter.getApi().getRepairOrder(Config.getToken(),
                Config.getCompanyId(),
                id, 0);
        api.enqueue(new Callback<RepairOrder>() {
            @Override
            public void onResponse(Call<RepairOrder> call, Response<RepairOrder> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // CarCareActivity receives the order through this shared holder, not through
                    // the intent. It must be stored before the activity starts.
                    GlobalContext.getInstance().setCurrent_order(response.body());
                    startActvityCarCare();
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getOrder");
                    serverError();
                    dialogDismiss();
                }
            }

            @Override
            public void onFailure(Call<RepairOrder> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getOrder");
                serverError();
                dialogDismiss();
            }
        });
    }

    private void startActvityCarCare() {
        Intent intent = new Intent(this, CarCareActivity.class);
        Bundle bundleData = new Bundle();
        bundleData.putBoolean("isUpdateCurrentStep", true);
        // Example: a review with client id 0 (no client chosen) opens CarCareActivity at step 11,
        // and any other client id at step 1.
        if (reviewAux.getClient().getId() == 0) {
            bundleData.putInt("step", 11);
        } else {
            bundleData.putInt("step", 1);
        }
        intent.putExtras(bundleData);
        startActivity(intent);
        // finish() takes this list out of the back stack once the order screen is open.
        finish();
    }

    private void addVehicle(String plaque) {
        Call<Vehicle> api = ApiAdapter.getApi().addVehicle(Config.getToken(), plaque);
        api.enqueue(new Callback<Vehicle>() {
            @Override
            public void onResponse(Call<Vehicle> call, Response<Vehicle> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // The new vehicle id is read from the response's result field, not from a
                    // vehicle id field.
                    reviewAux.getVehicle().setVehicle_id(response.body().getResult());
                    addRepairOrder(reviewAux);
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "addVehicle");
                    serverError();
                    dialogDismiss();
                }
            }

            @Override
            public void onFailure(Call<Vehicle> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "addVehicle");
                serverError();
                dialogDismiss();
            }
        });
    }

    /**
     * Returns only the review id to the caller with RESULT_OK and closes this screen.
     */
    public void chooseReview(Review review, int flag) {
        Intent result = new Intent();
        Bundle bundleData = new Bundle();
        bundleData.putInt("review_id", review.getId());
        result.putExtras(bundleData);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Blank submissions are ignored, so the current filter stays. Returning false lets
        // SearchView carry out its default submit handling.
        if (!Utility.IS_EMPTY_OR_NULL(query)) {
            keyword = query;
            search();
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing does not filter. Only clearing the field resets the keyword and reloads the
        // unfiltered tabs.
        if (Utility.IS_EMPTY_OR_NULL(newText)) {
            keyword = "";
            search();
        }
        return false;
    }
}
