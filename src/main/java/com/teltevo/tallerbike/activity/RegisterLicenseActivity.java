/*
 * Activation screen: the user types a serial in `txt_client_id`, and the Start button normalizes
 * it and sends it to the licensing API through `getApi`. A progress dialog stays up while the
 * request is pending. On a usable company setting, `onGetApi` stores the API URL, the id and the
 * serial in preferences and in `GlobalContext`, then opens the next screen and closes this one. A
 * null or rejected setting shows an error next to the input and keeps the screen open. The buy
 * link opens the payment screen, and the menu offers help or back.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapterTallerAlphaManager;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.model.company.CompanySetting;
import com.teltevo.tallerbike.utility.PreferenceUtil;
import com.teltevo.tallerbike.utility.Utility;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterLicenseActivity extends AppCompatActivity implements View.OnClickListener{

    private EditText txt_client_id;
    private Button btn_start;

    /**
     * Replaced by a new dialog on each `showDialog` call, so `hiddenDialog` can only dismiss the
     * most recent one.
     */
    private ProgressDialog pd_dialog;

    private TextView tv_version_name , tv_have_a_license_in , tv_to_buy , tv_title;
    /**
     * Holds the normalized serial from the last Start tap, not the raw text the user typed.
     */
    private String serialNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_license);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        txt_client_id = findViewById(R.id.txt_client_id);
        btn_start = findViewById(R.id.btn_start);

        tv_title = findViewById(R.id.tv_title);
        tv_version_name = findViewById(R.id.tv_version_name);
        tv_have_a_license_in = findViewById(R.id.tv_have_a_license_in);
        tv_to_buy = findViewById(R.id.tv_to_buy);


        // Puts the app name into the `register_license` format string.
        tv_title.setText((String.format(getString(R.string.register_license) , getString(R.string.app_name))));
        tv_version_name.setText(Utility.GET_VERSION_NAME(this));

        btn_start.setOnClickListener(this);
        tv_to_buy.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The hint text is chosen again on every resume: the shorter message is used when
        // `Utility.getRotationVertical` returns true, and otherwise the app name is put into the
        // longer message.
        if (Utility.getRotationVertical(this)) {
            tv_have_a_license_in.setText(getString(R.string.you_don_t_have_a_license));
        }else {
            tv_have_a_license_in.setText(String.format(getString(R.string.you_don_t_have_a_license_in) , getString(R.string.app_name)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.item_help:
                startActivity(new Intent(RegisterLicenseActivity.this , HelpUserActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends the serial with the two fixed arguments 1 and 1. Retrofit delivers the callbacks on
     * the Android main thread, so they can touch views and start activities directly.
     */
    private void getApi(final String serial_number) {

        showDialog();

        ApiAdapterTallerAlphaManager.getApi().getApi(serial_number, 1,1)
                .enqueue(new Callback<CompanySetting>() {
                    @Override
                    public void onResponse(Call<CompanySetting> call, Response<CompanySetting> response) {

                        Utility.LOG(call , response.body());

                        // A non-2xx response goes to `SERVER_ERROR`. A 2xx response with a null
                        // body still reaches `onGetApi`, which treats it as an invalid serial.
                        if (response.isSuccessful()){
                            onGetApi(response.body() , serial_number);
                        }else{
                            Utility.SERVER_ERROR(call , response , getClass().getName() , "getApi");
                        }

                        // Runs after either branch, so the dialog is dismissed even after a server
                        // error.
                        hiddenDialog();
                    }

                    @Override
                    public void onFailure(Call<CompanySetting> call, Throwable t) {
                        hiddenDialog();
                        Utility.SERVER_ERROR(call , t , getClass().getName() , "getApi");
                    }
                });
    }

    /**
     * Accepts the setting only when it is active, it is enabled and its id is not 0. For example,
     * an active, enabled setting with id 0 is rejected like a null body. The values are written
     * both to preferences and to the in-memory `GlobalContext`.
     */
    public void onGetApi(CompanySetting companySetting , String serial){

        if (companySetting != null){
            if (companySetting.getIsActive() && companySetting.getIs_enable() && companySetting.getId() != 0) {

                PreferenceUtil.saveStringToPreferences("api_url", companySetting.getApi());
                PreferenceUtil.saveStringToPreferences("api_id", String.valueOf(companySetting.getId()));
                PreferenceUtil.saveStringToPreferences("serial", serial);

                GlobalContext.getInstance().setApi_url_V1(companySetting.getApi());
                GlobalContext.getInstance().setApi_id(companySetting.getId());
                // Clears the default-URL flag together with setting the company URL and id.
                GlobalContext.getInstance().setIs_default_url_V1(false);

                // Compares the normalized serial exactly. Three fixed serials go to
                // `SubscribeActivity` and every other accepted serial goes to `LoginActivity`.
                if (serial.equals("777-777-777") || serial.equals("2YR-RAD-JJI") || serial.equals("QHA-JVN-JYC")){
                    startActivity(new Intent(this , SubscribeActivity.class));
                }else{
                    startActivity(new Intent(this , LoginActivity.class));
                }

                // Closing the screen keeps Back from returning to license entry after a successful
                // activation.
                finish();
            }else{
                onGetApiError();
            }
        }else{
            onGetApiError();
        }

    }

    private void showDialog() {
        pd_dialog = new ProgressDialog(this);
        pd_dialog.setTitle(getResources().getString(R.string.title_loading_data));
        pd_dialog.setMessage(getResources().getString(R.string.message_loading_data));
        // Not cancelable, so the user cannot dismiss it and tap Start again while a request is
        // pending.
        pd_dialog.setCancelable(false);
        pd_dialog.show();
    }

    private void hiddenDialog() {
        // Guards against a call before any dialog exists and against dismissing a dialog twice.
        if (pd_dialog != null && pd_dialog.isShowing())
            pd_dialog.dismiss();
    }

    public void onGetApiError(){
        // Anchors the message to the input view, so it appears over this screen.
        Utility.SHOW_MESSAGE_OK(txt_client_id , getResources().getString(R.string.error_client_id));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_start:

                txt_client_id.setError(null);
                serialNumber = txt_client_id.getText().toString().trim().toUpperCase();
                // Every space, underscore, minus sign (U+2212) and em dash becomes a hyphen. For
                // example, " abc_def ghi " becomes "ABC_DEF GHI" after trim and upper-casing, and
                // then "ABC-DEF-GHI".
                serialNumber = serialNumber.replace("\u2212", "-").replace(" ", "-").replace("_", "-").replace("\u2014", "-");

                PreferenceUtil.rememberPassword(serialNumber);

                // An empty serial after normalization sets a required-field error and returns
                // before any network call or dialog.
                if (Utility.IS_EMPTY_OR_NULL(serialNumber)){
                    txt_client_id.setError(getString(R.string.required_field));
                    return;
                }

                getApi(serialNumber);

                break;

            // The buy link opens `PayPalActivity` without finishing this screen.
            case R.id.tv_to_buy:
                startActivity(new Intent(this , PayPalActivity.class));
                break;
        }
    }
}
