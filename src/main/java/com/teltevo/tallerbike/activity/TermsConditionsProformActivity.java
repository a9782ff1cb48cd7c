/*
 * Edits the company's terms and conditions of type 3: a title, a text and a switch for whether
 * they are shown. onCreate loads the current record from the API into the fields. Leaving by home,
 * by the save item or by back sends the edited record, and the activity finishes only when the
 * server answers 1. Each request shows a progress dialog that cannot be cancelled, and both
 * callback paths dismiss it. A connectivity receiver is registered on each resume and unregistered
 * on destroy.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.company.TermsConditions;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TermsConditionsProformActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private SwitchCompat sw_show_terms_and_conditions;
    private EditText txt_title, txt_terms_and_conditions;
    /**
     * Starts empty and is replaced by the loaded record, so a later save keeps any other fields
     * the loaded record carries.
     */
    private TermsConditions termsConditions;
    private ProgressDialog pd_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms_conditions_proform);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sw_show_terms_and_conditions = findViewById(R.id.sw_show_terms_and_conditions);
        txt_title = findViewById(R.id.txt_title);
        txt_terms_and_conditions = findViewById(R.id.txt_terms_and_conditions);

        sw_show_terms_and_conditions.setOnCheckedChangeListener(this);

        // Gives saveTermConditions an object to fill even if loading fails.
        termsConditions = new TermsConditions();
        loadTermConditions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                saveTermConditions();
                break;
            case R.id.item_save:
                saveTermConditions();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back leaves the screen only when the save succeeds.
        saveTermConditions();
    }

    @Override
    public void onDestroy() {
        ConnectivityUtility.unregisterReceiver(this);
        super.onDestroy();
    }

    protected void onResume() {
        // The activity is set before registering on every resume, and onDestroy does the
        // unregistering.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
        super.onResume();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sw_show_terms_and_conditions:
                break;
        }
    }

    private void loadTermConditions() {
        showProgressDialog(R.string.title_loading_data, R.string.message_loading_data);
        // 3 is the conditions type this screen reads, and saveTermConditions writes the same type.
        ApiAdapter.getApi().getTermsAndConditions(Config.getToken(), Config.getCompanyId(), 3).enqueue(new Callback<TermsConditions>() {
            @Override
            public void onResponse(Call<TermsConditions> call, Response<TermsConditions> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    bindTermConditions(response.body());
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "loadTermConditions");
                }

                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<TermsConditions> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "loadTermConditions");
            }
        });
    }

    /**
     * Copies the fields into the held record, stores the switch as 1 or 0, and posts it. Only a
     * body of 1 finishes the activity; other results are logged and the screen stays open.
     */
    private void saveTermConditions() {
        showProgressDialog(R.string.title_saving_changes, R.string.message_saving_changes);

        termsConditions.setTitle(txt_title.getText().toString().trim());
        termsConditions.setDescription(txt_terms_and_conditions.getText().toString().trim());
        termsConditions.setShow_terms_and_conditions(sw_show_terms_and_conditions.isChecked() ? 1 : 0);
        termsConditions.setCompany_id(Config.getCompanyId());
        termsConditions.setType_conditions_id(3);

        ApiAdapter.getApi().addOrUpdateTermAndConditions(Config.getToken(), termsConditions).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    if (response.body() == 1) {
                        finishActivity();
                    } else Utility.SERVER_ERROR(call, response, getLocalClassName(), "saveTermConditions");
                } else Utility.SERVER_ERROR(call, response, getLocalClassName(), "saveTermConditions");

                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "saveTermConditions");
            }
        });
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Replaces the held record so later saves update the loaded one. A show flag of 1 turns the
     * switch on.
     */
    private void bindTermConditions(TermsConditions termsConditions) {
        this.termsConditions = termsConditions;
        sw_show_terms_and_conditions.setChecked(termsConditions.getShow_terms_and_conditions() == 1);
        txt_title.setText(termsConditions.getTitle());
        txt_terms_and_conditions.setText(termsConditions.getDescription());
    }

    /**
     * Each call creates a new dialog, and pd_loading keeps only the latest one.
     */
    public void showProgressDialog(int id_string_title, int id_string_detail) {
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(id_string_title);
        pd_loading.setMessage(getResources().getString(id_string_detail));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    /**
     * Does nothing if no dialog was created or it is already closed.
     */
    public void dismissProgressDialog() {
        if (pd_loading != null && pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
    }
}
