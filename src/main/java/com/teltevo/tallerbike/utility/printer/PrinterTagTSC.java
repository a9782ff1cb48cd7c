/*
 * Prints barcode labels on a TSC printer reached over the network. print picks a layout from the
 * device slug, and each layout opens port 9100 at the device's Ethernet IP, sends a SIZE command
 * and the settings from setSetting, then TEXT lines and barcodes as TSPL strings, then prints and
 * closes the port. The long layout has one label per row, the medium two side by side and the
 * small three, so the wider layouts divide the requested copies by the labels per row. sub_desc,
 * desc and sub_string pass through quoteText before being placed inside quoted TSPL strings.
 */
package com.teltevo.tallerbike.utility.printer;

import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.model.printer.PrinterDevice;
import com.example.tscdll.TscWifiActivity;

@SuppressWarnings("ALL")
public class PrinterTagTSC {
    /**
     * Used as the rotation of every TEXT command and barcode.
     */
    private static final int ROTATION = 0;
    private static final int HUMAN_READABLE = 1;
    /**
     * Symbology string passed to Tsc.barcode; in TSPL, "128" selects Code 128.
     */
    private static final String TYPE = "128";
    private static final int TIMEOUT = 5000;
    /**
     * The font name includes its quotes, because TEXT expects a quoted name.
     */
    private static final String FONT = "\"ROMAN.TTF\"";
    /**
     * Each setting is a full TSPL line ending in CR LF, sent as it is by setSetting.
     */
    private static final String SPEED = "SPEED 4\r\n";
    private static final String DENSITY = "DENSITY 12\r\n";
    private static final String CODE_PAGE = "CODEPAGE UTF-8\r\n";

    /**
     * An unknown slug prints nothing. When showPrice is true the large line shows desc and
     * sub_string joined by " - ", otherwise sub_string alone.
     */
    public static void print(PrinterDevice printerDevices, String sub_desc, String desc, String sub_string, String cadena, int count_tiquetes, boolean showPrice) {
        // Switching on a null slug throws NullPointerException.
        switch (printerDevices.getSlug()) {
            case "tag_long":
                printerLong(printerDevices.getEthernet_printer_ip(), sub_desc, desc, sub_string, cadena, count_tiquetes, showPrice);
                break;
            case "tag_medium":
                printerMedium(printerDevices.getEthernet_printer_ip(), sub_desc, desc, sub_string, cadena, count_tiquetes, showPrice);
                break;
            case "tag_small":
                printerSmall(printerDevices.getEthernet_printer_ip(), sub_desc, desc, sub_string, cadena, count_tiquetes, showPrice);
                break;
        }
    }

    /**
     * Prints one 100 x 50 mm label with the company name, phone, sub_desc, the price line and a
     * barcode of cadena; count_tiquetes goes unchanged to printlabel.
     */
    public static void printerLong(String ip, String sub_desc, String desc, String sub_string, String cadena, int count_tiquetes, boolean showPrice) {
        TscWifiActivity Tsc = new TscWifiActivity();
        Tsc.openport(ip, 9100, 50);

        Tsc.sendcommand("SIZE 100 mm, 50 mm\r\n");
        setSetting(Tsc);
        Tsc.sendcommand("TEXT 50,25," + FONT + "," + ROTATION + ",12,12, \"" + GlobalContext.getInstance().getCompany().getName() + "\"\r\n");
        Tsc.sendcommand("TEXT 50,70," + FONT + "," + ROTATION + ",10,10, \"Tel: " + GlobalContext.getInstance().getCompany().getMain_phone() + "\"\r\n");
        Tsc.sendcommand("TEXT 50,110," + FONT + "," + ROTATION + ",10,10, \"" + quoteText(sub_desc) + "\"\r\n");
        if (showPrice) {
            Tsc.sendcommand("TEXT 50,150," + FONT + "," + ROTATION + ",12,12, \"" + quoteText(desc) + " - " + quoteText(sub_string) + "\"\r\n");
        } else {
            Tsc.sendcommand("TEXT 50,150," + FONT + "," + ROTATION + ",12,12, \"" + quoteText(sub_string) + "\"\r\n");
        }
        Tsc.barcode(50, 190, TYPE, 100, HUMAN_READABLE, ROTATION, 3, 3, cadena);
        Tsc.printlabel(count_tiquetes, 1);
        Tsc.closeport(TIMEOUT);
    }

    /**
     * Prints a 100 x 25 mm row of two identical labels, the left one at x 0 and the right one at x
     * 425 (barcode at 420). Each carries the name, phone, sub_desc, price line and barcode.
     */
    public static void printerMedium(String ip, String sub_desc, String desc, String sub_string, String cadena, int count_tiquetes, boolean showPrice) {
        TscWifiActivity Tsc = new TscWifiActivity();
        Tsc.openport(ip, 9100, 50);

        Tsc.sendcommand("SIZE 100 mm, 25 mm\r\n");
        setSetting(Tsc);
        Tsc.sendcommand("TEXT 0,10," + FONT + "," + ROTATION + ",6,6, \"" + GlobalContext.getInstance().getCompany().getName() + "\"\r\n");
        Tsc.sendcommand("TEXT 425,10," + FONT + "," + ROTATION + ",6,6, \"" + GlobalContext.getInstance().getCompany().getName() + "\"\r\n");
        Tsc.sendcommand("TEXT 0,35," + FONT + "," + ROTATION + ",6,6, \"Tel: " + GlobalContext.getInstance().getCompany().getMain_phone() + "\"\r\n");
        Tsc.sendcommand("TEXT 425,35," + FONT + "," + ROTATION + ",6,6, \"Tel: " + GlobalContext.getInstance().getCompany().getMain_phone() + "\"\r\n");
        Tsc.sendcommand("TEXT 0,60," + FONT + "," + ROTATION + ",6,6, \"" + quoteText(sub_desc) + "\"\r\n");
        Tsc.sendcommand("TEXT 425,60," + FONT + "," + ROTATION + ",6,6, \"" + quoteText(sub_desc) + "\"\r\n");
        if (showPrice) {
            Tsc.sendcommand("TEXT 0,85," + FONT + "," + ROTATION + ",8,8, \"" + quoteText(desc) + " - " + quoteText(sub_string) + "\"\r\n");
            Tsc.sendcommand("TEXT 425,85," + FONT + "," + ROTATION + ",8,8, \"" + quoteText(desc) + " - " + quoteText(sub_string) + "\"\r\n");
        } else {
            Tsc.sendcommand("TEXT 0,85," + FONT + "," + ROTATION + ",8,8, \"" + quoteText(sub_string) + "\"\r\n");
            Tsc.sendcommand("TEXT 425,85," + FONT + "," + ROTATION + ",8,8, \"" + quoteText(sub_string) + "\"\r\n");
        }
        Tsc.barcode(0, 110, TYPE, 50, HUMAN_READABLE, ROTATION, 2, 2, cadena);
        Tsc.barcode(420, 110, TYPE, 50, HUMAN_READABLE, ROTATION, 2, 2, cadena);
        // With two labels per row, the row count rounds up: 5 copies give (5 + 1) / 2 = 3 rows,
        // which print 6 labels.
        Tsc.printlabel((count_tiquetes + 1) / 2, 1);
        Tsc.closeport(TIMEOUT);
    }

    /**
     * Prints a 100 x 10 mm row of three identical labels at x 10, 290 and 570, each with only the
     * price line and a small barcode.
     */
    public static void printerSmall(String ip, String sub_desc, String desc, String sub_string, String cadena, int count_tiquetes, boolean showPrice) {
        TscWifiActivity Tsc = new TscWifiActivity();
        Tsc.openport(ip, 9100, 50);

        Tsc.sendcommand("SIZE 100 mm, 10 mm\r\n");
        setSetting(Tsc);
        if (showPrice) {
            Tsc.sendcommand("TEXT 10,8," + FONT + "," + ROTATION + ",6,6, \"" + quoteText(desc) + " - " + quoteText(sub_string) + "\"\r\n");
            Tsc.sendcommand("TEXT 290,8," + FONT + "," + ROTATION + ",6,6, \"" + quoteText(desc) + " - " + quoteText(sub_string) + "\"\r\n");
            Tsc.sendcommand("TEXT 570,8," + FONT + "," + ROTATION + ",6,6, \"" + quoteText(desc) + " - " + quoteText(sub_string) + "\"\r\n");
        } else {
            Tsc.sendcommand("TEXT 10,8," + FONT + "," + ROTATION + ",6,6, \"" + quoteText(sub_string) + "\"\r\n");
            Tsc.sendcommand("TEXT 290,8," + FONT + "," + ROTATION + ",6,6, \"" + quoteText(sub_string) + "\"\r\n");
            Tsc.sendcommand("TEXT 570,8," + FONT + "," + ROTATION + ",6,6, \"" + quoteText(sub_string) + "\"\r\n");
        }
        Tsc.barcode(10, 27, TYPE, 27, HUMAN_READABLE, ROTATION, 1, 1, cadena);
        Tsc.barcode(290, 27, TYPE, 27, HUMAN_READABLE, ROTATION, 1, 1, cadena);
        Tsc.barcode(570, 27, TYPE, 27, HUMAN_READABLE, ROTATION, 1, 1, cadena);
        // With three labels per row, the row count rounds up: 7 copies give (7 + 2) / 3 = 3 rows,
        // which print 9 labels.
        Tsc.printlabel((count_tiquetes + 2) / 3, 1);
        Tsc.closeport(TIMEOUT);
    }

    /**
     * Every layout calls this right after SIZE and before any TEXT. It clears the label buffer,
     * then sets speed, density and the UTF-8 code page, so the commands that follow use these
     * settings.
     */
    private static void setSetting(TscWifiActivity Tsc){
        Tsc.clearbuffer();
        Tsc.sendcommand(SPEED);
        Tsc.sendcommand(DENSITY);
        Tsc.sendcommand(CODE_PAGE);
    }

    /**
     * A null text becomes the string "null" through String.valueOf.
     */
    private static String quoteText(String text) {
        // TSPL writes a double quote inside a quoted string as \["]
        return String.valueOf(text).replace("\"", "\\[\"]");
    }
}
