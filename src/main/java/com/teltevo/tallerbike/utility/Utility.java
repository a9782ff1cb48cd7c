/*
 * Static helpers for validating input, parsing money text into rounded numbers, tax and currency
 * arithmetic, reading and changing app-wide company settings held in GlobalContext, showing
 * dialogs and snackbars, logging Retrofit calls, clearing the cache and restoring remembered
 * users. The money parsers remove commas, the company's local currency code and the configured
 * symbol before parsing, and most numeric results go through
 * PatternFormatUtility.NUMBER_FORMAT_ROUND. The tax helpers treat a null or non-positive price as
 * zero and apply each ItemTax in list order, compounding. Methods that read GlobalContext need its
 * company, setting or order loaded before they are called.
 */
package com.teltevo.tallerbike.utility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.company.User;
import com.teltevo.tallerbike.model.request.Response;
import com.teltevo.tallerbike.model.service.ItemTax;
import com.teltevo.tallerbike.serializer.DateSerializer;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;

public class Utility {

    /**
     * Only checks for an "@" anywhere, so "a@" passes and null fails.
     */
    public static boolean IS_EMAIL(String value) {
        if (value != null) {
            return value.contains("@");
        } else {
            return false;
        }
    }
    /**
     * Whitespace-only text counts as empty, so "   " returns true, as does null.
     */
    public static boolean IS_EMPTY_OR_NULL(String value) {
        if (value != null) {
            return value.trim().isEmpty();
        } else {
            return true;
        }
    }

    /**
     * Same rule as the String overload, applied to the field's current text after trimming.
     */
    public static boolean IS_EMPTY_OR_NULL(EditText editText) {
        if (editText != null) {
            return editText.getText().toString().trim().isEmpty();
        } else {
            return true;
        }
    }

    /**
     * An int can't be null, so zero and negatives are what count as empty here.
     */
    public static boolean IS_EMPTY_OR_NULL(int value) {
        return value <= 0;
    }

    /**
     * Null, 0.0 and negatives all count as empty, which is why the tax and currency helpers return
     * zero for them.
     */
    public static boolean IS_EMPTY_OR_NULL(Double value) {
        if (value == null) {
            return true;
        } else {
            return value <= 0;
        }
    }

    /**
     * Returns 0 for blank or unparseable text, including decimals: "12.5" gives 0 because parseInt
     * rejects the dot.
     */
    public static int GET_INTEGER_NUMBER(String value) {
        if (IS_EMPTY_OR_NULL(value)) {
            return 0;
        } else {
            try {

                return Integer.parseInt(value.trim());

            } catch (Exception ex) {

                return 0;

            }
        }
    }

    /**
     * Truncates toward zero through intValue, so 3.9 gives 3; null or non-positive gives 0.
     */
    public static int GET_INTEGER_NUMBER(Double value) {
        if (IS_EMPTY_OR_NULL(value)) {
            return 0;
        } else {
            try {

                return value.intValue();

            } catch (Exception ex) {

                return 0;

            }
        }
    }

    /**
     * Currency and symbol are read before the empty check, so the company must be loaded in
     * GlobalContext even for blank input. Any parse failure returns 0.
     */
    public static float GET_FLOAT_NUMBER(String value) {
        String currency = GlobalContext.getInstance().getCompany().getLocal_currency();
        String symbol = Config.getSymbol();

        if (IS_EMPTY_OR_NULL(value)) {
            return 0;
        } else {
            try {

                // Commas are dropped as thousands separators, so "$1,234.50" with symbol "$"
                // parses as 1234.5, but a decimal comma such as "1,5" becomes 15.
                value = value.replace(",", "");
                value = value.replace(currency, "");
                value = value.replace(symbol, "");
                float valueElement = Float.parseFloat(value.trim());
                return PatternFormatUtility.NUMBER_FORMAT_ROUND(valueElement);

            } catch (Exception ex) {

                return 0;

            }
        }
    }

    /**
     * Double twin of GET_FLOAT_NUMBER: same stripping of commas, currency code and symbol, same
     * rounding, 0.0 for blank or unparseable text.
     */
    public static Double GET_DOUBLE_NUMBER(String value) {
        String currency = GlobalContext.getInstance().getCompany().getLocal_currency();
        String symbol = Config.getSymbol();

        if (IS_EMPTY_OR_NULL(value)) {
            return 0.0;
        } else {
            try {

                value = value.replace(",", "");
                value = value.replace(currency, "");
                value = value.replace(symbol, "");
                Double valueElement = Double.parseDouble(value.trim());
                return PatternFormatUtility.NUMBER_FORMAT_ROUND(valueElement);

            } catch (Exception ex) {

                return 0.0;

            }
        }
    }

    /**
     * Reads the view's text before any check, so textView must be non-null; the rest matches the
     * String overload.
     */
    public static Double GET_DOUBLE_NUMBER(TextView textView) {
        String value = textView.getText().toString();

        String currency = GlobalContext.getInstance().getCompany().getLocal_currency();
        String symbol = Config.getSymbol();

        if (IS_EMPTY_OR_NULL(value)) {
            return 0.0;
        } else {
            try {

                value = value.replace(",", "");
                value = value.replace(currency, "");
                value = value.replace(symbol, "");
                Double valueElement = Double.parseDouble(value.trim());
                return PatternFormatUtility.NUMBER_FORMAT_ROUND(valueElement);

            } catch (Exception ex) {

                return 0.0;

            }
        }
    }

    public static boolean IS_NULL(Double value) {
        return value == null;
    }

    /**
     * Null and non-positive values give 0; otherwise the value is narrowed to float and then
     * rounded.
     */
    public static float PARCE_TO_FLOAT(Double value) {
        if (IS_EMPTY_OR_NULL(value)) {
            return 0;
        } else {
            float valueFloat = value != null ? value.floatValue() : 0;
            return PatternFormatUtility.NUMBER_FORMAT_ROUND(valueFloat);
        }
    }

    /**
     * Returns only the tax amount, not price plus tax. Each tax is computed on the price grown by
     * the taxes before it: price 100 with taxes of 10% then 5% gives 10 + 110 × 0.05 = 15.5.
     * Reassigning price changes only the local copy, not the caller's value.
     */
    public static Double CALCULATE_IVA(ArrayList<ItemTax> taxes, Double price) {
        Double valueIva = 0.0;

        if (IS_EMPTY_OR_NULL(price)) {
            return valueIva;
        }

        if (taxes != null) {
            for (ItemTax tax : taxes) {
                Double iva = (tax.getPercent() / 100);
                valueIva += price * iva;

                // each following tax is applied on the price plus the tax accumulated so far
                price = price + price * iva;
            }
        }

        return PatternFormatUtility.NUMBER_FORMAT_ROUND(valueIva);
    }

    /**
     * When pricesTaxed is false the price comes back rounded and unchanged; when true it is
     * multiplied by (1 + percent/100) for each tax. Example: 100 with 10% and 5% gives 100 × 1.1 ×
     * 1.05 = 115.5, which equals price plus CALCULATE_IVA.
     */
    public static Double CALCULATE_TOTAL(ArrayList<ItemTax> taxes, Double price, boolean pricesTaxed) {
        Double total = 0.0;

        if (IS_EMPTY_OR_NULL(price)) {
            return total;
        } else {
            if (!pricesTaxed) {
                return PatternFormatUtility.NUMBER_FORMAT_ROUND(price);
            } else {
                if (taxes != null) {
                    for (ItemTax tax : taxes) {
                        Double iva = (tax.getPercent() / 100) + 1;
                        price = price * iva;
                    }
                }
            }
        }

        return PatternFormatUtility.NUMBER_FORMAT_ROUND(price);
    }

    /**
     * Divides where CALCULATE_TOTAL multiplies, so it removes the same compounded taxes: 115.5 /
     * 1.1 / 1.05 = 100. Rounding is applied only once at the end, so a round trip can differ in
     * the last digit. When pricesTaxed is false the price is only rounded.
     */
    public static Double CALCULATE_PRICE_IVA(ArrayList<ItemTax> taxes, Double price, boolean pricesTaxed) {
        Double total = 0.0;

        if (IS_EMPTY_OR_NULL(price)) {
            return total;
        } else {
            if (!pricesTaxed) {
                return PatternFormatUtility.NUMBER_FORMAT_ROUND(price);
            } else {
                if (taxes != null) {
                    for (ItemTax tax : taxes) {
                        Double iva = (tax.getPercent() / 100) + 1;
                        price = price / iva;
                    }
                }
            }
        }

        return PatternFormatUtility.NUMBER_FORMAT_ROUND(price);
    }

    /**
     * Strips a trailing ".0" from the float rate, so 16.0 gives "16 %" and 16.5 gives "16.5 %",
     * with a space before the sign.
     */
    public static String GET_TAX() {

        String iva = String.valueOf(GlobalContext.getInstance().getCompany().getIva()).replaceAll("\\.0$", "");

        return String.format("%s %s", iva, "%");

    }

    public static float GET_TAX_FlOTA() {
        return GlobalContext.getInstance().getCompany().getIva();
    }

    /**
     * Writes into the shared company object, so later GET_TAX and GET_TAX_FlOTA calls see the new
     * rate.
     */
    public static void SET_TAX_FlOTA(float value) {
         GlobalContext.getInstance().getCompany().setIva(value);
    }

    /**
     * A missing current order gives false instead of throwing.
     */
    public static boolean IS_ORDER_FINALIZED() {
        return GlobalContext.getInstance().getCurrent_order() != null && GlobalContext.getInstance().getCurrent_order().getStatus_id() == 2;
    }

    /**
     * If the package lookup fails, the version stays "" and the R.string.version template is
     * filled with an empty string.
     */
    public static String GET_VERSION_NAME(Context context) {

        String version = "";

        try {

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return String.format(context.getString(R.string.version), version);

    }

    /**
     * Returns the raw versionName with no template, or "" on any exception.
     */
    public static String GET_VERSION_CONTROL(Context context) {

        String version = "";

        try {

            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (Exception e) {

        }

        return version;

    }

    /**
     * The dialog is built on context but closes activity. Both OK and cancelling, for example with
     * back or a tap outside, finish the activity, so the user can't stay on that screen.
     */
    public static void showDialogSessionExpired(Context context, final AppCompatActivity activity) {
        AlertDialog.Builder dialogSessionExpired = new AlertDialog.Builder(context);

        dialogSessionExpired.setTitle(R.string.session_expire);

        dialogSessionExpired.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                activity.finish();

            }
        });

        dialogSessionExpired.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                activity.finish();

            }
        });

        dialogSessionExpired.show();
    }

    /**
     * Reads the URL synchronously on the calling thread. It returns null for a malformed URL, an
     * I/O error, or data BitmapFactory can't decode. Try-with-resources closes the stream in every
     * case.
     */
    public static Bitmap getImage(String url) {

        Bitmap bitmap = null;
        try {

            URL bMap = new URL(url);
            try (InputStream in = bMap.openConnection().getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * A blank country gives a language-only locale. Both branches set the JVM default locale,
     * update the given context's resources and save language and country under the keys "lenguage"
     * and "country", storing country even when blank.
     */
    public static void SET_LANGUAGE(String language, String country, Context context) {
        if (!IS_EMPTY_OR_NULL(country)) {
            Locale myLocale = new Locale(language, country);
            Locale.setDefault(myLocale);

            Configuration config = new Configuration();
            config.locale = myLocale;

            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

            PreferenceUtil.saveStringToPreferences("lenguage", language);
            PreferenceUtil.saveStringToPreferences("country", country);
        } else {
            Locale myLocale = new Locale(language);
            Locale.setDefault(myLocale);

            Configuration config = new Configuration();
            config.locale = myLocale;

            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

            PreferenceUtil.saveStringToPreferences("lenguage", language);
            PreferenceUtil.saveStringToPreferences("country", country);
        }
    }

    /**
     * An indefinite snackbar stays until its OK action is tapped. The listener has no body because
     * tapping the action already dismisses the snackbar.
     */
    public static void SHOW_MESSAGE_OK(View v, int title) {

        Snackbar.make(v, title, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.dialog_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                })
                .show();

    }

    /**
     * Same as the resource-id overload, but takes ready-made text.
     */
    public static void SHOW_MESSAGE_OK(View v, String title) {

        Snackbar.make(v, title, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.dialog_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                })
                .show();

    }

    /**
     * Needs the setting loaded in GlobalContext.
     */
    public static int GET_ORDEN_TEMPLATE_ID() {
        return GlobalContext.getInstance().getSetting().getOrder_template_id();
    }

    /**
     * Multiplies by the shared conversion rate and rounds: 10 at rate 20 gives 200. Non-positive
     * values give 0.0.
     */
    public static Double CURRENCY_CONVERSION(Double value) {
        if (IS_EMPTY_OR_NULL(value)) {
            return 0.0;
        }

        double converssion = PatternFormatUtility.getCurrency_conversion();
        return PatternFormatUtility.NUMBER_FORMAT_ROUND(value * converssion);
    }

    /**
     * Divides by the same rate, so 200 at rate 20 gives back 10; CURRENCY_CONVERSION is its
     * inverse up to rounding.
     */
    public static Double CURRENCY_CONVERSION_INVERCE(Double value) {
        if (IS_EMPTY_OR_NULL(value)) {
            return 0.0;
        }

        double converssion = PatternFormatUtility.getCurrency_conversion();
        return PatternFormatUtility.NUMBER_FORMAT_ROUND(value / converssion);
    }

    /**
     * Removes the cache directory itself along with its contents. Exceptions are only printed, and
     * deleteDir's result is ignored.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, because a directory can only be removed once it is empty. It stops at
     * the first child that fails, leaving the rest in place. Null or non-existent paths return
     * false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * The single "yes" button only dismisses the dialog.
     */
    public static void SHOW_ALERT(int titulo, int mensaje, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);


        builder.setTitle(titulo);
        builder.setMessage(mensaje)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });


        AlertDialog dialog = builder.create();
        builder.show();
    }

    /**
     * Logs the URL, the request as JSON and the response as JSON under "api_ta" tags.
     */
    public static void LOG(Call call, Object request, Object response) {
        String url = call.request().url().toString();
        String token = Config.getToken();
        // Replaces the token with "..." wherever it appears in the URL, so it doesn't reach the
        // log; a null or empty token leaves the URL as is.
        Log.d("api_ta Request", token != null && !token.isEmpty() ? url.replace(token, "...") : url);

        // Turns escaped quotes back into plain ones, so JSON strings nested inside the request
        // stay readable.
        Log.d("api_ta Parameter", new Gson().toJson(request).replace("\\\"","\""));

        Log.d("api_ta Response", new Gson().toJson(response));
    }

    /**
     * Same as the three-argument LOG, without the request parameters.
     */
    public static void LOG(Call call, Object response) {
        String url = call.request().url().toString();
        String token = Config.getToken();
        Log.d("api_ta Request", token != null && !token.isEmpty() ? url.replace(token, "...") : url);

        Log.d("api_ta Response", new Gson().toJson(response));
    }


    public static void SERVER_ERROR(Call call, Throwable t, String method, String message) {
    }

    public static void SERVER_ERROR(Call call, retrofit2.Response response, String method, String message) {
    }

    public static void SERVER_ERROR(String method, String message, String url, String status, String data, String time) {
    }

    /**
     * getOrientation gives the rotation from the display's natural orientation, so 0° or 180°
     * means natural, not portrait; on a device whose natural orientation is landscape this returns
     * true in landscape.
     */
    public static boolean getRotationVertical(Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final int orientation = wm.getDefaultDisplay().getOrientation();

        return orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180;
    }

    /**
     * True at 90° or 270° from the display's natural orientation, the complement of
     * getRotationVertical.
     */
    public static boolean getRotationHorizontal(Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final int orientation = wm.getDefaultDisplay().getOrientation();

        return orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270;
    }

    /**
     * Rebuilds the user list saved as JSON under the "remember_password" preference. Date fields
     * are parsed with DateSerializer, and the list inside the Response wrapper is returned. An
     * empty stored string, a null result or any exception gives an empty list.
     */
    public static ArrayList<User> GET_USERS_DEMO() {
        ArrayList<User> out = new ArrayList<>();

        try {

            String jsonUsers = PreferenceUtil.readStringFromPreferences("remember_password");

            final GsonBuilder builder = new GsonBuilder();

            builder.registerTypeAdapter(Date.class, new DateSerializer());

            // The anonymous TypeToken subclass keeps the full generic type, so Gson builds a list
            // of User objects instead of plain maps.
            Type responseUserFileListType = new TypeToken<Response<ArrayList<User>>>() {
            }.getType();


            if (!jsonUsers.equals("")) {
                com.teltevo.tallerbike.model.request.Response<ArrayList<User>> responseUsers = builder.create().fromJson(jsonUsers, responseUserFileListType);

                if (responseUsers != null && responseUsers.getResult() != null) {
                    out = responseUsers.getResult();
                }
            }

        } catch (Exception ex) {

        }

        return out;
    }
}
