/*
 * Shows the credit payment history of one sale in a bottom sheet. newInstance stores the sale id,
 * invoice number and currency symbol as arguments, onCreate copies them into fields, and
 * setupDialog binds the views and calls loadBalance, which requests the sale's CreditDetail
 * through Retrofit. A successful response fills the list and four header amounts, while an HTTP
 * error or network failure shows a toast; both paths hide the progress wheels. Tapping a row comes
 * back through onClickAdapterBalance, which opens ViewPdfActivity for that credit entry.
 */
package com.teltevo.tallerbike.bottomsheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.ViewPdfActivity;
import com.teltevo.tallerbike.adapter.AdapterHistoryBalance;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.credit.OnAdapterBalance;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.credit.Credit;
import com.teltevo.tallerbike.model.credit.CreditDetail;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Bottom sheet para Ver el historial de transaciones a Credito
 */
public class BottomSheetHistoryBalance extends BottomSheetDialogFragment implements OnAdapterBalance {
    /**
     * Sent to getBalance to select the sale whose history is loaded; stays 0 when there are no
     * arguments.
     */
    private int salesId;
    /**
     * Shown in tv_invoice_num and copied onto each Credit opened from the list.
     */
    private int invoiceNumber;
    /**
     * Currency symbol passed to the adapter and to every CURRENCY_FORMAT_POS call.
     */
    private String symbol;
    private RecyclerView rv_history_balance;
    private LinearLayoutManager linearLayoutManager;
    private AdapterHistoryBalance adater;
    private TextView tv_current_credit_balance;
    private TextView tv_invoice_num;
    private TextView tv_total_payment;
    private TextView tv_total;
    private TextView tv_initial_payment;
    private ProgressWheel pw_current_credit_balance;
    private ProgressWheel pw_total_payment;
    private ProgressWheel pw_total;
    private ProgressWheel pw_initial_payment;
    private LinearLayout ly_header;

    /**
     * Constuctor vacio
     */
    public BottomSheetHistoryBalance() {
    }

    /**
     * Crea una nueva instancia
     *
     * @param saleId
     * @param invoiceNum
     * @param symbols    simbolo de mondenda
     * @return
     */
    public static BottomSheetHistoryBalance newInstance(int saleId, int invoiceNum, String symbols) {
        BottomSheetHistoryBalance myFragment = new BottomSheetHistoryBalance();
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate: sale_id, invoice_id and symbols.
        args.putInt("sale_id", saleId);
        args.putInt("invoice_id", invoiceNum);
        args.putString("symbols", symbols);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            this.salesId = mBundle.getInt("sale_id", 0);
            this.invoiceNumber = mBundle.getInt("invoice_id", 0);
            // Missing keys default to 0 for both ids and to an empty symbol.
            this.symbol = mBundle.getString("symbols", "");
        }

    }

    @SuppressLint("InflateParams")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        @SuppressLint("InflateParams") final View view = View.inflate(getContext(), R.layout.bottom_sheet_history_balance, null);
        dialog.setContentView(view);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        // Same peek-height setup as the other sheets: once measured, the sheet peeks at the full
        // content height.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            final BottomSheetBehavior mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            int height = view.getMeasuredHeight();
                            mBottomSheetBehavior.setPeekHeight(height);
                        }
                    });
        }

        tv_current_credit_balance = (TextView) view.findViewById(R.id.tv_current_credit_balance);
        tv_total_payment = (TextView) view.findViewById(R.id.tv_total_payment);
        tv_total = (TextView) view.findViewById(R.id.tv_total);
        tv_initial_payment = (TextView) view.findViewById(R.id.tv_initial_payment);
        tv_invoice_num = (TextView) view.findViewById(R.id.tv_invoice_num);
        pw_current_credit_balance = (ProgressWheel) view.findViewById(R.id.pw_current_credit_balance);
        pw_total_payment = (ProgressWheel) view.findViewById(R.id.pw_total_payment);
        pw_total = (ProgressWheel) view.findViewById(R.id.pw_total);
        pw_initial_payment = (ProgressWheel) view.findViewById(R.id.pw_initial_payment);
        ly_header = (LinearLayout) view.findViewById(R.id.ly_header);
        rv_history_balance = (RecyclerView) view.findViewById(R.id.rv_history_balance);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        rv_history_balance.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv_history_balance.setLayoutManager(linearLayoutManager);
        // Called last because loadBalance and its callbacks write into the views looked up above.
        loadBalance();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadBalance() {
        tv_invoice_num.setText(String.valueOf(invoiceNumber));
        // The token from Config goes with the request; enqueue runs it asynchronously, and
        // Retrofit on Android delivers the callbacks on the main thread, so they can update views
        // directly.
        Call<CreditDetail> call = ApiAdapter.getApi().getBalance(Config.getToken(),
                salesId);
        call.enqueue(new Callback<CreditDetail>() {
            @Override
            public void onResponse(Call<CreditDetail> call, Response<CreditDetail> response) {
                Utility.LOG(call, response.body());
                // isSuccessful is true only for HTTP 2xx codes; any other code takes the error
                // path and is logged with this class and method name.
                if (response.isSuccessful()) {
                    onGetBalance(response.body());
                } else {
                    onGetBalanceError();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "loadBalance");
                }
            }

            @Override
            public void onFailure(Call<CreditDetail> call, Throwable t) {
                onGetBalanceError();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "loadBalance");
            }
        });
    }

    /**
     * Fills the list only when the balance list is non-null and non-empty; otherwise the
     * RecyclerView gets no adapter and ly_header keeps its layout visibility. The four header
     * amounts are set from creditDetail in every case, each formatted with the currency symbol.
     */
    public void onGetBalance(CreditDetail creditDetail) {
        // Obtener historial de transacciones a credito
        if (creditDetail.getBalance_list() != null) {
            if (creditDetail.getBalance_list().size() != 0) {
                adater = new AdapterHistoryBalance(creditDetail.getBalance_list(), this, symbol);
                rv_history_balance.setAdapter(adater);
                // The header row becomes visible only together with a non-empty list.
                ly_header.setVisibility(View.VISIBLE);
            }
        }


        // Datos para mostrar en la parte superior
        tv_current_credit_balance.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(creditDetail.getCurrent_credit_balance(),symbol));
        tv_total_payment.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(creditDetail.getTotal_payment(),symbol));
        tv_total.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(creditDetail.getTotal(),symbol));
        tv_initial_payment.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(creditDetail.getInitial_payment(),symbol));

        // The spinners are hidden only after all four amounts have been written.
        setGoneProgress();

    }


    /**
     * Leaves the amounts as laid out and stops the spinners, so the sheet does not show loading
     * indefinitely.
     */
    public void onGetBalanceError() {
        Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_SHORT).show();
        setGoneProgress();
    }

    /**
     * Shared by the success and error paths so every response ends with all four progress wheels
     * gone.
     */
    private void setGoneProgress() {
        pw_current_credit_balance.setVisibility(View.GONE);
        pw_total_payment.setVisibility(View.GONE);
        pw_total.setVisibility(View.GONE);
        pw_initial_payment.setVisibility(View.GONE);

    }

    @Override
    public void onClickAdapterBalance(Credit credit) {
        // Stamps this sheet's invoice number onto the credit before it is serialized, so
        // ViewPdfActivity receives it inside the credit extra; OPTION is put as a byte, so the
        // receiver must read it as a byte extra.
        Intent intent = new Intent(getContext(), ViewPdfActivity.class);
        Bundle bundle = new Bundle();
        credit.setInvoice_number(invoiceNumber);
        bundle.putSerializable("credit", credit);
        intent.putExtra("OPTION", (byte) 4);
        intent.putExtras(bundle);
        startActivity(intent);
    } // onClickAdapterBalance
}
