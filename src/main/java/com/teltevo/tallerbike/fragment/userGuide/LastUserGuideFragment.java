/*
 * Shows the last page of the user guide, with the app version, a splash icon chosen by a variant
 * switch and buttons for license registration, purchase, help and a demo. Starting the demo picks
 * a fixed serial, stores it with PreferenceUtil and asks the manager API for that serial's company
 * setting while a blocking progress dialog is shown. An active, enabled setting with a non-zero id
 * has its API URL, id and serial saved to preferences and to GlobalContext. The next screen is
 * then opened and the host activity is finished. Any other outcome shows a client-id error
 * message.
 */
package com.teltevo.tallerbike.fragment.userGuide;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.HelpUserActivity;
import com.teltevo.tallerbike.activity.LoginActivity;
import com.teltevo.tallerbike.activity.PayPalActivity;
import com.teltevo.tallerbike.activity.RegisterLicenseActivity;
import com.teltevo.tallerbike.activity.SubscribeActivity;
import com.teltevo.tallerbike.api.api.ApiAdapterTallerAlphaManager;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.model.company.CompanySetting;
import com.teltevo.tallerbike.utility.PreferenceUtil;
import com.teltevo.tallerbike.utility.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LastUserGuideFragment extends Fragment implements View.OnClickListener {
    private TextView tv_version_name;
    private Button btn_start_demo;
    private ImageView img_splash;
    private TextView btn_register ;
    private Button btn_to_buy;
    private ImageButton btn_help;
    /**
     * Filled by the demo branch of onClick just before it is passed to getApi.
     */
    private String serialNumber;
    private ProgressDialog pd_dialog;

    public static LastUserGuideFragment newInstance() {
        return new LastUserGuideFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_guide_last, container, false);
        btn_start_demo = root.findViewById(R.id.btn_start_demo);
        tv_version_name = root.findViewById(R.id.tv_version_name);
        img_splash = root.findViewById(R.id.img_splash);
        btn_register = root.findViewById(R.id.btn_register);
        btn_to_buy = root.findViewById(R.id.btn_to_buy);
        btn_help = root.findViewById(R.id.btn_help);

        btn_start_demo.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        btn_to_buy.setOnClickListener(this);
        btn_help.setOnClickListener(this);
        serialNumber = "";

        tv_version_name.setText(Utility.GET_VERSION_NAME(getContext()));

        // product variant is fixed at build time
        switch (2) {
            // The selector is the literal 2, so only the case 2 branch runs and the splash shows
            // the bike launcher icon.
            case 1:
                img_splash.setImageResource(R.mipmap.ic_launcher);
                break;
            case 2:
                img_splash.setImageResource(R.mipmap.ic_launcher_bike);
                break;
            case 3:
                img_splash.setImageResource(R.mipmap.ic_launcher_lite);
                break;
            case 4:
                img_splash.setImageResource(R.mipmap.ic_launcher_bike_lite);
                break;
            case 5:
                img_splash.setImageResource(R.mipmap.ic_launcher_moto);
                break;
            case 6:
                img_splash.setImageResource(R.mipmap.ic_launcher_moto_lite);
                break;
        }

        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                startActivity(new Intent(getContext(), RegisterLicenseActivity.class));
                break;
            case R.id.btn_to_buy:
                startActivity(new Intent(getContext(), PayPalActivity.class));
                break;
            case R.id.btn_help:
                startActivity(new Intent(getContext(), HelpUserActivity.class));
                break;
            case R.id.btn_start_demo:
                // product variant is fixed at build time
                switch (2) {
                    // With the selector fixed at 2, only the case 2 branch runs, so both the
                    // stored value and the serial sent to getApi are the case 2 serial.
                    case 1:
                        serialNumber = "DEMO-SERIAL-A";
                        PreferenceUtil.rememberPassword("DEMO-SERIAL-A");
                        break;
                    case 2:
                        serialNumber = "DEMO-SERIAL-B";
                        PreferenceUtil.rememberPassword("DEMO-SERIAL-B");
                        break;
                    case 5:
                        serialNumber = "DEMO-SERIAL-C";
                        PreferenceUtil.rememberPassword("DEMO-SERIAL-C");
                    case 3:
                        serialNumber = "DEMO-SERIAL-A";
                        PreferenceUtil.rememberPassword("DEMO-SERIAL-A");
                        break;
                    case 4:
                        serialNumber = "DEMO-SERIAL-D";
                        PreferenceUtil.rememberPassword("DEMO-SERIAL-B");
                        break;
                    case 6:
                        serialNumber = "DEMO-SERIAL-E";
                        PreferenceUtil.rememberPassword("DEMO-SERIAL-C");
                        break;
                }
                // The clicked button's id travels with the request so that onGetApi can choose the
                // next screen.
                getApi(serialNumber, R.id.btn_start_demo);
                break;
        }
    }

    private void getApi(final String serial, final int viewId) {
        // Shown before the request is enqueued; both callbacks dismiss it.
        showDialog();
        ApiAdapterTallerAlphaManager.getApi().getApi(serial, 1, 1).enqueue(new Callback<CompanySetting>() {
            @Override
            public void onResponse(Call<CompanySetting> call, Response<CompanySetting> response) {
                Utility.LOG(call, response.body());
                // Only a successful response reaches onGetApi, which checks the body for null
                // itself.
                if (response.isSuccessful())
                    onGetApi(response.body(), serial, viewId);
                else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getApi");
                    onGetApiError();
                }
                // Runs after either outcome, so the dialog closes whether or not the setting was
                // accepted.
                hiddenDialog();
            }

            @Override
            public void onFailure(Call<CompanySetting> call, Throwable t) {
                // On a network failure the user sees the same message as for a rejected setting.
                onGetApiError();
                hiddenDialog();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getApi");
            }
        });
    }

    public void onGetApi(CompanySetting api, String serial, int viewId) {
        if (api != null) {

            // All three conditions must hold; an id of 0 is treated as no valid setting, as are
            // inactive or disabled ones.
            if (api.getIsActive() && api.getIs_enable() && api.getId() != 0) {
                // Written to preferences so that later launches can reuse them, and also set in
                // GlobalContext so that the running process uses them at once.
                PreferenceUtil.saveStringToPreferences("api_url", api.getApi());
                PreferenceUtil.saveStringToPreferences("api_id", String.valueOf(api.getId()));
                PreferenceUtil.saveStringToPreferences("serial", serial);

                GlobalContext.getInstance().setApi_url_V1(api.getApi());
                GlobalContext.getInstance().setApi_id(api.getId());
                GlobalContext.getInstance().setIs_default_url_V1(false);

                // A view id that matches neither case opens nothing, but the host activity is
                // still finished below.
                switch (viewId) {
                    case R.id.btn_start_demo:
                        startActivity(new Intent(getContext(), SubscribeActivity.class));
                        break;
                    case R.id.btn_register:
                        startActivity(new Intent(getContext(), LoginActivity.class));
                        break;
                    default:
                        break;
                }

                // Finishing the host activity removes the guide from the back stack once a valid
                // setting is saved.
                getActivity().finish();

            } else
                onGetApiError();

        } else
            onGetApiError();
    }

    private void showDialog(){
        pd_dialog = new ProgressDialog(getContext());
        pd_dialog.setTitle(getResources().getString(R.string.title_loading_data));
        pd_dialog.setMessage(getResources().getString(R.string.message_loading_data));
        // Not cancelable, so the user cannot dismiss it while the request is running.
        pd_dialog.setCancelable(false);
        pd_dialog.show();
    }
    private void hiddenDialog(){
        // Checks for null and whether it is showing, so calling it when no dialog is open does
        // nothing.
        if(pd_dialog != null && pd_dialog.isShowing())
            pd_dialog.dismiss();
    }

    public void onGetApiError() {
        // Shown on the fragment's root view, so it needs the fragment's view to still exist.
        Utility.SHOW_MESSAGE_OK(getView(), R.string.error_client_id);
    }
}
