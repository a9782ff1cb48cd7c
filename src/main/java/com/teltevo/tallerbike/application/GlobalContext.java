/*
 * Keeps app-wide session state: the signed-in user, company, daily cash session, current repair
 * order, printer, permissions, settings, currencies and API URL. Each value lives in a field and
 * is also stored as a JSON string through PreferenceUtil. Most getters re-read the stored string
 * when their field is null, and setters write the JSON before updating the field. onCreate
 * publishes the static instance first, then restores the user and the number format, and then the
 * API URL, cash session and language. Setters differ on null: some delete the stored key, others
 * only clear the field.
 */
package com.teltevo.tallerbike.application;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.teltevo.tallerbike.config.CurrencyFormatConstant;
import com.teltevo.tallerbike.model.CashAdmin;
import com.teltevo.tallerbike.model.CurrencyFormat;
import com.teltevo.tallerbike.model.company.Company;
import com.teltevo.tallerbike.model.company.Permission;
import com.teltevo.tallerbike.model.company.PermissionAux;
import com.teltevo.tallerbike.model.company.User;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.printer.PrinterDevice;
import com.teltevo.tallerbike.model.request.Response;
import com.teltevo.tallerbike.model.setting.OrdenTemplatePDF;
import com.teltevo.tallerbike.model.setting.Setting;
import com.teltevo.tallerbike.serializer.DateSerializer;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PreferenceUtil;
import com.teltevo.tallerbike.utility.Utility;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.itextpdf.text.ExceptionConverter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class GlobalContext extends MultiDexApplication {

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized GlobalContext getInstance() {
        return sInstance;
    }

    private static GlobalContext sInstance;

    private int api_id;
    private String api_url_V1;

    private CashAdmin cashAdmin;
    private User user;
    private Company company;
    private Setting setting;
    private int company_id;
    private Currency currency;
    private Currency currencyDefault;
    private String currencyFormat;
    private RepairOrder current_order;
    private PrinterDevice printerDevice;
    private ArrayList<Permission> permissions;
    /**
     * Set to true only by loadApiUrlV1, when the stored URL is empty or reading it throws
     * ExceptionConverter; otherwise it stays false.
     */
    private boolean is_default_url_V1;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so that classes in secondary dex files
        // can be loaded during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any loading, so getInstance returns this object from here on.
        sInstance = this;

        // Because setting is non-null from here, getSetting does not read the stored "setting"
        // value unless a caller first sets the field to null.
        this.setting = new Setting(new ArrayList<OrdenTemplatePDF>());

        // Kept as a separate try block so a failure while building the currency format does not
        // stop the URL, cash and language loading below.
        try {
            loadUser();
            // Number formats follow the stored company's currency format from the start.
            if (getCompany() != null)
                getCurrencyFormat();
        } catch (Exception e) {
            Log.e("GlobalContext", "Could not load currency format", e);
        }
        try {
            // loadApiUrlV1 catches only ExceptionConverter, so any other exception from it lands
            // in the catch below, and then loadCashAdmin and loadLanguage are skipped.
            loadApiUrlV1();
            loadCashAdmin();
            loadLanguage();

        } catch (Exception e) {
            Log.e("GlobalContext", "Could not load stored state", e);
        }
    }

    /**
     * Applies the stored language and country only when a language is stored; the country is
     * passed on as read, even if it is empty.
     */
    public void loadLanguage() {
        //read lenguage
        String lenguage = PreferenceUtil.readStringFromPreferences("lenguage");
        String country = PreferenceUtil.readStringFromPreferences("country");

        if (!Utility.IS_EMPTY_OR_NULL(lenguage)) {

            Utility.SET_LANGUAGE(lenguage, country, this);
        }

    }

    /**
     * Gson returns null for a null or empty string, so with nothing stored the user stays null. A
     * parse error is swallowed and leaves the previous value.
     */
    private void loadUser() {
        try {
            String strUser = PreferenceUtil.readStringFromPreferences("user");
            this.user = new Gson().fromJson(strUser, User.class);

        } catch (Exception e) {

        }

    }

    /**
     * The "company_id" key holds the whole Company as JSON, the same key setCompany writes. It is
     * unrelated to the company_id int field.
     */
    private void loadCompany() {
        try {
            String strCompany = PreferenceUtil.readStringFromPreferences("company_id");
            this.company = new Gson().fromJson(strCompany, Company.class);

        } catch (Exception e) {

        }

    }

    /**
     * api_url_V1 starts as the stored string; an empty value marks the built-in default URL as the
     * one in use.
     */
    private void loadApiUrlV1() {
        try {
            api_url_V1 = PreferenceUtil.readStringFromPreferences("api_url");
            api_id = Utility.GET_INTEGER_NUMBER(PreferenceUtil.readStringFromPreferences("api_id"));
            if (api_url_V1.equals("")) {
                is_default_url_V1 = true;
            }
        } catch (ExceptionConverter e) {
            is_default_url_V1 = true;

        }
    }

    /**
     * Parses the stored cash session with DateSerializer, which setCashAdmin also uses, so the
     * date round-trips in the same form. An empty stored string leaves cashAdmin unchanged.
     */
    private void loadCashAdmin() {

        try {
            String strCashAdmin = PreferenceUtil.readStringFromPreferences("cash_admin");
            GsonBuilder gson = new GsonBuilder();
            gson.registerTypeAdapter(Date.class, new DateSerializer());
            if (!strCashAdmin.equals("")) {
                cashAdmin = gson.create().fromJson(strCashAdmin, CashAdmin.class);
                cashAdmin.getDate();
                // a cash session stored on another day is discarded
                if (!PatternFormatUtility.GET_DATE_FORMAT_MYSQL(cashAdmin.getDate()).equals(PatternFormatUtility.GET_DATE_FORMAT_MYSQL(new Date()))) {
                    // Deleting the key as well as the field means later getCashAdmin calls find
                    // nothing to reload. For example, a session saved yesterday is dropped on the
                    // first load today.
                    PreferenceUtil.removePreference("cash_admin");
                    cashAdmin = null;
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Re-reads the stored user only while the field is null; returns null if nothing is stored.
     */
    public User getUser_2() {
        if (user == null) {
            loadUser();
        }
        return user;
    }

    /**
     * A null user deletes the stored key, so a later getUser_2 cannot bring back the old user.
     */
    public void setUser(User user) {
        if (user == null)
            PreferenceUtil.removePreference("user");
        else
            PreferenceUtil.saveStringToPreferences("user", new Gson().toJson(user));
        this.user = user;
    }


    public RepairOrder getCurrent_order() {
        if (current_order == null) {
            loadCurrent_order();
        }
        return current_order;
    }

    /**
     * A stored value that fails to parse yields a new empty RepairOrder instead of null.
     */
    private void loadCurrent_order() {
        try {
            String strOder = PreferenceUtil.readStringFromPreferences("current_order");
            current_order = new Gson().fromJson(strOder, RepairOrder.class);
        } catch (Exception e) {
            current_order = new RepairOrder();
        }
    }

    /**
     * Passing null clears only the field and keeps the saved JSON, so the next getCurrent_order
     * reloads the last saved order.
     */
    public void setCurrent_order(RepairOrder current_order) {
        if (current_order != null)
            PreferenceUtil.saveStringToPreferences("current_order", new Gson().toJson(current_order));

        this.current_order = current_order;
    }

    public Company getCompany() {
        if (company == null) {
            loadCompany();
        }
        return company;
    }

    /**
     * Unlike getCompany, this does not reload, so it returns null until getCompany or setCompany
     * has filled the field.
     */
    public Company getCompanyMain() {

        return company;
    }

    public void setCompany(Company company) {
        if (company == null)
            PreferenceUtil.removePreference("company_id");
        else {
            // The number format is switched to the new company's currency format before the
            // company is stored. A null company leaves the current format in place.
            setCurrencyFormat(company.getCurrency_format());
            PreferenceUtil.saveStringToPreferences("company_id", new Gson().toJson(company));
        }
        this.company = company;
    }


    public PrinterDevice getPrinterDevice() {
        if (printerDevice == null) {
            loadPrinterDevice();
        }
        return printerDevice;
    }

    private void loadPrinterDevice() {
        try {
            String strDevice = PreferenceUtil.readStringFromPreferences("printerDevice");
            printerDevice = new Gson().fromJson(strDevice, PrinterDevice.class);

        } catch (Exception e) {
            printerDevice = new PrinterDevice();
        }
    }

    /**
     * As with the current order, null clears only the field, and getPrinterDevice reloads the
     * saved device.
     */
    public void setPrinterDevice(PrinterDevice printerDevice) {
        if (printerDevice != null)
            PreferenceUtil.saveStringToPreferences("printerDevice", new Gson().toJson(printerDevice));
        this.printerDevice = printerDevice;
    }

    /**
     * Built once and cached. It reads the company field directly, so the company must already be
     * loaded, as onCreate checks through getCompany. The cache is not cleared by logout.
     */
    public String getCurrencyFormat() {
        if (currencyFormat == null) {
            currencyFormat = CurrencyFormatConstant.getDecimalFormatNumber(company.getCurrency_format().getNumber_of_decimals());
            PatternFormatUtility.setDecimalFormatNumber(currencyFormat, company.getCurrency_format().getThousands(), company.getCurrency_format().getDecimal());
        }
        return currencyFormat;
    }

    public void setCurrencyFormat(CurrencyFormat currencyFormat) {
        // The decimal count picks the pattern, and the thousands and decimal separators are then
        // pushed into PatternFormatUtility for later formatting.
        this.currencyFormat = CurrencyFormatConstant.getDecimalFormatNumber(currencyFormat.getNumber_of_decimals());
        PatternFormatUtility.setDecimalFormatNumber(this.currencyFormat, currencyFormat.getThousands(), currencyFormat.getDecimal());
    }

    /**
     * Updates the token only for a user already held in memory; it does not load a stored user
     * first.
     */
    public void refreshToken(String token) {
        if (this.user != null) {
            this.user.setToken(token);
            PreferenceUtil.saveStringToPreferences("user", new Gson().toJson(this.user));
        }
    }

    /**
     * Deletes the stored user, company and cash session. The current order, printer, permissions,
     * setting and currencies stay stored.
     */
    public void logout() {
        setUser(null);
        setCompany(null);
        setCashAdmin(null);
    }

    /**
     * Returns the same value as getApi_url_V1.
     */
    public String getLoginUrlV1() {
        return api_url_V1;
    }


    public String getApi_url_V1() {
        return api_url_V1;
    }

    /**
     * Changes only the in-memory URL; it neither stores it nor updates is_default_url_V1.
     */
    public void setApi_url_V1(String api_url_V1) {
        this.api_url_V1 = api_url_V1;
    }


    public boolean is_default_url() {
        return is_default_url_V1;
    }

    public void setIs_default_url_V1(boolean is_default_url_V1) {
        this.is_default_url_V1 = is_default_url_V1;
    }

    public int getCompany_id() {
        return company_id;
    }

    /**
     * Memory only; it is not saved and does not touch the "company_id" preference.
     */
    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    /**
     * While no session is stored, every call re-reads the preference.
     */
    public CashAdmin getCashAdmin() {
        if (cashAdmin == null) {
            loadCashAdmin();
        }
        return cashAdmin;
    }

    public void setCashAdmin(CashAdmin cashAdmin) {
        if (cashAdmin == null)
            PreferenceUtil.removePreference("cash_admin");
        else
            PreferenceUtil.saveStringToPreferences("cash_admin", new GsonBuilder().registerTypeAdapter(Date.class, new DateSerializer()).create().toJson(cashAdmin));
        this.cashAdmin = cashAdmin;
    }

    /**
     * An empty list is treated like null, so the stored permissions are re-read on each call until
     * a non-empty list is held.
     */
    public ArrayList<Permission> getPermissions() {
        if (this.permissions == null) {
            loadPermissions();
        } else if (this.permissions.size() == 0) {
            loadPermissions();
        }

        return this.permissions;
    }

    public void setPermissions(ArrayList<Permission> permission) {
        if (permission != null)
            PreferenceUtil.saveStringToPreferences("permission", new Gson().toJson(new PermissionAux(permission)));

        this.permissions = permission;
    }

    /**
     * With nothing stored, Gson yields null and getList throws, which the catch turns into an
     * empty list.
     */
    public void loadPermissions() {
        try {
            String strPermission = PreferenceUtil.readStringFromPreferences("permission");
            PermissionAux permissionAux = new Gson().fromJson(strPermission, PermissionAux.class);
            this.permissions = permissionAux.getList();

        } catch (Exception e) {
            permissions = new ArrayList<>();
        }
    }

    public Setting getSetting() {
        if (this.setting == null) {
            loadSetting();
        }
        return this.setting;
    }

    /**
     * A stored value that fails to parse falls back to a default Setting.
     */
    private void loadSetting() {
        try {

            String strSetting = PreferenceUtil.readStringFromPreferences("setting");
            this.setting = new Gson().fromJson(strSetting, Setting.class);

        } catch (Exception e) {
            this.setting = new Setting();
        }
    }

    public void setSetting(Setting setting) {
        if (setting != null)
            PreferenceUtil.saveStringToPreferences("setting", new Gson().toJson(setting));

        this.setting = setting;
    }

    public int getApi_id() {
        return api_id;
    }

    public void setApi_id(int api_id) {
        this.api_id = api_id;
    }

    public Currency getCurrency() {
        if (currency == null) {
            loadCurrency();
        }
        return currency;
    }

    /**
     * A stored value that fails to parse falls back to an empty Currency.
     */
    private void loadCurrency() {
        try {
            String strCurrency = PreferenceUtil.readStringFromPreferences("currency");
            currency = new Gson().fromJson(strCurrency, Currency.class);

        } catch (Exception e) {
            currency = new Currency();
        }
    }

    public void setCurrency(Currency currency) {
        if (currency != null)
            PreferenceUtil.saveStringToPreferences("currency", new Gson().toJson(currency));

        this.currency = currency;
    }

    public Currency getCurrencyDefault() {
        if (currencyDefault == null) {
            loadCurrencyDefault();
        }


        return currencyDefault;
    }

    public void setCurrencyDefault(Currency currencyDefault) {
        if (currencyDefault != null)
            PreferenceUtil.saveStringToPreferences("currency_defaul", new Gson().toJson(currencyDefault));

        this.currencyDefault = currencyDefault;
    }

    /**
     * A stored value that fails to parse falls back to an empty Currency.
     */
    private void loadCurrencyDefault() {
        try {
            String strCurrency = PreferenceUtil.readStringFromPreferences("currency_defaul");
            currencyDefault = new Gson().fromJson(strCurrency, Currency.class);

        } catch (Exception e) {
            currencyDefault = new Currency();
        }
    }
}
