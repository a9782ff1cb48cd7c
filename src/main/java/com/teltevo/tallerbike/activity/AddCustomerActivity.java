/*
 * Registers a new customer account from a form and signs that customer in. On start, the country
 * dropdown gets an empty adapter, and the server's country list replaces it when it arrives;
 * picking an entry stores that country's id in the country field. Accept runs the field checks,
 * then chains two requests: add the user, then log in with the same email and password. A
 * successful login stores the user globally and opens the client main screen. One non-cancelable
 * dialog, held in pd_loading, stays up across both requests until one of them fails or the next
 * screen starts.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapterClient;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.model.company.User;
import com.teltevo.tallerbike.model.country.Countries;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddCustomerActivity extends AppCompatActivity implements View.OnClickListener {


    private Button btn_accept, btn_cancel;
    private BetterSpinner sp_country;
    private ProgressWheel pw_loading_country;
    private TextView txt_name, txt_email, txt_password_a, txt_password_b;
    private ArrayList<Countries> listCountries;
    private ArrayAdapter<Countries> adapterCountries;
    /**
     * Id of the chosen country, set only by the dropdown's item listener; 0 means nothing has been
     * picked yet and blocks submission in adduser.
     */
    private int country;
    private ProgressDialog pd_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_customer);
        country = 0;
        btn_accept = (Button) findViewById(R.id.btn_accept);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        sp_country = (BetterSpinner) findViewById(R.id.sp_country);
        pw_loading_country = (ProgressWheel) findViewById(R.id.pw_loading_country);
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_email = (TextView) findViewById(R.id.txt_email);
        txt_password_a = (TextView) findViewById(R.id.txt_password_a);
        txt_password_b = (TextView) findViewById(R.id.txt_password_b);
        listCountries = new ArrayList<>();
        // Gives the dropdown an adapter and listener right away, backed by an empty list, so it
        // works before getCountry's response replaces both.
        successCountry(listCountries);

        btn_accept.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        getCountry();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_accept:
                adduser();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }


    //---------------------------------------------------COUNTRY---------------------------------------------------
    private void getCountry() {
        pw_loading_country.setVisibility(View.VISIBLE);
        ApiAdapterClient.getApi().getCountry()
                .enqueue(new Callback<ArrayList<Countries>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Countries>> call, Response<ArrayList<Countries>> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            // Swaps in a new adapter and listener over the server's list, so a
                            // clicked position maps to an entry of the same list the dropdown
                            // shows.
                            successCountry(response.body());
                        }
                        // The wheel is hidden after any response; on an unsuccessful status the
                        // empty list from onCreate stays in place.
                        pw_loading_country.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Countries>> call, Throwable t) {
                        pw_loading_country.setVisibility(View.GONE);
                    }
                });
    }

    private void successCountry(final ArrayList<Countries> listCountries) {
        adapterCountries = new ArrayAdapter<Countries>(this, android.R.layout.simple_dropdown_item_1line, listCountries);
        sp_country.setAdapter(adapterCountries);
        sp_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes the list captured by this listener, the one backing the
                // adapter; picking the third entry gives position 2 and stores
                // listCountries.get(2).getId().
                country = listCountries.get(position).getId();
            }
        });
    }
    //---------------------------------------------------ADD CUSTOMER---------------------------------------------------

    private void adduser() {
        // Clears errors left from an earlier attempt, so only the checks run this time leave
        // messages.
        sp_country.setError(null);
        txt_name.setError(null);
        txt_email.setError(null);
        txt_password_a.setError(null);
        txt_password_b.setError(null);

        // No country selected yet
        if (country == 0) {
            sp_country.setError(getResources().getString(R.string.required_field));
            return;
        }
        if (!Utility.IS_EMAIL(txt_email.getText().toString().trim())) {
            txt_email.setError(getResources().getString(R.string.required_field));
            return;
        }
        if (Utility.IS_EMPTY_OR_NULL(txt_name.getText().toString())) {
            txt_name.setError(getResources().getString(R.string.required_field));
            return;
        }

        if (!isValidatePassword()) return;
        // Not cancelable, so it is dismissed only by progressDialogHidden() on a failed or
        // unsuccessful call, or once the main screen is started.
        progressDialogShow(R.string.title_loading_data, R.string.message_loading_data);
        // Email and password are trimmed before sending, but the name is sent as typed.
        ApiAdapterClient.getApi().addUser(country, txt_name.getText().toString(), txt_email.getText().toString().trim(), txt_password_a.getText().toString().trim())
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            // The dialog stays visible here, because login continues the same flow
                            // and hides it only on failure or after the next screen starts.
                            login();
                        } else {
                            progressDialogHidden();
                        }
                    }


                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        progressDialogHidden();
                    }
                });
    }

    /**
     * Logs in with the email and first password just registered; on any failure the dialog closes
     * and the user stays on the filled-in form.
     */
    private void login() {
        ApiAdapterClient.getApi().login(txt_email.getText().toString().trim(), txt_password_a.getText().toString().trim())
                .enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            startMainClient(response.body());
                        } else {
                            progressDialogHidden();
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        progressDialogHidden();
                    }
                });
    }

    private void startMainClient(User user) {
        // The user is stored in the shared GlobalContext before the next activity starts, so that
        // screen can read it.
        GlobalContext.getInstance().setUser(user);
        startActivity(new Intent(this, MainClientActivity.class));
        progressDialogHidden();
        // Finishing removes the registration form from the back stack once the client screen is
        // open.
        finish();
    }

    //---------------------------------------------------UTILITY---------------------------------------------------
    private void progressDialogShow(int title, int message) {
        // A new dialog is built on each call, and pd_loading always points at the latest one.
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(title);
        pd_loading.setMessage(getString(message));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }


    private void progressDialogHidden() {
        // The null check covers a call before any dialog was shown, and isShowing skips a dialog
        // that is already dismissed.
        if (pd_loading != null && pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
    }

    /**
     * All three checks run without returning early, so both fields can be marked at once. Example:
     * "abc" and "abcd" give a mismatch error on the second field, then the first is too short,
     * then the second's length check replaces its mismatch message with the minimum-length one,
     * and the result is false.
     */
    private boolean isValidatePassword() {
        boolean valid = true;

        txt_password_a.setError(null);
        txt_password_b.setError(null);

        if (!txt_password_a.getText().toString().trim().equals(txt_password_b.getText().toString().trim())) {
            txt_password_b.setError(getString(R.string.passwords_do_not_match));
            valid = false;
        }
        // Length is measured after trimming, so surrounding spaces do not count toward the
        // 6-character minimum.
        if (txt_password_a.getText().toString().trim().length() < 6) {
            txt_password_a.setError(getString(R.string.characters_minimum));
            valid = false;
        }

        if (txt_password_b.getText().toString().trim().length() < 6) {
            txt_password_b.setError(getString(R.string.characters_minimum));
            valid = false;
        }
        return valid;
    }

}
