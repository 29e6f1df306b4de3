/*
 * Tests the web app screen, whose WebView loads a bundled HTML page with buttons that call Java
 * methods on an object registered as "jsinterface". Helpers read that page from the assets and
 * pull out every onclick call with a regular expression. Each call is run by reflection on the
 * registered object, and only methods carrying JavascriptInterface count, as in a real WebView, so
 * the tests follow the page's own buttons rather than a separate list. The assertions look at
 * started intents, dialogs, toasts, stored preferences and the URLs last loaded into the WebView,
 * and the default Locale is restored after each test.
 */
package ch.vs.apps.android.infovs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ch.vs.apps.android.infovs.activities.WebAppActivity_;
import ch.vs.apps.android.infovs.activities.Taxes.TaxCalculatorGLActivity_;
import ch.vs.apps.android.infovs.activities.Taxes.TaxCalculatorPCActivity_;
import ch.vs.apps.android.infovs.activities.Taxes.TaxCalculatorPMActivity_;
import ch.vs.apps.android.infovs.activities.Taxes.TaxCalculatorPPActivity_;
import ch.vs.apps.android.infovs.activities.Taxes.TaxCalculatorSDActivity_;

@RunWith(RobolectricTestRunner.class)
public class WebAppTest {

    /**
     * The asset URL the screen must load; it names the same file that page() reads as
     * "public/index.html".
     */
    static final String PAGE = "file:///android_asset/public/index.html";

    @BeforeClass
    public static void server() {
        Screens.startServer();
    }

    /**
     * JUnit creates a new instance for each test, so this holds the default locale as it was
     * before the current test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // setLanguage changes Locale.getDefault(), as one test checks; resetting it keeps the
        // other tests independent of that.
        Locale.setDefault(locale);
    }

    /** Opens the screen by its name, as Android does when another app starts it. */
    static Activity open() {
        Context app = RuntimeEnvironment.getApplication();
        // The screen is started by its class name in a string, the way an outside app would start
        // it.
        return Screens.open(new Intent().setClassName(app, "ch.vs.apps.android.infovs.activities.WebAppActivity_"));
    }

    static WebView web(Activity a) {
        return (WebView) a.findViewById(R.id.web_view);
    }

    static String page(Activity a) throws Exception {
        InputStream in = a.getAssets().open("public/index.html");
        // The "\\A" delimiter matches only at the start of the input, so next() returns the whole
        // file as one token.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /** The page's calls on jsinterface, e.g. "youTubeVideo('M7lc1UVf-VE')", in page order. */
    static List<String> calls(Activity a) throws Exception {
        List<String> calls = new ArrayList<String>();
        // Captures the method name and its parentheses, stopping at the first ")", so an argument
        // cannot contain ")"; for example, onclick="jsinterface.setLanguage('de')" yields
        // setLanguage('de').
        Matcher m = Pattern.compile("onclick=\"jsinterface\\.(\\w+\\([^)]*\\))\"").matcher(page(a));
        while (m.find()) {
            calls.add(m.group(1));
        }
        return calls;
    }

    /** The method a call of the page reaches on the registered object, if the WebView exposes it. */
    static Method method(Object js, String call) {
        String name = call.substring(0, call.indexOf('('));
        // The arity is taken from the call text: "()" means no argument, anything else means
        // exactly one.
        int args = call.endsWith("()") ? 0 : 1;
        for (Method m : js.getClass().getMethods()) {
            // A method without the JavascriptInterface annotation does not match, so a page call
            // that a real WebView would not expose fails with the AssertionError below.
            if (m.getName().equals(name) && m.getParameterTypes().length == args
                    && m.getAnnotation(JavascriptInterface.class) != null) {
                // Lets invoke succeed even when the registered object's class is not public.
                m.setAccessible(true);
                return m;
            }
        }
        throw new AssertionError("the page calls " + call + ", which the interface does not expose");
    }

    /** Runs a call of the page as the WebView would, on the object registered as jsinterface. */
    static void run(Activity a, String call) throws Exception {
        Object js = shadowOf(web(a)).getJavascriptInterface("jsinterface");
        Method m = method(js, call);
        if (call.endsWith("()")) {
            m.invoke(js);
        } else {
            // The argument loses its quotes: for setLanguage('de'), the substring starts two
            // characters after "(" and drops the final "')", which passes de.
            m.invoke(js, call.substring(call.indexOf('(') + 2, call.length() - 2));
        }
        // Runs the work the method posted, such as starting an activity or showing a dialog,
        // before the caller checks it.
        Screens.idle();
    }

    static boolean link(Activity a, String url) {
        return WebPageTest.link(web(a), url);
    }

    @Test
    public void screenOpensByItsNameWithThePageThatCallsEveryExposedMethod() throws Exception {
        Activity app = open();
        WebView w = web(app);
        // Robolectric records the URL without rendering anything.
        assertEquals(PAGE, shadowOf(w).getLastLoadedUrl());
        // the page needs no other file and no other origin
        assertFalse(w.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(w.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(View.VISIBLE, app.findViewById(R.id.loadingLayout).getVisibility());
        // The page-finished callback is called by hand because nothing is really loaded; the
        // overlay stays visible until it runs.
        shadowOf(w).getWebViewClient().onPageFinished(w, PAGE);
        Screens.idle();
        assertEquals(View.GONE, app.findViewById(R.id.loadingLayout).getVisibility());

        // The two sets are compared in both directions: each page call must reach an exposed
        // method, and each exposed method must be called by some button; TreeSets ignore order and
        // repeated calls.
        Object js = shadowOf(w).getJavascriptInterface("jsinterface");
        Set<String> called = new TreeSet<String>();
        for (String call : calls(app)) {
            called.add(method(js, call).getName());
        }
        Set<String> exposed = new TreeSet<String>();
        for (Method m : js.getClass().getMethods()) {
            if (m.getAnnotation(JavascriptInterface.class) != null) {
                exposed.add(m.getName());
            }
        }
        assertEquals(exposed, called);
        // These are the page parts that the location updates write into: the locationObject setter
        // and the lat and lng elements.
        for (String part : new String[] {"locationObject", "set: function (key, value)", "id=\"lat\"", "id=\"lng\""}) {
            assertTrue(part, page(app).contains(part));
        }
    }

    @Test
    public void taxButtonsOpenTheFiveCalculatorsAsSecondLevelFromTheWebView() throws Exception {
        Activity app = open();
        List<String> taxes = new ArrayList<String>();
        for (String call : calls(app)) {
            // The tax buttons are kept in page order, which must match the order of expected.
            if (call.startsWith("launchTaxApp")) {
                taxes.add(call);
            }
        }
        Class<?>[] expected = {TaxCalculatorPPActivity_.class, TaxCalculatorPMActivity_.class,
                TaxCalculatorPCActivity_.class, TaxCalculatorGLActivity_.class, TaxCalculatorSDActivity_.class};
        assertEquals(expected.length, taxes.size());
        Intent first = null;
        for (int i = 0; i < expected.length; i++) {
            run(app, taxes.get(i));
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(expected[i].getName(), intent.getComponent().getClassName());
            assertTrue(intent.getBooleanExtra("fromWebView", false));
            // firstLevel defaults to true here, so the extra must be present and false.
            assertFalse(intent.getBooleanExtra("firstLevel", true));
            assertNotNull(intent.getStringExtra("title_fr"));
            assertNotNull(intent.getStringExtra("title_de"));
            // Only the first intent is kept, to open one calculator afterwards.
            first = first == null ? intent : first;
        }
        Activity calculator = Screens.open(first);
        // A calculator opened from the web view hides its language and home buttons.
        assertEquals(View.GONE, calculator.findViewById(R.id.languageButton).getVisibility());
        assertEquals(View.GONE, calculator.findViewById(R.id.homeButton).getVisibility());
    }

    @Test
    public void appButtonsStartTheInstalledAppOrOfferItsStorePage() throws Exception {
        // With checkActivities on, starting an intent that no activity resolves throws; the next
        // lines register a launcher activity so that the car app counts as installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName bus = new ComponentName("ch.glue.android.mezi.postauto.wallis", "ch.glue.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(bus);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(bus, launcher);
        Activity app = open();

        run(app, "launchCarApp()");
        // An installed app is started directly and no store dialog is shown.
        assertEquals(bus, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(null, ShadowAlertDialog.getLatestDialog());

        run(app, "LaunchCultureApp()");
        // For an app that is not installed, nothing is started and a dialog offering its Play
        // Store page appears instead.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        AlertDialog store = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(store).getMessage().toString().contains("Play Store"));
        // Turned off before OK, so the market: intent can be recorded even though no store app
        // resolves it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        store.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("market://details?id=ch.applitude.culturevalais",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void videoAndLanguageButtonsPlayTheVideoAndStoreTheLanguage() throws Exception {
        Activity app = open();
        for (String call : calls(app)) {
            // Every video button and the German language button are run.
            if (call.startsWith("youTubeVideo") || call.equals("setLanguage('de')")) {
                run(app, call);
            }
        }
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().matches("https://www.youtube.com/watch\\?v=[\\w-]+"));
        // The chosen language is both stored in prefFile and applied to the default Locale.
        assertEquals("de", app.getSharedPreferences("prefFile", Context.MODE_PRIVATE).getString("language", null));
        assertEquals("de", Locale.getDefault().getLanguage());
    }

    @Test
    public void locationUpdatesReachThePageUntilTheScreenIsClosed() {
        // Built through a controller rather than open(), so that the screen can be paused, stopped
        // and destroyed later in the test.
        ActivityController<WebAppActivity_> screen = Robolectric.buildActivity(WebAppActivity_.class).setup();
        Activity app = screen.get();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(46.2331);
        here.setLongitude(7.3606);
        // The fix reaches the screen through its location listener, which pushes it into the page
        // as a javascript: URL.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Screens.idle();
        String set = "javascript:App.locationObject.set('lat', 46.2331);App.locationObject.set('lng', 7.3606); ";
        // Latitude and longitude are set separately on App.locationObject, with the values of the
        // simulated fix.
        assertEquals(set, shadowOf(web(app)).getLastLoadedUrl());

        screen.pause().stop().destroy();
        here.setLatitude(46.3);
        // The second fix has a new latitude and an elapsed time 20 s later (2·10^10 ns); after
        // destroy it must not reach the page, so the last loaded URL stays the first one.
        here.setElapsedRealtimeNanos(here.getElapsedRealtimeNanos() + 20000000000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Screens.idle();
        assertEquals(set, shadowOf(web(app)).getLastLoadedUrl());
    }

    @Test
    public void anOutsideSiteGetsTheLocationOnlyWhenTheUserSaysYes() {
        Activity app = open();
        final List<Boolean> answers = new ArrayList<Boolean>();
        // The callback records only the allow flag, one entry per answer.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(allow);
        WebChromeClient chrome = shadowOf(web(app)).getWebChromeClient();
        // The prompt is shown twice: first answered with the negative button, then with the
        // positive one.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            chrome.onGeolocationPermissionsShowPrompt("https://www.example.org/", callback);
            Screens.idle();
            AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(shadowOf(ask).getMessage().toString().startsWith("https://www.example.org/"));
            // Before any answer the negative button must read "Non"; on the second round the
            // positive one must read "Oui".
            assertEquals(answers.size() == 0 ? "Non" : "Oui", ask.getButton(button).getText().toString());
            ask.getButton(button).performClick();
            Screens.idle();
        }
        assertEquals(Arrays.asList(false, true), answers);
    }

    @Test
    public void pageLinksDialShowPiesAddCalendarEventsAndOpenTheMap() throws Exception {
        Activity app = open();
        // Collects every href of an anchor tag on the page, in page order.
        Matcher href = Pattern.compile("<a [^>]*href=\"([^\"]+)\"").matcher(page(app));
        List<String> links = new ArrayList<String>();
        while (href.find()) {
            links.add(href.group(1));
        }
        WebView w = web(app);
        for (String link : links) {
            assertTrue(link, link(app, link));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (link.startsWith("tel:")) {
                assertEquals(Intent.ACTION_DIAL, started.getAction());
                assertEquals(link, started.getDataString());
            } else if (link.startsWith("js-call:PIE")) {
                assertEquals(null, started);
                // A pie link starts nothing and instead loads JavaScript that ends by calling
                // loadPie with the link's third comma-separated field.
                assertTrue(shadowOf(w).getLastLoadedUrl().endsWith("]')) + 1; loadPie(theID," + link.split(",")[2] + ")"));
            } else if (link.startsWith("js-call:CUSTOM:CAL")) {
                assertEquals("vnd.android.cursor.item/event", started.getType());
                // Calendar events are added with a timed start, not as all-day events.
                assertFalse(started.getBooleanExtra("allDay", true));
            } else if (link.startsWith("js-call:CUSTOM:MAP")) {
                // The map link opens the map at the same coordinates that the location test uses.
                assertEquals("http://maps.google.com/maps?q=46.2331,7.3606", started.getDataString());
            }
        }
        // Checked after the loop, so adding or removing a link on the page fails the test.
        assertEquals(4, links.size());

        // a commune results link opens the results in the web page screen
        assertTrue(link(app, "js-call:CS,501"));
        assertEquals("http://www.vs.ch/Public/public_mobile2/votel/votel.suivi.complete.communes.html.asp?Language=fr&ID=501&Mode=0",
                shadowOf(app).getNextStartedActivity().getStringExtra("url"));

        // With checkActivities on, no calendar app resolves, so the calendar link must show the
        // noAgenda toast instead of throwing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        link(app, "js-call:CUSTOM:CAL,3.11.2026,Votation,Sion,Urnes");
        assertEquals(app.getString(R.string.noAgenda), ShadowToast.getTextOfLatestToast());
        // without a phone app the number is not dialled and the page stays
        assertTrue(link(app, "tel:+41000000000"));
        assertFalse(app.isFinishing());
    }
}
