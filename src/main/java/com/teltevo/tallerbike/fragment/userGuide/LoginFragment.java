/*
 * Signs a user in against the client API and sends them to the main client screen. If the global
 * context already holds a user, the login screen is skipped and that screen opens directly. As the
 * email is typed it is matched against a list of remembered users, so a saved password and the
 * remember switch fill in by themselves. After a successful login that list is updated or pruned
 * to match the switch, then written to preferences as JSON. A version-control request starts when
 * the view is created, and its is_active value decides whether an update dialog appears, both then
 * and on each later resume.
 */
package com.teltevo.tallerbike.fragment.userGuide;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.AddCustomerActivity;
import com.teltevo.tallerbike.activity.HelpUserActivity;
import com.teltevo.tallerbike.activity.MainClientActivity;
import com.teltevo.tallerbike.api.api.ApiAdapterClient;
import com.teltevo.tallerbike.api.api.ApiAdapterDesignSoft;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.OnDialogListener;
import com.teltevo.tallerbike.dialog.DialogUpdate;
import com.teltevo.tallerbike.dialog.user.DialogRecoverPassword;
import com.teltevo.tallerbike.model.company.User;
import com.teltevo.tallerbike.model.setting.VersionControl;
import com.teltevo.tallerbike.utility.ActionUtility;
import com.teltevo.tallerbike.utility.PreferenceUtil;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pantalla de inicio de sesión
 */
public class LoginFragment extends Fragment implements View.OnClickListener, OnDialogListener,
        DialogInterface.OnCancelListener {

    private ImageView img_login_background;
    private AutoCompleteTextView email;
    private EditText password;
    private Button btn_sign_in;
    private ImageButton img_call;
    private ImageButton img_help;
    private ImageButton ibtn_teltevo;
    private ImageButton ibtn_facebook;
    private ImageButton ibtn_youtube;
    private ImageButton ibtn_instagram;
    private ImageButton ibtn_talleralpha;
    private Button btn_recover_password;
    private Button btn_add_customer;
    private TextView tv_rights_reserved;
    private SwitchCompat sw_remember_password;
    /**
     * Recreated on every login attempt; the login callbacks check and dismiss whichever instance
     * is current.
     */
    private ProgressDialog pd_loading;
    /**
     * Holds the most recent login request so that onCancel can abort it.
     */
    private Call<User> call;
    /**
     * Remembered email and password pairs, read by the email watcher and changed by
     * rememberPassword and isRemoveUser before being saved.
     */
    private ArrayList<User> listUser;
    /**
     * Last version-control response; while it is null, onResume skips the update check.
     */
    private VersionControl versionControl;
    private TextView tv_version_name;

    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with an empty argument bundle; no values are passed in.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        btn_add_customer = view.findViewById(R.id.btn_add_customer);
        btn_add_customer.setOnClickListener(this);

        // Every later lookup and the remember-password save work on this same list instance.
        listUser = Utility.GET_USERS_DEMO();
        // When a user is already present, MainClientActivity starts, the host activity finishes
        // and no view is returned, so none of the widgets below get bound.
        if(GlobalContext.getInstance().getUser_2() != null){
            startActivity(new Intent(getContext(), MainClientActivity.class));
            getActivity().finish();
            return null;
        }

        ibtn_talleralpha = view.findViewById(R.id.ibtn_talleralpha);
        img_login_background = view.findViewById(R.id.img_login_background);
        ibtn_teltevo = view.findViewById(R.id.ibtn_teltevo);
        ibtn_facebook = view.findViewById(R.id.ibtn_facebook);
        ibtn_youtube = view.findViewById(R.id.ibtn_youtube);
        tv_version_name = view.findViewById(R.id.tv_version_name);
        ibtn_instagram = view.findViewById(R.id.ibtn_instagram);
        sw_remember_password = view.findViewById(R.id.sw_remember_password);
        btn_recover_password = view.findViewById(R.id.btn_recover_password);
        btn_sign_in = view.findViewById(R.id.btn_sign_in);

        ibtn_talleralpha.setOnClickListener(this);
        ibtn_teltevo.setOnClickListener(this);
        ibtn_facebook.setOnClickListener(this);
        ibtn_youtube.setOnClickListener(this);
        ibtn_instagram.setOnClickListener(this);
        btn_sign_in.setOnClickListener(this);
        btn_recover_password.setOnClickListener(this);

        // The selector is the constant 2, so the bike background and bike launcher icon are the
        // ones applied.
        switch (2){
            case 1:
                img_login_background.setImageDrawable(getResources().getDrawable(R.drawable.login_background));
                ibtn_talleralpha.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
                break;
            case 2:
                img_login_background.setImageDrawable(getResources().getDrawable(R.drawable.background_bike));
                ibtn_talleralpha.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher_bike));
                break;
            case 3:
                img_login_background.setImageDrawable(getResources().getDrawable(R.drawable.background_lite));
                ibtn_talleralpha.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher_lite));
                break;
            case 4:
                img_login_background.setImageDrawable(getResources().getDrawable(R.drawable.background_bike_lite));
                ibtn_talleralpha.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher_bike_lite));
                break;
            case 5:
                img_login_background.setImageDrawable(getResources().getDrawable(R.drawable.background_moto));
                ibtn_talleralpha.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher_moto));
                break;
            case 6:
                img_login_background.setImageDrawable(getResources().getDrawable(R.drawable.background_moto_lite));
                ibtn_talleralpha.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher_moto_lite));
                break;
        }

        email = view.findViewById(R.id.email);
        // The watcher runs after every edit of the email field and may fill in a remembered
        // password.
        email.addTextChangedListener(textWatcher());

        password = view.findViewById(R.id.password);
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the keyboard Go action submits; returning false for other actions leaves
                // them to the default handling.
                if (id == EditorInfo.IME_ACTION_GO) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        img_help = view.findViewById(R.id.img_help);
        img_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), HelpUserActivity.class));
            }
        });

        img_call = view.findViewById(R.id.img_call);
        img_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call();
            }
        });

        tv_rights_reserved = view.findViewById(R.id.tv_rights_reserved);
        // Appends a space and the current calendar year to the rights-reserved text.
        tv_rights_reserved.setText(getResources().getString(R.string.rights_reserved) + " " + Calendar.getInstance().get(Calendar.YEAR));

        // Starts the asynchronous version check; its result arrives later through
        // onVersionControlSuccess.
        getVersionControl();

        String version = Utility.GET_VERSION_NAME(getContext());
        tv_version_name.setText(version);

        return view;
    }

    private TextWatcher textWatcher() {

        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The whole trimmed field text is compared, so a password is filled only once the
                // typed email exactly matches a remembered one, not on a partial prefix.
                isRememberPassword(email.getText().toString().trim());
            }
        };
    }

    /**
     * On a match the stored password is copied into the password field and the switch is turned
     * on. With no match nothing changes, so a password filled earlier and a checked switch stay as
     * they were.
     */
    private void isRememberPassword(String username) {
        if(isUser(username.trim())) {
            password.setText(getUser(email.getText().toString().trim()).getPassword());
            sw_remember_password.setChecked(true);
        }
    }

    /**
     * Linear scan comparing trimmed emails with equals, so two emails that differ only in letter
     * case do not match.
     */
    private boolean isUser(String username) {
        boolean isUser = false;
        for (User user : listUser) {
            if(user.getEmail().trim().equals(username.trim())){
                isUser = true;
                break;
            }
        }
        return isUser;
    }

    /**
     * Returns the first user whose trimmed email equals the trimmed name, or a new User with empty
     * values when none does. isRememberPassword calls isUser first, so it never receives that
     * empty fallback.
     */
    private User getUser(String username) {
        User user = new User("","");
        for (User u : listUser) {
            if(u.getEmail().trim().equals(username.trim())){
                user = u;
                break;
            }
        }
        return user;
    }

    private void getVersionControl() {

        String apiKey = "";
        // With the selector fixed at 2, the key sent to the version API is ta_bike.
        switch (2){
            case 1:
                apiKey = "ta_alpha";
                break;
            case 2:
                apiKey = "ta_bike";
                break;
            case 3:
                apiKey = "ta_alpha_lite";
                break;
            case 4:
                apiKey = "ta_bike_lite";
                break;
            case 5:
                apiKey = "ta_moto";
                break;
            case 6:
                apiKey = "ta_moto_lite";
                break;
        }

        ApiAdapterDesignSoft.getApi().getVersionControl(
                Utility.GET_VERSION_CONTROL(getContext()), apiKey, 1).enqueue(new Callback<VersionControl>() {
            @Override
            public void onResponse(Call<VersionControl> call, Response<VersionControl> response) {
                Utility.LOG(call, response.body());
                // Only a successful response reaches onVersionControlSuccess. Other codes go to
                // Utility.SERVER_ERROR, labelled with the anonymous callback's class name and the
                // method name.
                if (response.isSuccessful()) {

                    onVersionControlSuccess(response.body());
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getVersionControl");
                }
            }

            @Override
            public void onFailure(Call<VersionControl> call, Throwable t) {

            }
        });
    }

    /**
     * Stores the response for onResume, then acts on is_active. A value of 0 or 2 opens the update
     * dialog; 1 or any other value does nothing. Needs a non-null body, because is_active is read
     * from it directly.
     */
    public void onVersionControlSuccess(VersionControl body) {
        versionControl = body;
        switch (versionControl.getIs_active()) {
            case 0:
                //Se inactivó
                showDialogVersionName();
                break;
            case 1:
                // Es la misma versión no muestra lista actualizaciones
                break;
            case 2:
                //Actualizó
                showDialogVersionName();
                break;
            default:
        }
    }

    //Muestra el diálogo de actualización si esta inactivada la versión local o es una actualización
    private void showDialogVersionName() {

        DialogUpdate dialogUpdate = new DialogUpdate();
        // Registering this fragment routes the dialog's click to onClickDialog.
        dialogUpdate.setListener(this);
        dialogUpdate.show(getFragmentManager(), "DialogUpdate");
    }

    /**
     * Every click type clears the app cache through Utility; the type value is never inspected.
     */
    @Override
    public void onClickDialog(int type) {
        deleteCache();
    }

    private void deleteCache() {
        Utility.deleteCache(getContext());
    }

    private void call() {
        ActionUtility.call(getContext(), "55501234");
    }


    /**
     * Checks both fields locally before any network call. The password is checked first and the
     * email second, so when both fail the email field gets focus. For example, a 3-character
     * password with an empty email shows both errors and focuses email. An empty password is not
     * flagged and goes to the server as is.
     */
    private void attemptLogin() {

        // Reset errors.
        email.setError(null);
        password.setError(null);

        // Store values at the time of the login attempt.
        String emailString = email.getText().toString();
        String passwordString = password.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(passwordString) && !isPasswordValid(passwordString)) {
            password.setError(getString(R.string.error_invalid_password));
            focusView = password;
            cancel = true;
        }

        if (TextUtils.isEmpty(emailString)) {
            email.setError(getString(R.string.error_field_required));
            focusView = email;
            cancel = true;
        } else if (!Utility.IS_EMAIL(emailString)) {
            email.setError(getString(R.string.error_invalid_email));
            focusView = email;
            cancel = true;
        }

        // focusView is non-null whenever cancel is true, because every branch that sets cancel
        // also sets focusView.
        if (cancel) {
            focusView.requestFocus();
        } else {
            userLogin(emailString, passwordString);
        }
    }

    /**
     * Accepts five or more characters: "abcd" (4) fails and "abcde" (5) passes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * Shows a cancelable progress dialog, sends the login request and handles the result
     * asynchronously. On a successful, non-empty response the user is stored in GlobalContext, the
     * remembered list is updated, MainClientActivity opens and the host activity finishes. An
     * unsuccessful code or an empty body shows the incorrect-data snackbar instead.
     */
    public void userLogin(final String email, final String password) {

        //Se muestra la barra de progreso
        pd_loading = new ProgressDialog(getContext());
        pd_loading.setMessage(getResources().getString(R.string.message_loging_in));
        pd_loading.setCancelable(true);
        // Cancelling the dialog, for example with Back, triggers onCancel, which aborts the
        // request held in call.
        pd_loading.setOnCancelListener(this);
        pd_loading.show();

        // Stored in the field before enqueueing so onCancel cancels this same request.
        call = ApiAdapterClient.getApi().login(email, password);

        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {

                Utility.LOG(call, response.body());
                // Returns early if the fragment is no longer attached, since the host activity and
                // the views it needs would no longer be usable.
                if(!isAdded())
                    return;
                if(response.isSuccessful()) {
                    if(response.body() != null) {
                        GlobalContext.getInstance().setUser(response.body());
                        // Saves the credentials captured when the request was sent, not the
                        // current field text, so edits made while waiting are not stored.
                        rememberPassword(sw_remember_password.isChecked(), email, password);
                        startActivity(new Intent(getContext(), MainClientActivity.class));
                        getActivity().finish();
                    } else {
                        errorUser();
                    }
                } else {
                    errorUser();
                }

                //Ocultar la barra de progreso
                if(pd_loading.isShowing()){
                    pd_loading.dismiss();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                //Ocultar la barra de progreso
                if(pd_loading.isShowing()){
                    pd_loading.dismiss();
                    errorUser();
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancela la llamada en curso
        call.cancel();
    }

    /**
     * With the switch on, an existing entry gets the new password, or a new entry is added, and
     * the whole list is saved under remember_password. With the switch off, the matching entry is
     * removed. The list is saved only if something was actually removed, so an unknown email
     * leaves the preferences untouched.
     */
    private void rememberPassword(boolean is_guardar_contrasenna, String username, String password) {

        // The map holds a reference to listUser rather than a copy, so the JSON written below,
        // shaped as {"result": [...]}, includes the changes made after this put.
        HashMap<String, ArrayList> hashMapRememberPassword = new HashMap<>();
        hashMapRememberPassword.put("result", listUser);

        if(is_guardar_contrasenna) {

            if(isUser(username)) {
                for (User u : listUser) {
                    if(u.getEmail().equals(username)) {
                        u.setPassword(password);
                    }
                }
            } else {
                listUser.add(new User(username, password));
            }

            PreferenceUtil.saveStringToPreferences("remember_password", new Gson().toJson(hashMapRememberPassword));
        } else {

            if(isRemoveUser(username)) {
                PreferenceUtil.saveStringToPreferences("remember_password", new Gson().toJson(hashMapRememberPassword));
            }
        }
    }

    /**
     * Removes the first user whose trimmed email matches. The loop breaks right after remove,
     * because continuing a for-each over an ArrayList that was just changed can throw
     * ConcurrentModificationException.
     */
    private boolean isRemoveUser(String username) {
        boolean isRemove = false;
        for (User user : listUser) {
            if(user.getEmail().trim().equals(username.trim())){
                listUser.remove(user);
                isRemove = true;
                break;
            }
        }
        return isRemove;
    }

    /**
     * Anchors the snackbar to the email field and returns focus there for another attempt.
     */
    private void errorUser() {
        Snackbar.make(email, R.string.error_incorrect_data, Snackbar.LENGTH_LONG).show();
        email.requestFocus();
    }

    /**
     * Dispatches on view id for the buttons registered with this fragment; the help and call
     * buttons have their own listeners. The inner switches on the constant 2 pick the second
     * product's site and the shared Instagram page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_talleralpha:
                switch (2){
                    case 1:
                    case 3:
                        ActionUtility.openWebsite(getContext(), "https://product-one.example/");
                        break;
                    case 2:
                    case 4:
                        ActionUtility.openWebsite(getContext(), "https://product-two.example/");
                        break;
                    case 5:
                    case 6:
                        ActionUtility.openWebsite(getContext(), "http://product-three.example/");
                        break;
                }
                break;
            case R.id.ibtn_teltevo:
                ActionUtility.openWebsite(getContext(), "https://company.example/");
                break;
            case R.id.ibtn_facebook:
                ActionUtility.openWebsite(getContext(), "https://www.facebook.com/examplecompany/");
                break;
            case R.id.ibtn_instagram:
                switch (2){
                    case 1:
                    case 3:
                        ActionUtility.openWebsite(getContext(), "https://www.instagram.com/product_one/");
                        break;
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                        ActionUtility.openWebsite(getContext(), "https://www.instagram.com/examplecompany/");
                        break;
                }
                break;

            case R.id.ibtn_youtube:
                ActionUtility.openWebsite(getContext(), "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
                break;
            case R.id.btn_recover_password:
                showRecoverPassword();
                break;
            case R.id.btn_sign_in:
                attemptLogin();
                break;
            case R.id.btn_add_customer:
                startActivity(new Intent(getContext(), AddCustomerActivity.class));
                break;
        }
    }

    private void showRecoverPassword() {
        // Passes the trimmed current email so the recovery dialog can start from it.
        DialogRecoverPassword dialogRecoverPassword = DialogRecoverPassword.newInstance(email.getText().toString().trim());
        dialogRecoverPassword.setCancelable(false);//No cerrar cuando se toca afuera
        dialogRecoverPassword.show(getFragmentManager(), "");
    }

    /**
     * Repeats the is_active check once a response has arrived, so a 0 or 2 result shows the update
     * dialog again each time the screen resumes. Before any response, versionControl is null and
     * nothing happens.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(null != versionControl) {
            switch (versionControl.getIs_active()) {
                case 0:
                    //Se inactivó
                    showDialogVersionName();
                    break;
                case 1:
                    // No muestra lista actualizaciones
                    break;
                case 2:
                    //Actualizó
                    showDialogVersionName();
                    break;
                default:
            }
        }
    }

}
