/*
 * Lists the insurance policies the server returns for one client in a full-screen dialog and
 * attaches a tapped policy to that client through the API, removing it from the list on success.
 * The client id passes from newInstance through the arguments into onCreate, and onCreateDialog
 * wires the views and then starts the fetch. The fetch callback refills the shared items list and
 * toggles an empty-state panel, while the select callback removes one entry and closes the dialog
 * when none are left. onDismiss reports isChange to the listener whichever way the dialog is
 * closed.
 */
package com.teltevo.tallerbike.dialog.client;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.client.AdapterInsurancePolicy;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.callback.client.OnAdapterInsurancePolicy;
import com.teltevo.tallerbike.callback.client.OnDialogChooseInsurancePolicy;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.Insurance;
import com.teltevo.tallerbike.utility.ActionUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives its own row taps and button clicks, so selection, linking and closing are all handled
 * inside this fragment.
 */
public class DialogChooseInsurancePolicy extends DialogFragment implements View.OnClickListener, OnAdapterInsurancePolicy {

    /**
     * Passed to the adapter as-is; the callbacks change its contents in place and then call
     * notifyDataSetChanged so the list redraws.
     */
    private ArrayList<Insurance> items;
    private AdapterInsurancePolicy adapter;
    private RecyclerView rv_list;
    private LinearLayoutManager lay_manager;
    private OnDialogChooseInsurancePolicy listener;
    private ImageButton ibtn_cancel, ibtn_ok;
    private LinearLayout ly_container;
    private Button btn_add_insurance;
    /**
     * Replaced on every select tap; progressDialogHidden closes only whichever instance was
     * assigned most recently.
     */
    private ProgressDialog pd_loading;
    private ProgressWheel pw_loading;
    /**
     * Taken from the arguments; Bundle.getInt gives 0 when the key is absent.
     */
    private int client_id;
    /**
     * Starts false for each newly built dialog and becomes true once a link request gets a server
     * answer.
     */
    private boolean isChange;

    /**
     * The id is put into the arguments rather than a field so that it survives the system
     * recreating the fragment.
     */
    public static DialogChooseInsurancePolicy newInstance(int clientId) {

        DialogChooseInsurancePolicy dialogChooseInsurancePolicy = new DialogChooseInsurancePolicy();
        Bundle args = new Bundle();
        args.putInt("client_id", clientId);
        dialogChooseInsurancePolicy.setArguments(args);
        return dialogChooseInsurancePolicy;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check lets the fragment be built without arguments, in which case client_id
        // stays 0.
        if (getArguments() != null) {
            client_id = getArguments().getInt("client_id");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose_insurance_policy, null, false);
        builder.setView(view);
        // Cleared on each build so that a recreated dialog starts with an empty list and no
        // pending change.
        isChange = false;
        items = new ArrayList<>();
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        // Single-column list, unlike the two-column grid used for contacts.
        lay_manager = new LinearLayoutManager(getActivity());
        rv_list.setLayoutManager(lay_manager);
        adapter = new AdapterInsurancePolicy(items, this);
        rv_list.setAdapter(adapter);
        ibtn_cancel = (ImageButton) view.findViewById(R.id.ibtn_cancel);
        ibtn_ok = (ImageButton) view.findViewById(R.id.ibtn_ok);
        ly_container = (LinearLayout) view.findViewById(R.id.ly_container);
        btn_add_insurance = (Button) view.findViewById(R.id.btn_add_insurance);
        pw_loading = (ProgressWheel) view.findViewById(R.id.pw_loading);
        btn_add_insurance.setOnClickListener(this);
        ibtn_cancel.setOnClickListener(this);
        ibtn_ok.setOnClickListener(this);
        AlertDialog dialog = builder.create();
        // Sets the full-screen size on the window that create() has just produced.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        builder.setOnDismissListener(this);
        // Called after every view field is assigned, because the response callback uses
        // pw_loading, ly_container and the adapter.
        getInsurancePolicy();
        return dialog;
    }

    /**
     * Passes isChange to the listener, if one is set, before the fragment's normal dismissal
     * handling runs.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        if (listener != null)
            listener.onDialogChooseInsurancePolicy(isChange);
        super.onDismiss(dialog);
    }

    public void setListener(OnDialogChooseInsurancePolicy listener) {
        this.listener = listener;
    }

    /**
     * The add button opens the admin web page and closes the dialog; cancel and ok only close it,
     * since every pick is already saved on tap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_insurance:
                ActionUtility.openWebsite(getContext(), ApiConstant.URL_ADMIN_INSURANCE_POLICY);
                dismiss();
                break;
            case R.id.ibtn_cancel:
            case R.id.ibtn_ok:
                dismiss();
                break;
        }
    }

    @Override
    public void onClickAddAdapterInsurancePolicy() {

    }

    @Override
    public void onClickDeleteAdapterInsurancePolicy(int position) {

    }

    /**
     * Links the policy at the tapped position; with [P, Q] and position 0, P's id is sent and, on
     * success, the list becomes [Q].
     */
    @Override
    public void onClickSelectAdapterInsurancePolicy(int position) {
        progressDialogShow();
        ApiAdapter.getApi().addClientInsurancePolicy(Config.getToken(), client_id, items.get(position).getId()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                // Set before the status check, so an error status also reports a change; a network
                // failure does not set it.
                isChange = true;
                if (response.isSuccessful()) {
                    items.remove(position);
                    adapter.notifyDataSetChanged();
                    // When the last policy has been linked, the dialog closes by itself.
                    if (items.size() == 0)
                        dismiss();
                } else {
                    if (getActivity() != null)
                        Utility.SERVER_ERROR(call, response, getActivity().getLocalClassName(), "onClickSelectAdapterInsurancePolicy");
                }
                progressDialogHidden();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                progressDialogHidden();
                if (getActivity() != null)
                    Utility.SERVER_ERROR(call, t, getActivity().getLocalClassName(), "onClickSelectAdapterInsurancePolicy");
            }
        });
    }

    /**
     * Creates a non-cancellable saving dialog that blocks the screen until a callback hides it.
     */
    private void progressDialogShow() {
        pd_loading = new ProgressDialog(getActivity());
        pd_loading.setTitle(R.string.title_saving_changes);
        pd_loading.setMessage(getActivity().getResources().getString(R.string.message_saving_changes));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    /**
     * Does nothing if no save has started or the dialog is already closed.
     */
    private void progressDialogHidden() {
        if (pd_loading != null && pd_loading.isShowing())
            pd_loading.dismiss();
    }

    /**
     * Fetches the client's policies, swaps them into the list, and shows ly_container only for an
     * empty result; for example, zero policies show the panel and two policies hide it.
     */
    private void getInsurancePolicy() {
        pw_loading.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().getInsurancePolicyByClient(Config.getToken(), client_id).enqueue(new Callback<ArrayList<Insurance>>() {
            @Override
            public void onResponse(Call<ArrayList<Insurance>> call, Response<ArrayList<Insurance>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    items.clear();
                    items.addAll(response.body());
                    adapter.notifyDataSetChanged();
                    if (items.size() == 0)
                        ly_container.setVisibility(View.VISIBLE);
                    else
                        ly_container.setVisibility(View.GONE);
                } else {
                    if (getActivity() != null)
                        Utility.SERVER_ERROR(call, response, getActivity().getLocalClassName(), "getInsurancePolicy");
                }
                // Hidden after both successful and error responses, and onFailure hides it too.
                pw_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<Insurance>> call, Throwable t) {
                pw_loading.setVisibility(View.GONE);
                // The error is reported only while an activity is attached, because the report
                // uses its class name.
                if (getActivity() != null)
                    Utility.SERVER_ERROR(call, t, getActivity().getLocalClassName(), "getInsurancePolicy");
            }
        });
    }
}
