/*
 * Shows a three-column grid of reparation states for a service that belongs to a proforma. The
 * states are loaded by the service's proforma item id, and the user's choices are kept locally in
 * each state's is_select. When a change leaves no state selected and the service already has a
 * proforma item, the user is asked whether to delete the service. Yes sets isDelete; No selects
 * the state again. On close, the list replaces the service's states, and the listener receives the
 * service, its index and isDelete. No write request is sent from here.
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
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.model.straighteningPainting.ServiceReparationState;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogServiceReparationStateProformaStraightening extends DialogFragment implements OnAdapterServiceReparationState, View.OnClickListener {
    /**
     * Position of the service in the caller's list; it is only passed back to the listener.
     */
    private int  index;
    /**
     * Receives the final state list on dismiss.
     */
    private ServiceItem serviceItem;
    private OnDialogServiceReparationStateProforma listener;

    private RecyclerView rv_items;
    private ImageButton ibtn_ok;

    /**
     * Visible only while the state list is loading.
     */
    private ProgressWheel pw_loading;
    /**
     * Shared with the adapter; the is_select values in it are the user's selection.
     */
    private ArrayList<ServiceReparationState> item;
    private AdapterServiceReparationState adapter;
    /**
     * True only after the user answers Yes to the delete question. Any later checkbox change sets
     * it back to false, so the flag follows the last answer.
     */
    private boolean isDelete;

    /**
     * The arguments use the keys "item" and "position", which onCreate reads back.
     */
    public static DialogServiceReparationStateProformaStraightening newInstance(ServiceItem serviceItem, int index) {
        DialogServiceReparationStateProformaStraightening dialog = new DialogServiceReparationStateProformaStraightening();
        Bundle args = new Bundle();
        args.putSerializable("item", serviceItem);
        args.putInt("position", index);
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            serviceItem = (ServiceItem) getArguments().getSerializable("item");
            index = getArguments().getInt("position");
        }
        // Each new fragment starts with no deletion requested.
        isDelete=false;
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
        // Routes every close, including the one from ibtn_ok, through onDismiss, which stores the
        // list and notifies the listener.
        builder.setOnDismissListener(this);

        ibtn_ok = v.findViewById(R.id.ibtn_ok);

        rv_items = v.findViewById(R.id.rv_items);
        pw_loading = v.findViewById(R.id.pw_loading);

        item = new ArrayList<>();
        adapter = new AdapterServiceReparationState(item, this);

        rv_items.setAdapter(adapter);
        rv_items.setLayoutManager(new GridLayoutManager(getContext(), 3));

        ibtn_ok.setOnClickListener(this);
        get_service_reparation_state();

        return builder.create();
    }


    /**
     * Shows the wheel and hides it on every path. On an HTTP error or a failure the list stays
     * empty, and an empty list is what closing stores.
     */
    void get_service_reparation_state() {
        pw_loading.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().get_proform_service_reparation_state(Config.getToken(),  serviceItem.getProform_item_id()).enqueue(new Callback<ArrayList<ServiceReparationState>>() {
            @Override
            public void onResponse(Call<ArrayList<ServiceReparationState>> call, Response<ArrayList<ServiceReparationState>> response) {

                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {
                    assert response.body() != null;

                    // Refilled in place, so the adapter's reference stays valid.
                    item.clear();
                    item.addAll(response.body());
                    adapter.notifyDataSetChanged();

                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "get_service_reparation_state");
                }

                pw_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<ServiceReparationState>> call, Throwable t) {
                pw_loading.setVisibility(View.GONE);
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
        // Stores the states and notifies the listener before the fragment is torn down.
        onDismiss();
        onDestroy();
    }

    private void onDismiss() {
        // The check skips clearing when the service has no state list yet.
        if(serviceItem.getReparation_states()!=null)
            serviceItem.getReparation_states().clear();

        serviceItem.setReparation_states(item);


        if (listener != null) {
            // isDelete tells the caller whether the user confirmed removing the service.
            listener.dialogDismissServiceReparationStateProforma(serviceItem, index, isDelete);
        }
    }

    public void setDialogDismissListener(OnDialogServiceReparationStateProforma listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, final int position) {
        item.get(position).setIs_select(isChecked ? 1 : 0);
        // Any new change cancels an earlier Yes, until the question is asked and answered again.
        isDelete=false;


        // Counts the selected states after this change. Example: only the first of three is
        // selected; unchecking it gives 0.
        int sizeStates=0;
        for(ServiceReparationState state: item){
            if(state.getIs_select()==1)
                sizeStates++;
        }

        // With the count at 0, the question appears only for a service already stored on the
        // proforma (nonzero proforma item id). For a service with id 0, all states may be cleared
        // without asking.
        if(sizeStates==0 && serviceItem.getProform_item_id()!=0){
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setTitle(R.string.delete);
            builder.setIcon(R.drawable.exclamation);
            builder.setMessage(R.string.you_are_sure_you_want_to_delete_the_service).setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Yes leaves every state unselected and keeps this dialog open; the caller
                    // learns of the deletion through isDelete on close.
                    isDelete = true;
                }
            }).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // No selects this state again and redraws its row, so at least one state stays
                    // selected.
                    item.get(position).setIs_select(1);
                    adapter.notifyItemChanged(position);
                    isDelete = false;
                }
            });
            // Create the AlertDialog
            builder.create();
            builder.setCancelable(false);
            builder.show();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibtn_ok) {
            // Closing runs onDismiss, which hands the states and isDelete to the listener.
            dismiss();
        }
    }


}
