/*
 * Lets the user edit the exoneration details of either an invoice or a repair order, then passes
 * the entered values to a listener when OK is pressed. The two factory methods store the record
 * and a mode flag in the arguments, and onCreate reads them back before onCreateDialog fills the
 * form from whichever record the mode selects. The configured country id decides which fields
 * show, whether document types are fetched from the API, and which fields isValidate requires. The
 * fields documentType and date start from the record and are later changed by a spinner pick, the
 * API reply or the date picker. Call setListener before OK is pressed, or the values are not
 * delivered.
 */
package com.teltevo.tallerbike.dialog.pos;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.OnDialogExoneration;
import com.teltevo.tallerbike.callback.schedule.OnDialogChooseDateTime;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogChooseDateTime;
import com.teltevo.tallerbike.dialog.DialogHelper;
import com.teltevo.tallerbike.model.electronicBilling.DocumentType;
import com.teltevo.tallerbike.model.invoice.Invoice;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.teltevo.tallerbike.utility.PatternFormatUtility.GET_DATE_FORMAT_US_12;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.NUMBER_FORMAT;
import static com.teltevo.tallerbike.utility.Utility.IS_EMPTY_OR_NULL;
import static com.teltevo.tallerbike.utility.Utility.SHOW_MESSAGE_OK;

/**
 * The fragment is the click listener for the OK, cancel, date and help views, and it also receives
 * the date chosen in DialogChooseDateTime.
 */
public class DialogExoneration extends DialogFragment implements View.OnClickListener, OnDialogChooseDateTime {

    private TextInputLayout tvl_number_document, tvl_exonerated;
    private TextInputEditText tv_number_document;
    private BetterSpinner sp_documente_type;
    private TextInputEditText tv_company_name;
    private TextInputEditText tv_date;
    private TextInputEditText tv_percentage;
    private TextInputEditText tv_exonerated;
    private ImageButton ibtn_cancel, ibtn_ok, ibtn_help;
    /**
     * Only one of invoice and order is filled, depending on how the dialog was created; the other
     * stays null.
     */
    private Invoice invoice;
    private RepairOrder order;
    private OnDialogExoneration listener;
    private ProgressWheel pw_loading;
    private LinearLayout ly_documente_type;
    /**
     * Holds the date that OK delivers.
     */
    private Date date;
    /**
     * option is 10 for an invoice and 9 for an order, as set by the factories. documentType holds
     * the selected document type id.
     */
    private int option, documentType;
    private ArrayAdapter<DocumentType> adapter;
    /**
     * The adapter and the spinner click handler both read this list, and the API reply later fills
     * it in place.
     */
    private ArrayList<DocumentType> itemsDocumentType;

    /**
     * Invoice mode uses the "item" key and OPTION 10; onCreate reads both back.
     */
    public static DialogExoneration newInstance(Invoice invoice) {
        Bundle args = new Bundle();
        args.putSerializable("item", invoice);
        args.putInt("OPTION", 10);
        DialogExoneration f = new DialogExoneration();
        f.setArguments(args);
        return f;
    }

    /**
     * Order mode uses OPTION 9, and every check for option == 10 sends this mode to the order
     * branches.
     */
    public static DialogExoneration newInstance(RepairOrder order) {
        Bundle args = new Bundle();
        args.putSerializable("order", order);
        args.putInt("OPTION", 9);
        DialogExoneration f = new DialogExoneration();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Both keys are read, and the key that the factory did not put yields null.
            invoice = (Invoice) getArguments().getSerializable("item");
            order = (RepairOrder) getArguments().getSerializable("order");
            option = getArguments().getInt("OPTION");
        }
        // Not cancelable, so pressing back or touching outside does not close it; only the OK and
        // cancel buttons dismiss it.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_exoneration, null, false);
        builder.setView(view);
        // Width is 80 percent of the screen width: on a 1080 px screen, 0.80 × 1080 gives 864. It
        // is applied after show(), and the height the window already has is kept.
        final int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
        final AlertDialog alertDialog = builder.create();
        WindowManager.LayoutParams wlp = alertDialog.getWindow().getAttributes();
        alertDialog.show();
        alertDialog.getWindow().setLayout(width, wlp.height);
        // The list is created empty before documentType() binds the spinner to it. It is filled
        // only in the country 47 branch.
        itemsDocumentType = new ArrayList<>();
        // Taken from the record first, so OK still delivers the stored type if the user never
        // picks one.
        if (option == 10)
            documentType = invoice.getDocument_type();
        else
            documentType = order.getDocument_type();
        ibtn_cancel = (ImageButton) view.findViewById(R.id.ibtn_cancel);
        ibtn_ok = (ImageButton) view.findViewById(R.id.ibtn_ok);
        sp_documente_type = (BetterSpinner) view.findViewById(R.id.sp_documente_type);
        tv_number_document = (TextInputEditText) view.findViewById(R.id.tv_number_document);
        tv_company_name = (TextInputEditText) view.findViewById(R.id.tv_company_name);
        tv_date = (TextInputEditText) view.findViewById(R.id.tv_date);
        tv_percentage = (TextInputEditText) view.findViewById(R.id.tv_percentage);
        pw_loading = (ProgressWheel) view.findViewById(R.id.pw_loading);
        ibtn_help = (ImageButton) view.findViewById(R.id.ibtn_help);
        tvl_number_document = (TextInputLayout) view.findViewById(R.id.tvl_number_document);
        ly_documente_type = (LinearLayout) view.findViewById(R.id.ly_documente_type);
        tvl_exonerated = (TextInputLayout) view.findViewById(R.id.tvl_exonerated);
        tv_exonerated = (TextInputEditText) view.findViewById(R.id.tv_exonerated);
        // The listener receives this value unless a date is picked: the stored date shown in
        // tv_date, or the current time when the record has none.
        date = Calendar.getInstance().getTime();
        if (option == 10) {
            if (invoice.getDate_exoneration() != null) {
                date = invoice.getDate_exoneration();
                tv_date.setText(GET_DATE_FORMAT_US_12(date));
            }
            tv_number_document.setText(invoice.getExoneration_registry());
            tv_exonerated.setText(invoice.getExoneration_order());
            tv_company_name.setText(invoice.getCompany_name());
            // A zero percentage leaves the field empty, and isValidate then reports it as a
            // required field.
            tv_percentage.setText(invoice.getPercentage() != 0 ? String.valueOf(invoice.getPercentage()) : "");
        } else {
            if (order.getDate_exoneration() != null) {
                date = order.getDate_exoneration();
                tv_date.setText(GET_DATE_FORMAT_US_12(date));
            }
            tv_number_document.setText(order.getExoneration_registry());
            tv_exonerated.setText(order.getExoneration_order());
            tv_company_name.setText(order.getCompany_name());
            tv_percentage.setText(!IS_EMPTY_OR_NULL(order.getPercentage()) ? String.valueOf(order.getPercentage()) : "");
        }
        // Binds the spinner to the still-empty list; getExonerationType binds it again once the
        // data arrives.
        documentType(itemsDocumentType);
        ibtn_cancel.setOnClickListener(this);
        ibtn_ok.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        ibtn_help.setOnClickListener(this);
        tv_percentage.addTextChangedListener(getWatcher());
        // The visible fields depend on the configured country id
        if (47 == GlobalContext.getInstance().getSetting().getCountry_id()) {
            // Country 47 loads the document types from the server and hides the exonerated-order
            // field. Type, company, date and help stay visible.
            getExonerationType();
            tvl_exonerated.setVisibility(View.GONE);
        } else if (79 == GlobalContext.getInstance().getSetting().getCountry_id()) {
            tvl_exonerated.setVisibility(View.VISIBLE);
            tvl_number_document.setHint(getResources().getString(R.string.no_exempt_registration));
            ly_documente_type.setVisibility(View.GONE);
            tv_company_name.setVisibility(View.GONE);
            tv_date.setVisibility(View.GONE);
            ibtn_help.setVisibility(View.GONE);
        } else {
            // Any other country gets the same layout as 79 but keeps the default hint on the
            // number field.
            tvl_exonerated.setVisibility(View.VISIBLE);
            ly_documente_type.setVisibility(View.GONE);
            tv_company_name.setVisibility(View.GONE);
            tv_date.setVisibility(View.GONE);
            ibtn_help.setVisibility(View.GONE);
        }
        setCancelable(false);
        return alertDialog;
    }

    /**
     * afterTextChanged parses the trimmed text, and any value above 100 is reset to
     * NUMBER_FORMAT(100) with a message. Typing "150" resets the field. That setText fires the
     * watcher again, but 100 is not above 100, so it stops.
     */
    private TextWatcher getWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (Utility.GET_DOUBLE_NUMBER(tv_percentage.getText().toString().trim()) > 100) {
                    tv_percentage.setText(NUMBER_FORMAT(100));
                    SHOW_MESSAGE_OK(tv_percentage, R.string.invalid_percentage);
                }
            }
        };
    }

    /**
     * Creates a new adapter over the given list on each call. A click stores the id of the item at
     * the clicked position in that same list.
     */
    private void documentType(final ArrayList<DocumentType> itemsDocumentType) {
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, itemsDocumentType);
        sp_documente_type.setAdapter(adapter);
        sp_documente_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                documentType = itemsDocumentType.get(position).getId();
            }
        });
    }

    /**
     * Shows the progress wheel and queues the request with the token and country id. The reply
     * callback reloads the list and selects the record's stored type.
     */
    private void getExonerationType() {
        pw_loading.setVisibility(View.VISIBLE);
        Call<ArrayList<DocumentType>> call = ApiAdapter.getApi().getExonerationType(Config.getToken(), GlobalContext.getInstance().getSetting().getCountry_id());
        call.enqueue(new Callback<ArrayList<DocumentType>>() {
            @Override
            public void onResponse(Call<ArrayList<DocumentType>> call, Response<ArrayList<DocumentType>> response) {
                // A dialog closed before the reply has no context to bind the spinner with.
                if (!isAdded())
                    return;
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // Replaces the contents of the shared list in place, so the click handler
                    // reads the new items.
                    itemsDocumentType.clear();
                    itemsDocumentType.addAll(response.body());
                    // Stops at the first type whose id equals the record's stored type and shows
                    // its name. With no match, documentType keeps the record value and the spinner
                    // text is left as it was.
                    for (DocumentType item : itemsDocumentType)
                        if (option == 10) {
                            if (item.getId() == invoice.getDocument_type()) {
                                sp_documente_type.setText(item.getName());
                                documentType = item.getId();
                                break;
                            }
                        } else {
                            if (item.getId() == order.getDocument_type()) {
                                sp_documente_type.setText(item.getName());
                                documentType = item.getId();
                                break;
                            }
                        }
                    // Rebinds the spinner so the adapter shows the loaded items.
                    documentType(itemsDocumentType);
                } else
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getExonerationType");
                pw_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<DocumentType>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getExonerationType");
                pw_loading.setVisibility(View.GONE);
            }
        });
    }


    /**
     * With no listener, OK still validates and closes the dialog, but nothing receives the values.
     */
    public void setListener(OnDialogExoneration listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_ok:
                // If validation fails the dialog stays open and the error marks stay on the
                // fields.
                if (!isValidate())
                    return;
                // Sends all six values in this order: type id, number, company, date, percentage
                // and exonerated order. Fields hidden for the country are read and sent as well.
                if (listener != null)
                    listener.onDialogExoneration(documentType, tv_number_document.getText().toString().trim(),
                            tv_company_name.getText().toString().trim(), date, tv_percentage.getText().toString().trim(),
                            tv_exonerated.getText().toString().trim());
                dismiss();
                onDestroy();
                break;
            case R.id.ibtn_cancel:
                dismiss();
                break;
            case R.id.tv_date:
                new DialogChooseDateTime();
                // Opens the picker at the current date with this dialog as the callback. The
                // chosen value comes back through onDialogChooseDateTime.
                DialogChooseDateTime
                        .newInstance(0, date, R.string.issue_date,
                                0, this).show(getFragmentManager(), "");
                break;
            case R.id.ibtn_help:
                // Opened on the child fragment manager, so it belongs to this dialog.
                DialogHelper.newInstance(R.string.document_number, R.string.document_number_helper, R.drawable.ic_help_white, 0)
                        .show(getChildFragmentManager(), "");
                break;
        }
    }

    /**
     * Checks every field instead of stopping at the first failure, so all errors appear at once.
     * Number and percentage are required for every country; type, company and date are also
     * required for country 47.
     */
    private boolean isValidate() {
        Boolean isValidate = true;
        if (GlobalContext.getInstance().getSetting().getCountry_id() == 47) {
            if (IS_EMPTY_OR_NULL(documentType)) {
                sp_documente_type.setError(getResources().getString(R.string.required_field));
                isValidate = false;
            }
            if (IS_EMPTY_OR_NULL(tv_company_name)) {
                tv_company_name.setError(getResources().getString(R.string.required_field));
                isValidate = false;
            }
            if (IS_EMPTY_OR_NULL(tv_date)) {
                tv_date.setError(getResources().getString(R.string.required_field));
                isValidate = false;
            }
        }
        if (IS_EMPTY_OR_NULL(tv_number_document)) {
            tv_number_document.setError(getResources().getString(R.string.required_field));
            isValidate = false;
        }
        if (IS_EMPTY_OR_NULL(tv_percentage)) {
            tv_percentage.setError(getResources().getString(R.string.required_field));
            isValidate = false;
        }
        return isValidate;
    }

    @Override
    public void onDialogChooseDateTime(int itemID, Date date) {
        this.date = date;
        tv_date.setText(GET_DATE_FORMAT_US_12(this.date));
    }

}
