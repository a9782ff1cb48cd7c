/*
 * Lets the operator edit the damages text and a message for the current order, and saves them to
 * the server. Each change to the damages text is trimmed into the order at once and reports step 5
 * as done when not empty, or not done when empty. The message is copied into the order only in
 * saveData and onDestroy, and both then call updateOrderBasicData. updateOrderBasicData sets
 * current_step to 5 or 0, depending on the isUpdateCurrentStep argument, before sending the order.
 */
package com.teltevo.tallerbike.fragment.carcare;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.OnStepStatusChange;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.snackbar.Snackbar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Displays the damages identified by the operator (text format)
 */
public class DamageFragment extends CarCareBaseFragment implements TextWatcher  {

    private EditText txt_damages, txt_message;
    private RepairOrder order;
    private OnStepStatusChange status_listener;
    private TextView tv_message;
    private boolean isUpdateCurrentStep;
    private Bundle args;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_damage, container, false);
        order = GlobalContext.getInstance().getCurrent_order();
        txt_damages = (EditText) view.findViewById(R.id.txt_damages);
        txt_message = (EditText) view.findViewById(R.id.txt_message);
        tv_message = (TextView) view.findViewById(R.id.tv_message);
        // The watcher is attached before setText, so loading the stored damages already fires
        // onTextChanged and reports the step 5 status when the view opens.
        txt_damages.addTextChangedListener(this);
        txt_damages.setText(order.getDamages());
        txt_message.setText(order.getMessage());

        args = getArguments();
        // getArguments() must not be null here; a missing key reads as false, which later sends
        // current_step 0.
        isUpdateCurrentStep = args.getBoolean("isUpdateCurrentStep");

        // controller type is fixed for this build
        switch (Config.COMPANY_TYPE_BIKE) {
            // Cases 2 and 4 hide the message field, but its loaded text is still written back and
            // sent in saveData and onDestroy.
            case 2:
            case 4:
                tv_message.setVisibility(View.GONE);
                txt_message.setVisibility(View.GONE);
                break;
        }

        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Writes the trimmed text to both the field and the GlobalContext order. For example, "
        // scratch " is stored as "scratch", and text of only spaces becomes empty and marks step 5
        // as not done.
        order.setDamages(txt_damages.getText().toString().trim());
        GlobalContext.getInstance().getCurrent_order().setDamages(txt_damages.getText().toString().trim());
        if (status_listener != null) {
            if (Utility.IS_EMPTY_OR_NULL(order.getDamages())) {
                status_listener.updateStepStatus(5, false);
            } else {
                status_listener.updateStepStatus(5, true);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    public void saveData(int current_step, int next_step) {
        // Moving backward, for example from step 5 to step 3, sets current_step to 3, but
        // updateOrderBasicData then replaces it with 5 or 0 before sending.
        if (current_step > next_step) {
            order.setCurrent_step(next_step);
        }
        order.setMessage(txt_message.getText().toString().trim());
        GlobalContext.getInstance().getCurrent_order().setMessage(txt_message.getText().toString().trim());
        updateOrderBasicData();
    }


    @Override
    public void showErrors() {
        txt_damages.setError(null);
        // Cases 1, 3, 5 and 6 use damages_required, and cases 2 and 4 use damages_required_bike.
        txt_damages.setError(getResources().getString(R.string.required_field));
        // controller type is fixed for this build
        switch (Config.COMPANY_TYPE_BIKE) {
            case 1:
            case 3:
            case 5:
            case 6:
                Snackbar.make(txt_damages, R.string.damages_required, Snackbar.LENGTH_LONG).show();
                break;
            case 2:
            case 4:
                Snackbar.make(txt_damages, R.string.damages_required_bike, Snackbar.LENGTH_LONG).show();
                break;
        }

    }

    public void setOnStepStatusChange(OnStepStatusChange status_listener) {
        this.status_listener = status_listener;
    }

    @Override
    public void onDestroy() {
        // Saving here as well sends the message even when saveData was never called, so a fragment
        // that went through saveData sends the order twice.
        order.setMessage(txt_message.getText().toString().trim());
        GlobalContext.getInstance().getCurrent_order().setMessage(txt_message.getText().toString().trim());
        updateOrderBasicData();
        super.onDestroy();
    }


    private void updateOrderBasicData() {
        // Overrides any step set earlier: true gives 5, false gives 0.
        order.setCurrent_step((isUpdateCurrentStep) ? 5 : 0);
        ApiAdapter.getApi().updateOrderBasicData(Config.getToken(), Config.getCompanyId(), order).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {

                    // A successful HTTP response whose body is 0 is treated as a failed update and
                    // is both shown and logged.
                    if (response.body() == 0) {
                        Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                        Utility.SERVER_ERROR(call, response, getClass().getName(), "onActivityResult");
                    }

                } else {
                    Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "onActivityResult");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "onActivityResult");
            }
        });
    }


}
