package com.teltevo.tallerbike.config;

import android.os.Environment;

import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.model.company.Company;
import com.teltevo.tallerbike.model.company.User;
import com.teltevo.tallerbike.model.currency.Currency;

/**
 * Session values read from GlobalContext, plus a few shared constants.
 */
public class Config {

    // vehicle type of this build (bicycle): what the vehicle-type switches select, and the app_id
    // sent when the company gives none
    public static final int COMPANY_TYPE_BIKE = 2;

    // Bundle key for the tax rate
    public static final String IVA = "iva";

    // relative to the external storage root, as FileUtility.newFile writes it
    public static final String DIR_V_CALENDAR_FULL = "/TallerAlpha/calendar/Agendar.ics";

    // absolute; file names are appended to it
    public static final String IMG_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/TallerAlpha/images/";

    public static final String ADDRESS_DESIGN_SOFT = "0000 Example Street, Example City";

    /**
     * The user's token, or "" when nobody is logged in.
     */
    public static String getToken() {
        User user = GlobalContext.getInstance().getUser_2();
        if (user == null || user.getToken() == null) {
            return "";
        }
        return user.getToken();
    }

    public static int getUserId() {
        User user = GlobalContext.getInstance().getUser_2();
        return user == null ? 0 : user.getId();
    }

    public static Company getCompany() {
        return GlobalContext.getInstance().getCompany();
    }

    public static int getCompanyId() {
        Company company = getCompany();
        return company == null ? 0 : company.getId();
    }

    public static int getCompanyType() {
        Company company = getCompany();
        if (company == null || company.getCompany_type_id() == 0) {
            return COMPANY_TYPE_BIKE;
        }
        return company.getCompany_type_id();
    }

    /**
     * The current currency's symbol, never null.
     */
    public static String getSymbol() {
        Currency currency = GlobalContext.getInstance().getCurrency();
        if (currency == null || currency.getSymbol() == null) {
            return "";
        }
        return currency.getSymbol();
    }
}
