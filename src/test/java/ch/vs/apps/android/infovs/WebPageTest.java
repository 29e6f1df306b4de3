/*
 * Robolectric tests for the app's web page screen (WebActivity_) and the canton tab of a vote
 * (TabPagerActivity_). Each test puts a language into the shared preferences, then reaches a
 * screen by building its intent or by tapping through home and its lists. Links are followed by
 * handing a request straight to the WebView's client, as the WebView would. Page loads are played
 * by pushing a history entry and calling onPageFinished, because the shadow WebView only records
 * the urls it is asked to load. The asserts then read the shadow's last loaded url, the started
 * intents, the toasts and the favorites and notes JSON stored in the preferences.
 */
package ch.vs.apps.android.infovs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ch.vs.apps.android.infovs.activities.HomeActivity_;
import ch.vs.apps.android.infovs.activities.NoteActivity_;
import ch.vs.apps.android.infovs.activities.TabPagerActivity_;
import ch.vs.apps.android.infovs.activities.WebActivity_;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * The law page's address without its language value. The tests append "de" or "fr" and compare
     * the result with the WebView's last loaded url and with the url stored in a favorite or a
     * note.
     */
    static final String LAW = "http://apps.vs.ch/legxml/site/mobile.show.html.php?id=101.1&language=";

    /**
     * JUnit runs this once, before any test of the class, so the one server serves all the tests
     * instead of being started per test.
     */
    @BeforeClass
    public static void server() {
        Screens.startServer();
    }

    /**
     * The preferences file the tests write the language into and read favoritesKey and notesKey
     * from. The JSON asserts only pass if the app keeps its data in this same file.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefFile", Context.MODE_PRIVATE);
    }

    /**
     * Depth-first search for the first ListView that is shown and has at least one row. Hidden or
     * empty lists are passed over, and the result is null while none qualifies, which is the
     * condition tapFirstRow waits on.
     */
    static ListView list(View v) {
        if (v instanceof ListView && v.isShown() && ((ListView) v).getCount() > 0) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** Taps the first row of the list the screen shows once it has loaded, and returns what it started. */
    static Intent tapFirstRow(final Activity screen) {
        // Only once the search succeeds does the list have a first child to click. The search is
        // run again below because the lambda's result is not kept.
        Screens.waitUntil(() -> list(screen.getWindow().getDecorView()) != null);
        ListView l = list(screen.getWindow().getDecorView());
        // Runs the list's item click listener for position 0 with id 0, as a tap on the first row
        // would. Any activity the screen starts in response is recorded by the shadow rather than
        // launched.
        l.performItemClick(l.getChildAt(0), 0, 0);
        // Takes the oldest recorded start off the shadow's queue; it is null if the tap started
        // nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Home, legislation, its first category, its first law: the intent of the law's page. */
    static Intent lawPage(String language) {
        // commit writes synchronously, so the home screen opened next already reads this language.
        prefs().edit().putString("language", language).commit();
        Activity home = Screens.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity_.class));
        // The chain is: legislation button, then the categories screen, then its first row (a list
        // of laws), then that list's first row, whose intent opens the law's page.
        home.findViewById(R.id.legiButton).performClick();
        Activity categories = Screens.next(home);
        return tapFirstRow(Screens.open(tapFirstRow(categories)));
    }

    static ActivityController<WebActivity_> page(Intent intent) {
        // setup() drives the activity through create, start, resume and visible. idle then runs
        // the tasks posted meanwhile, so loads queued during creation are done before the caller
        // asserts.
        ActivityController<WebActivity_> c = Robolectric.buildActivity(WebActivity_.class, intent).setup();
        Screens.idle();
        return c;
    }

    static WebView web(Activity a) {
        return (WebView) a.findViewById(R.id.web_view);
    }

    /** Follows a link as a WebView does: it asks its client with the request of the link. */
    static boolean link(WebView w, final String url) {
        // Calls the request form of shouldOverrideUrlLoading on the client the page installed. The
        // request describes a main-frame GET with a user gesture and no redirect. True means the
        // client dealt with the link itself (it loaded a url or started a screen) instead of
        // leaving the load to the WebView.
        boolean handled = shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        });
        // Lets toasts, started activities and loads posted by the client happen before the caller
        // checks them.
        Screens.idle();
        return handled;
    }

    static boolean link(Activity a, String url) {
        return link(web(a), url);
    }

    /** The page has loaded as the WebView reports it: a history entry, then onPageFinished. */
    static void loaded(Activity a, String url) {
        WebView w = web(a);
        // Gives the WebView a history entry, which the back-key steps of the first test rely on.
        // Then onPageFinished is called, after which the tests expect the overlay to be GONE.
        shadowOf(w).pushEntryToHistory(url);
        shadowOf(w).getWebViewClient().onPageFinished(w, url);
        Screens.idle();
    }

    static int icon(Activity a, int button) {
        // The resource id the button's drawable was made from. This lets the tests compare the
        // star and note icons with R.drawable ids.
        return shadowOf(((ImageButton) a.findViewById(button)).getDrawable()).getCreatedFromResId();
    }

    static int overlay(Activity a) {
        // The loading overlay: the tests expect VISIBLE while a load is pending and GONE after
        // loaded.
        return a.findViewById(R.id.loadingLayout).getVisibility();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lawPageLoadsUnderTheOverlayWithTheWidthTaggedAgentAndBackWalksItsHistory() {
        WebActivity_ page = page(lawPage("de")).get();
        WebView w = web(page);
        // The page opened from the law's intent loads LAW with the language lawPage stored.
        assertEquals(LAW + "de", shadowOf(w).getLastLoadedUrl());
        // the bar leaves the page room on a phone-width screen
        assertTrue(((View) w.getParent()).getHeight() > 0);
        Point size = new Point();
        page.getWindowManager().getDefaultDisplay().getSize(size);
        // The user agent must end with "-InfoVSAndroidApp-" and the display width in pixels, after
        // at least one other character. For example, a 480-pixel-wide display gives
        // "…-InfoVSAndroidApp-480".
        assertTrue(w.getSettings().getUserAgentString().matches(".+-InfoVSAndroidApp-" + size.x));
        // The bar shows the German title because the language is "de".
        assertEquals("Verfassung des Kantons Wallis", ((TextView) page.findViewById(R.id.barTextView)).getText().toString());
        assertEquals(View.VISIBLE, overlay(page));
        loaded(page, LAW + "de");
        assertEquals(View.GONE, overlay(page));

        // a plain link opens in the page itself, under the overlay
        assertTrue(link(page, "http://apps.vs.ch/legxml/site/mobile.show.html.php?id=160.1&language=de"));
        assertEquals("http://apps.vs.ch/legxml/site/mobile.show.html.php?id=160.1&language=de", shadowOf(w).getLastLoadedUrl());
        assertEquals(View.VISIBLE, overlay(page));
        assertNull(shadowOf(page).getNextStartedActivity());
        loaded(page, "http://apps.vs.ch/legxml/site/mobile.show.html.php?id=160.1&language=de");

        // the back key walks the history first, then leaves
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // A second full press (down and up) does not call goBack again, as the count stays 1; it
        // finishes the activity instead.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertTrue(page.isFinishing());
    }

    @Test
    public void starAddsAndRemovesTheLawInTheFavorites() throws Exception {
        // The intent is kept so that a second instance of the same page can be opened and can read
        // the favorite stored by the first.
        Intent law = lawPage("fr");
        WebActivity_ page = page(law).get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.noteImageButton).getVisibility());
        // add_fav shows while this law is not among the favorites.
        assertEquals(R.drawable.add_fav, icon(page, R.id.favoriteImageButton));
        page.findViewById(R.id.favoriteImageButton).performClick();
        assertEquals(R.drawable.remove_fav, icon(page, R.id.favoriteImageButton));
        assertEquals("Ajouté aux favoris", ShadowToast.getTextOfLatestToast());
        // favoritesKey holds a JSON array with one object per favorite, carrying url, title_fr and
        // title_de. Here both titles are expected to be the French title.
        JSONArray favorites = new JSONArray(prefs().getString("favoritesKey", ""));
        assertEquals(1, favorites.length());
        assertEquals(LAW + "fr", favorites.getJSONObject(0).getString("url"));
        assertEquals("Constitution du canton du Valais", favorites.getJSONObject(0).getString("title_fr"));
        assertEquals("Constitution du canton du Valais", favorites.getJSONObject(0).getString("title_de"));

        // opened again, the page shows the remove icon
        WebActivity_ again = page(law).get();
        // A second page built from the same intent loads the same url, and its star already shows
        // remove_fav.
        assertEquals(LAW + "fr", shadowOf(web(again)).getLastLoadedUrl());
        assertEquals(R.drawable.remove_fav, icon(again, R.id.favoriteImageButton));

        again.findViewById(R.id.favoriteImageButton).performClick();
        assertEquals(R.drawable.add_fav, icon(again, R.id.favoriteImageButton));
        assertEquals("Retiré des favoris", ShadowToast.getTextOfLatestToast());
        // Removing the only favorite leaves an empty array under the key.
        assertEquals("[]", prefs().getString("favoritesKey", ""));
    }

    @Test
    public void noteButtonOpensTheNoteThatIsSavedReplacedAndDeletedAfterConfirmation() throws Exception {
        Intent law = lawPage("de");
        // A note of another url, stored before the page opens. It must survive when this page's
        // notes are deleted, and it must not count for this page's icon.
        String other = "[{\"url\":\"http://apps.vs.ch/other\",\"text\":\"x\"}]";
        prefs().edit().putString("notesKey", other).commit();
        ActivityController<WebActivity_> controller = page(law);
        WebActivity_ page = controller.get();
        // add_note: this url has no note yet; the other url's note is ignored.
        assertEquals(R.drawable.add_note, icon(page, R.id.noteImageButton));

        page.findViewById(R.id.noteImageButton).performClick();
        // The note button starts NoteActivity_. Its intent is reused below to open the note screen
        // three times.
        Intent toNote = shadowOf(page).getNextStartedActivity();
        assertEquals(NoteActivity_.class.getName(), toNote.getComponent().getClassName());
        NoteActivity_ note = Screens.open(toNote);
        assertEquals("Verfassung des Kantons Wallis", ((TextView) note.findViewById(R.id.barTextView)).getText().toString());
        EditText text = (EditText) note.findViewById(R.id.editText);
        // The editor starts empty because this url has no note yet.
        assertEquals("", text.getText().toString());
        text.setText("Erste");
        note.findViewById(R.id.saveButton).performClick();
        assertEquals("Notiz gespeichert", ShadowToast.getTextOfLatestToast());
        note.findViewById(R.id.backButton).performClick();
        assertTrue(note.isFinishing());

        // back on the page the icon tells that a note exists
        controller.pause().resume();
        assertEquals(R.drawable.remove_note, icon(page, R.id.noteImageButton));

        // the note shows the stored text, and Save replaces it
        note = Screens.open(toNote);
        text = (EditText) note.findViewById(R.id.editText);
        assertEquals("Erste", text.getText().toString());
        text.setText("Zweite");
        note.findViewById(R.id.saveButton).performClick();
        JSONArray notes = new JSONArray(prefs().getString("notesKey", ""));
        // The second save replaces "Erste". The array holds the other note and this page's note
        // "Zweite", at index 1, stored under the page's url.
        assertEquals(2, notes.length());
        assertEquals("Zweite", notes.getJSONObject(1).getString("text"));
        assertEquals(LAW + "de", notes.getJSONObject(1).getString("url"));

        // with two notes of the page the last one shows; Delete asks first, No keeps them, Yes
        // removes both and goes back
        notes.put(new JSONObject().put("url", LAW + "de").put("text", "Dritte"));
        prefs().edit().putString("notesKey", notes.toString()).commit();
        note = Screens.open(toNote);
        assertEquals("Dritte", ((EditText) note.findViewById(R.id.editText)).getText().toString());
        note.findViewById(R.id.deleteButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Supprimer cette note ?", shadowOf(dialog).getMessage().toString());
        assertEquals("Non", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // No keeps all three entries, and the note screen stays open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertEquals(3, new JSONArray(prefs().getString("notesKey", "")).length());
        assertFalse(note.isFinishing());
        note.findViewById(R.id.deleteButton).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Oui", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Yes removes both entries of this url, finishes the note screen and shows the toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // Only the other note remains. The JSON writer escapes each slash as "\/", so the expected
        // string is the original with its slashes escaped.
        assertEquals(other.replace("/", "\\/"), prefs().getString("notesKey", ""));
        assertTrue(note.isFinishing());
        assertEquals("Notiz gelöscht", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksOfAResultPageOpenFollowUpsPiesCalendarMapPdfAndMail() {
        prefs().edit().putString("language", "de").commit();
        // A result page's intent built by hand. The bar picks title_de because the language is
        // "de".
        Intent result = new Intent(RuntimeEnvironment.getApplication(), WebActivity_.class)
                .putExtra("url", "https://votel.vs.ch/sites/votel/DE/1/result/object/501/region/1/mobile")
                .putExtra("title_fr", "Loi sur l'énergie").putExtra("title_de", "Energiegesetz");
        WebActivity_ page = page(result).get();
        assertEquals("Energiegesetz", ((TextView) page.findViewById(R.id.barTextView)).getText().toString());
        // The favorites star is hidden on this page.
        assertEquals(View.GONE, page.findViewById(R.id.favoriteImageButton).getVisibility());
        WebView w = web(page);

        // CS is handled by starting a new WebActivity_ for the follow-up, so this page's url is
        // unchanged. The follow-up url carries the language, the id from the link and Mode=0; UCS
        // gives Mode=1.
        assertTrue(link(page, "js-call:CS,501"));
        // the follow-up opens in its own screen; this page stays as it is
        assertEquals("https://votel.vs.ch/sites/votel/DE/1/result/object/501/region/1/mobile", shadowOf(w).getLastLoadedUrl());
        Intent follow = shadowOf(page).getNextStartedActivity();
        assertEquals(WebActivity_.class.getName(), follow.getComponent().getClassName());
        assertTrue(follow.getStringExtra("url").endsWith("/Public/public_mobile2/votel/votel.suivi.complete.communes.html.asp?Language=de&ID=501&Mode=0"));
        link(page, "js-call:UCS,502");
        assertTrue(shadowOf(page).getNextStartedActivity().getStringExtra("url").endsWith("?Language=de&ID=502&Mode=1"));

        // PIE makes the WebView run a javascript: url that sets theHref to the link. The url ends
        // by calling loadPie with the link's last field, bare when numeric (12) and quoted
        // otherwise ("abc").
        assertTrue(link(page, "js-call:PIE,3,12"));
        assertTrue(shadowOf(w).getLastLoadedUrl().startsWith("javascript:var theHref = \"js-call:PIE,3,12\";"));
        assertTrue(shadowOf(w).getLastLoadedUrl().endsWith("loadPie(theID,12)"));
        link(page, "js-call:PIE,3,abc");
        assertTrue(shadowOf(w).getLastLoadedUrl().endsWith("loadPie(theID,\"abc\")"));

        // MAP starts ACTION_VIEW of a maps query with the link's latitude and longitude, aimed at
        // the maps app's package.
        assertTrue(link(page, "js-call:CUSTOM:MAP,46.2331,7.3606"));
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("http://maps.google.com/maps?q=46.2331,7.3606", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getComponent().getPackageName());

        // A pdf link is loaded in the page itself, through a viewer address with the pdf's url
        // appended as is.
        assertTrue(link(page, "https://www.vs.ch/documents/loi.pdf"));
        assertEquals("http://docs.google.com/gview?embedded=true&url=https://www.vs.ch/documents/loi.pdf", shadowOf(w).getLastLoadedUrl());

        // mailto starts ACTION_SEND with the address in EXTRA_EMAIL.
        assertTrue(link(page, "mailto:info@admin.vs.ch"));
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@admin.vs.ch", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // CAL fields are: day.month.year, title, location and description, each URL-decoded. The
        // "10.30" at the end of the location gives 10:30 as the begin time and allDay false; the
        // location keeps that text.
        link(page, "js-call:CUSTOM:CAL,14.6.2026,Abstimmung,Sion%2010.30,Urnen");
        Intent event = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("Abstimmung", event.getStringExtra("title"));
        assertEquals("Sion 10.30", event.getStringExtra("eventLocation"));
        assertEquals("Urnen", event.getStringExtra("description"));
        assertFalse(event.getBooleanExtra("allDay", true));
        // Calendar.getInstance reads the begin time in the default time zone, so its fields show
        // the local date and hour.
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(event.getLongExtra("beginTime", 0));
        assertEquals(2026, begin.get(Calendar.YEAR));
        assertEquals(Calendar.JUNE, begin.get(Calendar.MONTH));
        assertEquals(14, begin.get(Calendar.DAY_OF_MONTH));
        assertEquals(10, begin.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, begin.get(Calendar.MINUTE));
    }

    @Test
    public void calendarLinkWithoutTimeIsAllDayAndWithoutAgendaShowsTheToast() {
        prefs().edit().putString("language", "de").commit();
        WebActivity_ page = page(new Intent(RuntimeEnvironment.getApplication(), WebActivity_.class)
                .putExtra("url", "http://www.vs.ch/agenda")).get();
        // A location with no trailing time makes the event all-day on the given date, 3 November.
        link(page, "js-call:CUSTOM:CAL,3.11.2026,Abstimmung,Sion,Urnen");
        Intent event = shadowOf(page).getNextStartedActivity();
        assertTrue(event.getBooleanExtra("allDay", false));
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(event.getLongExtra("beginTime", 0));
        assertEquals(Calendar.NOVEMBER, begin.get(Calendar.MONTH));
        assertEquals(3, begin.get(Calendar.DAY_OF_MONTH));

        // an encoded comma stays inside its field
        page = page(new Intent(RuntimeEnvironment.getApplication(), WebActivity_.class)
                .putExtra("url", "http://www.vs.ch/agenda")).get();
        // Decoding happens after the split on commas, so "%2C" gives a comma inside its field
        // ("Planta, Sion") instead of a new field.
        link(page, "js-call:CUSTOM:CAL,3.11.2026,Abstimmung,Planta%2C%20Sion,Urnen%2C%20Saal%201");
        event = shadowOf(page).getNextStartedActivity();
        assertEquals("Planta, Sion", event.getStringExtra("eventLocation"));
        assertEquals("Urnen, Saal 1", event.getStringExtra("description"));

        // With checkActivities(true), startActivity throws when no activity resolves the intent.
        // No calendar app is installed here, so the CAL link shows the toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page = page(new Intent(RuntimeEnvironment.getApplication(), WebActivity_.class)
                .putExtra("url", "http://www.vs.ch/agenda")).get();
        link(page, "js-call:CUSTOM:CAL,3.11.2026,Abstimmung,Sion,Urnen");
        assertEquals("Kein Agenda.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutMailOrMapAppTheirLinksLeaveThePageOpen() {
        // No mail or maps app resolves here. Both links still return true, and the page neither
        // finishes nor loads another url.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebActivity_ page = page(new Intent(RuntimeEnvironment.getApplication(), WebActivity_.class)
                .putExtra("url", "http://www.vs.ch/agenda")).get();
        assertTrue(link(page, "mailto:info@admin.vs.ch"));
        assertTrue(link(page, "js-call:CUSTOM:MAP,46.2331,7.3606"));
        assertFalse(page.isFinishing());
        assertEquals("http://www.vs.ch/agenda", shadowOf(web(page)).getLastLoadedUrl());
    }

    @Test
    public void cantonTabOfAVoteHandlesTheSameLinks() {
        prefs().edit().putString("language", "fr").commit();
        Activity home = Screens.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity_.class));
        home.findViewById(R.id.politiqueBtn).performClick();
        // The politics button leads to a list whose first row opens a TabPagerActivity_. Its
        // WebView, with the same id, shows the canton result of the first vote in French.
        Activity tabs = Screens.open(tapFirstRow(Screens.next(home)));
        WebView w = web(tabs);
        assertEquals("https://votel.vs.ch/sites/votel/FR/1/result/object/501/mobile", shadowOf(w).getLastLoadedUrl());
        assertTrue(link(w, "js-call:UCS,501"));
        Intent follow = shadowOf(tabs).getNextStartedActivity();
        assertEquals(WebActivity_.class.getName(), follow.getComponent().getClassName());
        // UCS gives Mode=1; the follow-up url is built with the French language and the link's id.
        assertEquals("http://www.vs.ch/Public/public_mobile2/votel/votel.suivi.complete.communes.html.asp?Language=fr&ID=501&Mode=1",
                follow.getStringExtra("url"));
        assertTrue(link(w, "js-call:PIE,2,7"));
        assertTrue(shadowOf(w).getLastLoadedUrl().endsWith("loadPie(theID,7)"));
        assertTrue(link(w, "js-call:CUSTOM:MAP,46.29,7.53"));
        assertEquals("http://maps.google.com/maps?q=46.29,7.53", shadowOf(tabs).getNextStartedActivity().getDataString());
        assertTrue(link(w, "https://votel.vs.ch/sites/votel/FR/1/result/object/501/commune/6266/mobile"));
        assertEquals("https://votel.vs.ch/sites/votel/FR/1/result/object/501/commune/6266/mobile", shadowOf(w).getLastLoadedUrl());
        // The overlay is looked up in the WebView's parent, so it is the one beside this tab's
        // WebView.
        View overlay = ((ViewGroup) w.getParent()).findViewById(R.id.loadingLayout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        loaded(tabs, shadowOf(w).getLastLoadedUrl());
        assertEquals(View.GONE, overlay.getVisibility());

        // without a maps app the map link leaves the tab as it is
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With no maps app, the map link is still handled and the tab stays open.
        assertTrue(link(w, "js-call:CUSTOM:MAP,46.29,7.53"));
        assertFalse(tabs.isFinishing());
    }

    @Test
    public void cantonTabShowsItsPageAgainWhenTheScreenIsRecreated() {
        prefs().edit().putString("language", "fr").commit();
        Activity home = Screens.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity_.class));
        home.findViewById(R.id.politiqueBtn).performClick();
        ActivityController<TabPagerActivity_> tabs = Robolectric.buildActivity(TabPagerActivity_.class,
                tapFirstRow(Screens.next(home))).setup();
        Screens.idle();
        // recreate destroys the activity and builds a new one, as a configuration change would.
        // tabs.get() then returns the new instance, whose WebView must load the canton url again.
        tabs.recreate();
        Screens.idle();
        assertEquals("https://votel.vs.ch/sites/votel/FR/1/result/object/501/mobile", shadowOf(web(tabs.get())).getLastLoadedUrl());
    }
}
