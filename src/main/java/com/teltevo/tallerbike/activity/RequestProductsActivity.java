/*
 * Product request screen for the current repair order. It reads the order from `GlobalContext`,
 * shows its vehicle and client data, and validates the fields when the button is tapped. When the
 * fields are valid, it starts `AddRequestProductTask` on the AsyncTask thread pool. This activity
 * receives the task's result and passes a non-null result on to its own listener.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.asyncTask.productrequest.AddRequestProductTask;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.product.ProductRequest;
import com.teltevo.tallerbike.utility.ConnectivityUtility;

import de.hdodenhof.circleimageview.CircleImageView;

public class RequestProductsActivity extends AppCompatActivity
        implements AddRequestProductTask.OnAddRequetProductListener {

    CircleImageView cimg_photo;
    TextView txt_vehicle_brand,
            txt_vehicle_model,
            txt_vehicle_year,
            txt_client_name,
            txt_cell_phone,
            tv_plaque_requet_header,
            txt_email_client,
            tv_order_request_id;
    TextView txt_licence_plate;
    EditText txt_business_name, txt_description_product;
    Button btn_request_product;
    /**
     * Receives results passed on by `onRequetProduct`, which only forwards when this field is
     * non-null.
     */
    private RequestProductsActivity.OnAddRequetProductListener listener;
    /**
     * Current repair order, read once in `onCreate`. It may be null, and `loadBottomSheets` then
     * leaves the views empty.
     */
    RepairOrder order;
    /**
     * Passed unchanged as the last argument to `AddRequestProductTask`.
     */
    int position;
    ProductRequest productRequest;
    ProgressDialog pd_dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_products);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        order = GlobalContext.getInstance().getCurrent_order();

        cimg_photo = (CircleImageView) findViewById(R.id.cimg_photo);
        txt_licence_plate = (TextView) findViewById(R.id.tv_plaque_requet_header);
        txt_vehicle_brand = (TextView) findViewById(R.id.txt_vehicle_brand);
        txt_vehicle_model = (TextView) findViewById(R.id.txt_vehicle_model);
        txt_vehicle_year = (TextView) findViewById(R.id.txt_vehicle_year);

        txt_client_name = (TextView) findViewById(R.id.txt_client_name);
        txt_cell_phone = (TextView) findViewById(R.id.txt_cell_phone);
        txt_email_client = (TextView) findViewById(R.id.txt_email_client);
        txt_business_name = (EditText) findViewById(R.id.txt_business_name);
        txt_description_product = (EditText) findViewById(R.id.txt_description_product);
        btn_request_product = (Button) findViewById(R.id.btn_request_product);
        tv_order_request_id = (TextView) findViewById(R.id.tv_order_request_id);
        tv_plaque_requet_header = (TextView) findViewById(R.id.tv_plaque_requet_header);

        btn_request_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestProductData();
            }
        });

        // Fills the views from the order after all of them are found, since it writes to several
        // of them.
        loadBottomSheets();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void requestProductData() {

        // Counts failures instead of returning at the first one, so every failing field shows its
        // error. For example, an empty client name plus a 7-character phone gives 2, and nothing
        // is sent.
        int validation = 0;

        String licence_plate = txt_licence_plate.getText().toString().trim();
        String name_brand = txt_vehicle_brand.getText().toString().trim();
        String name_model = txt_vehicle_model.getText().toString().trim();
        String year = txt_vehicle_year.getText().toString().trim();
        String client_name = txt_client_name.getText().toString().trim();
        String client_phone = txt_cell_phone.getText().toString().trim();
        String email_client = txt_email_client.getText().toString().trim();
        String business_name = txt_business_name.getText().toString().trim();
        String description = txt_description_product.getText().toString().trim();

        if (licence_plate.equals("")) {
            validation++;
            txt_licence_plate.setError(getResources().getString(R.string.licence_plate_required));
        }

        if (client_name.equals("")) {
            validation++;
            txt_client_name.setError(getResources().getString(R.string.client_name_required));
        }

        if (email_client.equals("")) {
            validation++;
            txt_email_client.setError(getResources().getString(R.string.email_client_required));
        }

        // The phone number needs at least 8 characters after trimming. For example, "5551234" has
        // 7 and fails.
        if (client_phone.length() < 8) {
            validation++;
            txt_cell_phone.setError(getResources().getString(R.string.cell_phone_required));
        }

        if (validation > 0) return;

        // The first argument is a fixed 0, and the rest are the trimmed field values in the order
        // shown. `THREAD_POOL_EXECUTOR` lets the task run alongside other AsyncTasks instead of
        // waiting on the default serial executor.
        AddRequestProductTask addRequestProductTask = new AddRequestProductTask(0, licence_plate, name_brand, name_model, year, client_name, client_phone, email_client, business_name, description, position);
        addRequestProductTask.setOnAddRequestProductListener(this);
        addRequestProductTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Callback type for this screen's own listener, separate from the task's listener that this
     * activity implements.
     */
    public interface OnAddRequetProductListener {
        public void onRequetProduct(ProductRequest productRequest);
    }

    @Override
    public void onRequetProduct(ProductRequest productRequest) {

        // A null result stops here, and a non-null one is forwarded only when a listener is set.
        if (productRequest != null) {
            if (listener != null) {
                listener.onRequetProduct(productRequest);
            }
        }
    }


    private void loadBottomSheets() {

        // With an order present, `getVehicle()` and `getClient()` are dereferenced, so both must
        // be non-null.
        if (order != null) {
            tv_order_request_id.setText(String.valueOf(order.getOrder_number()));
            tv_plaque_requet_header.setText(order.getPlaque());
            txt_vehicle_brand.setText(order.getBrand());
            txt_client_name.setText(order.getClient_name());
            txt_vehicle_model.setText(order.getVehicle().getModel_name());
            txt_cell_phone.setText(order.getClient_phone());
            txt_email_client.setText(order.getClient().getEmail());

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in `onDestroy`.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectivityUtility.unregisterReceiver(this);
    }
}
