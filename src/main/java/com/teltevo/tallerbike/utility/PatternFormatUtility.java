/*
 * Converts dates, times and amounts between Java values and display or database text, using
 * formatter objects held in static fields and shared by every call. Date methods first build a
 * layout from the company date-format setting through pattern(), patternDateTime() or
 * patternDateTimeA(), and use a fixed layout when that returns empty. Number and currency methods
 * need setDecimalFormatNumber to run first, because it creates decimalFormat and stores the
 * pattern and separators they use. Until then those methods fail inside their try and return "", 0
 * or the local currency text. Many methods catch failures and return "", 0, null or a midnight
 * Time instead of throwing.
 */
package com.teltevo.tallerbike.utility;

import com.teltevo.tallerbike.application.GlobalContext;

import java.math.RoundingMode;
import java.sql.Time;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Utilidad para formateos y presentacion de numeros y fechas.
 */
public class PatternFormatUtility {

    /**
     * The private constructor stops instances from being made, so callers use only the static
     * members.
     */
    private PatternFormatUtility(){}

    /**
     * Fixed fallback layouts. Each one is passed to one of the formatter fields built below.
     */
    private static String formattedDate = "dd/MM/yyyy";
    private static String formattedDateLa = "dd-MM-yyyy";
    private static String formattedDateUS_short = "yyyy-MM-dd";
    private static String formattedDateUS_24 = "yyyy-MM-dd HH:mm:ss";
    private static String formattedDateUS_12 = "yyyy-MM-dd hh:mm:ss a";
    private static String formattedDateVC = "yyyyMMdd";
    private static String formattedTimeVC = "HHmmss";
    private static String formattedDayWeekShort = "EEE";
    private static String formattedDayWeek = "EEEE";
    private static String formattedMonth = "MMMM";
    private static String formattedYear = "yyyy";
    private static String formattedMonthNumber = "MM";
    private static String formattedDay = "dd";
    private static String formattedTime24 = "HH:mm:ss";
    private static String formattedTime12 = "hh:mm:ss a";
    private static String formattedTimeHour12 = "hh:mm a";
    private static String formattedTimeHourShort24 = "HH";
    /**
     * Eight zeros pad invoice numbers to eight digits, so 42 becomes "00000042". A longer number
     * keeps all its digits, so 123456789 prints in full.
     */
    private static String invoiceFormatNumber = "00000000";
    /**
     * Stays null until setDecimalFormatNumber stores the caller's pattern. Every shared-formatter
     * number method applies it again before formatting.
     */
    private static String decimalFormatNumber;
    /**
     * This formatter is built without a Locale, so it uses the JVM default. Most of the other
     * fields pin Locale.US.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(formattedDate);
    /**
     * This layout is day-month-year with dashes. GET_DATE_FORMAT_LA builds and
     * reads text in this layout.
     */
    private static SimpleDateFormat dateFormatLa = new SimpleDateFormat(formattedDateLa, Locale.US);
    private static SimpleDateFormat dateFormatUS_short = new SimpleDateFormat(formattedDateUS_short, Locale.US);
    private static SimpleDateFormat dateFormatUS_24 = new SimpleDateFormat(formattedDateUS_24, Locale.US);
    private static SimpleDateFormat dateFormatUS_12 = new SimpleDateFormat(formattedDateUS_12, Locale.US);
    private static SimpleDateFormat dateFormaVC = new SimpleDateFormat(formattedDateVC, Locale.US);
    private static SimpleDateFormat dateTimeFormaVC = new SimpleDateFormat(formattedTimeVC, Locale.US);
    private static SimpleDateFormat dateFormatTime12 = new SimpleDateFormat(formattedTime12, Locale.US);
    private static SimpleDateFormat dateFormatTime24 = new SimpleDateFormat(formattedTime24, Locale.US);
    private static SimpleDateFormat dateFormatTimeHour12 = new SimpleDateFormat(formattedTimeHour12, Locale.US);
    private static SimpleDateFormat dateFormatTimeHourShort24 = new SimpleDateFormat(formattedTimeHourShort24, Locale.US);
    private static SimpleDateFormat dateFormatMonthNumber = new SimpleDateFormat(formattedMonthNumber, Locale.US);
    private static SimpleDateFormat dateFormatDay = new SimpleDateFormat(formattedDay, Locale.US);
    /**
     * Uses the default locale so weekday names appear in the device language.
     * GET_DATE_FORMAT_DAY_WEEK then capitalises the first letter.
     */
    private static SimpleDateFormat dateFormatDayWeek = new SimpleDateFormat(formattedDayWeek, Locale.getDefault());
    private static SimpleDateFormat dateFormatDayWeekShort = new SimpleDateFormat(formattedDayWeekShort, Locale.US);
    /**
     * Uses the default locale for month names, like the weekday formatter above.
     */
    private static SimpleDateFormat dateFormatMonth = new SimpleDateFormat(formattedMonth, Locale.getDefault());
    private static SimpleDateFormat dateFormatYear = new SimpleDateFormat(formattedYear, Locale.US);
    /**
     * Null until setDecimalFormatNumber runs. Any number method called before that throws
     * NullPointerException inside its try and falls back.
     */
    private static DecimalFormat decimalFormat;
    /**
     * Built from the default-locale number instance and cast to DecimalFormat. Only INVOICE_FORMAT
     * uses it, so the invoice pattern never disturbs decimalFormat.
     */
    private static DecimalFormat invoiceFormat = (DecimalFormat) NumberFormat.getNumberInstance();
    /*
    Globalizacion de numeros
     */
    private static String thousands;
    /**
     * Together with thousands, holds the separator text from setDecimalFormatNumber.
     * NUMBER_FORMAT_ROUND uses the pair to turn formatted text back into a parsable number.
     */
    private static String decimal;

    /**
     * Reads the company's local currency from GlobalContext. Any exception in that chain returns
     * "", so currency prefixes become empty.
     */
    public static String getLocalCurrency() {
        try {
           return GlobalContext.getInstance().getCompany().getLocal_currency();
        }catch (Exception error){
            return  "";
        }

    }

    /**
     * Returns the active currency's conversion factor, or 1.00 when no currency is set, so
     * conversions leave amounts unchanged.
     */
    public static Double getCurrency_conversion(){
        return  GlobalContext.getInstance().getCurrency()!=null ?GlobalContext.getInstance().getCurrency().getCurrency_conversion().doubleValue() :1.00;
    }

    /**
     * Returns the active currency's symbol, or "" when no currency is set.
     */
    public static String getSymbol(){
        return  GlobalContext.getInstance().getCurrency()!=null ?GlobalContext.getInstance().getCurrency().getSymbol(): "";
    }
    /**
     * Compact date with no separators, year then month then day, each zero-padded. Null or failure
     * gives "".
     */
    public static String GET_DATE_FORMAT_VC(Date date) {
        try {
            if(date==null)return "";
            return dateFormaVC.format(date);
        }catch (Exception error){
            return  "";
        }

    }
    /**
     * Compact 24-hour time with no separators: 14:05:09 becomes "140509".
     */
    public static String GET_DATE_TIME_FORMAT_VC(Date date) {
        try {
            if(date==null)return "";
            return dateTimeFormaVC.format(date);
        }catch (Exception error){
            return  "";
        }

    }
    /**
     * Only the thousands argument chooses the locale: "," picks US, "." picks GERMANY, and
     * anything else is replaced by "," and "." and then uses US. The decimal argument is only
     * stored for NUMBER_FORMAT_ROUND. A null thousands throws from the switch after both fields
     * have been overwritten.
     */
    public static void setDecimalFormatNumber(String format, String thousands, String decimal) {
        PatternFormatUtility.thousands = thousands;
        PatternFormatUtility.decimal = decimal;
        NumberFormat instance;
        switch (PatternFormatUtility.thousands) {
            // The default case has no break, so after resetting the separators it falls through
            // into case "," and gets the US instance.
            default:
                // Unknown separator: fall back to US separators
                PatternFormatUtility.thousands = ",";
                PatternFormatUtility.decimal = ".";
            case ",":
                instance = NumberFormat.getNumberInstance(Locale.US);
                break;
            case ".":
                // German number formatting groups with "." and marks decimals with ",", so 1234.5
                // formats as "1.234,5" under a one-decimal pattern.
                instance = NumberFormat.getNumberInstance(Locale.GERMANY);
                break;
        }
        // HALF_UP rounds an exact half away from zero. With a "0.00" pattern, 0.125 gives "0.13",
        // where the default HALF_EVEN would give "0.12".
        instance.setRoundingMode(RoundingMode.HALF_UP);
        // The cast relies on getNumberInstance returning a DecimalFormat, which applyPattern
        // needs.
        PatternFormatUtility.decimalFormat = (DecimalFormat) instance;
        PatternFormatUtility.decimalFormatNumber = format;
    }

    /**
     * Uses the configured layout with the default locale, or dd/MM/yyyy when pattern() is empty.
     * The catch also takes ExceptionInInitializerError and NoClassDefFoundError. These are Errors,
     * so pattern()'s own catch of Exception does not stop them, and they land here.
     */
    public static String GET_DATE_FORMAT(Date date) {
        try {
            if(date==null)return "";
            return Utility.IS_EMPTY_OR_NULL(pattern()) ?dateFormat.format(date):new SimpleDateFormat(pattern()).format(date);
        }catch (ExceptionInInitializerError | NoClassDefFoundError |Exception error){
            return  "";
        }
    }
    public static String GET_DATE_FORMAT_DAY(Date date) {
        try {
            if(date==null)return "";
            return dateFormatDay.format(date);
        }catch (ExceptionInInitializerError | NoClassDefFoundError |Exception error){
            return  "";
        }
    }
    /**
     * Returns the day of the month as an int by converting the two-digit text through
     * Utility.GET_INTEGER_NUMBER. Null or failure gives 0.
     */
    public static int GET_DATE_FORMAT_DAY_INT(Date date) {
        try {
            if(date==null)return 0;
            return Utility.GET_INTEGER_NUMBER(dateFormatDay.format(date));
        }catch (ExceptionInInitializerError | NoClassDefFoundError |Exception error){
            return  0;
        }
    }
    /**
     * Abbreviated weekday name in US English, such as "Mon".
     */
    public static String GET_DATE_FORMAT_DAY_WEEK_SHORT(Date date) {
        try {
            if(date==null)return "";
            return dateFormatDayWeekShort.format(date);
        }catch (ExceptionInInitializerError | NoClassDefFoundError |Exception error){
            return  "";
        }
    }
    /**
     * Upper-cases only the first character, because some locales give lowercase names: Spanish
     * "lunes" becomes "Lunes".
     */
    public static String GET_DATE_FORMAT_DAY_WEEK(Date date) {
        try {
            if(date==null)return "";
            String day = dateFormatDayWeek.format(date);
            return String.format("%s%s",day.substring(0,1).toUpperCase(),day.substring(1));
        }catch (ExceptionInInitializerError | NoClassDefFoundError |Exception error){
            return  "";
        }
    }

    /**
     * Capitalises the locale month name the same way: Spanish "marzo" becomes "Marzo".
     */
    public static String GET_DATE_FORMAT_MOUTH(Date date) {
        try {
            if(date==null)return "";
            String month = dateFormatMonth.format(date);
            return String.format("%s%s",month.substring(0,1).toUpperCase(),month.substring(1));
        }catch (ExceptionInInitializerError | NoClassDefFoundError |Exception error){
            return  "";
        }
    }

    /**
     * Subtracts one from the two-digit month to give the zero-based numbering of Calendar.MONTH
     * and Date.getMonth. A null date returns 0, the same value as the first month.
     */
    public static int GET_DATE_FORMAT_MOUTH_INT(Date date) {
        try {
            if(date==null)return 0;
            return Utility.GET_INTEGER_NUMBER(dateFormatMonthNumber.format(date))-1;
        }catch (ExceptionInInitializerError | NoClassDefFoundError |Exception error){
            return  0;
        }
    }
    /**
     * Two-digit month text, zero-padded, such as "03".
     */
    public static String GET_DATE_FORMAT_MOUTH_NUMBER(Date date) {
        try {
            if(date==null)return "";
            return dateFormatMonthNumber.format(date);
        }catch (ExceptionInInitializerError | NoClassDefFoundError |Exception error){
            return  "";
        }
    }
    /**
     * 12-hour time with a US AM/PM marker: 14:05:09 becomes "02:05:09 PM".
     */
    public static String GET_DATE_FORMAT_TIME_12(Date date) {
        try {
            if(date==null)return "";
            return dateFormatTime12.format(date);
        }catch (ExceptionInInitializerError | NoClassDefFoundError |Exception error){
            return  "";
        }
    }

    /**
     * Parses "HH:mm:ss" text into a java.sql.Time. Null input and every caught failure give
     * Time(0,0,0), midnight, so callers cannot tell a bad string from a real midnight.
     */
    public static Time GET_TIME_FORMAT(String date) {
        try {
            if(date==null){
                return new Time(0,0,0);
            }
            return new Time(dateFormatTime24.parse(date).getTime());
        }catch (ExceptionInInitializerError error){
            return new Time(0,0,0);
        }catch (NoClassDefFoundError error){
            return new Time(0,0,0);
        } catch (Exception error){
            return new Time(0,0,0);
        }
    }

    /**
     * Formats a Time as 24-hour "HH:mm:ss", for example "14:05:09". Null or failure gives "".
     */
    public static String  GET_TIME_FORMAT_S(Time date) {
        try {
            if(date==null){
                return "";
            }
            return dateFormatTime24.format(date);

        }catch (ExceptionInInitializerError | NoClassDefFoundError |Exception error){
            return "";
        }
    }
    /**
     * Hour and minute with AM/PM: 14:05 becomes "02:05 PM".
     */
    public static String GET_DATE_FORMAT_TIME_HOUR_12(Date date) {
        try {
            if(date==null)return "";
            return dateFormatTimeHour12.format(date);
        }catch (ExceptionInInitializerError | NoClassDefFoundError |Exception error){
            return  "";
        }
    }
    /**
     * Two-digit hour on the 24-hour clock only, such as "14".
     */
    public static String GET_DATE_FORMAT_TIME_HOUR__SHORT_24(Date date) {
        try {
            if(date==null)return "";
            return dateFormatTimeHourShort24.format(date);
        }catch (ExceptionInInitializerError | NoClassDefFoundError |Exception error){
            return  "";
        }
    }
    public static String GET_DATE_FORMAT_YEAR(Date date) {
        try {
            if(date==null)return "";
            return dateFormatYear.format(date);
        }catch (ExceptionInInitializerError | NoClassDefFoundError |Exception error){
            return  "";
        }
    }
    /**
     * Returns the four-digit year as an int through Utility.GET_INTEGER_NUMBER. Null or failure
     * gives 0.
     */
    public static int GET_DATE_FORMAT_YEAR_INT(Date date) {
        try {
            if(date==null)return 0;
            return Utility.GET_INTEGER_NUMBER(dateFormatYear.format(date));
        }catch (ExceptionInInitializerError | NoClassDefFoundError |Exception error){
            return  0;
        }
    }

    /**
     * patternDateTime() appends " HH:mm:ss", so it is empty only when the setting lookup throws.
     * Only then is the fixed yyyy-MM-dd HH:mm:ss layout used.
     */
    public static String GET_DATE_FORMAT_US_24(Date date) {
        try {
            if(date==null)return "";
            return Utility.IS_EMPTY_OR_NULL(patternDateTime()) ?dateFormatUS_24.format(date):new SimpleDateFormat(patternDateTime(),Locale.US).format(date);
        }catch (Exception error){
            return  "";
        }
    }
    /**
     * Ignores the company setting and always writes yyyy-MM-dd HH:mm:ss, the layout MySQL DATETIME
     * text uses.
     */
    public static String GET_DATE_FORMAT_24_MYSQL(Date date) {
        try {
            if(date==null)return "";
            return dateFormatUS_24.format(date);
        }catch (Exception error){
            return  "";
        }
    }
    /**
     * Gives the same fixed output as GET_DATE_FORMAT_24_MYSQL.
     */
    public static String GET_DATE_FORMAT_US_24_ADAPTER(Date date) {
        try {
            if(date==null)return "";
            return dateFormatUS_24.format(date);
        }catch (Exception error){
            return "";
        }
    }

    /**
     * Uses the configured layout plus " hh:mm:ss a". It falls back to the fixed 12-hour US layout
     * only when the setting lookup throws.
     */
    public static String GET_DATE_FORMAT_US_12(Date date) {
        try {
            if(date==null)return "";
            return Utility.IS_EMPTY_OR_NULL(patternDateTimeA()) ?dateFormatUS_12.format(date):new SimpleDateFormat(patternDateTimeA(),Locale.US).format(date);
        }catch (Exception error){
            return "";
        }
    }

    /**
     * Uses the configured date layout with Locale.US, or yyyy-MM-dd when pattern() is empty.
     */
    public static String GET_DATE_FORMAT_US_SHORT(Date date) {
        try {
            if(date==null)return "";
            return Utility.IS_EMPTY_OR_NULL(pattern()) ?dateFormatUS_short.format(date):new SimpleDateFormat(pattern(),Locale.US).format(date);
        }catch (Exception error){
            return "";
        }
    }

    /**
     * Fixed yyyy-MM-dd, whatever the setting says.
     */
    public static String GET_DATE_FORMAT_MYSQL(Date date) {
        try {
            if(date==null)return "";
            return dateFormatUS_short.format(date);
        }catch (Exception error){
            return "";
        }
    }
    /**
     * Parses fixed yyyy-MM-dd text. Only ParseException is caught, printed and turned into null;
     * any other exception reaches the caller.
     */
    public static Date GET_DATE_FORMAT_MYSQL(String date) {
        try {
            return dateFormatUS_short.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The month here is one-based (3 means March) because it goes through text parsed by the MM
     * field. If GET_DATE_FORMAT_LA returns null, format throws and the catch returns "".
     */
    public static String GET_DATE_FORMAT(int year, int mouth, int day) {
        try {
            Date date = GET_DATE_FORMAT_LA(year,mouth,day);

            return Utility.IS_EMPTY_OR_NULL(pattern()) ?dateFormatUS_short.format(date):new SimpleDateFormat(pattern(),Locale.US).format(date);
        } catch (Exception error) {
            error.printStackTrace();
            return "";
        }
    }

    /**
     * Builds "day-month-year" text without padding, for example day 5 and month 3 give "5-3-" plus
     * the year. MM and dd still read single digits. Parsing is lenient, so day 31 with month 2
     * rolls into early March instead of failing.
     */
    public static Date GET_DATE_FORMAT_LA(int year, int mouth, int day) {
        try {
            String date= String.format("%s-%s-%s",day,mouth,year);
            return dateFormatLa.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Prefixes the local currency code and a space. With US separators and a stored pattern of
     * "###,##0.00", 1234.5 gives the code followed by "1,234.50". Any failure, including
     * decimalFormat still being null, returns only the currency code.
     */
    public static String CURRENCY_FORMAT(float amount){
        try {
            decimalFormat.applyPattern(decimalFormatNumber);
            return String.format("%s %s",getLocalCurrency(),decimalFormat.format(amount));
        }catch (ExceptionInInitializerError error){
            return getLocalCurrency();
        }catch (NullPointerException error){
            return getLocalCurrency();
        }catch (Exception error) {
            return getLocalCurrency();
        }
    }

    /**
     * Same as the float version, except that a null amount is formatted as zero.
     */
    public static String CURRENCY_FORMAT(Double amount){
        try {
            amount = Utility.IS_NULL(amount) ? 0.00 :amount;
            decimalFormat.applyPattern(decimalFormatNumber);
            return String.format("%s %s",getLocalCurrency(),decimalFormat.format(amount));
        }catch (ExceptionInInitializerError error){
            return getLocalCurrency();
        }catch (NullPointerException error){
            return getLocalCurrency();
        }catch (Exception error) {
            return getLocalCurrency();
        }
    }
    /**
     * Prefixes the currency symbol, which is "" when no currency is set, so the text then starts
     * with a space. Failures return the local currency code, not the symbol.
     */
    public static String CURRENCY_FORMAT_POS(Double amount){
        try {
            amount = Utility.IS_NULL(amount) ? 0.00 :amount;
            decimalFormat.applyPattern(decimalFormatNumber);
            return String.format("%s %s",getSymbol(),decimalFormat.format(amount));
        }catch (ExceptionInInitializerError error){
            return getLocalCurrency();
        }catch (NullPointerException error){
            return getLocalCurrency();
        }catch (Exception error) {
            return getLocalCurrency();
        }
    }
    /**
     * A null or empty symbol argument is replaced by the local currency code.
     */
    public static String CURRENCY_FORMAT_POS(float amount,String symbol){
        try {
            decimalFormat.applyPattern(decimalFormatNumber);
            return String.format("%s %s", Utility.IS_EMPTY_OR_NULL(symbol) ? getLocalCurrency() : symbol,decimalFormat.format(amount));
        }catch (ExceptionInInitializerError error){
            return getLocalCurrency();
        }catch (NullPointerException error){
            return getLocalCurrency();
        }catch (Exception error) {
            return getLocalCurrency();
        }
    }
    /**
     * Same as the float version with a symbol, with a null amount treated as zero.
     */
    public static String CURRENCY_FORMAT_POS(Double amount,String symbol){
        try {
            amount = Utility.IS_NULL(amount) ? 0.00 :amount;
            decimalFormat.applyPattern(decimalFormatNumber);
            return String.format("%s %s",Utility.IS_EMPTY_OR_NULL(symbol) ? getLocalCurrency() :symbol,decimalFormat.format(amount));
        }catch (ExceptionInInitializerError error){
            return getLocalCurrency();
        }catch (NullPointerException error){
            return getLocalCurrency();
        }catch (Exception error) {
            return getLocalCurrency();
        }
    }

    /**
     * Prefixes the active currency symbol to the float amount formatted with the stored pattern.
     */
    public static String CURRENCY_FORMAT_POS(float amount){
        try {
            decimalFormat.applyPattern(decimalFormatNumber);
            return String.format("%s %s",getSymbol(),decimalFormat.format(amount));
        }catch (ExceptionInInitializerError error){
            return getLocalCurrency();
        }catch (NullPointerException error){
            return getLocalCurrency();
        }catch (Exception error) {
            return getLocalCurrency();
        }
    }
    /**
     * Multiplies by the conversion factor before formatting, so 100 with a factor of 0.5 is shown
     * as 50 under the stored pattern. With no currency the factor is 1.
     */
    public static String CURRENCY_FORMAT_COVERSION(Double amount){
        try {
            amount = Utility.IS_NULL(amount) ? 0.00 :amount;
            decimalFormat.applyPattern(decimalFormatNumber);
            return String.format("%s %s",getSymbol(),decimalFormat.format(amount*getCurrency_conversion()));
        }catch (ExceptionInInitializerError error){
            return getLocalCurrency();
        }catch (NullPointerException error){
            return getLocalCurrency();
        }catch (Exception error) {
            return getLocalCurrency();
        }
    }
    /**
     * The float amount is widened to double by multiplying it by the Double factor, and then
     * formatted.
     */
    public static String CURRENCY_FORMAT_COVERSION(float amount){
        try {
            decimalFormat.applyPattern(decimalFormatNumber);
            return String.format("%s %s",getSymbol(),decimalFormat.format(amount*getCurrency_conversion()));
        }catch (ExceptionInInitializerError error){
            return getLocalCurrency();
        }catch (NullPointerException error){
            return getLocalCurrency();
        }catch (Exception error) {
            return getLocalCurrency();
        }
    }

    /**
     * Formats with the stored pattern and adds no currency prefix. Failure gives "".
     */
    public static String NUMBER_FORMAT(float amount){
        try {
            decimalFormat.applyPattern(decimalFormatNumber);
            return decimalFormat.format(amount);
        }catch (ExceptionInInitializerError | Exception error){
            return  "";
        }
    }
    /**
     * Rounds by formatting and then parsing the text back. Thousands separators are removed before
     * the decimal one is changed to ".", because doing it the other way with German separators
     * would create a "." that then gets removed. For example, "1.234,57" becomes "1234,57" and
     * then "1234.57".
     */
    public static float NUMBER_FORMAT_ROUND(float priceRequest){
        try {
            decimalFormat.applyPattern(decimalFormatNumber);
            String price = decimalFormat.format(priceRequest);

            price = price.replace(thousands,"");
            price = price.trim();

            price = price.replace(decimal,".");
            price = price.trim();

            return Float.parseFloat(price);
        }catch (ExceptionInInitializerError | Exception error){
            return  0;
        }
    }
    /**
     * Same round-trip as the float version, with null treated as zero. Every failure returns 0.0.
     */
    public static Double NUMBER_FORMAT_ROUND(Double priceRequest){
        try {
            priceRequest = Utility.IS_NULL(priceRequest) ? 0.00 :priceRequest;

            decimalFormat.applyPattern(decimalFormatNumber);
            String price = decimalFormat.format(priceRequest);

            price = price.replace(thousands,"");
            price = price.trim();

            price = price.replace(decimal,".");
            price = price.trim();

            return Double.parseDouble(price);
        }catch (ExceptionInInitializerError error){
            return 0.0;
        }catch (NullPointerException error){
            return 0.00;
        }catch (Exception error){
            return  0.00;
        }
    }
    /**
     * Uses its own US formatter with one decimal and HALF_UP, so it does not depend on
     * setDecimalFormatNumber. The local variable hides the shared decimalFormat, which stays
     * unchanged. For example, 1234.56 gives "1,234.6" and then 1234.6.
     */
    public static Double NUMBER_FORMAT_ROUND_OFF(Double priceRequest){
        try {
            NumberFormat instance = NumberFormat.getNumberInstance(Locale.US);
            instance.setRoundingMode(RoundingMode.HALF_UP);
            DecimalFormat decimalFormat = (DecimalFormat) instance;
            priceRequest = Utility.IS_NULL(priceRequest) ? 0.00 :priceRequest;

            decimalFormat.applyPattern("###,##0.0");
            String price = decimalFormat.format(priceRequest);

            price = price.replace(",","");
            price = price.trim();

            return Double.parseDouble(price);
        }catch (ExceptionInInitializerError error){
            return 0.0;
        }catch (NullPointerException error){
            return 0.00;
        }catch (Exception error){
            return  0.00;
        }
    }
    /**
     * Formats a Double with the stored pattern, treating null as zero.
     */
    public static String NUMBER_FORMAT(Double amount){
        try {
            amount = Utility.IS_NULL(amount) ? 0.00 :amount;
            decimalFormat.applyPattern(decimalFormatNumber);
            return decimalFormat.format(amount);
        }catch (ExceptionInInitializerError | Exception error){
            return  "";
        }
    }
    /**
     * Puts the no-decimal pattern on the shared formatter, which is why every other method applies
     * its own pattern again first. With HALF_UP, 2.5 gives "3".
     */
    public static String NUMBER_FORMAT_0(Double amount){
        try {
            amount = Utility.IS_NULL(amount) ? 0.00 :amount;
            decimalFormat.applyPattern("###,##0");
            return decimalFormat.format(amount);
        }catch (ExceptionInInitializerError | Exception error){
            return  "";
        }
    }
    /**
     * Formats an int with the stored pattern and the configured separators.
     */
    public static String NUMBER_FORMAT(int number){
        try {
            decimalFormat.applyPattern(decimalFormatNumber);
            return decimalFormat.format(number);
        }catch (ExceptionInInitializerError | Exception error){
            return  "";
        }
    }

    /**
     * Uses the configured layout with Locale.US, or dd-MM-yyyy when pattern() is empty.
     */
    public static String GET_DATE_FORMAT_LA(Date date) {
        try {
            if(date==null)return "";
            return Utility.IS_EMPTY_OR_NULL(pattern()) ? dateFormatLa.format(date):new SimpleDateFormat(pattern(),Locale.US).format(date);
        }catch (ExceptionInInitializerError | NoClassDefFoundError |Exception error){
            return  "";
        }
    }

    /**
     * Parses with the configured layout, or yyyy-MM-dd when it is empty. Only ParseException
     * becomes null, so other exceptions, including one from a null string, reach the caller.
     */
    public static Date GET_DATE_SHORT(String date) {
        try {
            return Utility.IS_EMPTY_OR_NULL(pattern()) ? dateFormatUS_short.parse(date):new SimpleDateFormat(pattern(),Locale.US).parse(date);
        }catch (ParseException error){
            error.printStackTrace();
            return null;
        }
    }
    /**
     * Parses the configured date-time layout, or the fixed yyyy-MM-dd HH:mm:ss layout. Every
     * exception gives null.
     */
    public static Date GET_DATE_24(String date) {
        try {
            return Utility.IS_EMPTY_OR_NULL(patternDateTime()) ? dateFormatUS_24.parse(date):new SimpleDateFormat(patternDateTime(),Locale.US).parse(date);
        }catch (ParseException error){
            error.printStackTrace();
            return null;
        }catch (Exception error){
            return null;
        }
    }
    /**
     * Null or empty text gives null. Text that fails the full date-time layout gets a second try
     * as yyyy-MM-dd, so both "yyyy-MM-dd HH:mm:ss" and date-only text are accepted.
     */
    public static Date GET_DATE_24_ADAPTER(String date) {
        try {
            return Utility.IS_EMPTY_OR_NULL(date) ? null : dateFormatUS_24.parse(date);
        }catch (ParseException error){
            // Retry as a date without time
            try {
                return Utility.IS_EMPTY_OR_NULL(date) ? null : dateFormatUS_short.parse(date);
            } catch (ParseException e) {
                // The stack trace printed is the first, date-time parse error, not the error from
                // the date-only retry.
                error.printStackTrace();
                return null;
            }catch (Exception error2){
                return null;
            }
        }catch (Exception error){
            return null;
        }
    }
    /**
     * Null, an unparsable string and any other failure all return null.
     */
    public static Date GET_DATE_LA(String date) {
        try {
            if(date==null)return null;

            // This parses a date without a time, using the configured pattern or
            // "dd-MM-yyyy".
            return Utility.IS_EMPTY_OR_NULL(pattern()) ? dateFormatLa.parse(date):new SimpleDateFormat(pattern(),Locale.US).parse(date);
        }catch (ExceptionInInitializerError | NoClassDefFoundError |Exception error){
            return  null;
        }

    }
    /**
     * Parses the configured 12-hour date-time layout. Only ParseException is caught and turned
     * into null.
     */
    public static Date GET_DATE_12(String date) {
        try {
            return Utility.IS_EMPTY_OR_NULL(patternDateTimeA()) ? dateFormatUS_12.parse(date):new SimpleDateFormat(patternDateTimeA(),Locale.US).parse(date);
        }catch (ParseException error){
            error.printStackTrace();
            return null;
        }
    }

    /**
     * Starts from the current moment and adds months through the deprecated Date.setMonth. The
     * result rolls over years, so adding 2 to the twelfth month lands in the second month of the
     * next year. A negative value moves back.
     */
    public static Date GET_DUE_DATE_BY_MOUTH(int mouth) {
        Date date = Calendar.getInstance().getTime();
        date.setMonth(date.getMonth()+mouth);
        return date;
    }
    /**
     * Copies the year, month, day and time fields of date into a fresh Date and then shifts it by
     * the given minutes. A null date throws NullPointerException, which is not caught.
     */
    public static Date GET_DATE_BY_MINUTES(Date date,int minutes) {
        Date date2 = new Date();

        // Setting the day to 1 first stops setMonth from rolling into the following month when
        // today's day, such as 31, is later than the target month's last day.
        date2.setDate(1);
        date2.setYear(date.getYear());
        date2.setMonth(date.getMonth());
        date2.setDate(date.getDate());

        date2.setHours(date.getHours());
        date2.setMinutes(date.getMinutes());
        date2.setSeconds(date.getSeconds());

        // setMinutes accepts values out of range: 50 + 20 = 70 gives 10 minutes into the next
        // hour, and the hour and day carry forward as needed.
        date2.setMinutes(date.getMinutes()+minutes);
        return date2;
    }
    /**
     * Adds months to now like GET_DUE_DATE_BY_MOUTH, then returns fixed yyyy-MM-dd HH:mm:ss text
     * whatever the setting says.
     */
    public static String GET_DUE_DATE_BY_MOUTH_DB(int mouth) {
        Date date = Calendar.getInstance().getTime();
        date.setMonth(date.getMonth()+mouth);
        return dateFormatUS_24.format(date);
    }
    /**
     * The eight-zero pattern has no grouping, so the result is plain zero-padded digits with no
     * separators.
     */
    public static String INVOICE_FORMAT(int number){
        try {
            invoiceFormat.applyPattern(invoiceFormatNumber);
            return invoiceFormat.format(number);
        }catch (ExceptionInInitializerError error){
            return getLocalCurrency();
        }catch (NullPointerException error){
            return getLocalCurrency();
        }catch (Exception error) {
            return getLocalCurrency();
        }
    }

    /**
     * Turns the setting's tokens into SimpleDateFormat letters: "m" becomes "MM", "d" becomes "dd"
     * and "Y" becomes "yyyy", so "d/m/Y" becomes "dd/MM/yyyy". Lowercase "y" is left as it is. If
     * the lookup throws, it returns "" so callers use their fixed layouts.
     */
    private static String pattern() {
        try {
            return GlobalContext.getInstance().getSetting().getDate_format().replace("m","MM").replace("d","dd").replace("Y","yyyy");
        }catch (Exception error){
            return  "";
        }

    }

    /**
     * Adds " HH:mm:ss" to the converted layout, so "d/m/Y" becomes "dd/MM/yyyy HH:mm:ss". An empty
     * setting still gives " HH:mm:ss", not "".
     */
    private static String patternDateTime() {
        try {
            return GlobalContext.getInstance().getSetting().getDate_format().replace("m","MM").replace("d","dd").replace("Y","yyyy")+" HH:mm:ss";
        }catch (Exception error){
            return  "";
        }

    }

    /**
     * Adds " hh:mm:ss a" for 12-hour output with an AM/PM marker, for example "dd/MM/yyyy hh:mm:ss
     * a".
     */
    private static String patternDateTimeA() {
        try {
            return GlobalContext.getInstance().getSetting().getDate_format().replace("m","MM").replace("d","dd").replace("Y","yyyy")+" hh:mm:ss a";
        }catch (Exception error){
            return  "";
        }

    }
}
