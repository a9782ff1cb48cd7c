/*
 * Shows one electronic billing document passed in the intent extras and lets the user build and
 * send a credit note, a debit note or a full cancellation against it. The "OPTION" extra picks the
 * starting mode, and the two switches then keep credit and debit mutually exclusive, with the
 * isBind flag muting the listener while the code flips them itself. Each mode change refills the
 * reference spinner; references 2 and 3 open a list of note lines whose totals are summed into
 * salesTotal, while reference 1 sends no lines. Sending needs a cash box held in GlobalContext;
 * otherwise open cash boxes are fetched from the server and a close or select dialog is shown, and
 * the chosen box is stored globally.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.electronicBilling.AdapterElectronicNote;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.electronicBilling.OnAdapterElectronicNote;
import com.teltevo.tallerbike.callback.invoice.OnDialogCashAdmin;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.invoice.DialogCashClose;
import com.teltevo.tallerbike.dialog.invoice.DialogCashSelect;
import com.teltevo.tallerbike.model.CashAdmin;
import com.teltevo.tallerbike.model.electronicBilling.ElectronicBilling;
import com.teltevo.tallerbike.model.electronicBilling.ElectronicNote;
import com.teltevo.tallerbike.model.electronicBilling.ReferenceNote;
import com.teltevo.tallerbike.utility.ElectronicBillingUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.textfield.TextInputEditText;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for both switches, the add button, the note-line adapter callbacks and the
 * cash selection dialog, so all user actions come back to this one instance.
 */
public class ElectronicBillingNoteActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, OnAdapterElectronicNote , OnDialogCashAdmin {

    private TextView tv_document_type, tv_invoice_number, tv_invoice_number_hacienda, tv_date, tv_status, tv_confirm, tv_key_number_hacienda, tv_client, tv_email, tv_total, tv_sales_total;
    private SwitchCompat sw_credit_note, sw_debit_note;
    private BetterSpinner sp_reference_note;
    private RecyclerView rv_items;
    /**
     * option comes from the "OPTION" extra and is 0 when absent, in which case no mode case
     * matches and noteType and noteReference stay 0; noteReference holds the chosen ReferenceNote
     * id, with 0 meaning none chosen; paymentType is never reassigned here, so 1 is always sent.
     */
    private int option, noteType, noteReference, paymentType = 1;
    private ElectronicBilling electronicBilling;
    private TextInputEditText txt_observations;
    /**
     * Amount of the note sent to the server: the sum of the line totals from getTotal, or the
     * whole document total when reference 1 is sent.
     */
    private Double salesTotal;
    // DATA
    private ArrayList<ReferenceNote> itemsReferenceNote;
    /**
     * Replaced by a new instance in clearView each time the reference list is refilled.
     */
    private ArrayAdapter<ReferenceNote> adapterReferenceNote;
    /**
     * Shared by reference with AdapterElectronicNote, so every change here must be followed by a
     * notify call on adapter.
     */
    private ArrayList<ElectronicNote> itemsElectronicNote;
    private AdapterElectronicNote adapter;
    private LinearLayoutManager layoutManager;
    private AppCompatButton btn_add_note;
    private LinearLayout container_spinner, container_recycler, container_switch;
    /**
     * True while this class changes switch states itself, so onCheckedChanged ignores those events
     * instead of reloading and overwriting noteType.
     */
    private boolean isBind;
    /**
     * Snapshot of the global cash box taken in onCreate; if the server still lists a box with the
     * same id, the selection popup is skipped.
     */
    private CashAdmin cashAdmin;
    private ProgressDialog pd_loading;
    // DIALOG
    private DialogCashSelect dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic_billing_note);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        isBind = false;
        // DATA
        itemsReferenceNote = new ArrayList<>();
        itemsElectronicNote = new ArrayList<>();
        // VIEW
        tv_document_type = (TextView) findViewById(R.id.tv_document_type);
        tv_invoice_number = (TextView) findViewById(R.id.tv_invoice_number);
        tv_invoice_number_hacienda = (TextView) findViewById(R.id.tv_invoice_number_hacienda);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_key_number_hacienda = (TextView) findViewById(R.id.tv_key_number_hacienda);
        tv_client = (TextView) findViewById(R.id.tv_client);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_sales_total = (TextView) findViewById(R.id.tv_sales_total);
        sw_credit_note = (SwitchCompat) findViewById(R.id.sw_credit_note);
        sw_debit_note = (SwitchCompat) findViewById(R.id.sw_debit_note);
        sp_reference_note = (BetterSpinner) findViewById(R.id.sp_reference_note);
        rv_items = (RecyclerView) findViewById(R.id.rv_items);
        txt_observations = (TextInputEditText) findViewById(R.id.txt_observations);
        btn_add_note = (AppCompatButton) findViewById(R.id.btn_add_note);
        container_spinner = (LinearLayout) findViewById(R.id.container_spinner);
        container_recycler = (LinearLayout) findViewById(R.id.container_recycler);
        container_switch = (LinearLayout) findViewById(R.id.container_switch);
        // SPINNER
        adapterReferenceNote = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, itemsReferenceNote);
        sp_reference_note.setAdapter(adapterReferenceNote);
        sp_reference_note.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Takes the ReferenceNote id, not the position: the debit list has no id 1, so
                // position 0 there gives id 2.
                noteReference = itemsReferenceNote.get(position).getId();
                switch (noteReference){
                    case 1:
                        container_recycler.setVisibility(View.GONE);
                        break;
                    case 2:
                    case 3:
                        container_recycler.setVisibility(View.VISIBLE);
                        // Adds one blank line only when the list is empty, so the user has a row
                        // to edit; switching between 2 and 3 keeps the rows already entered.
                        if(itemsElectronicNote.size() == 0){
                            itemsElectronicNote.add(new ElectronicNote());
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });
        // RECYCLER VIEW
        layoutManager = new LinearLayoutManager(this);
        adapter = new AdapterElectronicNote(itemsElectronicNote, this, this);
        rv_items.setAdapter(adapter);
        rv_items.setLayoutManager(layoutManager);
        // LISTENER
        sw_credit_note.setOnCheckedChangeListener(this);
        sw_debit_note.setOnCheckedChangeListener(this);
        btn_add_note.setOnClickListener(this);
        // EXTRA
        Bundle bundle = getIntent().getExtras();
        // Header views are filled only when extras exist; with no extras, option stays 0.
        if(bundle != null){
            option = bundle.getInt("OPTION", 0);
            electronicBilling = (ElectronicBilling) bundle.getSerializable("item");
            // VIEW
            tv_document_type.setText(ElectronicBillingUtility.getDocumentType(electronicBilling.getDocument_type_id(), this));
            tv_invoice_number.setText(String.valueOf(electronicBilling.getInvoice_number()));
            tv_invoice_number_hacienda.setText(electronicBilling.getInvoice_number_hacienda());
            tv_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_12(electronicBilling.getDate()));
            setTv_status(electronicBilling.getState_id());
            setTv_confirm(electronicBilling.getConfirmation_id(), electronicBilling.getDocument_type_id());
            tv_key_number_hacienda.setText(electronicBilling.getKey_number());
            tv_client.setText(electronicBilling.getClient());
            tv_email.setText(electronicBilling.getEmail());
            tv_total.setText(PatternFormatUtility.CURRENCY_FORMAT(electronicBilling.getTotal()));
        }
        // VALIDAR OPCIÓN DE NOTA CRÉDITO
        isBind = true;
        switch (option){
            case 1:
                // Option 1 starts in credit mode with noteType 3 and the three credit references.
                noteType = 3;
                sw_credit_note.setChecked(true);
                sw_debit_note.setChecked(false);
                loadItemCreditNote();
                break;
            case 2:
                // Option 2 starts in debit mode with noteType 2 and only references 2 and 3.
                noteType = 2;
                sw_debit_note.setChecked(true);
                sw_credit_note.setChecked(false);
                loadItemDebittNote();
                break;
            case 3:
                // Option 3 cancels the whole document: reference is fixed to 1 and the spinner and
                // switches are hidden, so addCreditNote passes its reference check and sends no
                // lines.
                noteType = 3;
                noteReference = 1;
                container_spinner.setVisibility(View.GONE);
                container_switch.setVisibility(View.GONE);
                break;
        }
        isBind = false;
        // VALIDAR QUE SI ESTÉ ABIERTA LA CAJA
        if(isOpenCashAdmin()){
            cashAdmin = GlobalContext.getInstance().getCashAdmin();
            getCashAdmin();
        }
    }

    public void setTv_status(int state_id) {
        // State id 1 reads as accepted in green; any other value reads as rejected in orange.
        tv_status.setText(getString(state_id == 1 ? R.string.accepted_singular : R.string.rejected_singular));
        tv_status.setTextColor(getResources().getColor(state_id == 1 ? R.color.green_500 : R.color.orange_500));
    }

    public void setTv_confirm(int confirmation_id, int document_type_id) {
        // Confirmation only applies to document type 1, shown blue when the confirmation id is 5
        // and red otherwise; other types show a gray "does not apply".
        if(1 == document_type_id){
            tv_confirm.setText(ElectronicBillingUtility.getConfirm(confirmation_id, this));
            tv_confirm.setTextColor(getResources().getColor(confirmation_id == 5 ? R.color.blue_500 : R.color.red_500));
        }else{
            tv_confirm.setText(R.string.does_not_apply);
            tv_confirm.setTextColor(getResources().getColor(R.color.gray_600));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Events raised by this class's own setChecked calls stop here.
        if(isBind){
            return;
        }
        switch (compoundButton.getId()){
            case R.id.sw_credit_note:
                // Example: the user turns credit off, so noteType becomes 2, the debit references
                // load and the debit switch is turned on silently under isBind.
                container_recycler.setVisibility(View.GONE);
                isBind = true;
                if(isChecked){
                    noteType = 3;
                    loadItemCreditNote();
                }else{
                    noteType = 2;
                    loadItemDebittNote();
                }
                sw_debit_note.setChecked(!isChecked);
                isBind = false;
                break;
            case R.id.sw_debit_note:
                // Mirror of the credit case: turning debit on loads debit references, turning it
                // off returns to credit with noteType 3.
                container_recycler.setVisibility(View.GONE);
                isBind = true;
                if(isChecked){
                    noteType = 2;
                    loadItemDebittNote();
                }else{
                    noteType = 3;
                    loadItemCreditNote();
                }
                sw_credit_note.setChecked(!isChecked);
                isBind = false;
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_add_note:
                // Sends only when a cash box is held globally; otherwise it fetches cash boxes so
                // one can be chosen, and the user must tap again afterwards.
                if(isOpenCashAdmin()){
                    addCreditNote();
                }else{
                    getCashAdmin();
                }
                break;
        }
    }

    /**
     * Cargar ítems referencia de nota crédito
     * */
    private void loadItemCreditNote(){
        // clearView resets noteReference to 0 first, so a reference picked from the other list
        // can't be sent.
        clearView();
        itemsReferenceNote.add(new ReferenceNote(1, getString(R.string.cancel_reference_document)));
        itemsReferenceNote.add(new ReferenceNote(2, getString(R.string.correct_reference_document_text)));
        itemsReferenceNote.add(new ReferenceNote(3, getString(R.string.fix_amount)));
    }

    /**
     * Cargar ítems referencia de nota débito
     * */
    private void loadItemDebittNote(){
        clearView();
        // Debit offers only ids 2 and 3; id 1 (cancel the document) appears only in the credit
        // list.
        itemsReferenceNote.add(new ReferenceNote(2, getString(R.string.correct_reference_document_text)));
        itemsReferenceNote.add(new ReferenceNote(3, getString(R.string.fix_amount)));
    }

    /**
     * Limpiar views
     * */
    private void clearView(){
        sp_reference_note.setText("");
        container_recycler.setVisibility(View.GONE);
        noteReference = 0;
        itemsReferenceNote.clear();
        // A new adapter is set over the same list because the list was cleared and refilled
        // outside the old adapter.
        adapterReferenceNote = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, itemsReferenceNote);
        sp_reference_note.setAdapter(adapterReferenceNote);
    }

    @Override
    public void ocClickAdapterElectronicNote(int action, int position) {
        // Only the delete button action is handled; other action ids are ignored.
        if(action == R.id.ibtn_delete){
            itemsElectronicNote.remove(position);
            adapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void onAddAdapterElectronicNote() {
        itemsElectronicNote.add(new ElectronicNote());
        // The new row is at the last index, so only that insertion is announced.
        adapter.notifyItemInserted(itemsElectronicNote.size() - 1);
    }

    @Override
    public void onDeleteAdapterElectronicNote(int position) {
        itemsElectronicNote.remove(position);
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void onClickChangeAdapterElectronicNote(int position, ElectronicNote electronicNote) {
        // Stores the edited row back at its position, then recomputes the total from all rows.
        itemsElectronicNote.set(position, electronicNote);
        getTotal();
    }

    /**
     * Obtener total de nota
     * */
    private void getTotal(){
        // Sums every row, complete or not; for example, rows of 1500 and 250 show and store 1750.
        Double total = 0d;
        for (ElectronicNote electronicNote : itemsElectronicNote) {
            total += electronicNote.getTotal();
        }
        tv_sales_total.setText(PatternFormatUtility.CURRENCY_FORMAT(total));
        salesTotal = total;
    }

    /**
     * Agregar nota de crédito
     * */
    private void addCreditNote(){
        txt_observations.setError(null);
        // Without a chosen reference, the dropdown is opened and nothing is sent.
        if(noteReference == 0){
            sp_reference_note.showDropDown();
            return;
        }
        // Reference 1 sends no lines and uses the document total as the note amount, so both
        // totals sent are equal.
        if(noteReference == 1){
            itemsElectronicNote.clear();
            salesTotal = electronicBilling.getTotal();
        }else{
            // Removing through the iterator avoids a ConcurrentModificationException; rows failing
            // isValidate are dropped and the total is recomputed, so rows of 1500 (valid) and 250
            // (invalid) send 1500.
            Iterator<ElectronicNote> iterator = itemsElectronicNote.iterator();
            while (iterator.hasNext()) {
                if(!iterator.next().isValidate()){
                    iterator.remove();
                }
            }
            getTotal();
        }
        // The list shows what is sent: dropped lines leave it too.
        adapter.notifyDataSetChanged();
        // The progress dialog text follows option; option 0 falls to the default and shows the
        // cancel texts.
        switch (option){
            case 1:
                showProgressDialog(R.string.title_credit_note, R.string.message_credit_note);
                break;
            case 2:
                showProgressDialog(R.string.title_debit_note, R.string.message_debit_note);
                break;
            case 3:
                showProgressDialog(R.string.title_cancel_document, R.string.message_cancel_document);
                break;
            default:
                showProgressDialog(R.string.title_cancel_document, R.string.message_cancel_document);
                break;
        }
        // Sends the token, note type, reference id, sales id, observations, user, original total,
        // note total, payment type, company and the remaining lines in one call.
        ApiAdapter.getApi().addInvoiceNote(Config.getToken(), noteType, noteReference, electronicBilling.getSales_id(), txt_observations.getText().toString(),
                Config.getUserId(), electronicBilling.getTotal(), salesTotal, paymentType, Config.getCompanyId(), itemsElectronicNote).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if(response.isSuccessful()){
                    // The server answers with an integer, and only 1 counts as saved, which shows
                    // a toast and closes the screen; any other value shows a retry message
                    // anchored on the button.
                    if(response.body() == 1){
                        Toast.makeText(getApplicationContext(), R.string.success_save, Toast.LENGTH_LONG).show();
                        finish();
                    }else{
                        Utility.SHOW_MESSAGE_OK(btn_add_note, R.string.something_wrong_try_again);
                        Utility.SERVER_ERROR(call, response, getClass().getName(), "addCreditNote");
                    }
                }else{
                    Utility.SHOW_MESSAGE_OK(btn_add_note, R.string.something_wrong_try_again);
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "addCreditNote");
                }
                // Reached after every response branch, so the dialog closes even after finish has
                // been called.
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                // On a network failure the dialog is closed first, then a toast is shown and the
                // error logged.
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "addCreditNote");
            }
        });
    }

    /**
     * Obtener caja de administración del servidor
     * */
    private void getCashAdmin(){
        // Fetches the cash boxes for the current company and user; a successful response goes to
        // onGetCashAdminSuccess, while errors are only logged, with no dialog shown.
        ApiAdapter.getApi().getCashAdmin(Config.getToken(), Config.getCompanyId(), Config.getUserId()).enqueue(new Callback<ArrayList<CashAdmin>>() {
            @Override
            public void onResponse(Call<ArrayList<CashAdmin>> call, Response<ArrayList<CashAdmin>> response) {
                Utility.LOG(call, response.body());
                if(response.isSuccessful()){
                    onGetCashAdminSuccess(response.body());
                }else{
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getCashAdmin");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<CashAdmin>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getCashAdmin");
            }
        });
    }

    /**********************************************************************************************
     *                                                CASH ADMIN
     **********************************************************************************************/

    /**
     * Validar si caja está abierta
     * @return isOpen
     * */
    private boolean isOpenCashAdmin(){
        // Only checks whether GlobalContext holds a cash box; it does not ask the server.
        return GlobalContext.getInstance().getCashAdmin() != null;
    }

    /**
     * On success get cash admin
     * */
    public void onGetCashAdminSuccess(ArrayList<CashAdmin> items){
        // VALIDAR SI HAY CAJA ABIERTA
        if(items.size() == 0){
            // NO HAY CAJA ABIERTA
            showCashIsClose();
        }else{
            // VALIDAR QUE NO EXISTA UNA ANTERIOR SELECCIONADA, CASO CONTRARIO POPUP
            boolean show_popup = true;
            // The popup is skipped only when a snapshot exists and its id is in the server list;
            // when cashAdmin was never set in onCreate, the popup always shows.
            if(cashAdmin != null){
                for (CashAdmin item : items) {
                    if(item.getId() == cashAdmin.getId()){
                        show_popup = false;
                    }
                }
            }
            if(show_popup){
                showSelectCashAdmin(items);
            }
        }
    }

    /**
     * Popup caja cerrada
     * */
    private void showCashIsClose(){
        // Any exception while showing the dialog is printed and ignored, so the screen stays
        // usable.
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            DialogCashClose dialogCashClose = new DialogCashClose();
            dialogCashClose.show(ft, "");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Popup seleccionar caja
     * */
    private void showSelectCashAdmin(ArrayList<CashAdmin> items){
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            dialog = new DialogCashSelect();
            Bundle bundle = new Bundle();
            // The whole list goes to the dialog as a serializable argument under "cash_admin".
            bundle.putSerializable("cash_admin", items);
            dialog.setArguments(bundle);
            // This registers the activity so the chosen box returns through onDialogCashAdmin.
            dialog.setListener(this);
            dialog.show(ft, "");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDialogCashAdmin(CashAdmin caAdmin) {
        if(dialog != null){dialog.dismiss();}
        // Stamps the current date and stores the box globally, after which isOpenCashAdmin returns
        // true; the local cashAdmin snapshot is not updated.
        caAdmin.setDate(new Date());
        GlobalContext.getInstance().setCashAdmin(caAdmin);
    }

    /**
     * Método para mostrar progress dialog al usuario
     * @param title, el titulo
     * @param message, el mensaje
     * */
    public void showProgressDialog(int title, int message) {
        // Creates a new dialog on each call and replaces the earlier reference; non-cancelable so
        // the user can't dismiss it while the request runs.
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(title);
        pd_loading.setMessage(getResources().getString(message));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    /**
     * Eliminar progress dialog
     * */
    public void dismissProgressDialog() {
        // Handles both the case before any dialog was shown and a dialog already dismissed.
        if (pd_loading != null && pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
    }
}
