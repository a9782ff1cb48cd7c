/*
 * Lists the Bluetooth devices given at creation and reports which one the user picks. The devices
 * travel in the fragment arguments, are read in onCreate and handed to an AdapterBluetooth inside
 * a RecyclerView. The adapter calls back onAdapertBluetooth with the tapped row's position, which
 * goes to the listener set through setListener before the dialog closes. The cancel button closes
 * it with no callback.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.printer.AdapterBluetooth;
import com.teltevo.tallerbike.callback.printer.OnAdapertBluetooth;
import com.teltevo.tallerbike.callback.printer.OnDialogBluetoothDevice;
import com.teltevo.tallerbike.custom.manager.WrappingLinearLayoutManager;

import java.util.ArrayList;

public class DialogBluetoothDevice extends DialogFragment implements View.OnClickListener, OnAdapertBluetooth {

    private RecyclerView rv_list;
    private WrappingLinearLayoutManager lay_manager;
    private AdapterBluetooth adapter;

    private ImageButton ibtn_cancel;

    private ArrayList<BluetoothDevice> items;

    private OnDialogBluetoothDevice listener;

    /**
     * A public no-argument constructor lets the framework recreate the fragment, so data must come
     * through the arguments from newInstance.
     */
    public DialogBluetoothDevice() {
    }

    /**
     * BluetoothDevice is Parcelable, so keeping the list in the arguments brings it back when the
     * fragment is recreated.
     */
    public static DialogBluetoothDevice newInstance(ArrayList<BluetoothDevice> items) {
        DialogBluetoothDevice dfragment = new DialogBluetoothDevice();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("items", items);
        dfragment.setArguments(bundle);
        return dfragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            items = getArguments().getParcelableArrayList("items");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bluetooth, null, false);
        /*Set View*/
        builder.setView(view);
        /*Getting components*/
        rv_list = view.findViewById(R.id.rv_list);
        lay_manager = new WrappingLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        rv_list.setLayoutManager(lay_manager);
        // The adapter gets this fragment as its click callback, which ties row taps to
        // onAdapertBluetooth.
        adapter = new AdapterBluetooth(items, this);
        rv_list.setAdapter(adapter);
        ibtn_cancel = view.findViewById(R.id.ibtn_cancel);
        ibtn_cancel.setOnClickListener(this);


        return builder.create();
    }

    @Override
    public void onClick(View view) {
        //cancel
        if (view.getId() == R.id.ibtn_cancel) {
            dismiss();
        }
    }

    public void setListener(OnDialogBluetoothDevice listener) {
        this.listener = listener;
    }

    @Override
    public void onAdapertBluetooth(int position) {
        // The listener is not kept across recreation. Without it a pick only closes the dialog.
        // position is passed on exactly as the adapter reports it.
        if (listener != null) {
            listener.onDialogBluetoothDevice(position);
        }
        dismiss();
    }
}
