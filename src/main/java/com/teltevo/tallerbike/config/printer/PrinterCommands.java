package com.teltevo.tallerbike.config.printer;

/**
 * ESC/POS command bytes that PrintUtility writes to receipt printers.
 */
public class PrinterCommands {

    public static final byte ESC = 0x1B;
    public static final byte GS = 0x1D;
    public static final byte LF = 0x0A;

    /**
     * ESC @: clears the print buffer and resets the printer's modes.
     */
    public static final byte[] INIT = {ESC, 0x40};

    public static final byte[] FEED_LINE = {LF};

    /**
     * GS V 66 n: feeds the paper to the cutter (plus n dots) and makes a partial cut.
     */
    public static final byte[] FEED_PAPER_AND_CUT = {GS, 0x56, 66, 0x00};

    /**
     * ESC a n: justification 0 left, 1 centre, 2 right.
     */
    public static final byte[] ESC_ALIGN_LEFT = {ESC, 0x61, 0x00};
    public static final byte[] ESC_ALIGN_CENTER = {ESC, 0x61, 0x01};
    public static final byte[] ESC_ALIGN_RIGHT = {ESC, 0x61, 0x02};

    /**
     * ESC D n1 n2 NUL: horizontal tab stops at columns 20 and 28, sent before a centred image.
     */
    public static final byte[] ESC_HORIZONTAL_CENTERS = {ESC, 0x44, 20, 28, 0x00};

    /**
     * ESC ! n (print mode). Small is font B (about 42 columns on 58 mm paper), medium font A
     * (32 columns), large font A at double width and height, extra large font A bold at double
     * height.
     */
    public static final byte[] SIZE_SMALL = {ESC, 0x21, 0x01};
    public static final byte[] SIZE_MEDIUN = {ESC, 0x21, 0x00};
    public static final byte[] SIZE_LARGE = {ESC, 0x21, 0x30};
    public static final byte[] SIZE_EXTRA_LARGE = {ESC, 0x21, 0x18};
}
