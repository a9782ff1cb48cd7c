/*
 * Shows electronic billing documents in a paged list, filtered by document type, state and date
 * range, and acts on a single row from its menu. Each page comes from the billing API and is
 * appended to the shared items list behind the adapter; page and total_items track paging, and the
 * scroll listener asks for further pages. Menu actions save XML files to disk, open the PDF viewer
 * or the note activity, or send the document by email through a dialog. The selected row is kept
 * in electronicBilling so the email dialog's callback can reach it. search needs the list, adapter
 * and scroll listener that onCreateView creates.
 */
package com.teltevo.tallerbike.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.ElectronicBillingNoteActivity;
import com.teltevo.tallerbike.activity.ViewPdfActivity;
import com.teltevo.tallerbike.adapter.electronicBilling.AdapterElectronicBilling;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.api.api.ApiAdapterPublic;
import com.teltevo.tallerbike.callback.electronicBilling.OnAdapterElectronicBilling;
import com.teltevo.tallerbike.callback.electronicBilling.OnDialogElectronicBillingSendEmail;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogElectronicBillingSendEmail;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.electronicBilling.ElectronicBilling;
import com.teltevo.tallerbike.model.electronicBilling.ElectronicBillingResult;
import com.teltevo.tallerbike.utility.FileUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ElectroniBillingFragment extends Fragment implements OnAdapterElectronicBilling,
        OnDialogElectronicBillingSendEmail {

    /**
     * Page size sent with every list request; page is a zero-based page index into this size.
     */
    private static final int ITEMS_PER_PAGE = 25;
    private ProgressWheel pw_loading;
    private ProgressDialog pd_loading;
    private RecyclerView rv_list;

    private AdapterElectronicBilling adapter;
    private LinearLayoutManager layoutManager;
    private OnScrollListener listener_on_scroll;
    private ArrayList<ElectronicBilling> items;
    /**
     * total_items holds the count the server last reported, and stateId falls back to -1 when the
     * fragment has no arguments.
     */
    private int total_items = 0, page = 0, stateId, documentType;
    private String startDate, endDate;
    /**
     * Row chosen from the menu or for email, read back later when the email dialog returns its
     * addresses.
     */
    private ElectronicBilling electronicBilling;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reset parameters
        total_items = 0;
        // The fields live on the fragment instance, so a recreated view would otherwise continue
        // paging from old values.
        page = 0;

        View view = inflater.inflate(R.layout.fragment_electroni_billing, container, false);

        rv_list = view.findViewById(R.id.rv_list);
        pw_loading = view.findViewById(R.id.pw_loading);

        layoutManager = new LinearLayoutManager(getContext());
        items = new ArrayList<>();
        adapter = new AdapterElectronicBilling(items, this, getContext());
        rv_list.setAdapter(adapter);
        rv_list.setLayoutManager(layoutManager);

        Bundle bundle = getArguments();
        if (bundle != null) {

            // Initialization object
            stateId = bundle.getInt("state_id", -1);
            // Missing keys default to type 0 and empty dates; without a bundle at all,
            // documentType keeps its field value and the dates stay null.
            documentType = bundle.getInt("document_type_id", 0);
            startDate = bundle.getString("start_date", "");
            endDate = bundle.getString("end_date", "");

        } else {
            stateId = -1;
        }

        /**
         * Action listener to load more documents
         * Each request loads the next page of ITEMS_PER_PAGE documents
         * */
        listener_on_scroll = new OnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // The next page is requested while the server total is at least the loaded count,
                // e.g. total 60 with 50 loaded asks for page 2.
                if (total_items >= items.size()) {
                    page++;
                    getElectronicBilling();
                }
            }
        };
        rv_list.addOnScrollListener(listener_on_scroll);

        // The first load uses the filters read from the arguments.
        search(documentType, startDate, endDate);

        return view;
    }

    /**
     * Starts a fresh query: clears the list and paging, stores the new filters, then fetches page
     * 0.
     */
    public void search(int documentType, String startDate, String endDate) {

        // Get the items size and clear item
        int size_itemps = items.size();
        page = 0;
        total_items = 0;

        items.clear();
        // The size is captured before clearing so the removal notice covers every row that was
        // shown.
        adapter.notifyItemRangeRemoved(0, size_itemps);
        listener_on_scroll.resetPreviousTotal();

        this.documentType = documentType;
        this.startDate = startDate;
        this.endDate = endDate;

        getElectronicBilling();
    }

    /**
     * Fetches the current page for the stored filters and appends its rows to items, showing the
     * progress wheel while the call runs.
     */
    private void getElectronicBilling() {

        pw_loading.setVisibility(View.VISIBLE);

        ApiAdapter.getApi().getElectronicBilling(Config.getToken(), Config.getCompanyId(),
                documentType, stateId, "", startDate, endDate, page, ITEMS_PER_PAGE).enqueue(new Callback<ElectronicBillingResult>() {
            @Override
            public void onResponse(Call<ElectronicBillingResult> call, Response<ElectronicBillingResult> response) {

                // Log the response to a message
                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {

                    int lastSizeItems = items.size();
                    // Rows are appended, never replaced, so earlier pages stay in the list.
                    items.addAll(response.body().getResult());
                    adapter.notifyDataSetChanged();
                    // Refreshed on every successful page and read by onLoadMore to decide whether
                    // to ask for more.
                    total_items = response.body().getTotal_items();
                    adapter.notifyItemChanged(lastSizeItems, items.size() - 1);

                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getElectronicBilling");
                }

                // Hidden after both successful and unsuccessful HTTP responses, as well as on
                // failure.
                pw_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ElectronicBillingResult> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getElectronicBilling");
                pw_loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends one email request for one address; onDialogElectronicBillingDissmis calls it once for
     * each address in the list.
     */
    public void sendEmailInvoice(ElectronicBilling item, String emailTo) {

        ApiAdapter.getApi().sendCallbackEmail(Config.getToken(), item.getSales_id(), emailTo,
                item.getKey_number(), item.getDocument_type_id(), item.getSub_type()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {

                // Log the response to a message
                Utility.LOG(call, response.body());

                if (!response.isSuccessful()) {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "sendEmailInvoice");
            }

                // Every completed request, success or not, closes the shared progress dialog, so
                // with several addresses the first reply closes it.
                dialogDismiss();
        }

        @Override
        public void onFailure(Call<Integer> call, Throwable t) {
            dialogDismiss();
            Utility.SERVER_ERROR(call, t, getClass().getName(), "sendEmailInvoice");
        }
    });
    }

    @Override
    public void onClickAdapterElectronicBilling(int option, int position) {
    }

    /**
     * option is the id of the chosen menu item and position the row index in items.
     */
    @Override
    public void onMenuAdapterElectronicBilling(int option, int position) {
        switch (option) {
            case R.id.item_download_acuse_xml:

                electronicBilling = items.get(position);

                // The acknowledgement XML comes Base64-encoded in the row's callback data and is
                // saved as acuse_ followed by the key number and .xml.
                if (FileUtility.saveFileBase64decode(electronicBilling.getCallback().getRespuesta_xml(), "xml",
                        String.format("%s%s%s", "acuse_", electronicBilling.getKey_number(), ".xml"))) {
                    Toast.makeText(getContext(), R.string.save_file_xml, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.item_download_pdf:
                show_share_invoice(items.get(position));
                break;
            case R.id.item_download_xml:
                downloadItem(position);
                break;
            case R.id.item_send_email:
                show_send_email(items.get(position));
                break;
            case R.id.item_add_debit_note:
                // Debit note
                electronic_billing_note(2, position);
                break;
            case R.id.item_add_credit_note:
                // Credit note
                electronic_billing_note(1, position);
                break;
            case R.id.item_cancel_document:
                // Cancel document
                electronic_billing_note(3, position);
                break;
        }
    }

    /**
     * Opens the note activity with the numeric option and the whole selected row as a Serializable
     * extra.
     */
    private void electronic_billing_note(int option, int position) {

        // Get the selected item
        electronicBilling = items.get(position);

        // InstanceActivity bundle information
        Bundle bundle = new Bundle();
        bundle.putInt("OPTION", option);
        bundle.putSerializable("item", electronicBilling);

        Intent intent = new Intent(getContext(), ElectronicBillingNoteActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Builds the server file name from the document type and key number, then downloads that XML.
     */
    private void downloadItem(int position) {

        electronicBilling = items.get(position);

        String fileName = "";

        // File name prefix by document type
        switch (electronicBilling.getDocument_type_id()) {
            case 1:
                fileName = "factura_electronica_";
                break;
            case 4:
                fileName = "tiquete_electronico_";
                break;
            case 2:
                fileName = "nota_debito_";
                break;
            case 3:
                fileName = "nota_credito_";
                break;
            case 5:
            case 6:
            case 7:
                fileName = "confirmacion_factura_electronica_";
                break;
        }

        // For example, type 4 with key number 123 gives tiquete_electronico_123.
        fileName = String.format("%s%s", fileName, electronicBilling.getKey_number());

        dowwnloadXML(fileName);

    }

    private void show_share_invoice(ElectronicBilling item) {

        Intent intent = new Intent(getActivity(), ViewPdfActivity.class);
        intent.putExtra("sale_id", item.getSales_id());
        // OPTION is put as a byte, so the receiving activity has to read it as a byte extra.
        intent.putExtra("OPTION", (byte) 1);

        startActivity(intent);
    }

    private void show_send_email(ElectronicBilling item) {
        electronicBilling = item;
        // The dialog starts from the row's email address and reports its result through
        // onDialogElectronicBillingDissmis.
        DialogElectronicBillingSendEmail dialog = DialogElectronicBillingSendEmail.newInstance(item.getEmail());
        dialog.setListener(this);
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Relies on show_send_email having stored the row in electronicBilling before the dialog was
     * shown.
     */
    @Override
    public void onDialogElectronicBillingDissmis(ArrayList<String> emails) {

        // The progress dialog is opened once before the requests; dialogDismiss closes it.
        progressDialog(R.string.send_email_title, R.string.send_email_message);

        for (String email : emails) {
            sendEmailInvoice(electronicBilling, email);
        }
    }

    /**
     * Show a non-cancelable progress dialog
     * */
    private void progressDialog(int title, int message) {
        // A new dialog is built on every call, and pd_loading keeps only the latest one.
        pd_loading = new ProgressDialog(getContext());
        pd_loading.setTitle(title);
        pd_loading.setMessage(getResources().getString(message));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    private void dialogDismiss() {
        // The null check covers email replies arriving when no progress dialog was ever created.
        if (pd_loading != null && pd_loading.isShowing())
            pd_loading.dismiss();
    }

    /**
     * Download the xml file with a given filename and save it to disk
     *
     * @param xml_filename file name without the ".xml" extension
     */
    public void dowwnloadXML(final String xml_filename) {

        // The URL is the fixed XML base followed by the name and .xml, e.g. base +
        // nota_credito_123 + .xml.
        final String url_fileDownload = String.format("%s%s%s", ApiConstant.URL_ELECTRONIC_BILLING_XML, xml_filename, ".xml");

        ApiAdapterPublic.getApi().downloadFile(url_fileDownload).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Log the response to a message
                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {

                    // Save the downloaded xml file to disk
                    if (FileUtility.writeResponseBodyToDisk(response.body(), String.format("%s%s", xml_filename, ".xml"))) {
                        Toast.makeText(getContext(), R.string.save_file_xml, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "dowwnloadXML");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // Log the error response
                Utility.SERVER_ERROR(call, t, getClass().getName(), "dowwnloadXML");
            }
        });
    }
}
