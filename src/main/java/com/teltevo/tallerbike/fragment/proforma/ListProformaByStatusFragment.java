/*
 * Shows a paged, searchable list of proformas with one status, loaded from the server fifteen rows
 * at a time and grown as the user scrolls. Search text, scroll events and bottom-sheet actions all
 * go through the shared paging fields and the `items` list, which the adapter renders directly. A
 * tap either opens the proforma's PDF or editor, or, in pick mode, hands the proforma id to the
 * host activity. The longest flow turns a proforma into a repair order: validate totals, look up
 * the plate, create or reuse a vehicle, pick a client if needed, create the order, load it and
 * open the order screen. The `index` field carries the chosen row through these steps, and the one
 * `pd_dialog` shows progress across them.
 */
package com.teltevo.tallerbike.fragment.proforma;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarCareActivity;
import com.teltevo.tallerbike.activity.GenerateProformActivity;
import com.teltevo.tallerbike.activity.ProformaMainActivity;
import com.teltevo.tallerbike.activity.ViewPdfActivity;
import com.teltevo.tallerbike.adapter.proforma.ProformAdapter;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.bottomsheet.BottomSheetProformaOptions;
import com.teltevo.tallerbike.callback.proforma.OnDismissDialogWarning;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogAddTaskPlaque;
import com.teltevo.tallerbike.dialog.client.DialogAddClient;
import com.teltevo.tallerbike.dialog.proforma.DialogWarning;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.Vehicle.Vehicle;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.proforma.Proforma;
import com.teltevo.tallerbike.model.proforma.ProformaResult;
import com.teltevo.tallerbike.model.search.AddTaskSearchResult;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter, search view, bottom sheet, warning dialog and plate dialog callbacks
 * itself, so each of those components reports back into this one instance and its shared state.
 */
public class ListProformaByStatusFragment extends Fragment implements
        ProformAdapter.OnProformaItemListener,
        SearchView.OnQueryTextListener,
        BottomSheetProformaOptions.OnProformaOptionsListener,
        OnDismissDialogWarning,
        DialogAddTaskPlaque.DialogAddTaskListener,
        View.OnClickListener
{

    /**
     * Type codes returned in AddTaskSearchResult by the plate lookup; searchResult switches on
     * them to pick the next step of order creation.
     */
    private static final int SEARCH_RESULT_NOT_FOUND = 0;
    private static final int SEARCH_RESULT_EXISTING_ORDER = 1;
    private static final int SEARCH_RESULT_EXISTING_VEHICLE = 2;

    /**
     * Tag for the client dialog, used to remove a previous instance before a new one is shown.
     */
    private static final String DIALOG_VIEW_CLIENT = "dialog_view_client";

    private ProgressWheel pw_loading;
    private RecyclerView rv_list;
    private SearchView search_view;
    /**
     * Built over the same `items` instance, so every change to `items` must be followed by a
     * notify call for the rows to redraw.
     */
    private ProformAdapter adapter;
    private LinearLayoutManager lay_manager;
    private OnScrollListener listener_on_scroll;
    private ArrayList<Proforma> items;
    /**
     * pd_dialog is created once and reused for every loading step by showDialog and hiddenDialog;
     * pd_loading is recreated for each delete or activate request.
     */
    private ProgressDialog pd_dialog, pd_loading;
    private TextView tv_not_results;
    /**
     * Set by quickOptionsPDF; viewPDF, addOrder and the delete confirmation dismiss it, and they
     * are only reached from this sheet's callbacks.
     */
    private BottomSheetProformaOptions bottomSheetDialogFragment;
    private Intent lIntent;

    /**
     * keyword is the term last sent to the server; query holds whatever is currently typed, which
     * the search button resubmits.
     */
    private String keyword, query;
    private int items_per_page;
    private int page;
    /**
     * Row count the server reports for the current keyword; onLoadMore stops asking for pages once
     * `items` holds that many.
     */
    private int total_items;
    private int status_id;
    /**
     * Position of the proforma an action started on, read later by the async callbacks of order
     * creation, since they get no position of their own.
     */
    private int index;
    /**
     * 0 gives the full management actions on each row; 1 makes any tap or long tap just pick the
     * proforma through ProformaMainActivity.
     */
    private int option;
    /**
     * Last plate-lookup type seen by searchResult.
     */
    private byte status;

    /**
     * Packs the status filter and mode into the arguments so they come back after the system
     * recreates the fragment.
     */
    public static ListProformaByStatusFragment newInstance(int status_id, int option) {
        ListProformaByStatusFragment fragment = new ListProformaByStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("status_id", status_id);
        bundle.putInt("OPTION", option);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            status_id = getArguments().getInt("status_id");
            // A missing "OPTION" falls back to 0, the management mode.
            option = getArguments().getInt("OPTION", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_list_proforma_by_status, container, false);

        pw_loading = rootview.findViewById(R.id.pw_loading);
        tv_not_results = rootview.findViewById(R.id.tv_not_results);

        // Reset the paging and search state on every view creation; a saved state below then
        // overwrites page, keyword and items.
        query = "";
        page = 0;
        items_per_page = 15;
        index = 0;
        keyword = "";
        items = new ArrayList<>();

        pd_dialog = new ProgressDialog(getActivity());
        pd_dialog.setCancelable(false);

        rv_list = rootview.findViewById(R.id.rv_list);
        lay_manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_list.setLayoutManager(lay_manager);
        rv_list.setHasFixedSize(true);

        // The status id is passed to the adapter too, so rows can depend on the filter shown.
        adapter = new ProformAdapter(items, status_id);
        listener_on_scroll = new OnScrollListener(lay_manager) {
            @Override
            public void onLoadMore(int pageIndex) {
                // total_items is the server count from the last response and is reset to 0
                // whenever the keyword changes; page is only advanced here, so each
                // scroll-triggered load asks for the following page while rows are missing.
                if (total_items > items.size()) {
                    page++;
                    search();
                }
            }
        };

        adapter.setListener(this);
        rv_list.setAdapter(adapter);
        rv_list.addOnScrollListener(listener_on_scroll);
        setHasOptionsMenu(true);

        // After a configuration change the saved rows are shown again instead of refetched; with
        // no saved state the first page is requested.
        if (savedInstanceState != null) {
            status_id = savedInstanceState.getInt("status_id");
            page = savedInstanceState.getInt("page");
            keyword = savedInstanceState.getString("keyword");
            // The list comes back through Serializable, so Proforma must stay serializable for
            // this restore to work.
            items.addAll((ArrayList<Proforma>) savedInstanceState.getSerializable("items"));
            adapter.notifyDataSetChanged();
            pw_loading.setVisibility(View.GONE);
        } else {
            search();
        }

        return rootview;
    }

    /**
     * Updates the title and message in place when the dialog is already up, so chained requests
     * swap the text without flicker. Nothing is shown while the activity window lacks focus.
     */
    private void showDialog(int title, int message) {

        if (!getActivity().hasWindowFocus()) {
            return;
        }

        if (!pd_dialog.isShowing()) {

            pd_dialog.setTitle(getResources().getString(title));
            pd_dialog.setMessage(getResources().getString(message));
            pd_dialog.show();

        } else {

            pd_dialog.setTitle(getResources().getString(title));
            pd_dialog.setMessage(getResources().getString(message));

        }

    }

    /**
     * Safe to call whether or not the dialog is showing; most callbacks call it unconditionally on
     * both success and failure.
     */
    private void hiddenDialog() {

        if (pd_dialog.isShowing()) {

            pd_dialog.dismiss();

        }

    }

    /**
     * Saves rows, filter, page and keyword so onCreateView can rebuild the list without another
     * request.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("items", items);
        outState.putInt("status_id", status_id);
        outState.putInt("page", page);
        outState.putString("keyword", keyword);

    }

    /**
     * Fetches page `page` of proformas with `status_id` that match `keyword`, `items_per_page` at
     * a time. On page 0 the old rows are dropped first and the scroll listener's count is reset,
     * so a new search starts from an empty list. Callers set page and keyword before calling.
     */
    private void search() {

        if (page == 0) {

            items.clear();
            adapter.notifyDataSetChanged();
            pw_loading.setVisibility(View.VISIBLE);
            listener_on_scroll.resetPreviousTotal();

        }

        ApiAdapter.getApi().getProformaByStatus(Config.getToken(), Config.getCompanyId(), keyword, status_id, page, items_per_page).enqueue(new Callback<ProformaResult>() {
            @Override
            public void onResponse(Call<ProformaResult> call, Response<ProformaResult> response) {

                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {

                    // The body's rows and server total feed onSearchSuccess, which appends or
                    // replaces depending on page.
                    onSearchSuccess(response.body().getResult(), response.body().getTotal_items());

                } else {

                    onSearchFail();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "search");

                }

            }

            @Override
            public void onFailure(Call<ProformaResult> call, Throwable t) {

                onSearchFail();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "search");

            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    /**
     * In mode 0 the tapped view decides the action: the client button shows the client (skipped
     * when client_id is 0, meaning no client), the menu button opens the option sheet, the edit
     * button opens the editor, and a tap elsewhere opens the PDF. A row whose pdf_url is null or
     * empty goes to the editor instead.
     */
    @Override
    public void onProformaItemClick(View v, int position) {

        switch (option) {

            case 0:

                switch (v.getId()) {

                    case R.id.btn_client:

                        if (items.get(position).getClient_id() != 0) {

                            showClientInfo(items.get(position).getClient_id());

                        }

                        break;

                    case R.id.ibtn_menu:

                        quickOptionsPDF(v, position);
                        break;

                    case R.id.ibtn_edit:

                        loadProformaData(items.get(position).getId());

                        break;

                    default:

                        if (items.get(position).getPdf_url() == null || items.get(position).getPdf_url().equals("")) {

                            loadProformaData(items.get(position).getId());

                        } else {

                            Intent intent = new Intent(getActivity(), ViewPdfActivity.class);
                            intent.putExtra("proforma_id", items.get(position).getId());
                            // The viewer also gets this mode value from viewPDF, so both PDF paths
                            // open it the same way.
                            intent.putExtra("OPTION", (byte)3);

                            startActivity(intent);
                            hiddenDialog();

                        }

                        break;

                }

                break;

            // Pick mode: the host activity must be a ProformaMainActivity, or this cast throws.
            case 1:

                ((ProformaMainActivity) getActivity()).chooseProform(items.get(position).getId());
                break;

        }

    }

    /**
     * A long tap in mode 0 opens the same option sheet as the menu button; in mode 1 it picks the
     * proforma just like a tap.
     */
    @Override
    public void onProformaItemLongClick(View v, int position) {


        switch (option) {

            case 0:

                quickOptionsPDF(v, position);
                break;

            case 1:

                ((ProformaMainActivity) getActivity()).chooseProform(items.get(position).getId());
                break;

        }

    }

    /**
     * The sheet gets the proforma, its list position and the status; its buttons come back through
     * onOptionClick with that position.
     */
    private void quickOptionsPDF(View v, int position) {

        bottomSheetDialogFragment = BottomSheetProformaOptions.newInstance(items.get(position), position, status_id);
        bottomSheetDialogFragment.setOnProformaOptionsListener(this);
        bottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), bottomSheetDialogFragment.getTag());

    }

    /**
     * Fetches the full proforma by id and opens it in GenerateProformActivity through
     * onLoadedProform. Used by edit taps, by rows with no PDF yet, and after the warning dialog's
     * OK.
     */
    private void loadProformaData(int proforma_id) {

        showDialog(R.string.title_loading_data, R.string.message_loading_data);

        ApiAdapter.getApi().getProformaDataById(Config.getToken(), proforma_id).enqueue(new Callback<Proforma>() {
            @Override
            public void onResponse(Call<Proforma> call, Response<Proforma> response) {

                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {

                    onLoadedProform(response.body());

                } else {

                    Utility.SERVER_ERROR(call, response, getClass().getName(), "loadProformaData");

                }

                // Hidden after both success and an HTTP error; onLoadedProform only hides it
                // itself when the body is non-null.
                hiddenDialog();

            }

            @Override
            public void onFailure(Call<Proforma> call, Throwable t) {

                hiddenDialog();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "loadProformaData");

            }
        });

    }

    /**
     * No progress dialog is shown for this request; a failure is only logged through
     * Utility.SERVER_ERROR.
     */
    private void showClientInfo(int client_id) {

        ApiAdapter.getApi().getClientById(Config.getToken(), client_id).enqueue(new Callback<Client>() {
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
     * Needs the "seecustomer" permission; without it a message is shown and no dialog opens. Any
     * existing dialog with the same tag is removed in the same transaction, so two client dialogs
     * never stack.
     */
    private void showDialogViewClient(Client client) {

        hiddenDialog();

        if (!PermissionUser.isPermission("seecustomer")) {

            Utility.SHOW_MESSAGE_OK(getView(), R.string.currently_you_do_not_have_permission_to_perform_this_action);
            return;

        }

        // Exceptions from the transaction, such as showing after the state is saved, are caught
        // and printed instead of crashing the screen.
        try {

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            Fragment fragment = getFragmentManager().findFragmentByTag(DIALOG_VIEW_CLIENT);
            if (fragment != null) {

                fragmentTransaction.remove(fragment);

            }
            fragmentTransaction.addToBackStack(null);
            DialogAddClient dialog = DialogAddClient.newInstance(3, client, 0);
            dialog.show(fragmentTransaction, DIALOG_VIEW_CLIENT);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /* LOAD DATA FROM SERVER**/

    public void onSearchSuccess(ArrayList<Proforma> result, int total_items) {

        // Replaces the list on page 0 and appends otherwise. position is the old size, so with 15
        // rows loaded and page 1 returning 15 more, rows 15 to 29 are inserted and only that range
        // is redrawn.
        pw_loading.setVisibility(View.GONE);
        this.total_items = total_items;

        int position = items.size();

        if (page == 0) {

            // Cleared again because search on page 0 cleared before the request; anything added in
            // between is dropped so the new result stands alone.
            items.clear();
            position = 0;

        }

        items.addAll(result);

        if (position == 0) {

            adapter.notifyDataSetChanged();

        } else {

            adapter.notifyItemRangeInserted(position, result.size());

        }

        // The empty-result text appears only when no rows remain after this page.
        tv_not_results.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);

    }

    /**
     * Only hides the spinner; rows already shown stay, and page keeps the value it had.
     */
    public void onSearchFail() {

        pw_loading.setVisibility(View.GONE);

    }

    public void onClientLoaded(Client client) {

        showDialogViewClient(client);

    }

    /**
     * A null proforma means nothing opens, and the progress dialog is left for the caller's
     * callback to hide.
     */
    public void onLoadedProform(Proforma proforma) {

        if (proforma != null) {

            Intent intent = new Intent(getActivity(), GenerateProformActivity.class);
            intent.putExtra("item", proforma);
            startActivity(intent);
            hiddenDialog();

        }

    }

    /* SEARCH**/

    @Override
    public boolean onQueryTextSubmit(String newText) {

        return searchQueryTextSubmit(newText);

    }

    /**
     * Starts a new search from page 0 only when the text differs from the last keyword. Submitting
     * "abc" twice sends one request, and the second call returns false.
     */
    private boolean searchQueryTextSubmit(String newText) {

        query = newText;

        if (!keyword.equals(newText)) {

            keyword = newText;
            page = 0;
            // Zeroed so onLoadMore asks for no more pages until the new first page reports its
            // total.
            total_items = 0;
            search();
            return true;

        }

        return false;

    }

    /**
     * Typing only updates query; the list reloads unfiltered only when the box is cleared. Any
     * other text waits for submit or the search button.
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        query = newText;

        if (newText.equals("")) {

            keyword = newText;
            page = 0;
            total_items = 0;
            search();
            return true;

        }

        return false;

    }

    /**
     * Called by the bottom sheet with the row position. Share and print both open the PDF viewer.
     * Add order, copy and delete store the position in index first, because their later callbacks
     * read it from there.
     */
    @Override
    public void onOptionClick(View v, int position) {

        switch (v.getId()) {

            case R.id.btn_share:

                viewPDF(position);
                break;

            case R.id.btn_add_order:

                index = position;
                addOrder(position);
                break;

            case R.id.btn_print:

                viewPDF(position);
                break;

            case R.id.btn_copy:

                index = position;
                proformaCopy(items.get(position).getId());
                break;

            case R.id.btn_active:

                activeProform(position);
                break;

            case R.id.btn_delete:

                // Delete needs the "deleteproform" permission; without it a toast is shown and the
                // sheet stays open.
                if (!PermissionUser.isPermission("deleteproform")) {

                    Toast.makeText(getContext(), R.string.currently_you_do_not_have_permission_to_perform_this_action, Toast.LENGTH_LONG).show();
                    return;

                }
                index = position;
                showDialogDeleteProform(position);

                break;

        }

    }

    /**
     * Asks the server to duplicate the proforma and opens the returned copy in the editor, just
     * like loadProformaData.
     */
    private void proformaCopy(int id) {

        showDialog(R.string.title_loading_data, R.string.message_loading_data);

        ApiAdapter.getApi().addProformaCopy(Config.getToken(), id).enqueue(new Callback<Proforma>() {
            @Override
            public void onResponse(Call<Proforma> call, Response<Proforma> response) {

                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {

                    onLoadedProform(response.body());

                } else {

                    Utility.SERVER_ERROR(call, response, getClass().getName(), "proformaCopy");

                }

                hiddenDialog();

            }

            @Override
            public void onFailure(Call<Proforma> call, Throwable t) {

                hiddenDialog();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "proformaCopy");

            }
        });

    }

    /**
     * Deletes the proforma at position on the server; on success onDeleteProformaSuccess removes
     * that row, otherwise a toast is shown. The position is captured when the request starts.
     */
    private void deleteProform(final int position) {

        ApiAdapter.getApi().deleteProform(Config.getToken(), items.get(position).getId()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {

                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {

                    onDeleteProformaSuccess(position);

                } else {

                    // dismissProgressDialog checks isShowing, so the second dismiss inside
                    // onDeleteProformaFail does nothing.
                    dismissProgressDialog();
                    onDeleteProformaFail(position);
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "deleteProform");

                }

            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {

                onDeleteProformaFail(position);
                Utility.SERVER_ERROR(call, t, getClass().getName(), "deleteProform");

            }
        });

    }

    /**
     * Activates the proforma on the server with its own saving dialog. Success goes through the
     * delete handler, so the row leaves this status list in the same way.
     */
    private void activeProform(final int position) {

        showProgressDialogActive();

        ApiAdapter.getApi().activeProform(Config.getToken(), items.get(position).getId()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {

                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {

                    onDeleteProformaSuccess(position);

                } else {

                    dismissProgressDialog();
                    onDeleteProformaFail(position);
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "deleteProform");

                }

            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {

                onDeleteProformaFail(position);
                Utility.SERVER_ERROR(call, t, getClass().getName(), "deleteProform");

            }
        });

    }

    /**
     * Asks for confirmation first. Yes enqueues the delete, closes the option sheet and then shows
     * the delete dialog; the response is handled on the main thread afterwards, so pd_loading
     * exists before the callback dismisses it.
     */
    private void showDialogDeleteProform(final int position) {

        hiddenDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(R.drawable.exclamation);
        builder.setTitle(R.string.delete_proforma)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        deleteProform(position);
                        bottomSheetDialogFragment.dismiss();
                        showProgressDialog();

                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.create();
        builder.show();

    }

    /**
     * Each call makes a new dialog and overwrites pd_loading, so only the latest one can be
     * dismissed through the field.
     */
    private void showProgressDialog() {

        pd_loading = new ProgressDialog(getActivity());
        pd_loading.setTitle(R.string.title_delete_proforma);
        pd_loading.setMessage(getActivity().getResources().getString(R.string.message_delete_proforma));
        pd_loading.setCancelable(false);
        pd_loading.show();


    }

    private void showProgressDialogActive() {

        pd_loading = new ProgressDialog(getActivity());
        pd_loading.setTitle(R.string.title_saving_changes);
        pd_loading.setMessage(getActivity().getResources().getString(R.string.message_saving_changes));
        pd_loading.setCancelable(false);
        pd_loading.show();


    }

    /**
     * Handles a null pd_loading, which is the case before any delete or activate has run.
     */
    private void dismissProgressDialog() {

        if(pd_loading != null && pd_loading.isShowing()) {

            pd_loading.dismiss();

        }

    }

    /* LOAD DATA PROFORMA**/

    private void viewPDF(int position) {

        // The intent is kept in lIntent, which onLoadOrder also reuses.
        lIntent = new Intent(getActivity(), ViewPdfActivity.class);
        lIntent.putExtra("proforma_id", items.get(position).getId());
        lIntent.putExtra("OPTION", (byte)3);

        startActivity(lIntent);

        hiddenDialog();
        bottomSheetDialogFragment.dismiss();

    }

    /**
     * Starts order creation from a proforma. A proforma with zero service and zero product totals,
     * or with zero services alone, gets a warning instead; the warning's OK opens it in the
     * editor. When it passes, Config.COMPANY_TYPE_BIKE picks the next step, and a value outside
     * the listed cases does nothing after the sheet closes.
     */
    private void addOrder(int position) {

        if (items.get(position).getTotal_service() == 0 && items.get(position).getTotal_product() == 0) {

            dialogWarning(position, R.string.proform_empty);
            return;

        }


        if (items.get(position).getTotal_service() == 0) {

            dialogWarning(position, R.string.proform_need_and_service);
            return;

        }

        bottomSheetDialogFragment.dismiss();

        // Fixed creation mode: the order is always created without a vehicle lookup
        switch (Config.COMPANY_TYPE_BIKE) {

            // These company types go through the plate: with no plate the user enters one in
            // DialogAddTaskPlaque, otherwise the server is asked what already exists for it.
            case 1:
            case 3:
            case 5:
            case 6:

                if (Utility.IS_EMPTY_OR_NULL(items.get(position).getPlaque())) {

                    showDialogAddTask();

                } else {

                    showDialog(R.string.title_searching_vehicle, R.string.message_searching_vehicle);
                    searchExistingOrderByPlaque(position);

                }
                break;

            // These company types skip the vehicle entirely and pass vehicle id 0 to the order
            // request.
            case 2:
            case 4:

                createOrderFromProforma(0);
                break;

        }

    }

    //BUSCA UNA ORDEN EXISTENTE DE LA PLACA
    private void searchExistingOrderByPlaque(final int position) {

        // Looks up the proforma's plate; searchResult decides whether to add a vehicle, reuse one,
        // or point to an existing order. The showDialog started in addOrder stays up through this
        // request.
        ApiAdapter.getApi().searchExistingOrderByPlaque(Config.getToken(), items.get(position).getPlaque()).enqueue(new Callback<AddTaskSearchResult>() {

            @Override
            public void onResponse(Call<AddTaskSearchResult> call, Response<AddTaskSearchResult> response) {

                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {

                    searchResult(response.body(), items.get(position).getPlaque());


                } else {

                    Utility.SERVER_ERROR(call, response, getClass().getName(), "searchExistingOrderByPlaque");

                }


            }

            @Override
            public void onFailure(Call<AddTaskSearchResult> call, Throwable t) {

                Utility.SERVER_ERROR(call, t, getClass().getName(), "searchExistingOrderByPlaque");

            }
        });


    }

    /**
     * Opens the plate dialog with this fragment as listener, so its results come back to
     * onEditOrder, onCreateOrderExistingVehicle or onCreateOrderNewVehicle. Any fragment under the
     * same tag is removed first.
     */
    private void showDialogAddTask() {

        hiddenDialog();

        try {

            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("");
            if (fragment != null) {

                fragmentTransaction.remove(fragment);

            }
            fragmentTransaction.addToBackStack(null);
            DialogAddTaskPlaque dialog = DialogAddTaskPlaque.newInstance((byte) 0);

            dialog.setListener(this);
            dialog.show(fragmentTransaction, "");

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * The warning dialog reports its OK back through onDismissDialogWarningOk with the same
     * position.
     */
    private void dialogWarning(int position, int message) {

        hiddenDialog();

        try {

            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            DialogWarning dialog = new DialogWarning();
            dialog.setProforma(this, items.get(position), position, message);
            dialog.show(fragmentTransaction, "");

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Opens the proforma in the editor, so the user can add what the warning said was missing.
     */
    @Override
    public void onDismissDialogWarningOk(int position) {

        loadProformaData(items.get(position).getId());

    }

    @Override
    public void onAddReview(String value) {

    }

    /**
     * The plate dialog asks to open an existing order; the status argument is not used.
     */
    @Override
    public void onEditOrder(int order_id, int status) {

        loadOrderData(order_id);

    }

    /**
     * The plate matched a vehicle. With no client on the proforma (client_id 0), the host activity
     * must choose a client and gets the vehicle, plate and proforma id; otherwise the order is
     * created at once. The proforma is read at index, set when add order was tapped.
     */
    @Override
    public void onCreateOrderExistingVehicle(int vehicle_id, int status, String plaque) {

        if (items.get(index).getClient_id() == 0) {

            ((ProformaMainActivity)getActivity()).chooseClient(vehicle_id, plaque, items.get(index).getId());

            hiddenDialog();

        } else {

            createOrderFromProforma(vehicle_id);

        }

    }

    /**
     * A new plate first becomes a vehicle on the server, then continues the same way in
     * addVehicle's callback.
     */
    @Override
    public void onCreateOrderNewVehicle(String plaque) {

        addVehicle(plaque);

    }

    /**
     * The server signals failure with an order id of zero or less; the error message uses
     * tv_not_results only as the view to attach to. A positive id loads the order and opens it.
     */
    public void onCreateOrderFromProformaSuccess(int order_id) {

        if (order_id <= 0) {

            Utility.SHOW_MESSAGE_OK(tv_not_results, R.string.error_order);
            hiddenDialog();

        } else {

            loadOrderData(order_id);

        }

    }

    /* RESPONSES**/

    public void onLoadOrder(int id_trans, RepairOrder order) {

        // The order itself isn't in the extras; loadOrderData stores it in GlobalContext before
        // calling this. The host ProformaMainActivity is then finished, so going back doesn't
        // return to this list. id_trans is not read here.
        lIntent = new Intent(getContext(), CarCareActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("isUpdateCurrentStep", true);
        b.putInt("step", order.getCurrent_step());
        lIntent.putExtras(b);
        startActivity(lIntent);
        ((ProformaMainActivity)getContext()).finishActivity();
        hiddenDialog();

    }

    /**
     * Acts on the plate lookup type: not found creates a vehicle, an existing order is offered for
     * opening, and an existing vehicle goes to client choice or order creation. A null result or
     * an unknown type changes nothing.
     */
    private void searchResult(AddTaskSearchResult addTaskSearchResult, String plaque) {

        if (addTaskSearchResult != null) {

            switch (addTaskSearchResult.getType()) {

                case SEARCH_RESULT_NOT_FOUND:

                    status = SEARCH_RESULT_NOT_FOUND;
                    addVehicle(plaque);
                    break;

                case SEARCH_RESULT_EXISTING_ORDER:

                    status = SEARCH_RESULT_EXISTING_ORDER;
                    hiddenDialog();
                    // Only an order in the user's own company, compared with GlobalContext, can be
                    // opened; for another company the dialog just names that company.
                    if (addTaskSearchResult.getCompany_id() == GlobalContext.getInstance().getCompany_id()) {

                        showDialogExistingOrder(addTaskSearchResult.getResult_id(), status);

                    }else{

                        showDialogExistingOrder(addTaskSearchResult.getCompany_name());
                    }

                    break;

                case SEARCH_RESULT_EXISTING_VEHICLE:

                    status = SEARCH_RESULT_EXISTING_VEHICLE;

                    // Same rule as onCreateOrderExistingVehicle: a proforma with no client sends
                    // the found vehicle to the host for client choice first.
                    if (items.get(index).getClient_id() == 0) {

                        ((ProformaMainActivity)getActivity()).chooseClient(addTaskSearchResult.getResult_id(), plaque, items.get(index).getId());

                        hiddenDialog();

                    } else {

                        createOrderFromProforma(addTaskSearchResult.getResult_id());

                    }
                    break;

            }

        }

    }

    //add vehicle
    private void addVehicle(final String plaque) {

        // Creates a vehicle for the plate; its result is the new vehicle id, which then follows
        // the same client rule as an existing vehicle.
        showDialog(R.string.title_add_vehicle, R.string.message_add_vehicle);

        ApiAdapter.getApi().addVehicle(Config.getToken(), plaque).enqueue(new Callback<Vehicle>() {
            @Override
            public void onResponse(Call<Vehicle> call, Response<Vehicle> response) {

                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {

                    if (items.get(index).getClient_id() == 0) {

                        ((ProformaMainActivity)getActivity()).chooseClient(response.body().getResult(), plaque, items.get(index).getId());
                        hiddenDialog();

                    } else {

                        createOrderFromProforma(response.body().getResult());

                    }

                } else {

                    Utility.SERVER_ERROR(call, response, getClass().getName(), "addVehicle");

                }

            }

            @Override
            public void onFailure(Call<Vehicle> call, Throwable t) {

                // The failure is only reported while the fragment is still attached to an
                // activity.
                if (call != null && t != null && getActivity() != null) {

                    Utility.SERVER_ERROR(call, t, getClass().getName(), "addVehicle");

                }

            }
        });


    }

    /**
     * Creates the repair order from the proforma at index, using its client id and the given
     * vehicle id. For company types 2 and 4 the vehicle id is 0. The server returns the new order
     * id.
     */
    private void createOrderFromProforma(int vehicle_id) {

        showDialog(R.string.title_creating_order, R.string.message_creating_order);

        ApiAdapter.getApi().addOrderFromProforma(Config.getToken(), Config.getCompanyId(), items.get(index).getId(), items.get(index).getClient_id(), vehicle_id).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {

                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {

                    // Called before the check below, so the error message and the log both happen
                    // for an id of zero or less.
                    onCreateOrderFromProformaSuccess(response.body());

                    if (response.body() <= 0) {

                        Utility.SERVER_ERROR(call, response, getClass().getName(), "createOrderFromProforma");

                    }

                } else {

                    hiddenDialog();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "createOrderFromProforma");

                }

            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {

                hiddenDialog();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "createOrderFromProforma");

            }
        });


    }

    /**
     * Loads the full repair order, stores it as the current order in GlobalContext and opens it
     * through onLoadOrder. Every way to an order from this list ends here.
     */
    private void loadOrderData(final int order_id) {

        showDialog(R.string.title_loading_order, R.string.message_loading_order);

        ApiAdapter.getApi().getRepairOrder(Config.getToken(), Config.getCompanyId(), order_id, 0).enqueue(new Callback<RepairOrder>() {
            @Override
            public void onResponse(Call<RepairOrder> call, Response<RepairOrder> response) {

                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {

                    GlobalContext.getInstance().setCurrent_order(response.body());
                    onLoadOrder(-1, response.body());

                } else {

                    hiddenDialog();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "onEditOrder");

                }

            }

            @Override
            public void onFailure(Call<RepairOrder> call, Throwable t) {

                hiddenDialog();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "onEditOrder");

            }


            });

    }

    /**
     * Offers to open the existing order in this company; yes loads it like onEditOrder. The status
     * argument is not read.
     */
    private void showDialogExistingOrder(final int order_id, final byte status) {

        hiddenDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.existing_order_title);
        builder.setMessage(R.string.existing_order_message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        loadOrderData(order_id);

                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.create();
        builder.show();

    }

    /**
     * An order for this plate is in another company, so it can't be opened here; the format
     * inserts the company name into the message and the only button closes the dialog.
     */
    private void showDialogExistingOrder(String company_name) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.existing_order_title);
        builder.setMessage(String.format(getString(R.string.existing_order_message_company) ,company_name))
                .setNeutralButton(R.string.dialog_ready, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                    }
                });

        builder.create();

        builder.show();

    }

    /**
     * The search view's own click resubmits the current text, which does nothing when it equals
     * the last keyword.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.search:

                searchQueryTextSubmit(query);
                break;

        }

    }

    /**
     * Used for both delete and activate; the position is the one captured when the request
     * started, so it assumes the list hasn't changed since.
     */
    public void onDeleteProformaSuccess(int position) {

        items.remove(position);
        adapter.notifyDataSetChanged();
        dismissProgressDialog();

    }

    public void onDeleteProformaFail(int position) {

        dismissProgressDialog();
        // Uses the application context from GlobalContext instead of the fragment's context.
        Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_search, menu);

        // The search box is expanded from the start and prefilled with keyword, so a restored
        // search shows its term. Passing false to setQuery fills the box without submitting, so no
        // extra request is made.
        search_view = (SearchView) menu.findItem(R.id.search).getActionView();
        search_view.setIconifiedByDefault(false);
        search_view.setQuery(keyword, false);
        search_view.setOnQueryTextListener(this);
        search_view.setOnClickListener(this);

        super.onCreateOptionsMenu(menu, inflater);

    }

}
