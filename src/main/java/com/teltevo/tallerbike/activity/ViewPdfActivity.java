/*
 * Builds one of several PDF documents (invoice, repair order, proforma, credit statement, review
 * and related variants) from server data, then displays the generated file and offers share,
 * WhatsApp and print actions on it. The byte OPTION extra picks the document kind. Each kind runs
 * a chain of Retrofit requests, and each step is started only from the success callback of the
 * step before it. The final step starts an AsyncTask that renders the PDF and reports back through
 * one of the listener interfaces this activity implements. A success callback then loads a fixed
 * PDFUtility file name into the PDFView. The fields filled along the way (order, invoice, credit,
 * review and the client strings) are what the menu actions later read to address the document.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Environment;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.asyncTask.pdf.CreateInvoice_PDF_Task;
import com.teltevo.tallerbike.asyncTask.pdf.RenderProforma_PDF_Task;
import com.teltevo.tallerbike.asyncTask.pdf.credit.CreditPaymentAll_pdf_task;
import com.teltevo.tallerbike.asyncTask.pdf.credit.CreditPayment_pdf_task;
import com.teltevo.tallerbike.asyncTask.pdf.order.CreateOrderProformaMX_PDF_Task;
import com.teltevo.tallerbike.asyncTask.pdf.order.CreateOrderProforma_PDF_Task;
import com.teltevo.tallerbike.asyncTask.pdf.order.CreateOrderTemplateControlReview_PDF_Task;
import com.teltevo.tallerbike.asyncTask.pdf.order.CreateOrderTemplateDefaul_PDF_Task;
import com.teltevo.tallerbike.asyncTask.pdf.order.CreateOrderTemplateMX_PDF_Task;
import com.teltevo.tallerbike.asyncTask.pdf.order.CreateOrderTemplateRD_PDF_Task;
import com.teltevo.tallerbike.asyncTask.pdf.review.CreateReviewHO_PDF_Task;
import com.teltevo.tallerbike.asyncTask.pdf.review.CreateReview_PDF_Task;
import com.teltevo.tallerbike.callback.OnCreateOrderProforma;
import com.teltevo.tallerbike.callback.credit.OnCreditAll_pdf;
import com.teltevo.tallerbike.callback.credit.OnCredit_pdf;
import com.teltevo.tallerbike.callback.pdf.OnCreateOrderTemplateB;
import com.teltevo.tallerbike.callback.review.OnCreateReviewPDF;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.permission.DialogWriteStorage;
import com.teltevo.tallerbike.model.Photo;
import com.teltevo.tallerbike.model.Vehicle.VehicleAsset;
import com.teltevo.tallerbike.model.company.TermsConditions;
import com.teltevo.tallerbike.model.company.UserSignature;
import com.teltevo.tallerbike.model.credit.Credit;
import com.teltevo.tallerbike.model.credit.CreditDetail;
import com.teltevo.tallerbike.model.invoice.Invoice;
import com.teltevo.tallerbike.model.invoice.InvoiceItem;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.proforma.Proforma;
import com.teltevo.tallerbike.model.review.Review;
import com.teltevo.tallerbike.model.service.Service;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.utility.CheckPermissionUtility;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.PDFUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements every render task's listener interface, so all tasks report to this one instance. The
 * two GetOrderListener interfaces share the single getOrderListener method below.
 */
public class ViewPdfActivity extends AppCompatActivity implements CreateOrderTemplateDefaul_PDF_Task.GetOrderListener, CreateInvoice_PDF_Task.OnCreateInvoice_PDF_Listener,
        RenderProforma_PDF_Task.RenderProforma_PDF_TaskListenr, View.OnClickListener, OnCredit_pdf, OnCreditAll_pdf, OnDrawListener, OnLoadCompleteListener,
        OnPageChangeListener, OnErrorListener, OnCreateOrderProforma, OnCreateOrderTemplateB, CreateOrderTemplateControlReview_PDF_Task.OnOrdeReview, OnCreateReviewPDF, CreateOrderTemplateMX_PDF_Task.GetOrderListener {
    /**
     * Document kind, 1 to 9. onCreate, shareWhatsApp, share, print, onOrderProformaSuccess and
     * finishActivity all branch on it. A value outside 1 to 9 matches none of their cases, so no
     * request is made and no menu action does anything.
     */
    private Byte option;
    /**
     * Holds the order from the extras for options 6 and 9. The server copy replaces it in
     * onLoadOrder or onLoadOrderProforma. The order-template tasks read this field rather than a
     * parameter, and share reads it for options 2, 6, 7 and 9.
     */
    private RepairOrder order;
    /**
     * Set only after the invoice request succeeds. It is read when sharing option 1, both for the
     * client email and name and for the WhatsApp number.
     */
    private Invoice invoice;
    /**
     * Used only as the id for the option 1 invoice request.
     */
    private int sale_id;
    private int order_id;
    /**
     * The single loading dialog. Each request failure, each render-task failure callback and each
     * successful view load dismisses it.
     */
    private ProgressDialog pd_loading;
    private TextView tv_error_load_pdf;
    /**
     * The three client strings are filled only by onCreateProformaPdfSuccess. They are the contact
     * details share and shareWhatsApp use for option 3, since no Proforma object is kept.
     */
    private String clientPhone;
    private String clientEmail;
    private String clientName;
    private int proforma_id;
    /**
     * Option 4 and 5 credit, taken straight from the extras. Its phone, email and client name
     * address the shared credit PDFs.
     */
    private Credit credit;
    /**
     * Only option 5 uses it: the whole list goes into CreditPaymentAll_pdf_task together with the
     * fetched balance.
     */
    private ArrayList<Credit> creditList;
    private FloatingActionButton fab_go_back;
    /**
     * Forwarded unchanged to both proforma render tasks for options 6 and 9.
     */
    private boolean isExonerated;
    /**
     * Option 8 review. It starts as the extras copy and is replaced by the server response in
     * loadReview. That server version is the one finishActivity hands back to the caller.
     */
    private Review review;
    /**
     * position and isFromAdd are never used here; finishActivity returns them to the caller for
     * option 8.
     */
    private int position;
    private boolean isFromAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pdf);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Non-null because setSupportActionBar was just given the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sale_id = 0;

        tv_error_load_pdf = findViewById(R.id.tv_error_load_pdf);

        // Generation runs only when there is no saved state. After recreation, the file written
        // before is assumed to still be on storage, and it is only reloaded by name. Only option,
        // order, the three client strings, credit, review, invoice, position and isFromAdd are
        // restored. sale_id, order_id, proforma_id, creditList and isExonerated keep their
        // defaults (0, null or false).
        if (savedInstanceState == null) {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                // A missing OPTION defaults to 0, which matches no case below, so no request
                // starts.
                option = b.getByte("OPTION", (byte) 0);
                sale_id = b.getInt("sale_id", 0);
                order_id = b.getInt("order_id", 0);
                proforma_id = b.getInt("proforma_id", 0);
                // Without write-storage permission no request is made, and only DialogWriteStorage
                // is shown. This activity does not retry generation once permission is granted.
                if (CheckPermissionUtility.writeStorage(this)) {
                    // The dialog goes up before the first request, so it covers the whole chain
                    // until the view loads or some step fails.
                    showProgressDialog();
                    switch (option) {
                        case 1:
                            loadInvoiceDataForPDF();
                            break;
                        case 2:
                        // Options 2 and 7 share the order fetch. onLoadOrder later splits them
                        // into the service-item template path (2) or the control-review path (7).
                        case 7:
                            loadOrderDataForPDF();
                            break;
                        case 3:
                            getProformaDataById();
                            break;
                        case 4:
                            // No server fetch for a single credit; the task renders straight from
                            // the extras object.
                            credit = (Credit) b.getSerializable("credit");
                            new CreditPayment_pdf_task(credit, this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        case 5:
                            credit = (Credit) b.getSerializable("credit");
                            // Unchecked cast of the serialized list. The balance must be fetched
                            // before the all-credits task can run.
                            creditList = (ArrayList<Credit>) b.getSerializable("credit_list");
                            getCurrentBalance();
                            break;
                        case 6:
                        // Options 6 and 9 take the same path. option itself is passed into the
                        // proforma task, and onOrderProformaSuccess uses it to pick the file to
                        // show.
                        case 9:
                            order = (RepairOrder) b.getSerializable("order");
                            isExonerated = b.getBoolean("apply_exoneration", false);
                            getRepairOrder();
                            break;
                        case 8:
                            review = (Review) b.getSerializable("review_order");
                            position = b.getInt("position", 0);
                            isFromAdd = b.getBoolean("is_from_add", false);
                            // The extras review is sent to the server, and the review that comes
                            // back is what gets rendered.
                            getReview(review);
                            break;
                    }
                } else {
                    try {
                        // Any exception from showing the dialog, for example after the state is
                        // saved, is only printed.
                        new DialogWriteStorage().show(getSupportFragmentManager().beginTransaction(), "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Options 2 and 7 reopen different files here: 2 reopens the order file, while 7 and 8
            // both reopen the review file, matching getReviewSuccess and onReviewSuccess.
            option = savedInstanceState.getByte("OPTION");
            order = (RepairOrder) savedInstanceState.getSerializable("order");
            clientPhone = savedInstanceState.getString("phone");
            clientEmail = savedInstanceState.getString("email");
            clientName = savedInstanceState.getString("name");
            credit = (Credit) savedInstanceState.getSerializable("credit");
            review = (Review) savedInstanceState.getSerializable("review_order");
            invoice = (Invoice) savedInstanceState.getSerializable("invoice");
            position = savedInstanceState.getInt("position", 0);
            isFromAdd = savedInstanceState.getBoolean("is_from_add", false);
            switch (option) {
                case 1:
                    loadView_PDF(PDFUtility.PDF_FILE_INVOICE);
                    break;
                case 2:
                    loadView_PDF(PDFUtility.PDF_FILE_ORDER);
                    break;
                case 3:
                    loadView_PDF(PDFUtility.PDF_FILE_PROFORMA);
                    break;
                case 4:
                    loadView_PDF(PDFUtility.PDF_FILE_CREDIT);
                    break;
                case 5:
                    loadView_PDF(PDFUtility.PDF_FILE_CREDIT_ALL);
                    break;
                case 6:
                    loadView_PDF(PDFUtility.PDF_FILE_ORDER_PROFORMA);
                    break;
                case 7:
                case 8:
                    loadView_PDF(PDFUtility.PDF_FILE_REVIEW);
                    break;
                case 9:
                    loadView_PDF(PDFUtility.PDF_FILE_ORDER_PRE_INVOICE);
                    break;
            }
        }

        fab_go_back = findViewById(R.id.fab_go_back);
        fab_go_back.setOnClickListener(this);
    }

    /**
     * Requests the review PDF data. The state argument is 0 only when the review template id is 5
     * and 1 for any other id; for example, id 4 gives 1. A successful body goes to loadReview; any
     * failure dismisses the dialog and logs through Utility.SERVER_ERROR.
     */
    private void getReview(Review review) {
        int state = GlobalContext.getInstance().getSetting().getReview_template_id() != 5 ? 1 : 0;
        ApiAdapter.getApi().getReviewOrderPDF(Config.getToken(), review, state).enqueue(new Callback<Review>() {
            @Override
            public void onResponse(Call<Review> call, Response<Review> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    loadReview(response.body());
                } else {
                    dismissProgressDialog();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "doInBackground");
                }
            }

            @Override
            public void onFailure(Call<Review> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "doInBackground");
            }
        });
    }

    /**
     * Keeps the server review so option 8 returns it on exit. Template id 5 selects
     * CreateReviewHO_PDF_Task. Id 4 and every other id use CreateReview_PDF_Task, so case 4 and
     * default do the same thing.
     */
    private void loadReview(Review response) {
        review = response;
        switch (GlobalContext.getInstance().getSetting().getReview_template_id()) {
            case 4:
                new CreateReview_PDF_Task(response, this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case 5:
                new CreateReviewHO_PDF_Task(response, this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            default:
                new CreateReview_PDF_Task(response, this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }


    /**
     * Saves what the restore branch of onCreate reads back: the option, so the right file name is
     * chosen, plus the objects the share, WhatsApp and finish actions need. Anything not listed
     * here is lost on recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putByte("OPTION", option);
        outState.putSerializable("order", order);
        outState.putString("phone", clientPhone);
        outState.putString("email", clientEmail);
        outState.putString("name", clientName);
        outState.putSerializable("credit", credit);
        outState.putSerializable("review_order", review);
        outState.putSerializable("invoice", invoice);
        outState.putInt("position", position);
        outState.putBoolean("is_from_add", isFromAdd);
        super.onSaveInstanceState(outState);
    }

    /**
     * Option 6 and 9 fetch. It reloads the order passed in the extras by its id, with the fixed
     * arguments 500 and the company type. The result is stored as the GlobalContext current order
     * before onLoadOrderProforma runs, so anything reading the current order during generation
     * sees the fresh copy.
     */
    private void getRepairOrder() {
        Call<RepairOrder> call = ApiAdapter.getApi().loadOrderDataForPDF(Config.getToken(), order.getId(), 500, Config.getCompanyType());
        String API_BASE_URL = call.request().url().toString();
        call.enqueue(new Callback<RepairOrder>() {
            @Override
            public void onResponse(Call<RepairOrder> call, Response<RepairOrder> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    GlobalContext.getInstance().setCurrent_order(response.body());
                    onLoadOrderProforma(response.body());
                } else {
                    dismissProgressDialog();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getRepairOrder");
                }
            }

            @Override
            public void onFailure(Call<RepairOrder> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "createOrderProforma_PDF");
            }
        });
    }

    /**
     * First of four chained proforma requests: proforma by id, then terms and conditions, then
     * photos, then the user signature. Each one runs only if the one before succeeded, and
     * generate receives all four results.
     */
    private void getProformaDataById() {
        ApiAdapter.getApi().getProformaDataById(Config.getToken(), proforma_id).enqueue(new Callback<Proforma>() {
            @Override
            public void onResponse(Call<Proforma> call, Response<Proforma> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    loadTermConditions(response.body());
                } else {
                    dismissProgressDialog();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getProformaDataById");
                }
            }

            @Override
            public void onFailure(Call<Proforma> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getProformaDataById");
            }
        });
    }

    /**
     * Load PDf Order Data
     */
    private void loadOrderDataForPDF() {
        ApiAdapter.getApi().loadOrderDataForPDF(Config.getToken(), order_id, 500, Config.getCompanyType())
                .enqueue(new Callback<RepairOrder>() {
                    @Override
                    public void onResponse(Call<RepairOrder> call, Response<RepairOrder> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            onLoadOrder(response.body());
                        } else {
                            dismissProgressDialog();
                            Utility.SERVER_ERROR(call, response, getLocalClassName(), "loadOrderDataForPDF");
                        }
                    }

                    @Override
                    public void onFailure(Call<RepairOrder> call, Throwable t) {
                        dismissProgressDialog();
                        Utility.SERVER_ERROR(call, t, getLocalClassName(), "loadOrderDataForPDF");

                    }
                });
    }


    /**
     * Get Current CreditBalance
     */
    private void getCurrentBalance() {
        ApiAdapter.getApi().getCurrentBalance(Config.getToken(), credit).enqueue(new Callback<CreditDetail>() {
            @Override
            public void onResponse(Call<CreditDetail> call, Response<CreditDetail> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    new CreditPaymentAll_pdf_task(credit, creditList, response.body(), ViewPdfActivity.this, getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    dismissProgressDialog();
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getBalanceByClient");
                }
            }

            @Override
            public void onFailure(Call<CreditDetail> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getBalanceByClient");
            }
        });
    }

    /**
     * Load Term And Conditions
     *
     * @param proforma
     */
    private void loadTermConditions(Proforma proforma) {
        // Terms are requested for the company id with the fixed argument 3. A successful body is
        // carried with the proforma into the photo request.
        ApiAdapter.getApi().getTermsAndConditions(Config.getToken(), Config.getCompanyId(), 3).enqueue(new Callback<TermsConditions>() {
            @Override
            public void onResponse(Call<TermsConditions> call, Response<TermsConditions> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    getProformPhotos(proforma, response.body());
                } else {
                    dismissProgressDialog();
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "loadTermConditions");
                }
            }

            @Override
            public void onFailure(Call<TermsConditions> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "loadTermConditions");
            }
        });
    }

    /**
     * Get Proforma Photos
     *
     * @param proforma
     * @param conditions
     */
    private void getProformPhotos(Proforma proforma, TermsConditions conditions) {
        // This method only fetches the proforma photos. The render task itself is started later,
        // in generate.
        ApiAdapter.getApi().getProformPhotos(Config.getToken(), proforma.getId(), 500).enqueue(new Callback<ArrayList<Photo>>() {
            @Override
            public void onResponse(Call<ArrayList<Photo>> call, Response<ArrayList<Photo>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    getUserSignature(proforma, conditions, response.body());
                } else {
                    dismissProgressDialog();
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getProformPhotos");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Photo>> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getProformPhotos");
            }
        });
    }

    /**
     * Proforma-path overload. It carries the proforma, terms and photos through unchanged and adds
     * the current user's signature before generate runs.
     */
    private void getUserSignature(Proforma proforma, TermsConditions conditions, ArrayList<Photo> itemsPhoto) {
        ApiAdapter.getApi().getUserSignature(Config.getToken(), Config.getUserId()).enqueue(new Callback<UserSignature>() {
            @Override
            public void onResponse(Call<UserSignature> call, Response<UserSignature> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    generate(proforma, conditions, itemsPhoto, response.body());
                } else {
                    dismissProgressDialog();
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getUserSignature");
                }
            }

            @Override
            public void onFailure(Call<UserSignature> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getUserSignature");
            }
        });
    }

    /**
     * Unlike the other render tasks, this one runs on AsyncTask.SERIAL_EXECUTOR, so it waits
     * behind any task already queued there. It reports through onCreateProformaPdfSuccess or
     * onCreateProformaPdfFail.
     */
    private void generate(Proforma proforma, TermsConditions conditions, ArrayList<Photo> itemsPhoto, UserSignature body) {
        new RenderProforma_PDF_Task(proforma, conditions, itemsPhoto, this, body, getApplicationContext()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    /**
     * Assigns the field first, because the template tasks started further down read order rather
     * than a parameter. Only options 2 and 7 continue from here; any other option stops the chain,
     * leaving the dialog up.
     */
    public void onLoadOrder(RepairOrder response) {
        order = response;
        if (option == 2)
            loadService(order);
        else if (option == 7) {
            getUserSignature(order);
        }
    }

    /**
     * Load Order Invoice data for PDF
     */
    private void loadInvoiceDataForPDF() {
        // Option 1: fetches the invoice for sale_id. On success it goes to
        // loadInvoiceDataForPDFSuccess.
        ApiAdapter.getApi().loadInvoiceDataForPDF(Config.getToken(), sale_id).enqueue(new Callback<Invoice>() {
            @Override
            public void onResponse(Call<Invoice> call, Response<Invoice> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    loadInvoiceDataForPDFSuccess(response.body());
                } else {
                    dismissProgressDialog();
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "loadInvoiceDataForPDF");
                }
            }

            @Override
            public void onFailure(Call<Invoice> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "loadInvoiceDataForPDF");

            }
        });
    }

    /**
     * The task is started before invoice is assigned. That is harmless because invoice is read
     * only by the share actions, after generation.
     */
    private void loadInvoiceDataForPDFSuccess(Invoice response) {
        CreateInvoice_PDF_Task task = new CreateInvoice_PDF_Task(this, response, getApplicationContext());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        this.invoice = response;
    }

    /**
     * Option 7 overload. The inner response is named response1 so the outer RepairOrder parameter
     * stays reachable for createOrderTemplateControlReview.
     */
    private void getUserSignature(RepairOrder response) {
        ApiAdapter.getApi().getUserSignature(Config.getToken(), Config.getUserId()).enqueue(new Callback<UserSignature>() {
            @Override
            public void onResponse(Call<UserSignature> call, Response<UserSignature> response1) {
                Utility.LOG(call, response1.body());
                if (response1.isSuccessful())
                    createOrderTemplateControlReview(response1.body(), response);
                else {
                    dismissProgressDialog();
                    Utility.SERVER_ERROR(call, response1, getLocalClassName(), "getUserSignature");
                }
            }

            @Override
            public void onFailure(Call<UserSignature> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getUserSignature");

            }
        });

    }

    /**
     * Create Order Template to Control Review
     *
     * @param body
     * @param response
     */
    private void createOrderTemplateControlReview(UserSignature body, RepairOrder response) {
        // Loads the services of the order, then renders the control-review template with the
        // global company and the signature. The task's success callback is getReviewSuccess, which
        // shows the review file.
        ApiAdapter.getApi().getService(Config.getToken(), response.getId()).enqueue(new Callback<ArrayList<Service>>() {
            @Override
            public void onResponse(Call<ArrayList<Service>> call, Response<ArrayList<Service>> response1) {
                Utility.LOG(call, response1.body());
                if (response1.isSuccessful())
                    new CreateOrderTemplateControlReview_PDF_Task(response, GlobalContext.getInstance().getCompany(), body, response1.body(),
                            ViewPdfActivity.this, getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else {
                    dismissProgressDialog();
                    Utility.SERVER_ERROR(call, response1, getLocalClassName(), "createOrderTemplateControlReview");
                }

            }

            @Override
            public void onFailure(Call<ArrayList<Service>> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "createOrderTemplateControlReview");
            }
        });
    }

    /**
     * Load Packages Item List
     */
    private void loadService(RepairOrder receivedOrder) {
        // Option 2: fetches the order's service items for the company. Their list is carried into
        // the signature request and then into the chosen template task.
        ApiAdapter.getApi().getServiceItemsByServiceAndOrder(Config.getToken(), Config.getCompanyId(),
                receivedOrder.getId(), 0, 0, "").enqueue(new Callback<ArrayList<ServiceItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ServiceItem>> call, Response<ArrayList<ServiceItem>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful())
                    getUserSignature(response.body());
                else {
                    dismissProgressDialog();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "loadSubServices");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ServiceItem>> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "loadSubServices");

            }
        });
    }

    /**
     * Option 2 overload. After the signature arrives, Utility.GET_ORDEN_TEMPLATE_ID chooses the
     * layout: 1 gives default, 2 gives RD, 3 gives MX, and any other id also gives default. For
     * example, id 4 renders with CreateOrderTemplateDefaul.
     */
    private void getUserSignature(ArrayList<ServiceItem> response) {
        ApiAdapter.getApi().getUserSignature(Config.getToken(), Config.getUserId()).enqueue(new Callback<UserSignature>() {
            @Override
            public void onResponse(Call<UserSignature> call, Response<UserSignature> response1) {
                Utility.LOG(call, response1.body());
                if (response1.isSuccessful()) {
                    switch (Utility.GET_ORDEN_TEMPLATE_ID()) {
                        case 1:
                            CreateOrderTemplateDefaul(response, response1.body());
                            break;
                        case 2:
                            createOrderTemplateRD(response, response1.body());
                            break;
                        case 3:
                            CreateOrderTemplateMX(response, response1.body());
                            break;
                        default:
                            CreateOrderTemplateDefaul(response, response1.body());
                            break;
                    }
                } else {
                    dismissProgressDialog();
                    Utility.SERVER_ERROR(call, response1, getLocalClassName(), "");
                }
            }

            @Override
            public void onFailure(Call<UserSignature> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "");

            }
        });
    }

    /**
     * The activity is passed both as listener and as context.
     */
    private void CreateOrderTemplateMX(ArrayList<ServiceItem> response, UserSignature body) {
        new CreateOrderTemplateMX_PDF_Task(order, GlobalContext.getInstance().getCompany(), response, body,
                ViewPdfActivity.this, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The RD layout needs one extra request, vehicle assets by company type, before its task can
     * start. A failure there dismisses the dialog like every other step.
     */
    private void createOrderTemplateRD(ArrayList<ServiceItem> response, UserSignature body) {
        ApiAdapter.getApi().getAssets(Config.getToken(), Config.getCompanyType()).enqueue(new Callback<ArrayList<VehicleAsset>>() {
            @Override
            public void onResponse(Call<ArrayList<VehicleAsset>> call, Response<ArrayList<VehicleAsset>> response1) {
                Utility.LOG(call, response1.body());
                if (response1.isSuccessful())
                    new CreateOrderTemplateRD_PDF_Task(order, response, body, response1.body(),
                            ViewPdfActivity.this, getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else {
                    dismissProgressDialog();
                    Utility.SERVER_ERROR(call, response1, getClass().getName(), "loadAssets");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<VehicleAsset>> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "loadAssets");
            }
        });
    }

    /**
     * Also the fallback for unknown template ids.
     */
    private void CreateOrderTemplateDefaul(ArrayList<ServiceItem> response, UserSignature body) {
        new CreateOrderTemplateDefaul_PDF_Task(order, GlobalContext.getInstance().getCompany(), response, body, this, getApplicationContext())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The dialog is not cancelable, so only code can close it. If showing throws, the exception is
     * dropped and pd_loading may hold a dialog that is not on screen.
     */
    private void showProgressDialog() {
        try {
            pd_loading = new ProgressDialog(this);
            pd_loading.setTitle(R.string.creating_pdf_title);
            pd_loading.setMessage(getResources().getString(R.string.generating_pdf_message));
            pd_loading.setCancelable(false);
            pd_loading.show();
        } catch (Exception e) {
        }
    }

    /**
     * The null and isShowing checks let this run any number of times. loadView_PDF, loadComplete
     * and onReviewSuccess may all call it for one document, and extra calls do nothing.
     */
    private void dismissProgressDialog() {
        try {
            if (pd_loading != null && pd_loading.isShowing()) {
                pd_loading.dismiss();
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Home returns true right after finishActivity. Share, WhatsApp and print fall through to the
     * superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                share();
                break;
            case android.R.id.home:
                finishActivity();
                return true;
            case R.id.shareWhatsApp:
                shareWhatsApp();
                break;
            case R.id.print:
                print();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks the stored PDF file and the phone number for the current option. Invoice and option 8
     * review use the client's WhatsApp number, orders use the order's client phone, proforma uses
     * the phone saved from the render callback, and credits use the credit's phone.
     */
    private void shareWhatsApp() {
        switch (option) {
            case 1:
                PDFUtility.sharewhatsApp(this, PDFUtility.PDF_FILE_INVOICE, invoice.getClient().getWhatsapp_number());
                break;
            case 2:
                PDFUtility.sharewhatsApp(this, PDFUtility.PDF_FILE_ORDER, order.getClient_phone());
                break;
            case 3:
                PDFUtility.sharewhatsApp(this, PDFUtility.PDF_FILE_PROFORMA, this.clientPhone);
                break;
            case 4:
                PDFUtility.sharewhatsApp(this, PDFUtility.PDF_FILE_CREDIT, credit.getPhone());
                break;
            case 5:
                PDFUtility.sharewhatsApp(this, PDFUtility.PDF_FILE_CREDIT_ALL, credit.getPhone());
                break;
            case 6:
                PDFUtility.sharewhatsApp(this, PDFUtility.PDF_FILE_ORDER_PROFORMA, order.getClient_phone());
                break;
            case 7:
                PDFUtility.sharewhatsApp(this, PDFUtility.PDF_FILE_REVIEW, order.getClient_phone());
                break;
            case 8:
                PDFUtility.sharewhatsApp(this, PDFUtility.PDF_FILE_REVIEW, review.getClient().getWhatsapp_number());
                break;
            case 9:
                PDFUtility.sharewhatsApp(this, PDFUtility.PDF_FILE_ORDER_PRE_INVOICE, order.getClient_phone());
                break;
        }
    }

    /**
     * Same option mapping as shareWhatsApp, but for the client email and name plus a localized
     * subject and a thank-you message. Options 7 and 8 share the review file but take the client
     * from the order and the review respectively.
     */
    private void share() {
        switch (option) {
            case 1:
                PDFUtility.shareDoct(this, PDFUtility.PDF_FILE_INVOICE, invoice.getClient().getEmail(), invoice.getClient().getName(), getResources().getString(R.string.invoice_of_bike_customer),
                        getResources().getString(R.string.thank_you_our_services));
                break;
            case 2:
                PDFUtility.shareDoct(this, PDFUtility.PDF_FILE_ORDER, order.getClient().getEmail(), order.getClient_name(), getResources().getString(R.string.order_of_bike_customer),
                        getResources().getString(R.string.thank_you_our_services));
                break;
            case 3:
                PDFUtility.shareDoct(this, PDFUtility.PDF_FILE_PROFORMA, this.clientEmail, this.clientName, getResources().getString(R.string.proforma_client),
                        getResources().getString(R.string.thank_you_our_services));
                break;
            case 4:
                PDFUtility.shareDoct(this, PDFUtility.PDF_FILE_CREDIT, credit.getEmail(), credit.getClient_name(), getResources().getString(R.string.credit_client),
                        getResources().getString(R.string.thank_you_our_services));
                break;
            case 5:
                PDFUtility.shareDoct(this, PDFUtility.PDF_FILE_CREDIT_ALL, credit.getEmail(), credit.getClient_name(), getResources().getString(R.string.credit_client),
                        getResources().getString(R.string.thank_you_our_services));
                break;
            case 6:
                PDFUtility.shareDoct(this, PDFUtility.PDF_FILE_ORDER_PROFORMA, order.getClient().getEmail(), order.getClient().getName(), getResources().getString(R.string.proforma_client),
                        getResources().getString(R.string.thank_you_our_services));
                break;
            case 7:
                PDFUtility.shareDoct(this, PDFUtility.PDF_FILE_REVIEW, order.getClient().getEmail(), order.getClient().getName(), getResources().getString(R.string.proforma_review),
                        getResources().getString(R.string.thank_you_our_services));
                break;
            case 8:
                PDFUtility.shareDoct(this, PDFUtility.PDF_FILE_REVIEW, review.getClient().getEmail(), review.getClient().getName(), getResources().getString(R.string.proforma_review),
                        getResources().getString(R.string.thank_you_our_services));
                break;
            case 9:
                PDFUtility.shareDoct(this, PDFUtility.PDF_FILE_ORDER_PRE_INVOICE, order.getClient().getEmail(), order.getClient().getName(), getResources().getString(R.string.preinvoice_client),
                        getResources().getString(R.string.thank_you_our_services));
                break;
        }

    }

    /**
     * The print job name is the app name with spaces turned into underscores plus a fixed suffix.
     * For example, an app name of "Bike Shop" with option 3 gives "Bike_Shop_proforma.pdf".
     * Options 4 and 5 use the "_factura.pdf" suffix, and 7 and 8 use "_orden.pdf".
     */
    private void print() {
        switch (option) {
            case 1:
                PDFUtility.printJob(this, PDFUtility.PDF_FILE_INVOICE, String.format("%s%s", getString(R.string.app_name).replace(" ", "_"), "_factura.pdf"));
                break;
            case 2:
                PDFUtility.printJob(this, PDFUtility.PDF_FILE_ORDER, String.format("%s%s", getString(R.string.app_name).replace(" ", "_"), "_orden.pdf"));
                break;
            case 3:
                PDFUtility.printJob(this, PDFUtility.PDF_FILE_PROFORMA, String.format("%s%s", getString(R.string.app_name).replace(" ", "_"), "_proforma.pdf"));
                break;
            case 4:
                PDFUtility.printJob(this, PDFUtility.PDF_FILE_CREDIT, String.format("%s%s", getString(R.string.app_name).replace(" ", "_"), "_factura.pdf"));
                break;
            case 5:
                PDFUtility.printJob(this, PDFUtility.PDF_FILE_CREDIT_ALL, String.format("%s%s", getString(R.string.app_name).replace(" ", "_"), "_factura.pdf"));
                break;
            case 6:
                PDFUtility.printJob(this, PDFUtility.PDF_FILE_ORDER_PROFORMA, String.format("%s%s", getString(R.string.app_name).replace(" ", "_"), "_proforma.pdf"));
                break;
            case 7:
            case 8:
                PDFUtility.printJob(this, PDFUtility.PDF_FILE_REVIEW, String.format("%s%s", getString(R.string.app_name).replace(" ", "_"), "_orden.pdf"));
                break;
            case 9:
                PDFUtility.printJob(this, PDFUtility.PDF_FILE_ORDER_PRE_INVOICE, String.format("%s%s", getString(R.string.app_name).replace(" ", "_"), "_prefactura.pdf"));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the share, WhatsApp and print items handled in onOnOptionsItemSelected's
        // switch.
        getMenuInflater().inflate(R.menu.pdf_menu, menu);
        return true;
    }


    /**
     * The order argument is not used; the order file is loaded by its fixed name.
     */
    @Override
    public void getOrderListener(RepairOrder order) {
        loadView_PDF(PDFUtility.PDF_FILE_ORDER);
    }

    @Override
    public void getOrderListenerFail() {
        errorLoadPDF();
    }

    /**
     * Closes the dialog and opens this app's system settings page so the user can grant the
     * missing permission there.
     */
    @Override
    public void getOrderListenerPermissionDenied() {
        dismissProgressDialog();
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
    }

    private void loadView_PDF(String fileName) {
        // The PDF tasks report from their worker thread; the views are touched on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> loadView_PDF(fileName));
            return;
        }
        // Reached on the main thread only. From here on, the dialog is closed whether or not the
        // load succeeds.
        dismissProgressDialog();
        try {

            // Hides any earlier error text before loading.
            tv_error_load_pdf.setVisibility(View.GONE);

            // The file is resolved directly under the external storage root, so fileName must be
            // the name the render task wrote.
            File sdcard = Environment.getExternalStorageDirectory();
            File file = new File(sdcard, fileName);

            PDFView pdf_view = findViewById(R.id.pdf_view);

            // Loads the file with horizontal swiping, default page 1, annotations off and no
            // password. loadComplete then dismisses the dialog. onError does nothing, so a failed
            // load shows an empty view.
            pdf_view.fromUri(Uri.fromFile(file))
                    .enableDoubletap(true)
                    .swipeVertical(false)
                    .defaultPage(1)
                    .showMinimap(false)
                    .onDraw(this)
                    .onLoad(this)
                    .onPageChange(this)
                    .onError(this)
                    .enableAnnotationRendering(false)
                    .password(null)
                    .showPageWithAnimation(true)
                    .load();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Invoice task success: shows the invoice file.
     */
    @Override
    public void onCreatePdf() {
        loadView_PDF(PDFUtility.PDF_FILE_INVOICE);
    }

    /**
     * The message argument is not shown; a generic toast is used instead. Any RuntimeException
     * from showing the toast is swallowed. Unlike errorLoadPDF, this does not move to the main
     * thread first.
     */
    @Override
    public void onCreatePdfError(String msg) {
        dismissProgressDialog();
        try {
            Toast.makeText(this, R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
        } catch (RuntimeException ignored) {
        }
    }


    /**
     * Stores the client contact details before loading, because share and WhatsApp for option 3
     * have no other source for them.
     */
    @Override
    public void onCreateProformaPdfSuccess(String client_phone, String client_email, String client_name) {
        clientPhone = client_phone;
        clientEmail = client_email;
        clientName = client_name;
        loadView_PDF(PDFUtility.PDF_FILE_PROFORMA);
    }

    @Override
    public void onCreateProformaPdfFail() {
        errorLoadPDF();
    }

    /**
     * Does not call super. finishActivity closes the screen and, for option 8, sets the result
     * first.
     */
    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * Only option 8 returns data: the server-updated review plus the position and isFromAdd values
     * that came in. Every other option finishes without setting a result.
     */
    private void finishActivity() {
        if (option == 8) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("review_order", review);
            bundle.putInt("position", position);
            bundle.putBoolean("is_from_add", isFromAdd);
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Only the back button is registered for clicks, so the view id is not checked.
     */
    @Override
    public void onClick(View view) {
        view.getId();
        finishActivity();
        super.onBackPressed();
    }

    @Override
    public void onSussesCredit_PDF() {
        loadView_PDF(PDFUtility.PDF_FILE_CREDIT);
    }

    @Override
    public void onFailCredit_PDF() {
        errorLoadPDF();
    }

    @Override
    public void onSussesCreditAll_PDF() {
        loadView_PDF(PDFUtility.PDF_FILE_CREDIT_ALL);
    }

    @Override
    public void onFailCrediAll_PDF() {
        errorLoadPDF();
    }

    /**
     * PDFView load errors are ignored here, so the error text stays hidden.
     */
    @Override
    public void onError(Throwable t) {
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
    }

    /**
     * Second dismissal point after loadView_PDF.
     */
    @Override
    public void loadComplete(int nbPages) {
        dismissProgressDialog();
    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
    }

    /**
     * Registers the connectivity receiver on each resume. It is unregistered only in onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectivityUtility.unregisterReceiver(this);
    }

    /**
     * One success callback serves both proforma variants. The task got option when it was created,
     * and here option picks the file: 6 gives the order proforma, 9 gives the pre-invoice.
     */
    @Override
    public void onOrderProformaSuccess() {
        switch (option) {
            case 6:
                loadView_PDF(PDFUtility.PDF_FILE_ORDER_PROFORMA);
                break;
            case 9:
                loadView_PDF(PDFUtility.PDF_FILE_ORDER_PRE_INVOICE);
                break;
        }
    }

    @Override
    public void onOrderProformaFail() {
        errorLoadPDF();
    }

    /**
     * Stores the fresh order, then fetches its invoice items with the fixed argument 0. Those
     * items are passed with the order into getUserSignatureProform.
     */
    public void onLoadOrderProforma(RepairOrder response) {
        order = response;
        Call<ArrayList<InvoiceItem>> call = ApiAdapter.getApi().getOrderItemsForInvoice(Config.getToken(), Config.getCompanyId(), response.getId(), 0);
        String API_BASE_URL = call.request().url().toString();
        call.enqueue(new Callback<ArrayList<InvoiceItem>>() {
            @Override
            public void onResponse(Call<ArrayList<InvoiceItem>> call, Response<ArrayList<InvoiceItem>> response1) {
                Utility.LOG(call, response1.body());
                if (response1.isSuccessful()) {
                    getUserSignatureProform(response, response1.body());
                } else {
                    dismissProgressDialog();
                    Utility.SERVER_ERROR(call, response1, getClass().getName(), "loadItemsForInvoice");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<InvoiceItem>> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "loadItemsForInvoice");

            }
        });
    }

    /**
     * Template id 3 selects CreateOrderProformaMX_PDF_Task; any other id uses
     * CreateOrderProforma_PDF_Task. Both receive isExonerated and option, but the two constructors
     * take the arguments in different orders.
     */
    private void getUserSignatureProform(RepairOrder response, ArrayList<InvoiceItem> response1) {
        ApiAdapter.getApi().getUserSignature(Config.getToken(), Config.getUserId()).enqueue(new Callback<UserSignature>() {
            @Override
            public void onResponse(Call<UserSignature> call, Response<UserSignature> response2) {
                Utility.LOG(call, response2.body());
                if (response2.isSuccessful()) {
                    if (Utility.GET_ORDEN_TEMPLATE_ID() == 3) {
                        new CreateOrderProformaMX_PDF_Task(response, GlobalContext.getInstance().getCompany(),
                                response1, ViewPdfActivity.this,
                                response2.body(), isExonerated, ViewPdfActivity.this.getApplicationContext()
                                , option)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new CreateOrderProforma_PDF_Task(response, GlobalContext.getInstance().getCompany(), response1, option,
                                ViewPdfActivity.this, response2.body(), isExonerated, getApplicationContext())
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    dismissProgressDialog();
                    Utility.SERVER_ERROR(call, response2, getLocalClassName(), "getUserSignatureProform");
                }
            }

            @Override
            public void onFailure(Call<UserSignature> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getUserSignatureProform");

            }
        });
    }


    /**
     * Success callback that shows the order file, like getOrderListener.
     */
    @Override
    public void OnCreateOrderTemplateBSuccess(RepairOrder order) {
        loadView_PDF(PDFUtility.PDF_FILE_ORDER);
    }

    @Override
    public void OnCreateOrderTemplateFail() {
        errorLoadPDF();
    }

    /**
     * Like loadView_PDF, it reposts itself to the main thread before touching the dialog and the
     * toast.
     */
    private void errorLoadPDF() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(this::errorLoadPDF);
            return;
        }
        dismissProgressDialog();
        Toast.makeText(this, R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();

    }

    /**
     * Option 7 control-review success: shows the review file, not the order file.
     */
    @Override
    public void getReviewSuccess(RepairOrder order) {
        loadView_PDF(PDFUtility.PDF_FILE_REVIEW);
    }

    /**
     * Same reaction as onReviewFail.
     */
    @Override
    public void getReviewFail() {
        dismissProgressDialog();
        Toast.makeText(this, R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
    }

    /**
     * The review argument is not used. The field set in loadReview is what finishActivity returns.
     */
    @Override
    public void onReviewSuccess(Review review) {
        dismissProgressDialog();
        loadView_PDF(PDFUtility.PDF_FILE_REVIEW);
    }

    @Override
    public void onReviewFail() {
        dismissProgressDialog();
        Toast.makeText(this, R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
    }

    /**
     * Same behaviour as getOrderListenerPermissionDenied: closes the dialog and opens this app's
     * settings page.
     */
    @Override
    public void onOrderListenerPermissionDenied() {
        dismissProgressDialog();
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));

    }


}
