/*
 * Builds and edits the invoice for the repair order held in GlobalContext: it loads the order's
 * lines and observations from the server, shows them in two lists, recomputes subtotals, discount,
 * tax, exoneration and total, and captures the client and boss signatures. Totals are derived from
 * invoiceItems by setTotalValues, which writes them both to the labels and to the shared order
 * object. saveData copies the form into the order, uploads changed signatures through background
 * tasks and sends discount and notes to the server. The reply then, depending on which floating
 * button was pressed (kept in option), finishes the activity, opens the invoice dialog or shows a
 * pre-invoice PDF. Issuing an invoice also needs an open cash register, which may be fetched and
 * chosen first.
 */
package com.teltevo.tallerbike.fragment.invoice;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarRepairActivity;
import com.teltevo.tallerbike.activity.GenerateInvoiceActivity;
import com.teltevo.tallerbike.activity.ViewPdfActivity;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.asyncTask.invoice.UpdateBossInvoiceSignatureTask;
import com.teltevo.tallerbike.asyncTask.invoice.UpdateClientInvoiceSignatureTask;
import com.teltevo.tallerbike.callback.OnDialogExoneration;
import com.teltevo.tallerbike.callback.OnDiscountListener;
import com.teltevo.tallerbike.callback.invoice.OnDialogCashAdmin;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.custom.manager.WrappingLinearLayoutManager;
import com.teltevo.tallerbike.dialog.invoice.DialogCashClose;
import com.teltevo.tallerbike.dialog.invoice.DialogCashSelect;
import com.teltevo.tallerbike.dialog.invoice.DialogDiscount;
import com.teltevo.tallerbike.dialog.pos.DialogExoneration;
import com.teltevo.tallerbike.model.CashAdmin;
import com.teltevo.tallerbike.model.invoice.InvoiceItem;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.service.ItemTax;
import com.teltevo.tallerbike.utility.KeyboardUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.snackbar.Snackbar;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.teltevo.tallerbike.utility.PatternFormatUtility.CURRENCY_FORMAT_POS;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.GET_DATE_FORMAT;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.GET_DATE_FORMAT_LA;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.NUMBER_FORMAT;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.NUMBER_FORMAT_ROUND;
import static com.teltevo.tallerbike.utility.Utility.CALCULATE_IVA;
import static com.teltevo.tallerbike.utility.Utility.CALCULATE_PRICE_IVA;
import static com.teltevo.tallerbike.utility.Utility.CALCULATE_TOTAL;
import static com.teltevo.tallerbike.utility.Utility.GET_DOUBLE_NUMBER;
import static com.teltevo.tallerbike.utility.Utility.LOG;
import static com.teltevo.tallerbike.utility.Utility.SERVER_ERROR;

public class InvoiceFragment extends Fragment implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener,
        OnDiscountListener,
        UpdateBossInvoiceSignatureTask.OnUpdateInvoiceBossSignatureListener,
        UpdateClientInvoiceSignatureTask.OnUpdateInvoiceClientSignatureListener,
        CompoundButton.OnCheckedChangeListener,
        OnDialogCashAdmin,
        OnDialogExoneration {
    /**
     * Tag for the discount dialog in the child fragment manager; the two keys that follow name the
     * signature-change flags in the saved-state bundle.
     */
    private static final String DIALOG_SET_DISCOUNT = "dialog_set_discount";
    private static final String HAS_CHANGES_BOSS_SIGNATURE = "has_changes_boss_signature";
    private static final String HAS_CHANGES_CLIENT_SIGNATURE = "has_changes_client_signature";
    /**
     * The two lists are created once and handed to their adapters, which keep the same references,
     * so later code refills them with clear and addAll rather than assigning new lists.
     */
    private ArrayList<InvoiceItem> invoiceItems;
    private ArrayList<InvoiceItem> observations;
    /**
     * Date shown in the date label; it starts as today and is replaced by the date picker.
     */
    private Date date;
    //Order
    private RepairOrder order;
    //Signtarure
    private boolean has_changes_boss_signature;
    /**
     * Set whenever the matching pad is touched or cleared; saveData uploads a signature only when
     * its flag is set and the pad is not empty.
     */
    private boolean has_changes_client_signature;
    //General
    private Double total, sub_total_e, sub_total_g, tax;
    /**
     * The same buckets before the discount is taken off, passed to the discount dialog so it works
     * from undiscounted amounts.
     */
    private Double tax_AUX, sub_total_g_AUX, sub_total_e_AUX;
    //Views
    private TextView tv_iva;
    private TextView tv_subtotal;
    private TextView tv_total;
    private EditText txt_client_name;
    private EditText txt_notes;
    private TextView tv_date;
    private TextView tv_cash_name;
    private TextView tv_discount;
    private TextView tv_exoneration;
    private TextView tv_exoneration_percent;
    private SignaturePad signature_client, signature_boss;
    private ImageView img_client_signature, img_boss_signature;
    private ImageButton ibtn_clear_boss_signature, ibtn_clear_client_signature;
    private TextView tv_client_address;
    private TextView tv_plaque;
    private TextView tv_order_num;
    private FloatingActionButton fab_generate_invoice, fab_generate_preinvoice, fab_generate_preinvoice_exonerated;
    private ImageButton ibtn_delete_exoneration;
    private SwitchCompat sw_payment_all;
    private ProgressWheel pw_loading;
    /**
     * Sent to the server when loading lines; 0 while the payment-all switch is on and 1 while it
     * is off.
     */
    private byte get_all_product;
    /**
     * Modal progress shown only for user-started saves and dismissed by onOrderInvoiceUpdated or
     * by the error paths of updateOrderInvoiceData.
     */
    private ProgressDialog pd_loading;
    //Observation
    private RecyclerView.Adapter adapter_observations;
    //Discount
    private Double discount;
    /**
     * Read from and written back to the order, while setTotalValues always applies discount as a
     * percentage.
     */
    private int discount_type;
    private ItemsAdapter adapter_items;
    private CashAdmin cashAdmin;
    /**
     * Kept so onDialogCashAdmin can close the selection dialog once a register is picked.
     */
    private DialogCashSelect dialog;
    /**
     * Remembers which floating button started the save, so onOrderInvoiceUpdated knows what to
     * open when the server replies.
     */
    private int option;
    private FloatingActionsMenu fab_menu;

    public InvoiceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedINstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_invoice, container, false);
        // Built non-cancelable so the user cannot leave it while a save is in flight.
        pd_loading = new ProgressDialog(getActivity());
        pd_loading.setTitle(R.string.title_saving_changes);
        pd_loading.setMessage(getResources().getString(R.string.message_saving_changes));
        pd_loading.setCancelable(false);
        get_all_product = 0;
        // Resets the shared order's flag to match the field, so the first load requests lines with
        // 0.
        GlobalContext.getInstance().getCurrent_order().setGet_all_product(get_all_product);
        // Any exception during setup is only printed, and the view is returned with whatever was
        // wired up before it.
        try {
            date = Calendar.getInstance().getTime();
            // order is the object GlobalContext holds, so each setter called on it here also
            // changes the shared current order.
            order = GlobalContext.getInstance().getCurrent_order();

            invoiceItems = new ArrayList<>();
            observations = new ArrayList<>();
            total = 0.0;
            sub_total_e = 0.0;
            sub_total_g = 0.0;
            tax = 0.0;

            //Inicializar Auxiliar
            sub_total_e_AUX = 0.0;
            sub_total_g_AUX = 0.0;
            tax_AUX = 0.0;
            //Descuento
            discount = 0.0;
            // Placeholder values, replaced below from the order or from the saved bundle.
            discount_type = 1;

            RecyclerView recycler_items = (RecyclerView) root_view.findViewById(R.id.rv_list);
            recycler_items.setHasFixedSize(true);

            RecyclerView recycler_observations = (RecyclerView) root_view.findViewById(R.id.rv_observations);
            recycler_observations.setHasFixedSize(true);

            //Texts
            txt_client_name = (EditText) root_view.findViewById(R.id.txt_client_name);
            tv_client_address = (TextView) root_view.findViewById(R.id.tv_client_address);
            tv_plaque = (TextView) root_view.findViewById(R.id.tv_plaque);
            tv_order_num = (TextView) root_view.findViewById(R.id.tv_order_num);
            tv_date = (TextView) root_view.findViewById(R.id.tv_date);
            txt_notes = (EditText) root_view.findViewById(R.id.txt_notes);
            tv_iva = (TextView) root_view.findViewById(R.id.tv_iva);
            tv_subtotal = (TextView) root_view.findViewById(R.id.tv_subtotal);
            tv_total = (TextView) root_view.findViewById(R.id.tv_total);
            tv_discount = (TextView) root_view.findViewById(R.id.tv_discount);
            tv_exoneration = (TextView) root_view.findViewById(R.id.tv_exoneration);
            tv_exoneration_percent = (TextView) root_view.findViewById(R.id.tv_exoneration_percent);
            tv_cash_name = (TextView) root_view.findViewById(R.id.tv_cash_name);

            signature_client = (SignaturePad) root_view.findViewById(R.id.signature_client);
            signature_boss = (SignaturePad) root_view.findViewById(R.id.signature_boss);
            ibtn_clear_client_signature = (ImageButton) root_view.findViewById(R.id.ibtn_clear_client_signature);
            ibtn_clear_boss_signature = (ImageButton) root_view.findViewById(R.id.ibtn_clear_boss_signature);

            img_client_signature = (ImageView) root_view.findViewById(R.id.img_client_signature);
            img_boss_signature = (ImageView) root_view.findViewById(R.id.img_boss_signature);
            fab_generate_invoice = (FloatingActionButton) root_view.findViewById(R.id.fab_generate_invoice);
            fab_generate_preinvoice = (FloatingActionButton) root_view.findViewById(R.id.fab_generate_preinvoice);
            fab_generate_preinvoice_exonerated = (FloatingActionButton) root_view.findViewById(R.id.fab_generate_preinvoice_exonerated);
            fab_menu = (FloatingActionsMenu) root_view.findViewById(R.id.fab_menu);
            ibtn_delete_exoneration = (ImageButton) root_view.findViewById(R.id.ibtn_delete_exoneration);
            sw_payment_all = (SwitchCompat) root_view.findViewById(R.id.sw_payment_all);
            sw_payment_all.setOnCheckedChangeListener(this);
            pw_loading = (ProgressWheel) root_view.findViewById(R.id.pw_loading);

            //Adapter - Recycler
            recycler_items.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
            // Both adapters are given the field lists themselves, which is why those lists must
            // never be reassigned.
            adapter_items = new ItemsAdapter(invoiceItems);
            recycler_items.setAdapter(adapter_items);

            //Recicler oservations
            recycler_observations.setLayoutManager(new WrappingLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            adapter_observations = new ObservationsAdapter(observations);
            recycler_observations.setAdapter(adapter_observations);

            //RestoreInstanceState
            if (savedINstanceState == null) {
                has_changes_boss_signature = false;
                has_changes_client_signature = false;
                //Config
                discount = order.getDiscount();
                discount_type = order.getDiscount_type();
                //Item
                loadItemsForInvoice();
                //Observation
                getObservationForInvoice();
            } else {
                // Added into the existing lists so the adapters, which already hold them, see the
                // restored rows.
                invoiceItems.addAll((ArrayList<InvoiceItem>) savedINstanceState.getSerializable("items"));
                observations.addAll((ArrayList) savedINstanceState.getSerializable("observations"));
                //Discount
                discount = savedINstanceState.getDouble("discount");
                discount_type = savedINstanceState.getInt("discount_type");
                // getBoolean yields false for a key the bundle does not hold.
                has_changes_client_signature = savedINstanceState.getBoolean(HAS_CHANGES_CLIENT_SIGNATURE);
                has_changes_boss_signature = savedINstanceState.getBoolean(HAS_CHANGES_BOSS_SIGNATURE);
                // Recomputed from the restored items, because the totals themselves are not in the
                // bundle.
                setTotalValues();
                adapter_items.notifyDataSetChanged();
                adapter_observations.notifyDataSetChanged();
            }
            // Filled before the watcher below is attached, so this programmatic text does not
            // write back into the order.
            reloadClientName();
            tv_order_num.setText(String.valueOf(order.getOrder_number()));
            // Falls back to an empty string when the order has no client or no address.
            tv_client_address.setText(order.getClient() != null && order.getClient().getAddress() != null ? order.getClient().getAddress() : "");

            //Plaque: the print format is fixed, so the plaque is always hidden
            switch (Config.COMPANY_TYPE_BIKE) {
                case 1:
                case 3:
                case 5:
                case 6:
                    tv_plaque.setText(order.getVehicle().getPlaque());
                    break;
                case 2:
                case 4:
                    tv_plaque.setVisibility(View.GONE);
                    break;
            }
            //TEXT INITIALICE
            if (order.getNotes() != null && !order.getNotes().equals("null")) {
                txt_notes.setText(order.getNotes());
            }
            txt_client_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Copies the bill-to name into the order on every edit, so it is current even
                    // before saveData trims it.
                    order.setBill_to(txt_client_name.getText().toString());
                }
            });
            //Signatures
            if ((order.getClient_invoice_signature() != null && !order.getClient_invoice_signature().equals(""))) {
                Glide.with(getActivity())
                        .load(order.getClient_invoice_signature())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(img_client_signature);
                try {
                    Glide.with(this)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .load(order.getClient_invoice_signature())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    if (resource != null) {
                                        signature_client.setSignatureBitmap(resource);
                                    }
                                }
                            });
                } catch (Exception e) {
                }
            } else {
                //Showing empty Signature
                img_client_signature.setVisibility(View.GONE);
                signature_client.setVisibility(View.VISIBLE);
            }
            if (order.getBoss_signature() != null && !order.getBoss_signature().equals("")) {
                Glide.with(getActivity())
                        .load(order.getBoss_signature())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(img_boss_signature);
                // Same two-step load as the client signature, for the boss signature.
                Glide.with(this)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .load(order.getBoss_signature())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                if (resource != null) {
                                    signature_boss.setSignatureBitmap(resource);
                                }
                            }
                        });
            } else {
                //Showing empty Signature
                img_boss_signature.setVisibility(View.GONE);
                signature_boss.setVisibility(View.VISIBLE);
            }

            //Listener
            //-Date
            tv_date.setOnClickListener(this);
            // Only an order without an invoice date gets today's date in the label; otherwise the
            // label keeps its layout text.
            if (order.getInvoice_date() == null) {
                tv_date.setText(GET_DATE_FORMAT(date));
            }
            //-Discount
            tv_discount.setOnClickListener(this);
            //-SignaturePad
            signature_client.setOnSignedListener(new SignaturePad.OnSignedListener() {
                @Override
                public void onStartSigning() {
                    // Starting to draw marks the signature for upload and collapses the floating
                    // menu so it does not cover the pad.
                    has_changes_client_signature = true;
                    //Closing floating menu
                    menuCollapse();
                }

                @Override
                public void onSigned() {
                }

                @Override
                public void onClear() {
                    has_changes_client_signature = true;
                }
            });
            signature_boss.setOnSignedListener(new SignaturePad.OnSignedListener() {
                @Override
                public void onStartSigning() {
                    has_changes_boss_signature = true;
                    //Closing floating menu
                    menuCollapse();
                }

                @Override
                public void onSigned() {
                }

                @Override
                public void onClear() {
                    has_changes_boss_signature = true;
                }
            });
            //-Clear
            ibtn_clear_boss_signature.setOnClickListener(this);
            ibtn_clear_client_signature.setOnClickListener(this);
            //Integration Button
            fab_generate_invoice.setOnClickListener(this);
            fab_generate_preinvoice.setOnClickListener(this);
            fab_generate_preinvoice_exonerated.setOnClickListener(this);
            tv_exoneration.setOnClickListener(this);
            ibtn_delete_exoneration.setOnClickListener(this);
            setTotalValues();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the try block, so it happens even if setup failed. When a register is
        // already open its name is shown and the list is fetched again to check it is still
        // offered.
        if (isOpenCashAdmin()) {
            cashAdmin = GlobalContext.getInstance().getCashAdmin();
            tv_cash_name.setText(cashAdmin.getName());
            getCashAdmin();
        }

        return root_view;
    }

    /**
     * Asks the server for the order's observations; a successful body is appended to the
     * observation list, and errors go only to SERVER_ERROR.
     */
    private void getObservationForInvoice() {
        ApiAdapter.getApi().getObservationForInvoice(Config.getToken(), order.getId())
                .enqueue(new Callback<ArrayList<InvoiceItem>>() {
                    @Override
                    public void onResponse(Call<ArrayList<InvoiceItem>> call, Response<ArrayList<InvoiceItem>> response) {
                        LOG(call, response.body());
                        if (response.isSuccessful()) {
                            onLoadObservations(response.body());
                        } else {
                            SERVER_ERROR(call, response, getClass().getName(), "getObservationForInvoice");
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<InvoiceItem>> call, Throwable t) {
                        SERVER_ERROR(call, t, getClass().getName(), "getObservationForInvoice");
                    }
                });
    }

    /**
     * Shows the order's bill-to name, or the client's name when bill-to is null or empty; that
     * fallback needs the order to have a client.
     */
    public void reloadClientName() {
        txt_client_name.setText((order.getBill_to() == null) || order.getBill_to().equals("") ? order.getClient().getName() : order.getBill_to());
    }

    /**
     * Saves the lists and the discount; the totals are rebuilt from the items when the fragment is
     * recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Discount
        outState.putSerializable("items", invoiceItems);
        outState.putSerializable("observations", observations);
        outState.putDouble("discount", discount);
        outState.putInt("discount_type", discount_type);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves in background mode on every destroy, so leaving the screen still pushes the form
        // to the server without a progress dialog.
        saveData(true);
    }

    /**
     * only_save true is the silent path: signature tasks run on the parallel pool and the server
     * reply triggers nothing. false shows the progress dialog, runs the signature tasks on the
     * serial executor so they go one after another, and lets the reply drive the next step.
     */
    public void saveData(boolean only_save) {
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        if (!only_save) {
            pd_loading.show();
            executor = AsyncTask.SERIAL_EXECUTOR;
        }
        // The form is copied into the order first because updateOrderInvoiceData reads discount,
        // type and notes from the order, not from the fields.
        order.setBill_to(txt_client_name.getText().toString().trim());
        order.setDiscount(discount);
        order.setDiscount_type(discount_type);
        order.setNotes(txt_notes.getText().toString().trim());

        // save boss signature
        if (has_changes_boss_signature && !signature_boss.isEmpty()) {
            // The task's listener is this fragment, so when the upload ends onBossSignatureUpdated
            // stores the path on the order through the server.
            UpdateBossInvoiceSignatureTask uts = new UpdateBossInvoiceSignatureTask(signature_boss.getTransparentSignatureBitmap());
            uts.setListener(this);
            uts.executeOnExecutor(executor);
        }
        // save client signature
        if (has_changes_client_signature && !signature_client.isEmpty()) {
            UpdateClientInvoiceSignatureTask uct = new UpdateClientInvoiceSignatureTask(signature_client.getTransparentSignatureBitmap());
            uct.setListener(this);
            uct.executeOnExecutor(executor);
        }
        // Enqueued right away, without waiting for the signature tasks, so it may reach the server
        // before the signatures do.
        updateOrderInvoiceData(only_save);
    }

    /**
     * Sends discount, discount type and notes. The integer reply goes to onOrderInvoiceUpdated
     * only in interactive mode; on an error status or network failure the progress dialog is
     * closed there.
     */
    private void updateOrderInvoiceData(boolean only_save) {
        ApiAdapter.getApi().updateOrderInvoiceData(Config.getToken(), order.getId(),
                order.getDiscount(), order.getDiscount_type(), order.getNotes())
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        LOG(call, response.body());
                        if (response.isSuccessful()) {
                            if (!only_save) {
                                onOrderInvoiceUpdated(response.body());
                            }
                        } else {
                            SERVER_ERROR(call, response, getClass().getName(), "updateOrderInvoiceData");
                            if (!only_save && pd_loading.isShowing()) {
                                pd_loading.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        SERVER_ERROR(call, t, getClass().getName(), "updateOrderInvoiceData");
                        if (!only_save && pd_loading.isShowing()) {
                            pd_loading.dismiss();
                        }
                    }
                });
    }

    /**
     * Dispatches taps from the date label, discount label, clear buttons, the three floating
     * buttons and the exoneration views; paths that do not return early end by collapsing the
     * floating menu.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_date:
                Calendar calendar = Calendar.getInstance();
                // The picker opens on the date currently shown, not always on today.
                calendar.setTime(date);
                new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.tv_discount:
                hideKeyboard();
                showDialogChooseDiscount();
                break;
            case R.id.ibtn_clear_client_signature:
                // A drawn or loaded signature asks for confirmation first; an empty pad is cleared
                // at once, which still marks it as changed.
                if (!signature_client.isEmpty()) {
                    showDialogConfirmDeleteSignature(view);
                    return;
                } else {
                    clearClientSignaturePad();
                }
                break;
            case R.id.ibtn_clear_boss_signature:
                if (!signature_boss.isEmpty()) {
                    showDialogConfirmDeleteSignature(view);
                    return;
                } else {
                    clearBossSignaturePad();
                }
                break;
            case R.id.fab_generate_invoice:
                option = R.id.fab_generate_invoice;
                // The client signature is required only for users with the signaturerequiredclient
                // permission; the boss signature is always required.
                if (PermissionUser.isPermission("signaturerequiredclient") && signature_client.isEmpty()) {
                    Snackbar.make(signature_client, R.string.client_signature_require, Snackbar.LENGTH_LONG).show();
                    return;
                } else if (signature_boss.isEmpty()) {
                    Snackbar.make(signature_boss, R.string.boss_signature_require, Snackbar.LENGTH_LONG).show();
                    return;
                } else {
                    // With an open register the save starts at once; otherwise the register list
                    // is fetched and the choice made in its dialog starts the save in
                    // onDialogCashAdmin.
                    if (isOpenCashAdmin()) {
                        saveData(false);
                    } else {
                        getCashAdmin();
                    }
                }
                break;
            case R.id.fab_generate_preinvoice:
                option = R.id.fab_generate_preinvoice;
                saveData(false);
                break;
            case R.id.fab_generate_preinvoice_exonerated:
                option = R.id.fab_generate_preinvoice_exonerated;
                saveData(false);
                break;
            case R.id.tv_exoneration:
                // The dialog edits the shared order and reports back through onDialogExoneration.
                DialogExoneration exoneration = DialogExoneration.newInstance(order);
                exoneration.setListener(this);
                exoneration.show(getFragmentManager(), "");
                break;
            case R.id.ibtn_delete_exoneration:
                deleteExoneration();
                break;
        }
        menuCollapse();
    }

    /**
     * Clears every exoneration field on the order and sets the percentage to 0, so the recompute
     * below gives an exonerated amount of 0; the delete button is hidden until a new exoneration
     * is set.
     */
    private void deleteExoneration() {
        order.setDiscount_type(0);
        order.setExoneration_registry("");
        order.setCompany_name("");
        order.setDate_exoneration(null);
        order.setPercentage(0.0);
        tv_exoneration_percent.setText(R.string.apply_exoneration);
        order.setApply_exoneration(0);

        setTotalValues();
        ibtn_delete_exoneration.setVisibility(View.GONE);
    }

    /**
     * Opens the PDF viewer with option 9, the whole order and whether the exoneration is applied.
     */
    private void sharePreInvoice(boolean apply_exoneration) {
        Intent share = new Intent(getContext(), ViewPdfActivity.class);
        Bundle b = new Bundle();
        b.putByte("OPTION", (byte) 9);
        b.putSerializable("order", order);
        b.putBoolean("apply_exoneration", apply_exoneration);
        share.putExtras(b);
        startActivity(share);
    }

    /**
     * Swaps the stored image for the pad and empties it; the change flag is set, but an empty pad
     * is not uploaded by saveData.
     */
    private void clearClientSignaturePad() {
        // Showing empty Signature
        img_client_signature.setVisibility(View.GONE);
        signature_client.setVisibility(View.VISIBLE);

        has_changes_client_signature = true;
        signature_client.clear();
    }

    private void clearBossSignaturePad() {
        // Showing empty Signature
        img_boss_signature.setVisibility(View.GONE);
        signature_boss.setVisibility(View.VISIBLE);

        has_changes_boss_signature = true;
        signature_boss.clear();
    }

    /**
     * Pops any earlier entry from the child back stack before adding the new dialog, so repeated
     * taps do not stack several discount dialogs. The dialog gets the current type and value, the
     * pre-discount totals and the maximum general discount from settings.
     */
    private void showDialogChooseDiscount() {
        try {
            getChildFragmentManager().popBackStack();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // Create and show the dialog.
            ft.addToBackStack(null);
            DialogDiscount discount_dialog = DialogDiscount.newInstance(
                    discount_type,
                    this.discount,
                    sub_total_e_AUX,
                    sub_total_g_AUX,
                    tax_AUX,
                    GlobalContext.getInstance().getSetting().getMax_general_discount(),
                    getString(R.string.choose_discount));
            discount_dialog.setOnDiscountListener(this);
            discount_dialog.show(ft, DIALOG_SET_DISCOUNT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSetDiscount(int discount_type, Double discount) {
        this.discount_type = discount_type;
        this.discount = discount;
        order.setDiscount_type(discount_type);
        order.setDiscount(discount);
        setTotalValues();
        hideKeyboard();
    }

    /**
     * Recomputes all totals from invoiceItems and the discount, updates the labels and writes the
     * results to the order; any exception is swallowed, leaving labels and order as they were at
     * that point.
     */
    private void setTotalValues() {
        try {
            // Every bucket is reset first, because the method is called again after each edit and
            // must not add onto earlier results.
            Double discount_item = 0.0, total_discount = 0.0, sub_total = 0.0;
            sub_total_e = 0.0;
            sub_total_g = 0.0;
            tax = 0.0;
            //Inicializar Auxiliar
            sub_total_e_AUX = 0.0;
            sub_total_g_AUX = 0.0;
            tax_AUX = 0.0;
            //Calcular total
            for (InvoiceItem item : invoiceItems) {
                // Each line's amount is price times quantity passed through CALCULATE_PRICE_IVA
                // and rounded; taxed lines feed the taxed bucket and its tax, the rest feed the
                // untaxed bucket, all before any discount.
                sub_total = NUMBER_FORMAT_ROUND(CALCULATE_PRICE_IVA(item.getTax_list(), item.getPrice() * item.getQuantity(), item.isApply_iva()));
                if (item.isApply_iva()) {
                    sub_total_g_AUX += sub_total;
                    tax_AUX += CALCULATE_IVA(item.getTax_list(), sub_total);
                } else {
                    sub_total_e_AUX += sub_total;
                }
                //Calculate discount
                discount_item = sub_total * (discount / 100);
                total_discount += discount_item;
                sub_total = NUMBER_FORMAT_ROUND(sub_total - discount_item);
                if (item.isApply_iva()) {
                    // Tax is taken again from the discounted amount, so the discount also lowers
                    // the tax.
                    tax += CALCULATE_IVA(item.getTax_list(), sub_total);
                    sub_total_g += sub_total;
                } else {
                    sub_total_e += sub_total;
                }
            }
            // A tax-exempt client zeroes the final tax, while tax_AUX keeps the undiscounted tax
            // for the discount dialog.
            if (order.getClient() != null && order.getClient().isExempt()) {
                tax = 0.0;
            }
            total = sub_total_g + sub_total_e + tax;
            // The exonerated amount is that percentage of the tax: tax 26 with percentage 50 gives
            // 13, and the total label then shows total minus 13.
            order.setTotal_exonerate(NUMBER_FORMAT_ROUND(tax * (order.getPercentage() / 100)));

            tv_iva.setText(CURRENCY_FORMAT_POS(tax, order.getSymbol()));
            tv_subtotal.setText(CURRENCY_FORMAT_POS(sub_total_g + sub_total_e, order.getSymbol()));
            tv_discount.setText(CURRENCY_FORMAT_POS(total_discount, order.getSymbol()));
            tv_exoneration.setText(CURRENCY_FORMAT_POS(order.getTotal_exonerate(), order.getSymbol()));
            tv_total.setText(CURRENCY_FORMAT_POS(total - order.getTotal_exonerate(), order.getSymbol()));
            // The rounded results go on the order so saving and the PDF use the same figures as
            // the labels.
            order.setSub_total_e(NUMBER_FORMAT_ROUND(sub_total_e));
            order.setSub_total_g(NUMBER_FORMAT_ROUND(sub_total_g));
            order.setTax(NUMBER_FORMAT_ROUND(tax));
            order.setDiscount_amount(NUMBER_FORMAT_ROUND(total_discount));
            // Writes the subtotals onto the object GlobalContext holds now, which is the same one
            // as order unless the current order was replaced after creation.
            GlobalContext.getInstance().getCurrent_order().setSub_total_e(NUMBER_FORMAT_ROUND(sub_total_e));
            GlobalContext.getInstance().getCurrent_order().setSub_total_g(NUMBER_FORMAT_ROUND(sub_total_g));
        } catch (Exception e) {
        }
        // Collapses the floating menu after each recompute, so edits to prices or discount close
        // it.
        menuCollapse();
    }

    @Override
    public void onDateSet(DatePicker forDatePicker, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months start at 0, so picking March gives 2 and 3 is passed on.
        date = GET_DATE_FORMAT_LA(year, monthOfYear + 1, dayOfMonth);
        tv_date.setText(GET_DATE_FORMAT(date));
    }

    /**
     * Replaces the lines in place, sets each line's total to its rounded unit price from
     * CALCULATE_PRICE_IVA times its quantity, refreshes the list and recomputes the totals.
     */
    public void onItemsLoaded(ArrayList<InvoiceItem> items) {
        invoiceItems.clear();
        invoiceItems.addAll(items);

        for (InvoiceItem item : items) {
            item.setTotal(NUMBER_FORMAT_ROUND(CALCULATE_PRICE_IVA(item.getTax_list(), item.getPrice(), item.isApply_iva())) * item.getQuantity());
        }
        adapter_items.notifyDataSetChanged();
        setTotalValues();
    }

    /**
     * Appends to the current observations without clearing them first, so each call adds rows.
     */
    public void onLoadObservations(ArrayList observations) {
        this.observations.addAll(observations);
        adapter_observations.notifyDataSetChanged();
    }

    /**
     * Called by the boss signature task with the uploaded path; the server gets the new path and
     * the order's current signature, and its reply becomes the order's new boss signature.
     */
    @Override
    public void onBossSignatureUpdated(String signature_path) {
        ApiAdapter.getApi().updateOrderBossInvoiceSignature(Config.getToken(), order.getId(), signature_path, order.getBoss_signature())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        LOG(call, response.body());
                        if (response.isSuccessful()) {
                            order.setBoss_signature(response.body());
                        } else {
                            SERVER_ERROR(call, response, getClass().getName(), "onBossSignatureUpdated");
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        SERVER_ERROR(call, t, getClass().getName(), "onBossSignatureUpdated");
                    }
                });
    }

    /**
     * Same exchange for the client signature, whose reply replaces the order's client signature.
     */
    @Override
    public void onClientSignatureUpdated(String signature_path) {
        ApiAdapter.getApi().updateOrderClientInvoiceSignature(Config.getToken(), order.getId(), signature_path, order.getClient_invoice_signature())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        LOG(call, response.body());
                        if (response.isSuccessful()) {
                            order.setClient_invoice_signature(response.body());
                        } else {
                            SERVER_ERROR(call, response, getClass().getName(), "onClientSignatureUpdated");
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        SERVER_ERROR(call, t, getClass().getName(), "onClientSignatureUpdated");
                    }
                });
    }

    /**
     * Reply 2 means the order is finished: a message is shown and the activity closes. Any other
     * value runs the step chosen by option.
     */
    public void onOrderInvoiceUpdated(int result) {
        if (result == 2) {
            Toast.makeText(GlobalContext.getInstance(), R.string.finished_order, Toast.LENGTH_LONG).show();
            getActivity().finish();
        } else {
            switch (option) {
                // The host activity must be GenerateInvoiceActivity for this cast to succeed; it
                // receives the current lines for the invoice dialog.
                case R.id.fab_generate_invoice:
                    ((GenerateInvoiceActivity) getContext()).showDialogDoInvoice(invoiceItems);
                    break;
                case R.id.fab_generate_preinvoice:
                    sharePreInvoice(false);
                    break;
                case R.id.fab_generate_preinvoice_exonerated:
                    sharePreInvoice(true);
                    break;
            }
        }
        // Dismissed here for a successful reply; updateOrderInvoiceData dismisses it on failure.
        if (pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
    }

    /**
     * Turning the switch on requests lines with 0 and off with 1, also stored on the shared order,
     * then reloads the lines and shows the loading wheel until the reply or failure hides it.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.sw_payment_all:
                //enable
                if (sw_payment_all.isChecked()) {
                    get_all_product = 0;
                    GlobalContext.getInstance().getCurrent_order().setGet_all_product((byte) 0);
                } else {
                    get_all_product = 1;
                    GlobalContext.getInstance().getCurrent_order().setGet_all_product((byte) 1);
                }
                loadItemsForInvoice();
                pw_loading.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fetches the invoice lines for this company and order using get_all_product; a successful
     * body replaces the list through onItemsLoaded, and the wheel is hidden whether the call
     * succeeds or fails.
     */
    private void loadItemsForInvoice() {
        ApiAdapter.getApi().getOrderItemsForInvoice(Config.getToken(), Config.getCompanyId(), order.getId(), get_all_product)
                .enqueue(new Callback<ArrayList<InvoiceItem>>() {
                    @Override
                    public void onResponse(Call<ArrayList<InvoiceItem>> call, Response<ArrayList<InvoiceItem>> response) {
                        LOG(call, response.body());
                        if (response.isSuccessful()) {
                            onItemsLoaded(response.body());
                        } else {
                            SERVER_ERROR(call, response, getClass().getName(), "loadItemsForInvoice");
                        }
                        pw_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<ArrayList<InvoiceItem>> call, Throwable t) {
                        pw_loading.setVisibility(View.GONE);
                        SERVER_ERROR(call, t, getClass().getName(), "loadItemsForInvoice");
                    }
                });
    }

    /**
     * Pushes one edited line to the server. It is called on every text change in the line's
     * fields, and a network failure shows a retry message.
     */
    private void UpdateOrdenItemProductAndServiceTask(InvoiceItem item) {
        // The apply flag is sent as 1 or 0 together with price, quantity and the service and
        // product markers of the line.
        ApiAdapter.getApi().updateOrdenItemProductAndService(Config.getToken(), Config.getCompanyId(),
                item.getId(), item.getPrice(), (item.isApply_iva() ? 1 : 0), item.getQuantity(),
                item.getIsService(), item.getIsProduct()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                LOG(call, response.body());
                if (!response.isSuccessful()) {
                    SERVER_ERROR(call, response, getClass().getName(), "");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                SERVER_ERROR(call, t, getClass().getName(), "");
                Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The tapped clear button is captured so the confirm button knows which pad to clear;
     * cancelling leaves both pads as they are.
     */
    private void showDialogConfirmDeleteSignature(final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(R.string.existing_signature_title)
                .setMessage(R.string.existing_signature_message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (view.getId()) {
                            case R.id.ibtn_clear_boss_signature:
                                clearBossSignaturePad();
                                break;
                            case R.id.ibtn_clear_client_signature:
                                clearClientSignaturePad();
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Failures, such as having no activity or no focused view, are only printed.
     */
    private void hideKeyboard() {
        try {
            KeyboardUtility.hiddenKeyboard(getContext(), getActivity().getCurrentFocus());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown through the activity's fragment manager when the server lists no open register for
     * this user.
     */
    private void showCashIsClose() {
        try {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            DialogCashClose dialog = new DialogCashClose();
            dialog.show(ft, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The register list travels to the dialog as a serializable argument, and this fragment
     * receives the choice through onDialogCashAdmin.
     */
    private void showSelectCashAdmin(ArrayList<CashAdmin> cash_admin) {
        try {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            dialog = new DialogCashSelect();
            Bundle b = new Bundle();
            b.putSerializable("cash_admin", cash_admin);
            dialog.setArguments(b);
            dialog.setListener(this);
            dialog.show(ft, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the registers for this company and user; a successful list goes to
     * onGetCashAdminSuccess, and errors are only reported.
     */
    private void getCashAdmin() {
        ApiAdapter.getApi().getCashAdmin(Config.getToken(), Config.getCompanyId(), Config.getUserId())
                .enqueue(new Callback<ArrayList<CashAdmin>>() {
                    @Override
                    public void onResponse(Call<ArrayList<CashAdmin>> call, Response<ArrayList<CashAdmin>> response) {
                        LOG(call, response.body());
                        if (response.isSuccessful()) {
                            onGetCashAdminSuccess(response.body());
                        } else {
                            SERVER_ERROR(call, response, getClass().getName(), "getCashAdmin");
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<CashAdmin>> call, Throwable t) {
                        SERVER_ERROR(call, t, getClass().getName(), "getCashAdmin");
                    }
                });
    }

    /**
     * A register counts as open whenever GlobalContext holds one, without checking any date.
     */
    private boolean isOpenCashAdmin() {
        return GlobalContext.getInstance().getCashAdmin() != null;
    }

    /**
     * An empty list shows the closed-register dialog. Otherwise the selection dialog appears
     * unless the list contains a register whose id matches the one loaded at creation; with none
     * loaded it always appears.
     */
    public void onGetCashAdminSuccess(ArrayList<CashAdmin> cash_admin) {
        if (cash_admin.size() == 0) {
            showCashIsClose();
        } else {
            boolean admonVerify = true;

            if (cashAdmin != null) {
                for (CashAdmin admin : cash_admin) {
                    if (admin.getId() == cashAdmin.getId()) {
                        admonVerify = false;
                    }
                }
            }
            if (admonVerify) {
                showSelectCashAdmin(cash_admin);
            }
        }
    }

    @Override
    public void onDialogCashAdmin(CashAdmin c) {
        dialog.dismiss();
        c.setDate(new Date());
        GlobalContext.getInstance().setCashAdmin(c);
        saveData(false);
    }

    /**
     * Contract for a listener told the id of an order whose invoice was created.
     */
    public interface OnInvoiceFragmentListener {
        void onInvoiceCreated(int order_id);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the invoice lines and, for users allowed to change sale prices, lets them edit price
     * and quantity in place, saving each edit to the server.
     */
    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder> {
        private List<InvoiceItem> items;

        public ItemsAdapter(List<InvoiceItem> items) {
            this.items = items;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // The old watcher must be removed before the texts below are set, or filling a
            // recycled row would fire it, overwrite that item and send it to the server.
            if (holder.textWatcher != null) {
                holder.txt_price.removeTextChangedListener(holder.textWatcher);
                holder.txt_quantity.removeTextChangedListener(holder.textWatcher);
            }
            // The tax list is set before the price, because setPrice passes it to
            // CALCULATE_PRICE_IVA.
            holder.setTax_list(items.get(position).getTax_list());
            holder.setDescription(items.get(position).getDescription());
            holder.setPrice(items.get(position).getPrice(), items.get(position).isApply_iva());
            holder.setQuantity(items.get(position).getQuantity());
            holder.setTotal(items.get(position).getTotal());
            holder.setApply_iva(items.get(position).isApply_iva());
            holder.setExternalProduct(items.get(position).getExternal_product_id());
            // A new watcher is attached last, after all texts are filled, and reads the holder's
            // current adapter position when it fires.
            holder.onKeyUp();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_description,
                    tv_quantity,
                    tv_price,
                    tv_total,
                    tv_apply_iva,
                    tv_external_product;

            private EditText txt_quantity, txt_price;
            private ArrayList<ItemTax> tax_list;
            private TextWatcher textWatcher;

            public ItemViewHolder(View view) {
                super(view);
                tv_description = view.findViewById(R.id.tv_description);
                tv_quantity = view.findViewById(R.id.tv_quantity);
                tv_price = view.findViewById(R.id.tv_price);
                txt_quantity = view.findViewById(R.id.txt_quantity);
                txt_price = view.findViewById(R.id.txt_price);
                tv_total = view.findViewById(R.id.tv_total);
                tv_apply_iva = view.findViewById(R.id.tv_apply_iva);
                tv_external_product = view.findViewById(R.id.tv_external_product);

            }

            public void setTax_list(ArrayList<ItemTax> tax_list) {
                this.tax_list = tax_list;
            }

            public void setDescription(String description) {
                tv_description.setText(description == null ? "" : description);
            }

            /**
             * With the changeproductsaleprice permission the editable box is shown and the plain
             * label hidden, otherwise the reverse; both get the text so whichever is visible is
             * current.
             */
            public void setQuantity(Double quantity) {
                if (PermissionUser.isPermission("changeproductsaleprice")) {
                    tv_quantity.setVisibility(View.GONE);
                } else {
                    txt_quantity.setVisibility(View.GONE);
                }
                tv_quantity.setText(NUMBER_FORMAT(quantity));
                txt_quantity.setText(NUMBER_FORMAT(quantity));
            }

            public void setPrice(Double price, Boolean iva) {
                if (PermissionUser.isPermission("changeproductsaleprice")) {
                    tv_price.setVisibility(View.GONE);
                } else {
                    txt_price.setVisibility(View.GONE);
                }
                tv_price.setText(NUMBER_FORMAT(CALCULATE_PRICE_IVA(tax_list, price, iva)));
                txt_price.setText(NUMBER_FORMAT(CALCULATE_PRICE_IVA(tax_list, price, iva)));
            }

            public void setTotal(Double total) {
                tv_total.setText(CURRENCY_FORMAT_POS(total, order.getSymbol()));
            }

            public void setApply_iva(boolean apply_iva) {
                // A tax-exempt client always shows the exempt label, matching setTotalValues which
                // drops the tax for such clients.
                if (order.getClient() != null && order.getClient().isExempt()) {
                    apply_iva = false;
                }
                tv_apply_iva.setText(apply_iva ? getResources().getString(R.string.taxed_short) : getResources().getString(R.string.exempt_short));
            }

            /**
             * The marker is shown only when the line has a nonzero external product id.
             */
            public void setExternalProduct(int external_product) {
                if (external_product == 0) {
                    tv_external_product.setVisibility(View.GONE);
                } else {
                    tv_external_product.setVisibility(View.VISIBLE);
                }
            }

            /**
             * Builds the watcher shared by the price and quantity boxes, so a change in either
             * rewrites the whole line from both boxes.
             */
            public void onKeyUp() {
                textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // The box shows the price without its taxes; the line keeps it with them.
                        items.get(getAdapterPosition()).setPrice(CALCULATE_TOTAL(tax_list, GET_DOUBLE_NUMBER(txt_price.getText().toString()), items.get(getAdapterPosition()).isApply_iva()));
                        // Every keystroke rewrites quantity, price and total of the item, sends it
                        // to the server and recomputes the invoice totals.
                        items.get(getAdapterPosition()).setQuantity(GET_DOUBLE_NUMBER(txt_quantity.getText().toString()));
                        // The row total is typed quantity times typed price: 3 and 15 give 45,
                        // independent of the stored price.
                        items.get(getAdapterPosition()).setTotal(GET_DOUBLE_NUMBER(txt_quantity.getText().toString()) * GET_DOUBLE_NUMBER(txt_price.getText().toString()));
                        tv_total.setText(CURRENCY_FORMAT_POS(items.get(getAdapterPosition()).getTotal(), order.getSymbol()));
                        UpdateOrdenItemProductAndServiceTask(items.get(getAdapterPosition()));
                        setTotalValues();
                    }
                };
                txt_price.addTextChangedListener(textWatcher);
                txt_quantity.addTextChangedListener(textWatcher);
            }
        }
    }

    /**
     * Lists the order's observations as buttons; tapping any of them opens the repair screen and
     * closes the current activity.
     */
    private class ObservationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<InvoiceItem> items;

        public ObservationsAdapter(List<InvoiceItem> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.generate_invoice_observation_item, parent, false);
            return new ObservationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ObservationViewHolder) holder).setDescription(items.get(position).getDescription());
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        public class ObservationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final Button btn_observation;

            public ObservationViewHolder(View itemView) {
                super(itemView);
                btn_observation = (Button) itemView.findViewById(R.id.btn_observation);
                btn_observation.setOnClickListener(this);
            }

            public void setDescription(String observation) {
                btn_observation.setText(observation == null ? "" : observation);
            }

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_observation:
                        startActivity(new Intent(getActivity(), CarRepairActivity.class));
                        getActivity().finish();
                        break;
                }
            }
        }
    }

    /**
     * Does nothing when the floating menu view was not found.
     */
    public void menuCollapse(){
        if(fab_menu!=null){
            fab_menu.collapse();
        }
    }

    /**
     * Copies the dialog's values onto the order; the percentage arrives as text and is parsed with
     * GET_DOUBLE_NUMBER.
     */
    @Override
    public void onDialogExoneration(int document_type, String exoneration_registry, String company_name,
                                    Date date_exoneration, String percentage, String exoneration_order) {
        order.setDocument_type(document_type);
        order.setExoneration_registry(exoneration_registry);
        order.setExoneration_order(exoneration_order);
        order.setCompany_name(company_name);
        order.setDate_exoneration(date_exoneration);
        order.setPercentage(GET_DOUBLE_NUMBER(percentage));
        // A zero percentage resets the label and marks exoneration as not applied; any other value
        // shows it, for a parsed 12.0 as the label text followed by (12.0%), and reveals the
        // delete button.
        if (order.getPercentage() == 0) {
            tv_exoneration_percent.setText(R.string.apply_exoneration);
            order.setApply_exoneration(0);
        } else {
            tv_exoneration_percent.setText(String.format("%s (%s)", getResources().getString(R.string.apply_exoneration), order.getPercentage() + "%"));
            order.setApply_exoneration(1);
            ibtn_delete_exoneration.setVisibility(View.VISIBLE);
        }
        // Recomputed so the exonerated amount and total reflect the new percentage.
        setTotalValues();
    }
}
