/*
 * Builds iText PdfPCell and PdfPTable pieces for the app's PDF reports, such as checklists,
 * vehicle assets, repair-state grids, proforma and invoice lines, and mechanic times. A set of
 * instance fonts, colors and alignment codes feeds many small cell factories that differ only in
 * font size, weight, border sides, padding, span and background. Labels come from Android string
 * resources through getTextView, which most factories call with a resource id and, optionally, a
 * value appended after a space. Images come from drawable resources, from URLs loaded
 * synchronously with Glide, or from a QR bitmap, and each is PNG-encoded before iText parses it.
 * The higher-level builders nest these cells into tables whose per-row spans must add up to the
 * table's column count, because a PdfPTable fills cells left to right and wraps when a row is
 * full.
 */
package com.teltevo.tallerbike.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.Glide;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.model.Mechanic;
import com.teltevo.tallerbike.model.Vehicle.VehicleAsset;
import com.teltevo.tallerbike.model.invoice.InvoiceItem;
import com.teltevo.tallerbike.model.order.ReparationState;
import com.teltevo.tallerbike.model.proforma.ProformaItem;
import com.teltevo.tallerbike.model.proforma.ProformaPackage;
import com.teltevo.tallerbike.model.review.ReviewService;
import com.teltevo.tallerbike.model.review.ReviewServiceItem;
import com.teltevo.tallerbike.model.service.Service;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.model.straighteningPainting.ServiceReparationState;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import static com.teltevo.tallerbike.utility.PatternFormatUtility.CURRENCY_FORMAT;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.CURRENCY_FORMAT_POS;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.NUMBER_FORMAT;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.NUMBER_FORMAT_ROUND;
import static com.teltevo.tallerbike.utility.Utility.IS_EMPTY_OR_NULL;

/**
 * Instance-based helper: the fonts, colors and alignment codes are instance fields, so a caller
 * needs an object of this class, and every cell made by one object shares that object's Font and
 * BaseColor instances.
 */
public class PDF_HelperUtility {

    /**
     * The alignment codes hold the same numbers as iText's Element constants (left 0, center 1,
     * right 2, justified 3, top 4, bottom 6), so they can go straight into setHorizontalAlignment
     * and setVerticalAlignment; vertical middle (5) is not mirrored here, and the code uses
     * Element.ALIGN_MIDDLE for it.
     */
    public final int ALIGN_LEFT = 0;
    public final int ALIGN_RIGHT = 2;
    public final int ALIGN_CENTER = 1;
    public final int ALIGN_JUSTIFIED = 3;
    public final int ALIGN_BOTTOM = 6;
    public final int ALIGN_TOP = 4;


    /**
     * Maneja la letra
     */
    public final Font helveticaBold_10 = new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD);
    /**
     * All fonts below are Helvetica, one of the standard PDF fonts, so iText needs no font file;
     * they differ only in size (6, 8, 10 or 12 points), weight and color, and the factories are
     * named after the size they pick.
     */
    public final Font helveticaBold_8 = new Font(Font.FontFamily.HELVETICA, 8, Font.BOLD);
    public final Font helveticaBold_6 = new Font(Font.FontFamily.HELVETICA, 6, Font.BOLD);

    /**
     * White fonts are meant for text drawn over colored fills, such as the header cell and the red
     * title and summary rows of the checklist tables.
     */
    public final Font helveticaBoldWhite_12 = new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD, BaseColor.WHITE);
    public final Font helveticaBoldWhite_8 = new Font(Font.FontFamily.HELVETICA, 8, Font.BOLD, BaseColor.WHITE);
    public final Font helveticaWhite_8 = new Font(Font.FontFamily.HELVETICA, 8, Font.BOLD, BaseColor.WHITE);

    public final Font helveticaBlue_12 = new Font(Font.FontFamily.HELVETICA, 12, Font.NORMAL, BaseColor.BLUE);
    public final Font helveticaRedBold_10 = new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD, BaseColor.RED);

    public final Font helvetica_8 = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL);
    public final Font helvetica_6 = new Font(Font.FontFamily.HELVETICA, 6, Font.NORMAL);

    public final Font helveticaRedBold_6 = new Font(Font.FontFamily.HELVETICA, 6, Font.NORMAL, BaseColor.RED);
    public final Font helveticaRedBold_8 = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL, BaseColor.RED);

    public final Font helvetica_10 = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL);


    /**
     * Colores para usar en el PDF
     **/
    public final BaseColor BASE_BLUE = new BaseColor(55, 96, 145);
    /**
     * Colors are plain RGB values; BASE_BLUE is the border color for nearly all bordered cells,
     * the two grays alternate as row stripes, and the two reds fill the title and summary rows of
     * the checklists.
     */
    public final BaseColor BASE_WHITE = new BaseColor(255, 255, 255);
    public final BaseColor BASE_RED_LIGHT = new BaseColor(202, 21, 28);
    public final BaseColor BASE_RED_DARK = new BaseColor(153, 22, 27);
    public final BaseColor BASE_GRAY_LIGHT = new BaseColor(236, 236, 236);
    public final BaseColor BASE_GRAY_DARK = new BaseColor(217, 217, 217);
    public final BaseColor BASE_TRANSPARENT = new BaseColor(255, 255, 255);


    /**
     * Section header: resolves the title resource, prints it in 12pt bold white over baseColor,
     * left-aligned and bottom-aligned with 6pt padding above and below; no border is set, so
     * iText's default box border stays.
     */
    public PdfPCell newCeldaHeader(int title, int colspan, BaseColor baseColor) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(title), helveticaBoldWhite_12));
        newCelda.setColspan(colspan);
        newCelda.setPaddingTop(6.0f);
        newCelda.setPaddingBottom(6.0f);
        newCelda.setBackgroundColor(baseColor);
        newCelda.setHorizontalAlignment(ALIGN_LEFT);
        newCelda.setVerticalAlignment(ALIGN_BOTTOM);
        return newCelda;
    }

    /**
     * Same padding and alignment as newCeldaHeader, but the caller supplies the font and no
     * background is painted.
     */
    public PdfPCell newCeldaBotton(int title, int colspan, Font font) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(title), font));
        newCelda.setColspan(colspan);
        newCelda.setPaddingTop(6.0f);
        newCelda.setPaddingBottom(6.0f);
        newCelda.setHorizontalAlignment(ALIGN_LEFT);
        newCelda.setVerticalAlignment(ALIGN_BOTTOM);
        return newCelda;
    }

    /**
     * Variant of the above in which the caller also picks the horizontal alignment, for example
     * ALIGN_RIGHT (2) for right-aligned text.
     */
    public PdfPCell newCeldaBotton(int title, int colspan, Font font, int horizontal_alignment) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(title), font));
        newCelda.setColspan(colspan);
        newCelda.setPaddingTop(6.0f);
        newCelda.setPaddingBottom(6.0f);
        newCelda.setHorizontalAlignment(horizontal_alignment);
        newCelda.setVerticalAlignment(ALIGN_BOTTOM);
        return newCelda;
    }

    /**
     * Striped-row cell: the border is limited to the top and bottom edges, which gives horizontal
     * rules between rows and no vertical lines; the checklist builders use it for item names over
     * alternating gray fills.
     */
    public PdfPCell newCelda(String text, int colspan, BaseColor baseColor, Font font) {
        PdfPCell newCelda = new PdfPCell(new Phrase(text, font));
        newCelda.setColspan(colspan);
        newCelda.setBorder(Rectangle.TOP | Rectangle.BOTTOM);
        newCelda.setBackgroundColor(baseColor);
        newCelda.setHorizontalAlignment(ALIGN_LEFT);
        return newCelda;
    }

    /**
     * Resource-id twin of the cell above: the label is looked up through getTextView, and then the
     * same top and bottom border and background are applied.
     */
    public PdfPCell newCelda(int title, int colspan, BaseColor baseColor, Font font) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(title), font));
        newCelda.setColspan(colspan);
        newCelda.setBorder(Rectangle.TOP | Rectangle.BOTTOM);
        newCelda.setBackgroundColor(baseColor);
        newCelda.setHorizontalAlignment(ALIGN_LEFT);
        return newCelda;
    }

    /**
     * Label-and-value box: getTextView joins the resource label and text with a space, and the
     * cell gets a 1-point blue border on all four sides plus 6pt vertical padding; a null text
     * prints the label followed by a lone space.
     */
    public PdfPCell newCeldaBorder_8(int title, String text) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(title, text), helvetica_8));
        newCelda.setBorderWidth(1);
        newCelda.setPaddingTop(6.0f);
        newCelda.setPaddingBottom(6.0f);
        newCelda.setBorderColor(BASE_BLUE);
        newCelda.setHorizontalAlignment(ALIGN_LEFT);
        return newCelda;
    }

    /**
     * Underlined field: the top, left and right widths are zeroed and the bottom is set to 1,
     * which leaves one blue line under "label value"; the padding of 3 above and 2 below keeps the
     * text close to that line.
     */
    public PdfPCell newCeldaBorderBottom(int title, String text, int colspan, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(title, text), helvetica_8));
        newCelda.setPaddingTop(3.0f);
        newCelda.setColspan(colspan);
        newCelda.setPaddingBottom(2.0f);
        newCelda.setBorderWidthTop(0);
        newCelda.setBorderWidthBottom(1);
        newCelda.setBorderWidthLeft(0);
        newCelda.setBorderWidthRight(0);
        newCelda.setBorderColor(BASE_BLUE);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    /**
     * Same underline as above, for a resource label with no value appended.
     */
    public PdfPCell newCeldaBorderBottom(int title, int colspan, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(title), helvetica_8));
        newCelda.setPaddingTop(3.0f);
        newCelda.setColspan(colspan);
        newCelda.setPaddingBottom(2.0f);
        newCelda.setBorderWidthTop(0);
        newCelda.setBorderWidthBottom(1);
        newCelda.setBorderWidthLeft(0);
        newCelda.setBorderWidthRight(0);
        newCelda.setBorderColor(BASE_BLUE);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    /**
     * Label-only underline with a font chosen by the caller, for instance a bold 8pt font for
     * emphasized labels.
     */
    public PdfPCell newCeldaBorderBottom(int title, int colspan, int ALIGN, Font font) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(title), font));
        newCelda.setPaddingTop(3.0f);
        newCelda.setColspan(colspan);
        newCelda.setPaddingBottom(2.0f);
        newCelda.setBorderWidthTop(0);
        newCelda.setBorderWidthBottom(1);
        newCelda.setBorderWidthLeft(0);
        newCelda.setBorderWidthRight(0);
        newCelda.setBorderColor(BASE_BLUE);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    /**
     * Plain-text underline with no padding overrides, so iText's default cell padding applies
     * here, unlike the resource-id versions above.
     */
    public PdfPCell newCeldaBorderBottom(String text, int colspan, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(text, helvetica_8));
        newCelda.setColspan(colspan);
        newCelda.setBorderWidthTop(0);
        newCelda.setBorderWidthBottom(1);
        newCelda.setBorderWidthLeft(0);
        newCelda.setBorderWidthRight(0);
        newCelda.setBorderColor(BASE_BLUE);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    /**
     * Plain-text underline with a caller font; newCeldaPack uses it with helveticaBold_8 and a
     * span of 7 for each item or package name.
     */
    public PdfPCell newCeldaBorderBottom(String text, int colspan, int ALIGN, Font font) {
        PdfPCell newCelda = new PdfPCell(new Phrase(text, font));
        newCelda.setColspan(colspan);
        newCelda.setBorderWidthTop(0);
        newCelda.setBorderWidthBottom(1);
        newCelda.setBorderWidthLeft(0);
        newCelda.setBorderWidthRight(0);
        newCelda.setBorderColor(BASE_BLUE);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    /**
     * Boxed 8pt cell with iText's default border width in blue; the paint-grid rows pass an empty
     * string here to draw the empty box for a state that is not selected.
     */
    public PdfPCell newCeldaBorder_8(String text) {
        PdfPCell newCelda = new PdfPCell(new Phrase(text, helvetica_8));
        newCelda.setPaddingTop(6.0f);
        newCelda.setPaddingBottom(6.0f);
        newCelda.setBorderColor(BASE_BLUE);
        newCelda.setHorizontalAlignment(ALIGN_LEFT);
        return newCelda;
    }

    /**
     * 10pt boxed cell spanning colspan columns and left-aligned; the overload further down adds an
     * alignment argument.
     */
    public PdfPCell newCeldaBorder_10(String text, int colspan) {
        PdfPCell newCelda = new PdfPCell(new Phrase(text, helvetica_10));
        newCelda.setColspan(colspan);
        newCelda.setPaddingTop(6.0f);
        newCelda.setPaddingBottom(6.0f);
        newCelda.setBorderColor(BASE_BLUE);
        newCelda.setHorizontalAlignment(ALIGN_LEFT);
        return newCelda;
    }

    public PdfPCell newCeldaBorder_8(String text, int colspan) {
        PdfPCell newCelda = new PdfPCell(new Phrase(text, helvetica_8));
        newCelda.setColspan(colspan);
        newCelda.setPaddingTop(6.0f);
        newCelda.setPaddingBottom(6.0f);
        newCelda.setBorderColor(BASE_BLUE);
        newCelda.setHorizontalAlignment(ALIGN_LEFT);
        return newCelda;
    }

    public PdfPCell newCeldaBorder_10(String text, int colspan, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(text, helvetica_10));
        newCelda.setColspan(colspan);
        newCelda.setPaddingTop(6.0f);
        newCelda.setPaddingBottom(6.0f);
        newCelda.setBorderColor(BASE_BLUE);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    /**
     * 6pt boxed cell with span and alignment; loadMechanicBorder builds both its name and time
     * columns from it.
     */
    public PdfPCell newCeldaBorder_6(String text, int colspan, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(text, helvetica_6));
        newCelda.setColspan(colspan);
        newCelda.setPaddingTop(6.0f);
        newCelda.setPaddingBottom(6.0f);
        newCelda.setBorderColor(BASE_BLUE);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    /**
     * Bold 10pt cells with zero border width, so only the text shows; the overloads differ in
     * whether the text is a resource id, whether a value is appended, and whether a colspan is
     * set, which otherwise stays at 1.
     */
    public PdfPCell newCeldaBold_10(String text, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(text, helveticaBold_10));
        newCelda.setBorderWidth(0);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    public PdfPCell newCeldaBold_10(int text, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(text), helveticaBold_10));
        newCelda.setBorderWidth(0);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    public PdfPCell newCeldaBold_10(int text, int colspan, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(text), helveticaBold_10));
        newCelda.setBorderWidth(0);
        newCelda.setColspan(colspan);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    /**
     * Resolves "label value" through getTextView and prints it bold across colspan columns with no
     * visible border.
     */
    public PdfPCell newCeldaBold_10(int title, String text, int colspan, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(title, text), helveticaBold_10));
        newCelda.setColspan(colspan);
        newCelda.setBorderWidth(0);
        newCelda.setBorderColor(BASE_BLUE);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    public PdfPCell newCeldaBold_10(String text, int colspan, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(text, helveticaBold_10));
        newCelda.setColspan(colspan);
        newCelda.setBorderWidth(0);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    /**
     * Red bold text inside a 1-point blue box, printed as "label value" from a resource label and
     * a value.
     */
    public PdfPCell newCeldaRedBorderBoll_10(int title, String text, int colspan, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(title, text), helveticaRedBold_10));
        newCelda.setColspan(colspan);
        newCelda.setBorderWidth(1);
        newCelda.setBorderColor(BASE_BLUE);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    /**
     * setBorderWidth(1) sets all four sides first, so the per-side calls must come after it to
     * zero the top, left and right and keep only the bottom line; swapping the order would bring
     * the full box back.
     */
    public PdfPCell newCeldaBorderBottomBoll_10(int title, String text, int colspan, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(title, text), helveticaBold_10));
        newCelda.setColspan(colspan);
        newCelda.setBorderWidth(1);
        newCelda.setBorderWidthTop(0);
        newCelda.setBorderWidthBottom(1);
        newCelda.setBorderWidthLeft(0);
        newCelda.setBorderWidthRight(0);
        newCelda.setBorderColor(BASE_BLUE);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    /**
     * Same bottom-only line as newCeldaBorderBottomBoll_10, with "label value" in a font chosen by
     * the caller.
     */
    public PdfPCell newCeldaBorderBottom(int title, String text, int colspan, int ALIGN, Font font) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(title, text), font));
        newCelda.setColspan(colspan);
        newCelda.setBorderWidth(1);
        newCelda.setBorderWidthTop(0);
        newCelda.setBorderWidthBottom(1);
        newCelda.setBorderWidthLeft(0);
        newCelda.setBorderWidthRight(0);
        newCelda.setBorderColor(BASE_BLUE);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }


    /**
     * Plain-text twin of the red boxed cell, for text that is already formatted.
     */
    public PdfPCell newCeldaRedBorderBoll_10(String text, int colspan, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(text, helveticaRedBold_10));
        newCelda.setColspan(colspan);
        newCelda.setBorderWidth(1);
        newCelda.setBorderColor(BASE_BLUE);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    /**
     * Red bold text with no visible border, built from a resource label plus a value; the next two
     * overloads take ready-made text at 10pt and 8pt.
     */
    public PdfPCell newCeldaRedBol_10(int title, String text, int colspan, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(title, text), helveticaRedBold_10));
        newCelda.setColspan(colspan);
        newCelda.setBorderWidth(0);
        newCelda.setBorderColor(BASE_BLUE);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    public PdfPCell newCeldaRedBol_10(String text, int colspan, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(text, helveticaRedBold_10));
        newCelda.setColspan(colspan);
        newCelda.setBorderWidth(0);
        newCelda.setBorderColor(BASE_BLUE);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    public PdfPCell newCeldaRedBol_8(String text, int colspan, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(text, helveticaRedBold_8));
        newCelda.setColspan(colspan);
        newCelda.setBorderWidth(0);
        newCelda.setBorderColor(BASE_BLUE);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    /**
     * Borderless 8pt cells: the overloads accept a resource id, a resource label with an appended
     * value, or plain text, with an optional span and background; the proforma and invoice tables
     * build most of their columns from them.
     */
    public PdfPCell newCelda8(int text, String text2, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(text, text2), helvetica_8));
        newCelda.setBorderWidth(0);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    public PdfPCell newCelda8(int title, int colspan, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(title), helvetica_8));
        newCelda.setBorderWidth(0);
        newCelda.setColspan(colspan);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    public PdfPCell newCelda8(int text, String text2, int colspan, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(text, text2), helvetica_8));
        newCelda.setColspan(colspan);
        newCelda.setBorderWidth(0);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    /**
     * Background variants fill the cell, for example with a gray stripe, and keep the zero border.
     */
    public PdfPCell newCelda8(int title, int colspan, int ALIGN, BaseColor baseColor) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(title), helvetica_8));
        newCelda.setColspan(colspan);
        newCelda.setBorderWidth(0);
        newCelda.setBackgroundColor(baseColor);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    public PdfPCell newCelda8(String text, int colspan, int ALIGN, BaseColor baseColor) {
        PdfPCell newCelda = new PdfPCell(new Phrase(text, helvetica_8));
        newCelda.setColspan(colspan);
        newCelda.setBorderWidth(0);
        newCelda.setBackgroundColor(baseColor);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    public PdfPCell newCelda8(String text, int colspan, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(text, helvetica_8));
        newCelda.setBorderWidth(0);
        newCelda.setColspan(colspan);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    /**
     * Smallest (6pt) borderless cells, from a resource id or from plain text.
     */
    public PdfPCell newCelda6(int text, int colspan, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(text), helvetica_6));
        newCelda.setBorderWidth(0);
        newCelda.setColspan(colspan);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    public PdfPCell newCelda6(String text, int colspan, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(text, helvetica_6));
        newCelda.setBorderWidth(0);
        newCelda.setColspan(colspan);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    /**
     * Rotated header: setRotation(90) turns the text to read from bottom to top, which lets narrow
     * columns carry long labels, and iText accepts only multiples of 90 here; this resource
     * version uses 10pt text, the string version below uses 6pt.
     */
    public PdfPCell newCeldaHeaderRotate_90(int title, int colspan) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(title), helvetica_10));
        newCelda.setColspan(colspan);
        newCelda.setPaddingTop(6.0f);
        newCelda.setPaddingBottom(6.0f);
        newCelda.setRotation(90);
        newCelda.setHorizontalAlignment(ALIGN_LEFT);
        newCelda.setVerticalAlignment(Element.ALIGN_MIDDLE);
        return newCelda;
    }

    /**
     * newCeldaPaintHeader calls this 6pt version once for each repair-state name.
     */
    public PdfPCell newCeldaHeaderRotate_90(String text, int colspan) {
        PdfPCell newCelda = new PdfPCell(new Phrase(text, helvetica_6));
        newCelda.setColspan(colspan);
        newCelda.setPaddingTop(6.0f);
        newCelda.setPaddingBottom(6.0f);
        newCelda.setRotation(90);
        newCelda.setHorizontalAlignment(ALIGN_LEFT);
        newCelda.setVerticalAlignment(Element.ALIGN_MIDDLE);
        return newCelda;
    }


    /**
     * Builds a color swatch row: a nested 3-column table holds the underlined label, which spans 1
     * column and ends in a trailing space from getTextView(title, ""), and a color block spanning
     * the other 2; the table is then wrapped in a cell that keeps only a bottom blue line.
     */
    public PdfPCell getColorVehicle(int title, int color) {

        PdfPTable newCelda = new PdfPTable(3);
        newCelda.setHorizontalAlignment(ALIGN_LEFT);
        newCelda.setWidthPercentage(100);

        PdfPCell color_vehicle = new PdfPCell(new Phrase(""));
        color_vehicle.setColspan(2);
        color_vehicle.setBorderColor(BASE_BLUE);
        color_vehicle.setBorder(Rectangle.TOP);
        // BaseColor reads the int as packed ARGB, the same layout as Android color ints, so
        // 0xFFFF0000 fills the swatch with opaque red.
        color_vehicle.setBackgroundColor(new BaseColor(color));


        newCelda.addCell(newCeldaBorderBottom(title, "", 1, ALIGN_LEFT));
        newCelda.addCell(color_vehicle);

        // Wrapping the table in a PdfPCell lets the caller add the whole label-and-swatch pair to
        // an outer table as a single cell.
        PdfPCell newCelda_color = new PdfPCell(newCelda);
        newCelda_color.setBorderWidthTop(0);
        newCelda_color.setBorderWidthBottom(1);
        newCelda_color.setBorderWidthLeft(0);
        newCelda_color.setBorderWidthRight(0);
        newCelda_color.setBorderColor(BASE_BLUE);
        newCelda_color.setHorizontalAlignment(ALIGN_LEFT);
        return newCelda_color;
    }

    /**
     * Swatch-only version: an empty-phrase cell filled with the ARGB color, spanning colspan
     * columns, with only its top edge as border.
     */
    public PdfPCell getColorVehicle(int colspan, int color, Font font) {

        PdfPCell color_vehicle = new PdfPCell(new Phrase("", font));
        color_vehicle.setColspan(colspan);
        color_vehicle.setBorderColor(BASE_BLUE);
        color_vehicle.setBorder(Rectangle.TOP);
        color_vehicle.setBackgroundColor(new BaseColor(color));

        return color_vehicle;
    }


    /**
     * Joins the resolved string and the reference with one space; a null reference becomes an
     * empty string first, so the word null is never appended. For resource text "Km:" and
     * reference "1200" it returns "Km: 1200", and for a null reference "Km: " with a trailing
     * space.
     */
    public String getTextView(int resource, String reference) {
        if (reference == null) {
            reference = "";
        }
        return GlobalContext.getInstance().getResources().getString(resource) + " " + reference;
    }

    /**
     * Looks the string up in the resources of the application-wide GlobalContext, so no caller
     * Context is needed.
     */
    public String getTextView(int resource) {
        return GlobalContext.getInstance().getResources().getString(resource);
    }

    /**
     * Loads the image at url with Glide and waits on the returned future, so the call blocks until
     * the image arrives; Glide rejects this blocking get() on the main thread. That failure, like
     * a bad url or a decode error, lands in the catch, which returns an empty borderless cell
     * instead.
     */
    public PdfPCell newCeldaImage(String url, Context context) {
        try {
            // submit(1000, 1000) asks Glide for the bitmap at a target size of 1000 by 1000
            // pixels.
            Bitmap bitmap = Glide.with(context).asBitmap().load(url).submit(1000, 1000).get();
            // Adding Image
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Android ignores the quality argument for PNG, which is lossless; the resulting bytes
            // are then parsed by Image.getInstance.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            Image image = Image.getInstance(byteArrayOutputStream.toByteArray());
            image.setWidthPercentage(10);
            // scalePercent(80) draws the image at 80% of its natural size.
            image.scalePercent(80);

            PdfPCell newCelda_image = new PdfPCell();
            newCelda_image.setPadding(2F);
            newCelda_image.setImage(image);
            newCelda_image.setVerticalAlignment(Element.ALIGN_MIDDLE);
            newCelda_image.setHorizontalAlignment(ALIGN_CENTER);
            newCelda_image.setBorderColor(BASE_BLUE);
            newCelda_image.setBorder(PdfPCell.NO_BORDER);
            newCelda_image.setBackgroundColor(BASE_TRANSPARENT);
            return newCelda_image;

        } catch (Exception e) {
            // The fallback still supplies one cell, so the caller's table keeps its cell count,
            // just with no content and no border.
            PdfPCell newCelda = new PdfPCell(new Phrase(""));
            newCelda.setBorder(Image.NO_BORDER);
            return newCelda;
        }
    }


    /**
     * Signature cell: Image.getInstance reads the trimmed firma as a file name or URL, and new
     * PdfPCell(image, false) keeps the image's own size instead of fitting it to the cell. On
     * BadElementException or IOException the stack trace is printed, and the blank cell created
     * beforehand is returned. firma must not be null, because trim() is called on it.
     */
    public PdfPCell newCeldaImageBorderBotton(String firma) {

        Image image = null;
        PdfPCell newCelda = new PdfPCell();
        try {
            image = Image.getInstance(firma.trim());
            newCelda = new PdfPCell(image, false);

        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The border setup comes after the try, so both the image cell and the blank fallback get
        // the bottom line.
        newCelda.setBorderWidthTop(0);
        newCelda.setBorderWidthBottom(1);
        newCelda.setBorderWidthLeft(0);
        newCelda.setBorderWidthRight(0);

        return newCelda;
    }

    /**
     * Invisible spacer spanning colspan columns, used to pad rows so their spans add up to the
     * table width; for example, it fills the 3 columns between a 7-wide item name and its 2-wide
     * total in a 12-column table.
     */
    public PdfPCell newCeldaEmpty(int colspan) {
        PdfPCell newCelda = new PdfPCell(new Phrase());
        newCelda.setBorder(PdfPCell.NO_BORDER);
        newCelda.setColspan(colspan);
        return newCelda;
    }

    /**
     * Empty cell with only a bottom blue line.
     */
    public PdfPCell newCeldaEmptyBorderBottom(int colspan) {
        PdfPCell newCelda = new PdfPCell(new Phrase());
        newCelda.setColspan(colspan);
        newCelda.setBorderWidthTop(0);
        newCelda.setBorderWidthBottom(1);
        newCelda.setBorderWidthLeft(0);
        newCelda.setBorderWidthRight(0);
        newCelda.setBorderColor(BASE_BLUE);
        return newCelda;
    }

    /**
     * Turns a drawable resource into a 5×5-point iText Image. The drawable must be a
     * BitmapDrawable, or the cast fails. Its bitmap is PNG-encoded and parsed by iText, then
     * scaled and given a blue border color.
     */
    public Image image_checked(int drawable) {

        Bitmap bitmap = ((BitmapDrawable) GlobalContext.getInstance()
                .getResources().getDrawable(drawable)).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        Image imagen = null;
        try {
            imagen = Image.getInstance(stream.toByteArray());
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // scaleAbsolute sets the exact size in points whatever the bitmap's pixel size, so icons
        // of any resolution come out at 5×5.
        imagen.scaleAbsolute(5, 5);
        imagen.setBorderColor(BASE_BLUE);

        return imagen;
    }

    /**
     * Icon cell for the checklist grids: the 5×5 icon built as in image_checked sits in a cell
     * with 1pt padding, the caller's background so it matches the row stripe, and only a top
     * border.
     */
    public PdfPCell image_drawable(int drawable, int colspan, BaseColor BaseColor) {

        Bitmap bitmap = ((BitmapDrawable) GlobalContext.getInstance()
                .getResources().getDrawable(drawable)).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        Image imagen = null;
        try {
            imagen = Image.getInstance(stream.toByteArray());
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        imagen.scaleAbsolute(5, 5);
        imagen.setBorderColor(BASE_BLUE);

        PdfPCell newCelda = new PdfPCell();
        newCelda.setImage(imagen);
        newCelda.setPadding(1F);
        newCelda.setColspan(colspan);
        newCelda.setBackgroundColor(BaseColor);
        newCelda.setBorder(Rectangle.TOP);
        return newCelda;
    }

    /**
     * Borderless icon cell spanning colspan columns; loadVehicleAsset uses it with a span of 2 for
     * the status icon.
     */
    public PdfPCell image_drawable(int drawable, int colspan) {
        Bitmap bitmap = ((BitmapDrawable) GlobalContext.getInstance()
                .getResources().getDrawable(drawable)).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        Image imagen = null;
        try {
            imagen = Image.getInstance(stream.toByteArray());
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        imagen.scaleAbsolute(5, 5);
        imagen.setBorderColor(BASE_BLUE);

        PdfPCell newCelda = new PdfPCell();
        newCelda.setColspan(colspan);
        newCelda.setImage(imagen);
        newCelda.setBorder(Image.NO_BORDER);
        return newCelda;
    }

    /**
     * Small check for the paint grid: the icon is scaled to 1×1 point, and the cell is fixed at
     * 5pt high with a 0.5pt blue line on each side, so it shows as an outlined box.
     */
    public PdfPCell image_drawable_border(int drawable, int colspan) {
        Bitmap bitmap = ((BitmapDrawable) GlobalContext.getInstance()
                .getResources().getDrawable(drawable)).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        Image imagen = null;
        try {
            imagen = Image.getInstance(stream.toByteArray());
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        imagen.scaleAbsolute(1, 1);
        imagen.setBorderColor(BASE_BLUE);

        PdfPCell newCelda = new PdfPCell();
        newCelda.setColspan(colspan);
        // A fixed height stops the row from growing to the image or to padding, keeping grid rows
        // short.
        newCelda.setFixedHeight(5f);
        newCelda.setImage(imagen);
        newCelda.setBorderWidth(.5f);
        newCelda.setBorderColorRight(BASE_BLUE);
        newCelda.setBorderColorLeft(BASE_BLUE);
        newCelda.setBorderColorTop(BASE_BLUE);
        newCelda.setBorderColorBottom(BASE_BLUE);
        return newCelda;
    }

    /**
     * Same Glide load, PNG conversion and 80% scaling as newCeldaImage, plus a span and background
     * for the logo cell. On any failure it returns a borderless empty cell that keeps the default
     * span of one column and has no background.
     */
    public PdfPCell image_logo(String url, int colspan, BaseColor baseColor, Context context) {
        try {
            Bitmap drawable = Glide.with(context).asBitmap().load(url).submit(1000, 1000).get();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            drawable.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Image logo = Image.getInstance(stream.toByteArray());
            logo.setWidthPercentage(10);
            logo.scalePercent(80);

            PdfPCell newCelda_logo = new PdfPCell();
            newCelda_logo.setPadding(2F);
            newCelda_logo.setImage(logo);
            newCelda_logo.setVerticalAlignment(Element.ALIGN_MIDDLE);
            newCelda_logo.setHorizontalAlignment(ALIGN_CENTER);
            newCelda_logo.setBorderColor(BASE_BLUE);
            newCelda_logo.setBorder(PdfPCell.NO_BORDER);
            newCelda_logo.setColspan(colspan);
            newCelda_logo.setBackgroundColor(baseColor);
            return newCelda_logo;

        } catch (Exception e) {

            PdfPCell newCelda = new PdfPCell(new Phrase(""));
            newCelda.setBorder(Image.NO_BORDER);
            return newCelda;
        }
    }

    /**
     * Encodes enlace into a QR bitmap through generateQR.TextToImageEncode, converts it to PNG
     * bytes, and centers the 80%-scaled image in a borderless cell with the given span and
     * background. Any exception from encoding or from iText yields a borderless empty one-column
     * cell instead.
     */
    public PdfPCell image_qr(GenerateQR generateQR,int colspan, BaseColor baseColor, String enlace, Context context) {
        try {
            Bitmap drawable = generateQR.TextToImageEncode(enlace,context);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The 90 quality value has no effect on PNG output, which is lossless.
            drawable.compress(Bitmap.CompressFormat.PNG, 90, stream);


            Image logo = Image.getInstance(stream.toByteArray());
            logo.setWidthPercentage(10);
            logo.scalePercent(80);

            PdfPCell newCelda_qr = new PdfPCell();
            newCelda_qr.setPadding(2F);
            newCelda_qr.setImage(logo);
            newCelda_qr.setVerticalAlignment(Element.ALIGN_MIDDLE);
            newCelda_qr.setHorizontalAlignment(ALIGN_CENTER);
            newCelda_qr.setBorderColor(BASE_BLUE);
            newCelda_qr.setBorder(PdfPCell.NO_BORDER);
            newCelda_qr.setColspan(colspan);
            newCelda_qr.setBackgroundColor(baseColor);
            return newCelda_qr;

        } catch (Exception e) {

            PdfPCell newCelda = new PdfPCell(new Phrase(""));
            newCelda.setBorder(Image.NO_BORDER);
            return newCelda;
        }
    }



    /**
     * Empty box with a 1pt blue line on all four sides, spanning colspan columns.
     */
    public PdfPCell newCeldaEmptyBorder(int colspan) {
        PdfPCell newCelda = new PdfPCell(new Phrase());
        newCelda.setColspan(colspan);
        newCelda.setBorderWidthTop(1);
        newCelda.setBorderWidthLeft(1);
        newCelda.setBorderWidthRight(1);
        newCelda.setBorderWidthBottom(1);
        newCelda.setBorderColor(BASE_BLUE);
        return newCelda;
    }

    /**
     * Bold 8pt borderless cells, from a resource id or from plain text.
     */
    public PdfPCell newCeldaBold_8(int title, int colspan, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(title), helveticaBold_8));
        newCelda.setBorderWidth(0);
        newCelda.setColspan(colspan);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    public PdfPCell newCeldaBold_8(String text, int colspan, int ALIGN) {
        PdfPCell newCelda = new PdfPCell(new Phrase(text, helveticaBold_8));
        newCelda.setColspan(colspan);
        newCelda.setBorderWidth(0);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    /**
     * Generic borderless cells in a caller font, showing either "label value" from a resource or
     * plain text; the proforma and invoice tables use the text form for their full-width title
     * rows.
     */
    public PdfPCell newCelda(int title, String text, int colspan, int ALIGN, Font font) {
        PdfPCell newCelda = new PdfPCell(new Phrase(this.getTextView(title, text), font));
        newCelda.setColspan(colspan);
        newCelda.setBorderWidth(0);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    public PdfPCell newCelda(String text, int colspan, int ALIGN, Font font) {
        PdfPCell newCelda = new PdfPCell(new Phrase(text, font));
        newCelda.setColspan(colspan);
        newCelda.setBorderWidth(0);
        newCelda.setHorizontalAlignment(ALIGN);
        return newCelda;
    }

    /**
     * Checklist for a Service in an 8-column table: a title row of the service name across all 8
     * columns, one row per item, and a final all_right summary row.
     */
    public PdfPCell loadItemsRV(Service service, int valign) {
        PdfPTable head_item = new PdfPTable(8);
        ArrayList<ServiceItem> items = service.getItems();

        head_item.setHorizontalAlignment(ALIGN_LEFT);
        head_item.setWidthPercentage(100);

        head_item.addCell(newCelda(service.getName(), 8, BASE_RED_LIGHT, helveticaWhite_8));
        int added = 0;
        // Rows alternate by index parity: i = 0, 2, 4 get BASE_GRAY_LIGHT and i = 1, 3 get
        // BASE_GRAY_DARK. Each row is the name (7) plus one icon (1), which fills the 8 columns.
        for (int i = 0, l = items.size(); i < l; i++) {
            if (i % 2 == 0) {
                head_item.addCell(newCelda(items.get(i).getName(), 7, BASE_GRAY_LIGHT, helvetica_6));
                // Reviewed items get the blue check and count toward added; the rest get a gray
                // square.
                if (items.get(i).is_review()) {
                    added++;
                    head_item.addCell(image_drawable(R.drawable.ic_check_blue, 1, BASE_GRAY_LIGHT));
                } else {
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, BASE_GRAY_LIGHT));
                }
            } else {
                head_item.addCell(newCelda(items.get(i).getName(), 7, BASE_GRAY_DARK, helvetica_6));
                if (items.get(i).is_review()) {
                    added++;
                    head_item.addCell(image_drawable(R.drawable.ic_check_blue, 1, BASE_GRAY_DARK));
                } else {
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, BASE_GRAY_DARK));
                }
            }
        }

        // Summary row: the check appears only when added equals the item count, so 3 of 3 reviewed
        // shows the check and 2 of 3 the gray square; an empty list gives 0 == 0 and also shows
        // the check.
        head_item.addCell(newCelda(R.string.all_right, 7, BASE_RED_DARK, helveticaWhite_8));
        if (added == items.size()) {
            head_item.addCell(image_drawable(R.drawable.ic_check_blue, 1, BASE_RED_DARK));
        } else {
            head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, BASE_RED_DARK));
        }

        // The table is wrapped in a borderless cell so the caller can place it in a larger table,
        // with 10pt side padding and the caller's vertical alignment.
        PdfPCell newCelda = new PdfPCell(head_item);
        newCelda.setBorder(Image.NO_BORDER);
        newCelda.setPaddingLeft(10F);
        newCelda.setPaddingRight(10F);
        newCelda.setPaddingTop(3F);
        newCelda.setPaddingBottom(3F);
        newCelda.setVerticalAlignment(valign);
        return newCelda;
    }

    /**
     * Checklist for a ReviewService in 11 columns: a title row of the service code and title
     * across all 11, then for each item a 7-wide name and four one-column status boxes (7 + 4 =
     * 11), and finally a summary row of 10 + 1.
     */
    public PdfPCell loadItemsRV(ReviewService service, int valign) {

        PdfPTable head_item = new PdfPTable(11);
        ArrayList<ReviewServiceItem> items = service.getService_item();

        head_item.setHorizontalAlignment(ALIGN_LEFT);
        head_item.setWidthPercentage(100);
        head_item.addCell(newCelda(String.format("%s %s", service.getService(), service.getService_title()), 11, BASE_RED_LIGHT, helveticaBoldWhite_8));
        int added = 0, k = 0;
        BaseColor color;
        for (int i = 0, l = items.size(); i < l; i++) {
            // k advances together with i, so the stripes alternate exactly as they would with i %
            // 2.
            color = k % 2 == 0 ? BASE_GRAY_LIGHT : BASE_GRAY_DARK;
            head_item.addCell(newCelda(items.get(i).getName(), 7, color, helvetica_6));
            // one column per status; the matching one gets the check mark
            switch (items.get(i).getStatus_id()) {
                // Only status 1 (green) increments added. Statuses 2 (orange), 3 (red) and 4
                // (blue) mark their own column but keep the summary unchecked, and any other id
                // leaves all four squares gray.
                case 1:
                    added++;
                    head_item.addCell(image_drawable(R.drawable.ic_check_green, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    break;
                case 2:
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_check_orange, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    break;
                case 3:
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_check_red, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    break;
                case 4:
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_check_blue, 1, color));
                    break;
                default:
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    break;
            }
            k++;
        }

        // The summary spans 10 columns so its single icon lands in the last column; the green
        // check appears only when all items had status 1, or when there are no items.
        head_item.addCell(newCelda(R.string.all_right, 10, BASE_RED_DARK, helveticaBoldWhite_8));
        if (added == items.size()) {
            head_item.addCell(image_drawable(R.drawable.ic_check_green, 1, BASE_RED_DARK));
        } else {
            head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, BASE_RED_DARK));
        }

        PdfPCell newCelda = new PdfPCell(head_item);
        newCelda.setBorder(Image.NO_BORDER);
        // Side padding is 2pt here, narrower than the 10pt of the Service version, which leaves
        // more width for the 11 columns.
        newCelda.setPaddingLeft(2F);
        newCelda.setPaddingRight(2F);
        newCelda.setPaddingTop(3F);
        newCelda.setPaddingBottom(3F);
        newCelda.setVerticalAlignment(valign);
        return newCelda;
    }

    /**
     * Checklist with observations and prices in 21 columns. The title row is 11 + 6 for the
     * observations header + 4 for the subtotal header = 21; each item row is a 7-wide name + 4
     * status + 6 observation + 4 price = 21; the summary is 20 + 1. show must not be null, because
     * it is unboxed for each price cell.
     */
    public PdfPCell loadItemsRV_VIVAS(ReviewService service, int valign, Boolean show) {

        PdfPTable head_item = new PdfPTable(21);
        ArrayList<ReviewServiceItem> items = service.getService_item();

        head_item.setHorizontalAlignment(ALIGN_LEFT);
        head_item.setWidthPercentage(100);
        head_item.addCell(newCelda(String.format("%s %s", service.getService(), service.getService_title()), 11, BASE_RED_LIGHT, helveticaBoldWhite_8));
        head_item.addCell(newCelda(getTextView(R.string.observations), 6, BASE_RED_LIGHT, helveticaBoldWhite_8));
        head_item.addCell(newCelda(getTextView(R.string.sub_total), 4, BASE_RED_LIGHT, helveticaBoldWhite_8));


        int added = 0, k = 0;
        BaseColor color;

        for (int i = 0, l = items.size(); i < l; i++) {
            color = k % 2 == 0 ? BASE_GRAY_LIGHT : BASE_GRAY_DARK;
            head_item.addCell(newCelda(items.get(i).getName(), 7, color, helvetica_6));
            // one column per status; the matching one gets the check mark
            switch (items.get(i).getStatus_id()) {
                // The status handling matches loadItemsRV(ReviewService): only status 1 counts
                // toward added.
                case 1:
                    added++;
                    head_item.addCell(image_drawable(R.drawable.ic_check_green, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    break;
                case 2:
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_check_orange, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    break;
                case 3:
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_check_red, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    break;
                case 4:
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_check_blue, 1, color));
                    break;
                default:
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, color));
                    break;
            }

            head_item.addCell(newCelda(items.get(i).getObservation(), 6, color, helvetica_6));
            // Price column: when show is true and price_iva is not empty, the amount goes through
            // CURRENCY_FORMAT; otherwise the R.string.lines text is printed, so hidden prices and
            // missing prices look the same.
            head_item.addCell(newCelda((show && !IS_EMPTY_OR_NULL(items.get(i).getPrice_iva())) ? CURRENCY_FORMAT(items.get(i).getPrice_iva()) : getTextView(R.string.lines), 4, color, helvetica_6));

            k++;
        }

        // 20 + 1 closes the 21-column grid, and the check follows the same all-status-1 rule as
        // above.
        head_item.addCell(newCelda(R.string.all_right, 20, BASE_RED_DARK, helveticaBoldWhite_8));
        if (added == items.size()) {
            head_item.addCell(image_drawable(R.drawable.ic_check_green, 1, BASE_RED_DARK));
        } else {
            head_item.addCell(image_drawable(R.drawable.ic_square_gray, 1, BASE_RED_DARK));
        }

        PdfPCell newCelda = new PdfPCell(head_item);
        newCelda.setBorder(Image.NO_BORDER);
        newCelda.setPaddingLeft(2F);
        newCelda.setPaddingRight(2F);
        newCelda.setPaddingTop(3F);
        newCelda.setPaddingBottom(3F);
        newCelda.setVerticalAlignment(valign);
        return newCelda;

    }

    /**
     * One-row asset line in a 20-column table: a 2-wide status icon, a 3-wide centered quantity
     * and a 15-wide name. Status 1 is green, 2 orange, 3 red, and any other id falls back to
     * green.
     */
    public PdfPCell loadVehicleAsset(VehicleAsset vehicleAsset, int valign) {

        PdfPTable item = new PdfPTable(20);
        item.setHorizontalAlignment(ALIGN_LEFT);
        item.setWidthPercentage(100);

        switch (vehicleAsset.getStatus_id()) {
            case 1:
                item.addCell(image_drawable(R.drawable.ic_check_green, 2));
                break;
            case 2:
                item.addCell(image_drawable(R.drawable.ic_check_orange, 2));
                break;
            case 3:
                item.addCell(image_drawable(R.drawable.ic_check_red, 2));
                break;
            default:
                item.addCell(image_drawable(R.drawable.ic_check_green, 2));
                break;
        }
        // A quantity of 0 is printed as 1; any other value is the single argument to the
        // quantity_parenthesis format, so 4 is formatted with 4 and 0 with 1.
        item.addCell(newCelda8(vehicleAsset.getQuantity() == 0 ?
                String.format(getTextView(R.string.quantity_parenthesis), 1) :
                String.format(getTextView(R.string.quantity_parenthesis), vehicleAsset.getQuantity()), 3, ALIGN_CENTER));
        item.addCell(newCelda8(vehicleAsset.getName(), 15, ALIGN_LEFT));

        PdfPCell newCelda = new PdfPCell(item);
        newCelda.setBorder(Image.NO_BORDER);
        newCelda.setVerticalAlignment(valign);
        return newCelda;
    }

    /**
     * Header strip for the repair-state grid: one column per state, each holding a rotated 6pt
     * name, wrapped in a borderless cell spanning colspan. The list needs at least one entry,
     * because iText refuses a table with zero columns.
     */
    public PdfPCell newCeldaPaintHeader(ArrayList<ServiceReparationState> straighteningStates, int colspan) {
        PdfPTable item = new PdfPTable(straighteningStates.size());
        item.setHorizontalAlignment(ALIGN_LEFT);
        item.setWidthPercentage(100);
        for (ServiceReparationState straightening : straighteningStates) {
            item.addCell(newCeldaHeaderRotate_90(straightening.getName(), 1));
        }

        PdfPCell newCelda = new PdfPCell(item);
        newCelda.setBorder(Image.NO_BORDER);
        newCelda.setColspan(colspan);
        return newCelda;
    }

    /**
     * Row of the repair-state grid that matches newCeldaPaintHeader column for column: for each
     * state, in straighteningStates order, it scans straighteningReparations for one whose
     * reparation_state_id equals the state's id.
     */
    public PdfPCell newCeldaPaintItem(ArrayList<ServiceReparationState> straighteningStates, ArrayList<ServiceReparationState> straighteningReparations, int colspan) {

        PdfPTable item = new PdfPTable(straighteningStates.size());
        item.setHorizontalAlignment(ALIGN_LEFT);
        item.setWidthPercentage(100);
        boolean agrego;
        for (ServiceReparationState straightening : straighteningStates) {
            agrego = false;
            for (ServiceReparationState repair : straighteningReparations) {
                // The first match adds the boxed check, and break stops the scan, so several
                // reparations for one state still add a single cell and the row keeps one cell per
                // column.
                if (straightening.getId() == repair.getReparation_state_id()) {
                    agrego = true;
                    item.addCell(image_drawable_border(R.drawable.ic_check_blue, 1));
                    break;
                }
            }
            // States with no match get an empty boxed cell, so the row stays complete; states [A,
            // B, C] with a reparation for B give empty, check, empty.
            if (!agrego)
                item.addCell(newCeldaBorder_8(""));
        }

        PdfPCell newCelda = new PdfPCell(item);
        newCelda.setBorder(Image.NO_BORDER);
        newCelda.setColspan(colspan);
        return newCelda;
    }

    /**
     * Groups proforma items under a resource title in a 12-column table. Each item prints as a
     * header row (uppercased name 7, spacer 3, total 2), then one row per nested product (quantity
     * 2, code 1, uppercased name 4, spacer 5), then a blank 12-column spacer row.
     */
    public PdfPTable newCeldaPack(ArrayList<ProformaItem> exits, int name, Boolean show) {
        PdfPTable item_proforma = new PdfPTable(12);
        item_proforma.setHorizontalAlignment(ALIGN_LEFT);
        item_proforma.setWidthPercentage(100);

        item_proforma.addCell(newCelda(getTextView(name), 12, ALIGN_LEFT, helveticaBold_10));

        for (ProformaItem exit : exits) {

            // sub_total covers the item and its nested products; price_iva 10 × quantity 2 plus a
            // product at 5 × 1 gives 25, using values that need no rounding.
            Double sub_total = calculateSutTotal(exit);
            item_proforma.addCell(newCeldaBorderBottom(exit.getName().toUpperCase(), 7, ALIGN_LEFT, helveticaBold_8));
            item_proforma.addCell(newCeldaEmpty(3));
            // A total of zero or below prints the excluded_value text whatever show is; a positive
            // total prints through CURRENCY_FORMAT when show is true, and as the R.string.lines
            // text otherwise.
            if (sub_total <= 0) {
                item_proforma.addCell(newCelda8(R.string.excluded_value, 2, ALIGN_RIGHT));
            } else {
                item_proforma.addCell(newCelda8((show) ? CURRENCY_FORMAT(sub_total) : getTextView(R.string.lines), 2, ALIGN_RIGHT));
            }

            // A null product list is skipped, so that item prints only its header row and the
            // spacer.
            if (exit.getItems_products() != null) {
                for (ProformaItem item : exit.getItems_products()) {
                    item_proforma.addCell(newCelda8(NUMBER_FORMAT(item.getQuantity()), 2, ALIGN_LEFT));
                    item_proforma.addCell(newCelda8(item.getCode(), 1, ALIGN_LEFT));
                    item_proforma.addCell(newCelda8(item.getName().toUpperCase(), 4, ALIGN_LEFT));
                    item_proforma.addCell(newCeldaEmpty(5));
                }
            }

            item_proforma.addCell(newCeldaEmpty(12));

        }
        return item_proforma;
    }

    /**
     * Same 12-column layout for packages, headed by the s_package string. Each package gives a
     * header row with its name as is, a spacer and its total, then for each item a 2/1/4/5 row and
     * its nested product rows, with a 12-wide spacer after each item.
     */
    public PdfPTable newCeldaPack(ArrayList<ProformaPackage> exits, Boolean show, String currency) {

        PdfPTable item_proforma = new PdfPTable(12);
        item_proforma.setHorizontalAlignment(ALIGN_LEFT);
        item_proforma.setWidthPercentage(100);

        item_proforma.addCell(newCelda(getTextView(R.string.s_package), 12, ALIGN_LEFT, helveticaBold_10));

        for (ProformaPackage exit : exits) {

            Double sub_total = calculateSutTotal(exit);
            item_proforma.addCell(newCeldaBorderBottom(exit.getName(), 7, ALIGN_LEFT, helveticaBold_8));
            item_proforma.addCell(newCeldaEmpty(3));
            if (sub_total <= 0) {
                item_proforma.addCell(newCelda8(R.string.excluded_value, 2, ALIGN_RIGHT));
            } else {
                // Amounts here use CURRENCY_FORMAT_POS with the caller's currency, while the
                // ProformaItem overload uses CURRENCY_FORMAT.
                item_proforma.addCell(newCelda8((show) ? CURRENCY_FORMAT_POS(sub_total, currency) : getTextView(R.string.lines), 2, ALIGN_RIGHT));
            }

            // getItems() is iterated with no null test, so each package must carry a list, which
            // may be empty.
            for (ProformaItem item : exit.getItems()) {
                item_proforma.addCell(newCelda8(NUMBER_FORMAT(item.getQuantity()), 2, ALIGN_LEFT));
                item_proforma.addCell(newCelda8(item.getCode(), 1, ALIGN_LEFT));
                item_proforma.addCell(newCelda8(item.getName().toUpperCase(), 4, ALIGN_LEFT));
                item_proforma.addCell(newCeldaEmpty(5));

                if (item.getItems_products() != null) {
                    for (ProformaItem item_products : item.getItems_products()) {
                        item_proforma.addCell(newCelda8(NUMBER_FORMAT(item_products.getQuantity()), 2, ALIGN_LEFT));
                        item_proforma.addCell(newCelda8(item_products.getCode(), 1, ALIGN_LEFT));
                        item_proforma.addCell(newCelda8(item_products.getName().toUpperCase(), 4, ALIGN_LEFT));
                        item_proforma.addCell(newCeldaEmpty(5));
                    }
                }

                item_proforma.addCell(newCeldaEmpty(12));
            }

        }
        return item_proforma;
    }

    /**
     * Itemized 12-column table: for each item, quantity 2, code 1, uppercased name 4, tax flag 1,
     * unit price 2 and line total 2, followed by the same six cells for each nested product.
     */
    public PdfPTable newCeldadItemized(ArrayList<ProformaItem> proformaItems, int title, Boolean show, String currency) {
        PdfPTable item_proforma = new PdfPTable(12);
        item_proforma.setHorizontalAlignment(ALIGN_LEFT);
        item_proforma.setWidthPercentage(100);
        item_proforma.addCell(newCelda(getTextView(title), 12, ALIGN_LEFT, helveticaBold_10));


        for (ProformaItem exit : proformaItems) {
            item_proforma.addCell(newCelda8(NUMBER_FORMAT(exit.getQuantity()), 2, ALIGN_LEFT));
            item_proforma.addCell(newCelda8(exit.getCode(), 1, ALIGN_LEFT));
            item_proforma.addCell(newCelda8(exit.getName().toUpperCase(), 4, ALIGN_LEFT));

            // An apply_iva of exactly 1 prints the iva label; any other value prints the exe
            // label.
            item_proforma.addCell(newCelda8((exit.getApply_iva() == 1) ? getTextView(R.string.iva) : getTextView(R.string.exe), 1, ALIGN_CENTER));


            // An empty price prints excluded_value whatever show is; otherwise show decides
            // between the currency amount and the R.string.lines text.
            if (IS_EMPTY_OR_NULL(exit.getPrice_iva())) {
                item_proforma.addCell(newCelda8(R.string.excluded_value, 2, ALIGN_RIGHT));
            } else {
                item_proforma.addCell(newCelda8((show) ? CURRENCY_FORMAT_POS(exit.getPrice_iva(), currency) : getTextView(R.string.lines), 2, ALIGN_RIGHT));
            }

            // Emptiness is checked on sub_total, but the printed figure is recomputed as
            // NUMBER_FORMAT_ROUND(price_iva) times quantity; 12.5 × 3 gives 37.5 before currency
            // formatting.
            if (IS_EMPTY_OR_NULL(exit.getSub_total())) {
                item_proforma.addCell(newCelda8(R.string.excluded_value, 2, ALIGN_RIGHT));
            } else {
                item_proforma.addCell(newCelda8((show) ? CURRENCY_FORMAT_POS(NUMBER_FORMAT_ROUND(exit.getPrice_iva()) * exit.getQuantity(), currency) : getTextView(R.string.lines), 2, ALIGN_RIGHT));
            }

            if (exit.getItems_products() != null) {
                for (ProformaItem item : exit.getItems_products()) {
                    item_proforma.addCell(newCelda8(NUMBER_FORMAT(item.getQuantity()), 2, ALIGN_LEFT));
                    item_proforma.addCell(newCelda8(item.getCode(), 1, ALIGN_LEFT));
                    item_proforma.addCell(newCelda8(item.getName().toUpperCase(), 4, ALIGN_LEFT));
                    item_proforma.addCell(newCelda8((item.getApply_iva() == 1) ? getTextView(R.string.iva) : getTextView(R.string.exe), 1, ALIGN_CENTER));

                    if (IS_EMPTY_OR_NULL(item.getPrice_iva())) {
                        item_proforma.addCell(newCelda8(R.string.excluded_value, 2, ALIGN_RIGHT));
                    } else {
                        item_proforma.addCell(newCelda8((show) ? CURRENCY_FORMAT_POS(item.getPrice_iva(), currency) : getTextView(R.string.lines), 2, ALIGN_RIGHT));
                    }

                    if (IS_EMPTY_OR_NULL(item.getSub_total())) {
                        item_proforma.addCell(newCelda8(R.string.excluded_value, 2, ALIGN_RIGHT));
                    } else {
                        item_proforma.addCell(newCelda8((show) ? CURRENCY_FORMAT_POS(NUMBER_FORMAT_ROUND(item.getPrice_iva()) * item.getQuantity(), currency) : getTextView(R.string.lines), 2, ALIGN_RIGHT));
                    }
                }
            }
        }

        return item_proforma;
    }

    /**
     * Invoice variant in 14 columns: quantity 2, code 1, description 4, tax 1, price 2, discount 2
     * and total 2. Whether amounts appear depends on the seepricespdf permission, not on a caller
     * flag.
     */
    public PdfPTable newCeldadItemized(ArrayList<InvoiceItem> invoiceItems, int title, String currency) {
        Boolean show = PermissionUser.isPermission("seepricespdf");
        PdfPTable item_proforma = new PdfPTable(14);
        item_proforma.setHorizontalAlignment(ALIGN_LEFT);
        item_proforma.setWidthPercentage(100);
        item_proforma.addCell(newCelda(getTextView(title), 14, ALIGN_LEFT, helveticaBold_10));


        for (InvoiceItem exit : invoiceItems) {
            item_proforma.addCell(newCelda8(NUMBER_FORMAT(exit.getQuantity()), 2, ALIGN_LEFT));
            item_proforma.addCell(newCelda8(exit.getCode(), 1, ALIGN_LEFT));
            // The description is uppercased; for external items the external_product label follows
            // in parentheses, and for other items "%s %s" leaves a trailing space after the
            // description.
            item_proforma.addCell(newCelda8(String.format("%s %s", exit.getDescription(), exit.is_external() ? "(" + getTextView(R.string.external_product) + ")" : "").toUpperCase(), 4, ALIGN_LEFT));

            item_proforma.addCell(newCelda8((exit.isApply_iva()) ? getTextView(R.string.taxed) : getTextView(R.string.exe), 1, ALIGN_CENTER));
            if (IS_EMPTY_OR_NULL(exit.getPrice())) {
                item_proforma.addCell(newCelda8(R.string.excluded_value, 2, ALIGN_RIGHT));
            } else {
                item_proforma.addCell(newCelda8((show) ? CURRENCY_FORMAT_POS(NUMBER_FORMAT_ROUND(exit.getPrice()), currency) : getTextView(R.string.lines), 2, ALIGN_RIGHT));
            }

            // When prices are shown, the discount prints as a rounded number followed by " %",
            // with no emptiness check, unlike price and total.
            item_proforma.addCell(newCelda8((show) ? (NUMBER_FORMAT(NUMBER_FORMAT_ROUND(exit.getDiscount())) + " %") : getTextView(R.string.lines), 2, ALIGN_RIGHT));

            if (IS_EMPTY_OR_NULL(exit.getTotal())) {
                item_proforma.addCell(newCelda8(R.string.excluded_value, 2, ALIGN_RIGHT));
            } else {
                // The total column tests getTotal for emptiness but prints the rounded price times
                // the quantity; price 100, quantity 2 and discount 10 give 200 in the currency
                // format.
                item_proforma.addCell(newCelda8((show) ? CURRENCY_FORMAT_POS(NUMBER_FORMAT_ROUND(exit.getPrice()) * exit.getQuantity(), currency) : getTextView(R.string.lines), 2, ALIGN_RIGHT));
            }
        }

        return item_proforma;
    }

    /**
     * calculate por el valor total de un item
     *
     * @param proformaItem item_product
     * @return valor total
     */
    private Double calculateSutTotal(ProformaItem proformaItem) {
        // Each line rounds the unit price before multiplying, and the sum is rounded again at the
        // end, because adding doubles can leave extra decimal digits; a null product list adds
        // nothing.
        Double iva = 0.0;
        iva += NUMBER_FORMAT_ROUND(proformaItem.getPrice_iva()) * proformaItem.getQuantity();
        if (proformaItem.getItems_products() != null) {
            for (ProformaItem item_product : proformaItem.getItems_products()) {
                iva += NUMBER_FORMAT_ROUND(item_product.getPrice_iva()) * item_product.getQuantity();
            }
        }

        return NUMBER_FORMAT_ROUND(iva);
    }


    /**
     * calculate por el valor total de un item pack
     *
     * @param proformaItemPack item_product
     * @return valor total
     */
    private Double calculateSutTotal(ProformaPackage proformaItemPack) {
        // Sums only the package's items and their nested products, since the package itself adds
        // no price; getItems() must not be null.
        Double iva = 0.0;
        for (ProformaItem proformaItem : proformaItemPack.getItems()) {
            iva += NUMBER_FORMAT_ROUND(proformaItem.getPrice_iva()) * proformaItem.getQuantity();
            if (proformaItem.getItems_products() != null) {
                for (ProformaItem item_product : proformaItem.getItems_products()) {
                    iva += NUMBER_FORMAT_ROUND(item_product.getPrice_iva()) * item_product.getQuantity();
                }
            }
        }

        return NUMBER_FORMAT_ROUND(iva);
    }

    /**
     * Order version of newCeldaPaintItem: the same one-cell-per-state row, but a state counts as
     * selected when a ReparationState's is_select equals the state's id.
     */
    public PdfPCell newCeldaPaintItemOrder(ArrayList<ServiceReparationState> straighteningStates, ArrayList<ReparationState> straighteningReparations, int colspan) {
        PdfPTable item = new PdfPTable(straighteningStates.size());
        item.setHorizontalAlignment(ALIGN_LEFT);
        item.setWidthPercentage(100);
        boolean agrego;
        for (ServiceReparationState straightening : straighteningStates) {
            agrego = false;
            for (ReparationState repair : straighteningReparations) {
                // As in newCeldaPaintItem, break keeps a state at one cell even when several
                // entries match it.
                if (straightening.getId() == repair.getIs_select()) {
                    agrego = true;
                    item.addCell(image_drawable_border(R.drawable.ic_check_blue, 1));
                    break;
                }
            }
            if (!agrego)
                item.addCell(newCeldaBorder_8(""));
        }

        PdfPCell newCelda = new PdfPCell(item);
        newCelda.setBorder(Image.NO_BORDER);
        newCelda.setColspan(colspan);
        return newCelda;
    }

    /**
     * Builds a 3-column table: name 2 + time 1 per mechanic. Hours and minutes are not
     * zero-padded, so 1 hour 5 minutes prints as "1:5:00".
     */
    public PdfPCell loadMechanic(ArrayList<Mechanic> mechanics, int colspan, BaseColor baseColor) {
        PdfPTable item = new PdfPTable(3);
        item.setHorizontalAlignment(ALIGN_LEFT);
        item.setWidthPercentage(100);
        for (Mechanic data : mechanics) {
            item.addCell(newCelda(data.getName(), 2, ALIGN_LEFT, helvetica_6));
            item.addCell(newCelda(String.format("%s:%s:00", data.getHours(), data.getMinutes()), 1, ALIGN_LEFT, helvetica_6));
        }

        // The nested table goes into a borderless cell with the caller's background and span, so
        // the mechanic list blends into the row it is placed in.
        PdfPCell newCelda = new PdfPCell(item);
        newCelda.setBorder(Image.NO_BORDER);
        newCelda.setBackgroundColor(baseColor);
        newCelda.setColspan(colspan);
        return newCelda;
    }

    /**
     * Bordered version of loadMechanic: the name and time cells use newCeldaBorder_6 (6pt text in
     * a blue box), and the wrapper keeps its default border, colored blue. Times print as
     * hours:minutes:00, exactly as in loadMechanic.
     */
    public PdfPCell loadMechanicBorder(ArrayList<Mechanic> mechanics, int colspan, BaseColor baseColor) {
        PdfPTable item = new PdfPTable(3);
        item.setHorizontalAlignment(ALIGN_LEFT);
        item.setWidthPercentage(100);
        for (Mechanic data : mechanics) {
            item.addCell(newCeldaBorder_6(data.getName(), 2, ALIGN_LEFT));
            item.addCell(newCeldaBorder_6(String.format("%s:%s:00", data.getHours(), data.getMinutes()), 1, ALIGN_LEFT));
        }

        PdfPCell newCelda = new PdfPCell(item);
        newCelda.setBorderColor(BASE_BLUE);
        newCelda.setBackgroundColor(baseColor);
        newCelda.setColspan(colspan);
        return newCelda;
    }

}
