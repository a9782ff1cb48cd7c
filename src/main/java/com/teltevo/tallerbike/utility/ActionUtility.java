/*
 * Static helpers that turn a phone number, email address, package name or text into an Android
 * Intent and start it: phone calls, WhatsApp messages, email, sharing, SMS, launching another app
 * or a web page. They also build a schedule reminder text from a Schedule and the company held in
 * GlobalContext. No state is kept between calls; company data is read from GlobalContext each
 * time. When no app can handle an intent, a method either shows a dialog or toast or ignores it,
 * depending on the method. openWebsite catches nothing, so its failures reach the caller,
 * including through the WhatsApp fallbacks.
 */
package com.teltevo.tallerbike.utility;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.schedule.Schedule;

import java.util.Date;

public class ActionUtility {


    /**
     * Three gates run in order: CheckPermissionUtility.checkPermissionForCall must pass or nothing
     * happens at all; a null or empty phone shows the no-number error dialog; a device without
     * FEATURE_TELEPHONY shows the call error dialog. Only then is the intent built.
     */
    public static void call(Activity context, String phone) {
        if (CheckPermissionUtility.checkPermissionForCall(context)) {
            if (phone == null || phone.length() == 0) {
                DialogUtility.showDialogError(context, R.string.call_error, R.string.call_error_no_number);
            } else {
                PackageManager pm = context.getPackageManager();
                if (!pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    DialogUtility.showDialogError(context, R.string.call_error, R.string.call_error_message);
                } else {
                    // Everything but digits and "+" is dropped, so "(555) 123-4567" becomes
                    // "tel:5551234567" and a leading "+" is kept.
                    String uri = "tel:" + phone.replaceAll("[^0-9+]", "");
                    // ACTION_CALL places the call directly instead of opening the dialer, which is
                    // why the CALL_PHONE permission is needed.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                    try {
                        // The permission is checked again against the application context; if it
                        // is not granted the method returns with no message. A missing activity
                        // for the intent is also swallowed.
                        if (ActivityCompat.checkSelfPermission(GlobalContext.getInstance(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            }
        }
    }

    /**
     * Same gates and flow as call(Activity, String), but every non-digit, including a '+', is
     * removed before '+506' is prefixed, so '2222-3333' dials 'tel:+50622223333'.
     */
    public static void call506(Activity context, String phone) {
        if (CheckPermissionUtility.checkPermissionForCall(context)) {
            if (phone == null || phone.length() == 0) {
                DialogUtility.showDialogError(context, R.string.call_error, R.string.call_error_no_number);
            } else {
                PackageManager pm = context.getPackageManager();
                if (!pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    DialogUtility.showDialogError(context, R.string.call_error, R.string.call_error_message);
                } else {
                    String uri = "tel:+506" + phone.replaceAll("[^0-9]", "");
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                    try {
                        if (ActivityCompat.checkSelfPermission(GlobalContext.getInstance(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            }
        }
    }

    /**
     * The number is the code from CountryCode.GetCountryZipCode plus the phone with spaces, dashes
     * and dots removed; if the code were '1', ' 555-123.4567 ' would become '15551234567'.
     * phoneNumber must not be null, because trim runs before the try.
     */
    public static void whatsApp(Context context, String phoneNumber){
        String countryCode = CountryCode.GetCountryZipCode(context);
        String number = countryCode + phoneNumber.trim().replace(" ", "").replace("-", "").replace(".", "");
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        // setPackage limits the send to the com.whatsapp package; if that app is missing,
        // startActivity throws and the catch falls back to the web link.
        i.setPackage("com.whatsapp");
        try {
            i.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.regards));

            String phone = number;
            String appedn = "@s.whatsapp.net";
            phone = PhoneNumberUtils.stripSeparators(phone);
            phone = phone + appedn;
            // The 'jid' extra carries the stripped number plus '@s.whatsapp.net', while the
            // greeting text goes in EXTRA_TEXT.
            i.putExtra("jid",  phone);
            context.startActivity(i);
        } catch (Exception e) {
            // The web fallback puts the greeting into the query string without encoding and opens
            // it through openWebsite, which does not catch, so a device with no browser throws out
            // of this method.
            String url = String.format("https://api.whatsapp.com/send?phone=%s&text=%s", number, context.getResources().getString(R.string.regards));
            openWebsite(context, url);
        }
    }

    /**
     * Same flow as the two-argument overload, but sends the caller's message instead of the fixed
     * greeting.
     */
    public static void whatsApp(Context context, String phoneNumber, String message){
        String countryCode = CountryCode.GetCountryZipCode(context);
        String number = countryCode + phoneNumber.trim().replace(" ", "").replace("-", "").replace(".", "");
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.setPackage("com.whatsapp");
        try {
            i.putExtra(Intent.EXTRA_TEXT, message);

            String phone = number;
            String appedn = "@s.whatsapp.net";
            phone = PhoneNumberUtils.stripSeparators(phone);
            phone = phone + appedn;
            i.putExtra("jid",  phone);
            context.startActivity(i);
        } catch (Exception e) {
            // Only spaces in the message become %20 here; every other character goes into the URL
            // as it is.
            String url = String.format("https://api.whatsapp.com/send?phone=%s&text=%s", number, message.replace(" ", "%20"));
            openWebsite(context, url);
        }
    }

    /**
     * Prefixes '506' without '+' and skips the separator cleanup of the other overloads: only the
     * jid goes through stripSeparators, while the fallback URL receives phoneNumber exactly as
     * passed.
     */
    public static void whatsApp506(Context context, String phoneNumber, String message){
        String countryCode = "506";
        String number = countryCode + phoneNumber;
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.setPackage("com.whatsapp");
        try {
            i.putExtra(Intent.EXTRA_TEXT, message);

            String phone = number;
            String appedn = "@s.whatsapp.net";
            phone = PhoneNumberUtils.stripSeparators(phone);
            phone = phone + appedn;
            i.putExtra("jid",  phone);
            context.startActivity(i);
        } catch (Exception e) {
            String url = String.format("https://api.whatsapp.com/send?phone=%s&text=%s", number, message.replace(" ", "%20"));
            openWebsite(context, url);
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no
     * launchable activity; that case and any exception from startActivity show the same
     * not-installed toast.
     */
    public static void openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        Intent launchIntent = manager.getLaunchIntentForPackage(packageName);
        try {
            if (launchIntent != null)
                context.startActivity(launchIntent);
            else {
                Toast.makeText(context, R.string.client_is_not_installed, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, R.string.client_is_not_installed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike call(Activity, String), there are no dialogs and no digit filtering: only CALL_PHONE
     * is checked against the given context, the number is trimmed, and any failure ends silently.
     * A null phone throws on trim.
     */
    public static void call(Context context, String phone) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String uri = "tel:" + phone.trim() ;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity, such as
        // the application context; Android refuses such starts without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * The subject is the GlobalContext company name, or empty when no company is set, and the body
     * is the fixed thank-you string. A toast appears when no app can take the chooser.
     */
    public static void sendEmail(Context context, String email) {
        String emailto = email;
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailto });
        emailIntent.putExtra(
                android.content.Intent.EXTRA_SUBJECT,
                (GlobalContext.getInstance().getCompany() == null) ? "" : GlobalContext.getInstance().getCompany().getName() );
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getResources().getString(R.string.thank_you_our_services));
        try {
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.send_email)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(context,
                    context.getResources().getString(R.string.there_are_no_email_clients_installed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same subject rule as sendEmail(Context, String), but with the caller's body and the share
     * title; a failure is ignored without a toast.
     */
    public static void share(Context context, String email, String body) {
        String emailto = email;
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailto });
        emailIntent.putExtra(
                android.content.Intent.EXTRA_SUBJECT,
                (GlobalContext.getInstance().getCompany() == null) ? "" : GlobalContext.getInstance().getCompany().getName() );
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        try {
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.share)));
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }

    /**
     * Plain-text share with no recipient and no subject.
     */
    public static void share(Context context, String body) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        try {
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.share)));
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }

    /**
     * message/rfc822 steers the chooser toward email apps. The subject reads 'CompanyName -
     * subject', and GlobalContext must hold a company here, since its name is read without the
     * empty-string fallback used by sendEmail(Context, String).
     */
    public static void sendEmail(Context context, String email, String subject, String text) {
        String emailto = email;
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailto });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format("%s - %s",GlobalContext.getInstance().getCompany().getName(), subject ) );
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(context,
                    context.getResources().getString(R.string.there_are_no_email_clients_installed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as above, but the subject and body come from string resource ids, and no company name
     * is added.
     */
    public static void sendEmail(Context context, String email, int subjectResourceText, int textResourceText) {
        String emailto = email;
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailto });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString( subjectResourceText ) );
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(textResourceText) );
        try {
            context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(context,
                    context.getResources().getString(R.string.there_are_no_email_clients_installed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the URI with ACTION_VIEW; nothing is caught, so an ActivityNotFoundException goes to
     * the caller.
     */
    public static void openWebsite(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    /**
     * Parses schedule.getStart_date() with GET_DATE_24_ADAPTER, then fills a string-resource
     * template with String.format. Both the template and the argument list depend on
     * Config.COMPANY_TYPE_BIKE, and a value outside 1 to 6 returns an empty string. The schedule's
     * client and event, and the GlobalContext company, must be non-null.
     */
    public static String getFormatMessage(Context context, Schedule schedule){
        String message = "";

        Date date = PatternFormatUtility.GET_DATE_24_ADAPTER(schedule.getStart_date());

        // The company type is fixed here, so the bike template is always used
        switch (Config.COMPANY_TYPE_BIKE){
            // 13 arguments, in the order the bike template's placeholders expect: client, company,
            // day, month, year, 12-hour time, event, note, company again, email, main phone,
            // second phone or '' when it is empty or null, cell phone. Adding or reordering one
            // shifts every later placeholder.
            case 2:
            case 4:
            case 5:
            case 6:
                message = String.format(context.getString(R.string.message_schedule_bike),
                        schedule.getClient().getName(),
                        GlobalContext.getInstance().getCompany().getName(),
                        PatternFormatUtility.GET_DATE_FORMAT_DAY(date),
                        PatternFormatUtility.GET_DATE_FORMAT_MOUTH(date),
                        PatternFormatUtility.GET_DATE_FORMAT_YEAR(date),
                        PatternFormatUtility.GET_DATE_FORMAT_TIME_HOUR_12(date),
                        schedule.getEvent().getName(),
                        schedule.getNote(),
                        GlobalContext.getInstance().getCompany().getName(),
                        GlobalContext.getInstance().getCompany().getEmail(),
                        GlobalContext.getInstance().getCompany().getMain_phone(),
                        (Utility.IS_EMPTY_OR_NULL( GlobalContext.getInstance().getCompany().getSecond_phone() ))
                                ? "" : GlobalContext.getInstance().getCompany().getSecond_phone(),
                        GlobalContext.getInstance().getCompany().getCell_phone());
                break;

            // Same list with vehicle brand, model and plaque inserted after the event, 16
            // arguments in all, so the schedule must also have a vehicle.
            case 1:
            case 3:
                message = String.format(context.getString(R.string.message_schedule),
                        schedule.getClient().getName(),
                        GlobalContext.getInstance().getCompany().getName(),
                        PatternFormatUtility.GET_DATE_FORMAT_DAY(date),
                        PatternFormatUtility.GET_DATE_FORMAT_MOUTH(date),
                        PatternFormatUtility.GET_DATE_FORMAT_YEAR(date),
                        PatternFormatUtility.GET_DATE_FORMAT_TIME_HOUR_12(date),
                        schedule.getEvent().getName(),
                        schedule.getVehicle().getBrand_name(),
                        schedule.getVehicle().getModel_name(),
                        schedule.getVehicle().getPlaque(),
                        schedule.getNote(),
                        GlobalContext.getInstance().getCompany().getName(),
                        GlobalContext.getInstance().getCompany().getEmail(),
                        GlobalContext.getInstance().getCompany().getMain_phone(),
                        (Utility.IS_EMPTY_OR_NULL( GlobalContext.getInstance().getCompany().getSecond_phone() ))
                                ? "" : GlobalContext.getInstance().getCompany().getSecond_phone(),
                        GlobalContext.getInstance().getCompany().getCell_phone());
                break;

            default:
                break;
        }

        return message;
    }

    /**
     * Opens an SMS app addressed through the smsto: URI with the message prefilled under
     * 'sms_body'; the user still sends it there. Any exception, including having no SMS app, shows
     * a toast.
     */
    public static void sendSms(Context context, String numberPhone, String message) {
        try {
            Uri smsUri = Uri.parse("smsto:" + numberPhone);
            Intent i = new Intent(Intent.ACTION_SENDTO, smsUri);
            i.putExtra("sms_body", message);
            context.startActivity(i);
        } catch (Exception e) {
            Toast.makeText(context, R.string.sms_client_is_not_installed, Toast.LENGTH_LONG).show();
        }
    }

}
