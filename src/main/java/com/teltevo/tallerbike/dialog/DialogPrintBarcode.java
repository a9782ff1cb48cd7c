/*
 * Prints barcode labels for one product on a printer chosen from a list fetched from the server.
 * newInstance stores the Product; onCreateDialog shows its name, code, quantity and price,
 * restores the show-price switch from preferences and starts getPrinter. getPrinter fills the
 * items list that AdapterPrinterChoose displays. A row tap reaches onClickPrinter, which moves the
 * selection flag and sets printer. btn_print then runs PrinterTagTSC.print on a worker thread
 * while a progress dialog is shown, and the dismissal is posted back to the main thread. Toggling
 * the switch saves its state so the next dialog starts with it.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.PrinterListActivity;
import com.teltevo.tallerbike.adapter.printer.AdapterPrinterChoose;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.callback.printer.OnAdapterPrinterChoose;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.printer.PrinterDevice;
import com.teltevo.tallerbike.model.product.Product;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PreferenceUtil;
import com.teltevo.tallerbike.utility.Utility;
import com.teltevo.tallerbike.utility.printer.PrinterTagTSC;
import com.google.android.material.textfield.TextInputEditText;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogPrintBarcode extends DialogFragment
        implements
        View.OnClickListener,
        OnAdapterPrinterChoose,
        CompoundButton.OnCheckedChangeListener {

    // region PRIVATE MEMBERS

    private ImageButton ibtn_cancel, ibtn_save;
    private TextInputEditText txt_quantity;
    private TextView txt_name, txt_code, tv_price;
    private Button btn_add_printer, btn_print;
    private ProgressDialog pd_loading;
    private ProgressWheel pw_loading;
    private LinearLayout ly_alert;
    private RecyclerView rv_list;
    private LinearLayoutManager layoutManager;
    private AdapterPrinterChoose adapter;
    private SwitchCompat sw_show_price;

    private Product product;
    private ArrayList<PrinterDevice> items;
    /**
     * Set to a placeholder in onCreateDialog and replaced by onClickPrinter; btn_print refuses to
     * print while its id is 0.
     */
    private PrinterDevice printer;
    private boolean isShowPrice;
    /**
     * Index of the row whose isSelected flag is 1, so onClickPrinter can clear it; starts at 0.
     */
    private int lastSelect;

    // endregion

    // region CONSTRUCTORS

    public DialogPrintBarcode() {

    }

    public static DialogPrintBarcode newInstance(Product product) {
        DialogPrintBarcode barcode = new DialogPrintBarcode();
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", product);
        barcode.setArguments(bundle);
        return barcode;
    }

    // endregion

    // region LIFECYCLE

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            product = (Product) getArguments().getSerializable("product");
        }

        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_print_barcode, null);
        builder.setView(view);
        printer = new PrinterDevice();
        // The dialog width is 60% of the screen width, e.g. 1080 px gives 648 px.
        final int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.60);
        AlertDialog dialog = builder.create();

        final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        // The width is applied after show(), and the height is kept from the window attributes
        // read above.
        dialog.show();

        dialog.getWindow()
                .setLayout(width, params.height);

        // region FIND VIEW BY ID
        isShowPrice = PreferenceUtil.readIntegerFromPreferences("show_price") == 1;
        lastSelect = 0;

        ibtn_cancel = view.findViewById(R.id.ibtn_cancel);
        ibtn_save = view.findViewById(R.id.ibtn_save);
        txt_quantity = view.findViewById(R.id.txt_quantity);
        txt_name = view.findViewById(R.id.txt_name);
        txt_code = view.findViewById(R.id.txt_code);
        pw_loading = view.findViewById(R.id.pw_loading);
        btn_print = view.findViewById(R.id.btn_print);
        rv_list = view.findViewById(R.id.rv_list);
        sw_show_price = view.findViewById(R.id.sw_show_price);
        tv_price = view.findViewById(R.id.tv_price);
        ly_alert = view.findViewById(R.id.ly_alert);
        btn_add_printer = view.findViewById(R.id.btn_add_printer);
        // endregion

        items = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getContext());
        adapter = new AdapterPrinterChoose(items, this);

        rv_list.setAdapter(adapter);
        rv_list.setLayoutManager(layoutManager);

        // region SET INFO
        txt_name.setText(product.getName());
        txt_code.setText(product.getBar_code());
        // Prefills the label count with the product quantity, formatted by NUMBER_FORMAT_0.
        txt_quantity.setText(PatternFormatUtility.NUMBER_FORMAT_0(product.getQuantity()));
        tv_price.setText(PatternFormatUtility.CURRENCY_FORMAT(product.getPrice()));
        // The state is restored before the listener is attached below, so it does not fire
        // onCheckedChanged or rewrite the preference.
        sw_show_price.setChecked(isShowPrice);
        // endregion

        // region ON CLICK
        ibtn_cancel.setOnClickListener(this);
        ibtn_save.setOnClickListener(this);
        btn_print.setOnClickListener(this);
        btn_add_printer.setOnClickListener(this);
        sw_show_price.setOnCheckedChangeListener(this);
        // endregion

        getPrinter();

        return dialog;
    }

    // endregion

    // region ON CLICK

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_printer:
                // Opens the printer list and closes this dialog. Printers added there only appear
                // once a new dialog fetches the list again.
                startActivity(
                        new Intent(
                                getContext(),
                                PrinterListActivity.class));
                dismiss();
                break;
            case R.id.btn_print:
                // An id of 0 means no row has been tapped yet, so a message asks the user to pick
                // one and nothing is printed.
                if (printer.getId() == 0) {
                    Utility.SHOW_MESSAGE_OK(btn_print, R.string.select_printer);
                    return;
                }

                showProgressDialog(R.string.printing, R.string.a_moment_while_printing);

                // These values are copied on the main thread, so the worker reads neither views
                // nor fields that a later tap or switch toggle may change while it prints.
                final PrinterDevice selected = printer;
                final String quantity = txt_quantity.getText().toString();
                final boolean showPrice = isShowPrice;
                new Thread(() -> {
                    PrinterTagTSC.print(
                            selected,
                            product.getName(),
                            PatternFormatUtility.CURRENCY_FORMAT(product.getPrice()),
                            product.getUnit_type_name() + "",
                            product.getBar_code(),
                            Utility.GET_INTEGER_NUMBER(quantity),
                            showPrice);

                    // The progress dialog is a UI object, so its dismissal is posted to the main
                    // looper instead of being run on the worker.
                    new Handler(Looper.getMainLooper()).post(this::dismissProgressDialog);
                }).start();
                break;
            case R.id.ibtn_cancel:
            // The cancel and save buttons both just close the dialog; printing happens only
            // through btn_print.
            case R.id.ibtn_save:
                dismiss();
                break;
        }
    }

    // endregion

    // region METHODS

    public void showProgressDialog(int title, int mes) {
        // Each call builds a new ProgressDialog and replaces the reference that
        // dismissProgressDialog uses.
        pd_loading = new ProgressDialog(getContext());
        pd_loading.setTitle(title);
        pd_loading.setMessage(getResources().getString(mes));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    public void dismissProgressDialog() {
        // Does nothing when no progress dialog was created or it is already closed.
        if (pd_loading != null && pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
    }

    // endregion

    // region LIFECYCLE METHODS

    @Override
    public void onResume() {
        super.onResume();
        // Let the quantity field take focus and show the keyboard
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    // endregion

    // region ON PRINTER

    @Override
    public void onClickPrinter(int position) {
        // Moves the flag, e.g. with lastSelect 0 and a tap on row 2: row 0 gets 0, row 2 gets 1,
        // lastSelect becomes 2. Tapping the selected row sets it to 0 and then back to 1.
        printer = items.get(position);
        items.get(lastSelect).setIsSelected(0);
        items.get(position).setIsSelected(1);
        lastSelect = position;
        // A full refresh redraws both the old and the new row.
        adapter.notifyDataSetChanged();
    }

    // endregion

    // region WEB SERVICES

    private void getPrinter() {
        pw_loading.setVisibility(View.VISIBLE);

        ApiAdapter.getApi()
                .getPrinter(
                        Config.getToken(),
                        Config.getUserId(),
                        3)
                .enqueue(new Callback<ArrayList<PrinterDevice>>() {
                    @Override
                    public void onResponse(Call<ArrayList<PrinterDevice>> call, Response<ArrayList<PrinterDevice>> response) {
                        Utility.LOG(call, response.body());

                        // On success the shared list is replaced in place; ly_alert is shown only
                        // when the server returns no printers.
                        if (response.isSuccessful()) {
                            items.clear();
                            items.addAll(response.body());
                            adapter.notifyDataSetChanged();

                            ly_alert.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
                        } else {
                            // On an error response the list keeps its previous contents.
                            Utility.SERVER_ERROR(call, response, getClass().getName(), "getPrinter");
                        }

                        // The spinner is hidden on both the success and the error-response path.
                        pw_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<ArrayList<PrinterDevice>> call, Throwable t) {
                        pw_loading.setVisibility(View.GONE);
                        Utility.SERVER_ERROR(call, t, getClass().getName(), "getPrinter");
                    }
                });
    }

    // endregion

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sw_show_price:
                isShowPrice = isChecked;
                // Stored as 1 or 0, which matches the == 1 test used when the dialog is built.
                PreferenceUtil.saveIntegerToPreferences("show_price", isChecked ? 1 : 0);
                break;
        }
    }
}
