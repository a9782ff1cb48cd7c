/*
 * Shows a dialog that cannot be cancelled and edits one currency's exchange rate, then saves it to
 * the server. The caller builds it with newInstance, passing the currency and its list position,
 * and registers a listener with setListener. Save parses the text field into the currency, shows a
 * progress dialog and sends the update. On success the returned value becomes the currency's
 * conversion and the listener gets the currency with the same index. On an error response or a
 * failed call, the old rate is put back and the listener gets the failure for that index.
 */
package com.teltevo.tallerbike.dialog.currency;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.callback.currency.OnDialogCurrency;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.textfield.TextInputEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogCurrency extends DialogFragment implements View.OnClickListener {

    private ImageButton ibtn_cancel, ibtn_save;
    private TextInputEditText txt_exchange_rate;

    private ProgressDialog pd_dialog;

    private Currency currency;
    private OnDialogCurrency listener;

    /**
     * Position of the currency in the caller's list, handed back unchanged in both listener
     * callbacks so the caller can update that row.
     */
    private int index;

    public static DialogCurrency newInstance(Currency currency, int index) {
        DialogCurrency dialog = new DialogCurrency();
        Bundle args = new Bundle();
        // The "item" and "index" keys written here must match the ones read back in onCreate.
        args.putSerializable("item", currency);
        args.putInt("index", index);
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currency = (Currency) getArguments().getSerializable("item");
            index = getArguments().getInt("index");
        }
        // Back presses and outside taps do not close the dialog, so it closes only through the
        // cancel button or the end of the save request.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_currency, null, false);
        builder.setView(view);

        ibtn_cancel = view.findViewById(R.id.ibtn_cancel);
        ibtn_save = view.findViewById(R.id.ibtn_save);

        txt_exchange_rate = view.findViewById(R.id.txt_exchange_rate);
        // Prefills the field with the current rate, formatted for display.
        txt_exchange_rate.setText(PatternFormatUtility.NUMBER_FORMAT(currency.getExchange_rate()));

        ibtn_cancel.setOnClickListener(this);
        ibtn_save.setOnClickListener(this);

        return builder.create();
    }

    public void setListener(OnDialogCurrency listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_cancel:
                dismiss();
                break;
            case R.id.ibtn_save:
                // The progress dialog is shown before the request starts, so it is already up when
                // the callbacks call dismissDialog.
                showDialog();
                updateExchangeRate();
                break;
        }
    }


    private void updateExchangeRate() {
        // The currency is changed in place before the request is sent, so its old rate is kept
        // here for the callbacks to restore if the save fails.
        final Double previousRate = currency.getExchange_rate();
        // The edited currency object itself is the request body, so the parsed rate must be set on
        // it before enqueue.
        currency.setExchange_rate(Utility.GET_DOUBLE_NUMBER(txt_exchange_rate.getText().toString()));
        ApiAdapter.getApi().updateExchangeRate(Config.getToken(), currency).enqueue(new Callback<Double>() {
            @Override
            public void onResponse(@NonNull Call<Double> call, @NonNull Response<Double> response) {
                Utility.LOG(call, response.body());
                dismissDialog();
                if (response.isSuccessful()) {
                    if (listener != null) {
                        // The conversion from the response body is stored only when a listener is
                        // registered; without one the result is dropped.
                        currency.setCurrency_conversion(response.body());
                        listener.onDialogCurrencySuccess(currency, index);
                    }
                } else {
                    // Revert so the object does not keep a rate the server refused.
                    currency.setExchange_rate(previousRate);
                    onDialogCurrencyFail();
                    Utility.SERVER_ERROR(call, response, "updateExchangeRate", getClass().getName());
                }
                // Runs on both branches, so any server response closes the editor.
                dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<Double> call, @NonNull Throwable t) {
                currency.setExchange_rate(previousRate);
                onDialogCurrencyFail();
                dismiss();
                dismissDialog();
                Utility.SERVER_ERROR(call, t, "updateExchangeRate", getClass().getName());
            }
        });
    }


    private void onDialogCurrencyFail() {
        if (listener != null) {
            listener.onDialogCurrencyFail(index);
        }
    }


    /**
     * Stored in pd_dialog so dismissDialog can close it later; cancelling is off so the user waits
     * for the request.
     */
    private void showDialog() {
        pd_dialog = new ProgressDialog(getActivity());
        pd_dialog.setTitle(R.string.title_saving_changes);
        pd_dialog.setMessage(getResources().getString(R.string.message_saving_changes));
        pd_dialog.setCancelable(false);
        pd_dialog.show();
    }

    private void dismissDialog() {
        // The guard makes the call do nothing if the progress dialog was never shown or is already
        // closed.
        if (pd_dialog != null && pd_dialog.isShowing()) {
            pd_dialog.dismiss();
        }
    }

}
