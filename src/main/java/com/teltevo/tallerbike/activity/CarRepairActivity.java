/*
 * Runs the repair screen for the current order. It lists the order's services in a side list,
 * shows the chosen service's items in a SubServiceFragment inside lay_content, and keeps a bottom
 * sheet with client and vehicle details plus contact and PDF buttons. The order comes from
 * GlobalContext in onCreate and is shared by the handlers. Selection is tracked twice, in
 * last_selected_position and in each Service's is_selected flag, and the two are kept in step.
 * Server data arrive through Retrofit callbacks that change itemsService in place and notify the
 * adapters. The invoice button runs getServices(0), then loadServices, a task check, a cash check
 * and an email prompt, and ends in GenerateInvoiceActivity or finish().
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.AdapterObservation;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.decorator.DividerItemDecoration;
import com.teltevo.tallerbike.dialog.DialogChooseMechanics;
import com.teltevo.tallerbike.dialog.invoice.DialogCashClose;
import com.teltevo.tallerbike.dialog.order.DialogOutOrder;
import com.teltevo.tallerbike.fragment.carcare.SubServiceFragment;
import com.teltevo.tallerbike.model.CashAdmin;
import com.teltevo.tallerbike.model.Mechanic;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.review.Review;
import com.teltevo.tallerbike.model.service.Service;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.utility.ActionUtility;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.DialogUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens for item changes from SubServiceFragment, for clicks on its own views and for the
 * mechanic chooser dialog's dismissal. Each of these interfaces routes back into the methods
 * below.
 */
public class CarRepairActivity extends AppCompatActivity implements SubServiceFragment.OnServiceItemChangeListener,
        View.OnClickListener, DialogChooseMechanics.DialogDismissListener {

    /**
     * Fragment manager tag under which showDialogChooseMechanics shows the mechanic dialog.
     */
    private static final String DIALOG_CHOOSE_MECHANIC = "dialog_choose_mechanic";
    /**
     * Bundle key for the highlighted row, saved next to the "items" key in onSaveInstanceState and
     * read back in onCreate.
     */
    private static final String LAST_SELECTED_POSITION = "last_selected_position";
    private LinearLayout ly_color;
    private RecyclerView rv_obs;
    /**
     * Replaced by a new instance on each response in loadSubServices(), not updated in place.
     */
    private AdapterObservation adapterObservation;
    private LinearLayoutManager linearLayoutObservation;

    private CoordinatorLayout bottomSheet_home;
    private BottomSheetBehavior bsb;
    private CardView ly_info;

    private Button btn_whatsapp,btn_call,btn_email,btn_order_proforma, btn_edit_client;
    private ImageButton btn_share_pdf;

    private Button btn_view_pdf,btn_part_repair, btn_order_detail, btn_review_pdf;


    private TextView tv_order_id,tv_created_at,tv_plaque,tv_plaque_header,tv_brand, tv_style,tv_model,tv_gas;

    private TextView tv_credit_limit;
    /**
     * Holds the same list object as itemsService. After the adapter is built, later code changes
     * that list with clear, addAll and set, so the adapter sees the changes without being rebuilt.
     */
    private ServiceAdapter adapter;
    private ArrayList<Service> itemsService;
    private ProgressWheel pw_loading;
    /**
     * The fragment currently placed in lay_content. It stays null until loadSubServices(int) first
     * runs, which is why onActivityResult checks it before forwarding results.
     */
    private SubServiceFragment subServiceFragment;
    /**
     * Index into itemsService of the highlighted row. showSubItems and loadServices move it, and
     * onServiceUpdated uses it to keep the highlight on a replaced row.
     */
    private int last_selected_position;
    private LinearLayout lay_content;
    private TextView tv_title;
    private FloatingActionButton fab_invoice;
    /**
     * Created in sendEmail and dismissed in showSendEmailStatus once the email request ends.
     */
    private ProgressDialog pd_loading;
    /**
     * The order shown on this screen. onActivityResult changes its client in place, and
     * updateOrderBasicData changes its step before sending it.
     */
    private RepairOrder order;
    /**
     * When false, the credit limit shows the R.string.lines text instead of a formatted amount.
     */
    private Boolean seePrices;
    private ImageView requetProduct;

    /**
     * Chosen in getCurrencyByUserSuccess and published to GlobalContext. currency follows the
     * order's currency id, and currencyDefault follows the selected flags.
     */
    private Currency currency;
    private Currency currencyDefault;

    private ArrayList<Currency> itemsCurrency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_repair);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The order must be read before anything below, because loadBottomSheets, getServices and
        // refresObservation all dereference it.
        order = GlobalContext.getInstance().getCurrent_order();

        fab_invoice = (FloatingActionButton) findViewById(R.id.fab_invoice);
        pw_loading = (ProgressWheel) findViewById(R.id.pw_loading);
        itemsService = new ArrayList<>();
        lay_content = (LinearLayout) findViewById(R.id.lay_content);
        tv_title = (TextView) findViewById(R.id.tv_title);
        RecyclerView rv_list;
        // On a fresh start the first row is highlighted and the list is loaded. On a restore, the
        // list and position come from the bundle, and the list is fetched again only when it is
        // missing or empty.
        if (savedInstanceState == null) {
            last_selected_position = 0;
            // Action type 1 replaces the list and picks a starting row in loadServices, without
            // running the invoice step.
            getServices((byte) 1);
        } else {
            itemsService = (ArrayList<Service>) savedInstanceState.getSerializable("items");
            last_selected_position = savedInstanceState.getInt(LAST_SELECTED_POSITION);
            if (itemsService == null || itemsService.size() == 0)
                getServices((byte) 1);
        }
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter must be built after the restore branch, because that branch replaces the
        // itemsService reference that the adapter keeps.
        adapter = new ServiceAdapter(itemsService);
        rv_list.setAdapter(adapter);

        rv_list.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // On a finalized order the invoice button is hidden and gets no listener, so the invoice
        // path cannot start from here.
        if (Utility.IS_ORDER_FINALIZED())
            fab_invoice.setVisibility(View.GONE);
        else fab_invoice.setOnClickListener(this);

        //Obteniendo permisos del usuario.
        seePrices = PermissionUser.isPermission("seepricesworkshop");

        // These views must be bound before loadBottomSheets, which writes into them and also reads
        // seePrices, set just above.
        tv_order_id = (TextView) findViewById(R.id.tv_order_id);
        tv_plaque = (TextView) findViewById(R.id.tv_plaque);
        tv_brand = (TextView) findViewById(R.id.tv_brand);
        tv_style = (TextView) findViewById(R.id.tv_style);
        tv_gas = (TextView) findViewById(R.id.tv_gas);
        tv_model = (TextView) findViewById(R.id.tv_model);
        tv_created_at = (TextView) findViewById(R.id.tv_created_at);
        tv_plaque_header = (TextView) findViewById(R.id.tv_plaque_header);
        tv_credit_limit = (TextView) findViewById(R.id.tv_credit_limit);
        ly_info = (CardView) findViewById(R.id.ly_info);
        ly_info.setOnClickListener(this);

        ly_color = (LinearLayout) findViewById(R.id.ly_color);
        requetProduct = (ImageView) findViewById(R.id.requetProduct);
        requetProduct.setOnClickListener(this);


        // A GridLayoutManager with one span lays rows out like a vertical list. It fits the
        // LinearLayoutManager field because GridLayoutManager extends that class.
        linearLayoutObservation = new GridLayoutManager(this, 1);
        rv_obs = (RecyclerView) findViewById(R.id.rv_obs);
        rv_obs.setHasFixedSize(true);
        rv_obs.setLayoutManager(linearLayoutObservation);

        btn_whatsapp = (Button) findViewById(R.id.btn_whatsapp);
        btn_call = (Button) findViewById(R.id.btn_call);
        btn_email = (Button) findViewById(R.id.btn_email);
        btn_view_pdf = (Button) findViewById(R.id.btn_view_pdf);
        btn_share_pdf = (ImageButton) findViewById(R.id.btn_share_pdf);
        btn_part_repair = (Button) findViewById(R.id.btn_part_repair);
        btn_order_proforma = (Button) findViewById(R.id.btn_order_proforma);
        btn_order_detail = (Button) findViewById(R.id.btn_order_detail);
        btn_edit_client = (Button) findViewById(R.id.btn_edit_client);
        btn_review_pdf = (Button) findViewById(R.id.btn_review_pdf);

        btn_whatsapp.setOnClickListener(this);
        btn_call.setOnClickListener(this);
        btn_email.setOnClickListener(this);
        btn_view_pdf.setOnClickListener(this);
        btn_share_pdf.setOnClickListener(this);
        btn_part_repair.setOnClickListener(this);
        btn_order_proforma.setOnClickListener(this);
        btn_order_detail.setOnClickListener(this);
        btn_edit_client.setOnClickListener(this);
        btn_review_pdf.setOnClickListener(this);

        // Fills the sheet from the order. It runs after every view it touches has been found.
        loadBottomSheets();

        bottomSheet_home = (CoordinatorLayout) findViewById(R.id.bottomSheet_home);
        // bsb is read by the info card click and by onBackPressed to expand or collapse the sheet.
        bsb = BottomSheetBehavior.from(bottomSheet_home);

        // Loads the observation list for the whole order, using service id 0 in loadSubServices().
        refresObservation();

        //Icon and title by vehicle type (this build: 2)
        switch (Config.COMPANY_TYPE_BIKE) {
            case 5:
            case 6:
                // setCompoundDrawables uses the drawable's bounds as given, so the bounds are set
                // to its intrinsic size first, otherwise the icon would not be drawn at a size.
                Drawable drawable = getResources().getDrawable(R.drawable.ic_moto_gray);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tv_model.setCompoundDrawables(drawable, null, null, null);
                tv_title.setText(R.string.details_motorcycle);
                break;
            case 2:
            case 4:
                // For types 2 and 4 the plate and fuel fields are removed. The header is made
                // INVISIBLE so it keeps its space, while the others are GONE and take none.
                tv_plaque_header.setVisibility(View.INVISIBLE);
                tv_plaque.setVisibility(View.GONE);
                tv_gas.setVisibility(View.GONE);
                drawable = getResources().getDrawable(R.drawable.ic_bicycle_gray);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tv_model.setCompoundDrawables(drawable, null, null, null);
                tv_title.setText(R.string.details_bicycle);
                break;

            default:
                break;
        }
        seePrices = PermissionUser.isPermission("seepricesworkshop");
        // Starts an asynchronous request. Its result decides which currencies GlobalContext holds
        // for other screens.
        getCurrencyByUser();

    }

    private void loadBottomSheets() {
        // Fills the client fields from the order and its client, and the vehicle fields only when
        // the order has a vehicle.
        if (order != null) {
            tv_order_id.setText(String.valueOf(order.getOrder_number()));
            btn_edit_client.setText(order.getClient_name());
            // Example: when seePrices is true, the limit goes through CURRENCY_FORMAT; when it is
            // false, the placeholder string is shown.
            tv_credit_limit.setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT(order.getClient().getCredit_limit()) : getString(R.string.lines));
            btn_whatsapp.setText(order.getClient().getWhatsapp_number());
            btn_email.setText(order.getClient().getEmail());

            btn_call.setText(order.getClient_phone());

            tv_created_at.setText(PatternFormatUtility.GET_DATE_FORMAT(order.getCreated_at()));
            // The single & operators evaluate all three conditions without short-circuit. The
            // vehicle check is the one that guards the getVehicle() calls inside.
            if (tv_plaque.getText() != null & tv_brand.getText() != null & order.getVehicle() != null) {
                tv_plaque.setText(order.getPlaque());
                tv_plaque_header.setText(String.format("%s %s", getString(R.string.plaque_number), order.getPlaque()));
                tv_brand.setText(order.getBrand());
                tv_style.setText(order.getVehicle().getStyle_name());
                ly_color.setBackgroundColor(order.getVehicle().getColor());
                // The fuel value is shown with a percent sign, so 50 becomes "50%".
                tv_gas.setText(order.getFuel() + "%");
                tv_model.setText(order.getVehicle().getModel_name());

            }
        }
        // Car wash orders hide the part repair photo button and the review PDF button.
        if (order.is_carwash()) {
            btn_part_repair.setVisibility(View.GONE);
            btn_review_pdf.setVisibility(View.GONE);
        }
        // The review PDF button stays only when one of the two review ids is non-zero, the same
        // ids that pdfOrderReview chooses between.
        if (order.getFrom_review_order_id() == 0 && order.getAuthorized_review_id() == 0)
            btn_review_pdf.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_car_repair, menu);
        // Only the title of the vehicle image item changes: types 2 and 4 get the bike wording and
        // 1, 3, 5 and 6 get the vehicle wording.
        switch (Config.COMPANY_TYPE_BIKE) {
            case 1:
            case 3:
            case 5:
            case 6:
                menu.findItem(R.id.item_add_image_vehicle).setTitle(R.string.attach_vehicle_images);
                break;
            case 2:
            case 4:
                menu.findItem(R.id.item_add_image_vehicle).setTitle(R.string.attach_bike_images);
                break;
            default:
                break;
        }
        // Without the addimagesdoc permission, both image menu items are hidden.
        if (!PermissionUser.isPermission("addimagesdoc")) {
            menu.findItem(R.id.item_add_image).setVisible(false);
            menu.findItem(R.id.item_add_image_vehicle).setVisible(false);
        }
        if (!PermissionUser.isPermission("seeproduct")) {
            menu.findItem(R.id.item_productos).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar arrow finishes at once and does not go through the DialogOutOrder prompt
            // that onBackPressed shows.
            case android.R.id.home:
                finish();
                break;
            case R.id.item_add_image:
                attachedFile();
                break;
            case R.id.item_add_image_vehicle:
                addImageVehicle();
                break;
            case R.id.item_mechanic_default:
                showDialogChooseMechanics();
                break;
            case R.id.item_productos:
                // Opens product selection with a new empty ServiceItem, position -1 and the order
                // id. The result returns under request code 1.
                chooseProduct(new ServiceItem(), -1, order.getId());
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    private void showDialogChooseMechanics() {
        try {
            // The dialog receives 1 for car wash orders and 0 otherwise.
            DialogChooseMechanics dialog = DialogChooseMechanics.newInstance(order.is_carwash() ? 1 : 0);
            dialog.setDialogDismissListener(this);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Any exception raised while showing the dialog is printed and not rethrown, so the
            // screen keeps running.
            dialog.show(fragmentTransaction, DIALOG_CHOOSE_MECHANIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void attachedFile() {
        Intent i = new Intent(this, AttachedFileActivity.class);
        // The whole order goes along as the "order" extra, as it does in addImageVehicle.
        i.putExtra("order", order);
        startActivity(i);
    }

    private void addImageVehicle() {
        Intent i = new Intent(this, ChoosePhotosActivity.class);
        i.putExtra("order", order);
        startActivity(i);
    }

    @Override
    public void onSaveInstanceState(Bundle save) {
        // The list is stored as a Serializable under "items" and read back by onCreate on restore.
        save.putSerializable("items", itemsService);
        save.putInt(LAST_SELECTED_POSITION, last_selected_position);
        super.onSaveInstanceState(save);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_call:
                ActionUtility.call(this, order.getClient_phone());
                break;
            case R.id.btn_edit_client:
                // Opens the client editor with action type 2 and position 0. The edited client
                // returns under request code 50 and refreshes the sheet.
                startAddClient(order.getClient(), 0, 2);
                break;
            case R.id.btn_email:
                ActionUtility.sendEmail(this, order.getClient().getEmail());
                break;
            case R.id.btn_order_detail:
                startOrderDetail();
                break;
            case R.id.btn_order_proforma:
                shareProforma();
                break;
            case R.id.btn_part_repair:
                showViewImage();
                break;
            case R.id.btn_review_pdf:
                pdfOrderReview();
                break;
            case R.id.btn_share_pdf:
            case R.id.btn_view_pdf:
                // The share icon and the view button open the same PDF screen.
                shareOrder();
                break;
            case R.id.btn_whatsapp:
                ActionUtility.whatsApp(this, order.getClient().getWhatsapp_number());
                break;
            case R.id.fab_invoice:
                // The invoice path starts by fetching services again with action 0, so the
                // completion check in loadServices works on fresh totals.
                getServices((byte) 0);
                break;
            case R.id.ly_info:
                // Tapping the info card toggles between expanded and collapsed.
                if (bsb.getState() == BottomSheetBehavior.STATE_EXPANDED)
                    bsb.setState(BottomSheetBehavior.STATE_COLLAPSED);
                else bsb.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.requetProduct:
                //order por pedidos
                startActivity(new Intent(this, RequestProductsActivity.class));
                break;
            default:
                break;
        }
    }

    private void startOrderDetail() {
        Bundle bundle = new Bundle();
        // The order is passed inside a Bundle under "order".
        bundle.putSerializable("order", order);
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void shareProforma() {
        Intent i = new Intent(this, ViewPdfActivity.class);
        // Passes OPTION 6 with the whole order, while shareOrder passes OPTION 2 with only the
        // order id.
        i.putExtra("OPTION", (byte) 6);
        i.putExtra("order", order);
        startActivity(i);
    }

    private void showViewImage() {
        try {
            // Shows the photo at the order's straightening and painting URL. Failures are printed
            // and do not leave the screen.
            DialogUtility.showDialogViewPhoto(getSupportFragmentManager(), order.getStraightening_painting_url());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showCashIsClose() {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Shown from onGetCashAdminSuccess when no cash register record comes back, which ends
            // the invoice path there.
            DialogCashClose dialogCashClose = new DialogCashClose();
            dialogCashClose.show(fragmentTransaction, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void shareOrder() {
        Intent i = new Intent(this, ViewPdfActivity.class);
        // Only the order id goes along here, together with OPTION 2.
        i.putExtra("order_id", order.getId());
        i.putExtra("OPTION", (byte) 2);
        startActivity(i);
    }

    /**
     * Replaces one row with a fresh copy from the server. A call with isUpated false triggers at
     * most one follow-up refresh, and that refresh passes true, so the chain stops there. For row
     * 0, the row whose service id equals service_id is fetched again. For any other row, the
     * summary row is fetched again with service id 0.
     */
    public void onServiceUpdated(Service service, int parent_position, int service_id, boolean isUpated) {
        // Example: an update for row 3 with isUpated false fetches service id 0 and writes it into
        // row 0, while row 3 takes the passed service at once. An update for row 0 with service_id
        // 7 fetches the row whose id is 7 and writes it back into that row.
        if (parent_position == 0 && !isUpated) {
            for (int i = 0; i < itemsService.size(); i++) {
                if (itemsService.get(i).getId() == service_id) {
                    refreshServiceInfoOrder(i, itemsService.get(i).getId(), itemsService.get(i).getId(), true);
                    break;
                }
            }
        } else if (!isUpated) {
            refreshServiceInfoOrder(0, 0, itemsService.get(0).getId(), true);
        }
        // The replacement object comes from the caller or from the response, not from
        // itemsService, so the highlight is copied onto it when it replaces the selected row.
        if (parent_position == last_selected_position)
            service.setIs_selected(true);

        itemsService.set(parent_position, service);
        adapter.notifyItemChanged(parent_position);

    }

    public void onGetCashAdminSuccess(ArrayList<CashAdmin> items) {
        // An empty list of cash register records shows the closed-cash dialog. Any record at all
        // lets the invoice continue.
        if (items.size() == 0) {
            showCashIsClose();
        } else doInvoice();
    }

    private void showSubItems(int position) {
        try {
            // The old row's flag is cleared and the new one set before both rows are redrawn.
            // After that, last_selected_position points at the new row.
            itemsService.get(last_selected_position).setIs_selected(false);
            itemsService.get(position).setIs_selected(true);
            adapter.notifyItemChanged(last_selected_position);
            adapter.notifyItemChanged(position);
            last_selected_position = position;
            // The service with id 1, labelled straightening and painting in setName, opens its own
            // activity instead of a fragment, and the content area is hidden meanwhile.
            if (itemsService.get(position).getId() == 1) {
                Bundle b = new Bundle();
                b.putSerializable("order", order);
                b.putByte("OPTION", (byte) 1);
                Intent i = new Intent(this, StraighteningPaintingActivity.class);
                i.putExtras(b);
                // Request code 54 brings control back to onActivityResult, which reselects row 0
                // and reloads the list.
                startActivityForResult(i, 54);
                lay_content.setVisibility(View.GONE);
            } else {
                loadSubServices(position);
            }
        } catch (ArrayIndexOutOfBoundsException array) {

        }
    }


    public void loadSubServices(int position) {
        try {
            // The toolbar title follows the chosen service, and the fragment is built from that
            // service id, the row position, the order id and 0.
            setTitle(itemsService.get(position).getName());
            subServiceFragment = SubServiceFragment.newInstance(itemsService.get(position).getId(), position, order.getId(), 0);
            subServiceFragment.setOnServiceItemChangeListener(this);
            // replace drops the previous fragment, and the field now points at the new one, so
            // later activity results reach the fragment that is visible.
            getSupportFragmentManager().beginTransaction().replace(R.id.lay_content, subServiceFragment).commit();
            lay_content.setVisibility(View.VISIBLE);
        } catch (IllegalStateException exception) {

        }
        // The observation list is reloaded on each row switch, not only at start.
        refresObservation();
    }

    @Override
    public void onServiceItemStatusChanged(int parent_position, int item_position) {
        // Action type 2 only copies fresh counters into the existing rows. It keeps the list, the
        // selection and the fragment as they are.
        getServices((byte) 2);
    }

    /**
     * Fetches one Service of the order by service id and hands it to onServiceUpdated with the
     * same position and flag. Both callers pass true, so the callback never starts another fetch.
     */
    private void refreshServiceInfoOrder(final int parent_position, final int service_id,
            final int item_id, final boolean isUpated) {
        ApiAdapter.getApi().getServiceInfoByOrder(Config.getToken(), Config.getCompanyId(), order.getId(), service_id)
                .enqueue(new Callback<Service>() {
                    @Override
                    public void onResponse(Call<Service> call, Response<Service> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            onServiceUpdated(response.body(), parent_position, service_id, isUpated);
                        } else Utility.SERVER_ERROR(call, response, getLocalClassName(), "refreshServiceInfoOrder");
                    }

                    @Override
                    public void onFailure(Call<Service> call, Throwable t) {
                        Utility.SERVER_ERROR(call, t, getLocalClassName(), "refreshServiceInfoOrder");
                    }
                });
    }

    /**
     * From the callers: action 0 is the invoice button, 1 is a load or reload, and 2 is a counter
     * refresh after a status change.
     */
    private void getServices(final byte action_type) {
        pw_loading.setVisibility(View.VISIBLE);
        // Example: a car wash order asks for type 3. Otherwise a company with module 2 asks for
        // type 2, and any other company asks for type 1.
        int service_type = order.is_carwash() ? 3 :
                GlobalContext.getInstance().getCompany().isModule(2) ?
                        2 : 1;
        ApiAdapter.getApi().getServices(Config.getToken(), Config.getCompanyId(), order.getId(), service_type)
                .enqueue(new Callback<ArrayList<Service>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Service>> call, Response<ArrayList<Service>> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            // Counters are copied by index, which assumes both lists keep the same
                            // order. Example: with 5 rows on screen and 4 in the response, the
                            // size test fails on the first pass and nothing is copied. A null body
                            // or row stops the copy at the row reached.
                            if (action_type == 2) {
                                for (int i = 0; i < itemsService.size(); i++) {
                                        try {
                                            if (itemsService.size() <= response.body().size()) {
                                                itemsService.get(i).setTotal_end(response.body().get(i).getTotal_end());
                                                itemsService.get(i).setTotal_observations(response.body().get(i).getTotal_observations());
                                                itemsService.get(i).setTotal_review(response.body().get(i).getTotal_review());
                                                itemsService.get(i).setTotal_to_repair(response.body().get(i).getTotal_to_repair());
                                            } else break;
                                        } catch (NullPointerException exception) {
                                            break;
                                        }
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // The other actions refill the same list object the adapter holds,
                                // then let loadServices choose the row and, for action 0, continue
                                // the invoice.
                                itemsService.clear();
                                itemsService.addAll(response.body());
                                adapter.notifyDataSetChanged();
                                loadServices(action_type);
                            }
                        } else Utility.SERVER_ERROR(call, response, getClass().getName(), "getServices");
                        // The spinner is hidden after a success or an HTTP error. onFailure hides
                        // it as well.
                        pw_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Service>> call, Throwable t) {
                        pw_loading.setVisibility(View.GONE);
                        Utility.SERVER_ERROR(call, t, getClass().getName(), "getServices");
                    }
                });
    }


    /**
     * Picks the starting row. When row 0 has zero ended, observation and to-repair counts and the
     * list has more than two rows, it jumps to row 2 if the company has module 2, or to row 1
     * otherwise. Example: 4 rows with row 0 at 0/0/0 and module 2 on selects row 2. Any other case
     * selects row 0.
     */
    private void loadServices(byte action_type) {
        try {
            int items_size = itemsService.size();
            if (items_size > 0) {
                if (itemsService.get(0) != null) {
                    if (itemsService.get(0).getTotal_end() == 0 &&
                            itemsService.get(0).getTotal_observations() == 0
                            && itemsService.get(0).getTotal_to_repair() == 0) {
                        if (items_size > 2) {
                            if (GlobalContext.getInstance().getCompany().isModule(2)) {
                                showSubItems(2);
                                itemsService.get(2).setIs_selected(true);
                                adapter.notifyItemChanged(2);
                                last_selected_position = 2;
                            } else {
                                showSubItems(1);
                                itemsService.get(1).setIs_selected(true);
                                adapter.notifyItemChanged(1);
                                last_selected_position = 1;
                            }
                            adapter.notifyItemChanged(last_selected_position);
                        } else showSubItems(0);
                    } else showSubItems(0);
                }
                // Makes sure the row finally chosen carries the selected flag.
                itemsService.get(last_selected_position).setIs_selected(true);
            }

        } catch (Exception e) {

        }
        // Only the invoice button reaches this step. Unfinished tasks ask for confirmation first.
        // Finished ones go to the cash check when the user may take payments, or else save the
        // order step and close.
        if (action_type == 0) {
            if (!isCompletedTask()) {
                showDialogConfirmInvoice();
            } else {
                if (PermissionUser.isPermission("possalepayment")) {
                    isOpenCashAdmin();
                } else {
                    updateOrderBasicData();
                    finish();
                }
            }
        }
    }

    /**
     * Returns true only when no service has fewer ended jobs than jobs to repair; an empty list
     * returns true. Example: one service at 3 ended of 5 makes it false.
     */
    private boolean isCompletedTask() {
        for (Service service : itemsService) {
            if (service.getTotal_end() < service.getTotal_to_repair()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The yes button takes the same branch as a completed order. Cancel only closes the dialog and
     * leaves the order untouched.
     */
    private void showDialogConfirmInvoice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.uncompleted_task_title);
        builder.setMessage(R.string.uncompleted_task_message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (PermissionUser.isPermission("possalepayment")) {
                            isOpenCashAdmin();
                        } else {
                            updateOrderBasicData();
                            finish();
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Email is not empty
     */
    private void doInvoice() {
        // With an email and the payment permission, the user is asked whether to email the order.
        // With an email and no permission, the step is saved and the screen closes. Without an
        // email, the step is saved and startActivityInvoice runs.
        if (!Utility.IS_EMPTY_OR_NULL(order.getClient().getEmail())) {
            if (PermissionUser.isPermission("possalepayment")) {
                showSendEmailPay();
            } else {
                updateOrderBasicData();
                finish();
            }
        } else {
            updateOrderBasicData();
            startActivityInvoice();
        }
    }

    /**
     * Looks up the cash register records for the current user and passes them to
     * onGetCashAdminSuccess. Errors are only reported, so the invoice path stops there.
     */
    private void isOpenCashAdmin() {
        ApiAdapter.getApi().getCashAdmin(Config.getToken(), Config.getCompanyId(), Config.getUserId())
                .enqueue(new Callback<ArrayList<CashAdmin>>() {
                    @Override
                    public void onResponse(Call<ArrayList<CashAdmin>> call, Response<ArrayList<CashAdmin>> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful())
                            onGetCashAdminSuccess(response.body());
                        else
                            Utility.SERVER_ERROR(call, response, getLocalClassName(), "isOpenCashAdmin");
                    }

                    @Override
                    public void onFailure(Call<ArrayList<CashAdmin>> call, Throwable t) {
                        Utility.SERVER_ERROR(call, t, getLocalClassName(), "isOpenCashAdmin");
                    }
                });
    }


    @Override
    public void onDestroy() {
        // Unregisters the receiver that onResume registers. onDestroy also runs on configuration
        // changes, so the cleanup request below is sent then as well.
        ConnectivityUtility.unregisterReceiver(this);
        deleteUnnecessaryServicesByOrder();
        super.onDestroy();
    }

    private void deleteUnnecessaryServicesByOrder() {
        // Sends only the token and the order id, without the company id. The result is used only
        // to report errors.
        ApiAdapter.getApi().deleteUnnecessaryServicesByOrder(Config.getToken(), order.getId())
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        Utility.LOG(call, response.body());
                        if (!response.isSuccessful())
                            Utility.SERVER_ERROR(call, response, getLocalClassName(), "deleteUnnecessaryServicesByOrder");

                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        Utility.SERVER_ERROR(call, t, getLocalClassName(), "deleteUnnecessaryServicesByOrder");
                    }
                });
    }

    /*Interfaz para cambiar el estado del servicio de un taller MECANICO*/
    public void showDialogChooseServiceStatus(ServiceItem service_item, int position) {
        // Opens the status editor with the item, its row and the order id. Request code 59
        // forwards the result to the current fragment.
        Intent i = new Intent(this, ChangeServiceStatusActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("item", service_item);
        b.putInt("child_position", position);
        b.putInt("order_id", order.getId());
        i.putExtras(b);
        startActivityForResult(i, 59);
        overridePendingTransition(R.anim.slide_in_top, R.anim.do_nothing);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled child screen changes nothing here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Request 1 comes from chooseProduct. Missing extras default to position 0 and
                    // total 0.
                    int position = data.getIntExtra("position", 0);
                    int total = data.getIntExtra("total", 0);
                    if (subServiceFragment != null)
                        subServiceFragment.notifyItemChanged(position, total);
                    break;
                case 50:
                    // Request 50 comes from the client editor. The returned client replaces the
                    // order's client, and the sheet fields are redrawn from it.
                    Client client = (Client) data.getSerializableExtra("client");
                    order.setClient(client);
                    btn_edit_client.setText(client.getName());
                    tv_credit_limit.setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT(client.getCredit_limit()) : getString(R.string.lines));
                    btn_whatsapp.setText(client.getWhatsapp_number());
                    btn_email.setText(client.getEmail());
                    btn_call.setText(order.getClient_phone());
                    break;
                case 54:
                    // Request 54 comes from the straightening and painting screen. Row 0 is
                    // reselected, then the list reloads with action 1, and loadServices may move
                    // the selection again.
                    showSubItems(0);
                    getServices((byte) 1);
                    break;
                case 53:
                    // Request 53 comes from the mechanic payment screen and carries the changed
                    // item and its row.
                    Bundle bundle = data.getExtras();
                    int position_mechanic = bundle.getInt("position");
                    ServiceItem item_mechanic = (ServiceItem) bundle.getSerializable("item");
                    if (subServiceFragment != null) {
                        subServiceFragment.notifyItemChangedPayment(item_mechanic, position_mechanic);
                    }
                    break;
                case 59:
                    if (subServiceFragment != null) {
                        subServiceFragment.onActivityResult(data);
                    }
                    break;
            }
        }
    }

    /**
     * Public entry that runs the private no-argument loadSubServices, which reloads the
     * observation list.
     */
    public void refresObservation() {
        loadSubServices();
    }

    private void loadSubServices() {
        // Users with the seeorderrepairservices permission send user id 0. Other users send their
        // own id with the request.
        int user_id = !PermissionUser.isPermission("seeorderrepairservices") ? Config.getUserId() : 0;

        // Service id 0 and an empty string are sent, and the list returned replaces the
        // observation adapter.
        ApiAdapter.getApi().getServiceItemsByServiceAndOrder(Config.getToken(), Config.getCompanyId(),
                order.getId(), 0, user_id, "")
                .enqueue(new Callback<ArrayList<ServiceItem>>() {
                    @Override
                    public void onResponse(Call<ArrayList<ServiceItem>> call, Response<ArrayList<ServiceItem>> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            adapterObservation = new AdapterObservation(response.body());
                            rv_obs.setAdapter(adapterObservation);

                        } else Utility.SERVER_ERROR(call, response, getClass().getName(), "loadSubServices");
                        // The shared spinner is also hidden here, whether or not getServices is
                        // still running.
                        pw_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<ArrayList<ServiceItem>> call, Throwable t) {
                        pw_loading.setVisibility(View.GONE);
                        Utility.SERVER_ERROR(call, t, getClass().getName(), "loadSubServices");
                    }
                });
    }


    @Override
    public void onBackPressed() {
        // Back first collapses an expanded sheet. Otherwise it shows DialogOutOrder instead of
        // finishing directly.
        if (bsb.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bsb.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            try {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                DialogOutOrder dialog = new DialogOutOrder();
                // The exit dialog receives the order. Exceptions while showing it are printed, and
                // the screen stays open.
                dialog.setRepairOrder(order);
                dialog.show(fragmentTransaction, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        // The activity is handed to ConnectivityUtility before its receiver is registered, and
        // that receiver is unregistered in onDestroy.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
        super.onResume();
    }

    /**
     * Public so that other code can open product selection for one row. The result returns under
     * request code 1 to onActivityResult.
     */
    public void chooseProduct(ServiceItem service_item, int position, int order_id) {
        Bundle b = new Bundle();
        b.putSerializable("item", service_item);
        b.putInt("child_position", position);
        b.putInt("order_id", order_id);
        Intent i = new Intent(this, ChooseProductsActivity.class);
        i.putExtras(b);
        // The result returns under request code 1, where the current fragment gets the position
        // and total.
        startActivityForResult(i, 1);
        overridePendingTransition(R.anim.slide_in_top, R.anim.do_nothing);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick. Yes sends the email; no saves the
     * order step and goes on to the invoice.
     */
    private void showSendEmailPay() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notification_email_title);
        builder.setMessage(R.string.email_sent_pay_message_bike)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendEmail();
                    }
                })
                .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateOrderBasicData();
                        startActivityInvoice();
                    }
                });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    /**
     * Closes the sending dialog if it is showing. The result dialog cannot be cancelled, and its
     * only button leads to startActivityInvoice(), which finishes this screen.
     */
    private void showSendEmailStatus(int title, int message) {
        if (pd_loading != null && pd_loading.isShowing())
            pd_loading.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityInvoice();
                    }
                });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    private void sendEmail() {
        // The order step is saved before the email request, so the server gets step 8 whatever the
        // email outcome.
        updateOrderBasicData();
        ApiAdapter.getApi().sendEmailPay(Config.getToken(), order.getId())
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            // A body of 1 counts as sent. Any other body, an HTTP error or a
                            // failure leads to the error dialog, which also moves on to the
                            // invoice.
                            if (response.body() == 1)
                                onSendOrderEmailSuccess();
                            else onSendOrderEmailFail();
                        } else {
                            onSendOrderEmailFail();
                            Utility.SERVER_ERROR(call, response, getLocalClassName(), "sendEmail");
                        }
                        call.request().url().toString();
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        onSendOrderEmailFail();
                        Utility.SERVER_ERROR(call, t, getLocalClassName(), "sendEmail");
                    }
                });
        // The progress dialog is shown right after enqueueing. The callback runs later, so
        // showSendEmailStatus finds it showing and dismisses it.
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(getString(R.string.sending_mail_title));
        pd_loading.setMessage(getString(R.string.send_email_message));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    public void onSendOrderEmailSuccess() {
        // Types 2 and 4 get the bike wording. 1, 3, 5 and 6 get the general wording, and other
        // values show no dialog.
        switch (Config.COMPANY_TYPE_BIKE) {
            case 1:
            case 3:
            case 5:
            case 6:
                showSendEmailStatus(R.string.email_sent_title, R.string.email_sent_repaired_message);
                break;
            case 2:
            case 4:
                showSendEmailStatus(R.string.email_sent_title, R.string.email_sent_repaired_message_bike);
                break;
            default:
                break;
        }
    }

    public void onSendOrderEmailFail() {
        // The error dialog also leads to startActivityInvoice, so a failed email does not block
        // the invoice.
        showSendEmailStatus(R.string.error_email_sent_title, R.string.error_email_sent_message);
    }

    /**
     * Opens the invoice screen when the user may take payments, then closes this one
     */
    private void startActivityInvoice() {
        if (PermissionUser.isPermission("possalepayment"))
            startActivity(new Intent(this, GenerateInvoiceActivity.class));
        // The screen closes whether or not the invoice screen was opened.
        finish();
    }

    private void updateOrderBasicData() {
        // Step 8 is set on the shared order before sending it, so the local copy changes even if
        // the request fails.
        order.setCurrent_step(8);
        ApiAdapter.getApi().updateOrderBasicData(Config.getToken(), Config.getCompanyId(), order)
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            // A body of 0, an HTTP error or a failure each show a toast. The
                            // application context is used because callers often call finish()
                            // right after this method.
                            if (response.body() == 0)
                                Toast.makeText(getApplicationContext(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                            Utility.SERVER_ERROR(call, response, getClass().getName(), "updateOrderBasicData");
                        }
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        Toast.makeText(getApplicationContext(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                        Utility.SERVER_ERROR(call, t, getClass().getName(), "updateOrderBasicData");
                    }
                });
    }

    @Override
    public void dialogDismiss(int parent_position, ServiceItem item, Mechanic mechanic) {

    }

    /**
     * Renders itemsService rows. It keeps the activity's list object, so in-place changes made by
     * the activity show after notify calls.
     */
    private class ServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<Service> items;

        public ServiceAdapter(ArrayList<Service> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_item, parent, false);
            return new ServiceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ServiceViewHolder serviceViewHolder = (ServiceViewHolder) holder;
            // Binding reads name, counters, selection and type from the Service at this position
            // on every bind, so each redraw reflects the current list.
            serviceViewHolder.setName(items.get(position).getName(), items.get(position).getId());
            serviceViewHolder.setJob_completed(items.get(position).getTotal_end(), items.get(position).getTotal_to_repair(),
                    items.get(position).getTotal_observations(), items.get(position).getTotal_review());
            serviceViewHolder.setSelected(items.get(position).is_selected(), items.get(position).getId(), items.get(position).getService_type_id());
            serviceViewHolder.setType(items.get(position).getService_type_id());

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private RelativeLayout container;
            private TextView tv_name;
            private TextView tv_status;
            private TextView tv_type;
            private Button btn_observation;
            private Button btn_jobs_completed;

            public ServiceViewHolder(View itemView) {
                super(itemView);
                container = (RelativeLayout) itemView.findViewById(R.id.container);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_status = (TextView) itemView.findViewById(R.id.tv_status);
                tv_type = (TextView) itemView.findViewById(R.id.tv_type);
                btn_observation = (Button) itemView.findViewById(R.id.btn_observation);
                btn_jobs_completed = (Button) itemView.findViewById(R.id.btn_jobs_completed);
                itemView.setOnClickListener(this);
            }

            /**
             * Id 0 shows the summary label and id 1 the straightening and painting label. Other
             * ids show the service name, or an empty text when the name is null.
             */
            public void setName(String name, int id) {

                switch (id) {
                    case 0:
                        tv_name.setText(R.string.summary);
                        break;
                    case 1:
                        tv_name.setText(R.string.straightening_painting);
                        break;
                    default:
                        tv_name.setText(name == null ? "" : name);
                        break;
                }
            }

            /**
             * Checks run in order: jobs to repair, then observations, then reviews. Example: 2
             * ended of 5 shows "2" and "5" on a red badge with the pending status; 5 of 5 turns
             * the badge green with the ended status. The observation button is set on its own from
             * the observation count.
             */
            public void setJob_completed(int total_end, int total_to_repair, int total_observations, int total_review) {
                if (total_to_repair > 0) {
                    btn_jobs_completed.setText(GlobalContext.getInstance().getResources().getString(R.string.total_end_services,
                            String.valueOf(total_end), String.valueOf(total_to_repair)));
                    if (total_end == total_to_repair) {
                        btn_jobs_completed.setBackgroundResource(R.drawable.oval_green);
                        tv_status.setText(getResources().getString(R.string.service_status, getResources().getString(R.string.ended)));
                    } else {
                        btn_jobs_completed.setBackgroundResource(R.drawable.oval_red);
                        tv_status.setText(getResources().getString(R.string.service_status, getResources().getString(R.string.pending)));
                    }
                    btn_jobs_completed.setVisibility(View.VISIBLE);
                    tv_status.setVisibility(View.VISIBLE);
                } else if (total_observations > 0) {
                    btn_jobs_completed.setVisibility(View.GONE);
                    tv_status.setText(getResources().getString(R.string.service_status, getResources().getString(R.string.observations)));
                    tv_status.setVisibility(View.VISIBLE);
                } else if (total_review > 0) {
                    btn_jobs_completed.setText(String.valueOf(total_review));
                    btn_jobs_completed.setBackgroundResource(R.drawable.oval_green);
                    tv_status.setText(getResources().getString(R.string.service_status, getResources().getString(R.string.review)));
                    btn_jobs_completed.setVisibility(View.VISIBLE);
                    tv_status.setVisibility(View.VISIBLE);
                } else {
                    btn_jobs_completed.setVisibility(View.GONE);
                    tv_status.setVisibility(View.GONE);
                }
                if (total_observations > 0) {
                    btn_observation.setText(String.valueOf(total_observations));
                    btn_observation.setVisibility(View.VISIBLE);
                } else btn_observation.setVisibility(View.GONE);
            }

            private void setSelected(boolean is_selected, int id, int service_type_id) {
                // Selected rows use a solid highlight and white text. Unselected rows get a
                // background by service type; types other than 1 and 3 use the white one.
                if (is_selected) {
                    container.setBackgroundDrawable(getResources().getDrawable(R.color.blue_gray_500));
                    tv_name.setTextColor(ContextCompat.getColor(CarRepairActivity.this, R.color.white));
                    tv_status.setTextColor(ContextCompat.getColor(CarRepairActivity.this, R.color.white));
                } else {
                    switch (service_type_id) {
                        case 0:
                        default:
                            container.setBackgroundDrawable(getResources().getDrawable(R.drawable.selectable_white_item));
                            break;
                        case 1:
                            container.setBackgroundDrawable(getResources().getDrawable(R.drawable.selectable_blue_50));
                            break;
                        case 3:
                            container.setBackgroundDrawable(getResources().getDrawable(R.drawable.selectable_red_50));
                            break;

                    }
                    tv_name.setTextColor(ContextCompat.getColor(CarRepairActivity.this, R.color.text_color_grey));
                    tv_status.setTextColor(ContextCompat.getColor(CarRepairActivity.this, R.color.text_color_grey));
                }
            }

            /**
             * Sets the type label for types 1 to 4. Other values leave tv_type as it was.
             */
            public void setType(int service_type_id) {
                switch (service_type_id) {
                    case 1:
                        tv_type.setText(R.string.repaired);
                        break;
                    case 2:
                        tv_type.setText(R.string.straightening_painting);
                        break;
                    case 3:
                        tv_type.setText(R.string.review);
                        break;
                    case 4:
                        tv_type.setText(R.string.carwash);
                        break;

                }
            }

            @Override
            public void onClick(View v) {
                // The row's current adapter position is passed to showSubItems, which moves the
                // highlight and opens that service.
                showSubItems(getAdapterPosition());
            }
        }
    }

    /**
     * Opens the client editor with the action type, the client and a group position. Request code
     * 50 returns the edited client.
     */
    private void startAddClient(Client client, int position, int ARG_ACTION_TYPE) {
        Intent i = new Intent(this, AddClientActivity.class);
        Bundle b = new Bundle();
        b.putInt("action_type", ARG_ACTION_TYPE);
        b.putSerializable("item", client);
        b.putInt("group_position", position);
        i.putExtras(b);
        startActivityForResult(i, 50);
        overridePendingTransition(R.anim.slide_in_top, R.anim.do_nothing);
    }

    private void pdfOrderReview() {
        Intent i = new Intent(this, ViewPdfActivity.class);
        i.putExtra("OPTION", (byte) 8);
        // The review id comes from from_review_order_id when it is non-zero, and from
        // authorized_review_id otherwise.
        i.putExtra("review_order", new Review(order.getFrom_review_order_id() != 0 ?
                order.getFrom_review_order_id() : order.getAuthorized_review_id()));
        startActivity(i);
    }

    /**
     * Public so that other code can open mechanic payment for one item. Request code 53 returns
     * the item and its row.
     */
    public void showDialogMechanicPayment(ServiceItem item, int position) {
        Intent i = new Intent(this, MechanicPaymentActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("item", item);
        b.putInt("position", position);
        i.putExtras(b);
        startActivityForResult(i, 53);
    }

    /**
     * Seteando la moneda seleccionada al sistema
     */
    private void getCurrencyByUser() {
        // The list is made new before the request, so getCurrencyByUserSuccess always has a list
        // to clear.
        itemsCurrency = new ArrayList<>();
        ApiAdapter.getApi().getCurrencyByUser(Config.getToken(), Config.getUserId(), Config.getCompanyId())
                .enqueue(new Callback<ArrayList<Currency>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Currency>> call, Response<ArrayList<Currency>> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful())
                            getCurrencyByUserSuccess(response.body());
                        else Utility.SERVER_ERROR(call, response, getLocalClassName(), "getCurrencyByUser");
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Currency>> call, Throwable t) {
                        Utility.SERVER_ERROR(call, t, getLocalClassName(), "getCurrencyByUser");
                    }
                });
    }

    /**
     * Metodo donde se evaluan la moneda a utilizar
     *
     * @param items
     */
    private void getCurrencyByUserSuccess(ArrayList<Currency> items) {
        itemsCurrency.clear();
        this.itemsCurrency.addAll(items);
        // The currency whose id matches the order's wins and ends the loop. Until then, each
        // selected currency replaces the last one. Example: [A selected, B matching] gives A, then
        // B. With no match, the last selected currency stays, and with none at all the field keeps
        // its previous value.
        for (Currency currency : itemsCurrency) {
            if (currency.getCurrency_id() == order.getCurrency_id()) {
                this.currency = currency;
                break;
            } else if (currency.is_selected()) {
                this.currency = currency;
            }
        }
        GlobalContext.getInstance().setCurrency(this.currency);
        // The first currency with is_selected wins and ends the loop. Before it, each one selected
        // by the user replaces the last one. Example: [C chosen by user, D selected] gives C, then
        // D.
        for (Currency currency : itemsCurrency) {
            if (currency.is_selected()) {
                this.currencyDefault = currency;
                break;
            } else if (currency.is_selected_by_user()) {
                this.currencyDefault = currency;
            }
        }

        GlobalContext.getInstance().setCurrencyDefault(this.currencyDefault);

    }

    private void startCurrencyActivity() {
        // Opens the currency screen from the application context and closes this one.
        Intent i = new Intent(getApplicationContext(), CurrencyActivity.class);
        startActivity(i);
        this.finish();
    }


}
