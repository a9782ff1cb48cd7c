/*
 * Runs the sign-in screen: it brands the layout from a compile-time flavour number, checks the
 * form and sends the credentials to the login API. onCreate forwards straight to MainActivity when
 * GlobalContext already holds a user. Otherwise it binds the views, loads remembered users into
 * the email autocomplete and starts an asynchronous version check. attemptLogin validates the form
 * and calls userLogin, whose callback stores the user globally, updates the remembered-user list
 * and opens MainActivity. The listUser field is shared by the autocomplete, the text watcher that
 * refills passwords and the remember/remove helpers. versionControl, filled in by the version
 * check, is read again in onResume to decide whether to show the update dialog.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.api.api.ApiAdapterDesignSoft;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.OnDialogListener;
import com.teltevo.tallerbike.dialog.DialogUpdate;
import com.teltevo.tallerbike.dialog.user.DialogRecoverPassword;
import com.teltevo.tallerbike.model.company.User;
import com.teltevo.tallerbike.model.setting.VersionControl;
import com.teltevo.tallerbike.utility.ActionUtility;
import com.teltevo.tallerbike.utility.CheckPermissionUtility;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.PreferenceUtil;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity serves as its own listener in four roles: clicks on buttons and links, cancel of
 * the login progress dialog, toolbar menu items, and the DialogUpdate callback that reaches
 * onClickDialog.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener
        , DialogInterface.OnCancelListener, Toolbar.OnMenuItemClickListener, OnDialogListener
{
    // App flavour of this build: 1 Alpha, 2 Bike, 3 Alpha Lite, 4 Bike Lite, 5 Moto, 6 Moto Lite
    private static final int TYPE_APP = 2;

    private ImageButton ibtn_talleralpha;
    private ImageView img_login_background;
    private ImageView img_logo;
    private Button btn_sign_in;
    private Button btn_recover_password;
    private Button btn_change_license;
    private ImageButton ibtn_teltevo;
    private ImageButton ibtn_facebook;
    private ImageButton ibtn_youtube;
    private ImageButton ibtn_instagram;
    private TextView tv_version_name;
    /**
     * A new dialog is built for every login attempt. The callbacks check isShowing before
     * dismissing it, because a user cancel may already have closed it.
     */
    private ProgressDialog pd_loading;
    /**
     * Stays null until the version check returns successfully, so onResume skips the update check
     * before then.
     */
    private VersionControl versionControl;
    private AutoCompleteTextView email;
    private EditText password;
    private SwitchCompat sw_remember_password;
    /**
     * Holds the most recent login request so that onCancel can abort it when the user cancels the
     * progress dialog.
     */
    private Call<User> call;
    /**
     * Holds the remembered users. It starts empty and loadUsers replaces it; the autocomplete
     * adapter and the lookup helpers all read this same list.
     */
    private ArrayList<User> listUser;
    private int easter_egg;
    private Toolbar toolbarCard;
    private Menu menu;
    private TextView tv_have_a_license_in;
    private TextView tv_to_buy;
    private MenuItem language;
    private ImageButton img_help, img_call;
    private TextView tv_rights_reserved;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        listUser = new ArrayList<>();
        easter_egg = 0; // Logo taps; the tap after 10 opens license registration

        // A user already held in GlobalContext skips the form entirely. No views are bound on this
        // path, so the view fields stay null.
        if (GlobalContext.getInstance().getUser_2() != null)
        {
            Intent loginIntent = new Intent(this, MainActivity.class);
            startActivity(loginIntent);
            finish();
        }
        else
        {
            ibtn_talleralpha = (ImageButton) findViewById(R.id.ibtn_talleralpha);
            img_login_background = (ImageView) findViewById(R.id.img_login_background);
            img_logo = (ImageView) findViewById(R.id.img_logo);
            ibtn_teltevo = (ImageButton) findViewById(R.id.ibtn_teltevo);
            ibtn_facebook = (ImageButton) findViewById(R.id.ibtn_facebook);
            ibtn_youtube = (ImageButton) findViewById(R.id.ibtn_youtube);
            tv_version_name = (TextView) findViewById(R.id.tv_version_name);
            ibtn_instagram = (ImageButton) findViewById(R.id.ibtn_instagram);

            ibtn_talleralpha.setOnClickListener(this);
            ibtn_teltevo.setOnClickListener(this);
            ibtn_facebook.setOnClickListener(this);
            ibtn_youtube.setOnClickListener(this);
            ibtn_instagram.setOnClickListener(this);

            sw_remember_password = (SwitchCompat) findViewById(R.id.sw_remember_password);
            btn_recover_password = (Button) findViewById(R.id.btn_recover_password);
            btn_change_license = (Button) findViewById(R.id.btn_change_license);
            btn_sign_in = (Button) findViewById(R.id.btn_sign_in);
            tv_have_a_license_in = (TextView) findViewById(R.id.tv_have_a_license_in);
            tv_to_buy = (TextView) findViewById(R.id.tv_to_buy);

            btn_sign_in.setOnClickListener(this);
            btn_recover_password.setOnClickListener(this);
            btn_change_license.setOnClickListener(this);
            tv_to_buy.setOnClickListener(this);
            tv_have_a_license_in.setText
                    (String.format(getString(R.string.you_don_t_have_a_license_in), getString(R.string.app_name)));

            // Flavours 3, 4 and 6 make the logo tappable (for the hidden license entry) and hide
            // the change-license button. Flavours 1, 2 and 5 hide the purchase prompt instead.
            // With TYPE_APP = 2 only the second case runs.
            switch (TYPE_APP)
            {
                // Taller Alpha
                case 1:
                    img_login_background.setImageDrawable(getResources().getDrawable(R.drawable.login_background));
                    ibtn_talleralpha.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
                    img_logo.setImageDrawable(getResources().getDrawable(R.drawable.logo_workshop));
                    tv_have_a_license_in.setVisibility(View.GONE);
                    tv_to_buy.setVisibility(View.GONE);
                    break;
                // Taller Bike
                case 2:
                    img_login_background.setImageDrawable(getResources().getDrawable(R.drawable.background_bike));
                    ibtn_talleralpha.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher_bike));
                    img_logo.setImageDrawable(getResources().getDrawable(R.drawable.logo_bike));
                    tv_have_a_license_in.setVisibility(View.GONE);
                    tv_to_buy.setVisibility(View.GONE);
                    break;
                // Taller Alpha Lite
                case 3:
                    img_logo.setOnClickListener(this);
                    img_login_background.setImageDrawable(getResources().getDrawable(R.drawable.background_lite));
                    ibtn_talleralpha.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher_lite));
                    img_logo.setImageDrawable(getResources().getDrawable(R.drawable.logo_lite));
                    btn_change_license.setVisibility(View.GONE);
                    break;
                // Taller Bike Lite
                case 4:
                    img_logo.setOnClickListener(this);
                    img_login_background.setImageDrawable(getResources().getDrawable(R.drawable.background_bike_lite));
                    ibtn_talleralpha.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher_bike_lite));
                    img_logo.setImageDrawable(getResources().getDrawable(R.drawable.logo_bike_lite));
                    btn_change_license.setVisibility(View.GONE);
                    break;
                // Taller Moto
                case 5:
                    img_login_background.setImageDrawable(getResources().getDrawable(R.drawable.background_moto));
                    ibtn_talleralpha.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher_moto));
                    img_logo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher_moto));
                    tv_have_a_license_in.setVisibility(View.GONE);
                    tv_to_buy.setVisibility(View.GONE);
                    break;
                // Taller Moto Lite
                case 6:
                    img_logo.setOnClickListener(this);
                    img_login_background.setImageDrawable(getResources().getDrawable(R.drawable.background_moto_lite));
                    ibtn_talleralpha.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher_moto_lite));
                    img_logo.setImageDrawable(getResources().getDrawable(R.drawable.logo_moto_lite));
                    btn_change_license.setVisibility(View.GONE);
                    break;
            }

            // Asks for the storage and phone permissions up front; the help-line button later
            // relies on the call permission.
            CheckPermissionUtility.isExternalStorage(this);
            CheckPermissionUtility.checkPermissionForCall(this);

            email = (AutoCompleteTextView) findViewById(R.id.email);

            // Each edit of the email field can fill in the saved password for that address, so the
            // watcher must be attached after email is bound.
            email.addTextChangedListener(textWatcher());

            password = (EditText) findViewById(R.id.password);
            password.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
                {
                    // Only the keyboard's Go action submits the form; any other action returns
                    // false so the default handling still applies.
                    if (textView.getId() == R.id.password && id == EditorInfo.IME_ACTION_GO)
                    {
                        attemptLogin();
                        return true;
                    }
                    return false;
                }
            });

            img_help = (ImageButton) findViewById(R.id.img_help);
            img_help.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent helpIntent = new Intent(getApplicationContext(), HelpUserActivity.class);
                    startActivity(helpIntent);
                }
            });

            img_call = (ImageButton) findViewById(R.id.img_call);
            img_call.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    call();
                }
            });

            tv_rights_reserved = (TextView) findViewById(R.id.tv_rights_reserved);
            // The year comes from the device clock at launch, so a device with a wrong date shows
            // a wrong year.
            tv_rights_reserved.setText(getResources().getString(R.string.rights_reserved) + " " + Calendar.getInstance().get(Calendar.YEAR));

            // loadUsers must run after btn_recover_password and email are bound, because it hides
            // the one and sets the adapter on the other.
            loadUsers();
            // The request is asynchronous, so the update dialog may appear after the screen is
            // already in use.
            getVersionControl();
            tv_version_name.setText(Utility.GET_VERSION_NAME(this));

            // Load Toolbar of Login
            toolbarCard = (Toolbar) findViewById(R.id.toolbarCard);
            toolbarCard.inflateMenu(R.menu.login);
            toolbarCard.setOnMenuItemClickListener(this);
            menu = toolbarCard.getMenu();
            // The language item is cached here because onMenuItemClick swaps its icon on every
            // change.
            language = menu.findItem(R.id.language);

            // Any locale other than en or zh falls through to the Spanish flag, the same icon that
            // es gets.
            switch (Locale.getDefault().getLanguage())
            {
                // Inglés
                case "en":
                    language.setIcon(R.drawable.country_flag_lr);
                    break;
                // Español
                case "es":
                    language.setIcon(R.drawable.country_flag_es);
                    break;
                // Chino
                case "zh":
                    language.setIcon(R.drawable.country_flag_cn);
                    break;
                default:
                    language.setIcon(R.drawable.country_flag_es);
            }
        }
    }

    // Fills in the saved password when the typed email is a remembered user.
    private TextWatcher textWatcher()
    {
        // The watcher compares the whole trimmed text on every change, so the saved password is
        // filled in only once the typed email matches a stored one exactly.
        return new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                isRememberPassword(email.getText().toString().trim());
            }
        };
    }

    /**
     * Hands a fixed support number to ActionUtility, which the help-line button triggers.
     */
    private void call()
    {
        String number = "55501234";

        ActionUtility.call(this, number);
    }

    /**
     * Checks the form locally before any network call; only input that passes both checks reaches
     * userLogin.
     */
    private void attemptLogin()
    {
        // Reset errors.
        email.setError(null);
        password.setError(null);

        // Store values at the time of the login attempt.
        String emailStr = email.getText().toString();
        String passwordStr = password.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(passwordStr) && !isPasswordValid(passwordStr))
        {
            password.setError(getString(R.string.error_invalid_password));
            focusView = password;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(emailStr))
        {
            email.setError(getString(R.string.error_field_required));
            focusView = email;
            cancel = true;
        }
        else if (!Utility.IS_EMAIL(emailStr))
        {
            email.setError(getString(R.string.error_invalid_email));
            focusView = email;
            cancel = true;
        }

        if (cancel)
        {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        }
        else
        {
            // The raw, untrimmed field values are sent, exactly as read above.
            userLogin(emailStr, passwordStr);
        }
    }

    /**
     * Shows a cancelable progress dialog and enqueues the login request. A success stores the
     * user, saves or drops the remembered password and leaves for MainActivity. A failed or empty
     * response shows the error and may sync a demo password.
     */
    public void userLogin(final String email, final String password)
    {
        pd_loading = new ProgressDialog(LoginActivity.this);
        pd_loading.setMessage(getResources().getString(R.string.message_loging_in));
        pd_loading.setCancelable(true);
        // Cancelling the dialog calls onCancel, which cancels the request stored in call.
        pd_loading.setOnCancelListener(this);
        pd_loading.show();

        call = ApiAdapter
                .getApi()
                .login(email, password);
        call.enqueue(new Callback<User>()
        {
            @Override
            public void onResponse(Call<User> call, Response<User> response)
            {
                Utility.LOG(call, response.body());

                if (response.isSuccessful())
                {
                    // A successful HTTP status with no body counts as wrong credentials, the same
                    // as an error status.
                    if (response.body() != null)
                    {
                        User user = response.body();

                        GlobalContext.getInstance().setUser(user);
                        // The switch is read when the response arrives, not when the user pressed
                        // sign in.
                        rememberPassword(sw_remember_password.isChecked(), email, password);

                        Intent loginIntent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(loginIntent);
                        finish();
                    }
                    else
                    {
                        errorUser();
                        // Only has an effect for the demo licenses and accounts listed in
                        // updatePasswordByEmail; for anyone else it does nothing.
                        updatePasswordByEmail(email, password);
                    }
                }
                else
                {
                    errorUser();
                    updatePasswordByEmail(email, password);
                }

                // The dialog is dismissed on every response path, including after finish() on
                // success.
                if (pd_loading.isShowing())
                {
                    pd_loading.dismiss();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t)
            {
                // A user cancel has already dismissed the dialog, and Retrofit reports the
                // cancelled call as a failure, so this check stops a cancel from also showing the
                // error snackbar.
                if (pd_loading.isShowing())
                {
                    pd_loading.dismiss();
                    errorUser();
                }
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    // Cambiar el serial del producto
    public void userGuide()
    {
        //Cerrar sesión
        PreferenceUtil.removePreference();

        // Resets the API routing held in GlobalContext and drops the adapter's service, so later
        // calls don't reuse the old license's endpoint.
        GlobalContext.getInstance().setIs_default_url_V1(true);
        GlobalContext.getInstance().setCashAdmin(null);
        GlobalContext.getInstance().setApi_url_V1("");
        GlobalContext.getInstance().setApi_id(0);
        ApiAdapter.setApiService(null);
        Utility.deleteCache(this);
        PreferenceUtil.removePreference();
        // finish() only schedules this activity to close, so the startActivity below still
        // launches the guide.
        finish();

        Bundle bundle = new Bundle();
        // Passes NUM_FRAGMENTS as the starting position to UserGuideActivity.
        bundle.putInt("position", UserGuideActivity.NUM_FRAGMENTS);

        Intent login = new Intent(this, UserGuideActivity.class);
        login.putExtras(bundle);

        startActivity(login);
    }

    private void errorUser()
    {
        // The snackbar is anchored to the email field, and focus returns there so the user can
        // retype.
        Snackbar.make(email, R.string.error_incorrect_data, Snackbar.LENGTH_LONG).show();
        email.requestFocus();
    }

    private boolean isPasswordValid(String password)
    {
        // Requires at least five characters: "abcde" passes, while "abcd" gives 4 > 4, which is
        // false, so it fails.
        return password.length() > 4;
    }

    @Override
    public void onClick(View v)
    {
        // Dispatch is by view id. Each id maps to one action, and some of those depend on the
        // flavour number.
        switch (v.getId())
        {
            case R.id.btn_change_license:
                userGuide();
                break;
            case R.id.ibtn_teltevo:
                ActionUtility.openWebsite(this, "https://vendor.example/");
                break;
            case R.id.ibtn_facebook:
                ActionUtility.openWebsite(this, "https://www.facebook.com/vendor/");
                break;
            case R.id.ibtn_instagram:
                // The flavours share two profile links: 1 and 3 get one, and 2, 4, 5 and 6 get the
                // other.
                switch (TYPE_APP)
                {
                    // Taller Alpha
                    case 1:
                    case 3:
                        ActionUtility.openWebsite(this, "https://www.instagram.com/product_one/");
                        break;
                    // Taller Bike
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                        ActionUtility.openWebsite(this, "https://www.instagram.com/vendor/");
                        break;
                }
                break;
            case R.id.ibtn_talleralpha:
                // Each pair of flavours (1/3, 2/4, 5/6) opens its own product site from the
                // launcher-icon button.
                switch (TYPE_APP)
                {
                    // Taller Alpha
                    case 1:
                    case 3:
                        ActionUtility.openWebsite(this, "https://product-one.example/");
                        break;
                    // Taller Bike
                    case 2:
                    case 4:
                        ActionUtility.openWebsite(this, "https://product-two.example/");
                        break;
                    // Taller Moto
                    case 5:
                    case 6:
                        ActionUtility.openWebsite(this, "http://product-three.example/");
                        break;
                }
                break;
            case R.id.ibtn_youtube:
                ActionUtility.openWebsite(this, "https://www.youtube.com/channel/CHANNEL_ID");
                break;
            case R.id.btn_recover_password:
                showRecoverPassword();
                break;
            case R.id.btn_sign_in:
                attemptLogin();
                break;
            // This view is visible only in flavours 3, 4 and 6, since onCreate hides it in the
            // others.
            case R.id.tv_to_buy:
                startActivity(new Intent(this, PayPalActivity.class));
                break;
            // Clicks arrive here only in flavours 3, 4 and 6, the only ones where onCreate
            // registers this listener on the logo.
            case R.id.img_logo:
                // Ten taps raise the counter from 0 to 10, and the eleventh tap runs this branch.
                // The counter is never reset, because the branch finishes the activity.
                if (easter_egg == 10)
                {
                    //Cerrar sesión
                    PreferenceUtil.removePreference();

                    GlobalContext.getInstance().setIs_default_url_V1(true);
                    GlobalContext.getInstance().setCashAdmin(null);
                    GlobalContext.getInstance().setApi_url_V1("");
                    GlobalContext.getInstance().setApi_id(0);
                    ApiAdapter.setApiService(null);
                    Utility.deleteCache(this);
                    PreferenceUtil.removePreference();
                    finish();

                    Bundle bundle = new Bundle();
                    // Unlike userGuide, this path adds isUpdate = 1 and opens license registration
                    // instead of the guide.
                    bundle.putInt("isUpdate", 1);
                    bundle.putInt("position", UserGuideActivity.NUM_FRAGMENTS);

                    Intent login = new Intent(this, RegisterLicenseActivity.class);
                    login.putExtras(bundle);

                    startActivity(login);
                }
                else
                {
                    easter_egg += 1;
                }
                break;
        }
    }

    private void showRecoverPassword()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Pre-fills the recovery dialog with the trimmed email. The dialog is non-cancelable, so
        // it closes only through its own controls.
        DialogRecoverPassword recoverPassword = DialogRecoverPassword.newInstance(email.getText().toString().trim());
        recoverPassword.setCancelable(false);
        recoverPassword.show(ft, "");
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // This listener is set only on the login progress dialog, which is created right before
        // call is assigned, so call is set whenever this runs.
        call.cancel();
    }

    private void addEmailsToAutoComplete(ArrayList<User> listUsers)
    {
        // ArrayAdapter shows each entry through User.toString and keeps a reference to listUser,
        // so later changes to that list can show up in the suggestions.
        ArrayAdapter<User> adapter = new ArrayAdapter<>(LoginActivity.this,
                android.R.layout.simple_dropdown_item_1line, listUsers);
        email.setAdapter(adapter);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Re-checks on every resume, so an is_active of 0 or 2 brings the update dialog back each
        // time the user returns to this screen.
        if (versionControl != null)
            switch (versionControl.getIs_active())
            {
                case 0:
                    showDialogVersionName();
                    break;
                case 1:
                    break;
                case 2:
                    showDialogVersionName();
                    break;
            }

        ConnectivityUtility.setFragmentActivity(this);
        // Gives ConnectivityUtility this activity and registers its receiver; onDestroy
        // unregisters it.
        ConnectivityUtility.registerReceiver(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        ConnectivityUtility.unregisterReceiver(this);
    }

    /**
     * With the switch on, it updates or adds the entry and always saves. With the switch off, it
     * deletes the entry and saves only if one was actually removed. Example: remember on for a new
     * email appends User(email, password) and writes the list; remember off for an email not in
     * the list writes nothing.
     */
    private void rememberPassword(final boolean isRemember, String email, String password)
    {
        HashMap<String, Object> mapListUser = new HashMap<>();
        // The map holds a reference to listUser, so any change made below is still included when
        // Gson serializes it.
        mapListUser.put("result", listUser);

        if (isRemember)
        {
            if (isUser(email))
            {
                // The loop doesn't break, so every entry with this exact email gets the new
                // password.
                for (User user : listUser)
                {
                    if (user.getEmail().equals(email))
                        user.setPassword(password);
                }
            }
            else
                listUser.add(new User(email, password));

            // The stored JSON is an object whose "result" key holds the whole user list.
            PreferenceUtil.saveStringToPreferences("remember_password", new Gson().toJson(mapListUser));
        }
        else
        {
            if (isRemoveUser(email))
                PreferenceUtil.saveStringToPreferences("remember_password", new Gson().toJson(mapListUser));
        }
    }

    private void loadUsers()
    {
        // The same three demo serials are checked again in updatePasswordByEmail.
        String serial = PreferenceUtil.readStringFromPreferences("serial");

        // Demo license serials can't use password recovery.
        if (serial.equals("777-777-777")
                || serial.equals("2YR-RAD-JJI")
                || serial.equals("QHA-JVN-JYC"))
            btn_recover_password.setVisibility(View.GONE);

        try
        {
            // If loading throws, listUser keeps its earlier value, the empty list from onCreate,
            // so the autocomplete simply has no entries.
            listUser = Utility.GET_USERS_DEMO();
        }
        catch (Exception e)
        {
        }

        addEmailsToAutoComplete(listUser);
    }

    private void isRememberPassword(String email)
    {
        // A match fills in the password and switches remember on. No match changes nothing, so a
        // password filled in earlier stays after the email is edited further.
        if (isUser(email.trim()))
        {
            password.setText(getUser(email).getPassword());
            sw_remember_password.setChecked(true);
        }
    }

    private boolean isUser(String email)
    {
        boolean result = false;

        // Buscar dicha el email en el listado.
        for (User user : listUser)
        {
            if (user.getEmail().trim().equals(email.trim()))
            {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the first user with a matching trimmed email, or a placeholder with empty email and
     * password. isRememberPassword calls it only after isUser, so it gets the placeholder only if
     * the list changes in between.
     */
    private User getUser(String email)
    {
        // Un usuario en especial con email y respectivo password
        User user = new User("", "");

        // Buscar dicha el email en el listado
        for (User u : listUser)
        {
            if (u.getEmail().trim().equals(email.trim()))
            {
                user = u;
                break;
            }
        }

        return user;
    }

    /**
     * Removes only the first match. The break right after remove is required, because continuing
     * the for-each over a modified ArrayList would throw ConcurrentModificationException.
     */
    private boolean isRemoveUser(String email)
    {
        boolean result = false;

        // Buscar dicha el email en el listado
        for (User user : listUser)
        {
            if (user.getEmail().trim().equals(email.trim()))
            {
                listUser.remove(user);
                result = true; // Success, the password was deleted.
                break;
            }
        }

        return result;
    }

    private void getVersionControl()
    {
        String app = "";

        // Turns the flavour number into the app key the server expects; with TYPE_APP = 2 it sends
        // "ta_bike".
        switch (TYPE_APP)
        {
            // Taller Alpha
            case 1:
                app = "ta_alpha";
                break;
            // Taller Bike
            case 2:
                app = "ta_bike";
                break;
            // Taller Alpha Lite
            case 3:
                app = "ta_alpha_lite";
                break;
            // Taller Bike Lite
            case 4:
                app = "ta_bike_lite";
                break;
            // Taller Moto
            case 5:
                app = "ta_moto";
                break;
            // Taller Moto Lite
            case 6:
                app = "ta_moto_lite";
                break;
        }

        ApiAdapterDesignSoft.getApi()
                .getVersionControl(Utility.GET_VERSION_CONTROL(this), app, 1)
                .enqueue(new Callback<VersionControl>()
                {
                    @Override
                    public void onResponse(Call<VersionControl> call, Response<VersionControl> response)
                    {
                        Utility.LOG(call, response.body());

                        // Both failure paths only report through Utility.SERVER_ERROR;
                        // versionControl stays null, so no update dialog appears.
                        if (response.isSuccessful())
                            onVersionControlSuccess(response.body());
                        else
                            Utility.SERVER_ERROR(call, response, getLocalClassName(), "getVersionControl");
                    }

                    @Override
                    public void onFailure(Call<VersionControl> call, Throwable t)
                    {
                        Utility.SERVER_ERROR(call, t, getLocalClassName(), "getVersionControl");
                    }
                });
    }

    /**
     * Stores the result so onResume can check it again. An is_active of 0 or 2 shows the update
     * dialog now; 1 shows nothing.
     */
    public void onVersionControlSuccess(VersionControl versionControl)
    {
        this.versionControl = versionControl;

        switch (versionControl.getIs_active())
        {
            case 0:
                showDialogVersionName();
                break;
            case 1:
                break;
            case 2:
                showDialogVersionName();
                break;
        }
    }

    private void showDialogVersionName()
    {
        DialogUpdate dialogUpdate = new DialogUpdate();
        // Registering this activity as the listener routes the dialog's click to onClickDialog.
        dialogUpdate.setListener(this);
        dialogUpdate.show(getSupportFragmentManager(), "DialogUpdate");
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Every language has two menu ids that run the same code. Each one sets the locale, shows
        // a confirmation anchored to img_help and changes the toolbar flag.
        switch (item.getItemId())
        {
            // Español
            case R.id.item_spanish:
            case R.id.item_spanish_b:
                Utility.SET_LANGUAGE("es", "", this);
                Utility.SHOW_MESSAGE_OK(img_help, R.string.changes_language);
                language.setIcon(R.drawable.country_flag_es);
                break;
            // Inglés
            case R.id.item_english:
            case R.id.item_english_b:
                Utility.SET_LANGUAGE("en", "", this);
                Utility.SHOW_MESSAGE_OK(img_help, R.string.changes_language);
                language.setIcon(R.drawable.country_flag_lr);
                break;
            case R.id.item_chinese:
            case R.id.item_chinese_b:
                // Chinese is the only option that also passes a region code, CN; the others pass
                // an empty country.
                Utility.SET_LANGUAGE("zh", "CN", this);
                Utility.SHOW_MESSAGE_OK(img_help, R.string.changes_language);
                language.setIcon(R.drawable.country_flag_cn);
                break;
            case R.id.item_delete_cache:
                deleteCache();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void deleteCache()
    {
        Utility.deleteCache(this);
    }

    // -------------------------------------------------------------------------------------------------------
    // *************************************** Lleva el password para el Login demo ********************************
    private void updatePasswordByEmail(final String email, final String password)
    {
        // Sends the password typed at a failed login to the server only when both the stored
        // serial and the email match the fixed demo lists.
        String serial = PreferenceUtil.readStringFromPreferences("serial");

        // Only the shared demo users of the demo licenses send their password to the server.
        if (serial.equals("777-777-777")
                || serial.equals("2YR-RAD-JJI")
                || serial.equals("QHA-JVN-JYC"))
        {
            // Matches exactly four shared demo accounts, with a case-sensitive, untrimmed compare.
            if (email.equals("demo@vendor.example")
                    || email.equals("demo.mecanico@vendor.example")
                    || email.equals("demo.jefe.taller@vendor.example")
                    || email.equals("demo.recepcion@vendor.example"))
            {
                ApiAdapter
                        .getApi()
                        .updatePasswordByEmail(email, password)
                        .enqueue(new Callback<Integer>()
                        {
                            @Override
                            public void onResponse(Call<Integer> call, Response<Integer> response)
                            {
                                // The server's Integer result is only logged, and a failure is
                                // ignored, so the login flow never waits on this call.
                                Utility.LOG(call, response.body());
                            }

                            @Override
                            public void onFailure(Call<Integer> call, Throwable t)
                            {
                            }
                        });
            }
        }
    }

    @Override
    public void onClickDialog(int position)
    {
        // The position given by the update dialog is ignored; any click clears the app cache.
        deleteCache();
    }
}
