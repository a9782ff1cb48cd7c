/*
 * Shows a three-column grid of reparation states for a proforma item, loaded once by the proforma
 * item's id. The user's choices are kept only locally: a checkbox change sets that state's
 * is_select to 1 or 0. No write request is sent from here. When the dialog closes, the state list
 * is stored on the ProformaItem, which goes to the listener with its index.
 */
package com.teltevo.tallerbike.dialog.straighteningPainting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.straighteningPainting.AdapterServiceReparationState;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.callback.StraighteningPainting.OnAdapterServiceReparationState;
import com.teltevo.tallerbike.callback.StraighteningPainting.OnDialogServiceReparationStateProforma;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.proforma.ProformaItem;
import com.teltevo.tallerbike.model.straighteningPainting.ServiceReparationState;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogServiceReparationStateProforma extends DialogFragment implements OnAdapterServiceReparationState, View.OnClickListener {
    /**
     * Position of the proforma item in the caller's list; it is only passed back to the listener.
     */
    private int  index;
    /**
     * Read from the arguments; it receives the selected states when the dialog closes.
     */
    private ProformaItem proformaItem;
    private OnDialogServiceReparationStateProforma listener;

    private RecyclerView rv_items;
    private ImageButton ibtn_ok;

    /**
     * Shared with the adapter; its is_select values are the selection handed back on dismiss.
     */
    private ArrayList<ServiceReparationState> item;
    private AdapterServiceReparationState adapter;

    /**
     * Takes no order id, since the states are looked up by the proforma item alone.
     */
    public static DialogServiceReparationStateProforma newInstance( ProformaItem proformaItem, int index) {
        DialogServiceReparationStateProforma dialog = new DialogServiceReparationStateProforma();
        Bundle args = new Bundle();
        args.putSerializable("item", proformaItem);
        args.putInt("position", index);
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            proformaItem = (ProformaItem) getArguments().getSerializable("item");
            index = getArguments().getInt("position");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams")
        View v = inflater.inflate(R.layout.dialog_service_reparation_state, null, false);
        builder.setView(v);
        builder.setCancelable(false);
        // Routes every close, including the one from ibtn_ok, through onDismiss, which saves the
        // list.
        builder.setOnDismissListener(this);

        ibtn_ok = v.findViewById(R.id.ibtn_ok);

        rv_items = v.findViewById(R.id.rv_items);

        item = new ArrayList<>();
        adapter = new AdapterServiceReparationState(item, this);

        rv_items.setAdapter(adapter);
        rv_items.setLayoutManager(new GridLayoutManager(getContext(), 3));

        ibtn_ok.setOnClickListener(this);
        get_service_reparation_state();

        return builder.create();
    }


    /**
     * No loading indicator is shown. On an HTTP error or a failure the list stays empty, so
     * closing the dialog stores an empty list on proformaItem.
     */
    void get_service_reparation_state() {
        ApiAdapter.getApi().get_proform_service_reparation_state(Config.getToken(),  proformaItem.getId()).enqueue(new Callback<ArrayList<ServiceReparationState>>() {
            @Override
            public void onResponse(Call<ArrayList<ServiceReparationState>> call, Response<ArrayList<ServiceReparationState>> response) {

                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {
                    assert response.body() != null;

                    // Refilled in place so the adapter keeps seeing the same list object.
                    item.clear();
                    item.addAll(response.body());
                    adapter.notifyDataSetChanged();

                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "get_service_reparation_state");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ServiceReparationState>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "get_service_reparation_state");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        super.onResume();
        // Store access variables for window and blank point
        Window window = getDialog().getWindow();
        Point size = new Point();
        // Store dimensions of the screen in `size`
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        // Set the width of the dialog proportional to 80% of the screen width
        window.setLayout((int) (size.x * 0.80), WindowManager.LayoutParams.WRAP_CONTENT);
        // Clearing these flags lets the dialog window take focus and use the soft keyboard.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }



    @Override
    public void onDismiss(DialogInterface dialog) {
        // This override saves the states, notifies the listener and closes the fragment. Any
        // exception it raises is ignored.
        try {
            // Runs before dismiss(), so the listener gets the proforma item while the fragment is
            // still attached.
            onDismiss();
            dismiss();
            onDestroy();
        } catch (Exception e) {
        }
    }

    /**
     * Hands the adapter's list, with its is_select values, to proformaItem, and then reports it
     * with its index.
     */
    private void onDismiss() {
        proformaItem.setReparation_states(item);

        if (listener != null) {
            listener.dialogDismissServiceReparationStateProforma(proformaItem, index);
        }
    }

    public void setDialogDismissListener(OnDialogServiceReparationStateProforma listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position) {
        // Example: checking the row at position 2 sets only that state's is_select to 1. The grid
        // is not redrawn and nothing is sent.
        item.get(position).setIs_select(isChecked?1:0);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibtn_ok) {
            // Closing the dialog runs onDismiss, which saves the selection and notifies the
            // listener.
            dismiss();
            onDestroy();
        }
    }


}
