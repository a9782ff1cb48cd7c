package com.teltevo.tallerbike.utility;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.teltevo.tallerbike.config.Countries;
import com.teltevo.tallerbike.model.country.Country;

public class CountryCode {

    /**
     * The dial code (digits only, e.g. "506") of the SIM's country, or "" when there is no SIM or
     * the country is unknown.
     */
    public static String GetCountryZipCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return "";
        }
        String iso = manager.getSimCountryIso();
        if (iso == null || iso.trim().isEmpty()) {
            return "";
        }
        for (Country country : Countries.COUNTRIES) {
            if (country.getCode().equalsIgnoreCase(iso.trim())) {
                return String.valueOf(country.getDialCode());
            }
        }
        return "";
    }
}
