/*
 * Shows a three-column grid of reparation states for one service of an order and lets the user
 * link or unlink each state on the server. The states are loaded with the order id and the service
 * id. Checking a state posts an add request and then reloads the list. Unchecking posts a delete
 * for that state's link, unless it is the last linked state: then the user is asked to confirm,
 * and the whole order service item is deleted. Add and delete responses change the ServiceItem
 * passed to newInstance, which goes back to the listener with its position when the dialog closes.
 */
package com.teltevo.tallerbike.dialog.straighteningPainting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.teltevo.tallerbike.callback.StraighteningPainting.OnDialogServiceReparationState;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.model.straighteningPainting.ServiceReparationState;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogServiceReparationState extends DialogFragment implements OnAdapterServiceReparationState, View.OnClickListener {
    /**
     * index is the service's position in the caller's list; it is only handed back to the listener
     * on dismiss.
     */
    private int order_id, index;
    /**
     * The add and delete callbacks write this object's order item id, repair flags, totals, price
     * id and status, so the listener receives it in its edited form.
     */
    private ServiceItem serviceItem;
    /**
     * Optional; when it is null, closing the dialog notifies no one.
     */
    private OnDialogServiceReparationState listener;

    private RecyclerView rv_items;
    private ImageButton ibtn_ok;
    private ProgressWheel pw_loading;

    /**
     * Shared with the adapter and refilled in place. A state counts as linked while its
     * reparation_state_id is nonzero.
     */
    private ArrayList<ServiceReparationState> item;
    private AdapterServiceReparationState adapter;
    /**
     * Replaced on each showDialog call, so hiddenDialog can only close the most recent one.
     */
    private ProgressDialog pd_dialog;

    /**
     * The values travel in the fragment's arguments under the keys "order_id", "item" and
     * "position", which onCreate reads back.
     */
    public static DialogServiceReparationState newInstance(int order_id, ServiceItem service, int index) {
        DialogServiceReparationState dialog = new DialogServiceReparationState();
        Bundle args = new Bundle();
        args.putInt("order_id", order_id);
        args.putSerializable("item", service);
        args.putInt("position", index);
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults: zero ids and a null serviceItem.
        if (getArguments() != null) {
            order_id = getArguments().getInt("order_id");
            serviceItem = (ServiceItem) getArguments().getSerializable("item");
            index = getArguments().getInt("position");
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Builds the view, binds the adapter to the shared list and starts the first load before
        // the dialog is created. The load callback touches only the list and the views held in
        // fields.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams")
        View v = inflater.inflate(R.layout.dialog_service_reparation_state, null, false);
        builder.setView(v);
        builder.setCancelable(false);
        // The fragment's own cancelable flag governs the dialog it shows, so it is set in addition
        // to the builder's flag.
        setCancelable(false);
        // Routes the dialog's close to this fragment's onDismiss, which reports to the listener.
        builder.setOnDismissListener(this);

        ibtn_ok = v.findViewById(R.id.ibtn_ok);

        rv_items = v.findViewById(R.id.rv_items);
        pw_loading = v.findViewById(R.id.pw_loading);

        item = new ArrayList<>();
        adapter = new AdapterServiceReparationState(item, this);

        rv_items.setAdapter(adapter);
        // With three columns, seven states fill three rows, and the last row holds one.
        rv_items.setLayoutManager(new GridLayoutManager(getContext(), 3));

        ibtn_ok.setOnClickListener(this);
        get_service_reparation_state();

        return builder.create();
    }


    /**
     * Shows the wheel and hides it again in every path. On an HTTP error or a failure, the current
     * list and grid stay as they were.
     */
    void get_service_reparation_state() {
        pw_loading.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().get_service_reparation_state(Config.getToken(), order_id, serviceItem.getId()).enqueue(new Callback<ArrayList<ServiceReparationState>>() {
            @Override
            public void onResponse(Call<ArrayList<ServiceReparationState>> call, Response<ArrayList<ServiceReparationState>> response) {

                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {
                    assert response.body() != null;

                    // Clearing and refilling the same list keeps the reference the adapter holds;
                    // assigning a new list would leave the adapter showing the old one.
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
        // Store access variables for window and blank point
        Window window = getDialog().getWindow();
        Point size = new Point();
        // Store dimensions of the screen in `size`
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        // Set the width of the dialog proportional to 80% of the screen width
        window.setLayout((int) (size.x * 0.80), WindowManager.LayoutParams.WRAP_CONTENT);
        // Clearing both flags lets the dialog window take focus and work with the soft keyboard.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.dialogDismiss(serviceItem, index);
        }

        try {
            dismiss();
            onDestroy();
        } catch (Exception e) {
        }
    }

    public void setDialogDismissListener(OnDialogServiceReparationState listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position) {
        if (isChecked) {
//            Add order service item
            onAddReparation(item.get(position).getId());
        } else {
//            Verify data order item
            int countService = 0;

            for (ServiceReparationState state : item) {
                if (state.getReparation_state_id() != 0) {
                    countService += 1;
                }
            }

            if (countService == 1) {
                showDialogConfirmDeleteServiceItemData(position);
            } else {
//            Delete order service item
                onDeleteReparation(item.get(position).getReparation_state_id(), position);
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibtn_ok) {
            // dismiss() closes the dialog, which runs onDismiss and notifies the listener.
            dismiss();
        }
    }

    /**
     * Posts the order id, service id, user id and state id with the fixed arguments true, false
     * and 1. The answer is an integer that the code treats as the order item id.
     */
    public void onAddReparation(int reparation_state_id) {
        this.showDialog();
        ApiAdapter.getApi().addOrderServiceStraighteningPainting(Config.getToken(), order_id,
                serviceItem.getId(), Config.getUserId(), reparation_state_id, true, false, 1).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {
                    assert response.body() != null;
                    if (response.body() != 0) {
                        int item_id = response.body();

                        // A negative answer passes the nonzero check above but is dropped here.
                        // Zero or negative answers change nothing locally.
                        if (item_id > 0) {
                            serviceItem.setOrder_item_id(item_id);
                            serviceItem.setIs_repair(true);
                            serviceItem.setIs_observation(false);
                            // The answer is the order item's id, not the new link's: the states
                            // are read again to learn it.
                            get_service_reparation_state();
                        }
                    }
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "onAddReparation");
                }

                // Reached after success and after an HTTP error alike, so the progress dialog
                // never stays open after a response.
                hiddenDialog();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "onAddReparation");
                hiddenDialog();
            }
        });
    }


    /**
     * Unlinks a state by its id.
     */
    public void onDeleteReparation(int reparation_state_id,final int position) {
        // Takes the link id (reparation_state_id), not the state id. On success only the local
        // row's link id is set to zero, and the adapter is not told.
        this.showDialog();
        ApiAdapter.getApi().deleteOrderServiceStraighteningPainting(Config.getToken(), reparation_state_id).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {
                    // After this, the row no longer counts as linked in onCheckedChanged's tally.
                    item.get(position).setReparation_state_id(0);
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "onDeleteReparation");
                }

                hiddenDialog();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                hiddenDialog();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "onDeleteReparation");
            }
        });
    }


    /**
     * Deletes the whole order item by serviceItem's order item id. Only an answer of 1 counts as
     * success. Then the row is marked unlinked, and serviceItem gets order item 0, zero totals,
     * price id -1, no repair and pending status.
     */
    private void deleteOrderService(final int position) {
//        Delete order service
        this.showDialog();
        ApiAdapter.getApi().deleteOrderServiceItemJob(Config.getToken(), serviceItem.getOrder_item_id()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {
                    assert response.body() != null;

                    if (response.body() == 1) {
                        item.get(position).setReparation_state_id(0);

                        serviceItem.setOrder_item_id(0);
                        serviceItem.setTotal_mechanics(0);
                        serviceItem.setTotal_products(0);
                        serviceItem.setPrice_id(-1);
                        serviceItem.setIs_repair(false);
                        serviceItem.setStatus(ServiceItem.STATUS_PENDING);
                    }
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "deleteOrderService");
                }

                hiddenDialog();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                hiddenDialog();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "deleteOrderService");
            }
        });
    }


    //    Dialog to confirm delete service
    private void showDialogConfirmDeleteServiceItemData(final int position) {
        // Asks before removing the last linked state, because that removes the service's order
        // item and its data.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.existing_data_for_service_item_title);
        builder.setIcon(R.drawable.exclamation);
        builder.setMessage(R.string.existing_data_for_service_item_message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // position is the row whose checkbox was just unchecked;
                        // deleteOrderService zeroes its link id on success.
                        deleteOrderService(position);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Cancel rebinds the row from data that still holds the nonzero link id.
                        adapter.notifyItemChanged(position);
                    }
                });
        // Create the AlertDialog
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    //    Loading
    private void showDialog() {
        // Not cancelable, so it stays up until hiddenDialog runs from a request callback.
        pd_dialog = new ProgressDialog(getContext());
        pd_dialog.setTitle(getResources().getString(R.string.title_saving_changes));
        pd_dialog.setMessage(getResources().getString(R.string.message_saving_changes));
        pd_dialog.setCancelable(false);
        pd_dialog.show();
    }

    private void hiddenDialog() {
        // The guard makes the call harmless when no progress dialog was created or it is already
        // closed.
        if (pd_dialog != null && pd_dialog.isShowing()) {
            pd_dialog.dismiss();
        }
    }
}
