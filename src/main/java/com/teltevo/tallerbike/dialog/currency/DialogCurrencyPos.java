/*
 * Lists the currencies of the current user and company, and lets the user pick one or edit its
 * exchange rate. onCreateDialog binds an empty list to the adapter and starts the fetch. The
 * response refills that list and marks at most one currency as selected. The adapter's row menu
 * either opens DialogCurrency for the row, with this class as its listener, or sends the user's
 * choice to the server. After that request the chosen currency is reported to the
 * OnDialogCurrencyPos listener and the dialog closes. Edits coming back from DialogCurrency
 * replace their row and are also reported if that row is the selected one.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.currency.AdapterCurrencyPos;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.callback.currency.OnAdapterCurrencyPos;
import com.teltevo.tallerbike.callback.currency.OnDialogCurrency;
import com.teltevo.tallerbike.callback.currency.OnDialogCurrencyPos;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogCurrencyPos extends DialogFragment implements View.OnClickListener, OnAdapterCurrencyPos, OnDialogCurrency {

    private ImageButton ibtn_cancel, ibtn_save;
    private RecyclerView rv_items;
    private ProgressWheel pw_loading;

    private AdapterCurrencyPos adapter;
    private LinearLayoutManager layout;

    /**
     * The list given to the adapter; it is refilled in place and each change is followed by a
     * notify call.
     */
    private ArrayList<Currency> items;
    /**
     * The currency picked as selected during the last load; the second loop of the list overload
     * compares against it by reference.
     */
    private Currency currency;

    private OnDialogCurrencyPos listener;

    private ProgressDialog pd_loading, pd_dialog;


    public static DialogCurrencyPos newInstance() {
        DialogCurrencyPos dialog = new DialogCurrencyPos();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_currency_pos, null, false);
        builder.setView(view);

        ibtn_cancel = view.findViewById(R.id.ibtn_cancel);
        ibtn_save = view.findViewById(R.id.ibtn_save);
        rv_items = view.findViewById(R.id.rv_items);
        pw_loading = view.findViewById(R.id.pw_loading);

        ibtn_cancel.setOnClickListener(this);
        ibtn_save.setOnClickListener(this);

        // Save stays hidden; choices take effect through each row's menu, and both buttons only
        // close the dialog.
        ibtn_save.setVisibility(View.GONE);

        items = new ArrayList<>();
        adapter = new AdapterCurrencyPos(items, this);
        layout = new LinearLayoutManager(getContext());
        rv_items.setAdapter(adapter);
        rv_items.setLayoutManager(layout);

        // The fetch starts while the dialog is built; the spinner is hidden on success, on an
        // error response and on failure alike.
        getCurrencyByUser();

        return builder.create();
    }


    public void setListener(OnDialogCurrencyPos listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_cancel:
                dismiss();
                break;
            case R.id.ibtn_save:
                dismiss();
                break;
        }
    }


    private void getCurrencyByUser() {
        // Sends the token with the user id and company id from Config; the list overload below
        // handles the successful body.
        ApiAdapter.getApi().getCurrencyByUser(Config.getToken(), Config.getUserId(), Config.getCompanyId()).enqueue(new Callback<ArrayList<Currency>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<Currency>> call, @NonNull Response<ArrayList<Currency>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    getCurrencyByUser(response.body());
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getCurrencyByUser");
                }
                pw_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<Currency>> call, @NonNull Throwable t) {
                pw_loading.setVisibility(View.GONE);
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getCurrencyByUser");
            }
        });
    }


    /**
     * Picks the selected currency. The first item flagged as chosen by the user wins and stops the
     * loop; otherwise the last item with is_selected wins. Example: A(selected), B(by user),
     * C(selected) gives B, while A(selected), C(selected) gives C. If no item is flagged, currency
     * keeps its earlier value (null on the first load) and every flag below becomes 0.
     */
    private void getCurrencyByUser(ArrayList<Currency> currencies) {
        items.clear();
        items.addAll(currencies);
        for (Currency item : items) {
            if (item.is_selected_by_user()) {
                currency = item;
                break;
            } else if (item.is_selected()) {
                currency = item;
            }
        }
        for (Currency item : items) {
            // Reference comparison works because currency was taken from this same list.
            if (currency == item) {
                item.setIs_selected(1);
                continue;
            }
            item.setIs_selected(0);
        }
        adapter.notifyDataSetChanged();
    }


    private void showDialog() {
        pd_dialog = new ProgressDialog(getActivity());
        pd_dialog.setTitle(R.string.title_saving_changes);
        pd_dialog.setMessage(getResources().getString(R.string.message_saving_changes));
        pd_dialog.setCancelable(false);
        pd_dialog.show();
    }

    private void dismissDialog() {
        if (pd_dialog != null && pd_dialog.isShowing()) {
            pd_dialog.dismiss();
        }
    }


    @Override
    public void onClickAdapterCurrency(int position) {

    }

    @Override
    public void onMenuAdapterCurrency(int id, int position) {
        switch (id) {
            case R.id.item_edit:
                // Without the permission, only a message is shown and no editor opens.
                if (PermissionUser.isPermission("editccurrency")) {
                    // The row position goes along as the index, so onDialogCurrencySuccess can
                    // replace this exact row.
                    DialogCurrency dialog = DialogCurrency.newInstance(items.get(position), position);
                    dialog.setListener(this);
                    dialog.show(getFragmentManager(), "");
                } else {
                    Utility.SHOW_MESSAGE_OK(getView(), R.string.currently_you_do_not_have_permission_to_perform_this_action);
                }
                break;
            case R.id.item_select:
                // The progress dialog is shown first; both callbacks of the request close it and
                // this dialog.
                showDialog();
                updateUsersCurrency(position);
                break;
        }
    }


    private void updateUsersCurrency(final int index) {
        // Sends the currency id of the tapped row as the user's new currency.
        ApiAdapter.getApi().updateUsersCurrency(Config.getToken(), Config.getUserId(), items.get(index).getCurrency_id()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(@NonNull Call<Integer> call, @NonNull Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    if (listener != null) {
                        // The listener gets the row at the tapped index; the list's selection
                        // flags are not changed because the dialog closes right after.
                        listener.onDialogCurrencySuccessPos(items.get(index));
                    }
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "updateUsersCurrency");
                }
                dismissDialog();
                dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<Integer> call, @NonNull Throwable t) {
                dismissDialog();
                dismiss();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "updateUsersCurrency");
            }
        });
    }


    @Override
    public void onDialogCurrencySuccess(Currency currency, int index) {
        // Replaces the row with the currency object returned by the edit dialog and redraws only
        // that row.
        items.set(index, currency);
        adapter.notifyItemChanged(index);

        // The edit is reported upward only when the edited row is the selected currency, so the
        // caller hears about rate changes to its current currency.
        if (listener != null && items.get(index).is_selected()) {
            listener.onDialogCurrencySuccessPos(items.get(index));
        }
    }

    @Override
    public void onDialogCurrencyFail(int index) {
        // A failed edit only shows a message here; the list is left as it was.
        Utility.SHOW_MESSAGE_OK(rv_items, R.string.something_wrong_try_again);
    }

}
