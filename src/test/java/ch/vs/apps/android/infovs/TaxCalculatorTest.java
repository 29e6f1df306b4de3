/*
 * Drives the five tax calculator screens with Robolectric the way a user would. Each test sets the
 * language to French, opens home, taps the tax button and a row of the tax list, then fills the
 * form through choice dialogs and typed amounts. The helpers form a chain: calculator() reaches a
 * screen and waits for its loading overlay, choose() and type() fill it, calculate() presses the
 * calculate row and collects the result texts, and edit() goes back to the form for a second run
 * on the same screen with the earlier values kept. Results are compared as plain text after
 * plain(), so expected amounts use ordinary spaces.
 */
package ch.vs.apps.android.infovs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ch.vs.apps.android.infovs.activities.HomeActivity_;
import ch.vs.apps.android.infovs.activities.Taxes.TaxCalculatorGLActivity_;
import ch.vs.apps.android.infovs.activities.Taxes.TaxCalculatorPCActivity_;
import ch.vs.apps.android.infovs.activities.Taxes.TaxCalculatorPMActivity_;
import ch.vs.apps.android.infovs.activities.Taxes.TaxCalculatorPPActivity_;
import ch.vs.apps.android.infovs.activities.Taxes.TaxCalculatorSDActivity_;

/**
 * The five tax calculators, each opened from home's tax button and the tax list, against the
 * stand-in tax server (its schedule in stubs/server/data/tax.txt, coefficients in geography.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class TaxCalculatorTest {

    /**
     * Runs once for the class, before any test opens a calculator, because most tests send
     * calculations to this server.
     */
    @BeforeClass
    public static void server() {
        Screens.startServer();
    }

    /** Home (French), tax button, list row; waits until the calculator's overlay is gone. */
    private static Activity calculator(int row, Class<?> expected) {
        // The language preference is written before home is opened, so every screen comes up in
        // French; the expected labels (commune names, "Total des impôts", "Erreur") rely on this.
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value is stored before HomeActivity_ reads it.
        app.getSharedPreferences("prefFile", Context.MODE_PRIVATE).edit().putString("language", "fr").commit();
        Activity home = Screens.open(new Intent(app, HomeActivity_.class));
        home.findViewById(R.id.taxButton).performClick();
        Activity list = Screens.next(home);
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // The row index is used as both position and id; the list order decides which calculator
        // opens, and the next line checks it against the expected class.
        rows.performItemClick(rows.getChildAt(row), row, row);
        Activity calculator = Screens.next(list);
        assertEquals(expected, calculator.getClass());
        // Values such as the default commune and coefficient are only read after the overlay is
        // gone, once the calculator has finished loading.
        waitForOverlay(calculator);
        return calculator;
    }

    private static void waitForOverlay(Activity a) {
        // The overlay view is looked up once, and the condition polls its visibility.
        View overlay = a.findViewById(R.id.loadingLayout);
        Screens.waitUntil(() -> overlay.getVisibility() == View.GONE);
    }

    /** Taps a choice row, picks an item of its dialog and returns all the dialog's items. */
    private static List<String> choose(Activity a, int row, int which) {
        a.findViewById(row).performClick();
        // The latest dialog is the one opened by the click above; its items are read before one is
        // picked, so the returned list is what the user was offered.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            texts.add(items.getItem(i).toString());
        }
        shadowOf(dialog).clickOnItem(which);
        // Idling lets the follow-up work of a choice run, such as reloading the index after a year
        // change, before the caller checks anything.
        Screens.idle();
        return texts;
    }

    /** Types an amount into a field, then moves on to the next field as a user would. */
    private static void type(Activity a, int field, String amount, int next) {
        // Focusing first lets the field see both a focus gain and a focus loss. Example: after
        // typing 85000 and moving on, it reads "85 000,00 CHF"; focusing it again shows "85000".
        a.findViewById(field).requestFocus();
        text(a, field).setText(amount);
        a.findViewById(next).requestFocus();
    }

    /**
     * Checks that the year dialog lists three different years, the first one shown since the
     * start, and picks one.
     */
    private static void chooseYear(Activity a, int which) {
        // Read before the dialog opens, because picking an item replaces this text.
        String first = text(a, R.id.yearTextView).getText().toString();
        List<String> years = choose(a, R.id.yearLayout, which);
        // A set of size 3 together with a list of size 3 means exactly three entries and no
        // repeats.
        assertEquals(3, new HashSet<>(years).size());
        assertEquals(3, years.size());
        // The default year shown before any choice must be the first entry of the dialog.
        assertEquals(years.get(0), first);
        assertEquals(years.get(which), text(a, R.id.yearTextView).getText().toString());
    }

    private static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    /** The amounts' (narrow) no-break spaces as plain ones. */
    private static String plain(CharSequence amounts) {
        // Both U+202F and U+00A0 are replaced, so the assertions hold whichever of the two the
        // number formatter emits.
        return amounts.toString().replace('\u202f', ' ').replace('\u00a0', ' ');
    }

    /** Presses Calculer, waits for the answer and returns the screen's texts. */
    private static String calculate(Activity a) {
        a.findViewById(R.id.calculateLayout).performClick();
        // The calculation ends when the overlay disappears; a hidden calculate row then shows that
        // the results view replaced the form.
        waitForOverlay(a);
        assertTrue(!shown(a, R.id.calculateLayout));
        // The assertions expect each label and its value on their own lines, for example "Total
        // des impôts\n3 102,95 CHF\n".
        return plain(Screens.texts(a.findViewById(R.id.scrollView)));
    }

    /** Back from the results to the form ("Modifier les données"). */
    private static void edit(Activity a) {
        a.findViewById(R.id.editLayout).performClick();
        // A visible calculate row means the form is back; its fields keep the earlier entries, so
        // a second run can change a single field.
        assertTrue(shown(a, R.id.calculateLayout));
    }

    @Test
    public void privatePersonsFromYearsAndCommunesToTheTaxes() {
        Activity a = calculator(0, TaxCalculatorPPActivity_.class);
        // Defaults after loading: commune Brigue-Glis, coefficient 1.15, index 2.00%.
        assertEquals("Brigue-Glis", text(a, R.id.communeTextView).getText().toString());
        assertEquals("1.15", text(a, R.id.coefTextView).getText().toString());
        assertEquals("2.00%", text(a, R.id.indexTextView).getText().toString());
        // The income detail row stays hidden until the marital status, children and indigene
        // choices below are made (checked again after them).
        assertTrue(!shown(a, R.id.revenuDetCantonCommunLinearLayout));

        chooseYear(a, 1);
        // Picking the second year updates the index asynchronously, so the test polls until it
        // reads 1.50%.
        Screens.waitUntil(() -> text(a, R.id.indexTextView).getText().toString().equals("1.50%"));
        // The fourth of the six communes is Sierre, and choosing it changes the coefficient from
        // 1.15 to 1.10.
        List<String> communes = choose(a, R.id.locationLayout, 3);
        assertEquals(6, communes.size());
        assertEquals("Sierre", text(a, R.id.communeTextView).getText().toString());
        assertEquals("1.10", text(a, R.id.coefTextView).getText().toString());
        choose(a, R.id.maritalStatusLayout, 0);
        choose(a, R.id.childLayout, 2);
        choose(a, R.id.indigeneLayout, 1);
        // Item 0 of marital status shows "OUI", item 2 of children shows "2" and item 1 of
        // indigene shows "NON"; all three are checked in a single string.
        assertEquals("OUI 2 NON", text(a, R.id.maritalStatusTextView).getText() + " "
                + text(a, R.id.childTextView).getText() + " " + text(a, R.id.indigeneTextView).getText());
        assertTrue(shown(a, R.id.revenuDetCantonCommunLinearLayout));

        type(a, R.id.revenuCantonCommuneTextView, "85000", R.id.fortuneCantonCommuneTextView);
        assertEquals("85 000,00 CHF", plain(text(a, R.id.revenuCantonCommuneTextView).getText()));
        // The detail income field mirrors the main income field, formatting included.
        assertEquals(text(a, R.id.revenuCantonCommuneTextView).getText().toString(),
                text(a, R.id.revenuDetCantonCommuneTextView).getText().toString());
        type(a, R.id.fortuneCantonCommuneTextView, "200000", R.id.revenuConfederationTextView);
        // Focus goes back to the income field only to check that it shows raw digits again while
        // being edited.
        a.findViewById(R.id.revenuCantonCommuneTextView).requestFocus();
        assertEquals("85000", text(a, R.id.revenuCantonCommuneTextView).getText().toString());
        type(a, R.id.revenuConfederationTextView, "90000", R.id.revenuCantonCommuneTextView);

        String first = calculate(a);
        // The cantonal and communal totals add up to the grand total: 1 477,60 + 1 625,35 = 3
        // 102,95 CHF.
        assertTrue(first, first.contains("Total impôt cantonal\n1 477,60 CHF\n"));
        assertTrue(first, first.contains("Total impôt communal\n1 625,35 CHF\n"));
        assertTrue(first, first.contains("Total des impôts\n3 102,95 CHF\n"));

        edit(a);
        // Only the cantonal and communal income changes; year, commune, choices, fortune and
        // federal income stay as entered for the first run.
        type(a, R.id.revenuCantonCommuneTextView, "120000", R.id.fortuneCantonCommuneTextView);
        String second = calculate(a);
        assertTrue(second, second.contains("Total impôt cantonal\n3 378,65 CHF\n"));
        assertTrue(second, second.contains("Total des impôts\n7 095,15 CHF\n"));
    }

    @Test
    public void legalPersons() {
        Activity a = calculator(1, TaxCalculatorPMActivity_.class);
        chooseYear(a, 1);
        // The focus moves from profit to capital to fiscal value and then back to profit, so each
        // amount is left through a focus change.
        type(a, R.id.beneficeTextView, "250000", R.id.capitalTextView);
        type(a, R.id.capitalTextView, "800000", R.id.valeurFiscaleTextView);
        type(a, R.id.valeurFiscaleTextView, "1200000", R.id.beneficeTextView);

        String first = calculate(a);
        // The taxable net profit differs from the 250 000 CHF typed in; the server derives it.
        assertTrue(first, first.contains("Bénéfice net imposable\n230 414,75 CHF\n"));
        assertTrue(first, first.contains("Total des impôts\n49 223,55 CHF\n"));
        edit(a);
        // Lowering the profit to 90 000 CHF lowers the total from 49 223,55 to 17 668,45 CHF.
        type(a, R.id.beneficeTextView, "90000", R.id.capitalTextView);
        String second = calculate(a);
        assertTrue(second, second.contains("Total des impôts\n17 668,45 CHF\n"));
        edit(a);
        type(a, R.id.beneficeTextView, "180000", R.id.capitalTextView);
        // above 2^17 CHF, where a float loses the centimes
        assertTrue(calculate(a).contains("Bénéfice net imposable\n165 898,60 CHF\n"));
    }

    @Test
    public void capitalBenefitsOfACouple() {
        Activity a = calculator(2, TaxCalculatorPCActivity_.class);
        // The year is picked with choose(), not chooseYear(), so the three-year checks are not
        // repeated; the third year comes with a 1.00% index.
        choose(a, R.id.yearLayout, 2);
        Screens.waitUntil(() -> text(a, R.id.indexTextView).getText().toString().equals("1.00%"));
        choose(a, R.id.locationLayout, 4);
        // The second person's rows 6 and 7 stay hidden until item 0 of the marital status is
        // chosen, and the age2, sexe2 and capital2 entries below need them.
        assertTrue(!shown(a, R.id.row6));
        choose(a, R.id.maritalStatusLayout, 0);
        assertTrue(shown(a, R.id.row6) && shown(a, R.id.row7));
        // Age and sex are list indexes into their dialogs; 42 and 44 pick entries by position.
        choose(a, R.id.ageLayout, 42);
        choose(a, R.id.sexeLayout, 1);
        type(a, R.id.capitalTextView, "400000", R.id.capital2TextView);
        choose(a, R.id.age2Layout, 44);
        choose(a, R.id.sexe2Layout, 0);
        type(a, R.id.capital2TextView, "300000", R.id.capitalTextView);

        String first = calculate(a);
        // Choosing item 4 of the communes gives Sion, which the results repeat.
        assertTrue(first, first.contains("Commune\nSion\n"));
        assertTrue(first, first.contains("Total des impôts\n21 500,00 CHF\n"));
        edit(a);
        // With 100 000 CHF for the first person and the second person's 300 000 CHF kept, the
        // total falls from 21 500,00 to 8 340,00 CHF.
        type(a, R.id.capitalTextView, "100000", R.id.capital2TextView);
        String second = calculate(a);
        assertTrue(second, second.contains("Total des impôts\n8 340,00 CHF\n"));
    }

    @Test
    public void lotteryGains() {
        Activity a = calculator(3, TaxCalculatorGLActivity_.class);
        choose(a, R.id.locationLayout, 5);
        // Commune item 5 comes with a coefficient of 1.20.
        assertEquals("1.20", text(a, R.id.coefTextView).getText().toString());
        type(a, R.id.edit1TextView, "100000", R.id.edit2TextView);
        type(a, R.id.edit2TextView, "20000", R.id.edit1TextView);

        String first = calculate(a);
        // Both totals are matched as one string, which also checks that the communal total
        // directly follows the cantonal one.
        assertTrue(first, first.contains("Total impôt cantonal\n13 124,00 CHF\nTotal impôt communal\n16 228,80 CHF\n"));
        edit(a);
        type(a, R.id.edit1TextView, "50000", R.id.edit2TextView);
        String second = calculate(a);
        assertTrue(second, second.contains("Total impôt cantonal\n7 538,00 CHF\nTotal impôt communal\n9 525,60 CHF\n"));
    }

    @Test
    public void expenditure() {
        Activity a = calculator(4, TaxCalculatorSDActivity_.class);
        // Item 0 of the marital status is chosen before the amounts; all four amounts are then
        // typed, the last one moving focus back to the first field.
        choose(a, R.id.maritalStatusLayout, 0);
        type(a, R.id.revenuCantonCommuneTextView, "300000", R.id.fortuneCantonCommuneTextView);
        type(a, R.id.fortuneCantonCommuneTextView, "2000000", R.id.revenuConfederationTextView);
        type(a, R.id.revenuConfederationTextView, "310000", R.id.rendementCapitalCantonCommuneTextView);
        type(a, R.id.rendementCapitalCantonCommuneTextView, "50000", R.id.revenuCantonCommuneTextView);

        String first = calculate(a);
        assertTrue(first, first.contains("Total des impôts\n61 953,60 CHF\n"));
        edit(a);
        // Setting the capital yield to 0 raises the total from 61 953,60 to 65 586,35 CHF.
        type(a, R.id.rendementCapitalCantonCommuneTextView, "0", R.id.revenuCantonCommuneTextView);
        String second = calculate(a);
        assertTrue(second, second.contains("Total des impôts\n65 586,35 CHF\n"));
    }

    @Test
    public void anEmptyMandatoryFieldTurnsRedAndNothingIsSent() {
        int darkRed = RuntimeEnvironment.getApplication().getResources().getColor(R.color.dark_red);
        // The three arrays run in parallel: calculator class, tax list row and the mandatory field
        // left empty on that screen; row 3 is not part of this test.
        Class<?>[] calculators = {TaxCalculatorPPActivity_.class, TaxCalculatorPMActivity_.class,
            TaxCalculatorPCActivity_.class, TaxCalculatorSDActivity_.class};
        int[] rows = {0, 1, 2, 4};
        int[] fields = {R.id.revenuCantonCommuneTextView, R.id.beneficeTextView, R.id.capitalTextView,
            R.id.revenuCantonCommuneTextView};
        for (int i = 0; i < rows.length; i++) {
            Activity a = calculator(rows[i], calculators[i]);
            // Calculate is pressed with every field empty.
            a.findViewById(R.id.calculateLayout).performClick();
            // The empty mandatory field gets a dark red ColorDrawable background.
            assertEquals(darkRed, ((ColorDrawable) a.findViewById(fields[i]).getBackground()).getColor());
            // The overlay never appearing shows that no request was started, and the form stays in
            // place.
            assertEquals(View.GONE, a.findViewById(R.id.loadingLayout).getVisibility());
            assertTrue(shown(a, R.id.calculateLayout));
        }
    }

    /** The network fails (no TLS connection can be made): the empty answer is not XML. */
    @Test
    public void anUnreadableAnswerShowsTheErrorAndOkReopensTheForm() {
        Activity a = calculator(3, TaxCalculatorGLActivity_.class);
        // The default factory is saved because it is static and shared by the whole test process;
        // it must be restored for later tests to reach the server.
        SSLSocketFactory network = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Each createSocket variant throws, so any HTTPS connection the calculator opens fails as
        // soon as it tries to connect.
        HttpsURLConnection.setDefaultSSLSocketFactory(new SSLSocketFactory() {
            public String[] getDefaultCipherSuites() {
                return new String[0];
            }

            public String[] getSupportedCipherSuites() {
                return new String[0];
            }

            public Socket createSocket(Socket s, String host, int port, boolean close) throws IOException {
                throw new IOException("no network");
            }

            public Socket createSocket(String host, int port) throws IOException {
                throw new IOException("no network");
            }

            public Socket createSocket(String host, int port, InetAddress local, int lport) throws IOException {
                throw new IOException("no network");
            }

            public Socket createSocket(InetAddress host, int port) throws IOException {
                throw new IOException("no network");
            }

            public Socket createSocket(InetAddress host, int port, InetAddress local, int lport) throws IOException {
                throw new IOException("no network");
            }
        });
        try {
            a.findViewById(R.id.calculateLayout).performClick();
            // Right after the click the overlay is visible, so a request is under way before it
            // fails.
            assertEquals(View.VISIBLE, a.findViewById(R.id.loadingLayout).getVisibility());
            Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            // Restored in finally, so the real factory comes back even if no dialog ever appears
            // and the wait fails.
            HttpsURLConnection.setDefaultSSLSocketFactory(network);
        }
        AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Erreur", shadowOf(error).getTitle().toString());
        // Pressing OK on the error dialog has to hide the overlay and show the form again, with
        // the results row rowE1 still hidden.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(View.GONE, a.findViewById(R.id.loadingLayout).getVisibility());
        assertTrue(shown(a, R.id.calculateLayout) && !shown(a, R.id.rowE1));
    }
}
