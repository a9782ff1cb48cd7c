/*
 * Tests the electronic billing reports screen opened from the drawer. The document type spinner,
 * the start date and the three state tabs filter the documents, and each row's card menu saves the
 * acknowledgement and document XML files, opens the PDF and mails the document. reports() turns
 * electronic billing on in the seeded settings, dates the three seeded documents relative to now
 * and opens the screen. tab() finds a tab's list by its state argument, numbers() reads the
 * invoice numbers bound into it, and menu() fires one entry of a row's menu. ElectronicNoteTest
 * reuses these helpers.
 */
package com.teltevo.tallerbike.billing;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.ElectronicBillingReportsActivity;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.activity.ViewPdfActivity;
import com.teltevo.tallerbike.dialog.DialogElectronicBillingSendEmail;
import com.teltevo.tallerbike.fragment.ElectroniBillingFragment;
import com.teltevo.tallerbike.orders.Seed;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Electronic billing reports from the main screen's drawer: filters, tabs and the row menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ElectronicBillingTest {

    @Rule
    public final Seed seed = new Seed("settings", "electronic_billing", "electronic_billing_emails");

    static String daysAgo(int days) {
        // One day is 86,400,000 ms. The L keeps the product in long; in int, 25 days
        // (2,160,000,000) would pass Integer.MAX_VALUE (2,147,483,647).
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    /** The company bills electronically; the documents were sent 10, 20 and 5 days ago. */
    static ElectronicBillingReportsActivity reports() {
        // Settings row 1 gets the flag that the drawer entry depends on; without it the entry
        // stays hidden, as the last test checks.
        Seed.row("settings", 1).addProperty("is_electronic_billing", 1);
        int[] ages = {10, 20, 5};
        // Rows 1, 2 and 3 get dates 10, 20 and 5 days back.
        for (int i = 0; i < ages.length; i++) Seed.row("electronic_billing", i + 1).addProperty("date", daysAgo(ages[i]));
        MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Polled rather than asserted, since the entry may turn visible after login returns.
        Backend.await(() -> nav.getMenu().findItem(R.id.item_electronic_billing).isVisible());
        nav.getMenu().performIdentifierAction(R.id.item_electronic_billing, 0);
        return Backend.next(main, ElectronicBillingReportsActivity.class);
    }

    /** The tab's list (state -1 all, 1 accepted, 0 rejected) once it shows its invoice numbers. */
    static RecyclerView tab(ElectronicBillingReportsActivity reports, int state) {
        // Only a fragment with a view counts. This returns null while that state's page has no
        // view, such as two pages away from the current one.
        for (Fragment fragment : reports.getSupportFragmentManager().getFragments())
            if (fragment instanceof ElectroniBillingFragment && fragment.getArguments().getInt("state_id") == state && fragment.getView() != null)
                return fragment.getView().findViewById(R.id.rv_list);
        return null;
    }

    static List<String> numbers(RecyclerView list) {
        // A missing tab yields null, so await conditions compare unequal and keep polling instead
        // of throwing.
        if (list == null) return null;
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // As in CreditTest.column, each position is bound into a fresh view holder, so rows
            // off screen are read too.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            numbers.add(((TextView) holder.itemView.findViewById(R.id.tv_invoice_number)).getText().toString());
        }
        return numbers;
    }

    static void menu(RecyclerView list, int position, int item) {
        // Waits for the row to be laid out, then fires the entry on the toolbar menu inside that
        // row's card.
        Backend.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        Toolbar toolbar = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.toolbarCard);
        toolbar.getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void documentTypeDatesAndTabsFilterTheDocuments() {
        ElectronicBillingReportsActivity reports = reports();
        // With type position 0, 501 and 502 show under all and 501 under accepted.
        Backend.await(() -> List.of("501", "502").equals(numbers(tab(reports, -1))) && List.of("501").equals(numbers(tab(reports, 1))));
        // On the middle tab all three lists are kept.
        ((ViewPager) reports.findViewById(R.id.vp_container)).setCurrentItem(1);
        Backend.await(() -> List.of("502").equals(numbers(tab(reports, 0))));
        Backend.settle();

        BetterSpinner type = reports.findViewById(R.id.sp_documente_type);
        // Type position 3 leaves only 503, accepted, and empties the rejected tab, so each kept
        // tab follows the spinner.
        type.getOnItemClickListener().onItemClick(null, null, 3, 3);
        Backend.await(() -> List.of("503").equals(numbers(tab(reports, -1))) && List.of("503").equals(numbers(tab(reports, 1)))
                && List.of().equals(numbers(tab(reports, 0))));
        Backend.settle();

        // Back to invoices, from 15 days ago: the rejected one is older.
        type.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Backend.await(() -> List.of("501", "502").equals(numbers(tab(reports, -1))) && List.of("502").equals(numbers(tab(reports, 0))));
        Backend.settle();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -15);
        reports.findViewById(R.id.txt_start_date).performClick();
        // Calendar.MONTH is zero-based and passed straight in. With the start 15 days back, the
        // document dated 10 days back stays, and the 20-day-old one drops from the all and
        // rejected tabs.
        reports.onDateSet(null, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        Backend.await(() -> List.of("501").equals(numbers(tab(reports, -1))) && List.of("501").equals(numbers(tab(reports, 1)))
                && List.of().equals(numbers(tab(reports, 0))));
        Backend.settle();

        // From the rejected tab, whose neighbour is not the first: the first tab lists each document once.
        ViewPager pager = reports.findViewById(R.id.vp_container);
        pager.setCurrentItem(2);
        // From page 2 the first page is two away, so its view is gone before the type changes.
        Backend.await(() -> tab(reports, -1) == null);
        type.getOnItemClickListener().onItemClick(null, null, 3, 3);
        pager.setCurrentItem(0);
        Backend.await(() -> tab(reports, -1) != null);
        Backend.settle();
        // The exact list fails if 503 appears twice.
        assertEquals(List.of("503"), numbers(tab(reports, -1)));
    }

    @Test
    public void theRowMenuSavesTheXmlsOpensThePdfAndMailsTheDocument() throws Exception {
        ElectronicBillingReportsActivity reports = reports();
        Backend.await(() -> List.of("501", "502").equals(numbers(tab(reports, -1))));
        RecyclerView all = tab(reports, -1);
        String key = Seed.row("electronic_billing", 1).get("key_number").getAsString();
        // Saved files are expected under the Downloads directory of external storage, in a
        // TallerAlpha folder.
        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/TallerAlpha");

        menu(all, 0, R.id.item_download_acuse_xml);
        // The acknowledgement file is read at once, without waiting, so it must already be written
        // when the menu action returns.
        assertEquals("<MensajeHacienda><Mensaje>1</Mensaje></MensajeHacienda>",
                new String(Files.readAllBytes(new File(folder, "xml/acuse_" + key + ".xml").toPath()), StandardCharsets.UTF_8));

        menu(all, 0, R.id.item_download_xml);
        File xml = new File(folder, "factura_electronica_" + key + ".xml");
        // The document XML is awaited and must carry the row's key and the receiver's name.
        Backend.await(xml::exists);
        String document = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        assertTrue(document, document.contains("<Clave>" + key + "</Clave>") && document.contains("<Receptor>Ana Rojas</Receptor>"));

        menu(all, 0, R.id.item_download_pdf);
        Intent pdf = Seed.started(reports, ViewPdfActivity.class);
        // The PDF entry starts the viewer with option 1 for sale 1.
        assertEquals(1, pdf.getByteExtra("OPTION", (byte) 0));
        assertEquals(1, pdf.getIntExtra("sale_id", 0));

        // The client's address comes first; another is added, a wrong one is refused.
        menu(all, 0, R.id.item_send_email);
        Backend.await(() -> reports.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogElectronicBillingSendEmail));
        DialogElectronicBillingSendEmail mail = (DialogElectronicBillingSendEmail) reports.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogElectronicBillingSendEmail).findFirst().get();
        EditText address = mail.getDialog().findViewById(R.id.txt_email);
        address.setText("not an address");
        mail.getDialog().findViewById(R.id.ibtn_ok).performClick();
        // An invalid address is refused with the invalid-email error set on the field.
        assertEquals(reports.getString(R.string.error_invalid_email), address.getError().toString());
        address.setText("accounts@client.example");
        mail.getDialog().findViewById(R.id.ibtn_ok).performClick();
        // Two mail rows result, the client's address and the added one, and each must carry the
        // document's key.
        Backend.await(() -> Backend.server().rows("electronic_billing_emails").size() == 2);
        Backend.settle();
        List<String> sent = new ArrayList<>();
        for (JsonObject row : Backend.server().rows("electronic_billing_emails")) {
            assertEquals(key, row.get("key_number").getAsString());
            sent.add(row.get("email").getAsString());
        }
        // Sorted, so the check doesn't depend on the order the rows were stored in; null sorts
        // Strings by natural order.
        sent.sort(null);
        assertEquals(List.of("accounts@client.example", "ana.rojas@example.com"), sent);
    }

    @Test
    public void withoutElectronicBillingTheDrawerOffersNoReports() {
        MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Without the seeded flag, the drawer entry stays hidden.
        assertFalse(nav.getMenu().findItem(R.id.item_electronic_billing).isVisible());
    }
}
