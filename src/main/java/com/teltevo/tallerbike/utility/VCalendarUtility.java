/*
 * Builds a vCalendar 1.0 event text from start and end dates, a description, a location and a
 * summary. getScript moves both dates to UTC using the default time zone's offset at each date and
 * derives two alarms from them. It quoted-printable encodes the three text fields and fills them,
 * with a short zone label, into a fixed template.
 */
package com.teltevo.tallerbike.utility;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.TimeZone;

public class VCalendarUtility {

    private Date start; //DATETIME START
    private Date end;   //DATETIME END
    private String description;
    private String location;
    private String summany;
    /**
     * Seventeen %s slots in fixed order: TZ, COMPLETED date and time, DTSTART, DTEND, description,
     * location, summary, then two AALARM date-and-time pairs. getScript's arguments must follow
     * this order exactly.
     */
    private final String script = "BEGIN:VCALENDAR\n" +
            "VERSION:1.0\n" +
            "TZ:%s\n" +
            "BEGIN:VEVENT\n" +
            "COMPLETED:%sT%sZ\n" +
            "DTSTART:%sT%sZ\n" +
            "CLASS:PUBLIC\n" +
            "DTEND:%sT%sZ\n" +
            "DESCRIPTION;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:%s\n" +
            "LOCATION;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:%s\n" +
            "SUMMARY;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:%s\n" +
            "STATUS:CONFIRMED\n" +
            "AALARM:%sT%sZ;;;\n" +
            "AALARM:%sT%sZ;;;\n" +
            "EVENTCALENDARTYPE:SOLAR\n" +
            "END:VEVENT\n" +
            "END:VCALENDAR";

    /**
     * End comes before start in the parameter list, so callers must pass them in that order.
     */
    public VCalendarUtility(Date end, Date start, String description, String location, String summary) {

        this.end = end;
        this.start = start;
        this.description = description;
        this.location = location;
        summany = summary;
    }

    public String getScript(){
        // Each date is shifted by the negated zone offset at that date, for example +360 minutes
        // at UTC-6, so local times match the "Z" (UTC) suffix in the template.
        Date startDate = PatternFormatUtility.GET_DATE_BY_MINUTES(this.start, this.getMin(this.start));
        Date endDate = PatternFormatUtility.GET_DATE_BY_MINUTES(this.end, this.getMin(this.end));

        // The first alarm is 120 minutes before the end and the second 24 × 60 = 1440 minutes, one
        // day, before the start; both are already in UTC.
        Date aalarm1 = PatternFormatUtility.GET_DATE_BY_MINUTES(endDate, -120);
        Date aalarm2 = PatternFormatUtility.GET_DATE_BY_MINUTES(startDate, (24*60) * -1);


        return String.format(script,

                this.getTimeZomeShort(),
                PatternFormatUtility.GET_DATE_FORMAT_VC(endDate),
                PatternFormatUtility.GET_DATE_TIME_FORMAT_VC(endDate),

                PatternFormatUtility.GET_DATE_FORMAT_VC(startDate),
                PatternFormatUtility.GET_DATE_TIME_FORMAT_VC(startDate),

                PatternFormatUtility.GET_DATE_FORMAT_VC(endDate),
                PatternFormatUtility.GET_DATE_TIME_FORMAT_VC(endDate),

                toQuotedPrintable(description.replace("\n", " ").trim()),
                toQuotedPrintable(location.replace("\n", " ").trim()),
                toQuotedPrintable(summany.replace("\n", " ").trim()),

                PatternFormatUtility.GET_DATE_FORMAT_VC(aalarm1),
                PatternFormatUtility.GET_DATE_TIME_FORMAT_VC(aalarm1),

                PatternFormatUtility.GET_DATE_FORMAT_VC(aalarm2),
                PatternFormatUtility.GET_DATE_TIME_FORMAT_VC(aalarm2));
    }

    /**
     * Uses the raw offset, which ignores daylight saving, unlike getMin. UTC-6 gives -360 minutes,
     * so h = -6 and min = 0, and the label is "-6:0" with no zero padding.
     */
    private String getTimeZomeShort(){
        String out;

        TimeZone tz = TimeZone.getDefault();
        int ofxMm = tz.getRawOffset();
        int time = ofxMm/(60 * 1000);

        int h = time/60;
        int min = time%60;

        out = String.format("%s:%s", h, min);

        return out;
    }

    /**
     * Returns the negated offset in minutes at the given date. UTC-6 is -360 minutes, so this
     * returns 360. Daylight saving time at that date is included.
     */
    private int getMin(Date date){
        TimeZone tz = TimeZone.getDefault();
        int ofxMm = tz.getOffset(date.getTime()) / (60 * 1000);

        int min = ofxMm;
        min = min * -1;

        return min;
    }

    /**
     * Bytes 33 to 126 other than '=' are kept, and so is the space; every other byte becomes "=XX"
     * in uppercase hex, so "a=b" becomes "a=3Db". Newlines are already turned into spaces by
     * getScript.
     */
    private static String toQuotedPrintable(String text){
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(Charset.forName("UTF-8"))) {
            // Java bytes are signed, so the mask maps them to 0–255; the byte -61 becomes 195 and
            // is written "=C3".
            int c = b & 0xFF;
            if ((c >= 33 && c <= 126 && c != '=') || c == ' ') {
                sb.append((char) c);
            } else {
                sb.append(String.format("=%02X", c));
            }
        }
        return sb.toString();
    }
}
