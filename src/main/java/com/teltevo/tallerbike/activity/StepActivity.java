/*
 * Lets the user switch each repair-order step on or off for the company and stores that choice on
 * the server. onCreate finds the views, hides cards according to the car-wash flag, the build's
 * company type and a user permission, and then calls loadStep. loadStep fetches the stored steps
 * into items, and bindingStep sets each switch and icon from them while isBound is false. After
 * that, a user toggle goes through onCheckedChanged to saveStep, which shows a progress wheel in
 * place of the icon while the request runs. The isCarwash value read from the intent is sent with
 * both the load and the save requests.
 */
package com.teltevo.tallerbike.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.order.RepairOrderStep;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the checked-change listener of all seven switches, so one callback handles
 * every toggle and tells them apart by view id.
 */
public class StepActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    // Progress
    private ProgressWheel pw_vehicle_history;
    private ProgressWheel pw_choose_parts;
    private ProgressWheel pw_choose_photos;
    private ProgressWheel pw_damaged_parts;
    private ProgressWheel pw_painting;
    private ProgressWheel pw_damages_to_repair;
    private ProgressWheel pw_signature;

    // Card
    private CardView cv_vehicle_history;
    private CardView cv_choose_parts;
    private CardView cv_choose_photos;
    private CardView cv_damaged_parts;
    private CardView cv_painting;
    private CardView cv_damages_to_repair;
    private CardView cv_signature;

    // Switch
    private SwitchCompat sw_vehicle_history;
    private SwitchCompat sw_choose_parts;
    private SwitchCompat sw_choose_photos;
    private SwitchCompat sw_damaged_parts;
    private SwitchCompat sw_painting;
    private SwitchCompat sw_damages_to_repair;
    private SwitchCompat sw_signature;

    // Image
    private ImageView img_vehicle_history;
    private ImageView img_choose_parts;
    private ImageView img_choose_photos;
    private ImageView img_damaged_parts;
    private ImageView img_painting;
    private ImageView img_damages_to_repair;
    private ImageView img_signature;

    /**
     * Gate for onCheckedChanged: it is false until the first successful load has been bound, and
     * false again while a rebind is in progress.
     */
    private boolean isBound;
    /**
     * Stays 0 when the intent has no extras or no "is_carwash" key; the value 1 hides the painting
     * card.
     */
    private int isCarwash;
    /**
     * Holds the last loaded list of steps, replaced as a whole on each successful load.
     */
    private ArrayList<RepairOrderStep> items;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step);

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Intent
        Bundle bu = getIntent().getExtras();
        if (bu != null) {
            // The key is read as an int with a default of 0, so any value other than 1 is treated
            // as a non-car-wash order.
            isCarwash = bu.getInt("is_carwash", 0);
        }

        pw_vehicle_history= (ProgressWheel) findViewById(R.id.pw_vehicle_history);
        pw_choose_parts= (ProgressWheel) findViewById(R.id.pw_choose_parts);
        pw_choose_photos= (ProgressWheel) findViewById(R.id.pw_choose_photos);
        pw_damaged_parts= (ProgressWheel) findViewById(R.id.pw_damaged_parts);
        pw_painting= (ProgressWheel) findViewById(R.id.pw_painting);
        pw_damages_to_repair= (ProgressWheel) findViewById(R.id.pw_damages_to_repair);
        pw_signature= (ProgressWheel) findViewById(R.id.pw_signature);

        cv_vehicle_history = (CardView) findViewById(R.id.cv_vehicle_history);
        cv_choose_parts = (CardView) findViewById(R.id.cv_choose_parts);
        cv_choose_photos = (CardView) findViewById(R.id.cv_choose_photos);
        cv_damaged_parts = (CardView) findViewById(R.id.cv_damaged_parts);
        cv_painting = (CardView) findViewById(R.id.cv_painting);
        cv_damages_to_repair = (CardView) findViewById(R.id.cv_damages_to_repair);
        cv_signature = (CardView) findViewById(R.id.cv_signature);

        sw_vehicle_history = (SwitchCompat) findViewById(R.id.sw_vehicle_history);
        sw_choose_parts = (SwitchCompat) findViewById(R.id.sw_choose_parts);
        sw_choose_photos = (SwitchCompat) findViewById(R.id.sw_choose_photos);
        sw_damaged_parts = (SwitchCompat) findViewById(R.id.sw_damaged_parts);
        sw_painting = (SwitchCompat) findViewById(R.id.sw_painting);
        sw_damages_to_repair = (SwitchCompat) findViewById(R.id.sw_damages_to_repair);
        sw_signature = (SwitchCompat) findViewById(R.id.sw_signature);

        img_vehicle_history = (ImageView) findViewById(R.id.img_vehicle_history);
        img_choose_parts = (ImageView) findViewById(R.id.img_choose_parts);
        img_choose_photos = (ImageView) findViewById(R.id.img_choose_photos);
        img_damaged_parts = (ImageView) findViewById(R.id.img_damaged_parts);
        img_painting = (ImageView) findViewById(R.id.img_painting);
        img_damages_to_repair = (ImageView) findViewById(R.id.img_damages_to_repair);
        img_signature = (ImageView) findViewById(R.id.img_signature);

        sw_vehicle_history.setOnCheckedChangeListener(this);
        sw_choose_parts.setOnCheckedChangeListener(this);
        sw_choose_photos.setOnCheckedChangeListener(this);
        sw_damaged_parts.setOnCheckedChangeListener(this);
        sw_painting.setOnCheckedChangeListener(this);
        sw_damages_to_repair.setOnCheckedChangeListener(this);
        sw_signature.setOnCheckedChangeListener(this);

        // Car wash orders have no painting step.
        if (isCarwash == 1) {
            cv_painting.setVisibility(View.GONE);
        }

        items = new ArrayList<>();
        isBound = false;

        // Change "Vehicle history" to "Bike history" depending on the build.
        switch(Config.COMPANY_TYPE_BIKE) {
            // Types 2 and 4 only relabel the history switch.
            case 2:
            case 4:
                sw_vehicle_history.setText(R.string.bike_history);
                break;
            // Types 3 and 6 hide the photos and damaged-parts cards and keep the default label;
            // they then fall into default, which does nothing more.
            case 3:
            case 6:
                cv_choose_photos.setVisibility(View.GONE);
                cv_damaged_parts.setVisibility(View.GONE);
            default:
                break;
        }

        // Use permission, delete the functionality.
        if (!PermissionUser.isPermission("addimagesvehicle")) {
            // The painting card can be hidden by either this check or the car-wash flag; hidden
            // cards still have their switches bound by bindingStep.
            cv_painting.setVisibility(View.GONE);
            cv_choose_photos.setVisibility(View.GONE);
        }

        // The request is asynchronous, so isBound is still false when onCreate returns and toggles
        // made before the response are not saved.
        loadStep();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and unregistered only in onDestroy, so the receiver's lifetime
        // is tied to these two callbacks.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectivityUtility.unregisterReceiver(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // While isBound is false, no request goes out for a switch change.
        if (isBound) {
            // Each switch maps to a fixed server step id: history 0, parts 3, photos 4, damaged
            // parts 9, painting 10, damages to repair 5, signature 6. These ids must match the
            // ones in bindingStep, or a saved step will be read back on a different switch.
            switch (compoundButton.getId()) {
                case R.id.sw_vehicle_history:
                    saveStep(0, isChecked ? 1 : 0, img_vehicle_history, pw_vehicle_history);
                    break;
                case R.id.sw_choose_parts:
                    saveStep(3, isChecked ? 1 : 0, img_choose_parts, pw_choose_parts);
                    break;
                case R.id.sw_choose_photos:
                    saveStep(4, isChecked ? 1 : 0, img_choose_photos, pw_choose_photos);
                    break;
                case R.id.sw_damaged_parts:
                    saveStep(9, isChecked ? 1 : 0, img_damaged_parts, pw_damaged_parts);
                    break;
                case R.id.sw_painting:
                    saveStep(10, isChecked ? 1 : 0, img_painting, pw_painting);
                    break;
                case R.id.sw_damages_to_repair:
                    saveStep(5, isChecked ? 1 : 0, img_damages_to_repair, pw_damages_to_repair);
                    break;
                case R.id.sw_signature:
                    saveStep(6, isChecked ? 1 : 0, img_signature, pw_signature);
                    break;
            }
        }
    }

    private void loadStep() {
        ApiAdapter.getApi().getRepairOrderStep(
                Config.getToken(),
                Config.getCompanyId(),
                isCarwash
        ).enqueue(new Callback<ArrayList<RepairOrderStep>>() {
            @Override
            public void onResponse(Call<ArrayList<RepairOrderStep>> call, Response<ArrayList<RepairOrderStep>> response) {
                Utility.LOG(call, response.body());
                // The clear comes before addAll, so a reload does not leave duplicate entries for
                // the same step id.
                if (response.isSuccessful()) {
                    items.clear();
                    items.addAll(response.body());
                    bindingStep();
                } else {
                    // When loading fails, bindingStep never runs, so isBound stays false and no
                    // later toggle is saved.
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "loadStep");
                }
            }
            @Override
            public void onFailure(Call<ArrayList<RepairOrderStep>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "loadStep");
            }
        });
    }

    /**
     * Sets each switch and its icon from the loaded steps (a step missing from the list is off,
     * as CarCareActivity reads it). Toggles are saved only after this.
     */
    private void bindingStep() {
        // setChecked calls the listener whenever it changes a switch's state, so isBound must be
        // false here or binding would send every loaded value back to the server.
        isBound = false;
        bindStep(0, sw_vehicle_history, img_vehicle_history);
        bindStep(3, sw_choose_parts, img_choose_parts);
        bindStep(4, sw_choose_photos, img_choose_photos);
        bindStep(9, sw_damaged_parts, img_damaged_parts);
        bindStep(10, sw_painting, img_painting);
        bindStep(5, sw_damages_to_repair, img_damages_to_repair);
        bindStep(6, sw_signature, img_signature);
        isBound = true;
    }

    private void bindStep(int step_id, SwitchCompat switchCompat, ImageView imageView) {
        int show_step = 0;
        // A missing step id leaves show_step at 0, and if several entries share an id the last one
        // wins. Example: with items [{id 3, show 1}], bindStep(3) turns the parts switch on with a
        // green icon, while bindStep(9) leaves damaged parts off and gray.
        for (RepairOrderStep step : items) {
            if (step.getStep_id() == step_id)
                show_step = step.getShow_step();
        }
        // Only the value 1 counts as on; any other value, for example 2, gives an unchecked switch
        // and a gray icon.
        switchCompat.setChecked(show_step == 1);
        setBackgroudStep(show_step, imageView);
    }

    private void saveStep(int step_id, int show_step, final ImageView imageView, final ProgressWheel progressWheel) {
        // Process.
        imageView.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);

        // Save step visibility.
        RepairOrderStep repairOrderStep = new RepairOrderStep(step_id, show_step, isCarwash);
        ApiAdapter.getApi().addOrUpdateRepairOrderStepCompany(
                Config.getToken(),
                Config.getCompanyId(),
                repairOrderStep
        ).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // A successful HTTP response still needs a body of 1 before the icon is
                    // recolored; any other body is reported like a server error and the icon keeps
                    // its previous color.
                    if (response.body() == 1) {
                        setBackgroudStep(show_step, imageView);
                    }
                    else {
                        Utility.SERVER_ERROR(call, response, getLocalClassName(), "saveStep");
                    }
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "saveStep");
                }
                // Placed after both branches so the wheel is hidden on a successful save, a
                // rejected save and an HTTP error alike.
                dismissProgress(imageView, progressWheel);
            }
            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                // On network failure the icon is restored before the error is reported, as in
                // onResponse.
                dismissProgress(imageView, progressWheel);
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "saveStep");
            }
        });
    }

    /**
     * Dismiss progress if occurs success, failure or fail response.
     */
    private void dismissProgress(ImageView imageView, ProgressWheel progressWheel) {
        // Restores the icon and hides the wheel, undoing the swap made at the start of saveStep.
        imageView.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);
    }

    /**
     * Green background if the switch is on, gray otherwise.
     */
    @SuppressWarnings("deprecation")
    private void setBackgroudStep(int onOff, ImageView imageView) {
        // Only the value 1 gets the green oval; 0 and every other value fall through to the gray
        // one.
        if (onOff == 1) {
            imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_green));
        } else {
            setBackgroudDrawableFallback(imageView);
        }
    }

    /**
     * Gray background of a step that is off.
     */
    @SuppressWarnings("deprecation")
    private void setBackgroudDrawableFallback(ImageView imageView) {
        // Called both from binding and after a save that turns a step off, so every off state uses
        // this same drawable.
        imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_gray_500));
    }
}
