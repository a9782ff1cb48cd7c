/*
 * Shows one client's credits as a paged list with balance totals, and sends payment of one credit
 * or of the whole balance to a payment screen. onCreate reads the Credit passed in the intent and
 * starts the first page request and the balance request. Retrofit callbacks feed their results
 * into onGetAllCredit and onGetBalance. Paying requires a cash register held in GlobalContext;
 * when none is set, getCashAdmin fetches the user's registers and the chosen one becomes the
 * global register. Payment results come back through onActivityResult under request code 63 (one
 * credit) or 64 (whole balance), which refresh the data and open a PDF view.
 */
package com.teltevo.tallerbike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.AdapterCredit;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.bottomsheet.BottomSheetHistoryBalance;
import com.teltevo.tallerbike.callback.credit.OnAdapterCredit;
import com.teltevo.tallerbike.callback.invoice.OnDialogCashAdmin;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.invoice.DialogCashClose;
import com.teltevo.tallerbike.dialog.invoice.DialogCashSelect;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.CashAdmin;
import com.teltevo.tallerbike.model.credit.Credit;
import com.teltevo.tallerbike.model.credit.CreditDetail;
import com.teltevo.tallerbike.model.credit.CreditResult;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.snackbar.Snackbar;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreditClientActivity extends AppCompatActivity implements OnAdapterCredit, View.OnClickListener, OnDialogCashAdmin {

    /**
     * Client credit received in the intent extras; its company, client and currency ids drive
     * every list request, and its symbol formats all amounts.
     */
    private Credit credit;
    /**
     * Null until the balance response arrives; the pay-all button checks it before using it.
     */
    private CreditDetail creditDetail;
    private ArrayList<Credit> creditList;
    private AdapterCredit adapterCredit;
    /**
     * page is zero-based and total_items is the server's total count. position is the row last
     * tapped for a single payment, read back when request 63 returns.
     */
    private int page, items_per_page, total_items, position;
    private LinearLayoutManager linearLayoutManager;
    private ProgressWheel pw_loading;
    private RecyclerView rv_credit;
    private TextView tv_total, tv_current_balance, tv_payment;
    private Button btn_payment_all;
    /**
     * Snapshot of the global register taken in onCreate, compared by id against the registers the
     * server returns.
     */
    private CashAdmin cashAdmin;
    /**
     * Kept in a field so onDialogCashAdmin can dismiss the dialog after a register is chosen.
     */
    private DialogCashSelect dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_client);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tv_total = findViewById(R.id.tv_total);
        tv_current_balance = findViewById(R.id.tv_current_balance);
        tv_payment = findViewById(R.id.tv_payment);
        btn_payment_all = findViewById(R.id.btn_payment_all);
        btn_payment_all.setOnClickListener(this);

        page = 0;
        items_per_page = 25;
        total_items = 0;

        // Without extras no request is made and the title stays unchanged.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            credit = (Credit) bundle.getSerializable("credit");
            setTitle(getResources().getString(R.string.credit) + ": " + credit.getClient_name());

            // These requests start before the list, adapter and spinner are assigned below.
            // Retrofit delivers Android callbacks on the main thread, so the responses are handled
            // only after onCreate has returned and those fields exist.
            getAllCredit(page, items_per_page, "", "");
            getBalanceByClient();
        }

        pw_loading = findViewById(R.id.pw_loading);
        rv_credit = findViewById(R.id.rv_credit);
        rv_credit.setHasFixedSize(true);

        linearLayoutManager = new LinearLayoutManager(this);
        rv_credit.setLayoutManager(linearLayoutManager);

        creditList = new ArrayList<>();
        adapterCredit = new AdapterCredit(creditList, this, (byte) 2);
        rv_credit.setAdapter(adapterCredit);
        adapterCredit.notifyDataSetChanged();
        // Loads the next page only while fewer rows are held than the server total. Example with
        // 60 items: pages 0, 1 and 2 bring 25, 50 and 60 rows, and loading then stops.
        rv_credit.addOnScrollListener(new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // page is incremented before the request, and onGetAllCredit reads the field to
                // choose between appending and replacing.
                if (creditList.size() < total_items) {
                    page += 1;
                    getAllCredit(page, items_per_page, "", "");
                }
            }
        });

        // Even with a register already open, the user's registers are queried again.
        // onGetCashAdminSuccess then offers the selection dialog if the snapshot is no longer
        // among them.
        if (isOpenCashAdmin()) {
            cashAdmin = GlobalContext.getInstance().getCashAdmin();
            getCashAdmin();
        }

        // Only the bulk button is hidden here; row taps repeat the same permission check in
        // onClickAdapterCredit.
        if (!PermissionUser.isPermission("possalepayment")) {
            btn_payment_all.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation starts CreditActivity explicitly and finishes this screen instead of
        // popping back.
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(this, CreditActivity.class));
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every caller passes empty query and order strings, so the server applies no filter or sort
     * from this screen.
     */
    private void getAllCredit(int page, int items_per_page, String query, String order) {
        Call<CreditResult> call = ApiAdapter
                .getApi()
                .getAllCretitByClient(
                        Config.getToken(),
                        credit.getCompany_id(),
                        query,
                        order,
                        page,
                        items_per_page,
                        credit.getClient_id(),
                        credit.getCurrency_id()
                );
        call.enqueue(new Callback<CreditResult>() {
            @Override
            public void onResponse(Call<CreditResult> call, Response<CreditResult> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onGetAllCredit(response.body().getResult(), response.body().getTotal_items());
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getAllCretitByClient");
                }
            }

            @Override
            public void onFailure(Call<CreditResult> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getAllCretitByClient");
            }
        });
    }

    /**
     * When page is 0 the list is replaced: this covers the first load and the reload after a full
     * payment. Otherwise rows are appended and only the new range is announced. Example: 25 rows
     * held and page 1 returns 25, so notifyItemRangeInserted(25, 25) is called. total_items is
     * updated and the spinner hidden even when model is null.
     */
    public void onGetAllCredit(ArrayList<Credit> model, int total_item) {
        if (model != null) {
            int posStart = creditList.size();
            if (page == 0) {
                creditList.clear();
                creditList.addAll(model);
                adapterCredit.notifyDataSetChanged();
                if (creditList.size() == 0) Toast.makeText(this, R.string.credit_empty, Toast.LENGTH_LONG).show();
            } else {
                creditList.addAll(model);
                adapterCredit.notifyItemRangeInserted(posStart, model.size());
            }
        }

        this.total_items = total_item;
        pw_loading.setVisibility(View.GONE);
    }

    @Override
    public void onClickAdapterCredit(int position, Credit credit) {
        if(!PermissionUser.isPermission("possalepayment"))return;

        this.position = position;
        if (credit.getCurrent_credit_balance().doubleValue() == 0.0) return;

        if (isOpenCashAdmin()) {
            startActivityPayment(credit, (byte) 11);
        } else {
            getCashAdmin();
        }
    }

    @Override
    public void onLongClickAdapterCredit(int position, int credit_id, int payment_id) {
        BottomSheetHistoryBalance.newInstance(credit_id, payment_id, credit.getSymbol()).show(getSupportFragmentManager(), "");
    }

    /**
     * Sends the whole client credit object as the request body and receives client-level totals.
     */
    private void getBalanceByClient() {
        Call<CreditDetail> call = ApiAdapter
                .getApi()
                .getCurrentBalance(
                        Config.getToken(),
                        credit
                );
        call.enqueue(new Callback<CreditDetail>() {
            @Override
            public void onResponse(Call<CreditDetail> call, Response<CreditDetail> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onGetBalance(response.body());
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getBalanceByClient");
                }
            }

            @Override
            public void onFailure(Call<CreditDetail> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getBalanceByClient");
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, CreditActivity.class));
        finish();
    }

    /**
     * Total, current balance and paid amount are all formatted with the client credit's symbol.
     * The pay button shows the outstanding balance on a second line.
     */
    public void onGetBalance(CreditDetail model) {
        this.creditDetail = model;
        tv_total.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(model.getTotal(), credit.getSymbol()));
        btn_payment_all.setText(getResources().getString(R.string.payment) + "\n" + PatternFormatUtility.CURRENCY_FORMAT_POS(model.getCurrent_credit_balance(), credit.getSymbol()));
        tv_current_balance.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(model.getCurrent_credit_balance(), credit.getSymbol()));
        tv_payment.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(model.getTotal_payment(), credit.getSymbol()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_payment_all:
                // Until the balance response arrives, tapping only shows an indefinite snackbar
                // whose action does nothing besides dismissing it.
                if (creditDetail == null) {
                    Snackbar.make(pw_loading, R.string.creating_request_product_message, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.dialog_ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                    return;
                }

                // A missing or empty balance stops the payment.
                if (Utility.IS_EMPTY_OR_NULL(creditDetail.getCurrent_credit_balance())) return;

                if (isOpenCashAdmin()) {
                    // Client-level totals are copied into the shared credit object so the payment
                    // screen receives the whole balance. The same mutated object is later passed
                    // to the PDF view after request 64.
                    credit.setCurrent_credit_balance(creditDetail.getCurrent_credit_balance());
                    credit.setTotal(creditDetail.getTotal());
                    credit.setPayment(creditDetail.getTotal_payment());
                    credit.setClient_id(creditDetail.getClient_id());
                    startActivityPayment(credit, (byte) 12);
                } else {
                    getCashAdmin();
                }
                break;
        }
    }

    /**
     * Option 12 (whole balance) maps to request 64 and option 11 (single credit) to request 63.
     * Any other option builds the intent but starts nothing.
     */
    private void startActivityPayment(Credit model, byte OPTION) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("OPTION", OPTION);
            bundle.putSerializable("credit", model);
            Intent intent = new Intent(this, PaymentPosActivity.class);
            intent.putExtras(bundle);
            switch (OPTION) {
                case 12:
                    startActivityForResult(intent, 64);
                    break;

                case 11:
                    startActivityForResult(intent, 63);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown when the user has no registers to pay into.
     */
    private void showCashIsClose() {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            DialogCashClose fragment = new DialogCashClose();
            fragment.show(fragmentTransaction, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSelectCashAdmin(ArrayList<CashAdmin> lst) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            dialog = new DialogCashSelect();
            Bundle bundle = new Bundle();
            bundle.putSerializable("cash_admin", lst);
            dialog.setArguments(bundle);
            dialog.setListener(this);
            dialog.show(fragmentTransaction, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers are queried for the configured company and user, not for the client's company.
     */
    private void getCashAdmin() {
        Call<ArrayList<CashAdmin>> call = ApiAdapter
                .getApi()
                .getCashAdmin(
                        Config.getToken(),
                        Config.getCompanyId(),
                        Config.getUserId()
                );
        call.enqueue(new Callback<ArrayList<CashAdmin>>() {
            @Override
            public void onResponse(Call<ArrayList<CashAdmin>> call, Response<ArrayList<CashAdmin>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onGetCashAdminSuccess(response.body());
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getCashAdmin");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<CashAdmin>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getCashAdmin");
            }
        });
    }

    /**
     * A register counts as open whenever GlobalContext holds a non-null one; no date or status is
     * checked here.
     */
    private boolean isOpenCashAdmin() {
        return GlobalContext.getInstance().getCashAdmin() != null;
    }

    /**
     * An empty list means no register is available. Otherwise the selection dialog appears unless
     * the snapshot's id matches one of the returned registers. With no snapshot, the dialog always
     * appears.
     */
    public void onGetCashAdminSuccess(ArrayList<CashAdmin> lst) {
        if (lst.size() == 0) {
            showCashIsClose();
        } else {
            boolean showDlg = true;
            if (cashAdmin != null) {
                for (CashAdmin item : lst) {
                    if (item.getId() == cashAdmin.getId()) {
                        showDlg = false;
                    }
                }
            }

            if (showDlg) showSelectCashAdmin(lst);
        }
    }

    @Override
    public void onDialogCashAdmin(CashAdmin model) {
        dialog.dismiss();
        model.setDate(new Date());
        GlobalContext.getInstance().setCashAdmin(model);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectivityUtility.unregisterReceiver(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed payments change nothing.
        if(resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                // Request 63 replaces the tapped row with the returned credit. The activity's
                // symbol is copied into it before the row is redrawn. The balance is then reloaded
                // and a receipt is opened in ViewPdfActivity with option 4.
                case 63:
                    if (bundle != null) {
                        Credit creditItem = (Credit)bundle.getSerializable("credit");
                        creditItem.setSymbol(credit.getSymbol());
                        creditList.set(position, creditItem);
                        adapterCredit.notifyDataSetChanged();
                        getBalanceByClient();
                        Intent intent = new Intent(this, ViewPdfActivity.class);
                        Bundle bundle2 = new Bundle();
                        bundle2.putSerializable("credit", creditItem);
                        intent.putExtra("OPTION", (byte) 4);
                        intent.putExtras(bundle2);
                        startActivity(intent);
                    }
                    break;

                // Request 64 resets paging and reloads the first page, which replaces the whole
                // list, and also reloads the balance. The returned item list and the client credit
                // go to ViewPdfActivity with option 5.
                case 64:
                    if (bundle != null) {
                        ArrayList<Credit> lst = (ArrayList<Credit>) bundle.getSerializable("item_list");
                        getBalanceByClient();
                        page = 0;
                        items_per_page = 25;
                        getAllCredit(page, items_per_page, "", "");
                        Intent intent = new Intent(this, ViewPdfActivity.class);
                        Bundle bundle2 = new Bundle();
                        bundle2.putSerializable("credit_list", lst);
                        bundle2.putSerializable("credit", credit);
                        intent.putExtra("OPTION", (byte) 5);
                        intent.putExtras(bundle2);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }
}
