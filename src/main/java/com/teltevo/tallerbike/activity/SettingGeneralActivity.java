/*
 * Settings screen that lists PDF templates in two grids, fetched by type (1 into listRepair, 2
 * into listReview), holds three switches saved to preferences, and shows the app version name.
 * Tapping a template makes it the chosen one for its type in the shared GlobalContext setting,
 * keeps the other type's current id, and sends the whole setting to the server. A reply body of 1
 * marks the matching entries as selected and redraws both grids; any other result puts the old ids
 * back. A single progress dialog covers the save, and the save menu item only closes the screen,
 * because each change is stored when it is made.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.AdapterTemplate;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.OnAdapterOrderTemplate;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.setting.OrdenTemplatePDF;
import com.teltevo.tallerbike.utility.PreferenceUtil;
import com.teltevo.tallerbike.utility.Utility;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingGeneralActivity extends AppCompatActivity implements OnAdapterOrderTemplate, CompoundButton.OnCheckedChangeListener {

    private TextView tv_version_name;
    private RecyclerView rv_orden_template, rv_review_template;
    private SwitchCompat show_parts_vehicle, show_damages, show_messages;

    /**
     * listRepair holds type 1 templates and listReview type 2; each is shared by reference with
     * its adapter.
     */
    private ArrayList<OrdenTemplatePDF> listRepair, listReview;

    private AdapterTemplate adapterRepair, adapterReview;

    private GridLayoutManager gridLayoutManagerRepair, gridLayoutManagerReview;

    private ProgressDialog pd_loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_general);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tv_version_name = findViewById(R.id.tv_version_name);
        rv_orden_template = findViewById(R.id.rv_orden_template);
        rv_review_template = findViewById(R.id.rv_review_template);
        show_parts_vehicle = findViewById(R.id.show_parts_vehicle);
        show_damages = findViewById(R.id.show_damages);
        show_messages = findViewById(R.id.show_messages);

        listRepair = new ArrayList<>();
        listReview = new ArrayList<>();

        // The switches get their stored values before the listeners are attached further down, so
        // setting them here does not write back to preferences.
        show_parts_vehicle.setChecked(PreferenceUtil.readBooleanFromPreferences("show_parts_vehicle"));
        show_damages.setChecked(PreferenceUtil.readBooleanFromPreferences("show_damages"));
        show_messages.setChecked(PreferenceUtil.readBooleanFromPreferences("show_messages"));

        adapterRepair = new AdapterTemplate(listRepair, this);
        adapterReview = new AdapterTemplate(listReview, this);

        gridLayoutManagerRepair = new GridLayoutManager(this, 2);
        gridLayoutManagerReview = new GridLayoutManager(this, 2);

        rv_orden_template.setLayoutManager(gridLayoutManagerRepair);
        rv_review_template.setLayoutManager(gridLayoutManagerReview);

        rv_orden_template.setAdapter(adapterRepair);
        rv_review_template.setAdapter(adapterReview);

        tv_version_name.setText(Utility.GET_VERSION_NAME(this));

        show_parts_vehicle.setOnCheckedChangeListener(this);
        show_damages.setOnCheckedChangeListener(this);
        show_messages.setOnCheckedChangeListener(this);

        // The two requests run independently and may finish in either order; each fills only the
        // list for its type.
        getOrdenTemplateDPF(1);
        getOrdenTemplateDPF(2);
    }

    @Override
    public void onClickAdapterOrderTemplate(OrdenTemplatePDF ordenTemplatePDF) {
        showSave();
        // Example: tapping a type 1 template with id 7 while the review template id is 3 gives
        // updateSetting(7, 3); a type 2 tap keeps the order id instead.
        final int order_id = ordenTemplatePDF.getOrden_template_type() == 1 ? ordenTemplatePDF.getId() : GlobalContext.getInstance().getSetting().getOrder_template_id();
        final int review_id = ordenTemplatePDF.getOrden_template_type() == 2 ? ordenTemplatePDF.getId() : GlobalContext.getInstance().getSetting().getReview_template_id();
        updateSetting(order_id, review_id);
    }

    /**
     * The new ids are written into the shared setting before the call because the whole setting
     * object is the request body; the old ids are kept for rollback.
     */
    private void updateSetting(final int order_id, final int review_id) {
        final int old_order_id = GlobalContext.getInstance().getSetting().getOrder_template_id();
        final int old_review_id = GlobalContext.getInstance().getSetting().getReview_template_id();
        GlobalContext.getInstance().getSetting().setOrder_template_id(order_id);
        GlobalContext.getInstance().getSetting().setReview_template_id(review_id);
        ApiAdapter.getApi().updateSetting(Config.getToken(), Config.getCompanyId(), GlobalContext.getInstance().getSetting()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(@NotNull Call<Integer> call, @NotNull Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // Only a body of 1 counts as saved; any other value restores the old ids and
                    // ends the dialog like an error.
                    if (response.body() == 1) onUpdateSettingSuccess(order_id, review_id);
                    else {
                        restoreTemplateIds(old_order_id, old_review_id);
                        onUpdateSettingFail();
                        Utility.SERVER_ERROR(call, response, getClass().getName(), "updateSetting");
                    }
                } else {
                    restoreTemplateIds(old_order_id, old_review_id);
                    onUpdateSettingFail();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "updateSetting");
                }
            }

            @Override
            public void onFailure(@NotNull Call<Integer> call, @NotNull Throwable t) {
                restoreTemplateIds(old_order_id, old_review_id);
                onUpdateSettingFail();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "updateSetting");
            }
        });
    }

    /**
     * Puts back both ids so GlobalContext matches what the server still holds after a failed save.
     */
    private void restoreTemplateIds(int order_id, int review_id) {
        GlobalContext.getInstance().getSetting().setOrder_template_id(order_id);
        GlobalContext.getInstance().getSetting().setReview_template_id(review_id);
    }

    /**
     * Each list gets is_select 1 on the entry whose id matches and 0 on all others; for order_id
     * 7, an entry with id 7 becomes 1 and the rest 0.
     */
    public void onUpdateSettingSuccess(int order_id, int review_id) {
        if (listRepair != null) {
            for (OrdenTemplatePDF tPDF : listRepair) {
                if (tPDF.getId() == order_id) {
                    tPDF.setIs_select(1);
                } else {
                    tPDF.setIs_select(0);
                }
            }
        }

        if (listReview != null) {
            for (OrdenTemplatePDF tPDF : listReview) {
                if (tPDF.getId() == review_id) {
                    tPDF.setIs_select(1);
                } else {
                    tPDF.setIs_select(0);
                }
            }
        }

        // The application context is used for the toast, so it does not depend on this activity's
        // window.
        Toast.makeText(GlobalContext.getInstance(), R.string.success_save, Toast.LENGTH_LONG).show();
        adapterRepair.notifyDataSetChanged();
        adapterReview.notifyDataSetChanged();
        hiddenSave();
    }

    public void onUpdateSettingFail() {
        hiddenSave();
    }

    /**
     * Sends the whole company object from GlobalContext; a body of 1 means success, and a
     * successful response with any other body closes the dialog without logging an error.
     */
    private void updateTax() {
        ApiAdapter.getApi().updateCompany(Config.getToken(), GlobalContext.getInstance().getCompany()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(@NotNull Call<Integer> call, @NotNull Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    if (response.body() == 1) onUpdateTaxSuccess();
                    else onUpdateTaxFail();
                } else {
                    onUpdateTaxFail();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "updateTax");
                }
            }

            @Override
            public void onFailure(@NotNull Call<Integer> call, @NotNull Throwable t) {
                onUpdateTaxFail();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "updateTax");
            }
        });
    }

    public void onUpdateTaxSuccess() {
        hiddenSave();
        Toast.makeText(GlobalContext.getInstance(), R.string.success_save, Toast.LENGTH_LONG).show();
    }

    public void onUpdateTaxFail() {
        hiddenSave();
    }

    private void showSave() {
        // If a dialog is already showing, it is reused rather than stacked, so a second tap during
        // a save does not open another one.
        if (pd_loading != null && pd_loading.isShowing()) return;
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(R.string.title_saving_changes);
        pd_loading.setMessage(getResources().getString(R.string.message_saving_changes));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    private void hiddenSave() {
        if (pd_loading != null && pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            // Save only closes the screen, since template choices and switches are stored as soon
            // as they change.
            case R.id.item_save:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void getOrdenTemplateDPF(final int orden_template_type) {
        ApiAdapter.getApi().getOrdenTemplateDPF(Config.getToken(), Config.getCompanyId(), orden_template_type).enqueue(new Callback<ArrayList<OrdenTemplatePDF>>() {
            @Override
            public void onResponse(@NotNull Call<ArrayList<OrdenTemplatePDF>> call, @NotNull Response<ArrayList<OrdenTemplatePDF>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // The captured type chooses which list and adapter to refill; other values
                    // leave both untouched.
                    switch (orden_template_type) {
                        case 1:
                            listRepair.clear();
                            listRepair.addAll(response.body());
                            adapterRepair.notifyDataSetChanged();
                            break;
                        case 2:
                            listReview.clear();
                            listReview.addAll(response.body());
                            adapterReview.notifyDataSetChanged();
                            break;
                    }
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getOrdenTemplateDPF");
                }
            }

            @Override
            public void onFailure(@NotNull Call<ArrayList<OrdenTemplatePDF>> call, @NotNull Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getOrdenTemplateDPF");
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch writes under the same key that onCreate reads, so the next visit shows the
        // saved state.
        switch (buttonView.getId()) {
            case R.id.show_damages: PreferenceUtil.saveBooleanToPreferences("show_damages", isChecked); break;
            case R.id.show_messages: PreferenceUtil.saveBooleanToPreferences("show_messages", isChecked); break;
            case R.id.show_parts_vehicle: PreferenceUtil.saveBooleanToPreferences("show_parts_vehicle", isChecked); break;
        }
    }
}
