/*
 * Writes receipt output to a printer through one OutputStream, sending command byte sequences from
 * PrinterCommands ahead of text and image bytes. The column methods cut texts into fixed-width
 * cells, join them into one table string and hand it to printText at the small size. printCustom
 * sets size and alignment and word-wraps through newLine, taking the line width from the length
 * field it sets for each size. Text sent by printCustom, printText(msg, key) and str_pad first
 * passes through normalize, which swaps accented letters for plain ASCII ones. size_paper picks
 * narrow widths when 1 and wider ones otherwise, and closeSocket ends use of the stream by setting
 * os to null.
 */
package com.teltevo.tallerbike.utility.printer;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.teltevo.tallerbike.config.printer.PrinterCommands;
import com.teltevo.tallerbike.utility.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

@SuppressWarnings("ALL")
public class PrintUtility {
    /**
     * Every command, text and image byte goes to this stream; it is set by the constructor and
     * nulled by closeSocket.
     */
    private OutputStream os;
    /**
     * Prefix that newLine puts in front of the first line and every wrapped line.
     */
    private String paddingStart;
    /**
     * A string that newLine returns untouched, without padding or wrapping.
     */
    private String linePrint = "";
    /**
     * Characters per line for newLine, set by printCustom from the size and the paper; it starts
     * at 0 and keeps its last value when printCustom gets a size outside 0 to 3.
     */
    private int length;
    /**
     * 1 selects the narrow column widths and line lengths; any other value selects the wider ones.
     */
    private int size_paper;
    /**
     * Only closed, in closeSocket; no bytes are written to it here, only to os.
     */
    private BluetoothSocket bluetoothSocket;
    /**
     * Closed last by closeSocket and then set to null.
     */
    private Socket clientSocket;
    /**
     * Used only by printPhoto(int) to load a drawable resource.
     */
    private Context context;

    /**
     * Only stores its arguments; os must already be open because the print methods write to it
     * without checks.
     */
    public PrintUtility(int size_paper, OutputStream os, String paddingStart, String linePrint, BluetoothSocket bluetoothSocket, Socket clientSocket, Context context) {
        this.size_paper = size_paper;
        this.os = os;
        this.paddingStart = paddingStart;
        this.linePrint = linePrint;
        this.bluetoothSocket = bluetoothSocket;
        this.clientSocket = clientSocket;
        this.context = context;
    }

    /**
     * Prints two right-aligned columns, both 20 characters wide when size_paper is 1 and 30
     * otherwise. A text longer than the width is cut into width-sized slices on successive rows,
     * and a shorter remainder is padded on the left. For example, on narrow paper "Total" becomes
     * 15 spaces followed by "Total".
     */
    public void colunm(String text1, String text2) {
        String text = "";
        int orilen1 = 0;
        int orilen2 = 0;
        if (size_paper == 1) {
            orilen1 = 20;
            orilen2 = 40;
            text = "                    ";
        } else {
            orilen1 = 30;
            orilen2 = 60;
            text = "                              ";
        }
        // The row count comes from the longer text. For example, 25 and 30 chars on narrow paper
        // give (30 - 1) / 20 + 1 = 2 rows.
        String[][] data = new String[((Math.max(text1.length(), text2.length()) - 1) / orilen1) + 1][2];
        // Two empty texts still give one row, because (0 - 1) / width truncates to 0 in Java, so
        // the loop fills blank cells.
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[0].length; j++) {
                // Each cell starts as a blank of the full width, and that blank's length sets how
                // much left padding the remainder gets.
                data[i][j] = text;
                if (j == 0) {
                    if (text1.length() >= orilen1) {
                        data[i][j] = text1.substring(0, orilen1);
                        // The used slice is removed so the next row continues the text. Once the
                        // remainder is placed the text becomes empty, so later rows get all-space
                        // cells.
                        text1 = text1.substring(orilen1);
                    } else {
                        int spacelen = data[i][j].length() - text1.length();
                        data[i][j] = new String(new char[spacelen]).replace("\0", " ") + text1;
                        text1 = "";
                    }
                } else {
                    if (text2.length() >= orilen1) {
                        data[i][j] = text2.substring(0, orilen1);
                        text2 = text2.substring(orilen1);
                    } else {
                        int spacelen = data[i][j].length() - text2.length();
                        data[i][j] = new String(new char[spacelen]).replace("\0", " ") + text2;
                        text2 = "";
                    }
                }
            }
        }

        // Each cell gets one leading space, and rows are joined by a newline with none at the end,
        // since printText adds the line feed. On narrow paper each row is 2 * (1 + 20) = 42
        // characters.
        String table = "";
        for (int i=0;i<data.length;i++) {
            for(int j=0;j<data[0].length;j++) {
                table += " "+data[i][j];
            }
            if(i != (data.length-1)) {
                table += "\n";
            }
        }
        printText(table, (byte) 0);
    }

    /**
     * Prints a left-aligned label column beside a wider left-aligned value column, 10 and 30
     * characters wide when size_paper is 1 and 15 and 45 otherwise. Unlike colunm, remainders are
     * padded on the right.
     */
    public void colunmLeft(String text1, String text2) {
        String[][] data;
        int orilen1 = 0;
        int orilen2 = 0;
        int orilen3 = 0;
        String text = "";
        String text3 = "";
        if (size_paper == 1) {
            orilen1 = 10;
            orilen2 = 30;
            orilen3 = 40;
            text = "          ";
            text3 = "                              ";
        } else {
            orilen1 = 15;
            orilen2 = 45;
            orilen3 = 60;
            text = "               ";
            text3 = "                                             ";
        }
        // The row count comes from whichever text needs more slices at its own width. For example,
        // on narrow paper 12 and 35 characters give max(11 / 10, 34 / 30) + 1 = 2 rows.
        data = new String[Math.max((text1.length() - 1) / orilen1, (text2.length() - 1) / orilen2) + 1][2];
        int spacelen;
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[0].length; j++) {
                switch (j) {
                    case 0:
                        // A blank the width of the first column; its length decides the right
                        // padding of the remainder.
                        data[i][j] = text;
                        if (text1.length() >= orilen1) {
                            data[i][j] = text1.substring(0, orilen1);
                            text1 = text1.substring(orilen1);
                        } else {
                            spacelen = data[i][j].length() - text1.length();
                            data[i][j] = text1 + new String(new char[spacelen]).replace("\0", " ");
                            text1 = "";
                        }
                        break;
                    default:

                        // The second column uses its own wider blank and slice width.
                        data[i][j] = text3;
                        if (text2.length() >= orilen2) {
                            data[i][j] = text2.substring(0, orilen2);
                            text2 = text2.substring(orilen2);
                        } else {
                            spacelen = data[i][j].length() - text2.length();
                            data[i][j] = text2 + new String(new char[spacelen]).replace("\0", " ");
                            text2 = "";
                        }
                        break;
                }
            }
        }

        // Joined as in colunm: one space before each cell and a newline only between rows.
        String table = "";
        for (int i=0;i<data.length;i++) {
            for(int j=0;j<data[0].length;j++) {
                table += " "+data[i][j];
            }
            if(i != (data.length-1)) {
                table += "\n";
            }
        }
        printText(table, (byte) 0);
    }

    /**
     * Three right-aligned columns, each 13 characters wide on narrow paper and 20 otherwise, cut
     * and padded as in the two-column colunm.
     */
    public void colunm(String text1, String text2, String text3) {
        String[][] data;
        int orilen1 = 0;
        int orilen2 = 0;
        String text = "";
        if (size_paper == 1) {
            orilen1 = 13;
            orilen2 = 40;
            text = "             ";
        } else {
            orilen1 = 20;
            orilen2 = 60;
            text = "                    ";
        }
        // The longest of the three texts sets the row count; for example, 30 characters at width
        // 13 give 29 / 13 + 1 = 3 rows.
        data = new String[((Math.max(Math.max(text1.length(), text2.length()), text3.length()) - 1) / orilen1) + 1][3];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[0].length; j++) {
                data[i][j] = text;
                if (j == 0) {
                    if (text1.length() >= orilen1) {
                        data[i][j] = text1.substring(0, orilen1);
                        text1 = text1.substring(orilen1);
                    } else {
                        int spacelen = data[i][j].length() - text1.length();
                        data[i][j] = new String(new char[spacelen]).replace("\0", " ") + text1;
                        text1 = "";
                    }
                } else if (j == 1) {
                    if (text2.length() >= orilen1) {
                        data[i][j] = text2.substring(0, orilen1);
                        text2 = text2.substring(orilen1);
                    } else {
                        int spacelen = data[i][j].length() - text2.length();
                        data[i][j] = new String(new char[spacelen]).replace("\0", " ") + text2;
                        text2 = "";
                    }
                } else {
                    if (text3.length() >= orilen1) {
                        data[i][j] = text3.substring(0, orilen1);
                        text3 = text3.substring(orilen1);
                    } else {
                        int spacelen = data[i][j].length() - text3.length();
                        data[i][j] = new String(new char[spacelen]).replace("\0", " ") + text3;
                        text3 = "";
                    }
                }
            }
        }

        String table = "";
        for (int i=0;i<data.length;i++) {
            for(int j=0;j<data[0].length;j++) {
                table += " "+data[i][j];
            }
            if(i != (data.length-1)) {
                table += "\n";
            }
        }
        printText(table, (byte) 0);
    }

    /**
     * Four right-aligned columns of 9 characters on narrow paper and 15 otherwise, filled like the
     * other colunm overloads.
     */
    public void colunm(String text1, String text2, String text3, String text4) {
        String[][] data;
        int orilen1 = 0;
        int orilen2 = 0;
        String text = "";
        if (size_paper == 1) {
            orilen1 = 9;
            orilen2 = 40;
            text = "         ";
        } else {
            orilen1 = 15;
            orilen2 = 60;
            text = "               ";
        }
        // The longest of the four texts sets the row count.
        data = new String[((Math.max(Math.max(text1.length(), text2.length()), Math.max(text3.length(), text4.length())) - 1) / orilen1) + 1][4];
        int spacelen;
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[0].length; j++) {
                data[i][j] = text;
                if (j == 0) {
                    if (text1.length() >= orilen1) {
                        data[i][j] = text1.substring(0, orilen1);
                        text1 = text1.substring(orilen1);
                    } else {
                        spacelen = data[i][j].length() - text1.length();
                        data[i][j] = new String(new char[spacelen]).replace("\0", " ") + text1;
                        text1 = "";
                    }
                } else if (j == 1) {
                    if (text2.length() >= orilen1) {
                        data[i][j] = text2.substring(0, orilen1);
                        text2 = text2.substring(orilen1);
                    } else {
                        spacelen = data[i][j].length() - text2.length();
                        data[i][j] = new String(new char[spacelen]).replace("\0", " ") + text2;
                        text2 = "";
                    }
                } else if (j == 2) {
                    if (text3.length() >= orilen1) {
                        data[i][j] = text3.substring(0, orilen1);
                        text3 = text3.substring(orilen1);
                    } else {
                        spacelen = data[i][j].length() - text3.length();
                        data[i][j] = new String(new char[spacelen]).replace("\0", " ") + text3;
                        text3 = "";
                    }
                } else {
                    if (text4.length() >= orilen1) {
                        data[i][j] = text4.substring(0, orilen1);
                        text4 = text4.substring(orilen1);
                    } else {
                        spacelen = data[i][j].length() - text4.length();
                        data[i][j] = new String(new char[spacelen]).replace("\0", " ") + text4;
                        text4 = "";
                    }
                }
            }
        }

        String table = "";
        for (int i=0;i<data.length;i++) {
            for(int j=0;j<data[0].length;j++) {
                table += " "+data[i][j];
            }
            if(i != (data.length-1)) {
                table += "\n";
            }
        }
        printText(table, (byte) 0);
    }

    /**
     * Decodes a drawable resource and prints it centered, then feeds; a resource that decodes to
     * no bitmap prints nothing. Any exception, including a RuntimeException from printNewLine, is
     * only logged, whereas the text methods rethrow.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), img);
            if(bmp!=null){
                // DecodeBitmapUtils turns the bitmap into image command bytes, which are written
                // after the two alignment commands.
                byte[] command = DecodeBitmapUtils.decodeBitmap(bmp);
                os.write(PrinterCommands.ESC_ALIGN_CENTER);
                os.write(PrinterCommands.ESC_HORIZONTAL_CENTERS);
                os.write(command);
                printNewLine();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Prints an already loaded bitmap, centered, between two feeds; null prints nothing, and
     * exceptions are only logged.
     */
    public void printPhoto(Bitmap bmp){
        try {
            if(bmp!=null){
                byte[] command = DecodeBitmapUtils.decodeBitmap(bmp);
                printNewLine();
                os.write(PrinterCommands.ESC_ALIGN_CENTER);
                os.write(command);
                printNewLine();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Prints msg in one of four sizes (0 to 3) and one of three alignments (0 left, 1 center, 2
     * right), word-wrapped to the line length for that size and paper. For example, size 1 on
     * narrow paper wraps at 32 characters. Values outside these ranges send no command for that
     * setting, so the printer keeps its earlier size or alignment.
     */
    public void printCustom(String msg, byte size, byte align) {

        try {
            switch (size) {
                case 0:
                    os.write(PrinterCommands.SIZE_SMALL);
                    length = size_paper==1?41: 63;
                    break;
                case 1:
                    os.write(PrinterCommands.SIZE_MEDIUN);
                    length = size_paper==1?32: 44;
                    break;
                case 2:
                    os.write(PrinterCommands.SIZE_LARGE);
                    length = size_paper==1?14: 23;
                    break;
                case 3:
                    os.write(PrinterCommands.SIZE_EXTRA_LARGE);
                    length = size_paper==1?30: 46;
                    break;
            }

            switch (align) {
                case 0:
                    os.write(PrinterCommands.ESC_ALIGN_LEFT);
                    break;
                case 1:
                    os.write(PrinterCommands.ESC_ALIGN_CENTER);
                    break;
                case 2:
                    os.write(PrinterCommands.ESC_ALIGN_RIGHT);
                    break;
            }
            // Normalization runs before wrapping, so the length is measured on the replaced
            // characters. getBytes encodes with the platform default charset.
            os.write(newLine(normalize(msg), length).getBytes());
            os.write(PrinterCommands.LF);
        } catch (IOException e) {
            e.printStackTrace();
            // Write failures are rethrown unchecked, so the caller stops at the first failed
            // write.
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the size from key like printCustom, but always aligns left and never wraps.
     */
    public void printText(String msg, byte key) {
        try {
            // Print normal text
            switch (key) {
                case 0:
                    os.write(PrinterCommands.SIZE_SMALL);
                    break;
                case 1:
                    os.write(PrinterCommands.SIZE_MEDIUN);
                    break;
                case 2:
                    os.write(PrinterCommands.SIZE_LARGE);
                    break;
                case 3:
                    os.write(PrinterCommands.SIZE_EXTRA_LARGE);
                    break;
            }
            os.write(PrinterCommands.ESC_ALIGN_LEFT);
            os.write(normalize(msg).getBytes());
            os.write(PrinterCommands.LF);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes msg as raw bytes with no size, alignment or normalize step, so it prints with
     * whatever settings earlier calls left and keeps accented letters as they are.
     */
    public void printText(String msg) {
        try {
            // Print normal text
            os.write(msg.getBytes());
            os.write(PrinterCommands.LF);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * printPhoto also calls this after an image.
     */
    public void printNewLine() {
        try {
            os.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Cuts the paper, then sends left alignment, a line feed, the small size, INIT and ESC, in
     * that order, so the next job starts from these settings.
     */
    public void printNewLineAndCut() {
        try {
            os.write(PrinterCommands.FEED_PAPER_AND_CUT);
            os.write(PrinterCommands.ESC_ALIGN_LEFT);
            os.write(PrinterCommands.LF);
            os.write(PrinterCommands.SIZE_SMALL);
            os.write(PrinterCommands.INIT);
            os.write(PrinterCommands.ESC);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public void printCut() {
        try {
            os.write(PrinterCommands.FEED_PAPER_AND_CUT);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public void printResetCommand() {
        try {
            os.write(PrinterCommands.ESC);
            os.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Closes the Bluetooth socket, then flushes and closes the stream, then closes the network
     * socket. An IOException at any step ends the method silently, skipping the later steps and
     * leaving os and clientSocket set. On success both are null, while bluetoothSocket keeps its
     * closed reference.
     */
    public void closeSocket() {
        try {
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
            if (os != null) {
                os.flush();
                os.close();
            }
            if (clientSocket != null) {
                clientSocket.close();
            }
            os = null;
            clientSocket = null;
        } catch (IOException ex) {
        }
    }

    /**
     * Swaps each letter in strOrigin for the letter at the same index in strReplace, so "Canción"
     * becomes "Cancion". Both strings hold 46 characters and must stay aligned. Other characters
     * pass through unchanged, and a null input throws NullPointerException.
     */
    public String normalize(String in) {
        String strOrigin = "ÃÀÁÄÂÈÉËÊÌÍÏÎÒÓÖÔÙÚÜÛãàáäâèéëêìíïîòóöôùúüûÑñÇç";
        String strReplace = "AAAAAEEEEIIIIOOOOUUUUaaaaaeeeeiiiioooouuuuNnCc";
        String strNormalize = in;
        for (int i = 0; i < strOrigin.length(); i++) {
            strNormalize = strNormalize.replace(strOrigin.charAt(i), strReplace.charAt(i));
        }

        return strNormalize;
    }

    /**
     * Downloads and decodes an image from url. A malformed URL, an I/O failure or data that
     * BitmapFactory cannot decode gives null, and try-with-resources closes the stream on every
     * path.
     */
    public Bitmap decodeLogo(String url) {
        try {
            try (InputStream in = new URL(url).openConnection().getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Word-wraps str to lenthSpace characters and never splits a word. For example, with an empty
     * paddingStart and lenthSpace 10, "hola mundo grande" gives " hola mundo" on the first line
     * and "grande" on the second.
     */
    public String newLine(String str, int lenthSpace) {
        if(str.equals(linePrint)) return str;

        // The trailing space makes the last loop step flush the final word.
        str = paddingStart + str.trim() + " ";
        // completed lines
        String auxiliar = "";
        String word = "";
        // line being filled
        String strNew = "";
        for(int i=0; i < str.length(); i++){
            if (str.charAt(i) != ' ') {
                word += str.charAt(i);
            }else{
                // The width test counts paddingStart, the current line and the word, but not the
                // space that joins them.
                int lenth1 = (paddingStart + strNew + word).length();
                if (lenth1 > lenthSpace) {
                    // On overflow the current line is completed, and the word starts the next line
                    // after a newline and paddingStart.
                    auxiliar += strNew + "\n" + paddingStart;
                } else {
                    // When the word fits, it is joined to the current line; the first word gets a
                    // leading space because strNew starts empty.
                    word = strNew + " " + word;
                }
                strNew = word;
                word = "";
            }
        }
        return auxiliar + strNew;
    }

    /**
     * Rounds the length up to a multiple of padSize, so 7 with padSize 5 gives (6 / 5 + 1) * 5 =
     * 10. An empty string gives padSize, and a padSize of 0 throws ArithmeticException.
     */
    private int getPadLength(String str, int padSize) {
        int length = str.length();
        return padSize * ((length - 1) / padSize + 1);
    }

    /**
     * Pads the normalized, trimmed str with padStr up to the padded length of the untrimmed
     * string. Key 1 pads on the left, key 2 and any other key on the right, and key 3 alternates,
     * starting on the left. For example, "abc" with padSize 5 and key 3 becomes " abc" and then "
     * abc ", stopping at 5. A padStr longer than one character can overshoot the target, since the
     * loop only stops once the target is reached.
     */
    public String str_pad(String str, int padSize, String padStr, byte key) {
        str = normalize(str);
        int lenth = getPadLength(str, padSize);
        String builder = str.trim();
        // When Utility.IS_EMPTY_OR_NULL is true for padStr, a single space is used instead.
        if(Utility.IS_EMPTY_OR_NULL(padStr)){
            padStr = " ";
        }

        switch (key) {
            case 1: {
                while (builder.length() < lenth) {
                    builder = padStr + builder;
                }
                break;
            }
            case 2: {
                while (builder.length() < lenth) {
                    builder = builder + padStr;
                }
                break;
            }
            case 3: {
                int i = 0;
                while (builder.length() < lenth) {
                    if (i % 2 == 1) {
                        builder = builder + padStr;
                    } else {
                        builder = padStr + builder;
                    }
                    i++;
                }
                break;
            }
            default: {
                while (builder.length() < lenth) {
                    builder = builder + padStr;
                }
                break;
            }
        }

        return builder;
    }
}
