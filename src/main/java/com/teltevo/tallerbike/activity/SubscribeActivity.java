/*
 * Lets a user either send a subscription request with a name, an email and a phone number prefixed
 * by a dial code, or, once subscribed, log in as one of several fixed demo accounts. The stored
 * integer preference "is_active" decides in onCreate which panel shows: the subscription form or
 * the demo user buttons. A successful subscription sets that flag to 1, and the confirmation
 * dialog's button animates from the form to the user buttons. A country spinner keeps mCountry and
 * the dial-code label in step, and getApi reads the prefix back from that label. Leaving through
 * the home button or back clears stored preferences and global session state, writes the
 * subscription flag back, and returns to the user guide.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.CountriesAdapter;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.api.api.ApiAdapterDesignSoft;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Countries;
import com.teltevo.tallerbike.model.company.User;
import com.teltevo.tallerbike.model.country.Country;
import com.teltevo.tallerbike.utility.ActionUtility;
import com.teltevo.tallerbike.utility.AnimationUtil;
import com.teltevo.tallerbike.utility.CountryCode;
import com.teltevo.tallerbike.utility.KeyboardUtility;
import com.teltevo.tallerbike.utility.PreferenceUtil;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.snackbar.Snackbar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for its buttons and labels and as the cancel listener for the login
 * progress dialog, so one onClick switch and one onCancel handle them.
 */
public class SubscribeActivity extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnCancelListener {

    // Build variant this app was compiled for
    private static final int TARGET_APP = 2;

    /**
     * pd_dialog covers the subscription request and cannot be cancelled. pd_loading covers a demo
     * login, can be cancelled, and cancels the pending call through onCancel.
     */
    private ProgressDialog pd_dialog, pd_loading;
    /**
     * The current login request, kept so onCancel can cancel it. Each userLogin replaces it.
     */
    private Call<User> call;
    private EditText txt_email, txt_name, txt_phone, txt_last_name;
    private TextView tv_country_code, tv_have_a_license_in, tv_log_in, tv_to_buy;
    private Spinner mSpinner;
    /**
     * Country chosen in the spinner, or null when nothing is selected. It is set by the selection
     * listener and by the fallback branch of setDefaultCountryZipCode.
     */
    private Country mCountry;
    /**
     * True when the stored "is_active" flag is 1 or after a successful subscription. It gates the
     * demo logins and is the value written back after preferences are cleared.
     */
    private boolean isSubscribe;
    private Button btn_subscribe, btn_demo, btn_foreman, btn_mechanic, btn_resection;
    private LinearLayout ly_subscribe, ly_users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscribe);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        txt_email = findViewById(R.id.txt_email);
        txt_name = findViewById(R.id.txt_name);
        tv_country_code = findViewById(R.id.tv_country_code);
        txt_phone = findViewById(R.id.txt_phone);
        btn_subscribe = findViewById(R.id.btn_subscribe);
        btn_demo = findViewById(R.id.btn_demo);
        btn_foreman = findViewById(R.id.btn_foreman);
        btn_mechanic = findViewById(R.id.btn_mechanic);
        btn_resection = findViewById(R.id.btn_resection);
        ly_subscribe = findViewById(R.id.ly_subscribe);
        txt_last_name = findViewById(R.id.txt_last_name);
        tv_to_buy = findViewById(R.id.tv_to_buy);
        ly_users = findViewById(R.id.ly_users);
        tv_have_a_license_in = findViewById(R.id.tv_have_a_license_in);
        tv_log_in = findViewById(R.id.tv_log_in);

        // The adapter and setDefaultCountryZipCode both index Countries.COUNTRIES, so a spinner
        // position equals a list index.
        final CountriesAdapter adapter = new CountriesAdapter(this, Countries.COUNTRIES);
        mSpinner = findViewById(R.id.mSpinner);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCountry = adapter.getItem(position);
                // The label is rebuilt from the selected country's dial code, so it holds the
                // prefix that getApi puts before the phone number.
                tv_country_code.setText(String.format(getString(R.string.country_code), String.valueOf(mCountry.getDialCode())));
            }

            public void onNothingSelected(AdapterView<?> parent) {
                mCountry = null;
            }
        });

        // Runs after the listener is attached, so the selection it makes is reported to that
        // listener.
        setDefaultCountryZipCode();

        btn_subscribe.setOnClickListener(this);
        btn_demo.setOnClickListener(this);
        btn_foreman.setOnClickListener(this);
        btn_mechanic.setOnClickListener(this);
        btn_resection.setOnClickListener(this);
        tv_log_in.setOnClickListener(this);
        tv_to_buy.setOnClickListener(this);

        // Any stored value other than 1 counts as not subscribed.
        isSubscribe = PreferenceUtil.readIntegerFromPreferences("is_active") == 1;

        if (isSubscribe) {
            ly_users.setVisibility(View.VISIBLE);
            ly_subscribe.setVisibility(View.GONE);
        } else {
            ly_users.setVisibility(View.GONE);
            ly_subscribe.setVisibility(View.VISIBLE);
        }
    }

    protected void onResume(){
        super.onResume();

        // Utility.getRotationVertical picks the shorter message; otherwise the message includes
        // the app name.
        if(Utility.getRotationVertical(this)) {
            tv_have_a_license_in.setText(getString(R.string.you_don_t_have_a_license));
        } else {
            tv_have_a_license_in.setText(String.format(getString(R.string.you_don_t_have_a_license_in), getString(R.string.app_name)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation does the same reset as back. It returns true so the default handling
            // is skipped.
            case android.R.id.home:
                removePreference();
                return true;

            // Help starts the help screen, then breaks out to return the superclass result.
            case R.id.item_help:
                Intent intent_about_us = new Intent(this, HelpUserActivity.class);
                startActivity(intent_about_us);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears all stored preferences, the global user, the cash admin, the API id and URL, the API
     * service and the cache. It then stores "is_active" from isSubscribe so a subscription
     * survives the reset. Last, it opens the user guide at position NUM_FRAGMENTS and finishes
     * this activity.
     */
    public void removePreference() {

        PreferenceUtil.removePreference();
        // REMOVE GLOBALS VARIABLES
        GlobalContext.getInstance().setIs_default_url_V1(true);
        GlobalContext.getInstance().setCashAdmin(null);
        GlobalContext.getInstance().setApi_url_V1("");
        GlobalContext.getInstance().setApi_id(0);
        GlobalContext.getInstance().setUser(null);
        ApiAdapter.setApiService(null);

        Utility.deleteCache(this);

        // RESET IS ACTIVE
        PreferenceUtil.removePreference();

        // Written after all the clearing, so the subscription state is the one value that remains.
        PreferenceUtil.saveIntegerToPreferences("is_active", isSubscribe ? 1 : 0);

        Bundle bundle = new Bundle();
        bundle.putInt("position", UserGuideActivity.NUM_FRAGMENTS);

        Intent intent = new Intent(this, UserGuideActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Picks the spinner entry whose dial code matches the device's country code.
     * Utility.GET_INTEGER_NUMBER turns that code into an integer. If it yields 34, the first entry
     * from index 1 with dial code 34 is selected and the label shows the original string. If no
     * entry matches, nothing is selected here. If the device gives no code, index 229 is used for
     * the label, mCountry and the spinner.
     */
    private void setDefaultCountryZipCode() {
        String zip_code = CountryCode.GetCountryZipCode(this);

        if (!Utility.IS_EMPTY_OR_NULL(zip_code)) {
            int dialCode = Utility.GET_INTEGER_NUMBER(zip_code);
            // Starts at index 1 and stops at the first match.
            for (int i = 1; i < Countries.COUNTRIES.size(); i++) {

                if (Countries.COUNTRIES.get(i).getDialCode() == dialCode) {
                    //Set country code
                    tv_country_code.setText(String.format(getString(R.string.country_code), zip_code));

                    //Set spinner Position
                    mSpinner.setSelection(i);
                    break;
                }
            }
        } else {

            // Set default country code
            tv_country_code.setText(String.format(getString(R.string.country_code), String.valueOf(Countries.COUNTRIES.get(229).getDialCode())));

            // Get default country
            mCountry = Countries.COUNTRIES.get(229);

            // Set spinner position
            mSpinner.setSelection(229);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Resets session state and opens the user guide after the default back handling.
        removePreference();
    }

    @Override
    public void onClick(final View v) {

        // When subscribed, each demo button logs in with its own fixed account. Otherwise it shows
        // a message asking the user to subscribe first.
        switch (v.getId()) {
            case R.id.btn_subscribe:
                // The request is enqueued before the blocking dialog is shown. Both callback paths
                // close that dialog through hiddenDialog.
                if (isValidate()) {
                    getApi();
                    showDialog();
                }
                break;
            case R.id.btn_demo:

                if (isSubscribe) {
                    userLogin("demo@demo-shop.example");
                } else {
                    Utility.SHOW_MESSAGE_OK(btn_demo, String.format(getString(R.string.before_continuing_subscribe), getString(R.string.app_name)));
                }
                break;

            case R.id.btn_foreman:

                if (isSubscribe) {
                    userLogin("demo.jefe.taller@demo-shop.example");
                } else {
                    Utility.SHOW_MESSAGE_OK(btn_foreman, String.format(getString(R.string.before_continuing_subscribe), getString(R.string.app_name)));
                }

                break;

            case R.id.btn_mechanic:
                if (isSubscribe) {
                    userLogin("demo.mecanico@demo-shop.example");
                } else {
                    Utility.SHOW_MESSAGE_OK(btn_mechanic, String.format(getString(R.string.before_continuing_subscribe), getString(R.string.app_name)));
                }
                break;

            case R.id.btn_resection:
                if (isSubscribe) {
                    userLogin("demo.recepcion@demo-shop.example");
                } else {
                    Utility.SHOW_MESSAGE_OK(btn_resection, String.format(getString(R.string.before_continuing_subscribe), getString(R.string.app_name)));
                }
                break;

            // Goes to license registration and closes this screen, so back does not return here.
            case R.id.tv_log_in:
                startActivity(new Intent(this, RegisterLicenseActivity.class));
                finish();
                break;

            case R.id.btn_whatsapp:
                // Opens a chat with a fixed number and a prefilled message that names the app.
                ActionUtility.whatsApp506(this, "88880000", String.format("%s %s!", getString(R.string.i_want_to_know_the_plans), getString(R.string.app_name)));
                break;

            case R.id.btn_help:

                // With TARGET_APP fixed at 2, the case 2 and 4 link opens. Other values pick other
                // links, and unlisted values open nothing.
                switch (TARGET_APP) {
                    case 1:
                    case 3:
                        ActionUtility.openWebsite(this, "https://www.youtube.com/watch?v=jKe8VCSjVN0");
                        break;
                    case 2:
                    case 4:
                        ActionUtility.openWebsite(this, "https://www.youtube.com/watch?v=4oicOnW68Qw");
                        break;
                    case 5:
                    case 6:
                        ActionUtility.openWebsite(this, "https://www.youtube.com/watch?v=bHcZfEo4BaY");
                        break;
                    default:
                        break;
                }
                break;

            case R.id.btn_call:
                call();
                break;

            case R.id.btn_to_buy:

                // Chosen by TARGET_APP in the same way as the help links, so the value 2 opens the
                // second store.
                switch (TARGET_APP) {
                    case 1:
                    case 3:
                        ActionUtility.openWebsite(this, "http://www.store-one.example/");
                        break;
                    case 2:
                    case 4:
                        ActionUtility.openWebsite(this, "https://www.store-two.example/tienda/");
                        break;
                    case 5:
                    case 6:
                        ActionUtility.openWebsite(this, "https://www.store-three.example/tienda/");
                        break;
                    default:
                        break;
                }
                break;

            // Opens payment without finishing, so back returns here.
            case R.id.tv_to_buy:
                startActivity(new Intent(this, PayPalActivity.class));
                break;
        }
    }

    /**
     * Shows a cancelable progress dialog and logs in asynchronously as the given demo account with
     * a fixed password. On success with a non-null body, the user is stored in GlobalContext and
     * MainActivity replaces this screen. Any other response shows an error and passes the account
     * to updatePasswordByEmail. Cancelling the dialog cancels the call, and onFailure then shows
     * nothing.
     */
    public void userLogin(final String user) {
        pd_loading = new ProgressDialog(this);
        pd_loading.setMessage(getResources().getString(R.string.message_loging_in));
        pd_loading.setCancelable(true);
        pd_loading.setOnCancelListener(this);
        pd_loading.show();

        call = ApiAdapter.getApi().login(user, "DEMO_PASSWORD");
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        GlobalContext.getInstance().setUser(response.body());
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        finish();
                    } else {
                        errorUser();
                        updatePasswordByEmail(user, "DEMO_PASSWORD");
                    }
                } else {
                    errorUser();
                    updatePasswordByEmail(user, "DEMO_PASSWORD");
                }
                // Runs after either branch, so the dialog is closed whatever the response was.
                if (pd_loading.isShowing())
                    pd_loading.dismiss();

                call.request().url().toString();
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                if (pd_loading.isShowing())
                    pd_loading.dismiss();
                // A cancel from the dialog also ends up here, and this check keeps it silent.
                if (!call.isCanceled())
                    Snackbar.make(btn_demo, R.string.something_wrong_try_again, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends a password update only when the stored "serial" equals one of three codes and the user
     * is one of the four demo accounts. Otherwise nothing is sent. The response is only logged.
     * equals is called on the stored value, so the method expects that preference to be non-null.
     */
    private void updatePasswordByEmail(String user, String password) {
        String code = PreferenceUtil.readStringFromPreferences("serial");

        if ((code.equals("SERIAL-PLACEHOLDER-1") || code.equals("SERIAL-PLACEHOLDER-2") || code.equals("SERIAL-PLACEHOLDER-3")) && (user.equals("demo@demo-shop.example") || user.equals("demo.mecanico@demo-shop.example") || user.equals("demo.jefe.taller@demo-shop.example") || user.equals("demo.recepcion@demo-shop.example"))) {
            ApiAdapter.getApi().updatePasswordByEmail(user, password).enqueue(new Callback<Integer>() {
                @Override
                public void onResponse(Call<Integer> call, Response<Integer> response) {
                    Utility.LOG(call, response.body());

                    response.isSuccessful();

                }

                @Override
                public void onFailure(Call<Integer> call, Throwable t) {
                }
            });
        }
    }

    private void errorUser() {
        Snackbar.make(btn_demo, R.string.error_incorrect_data, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Sends the email, the label's dial-code text joined to the phone, and the first and last
     * names joined by a space, together with the version type. A body of 1 counts as success. Any
     * other body, an HTTP error or a network failure goes to onAddSubscribeFail; HTTP errors and
     * network failures are also reported through Utility.SERVER_ERROR.
     */
    private void getApi() {
        int versionType = getVersionType();

        ApiAdapterDesignSoft.getApi().addSubscribe(txt_email.getText().toString().trim(), tv_country_code.getText().toString().trim() + txt_phone.getText().toString().trim(), txt_name.getText().toString().trim() + " " + txt_last_name.getText().toString().trim(), versionType).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {
                    if (response.body() == 1) {
                        onAddSubscribeSuccess();
                    } else {
                        onAddSubscribeFail();
                    }
                } else {
                    onAddSubscribeFail();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getApi");
                }

                call.request().url().toString();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                onAddSubscribeFail();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "addSubscribe");
            }
        });
    }

    /**
     * Clears old errors first, then checks every field instead of stopping at the first failure,
     * so each invalid field shows its own error. Name, phone and last name must be non-empty, and
     * the trimmed email must pass Utility.IS_EMAIL.
     */
    private boolean isValidate() {
        boolean isValid = true;

        txt_name.setError(null);
        txt_email.setError(null);
        txt_phone.setError(null);
        txt_last_name.setError(null);

        if (Utility.IS_EMPTY_OR_NULL(txt_name)) {
            txt_name.setError(getString(R.string.required_field));
            isValid = false;
        }

        if (!Utility.IS_EMAIL(txt_email.getText().toString().trim())) {
            txt_email.setError(getString(R.string.required_field));
            isValid = false;
        }

        if (Utility.IS_EMPTY_OR_NULL(txt_phone)) {
            txt_phone.setError(getString(R.string.required_field));
            isValid = false;
        }

        if (Utility.IS_EMPTY_OR_NULL(txt_last_name)) {
            txt_last_name.setError(getString(R.string.required_field));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Clears the inputs, closes the saving dialog and the keyboard, and shows the confirmation
     * dialog. It then stores the subscribed flag so a later onCreate shows the demo buttons.
     */
    public void onAddSubscribeSuccess() {
        txt_email.setText(R.string.empty);
        txt_phone.setText(R.string.empty);
        txt_email.setText(R.string.empty);
        hiddenDialog();
        KeyboardUtility.hiddenKeyboard(this, txt_email.getRootView());
        showDialogConfirm();

        isSubscribe = true;

        PreferenceUtil.saveIntegerToPreferences("is_active", 1);
    }

    public void onAddSubscribeFail() {
        hiddenDialog();
        Snackbar.make(btn_demo, R.string.something_wrong_try_again, Snackbar.LENGTH_SHORT).show();
    }

    private void showDialog() {
        pd_dialog = new ProgressDialog(this);
        pd_dialog.setTitle(getResources().getString(R.string.title_saving_changes));
        pd_dialog.setMessage(getResources().getString(R.string.message_saving_changes));
        pd_dialog.setCancelable(false);
        pd_dialog.show();
    }

    private void hiddenDialog() {
        if (pd_dialog != null) {
            if (pd_dialog.isShowing()) {
                pd_dialog.dismiss();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so its only exit is the positive button. That button
     * collapses the form and expands the demo user panel, each over 1000 ms.
     */
    private void showDialogConfirm() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirmation_email_title_subscribe).setMessage(R.string.confirmation_email_title_message).setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                AnimationUtil.collapse(ly_subscribe, 1000);

                AnimationUtil.expand(ly_users, 1000);
            }
        });

        builder.create();
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Only pd_loading uses this listener, and userLogin creates pd_loading right before it
        // assigns call.
        call.cancel();
    }

    private void call() {
        ActionUtility.call(this, "22220000");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);

        return true;
    }

    /**
     * Version type sent with each subscription request.
     */
    private int getVersionType() {
        return 14;
    }
}
