/*
 * Shows a bottom sheet where the user confirms a payment for the Purchase passed in through the
 * fragment arguments. It shows the amount, reveals the card for the purchase's bank id (or an
 * alert card), and prefills a reference-number field. Pressing send validates the field, writes
 * the trimmed reference into the purchase, and posts it through the API while a blocking progress
 * dialog shows. A nonzero id reports the reference to the listener and closes the sheet. Arguments
 * must be set through newInstance, since onCreate reads the purchase that setupDialog later uses.
 */
package com.teltevo.tallerbike.bottomsheet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapterDesignSoft;
import com.teltevo.tallerbike.callback.OnBottomSheetPayment;
import com.teltevo.tallerbike.model.Purchase;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BottomSheetPayment extends BottomSheetDialogFragment implements View.OnClickListener {

    private Purchase purchase;

    private TextView tv_total;
    private CardView cv_payment_bncr, cv_payment_bac, cv_payment_bcr,cv_alert;
    private TextInputEditText   txt_reference_number ;
    private Button btn_send;
    private ProgressDialog pd_dialog;

    private OnBottomSheetPayment listener;

    /**
     * Packs the purchase under the "purchase" key that onCreate reads back.
     */
    public static BottomSheetPayment newInstance(Purchase purchase) {
        BottomSheetPayment fragment = new BottomSheetPayment();
        Bundle args = new Bundle();
        args.putSerializable("purchase", purchase);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The listener is optional; without one, a successful save hides the progress dialog, but the
     * sheet neither reports the reference nor dismisses itself.
     */
    public void setListener(OnBottomSheetPayment listener) {
        this.listener = listener;
    }

    public BottomSheetPayment() {
        // Required empty public constructor
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            purchase = (Purchase) getArguments().getSerializable("purchase");
        }
    }
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // The purchase must be non-null by now, because the reference and bank id are read from it
        // below.
        View view = View.inflate(getContext(), R.layout.bottom_sheet_paymet, null);
        dialog.setContentView(view);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior instanceof BottomSheetBehavior) {
            final BottomSheetBehavior mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            // Runs once after the first layout pass, unregistering itself, and sets the peek
            // height to the sheet's full measured height so the collapsed state already shows all
            // content.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    final int measuredHeight = view.getMeasuredHeight();

                    mBottomSheetBehavior.setPeekHeight(measuredHeight);
                }
            });
        }

        tv_total = view.findViewById(R.id.tv_total);

        cv_payment_bncr = view.findViewById(R.id.cv_payment_bncr);
        cv_payment_bac = view.findViewById(R.id.cv_payment_bac);
        cv_payment_bcr = view.findViewById(R.id.cv_payment_bcr);
        cv_alert = view.findViewById(R.id.cv_alert);

        txt_reference_number = view.findViewById(R.id.txt_reference_number);
        btn_send = view.findViewById(R.id.btn_send);

        // Prefills the field with the purchase's current transaction id; on send, that id is
        // overwritten with whatever the user leaves in the field.
        txt_reference_number.setText(purchase.getTransaction_id());

        // 1 = BNCR, 2 = BAC, 3 = BCR
        switch (purchase.getBank_id()) {
            case 1:
                cv_payment_bncr.setVisibility(View.VISIBLE);
                break;
            case 2:
                cv_payment_bac.setVisibility(View.VISIBLE);
                break;
            case 3:
                cv_payment_bcr.setVisibility(View.VISIBLE);
                break;
            // Any bank id other than 1, 2 or 3, including 0, shows the alert card; only one card
            // is made visible here.
            default:
                cv_alert.setVisibility(View.VISIBLE);
                break;
        }

        tv_total.setText(String.format("$ %s", PatternFormatUtility.NUMBER_FORMAT_ROUND_OFF(purchase.getAmount())));

        btn_send.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send :
                txt_reference_number.setError(null);
                // The earlier error is cleared first, so a field that is now filled loses its
                // message; an empty field gets the required error and nothing is sent.
                if (Utility.IS_EMPTY_OR_NULL(txt_reference_number)) {
                    txt_reference_number.setError(getString(R.string.required_field));
                } else {
                    // The request is enqueued asynchronously and its callback runs on the main
                    // thread only after this click handler returns, so the progress dialog created
                    // next is already showing when a response hides it.
                    addPurchaseRegistration();
                    showDialog(R.string.title_saving_changes, R.string.message_saving_changes);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Guarda el registro de la compra con el número de referencia ingresado
     */
    private void addPurchaseRegistration() {
        // The trimmed text replaces the transaction id on the purchase object itself, so the same
        // value goes to the server and to the listener.
        purchase.setTransaction_id(txt_reference_number.getText().toString().trim());
        ApiAdapterDesignSoft.getApi().addPurchaseRegistration(purchase).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // A nonzero body is taken as the id of the stored record and copied into the
                    // purchase; a body of 0 is handled like a failed call.
                    if (response.body() != 0) {
                        purchase.setId(response.body());
                        hiddenDialog();
                        if (listener != null) {
                            listener.onSuccess(purchase.getTransaction_id());
                            dismiss();
                        }
                    } else {
                        onAddSubscribeFail();
                    }
                } else {
                    // An HTTP error also hands the call and response to the shared server-error
                    // helper, tagged with this class and the method name.
                    onAddSubscribeFail();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "addPurchaseRegistration");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                onAddSubscribeFail();
            }
        });
    }

    /**
     * Shared failure path: it only closes the progress dialog, leaving the sheet open with the
     * typed reference so send can be pressed again.
     */
    public void onAddSubscribeFail() {
        hiddenDialog();
    }


    private void showDialog (int title_resource, int message_resource) {
        // A new non-cancelable dialog is created on each call and kept in pd_dialog for
        // hiddenDialog to close; the back button cannot close it while the request runs.
        pd_dialog = new ProgressDialog(getContext());
        pd_dialog.setTitle(getResources().getString(title_resource));
        pd_dialog.setMessage(getResources().getString(message_resource));
        pd_dialog.setCancelable(false);
        pd_dialog.show();
    }

    private void hiddenDialog () {
        // This is a no-op when no dialog exists yet or it is already closed, so every response
        // branch can call it.
        if (pd_dialog != null && pd_dialog.isShowing()) pd_dialog.dismiss();
    }

}
