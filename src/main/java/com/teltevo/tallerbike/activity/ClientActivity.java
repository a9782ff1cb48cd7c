/*
 * Shows a paged, searchable list of clients fetched from the server. It either lets the user add
 * or edit a client, or, when started for a result, hands the chosen client back to the caller.
 * search() sends the current keyword, page, page size, plaque and seeMore flag.
 * onSearchClientResult replaces the list on page 0 and appends on later pages, and the scroll
 * listener asks for another page while fewer items are loaded than the reported total. Adding and
 * editing go through AddClientActivity with request code 50, and onActivityResult merges the
 * returned client into the list.
 */
package com.teltevo.tallerbike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.client.AdapterClient;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.callback.client.OnAdapterClient;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.model.client.ClientResult;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClientActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, OnAdapterClient {
    private ProgressWheel pw_loading;
    private RecyclerView rv_list;
    private LinearLayoutManager lay_manager;
    private FloatingActionButton fab_skip_client;
    private com.google.android.material.floatingactionbutton.FloatingActionButton fab_add_client;
    /**
     * Mode flags come from the launching intent or from restored state, and together they decide
     * which floating buttons show and what a row tap does.
     */
    private boolean hiddenSkipClient;
    private boolean is_for_result;
    private boolean isSelectFromSchedule;
    private boolean isElectronicBill;
    private boolean isSelectFromProforma;
    /**
     * Backing list shared with the adapter; it is changed in place and the adapter is then
     * notified, so it is only reassigned before the adapter is built.
     */
    private ArrayList<Client> items;
    private SearchView search_view;
    /**
     * query follows the text currently typed, while keyword is the text last sent to the server; a
     * submit searches only when they differ.
     */
    private String query;
    private AdapterClient adapter;
    /**
     * Zero-based page index sent with each request; total_items holds the last total the server
     * reported.
     */
    private int page;
    private int items_per_page;
    private int total_items;
    private String keyword;
    private FloatingActionButton fab_add;
    private FloatingActionsMenu menu_fab;
    private static final String DIALOG_ADD_OR_UPDATE_CLIENT = "dialog_add_or_update_client";
    private CardView cv_see_more_client;
    private TextView tv_see_more_client;
    /**
     * Stays true until an empty result has triggered the widened fallback search, so that fallback
     * runs at most once per activity instance.
     */
    private boolean is_empty;
    /**
     * plaque is sent as a server filter; name is only read from the extras and saved with the
     * state.
     */
    private String plaque;
    private String name;
    /**
     * Sent to the server as-is. It starts at 1 and is set to 0 for a for-result launch that is not
     * from the schedule. It goes back to 1 when the see-more card is tapped or when the
     * empty-result fallback runs.
     */
    private int seeMore;
    /**
     * Increases with each first-page request, and callbacks compare their captured copy with it.
     * For example, typing "a" and then "ab" raises it to 2, so a late reply for "a" carrying
     * generation 1 is ignored.
     */
    private int searchGeneration;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pw_loading = findViewById(R.id.pw_loading);
        fab_skip_client = findViewById(R.id.fab_skip_client);
        fab_add_client = findViewById(R.id.fab_add_client);
        fab_add = findViewById(R.id.fab_add);
        menu_fab = findViewById(R.id.menu_fab);
        cv_see_more_client = findViewById(R.id.cv_see_more_client);
        tv_see_more_client = findViewById(R.id.tv_see_more_client);
        cv_see_more_client.setVisibility(View.GONE);
        tv_see_more_client.setOnClickListener(this);
        isSelectFromSchedule = false;
        is_empty = true;
        items = new ArrayList<>();
        keyword = "";
        query = "";
        page = 0;
        items_per_page = 25;
        total_items = 0;
        plaque = "";
        name = "";
        seeMore = 1;

        // On a fresh start the mode is read from the intent extras and the first search is sent;
        // on recreation the saved list is reused and no request is made.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Mode flags, filters and the see-more card are applied only when the caller
                // passed is_for_result; otherwise the defaults stay and the card stays hidden.
                if (bundle.containsKey("is_for_result")) {
                    is_for_result = bundle.getBoolean("is_for_result");
                    isSelectFromSchedule = bundle.getBoolean("is_select_from_schedule", false);
                    isElectronicBill = bundle.getBoolean("is_electronic_bill", false);
                    isSelectFromProforma = bundle.getBoolean("is_select_from_proforma", false);
                    hiddenSkipClient = bundle.getBoolean("hidden_skip_client", false);
                    if (isElectronicBill) {
                        fab_skip_client.setVisibility(View.GONE);
                    }
                    if (hiddenSkipClient) {
                        fab_skip_client.setVisibility(View.GONE);
                    }

                    plaque = Utility.IS_EMPTY_OR_NULL(bundle.getString("plaque")) ? "" : bundle.getString("plaque");
                    name = bundle.getString("name");
                    cv_see_more_client.setVisibility(View.VISIBLE);
                    // Outside the schedule flow seeMore 0 is sent first, and the visible card lets
                    // the user widen the search afterwards.
                    seeMore = isSelectFromSchedule ? 1 : 0;
               }
            }
            search();
        } else {
            is_for_result = savedInstanceState.getBoolean("is_for_result");
            isSelectFromSchedule = savedInstanceState.getBoolean("is_select_from_schedule", false);
            isElectronicBill = savedInstanceState.getBoolean("is_electronic_bill", false);
            isSelectFromProforma = savedInstanceState.getBoolean("is_select_from_proforma", false);
            hiddenSkipClient = savedInstanceState.getBoolean("hidden_skip_client", false);
            if (isElectronicBill || hiddenSkipClient) {
                fab_skip_client.setVisibility(View.GONE);
            }
            plaque = savedInstanceState.getString("plaque", "");
            name = savedInstanceState.getString("name");
            seeMore = savedInstanceState.getInt("see_more", 1);
            cv_see_more_client.setVisibility(savedInstanceState.getInt("see_more_visibility", View.GONE));
            page = savedInstanceState.getInt("page", 0);
            total_items = savedInstanceState.getInt("total_items", 0);
            keyword = savedInstanceState.getString("keyword", "");
            // query mirrors keyword, so submitting the same restored text does not fetch again.
            query = keyword;
            items = (ArrayList<Client>) savedInstanceState.getSerializable("items");
            // No request is in flight after recreation, so the spinner is hidden directly.
            pw_loading.setVisibility(View.GONE);
        }

        rv_list = findViewById(R.id.rv_list);
        lay_manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv_list.setLayoutManager(lay_manager);
        // The adapter is built after items is settled from the extras or the saved state, so both
        // share the same list.
        adapter = new AdapterClient(items, this, this, is_for_result);
        rv_list.setAdapter(adapter);
        scrollListener();
        fab_add_client.setOnClickListener(this);
        if (!PermissionUser.isPermission("addcustomer")) {
            fab_add.setVisibility(View.GONE);
        }
        fab_add.setOnClickListener(this);
        fab_skip_client.setOnClickListener(this);
        // Selecting from the schedule or a proforma shows only the single add button; any other
        // for-result launch shows menu_fab instead.
        if (is_for_result) {
            if (isSelectFromSchedule) {
                fab_add_client.setVisibility(View.VISIBLE);
            } else if (isSelectFromProforma) {
                fab_add_client.setVisibility(View.VISIBLE);
            } else {
                menu_fab.setVisibility(View.VISIBLE);
            }
        } else {
            fab_add_client.setVisibility(View.VISIBLE);
        }
        // Runs after the mode branch above, so a missing add permission overrides any VISIBLE set
        // there.
        isAddClient();
    }

    private void isAddClient() {
        if (!PermissionUser.isPermission("addcustomer")) {
            fab_add_client.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the next page only while fewer clients are loaded than the server's last reported
     * total. Each new search replaces the listener, so one scroll asks for one page.
     */
    private void scrollListener() {
        rv_list.clearOnScrollListeners();
        rv_list.addOnScrollListener(new OnScrollListener(lay_manager) {
            @Override
            public void onLoadMore(int current_page) {
                // For example, with 25 per page and a total of 60, loads fire for pages 1 and 2;
                // once 60 items are held the check fails and paging stops.
                if (items.size() < total_items) {
                    page += 1;
                    search();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The whole loaded list is saved along with the paging and mode state, so the screen can
        // be rebuilt without a request; the card's visibility is stored as its raw View constant.
        outState.putSerializable("items", items);
        outState.putBoolean("is_for_result", is_for_result);
        outState.putBoolean("is_select_from_schedule", isSelectFromSchedule);
        outState.putBoolean("is_electronic_bill", isElectronicBill);
        outState.putBoolean("is_select_from_proforma", isSelectFromProforma);
        outState.putBoolean("hidden_skip_client", hiddenSkipClient);
        outState.putString("plaque", plaque);
        outState.putString("name", name);
        outState.putInt("see_more", seeMore);
        outState.putInt("see_more_visibility", cv_see_more_client.getVisibility());
        outState.putInt("page", page);
        outState.putInt("total_items", total_items);
        outState.putString("keyword", keyword);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem item_search = menu.findItem(R.id.search);
        search_view = (SearchView) item_search.getActionView();
        search_view.setIconifiedByDefault(false);

        // Restores the last sent keyword into the box, so the shown text matches the listed
        // results after recreation.
        search_view.setQuery(keyword, false);
        search_view.setOnQueryTextListener(this);
        search_view.setOnClickListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return searchQueryTextSubmit(query);
    }

    private boolean searchQueryTextSubmit(String query) {
        this.query = query;
        // Unchanged text only clears focus. New text restarts at page 0 with a fresh scroll
        // listener, so the paging state of the old search is dropped.
        if (!query.equals(this.keyword)) {
            this.keyword = query;
            page = 0;
            total_items = 0;
            scrollListener();
            search();
        }
        search_view.clearFocus();
        return true;
    }

    private void search() {
        pw_loading.setVisibility(View.VISIBLE);
        // Only first-page requests start a new generation, so later pages of the same search are
        // still accepted until a newer search begins.
        if (page == 0) {
            searchGeneration++;
        }
        final int generation = searchGeneration;
        Call<ClientResult> call = ApiAdapter.getApi().getSearchClient(Config.getToken(), Config.getCompanyId(), keyword, page, items_per_page, plaque, seeMore);
        call.enqueue(new Callback<ClientResult>() {
            @Override
            public void onResponse(Call<ClientResult> call, Response<ClientResult> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // A response from a superseded search is discarded before it can overwrite or
                    // append to the current list.
                    if (generation != searchGeneration) {
                        return;
                    }
                    onSearchClientResult(response.body().getResult(), response.body().getTotal_items());
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "search");
                }
            }

            @Override
            public void onFailure(Call<ClientResult> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "search");
            }
        });
    }

    @Override
    public boolean onQueryTextChange(String query) {
        this.query = query;
        // Clearing the box submits empty text at once, which reloads the unfiltered list when the
        // last keyword was non-empty.
        if (query.equals("")) {
            onQueryTextSubmit(query);
        }
        return true;
    }

    public void onSearchClientResult(ArrayList<Client> result, int total_items) {
        if (result != null) {
            // Nothing matched the first filtered search: retry once listing all clients
            if (result.size() == 0 && is_empty) {
                // is_empty is cleared first, so if the widened search also comes back empty it
                // falls through and shows the empty list instead of retrying again.
                is_empty = false;
                seeMore = 1;
                page = 0;
                this.total_items = 0;
                cv_see_more_client.setVisibility(View.GONE);
                scrollListener();
                search();
                return;
            }

            int _size = items.size();
            // A first page replaces the list, and later pages append to it. For example, with 25
            // rows loaded, the next page of 25 is reported as inserted from position 25.
            if (page == 0) {
                items.clear();
                adapter.notifyDataSetChanged();
                _size = 0;
            }
            items.addAll(result);
            adapter.notifyItemRangeInserted(_size, result.size());
        }
        // total_items is updated even when result is null, and the scroll listener checks against
        // it before loading another page.
        this.total_items = total_items;
        pw_loading.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // page is reset here, but the submit only searches when the typed text differs from
            // the last keyword.
            case R.id.search:
                page = 0;
                searchQueryTextSubmit(query);
                break;
            case R.id.fab_add_client:
                // A blank client with position 0 and type 1 opens the editor; what it returns is
                // handled in onActivityResult under request code 50.
                startAddClient(new Client(), 0, 1);
                break;
            case R.id.fab_add:
                startAddClient(new Client(), 0, 1);
                break;
            case R.id.fab_skip_client:
                // Skipping returns RESULT_OK with a null client as the item extra.
                finishActivity(null);
                break;
            case R.id.cv_see_more_client:
            case R.id.tv_see_more_client:
                // Widens the search to all clients with an empty keyword, hides the card and
                // clears the list before asking for page 0.
                seeMore = 1;
                page = 0;
                keyword = "";
                query = "";
                cv_see_more_client.setVisibility(View.GONE);
                items.clear();
                adapter.notifyDataSetChanged();
                scrollListener();
                search();
                break;
        }
    }

    /**
     * Passes the client, its list position and the action type to the editor, so the result can be
     * matched back to the same row.
     */
    private void startAddClient(Client client, int position, int type) {
        Intent intent = new Intent(this, AddClientActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", type);
        bundle.putSerializable("item", client);
        bundle.putInt("group_position", position);
        bundle.putBoolean("is_electronic_bill", isElectronicBill);
        intent.putExtras(bundle);
        startActivityForResult(intent, 50);
        overridePendingTransition(R.anim.slide_in_top, R.anim.do_nothing);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 50) {
            Client client = (Client) data.getSerializableExtra("client");
            int position = data.getIntExtra("position", 0);
            // An edited client replaces its row; a new one is added at the top.
            if (items.size() == 0) {
                items.add(client);
                adapter.notifyDataSetChanged();
            } else {
                // The row is matched on both position and id. If the list has shifted since the
                // editor opened, for example if position 3 now holds another client, the returned
                // client is inserted at the top instead.
                if (position < items.size() && items.get(position).getId() == client.getId()) {
                    items.set(position, client);
                    adapter.notifyDataSetChanged();
                } else {
                    items.add(0, client);
                    adapter.notifyDataSetChanged();
                }
            }
            // In for-result mode a client saved in the editor is returned to the caller straight
            // away.
            if (is_for_result) {
                finishActivity(client);
            }
        }
    }

    private void finishActivity(Client client) {
        Intent intent = new Intent();
        intent.putExtra("item", client);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The permission result is forwarded to the add/update dialog fragment, found by its tag,
        // only when that fragment is currently attached.
        if (fragmentManager.findFragmentByTag(DIALOG_ADD_OR_UPDATE_CLIENT) != null) {
            fragmentManager.findFragmentByTag(DIALOG_ADD_OR_UPDATE_CLIENT).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The connectivity receiver is registered on every resume and unregistered in onDestroy.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectivityUtility.unregisterReceiver(this);
    }

    @Override
    public void onClickAdapterClient(Client client, int position, int type, int id) {
        // The edit button always opens the editor. In for-result mode a row tap returns the
        // client, except that for electronic billing a client without electronic invoicing is
        // opened in the editor first. Outside for-result mode a tap also opens the editor.
        switch (id) {
            case R.id.ibtn_edit:
                startAddClient(client, position, type);
                break;
            default:
                if (is_for_result) {
                    if (isElectronicBill) {
                        if (client.isElectronicInvoice()) {
                            finishActivity(client);
                        } else {
                            startAddClient(client, position, type);
                        }
                    } else {
                        finishActivity(client);
                    }
                } else {
                    startAddClient(client, position, type);
                }
                break;
        }
    }

    @Override
    public void onLongClickAdapterClient(Client client, int position, int type) {
        // A long press always opens the editor, whatever the mode.
        startAddClient(client, position, type);
    }
}
