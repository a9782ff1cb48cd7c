/*
 * Shows a service item's formatted price next to a payment text field in a dialog sized to half
 * the display width. newInstance packs the item, child position and order id into the arguments
 * Bundle. onCreate reads them back before onCreateDialog runs, so service_item has to be present
 * when the price label is built. A listener can be attached through setOnListener. onClick reacts
 * to the cancel button by dismissing the dialog.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.OnDialogSetMechanicPayment;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.utility.PatternFormatUtility;

public class DialogSetMechanicPayment extends DialogFragment implements View.OnClickListener  {

    private OnDialogSetMechanicPayment listener;
    private ServiceItem service_item;
    private int order_id;
    private int position;
    private int user_id;

    /// Views
    private ImageButton ibtn_cancel;
    private ImageButton ibtn_ok;

    private TextView tv_price;
    private EditText txt_payment;

    /**
     * The inputs go into the arguments Bundle rather than plain fields, so the framework can
     * rebuild the fragment with the same values after recreation. putSerializable requires
     * ServiceItem to be Serializable.
     */
    public static DialogSetMechanicPayment newInstance(ServiceItem service_item, int position, int order_id)
    {
        DialogSetMechanicPayment fragment  = new DialogSetMechanicPayment();

        Bundle args = new Bundle();
        args.putSerializable("item", service_item);
        args.putInt("child_position", position);
        args.putInt("order_id", order_id);

        fragment.setArguments(args);

        return  fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the fragment was made without newInstance, position and order_id stay 0 and
        // service_item stays null.
        if(getArguments() != null)
        {
            // These keys must match the ones written in newInstance: "child_position", "order_id"
            // and "item".
            position = getArguments().getInt("child_position");
            order_id = getArguments().getInt("order_id");
            service_item = (ServiceItem) getArguments().getSerializable("item");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The view is inflated with a null parent because the AlertDialog supplies its own
        // container once setView is called.
        View view = inflater.inflate(R.layout.dialog_set_mechanic_payment, null, false);
        builder.setView(view);

        ibtn_cancel = view.findViewById(R.id.ibtn_cancel);
        ibtn_ok = view.findViewById(R.id.ibtn_ok);

        tv_price =  view.findViewById(R.id.tv_price);

        txt_payment = view.findViewById(R.id.txt_payment);
        txt_payment.addTextChangedListener(textWatcher());

        ibtn_cancel.setOnClickListener(this);
        ibtn_ok.setOnClickListener(this);

        // The label is the service_price resource text, a single space, then the item's price as
        // formatted by CURRENCY_FORMAT.
        tv_price.setText(String.format("%s %s",
                getResources().getString(R.string.service_price),
                PatternFormatUtility.CURRENCY_FORMAT(service_item.getPrice())));

        return builder.create();
    }

    private TextWatcher textWatcher()
    {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    public void setOnListener(OnDialogSetMechanicPayment listener)
    {
        this.listener = listener;
    }

    /**
     * The size is set in onResume because the dialog's window exists only after onCreateDialog has
     * returned. Setting it here also applies it over the width the AlertDialog was first shown
     * with.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        Window dialogWindow = getDialog().getWindow();
        Point size = new Point();

        WindowManager windowManager = dialogWindow.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getSize(size);

        // Example: on a display 1080 pixels wide, the window is set to 540 pixels wide, and its
        // height follows the content. The cast truncates odd widths, so 1081 also gives 540.
        int width = size.x;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setLayout((int)(width * 0.5), height);
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.ibtn_cancel)
            dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
    }
}
