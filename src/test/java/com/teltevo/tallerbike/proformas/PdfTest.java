/*
 * Robolectric tests of ViewPdfActivity. Each test sets the PDF templates in the stub's settings
 * row, logs in, and starts the viewer with an OPTION byte and extras that pick the document kind.
 * It then waits for PDFView to load the file and reads that file back from external storage with
 * iText to check its text. The Printer shadow replaces PrintManager.print and keeps the job name
 * and adapter in static fields, so the print test can make the adapter write the document itself
 * and compare the bytes. The share tests check the intents the viewer starts, and the public
 * helpers here are shared with other test classes.
 */
package com.teltevo.tallerbike.proformas;

import android.Manifest;
import android.content.Intent;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.android.material.navigation.NavigationView;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.orders.Seed;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.activity.ProformaMainActivity;
import com.teltevo.tallerbike.activity.SettingsActivity;
import com.teltevo.tallerbike.activity.TermsConditionsProformActivity;
import com.teltevo.tallerbike.activity.ViewPdfActivity;
import com.teltevo.tallerbike.model.credit.Credit;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.review.Review;
import com.teltevo.tallerbike.serializer.DateSerializer;
import com.teltevo.tallerbike.utility.PDFUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

import static com.teltevo.tallerbike.proformas.ProformaListTest.list;
import static com.teltevo.tallerbike.proformas.ProformaListTest.option;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PDF viewer: each kind written from the stub's data and read back, then shared and printed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp", shadows = PdfTest.Printer.class)
public class PdfTest {

    /** Android's print service (a device): keeps the job handed to it. */
    @Implements(PrintManager.class)
    public static class Printer {
        /**
         * Static, so the values live across tests and each print call overwrites them.
         */
        static String job;
        static PrintDocumentAdapter adapter;

        /**
         * Stands in for the real print call: it only records its arguments and returns no job.
         */
        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            job = name;
            adapter = documentAdapter;
            return null;
        }
    }

    /**
     * The settings and the proforma terms tables are served by the stub in these tests.
     */
    @Rule
    public final Seed seed = new Seed("settings", "terms_conditions");

    /** Logs in with these PDF templates chosen in the settings. */
    static void logIn(int orderTemplate, int reviewTemplate) {
        // The stub's first settings row is edited directly, before logging in.
        JsonObject setting = Backend.server().rows("settings").get(0);
        setting.addProperty("order_template_id", orderTemplate);
        setting.addProperty("review_template_id", reviewTemplate);
        Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        // The viewer writes its PDF to external storage, so the storage write permission is
        // granted on the shadow application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The viewer as its callers start it, with these extras. */
    static ViewPdfActivity viewer(Intent extras) {
        // Copies the given extras into a new intent aimed at the viewer.
        Intent intent = new Intent(extras).setClassName("com.teltevo.tallerbike", ViewPdfActivity.class.getName());
        ViewPdfActivity opened = Robolectric.buildActivity(ViewPdfActivity.class, intent).setup().get();
        Backend.settle();
        return opened;
    }

    /** The text of the PDF file the viewer shows, once it has loaded it. */
    public static String shown(ViewPdfActivity viewer, String file) throws Exception {
        PDFView view = viewer.findViewById(R.id.pdf_view);
        // A page count above zero means the PDF has loaded; the path check ensures that the file
        // read next is the one being shown.
        Backend.await(() -> view.getPageCount() > 0);
        assertTrue(view.getUri().getPath().endsWith(file));
        return text(new File(Environment.getExternalStorageDirectory(), file));
    }

    public static String text(File pdf) throws Exception {
        // iText numbers pages from 1, so the loop runs to the page count inclusive, and a newline
        // keeps page texts from running together.
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++)
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        reader.close();
        return text.toString();
    }

    /**
     * Each part is checked on its own, and a failure shows the whole extracted text.
     */
    public static void contains(String text, String... parts) {
        for (String part : parts)
            assertTrue("no \"" + part + "\" in:\n" + text, text.contains(part));
    }

    static Credit credit(int index) {
        // The stub's credit rows are JSON, so Gson rebuilds a Credit from row index, using the
        // app's DateSerializer for its Date fields.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateSerializer()).create();
        return gson.fromJson(Backend.server().rows("credits").get(index), Credit.class);
    }

    /**
     * The viewer gets an order that has only its id set.
     */
    static RepairOrder order(int id) {
        RepairOrder order = new RepairOrder();
        order.setId(id);
        return order;
    }

    @Test
    public void anInvoice() throws Exception {
        // Order template 1, review template 4.
        logIn(1, 4);
        // OPTION 1 with an order and a sale gives the invoice: 9,000.00 plus 13% tax (1,170.00) is
        // 10,170.00.
        ViewPdfActivity viewer = viewer(new Intent().putExtra("order_id", 1).putExtra("sale_id", 1).putExtra("OPTION", (byte) 1));
        contains(shown(viewer, PDFUtility.PDF_FILE_INVOICE), "Ana Rojas", "DBS-501", "REPLACE BRAKE PADS", "9,000.00", "1,170.00", "10,170.00");
    }

    @Test
    public void anOrderByEachTemplate() throws Exception {
        // Order templates 1 to 3 in turn; each round deletes its file, so a later round cannot
        // pass by reading a file an earlier template wrote.
        for (int template = 1; template <= 3; template++) {
            logIn(template, 4);
            ViewPdfActivity viewer = viewer(new Intent().putExtra("order_id", 1).putExtra("OPTION", (byte) 2));
            String text = shown(viewer, PDFUtility.PDF_FILE_ORDER);
            contains(text, "1001", "Ana Rojas", "Replace brake pads");
            // Only template 2 is expected to print "Lights" and "Bell".
            if (template == 2) contains(text, "Lights", "Bell");
            new File(Environment.getExternalStorageDirectory(), PDFUtility.PDF_FILE_ORDER).delete();
        }
    }

    @Test
    public void theOrderProformaAndThePreInvoice() throws Exception {
        logIn(1, 4);
        // OPTION 6 gives the order proforma: 12,000.00 plus 13% tax (1,560.00) is 13,560.00.
        ViewPdfActivity proforma = viewer(new Intent().putExtra("order", order(1)).putExtra("OPTION", (byte) 6));
        contains(shown(proforma, PDFUtility.PDF_FILE_ORDER_PROFORMA), "1001", "Ana Rojas", "REPLACE BRAKE PADS", "BRAKE PADS (PAIR)", "12,000.00", "1,560.00", "13,560.00");
        // OPTION 9 gives the pre-invoice, with exoneration off, so the total stays at 13,560.00.
        ViewPdfActivity preInvoice = viewer(new Intent().putExtra("order", order(1)).putExtra("apply_exoneration", false).putExtra("OPTION", (byte) 9));
        contains(shown(preInvoice, PDFUtility.PDF_FILE_ORDER_PRE_INVOICE), "1001", "REPLACE BRAKE PADS", "13,560.00");
    }

    @Test
    public void aCreditPaymentAndAllTheClientsCredits() throws Exception {
        logIn(1, 4);
        // OPTION 4 prints one credit; OPTION 5 below prints every credit in "credit_list".
        ViewPdfActivity one = viewer(new Intent().putExtra("credit", credit(0)).putExtra("OPTION", (byte) 4));
        contains(shown(one, PDFUtility.PDF_FILE_CREDIT), "Ana Rojas", "502", "10,000.00", "25,200.00");
        ArrayList<Credit> both = new ArrayList<>();
        both.add(credit(0));
        both.add(credit(1));
        ViewPdfActivity all = viewer(new Intent().putExtra("credit", credit(0)).putExtra("credit_list", both).putExtra("OPTION", (byte) 5));
        // What the client still owes over both credits.
        contains(shown(all, PDFUtility.PDF_FILE_CREDIT_ALL), "Ana Rojas", "502", "503", "31,500.00");
    }

    @Test
    public void aReviewByEachTemplate() throws Exception {
        // Review templates 4 and 5 in turn; each round deletes its file afterwards.
        for (int template = 4; template <= 5; template++) {
            logIn(1, template);
            ViewPdfActivity viewer = viewer(new Intent().putExtra("review_order", new Review(3)).putExtra("OPTION", (byte) 8));
            contains(shown(viewer, PDFUtility.PDF_FILE_REVIEW), "Ana Rojas", "Check tyres", "Tyres worn at the back");
            new File(Environment.getExternalStorageDirectory(), PDFUtility.PDF_FILE_REVIEW).delete();
            // Going back returns the review in the result under "review_order".
            viewer.onBackPressed();
            assertEquals(3, ((Review) shadowOf(viewer).getResultIntent().getSerializableExtra("review_order")).getId());
        }
    }

    /** The proforma's PDF as the list's share button shows it. */
    static ViewPdfActivity proformaPdf() {
        // The proforma list is opened, and storage permission is granted because the PDF is
        // written there.
        ProformaMainActivity proformas = ProformaListTest.openProformas();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView active = list(proformas, 0, 2);
        while (shadowOf(proformas).getNextStartedActivity() != null) ;
        // The share button of row 1 in the active list opens the proforma's PDF.
        option(proformas, active, 1, R.id.btn_share);
        return Backend.next(proformas, ViewPdfActivity.class);
    }

    @Test
    public void aProformaIsSharedByMailAndWhatsAppAndPrinted() throws Exception {
        // On a device the external storage stays where the app found it first (see AddClientTest).
        ShadowEnvironment.setExternalStorageDirectory(new File(com.teltevo.tallerbike.config.Config.IMG_DIR).getParentFile().getParentFile().toPath());
        ViewPdfActivity viewer = proformaPdf();
        File file = new File(Environment.getExternalStorageDirectory(), PDFUtility.PDF_FILE_PROFORMA);
        // 27,000.00 plus 13% tax (3,510.00) is 30,510.00.
        contains(shown(viewer, PDFUtility.PDF_FILE_PROFORMA), "Ana Rojas", "Chain 11 speed".toUpperCase(), "27,000.00", "3,510.00", "30,510.00", "Brakes squeak");

        // The mail share is started as a chooser, so the ACTION_SEND intent sits inside
        // EXTRA_INTENT, addressed to the client and carrying the PDF as its stream.
        shadowOf(viewer).clickMenuItem(R.id.share);
        Intent mail = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"ana.rojas@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("proforma.pdf"));

        // The WhatsApp share is aimed at that package, with a jid ending in the client's number.
        shadowOf(viewer).clickMenuItem(R.id.shareWhatsApp);
        Intent whatsApp = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertTrue(whatsApp.getStringExtra("jid").endsWith("50688881001@s.whatsapp.net"));

        // Printing goes to the Printer shadow, which keeps the job name and the adapter.
        shadowOf(viewer).clickMenuItem(R.id.print);
        assertTrue(Printer.job.endsWith("_proforma.pdf"));
        // The adapter writes to a cache file through a descriptor on the stream, with an empty
        // callback; the bytes must match the shown file, so printing sends the same PDF.
        File printed = new File(RuntimeEnvironment.getApplication().getCacheDir(), "printed.pdf");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(printed)) {
            Printer.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, new ParcelFileDescriptor(out.getFD()), new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                    });
        }
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(printed.toPath()));
    }

    @Test
    public void theProformaTermsPrintWhenTheirSwitchIsOn() throws Exception {
        // Runs once with the terms switch on and once with it off, each time through settings to
        // the terms screen and then back to the proforma PDF.
        for (boolean show : new boolean[]{true, false}) {
            MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
            ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.btn_settings).performClick();
            SettingsActivity settings = Backend.next(main, SettingsActivity.class);
            settings.findViewById(R.id.cv_terms_and_conditions).performClick();
            TermsConditionsProformActivity terms = Backend.next(settings, TermsConditionsProformActivity.class);
            Backend.settle();
            ((EditText) terms.findViewById(R.id.txt_title)).setText("Quote terms");
            ((EditText) terms.findViewById(R.id.txt_terms_and_conditions)).setText("Valid for 15 days.\nParts are paid in advance.");
            ((SwitchCompat) terms.findViewById(R.id.sw_show_terms_and_conditions)).setChecked(show);
            // The test waits until the terms screen is finishing before opening the PDF.
            terms.onBackPressed();
            Backend.await(terms::isFinishing);

            String text = shown(proformaPdf(), PDFUtility.PDF_FILE_PROFORMA);
            // The title and the last terms line appear only when the switch is on.
            assertEquals(show, text.contains("Quote terms"));
            assertEquals(show, text.contains("Parts are paid in advance."));
            // The PDF still has text when the terms are left out.
            assertFalse(text.isEmpty());
        }
    }
}
