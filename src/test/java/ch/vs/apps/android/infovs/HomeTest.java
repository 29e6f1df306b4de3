/*
 * Robolectric tests that drive the home screen end to end: the launcher start, the news list
 * served by StubServer, the pager buttons and the language menu that start other screens, opening
 * other apps or the store, and push registration and messages through GCMIntentService. Each test
 * reads the intents that screens start from the shadow queue and opens a screen only where it
 * calls Screens.open itself. The language stored in the prefFile preferences decides which texts
 * and extras appear, so most tests store one first.
 */
package ch.vs.apps.android.infovs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import ch.vs.apps.android.infovs.activities.HomeActivity_;
import ch.vs.apps.android.infovs.activities.SimpleListActivity_;
import ch.vs.apps.android.infovs.activities.TabPagerActivity_;
import ch.vs.apps.android.infovs.activities.Taxes.TaxCalculatoreListActivity_;
import ch.vs.apps.android.infovs.activities.WebActivity_;
import ch.vs.apps.android.infovs.application.MainActivity_;
import com.google.android.gcm.GCMRegistrar;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Package of the bus app, which no test installs, so tapping it must offer the store instead.
     */
    private static final String BUS = "ch.glue.android.mezi.postauto.wallis";
    /**
     * Installed with a launcher filter in one test, so its button starts it directly.
     */
    private static final String CULTURE = "ch.applitude.culturevalais";

    /**
     * The server is started once for the whole class; the network-error test stops it and starts
     * it again around its own body.
     */
    @BeforeClass
    public static void server() {
        Screens.startServer();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Starts the app as its launcher does, with the language chosen earlier. */
    private static HomeActivity_ start(String language) {
        // commit() writes synchronously, so both values are stored before MainActivity_ is created
        // on the next line.
        prefs("prefFile").edit().putString("language", language).putBoolean("didLaunchOnce", true).commit();
        Activity main = Robolectric.buildActivity(MainActivity_.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The cast of Screens.next's result to HomeActivity_ fails if the launcher activity
        // started any other screen first.
        return Screens.next(main);
    }

    private static ListView newsOf(Activity home) {
        // The news comes from a background load, so the main looper is pumped until the list has
        // rows; after 15 seconds Screens.waitUntil fails the test.
        Screens.waitUntil(() -> ((ListView) home.findViewById(android.R.id.list)).getCount() > 0);
        return (ListView) home.findViewById(android.R.id.list);
    }

    private static Intent click(Activity activity, int page, int button) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page);
        Screens.idle();
        activity.findViewById(button).performClick();
        Screens.idle();
        // Takes and removes the oldest started-activity intent not yet read, or returns null when
        // the click started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the language menu with the bar's language button and chooses the item of that title. */
    private static Intent choose(Activity activity, String title) {
        activity.findViewById(R.id.languageButton).performClick();
        Screens.idle();
        // The language button opens an AlertDialog whose list adapter holds MenuItem objects, as
        // the cast below requires.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        // The menu holds eight entries; any change to that count fails every test that uses
        // choose.
        assertEquals(8, items.getCount());
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by their visible title, so the title must be in the current
            // language, e.g. Politik only on a German screen.
            if (((android.view.MenuItem) items.getItem(i)).getTitle().toString().equals(title)) {
                shadowOf(menu).clickOnItem(i);
                Screens.idle();
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static void install(String pkg, String action, String category, String scheme) {
        // The fake activity is named pkg plus .Main, which is the component the culture test
        // expects.
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        // After checkActivities(true), Robolectric throws ActivityNotFoundException for intents
        // that no registered filter resolves, so only apps installed here can be started.
        pm.addIntentFilterForActivity(activity, filter);
    }

    private static void assertOpens(Intent intent, Class<?> screen, String section, String titleFr) {
        // A null section expected here means the intent carries no section extra.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(section, intent.getStringExtra("section"));
        assertEquals(titleFr, intent.getStringExtra("title_fr"));
    }

    @Test
    public void newsListInTheStoredLanguageOpensTheTappedPage() {
        HomeActivity_ home = start("fr");
        ListView list = newsOf(home);
        // Each row adds its date line and then its title line, in list order.
        String shown = Screens.texts(list);
        assertTrue(shown, shown.matches("(?s)\\d\\d\\.\\d\\d\\.\\d{4}\nLe Conseil d'Etat adopte le budget \\d{4}\n"
                + "\\d\\d\\.\\d\\d\\.\\d{4}\nConférence de presse sur la mobilité douce\n.*"));
        // Once loaded, the loading layout and the bar's back and home buttons are hidden on the
        // home screen.
        assertEquals(View.GONE, home.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.backButton).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.homeButton).getVisibility());

        // Position 1 is the second row; its id and the stored language appear in the page URL it
        // opens.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.vs.ch/web/communication/detail?id=102&Language=fr", page.getStringExtra("url"));
        assertEquals("News", page.getStringExtra("title_fr"));
        assertEquals("News", page.getStringExtra("title_de"));

        // A second start in German reads German news from the same server and builds its URL with
        // the German language parameter.
        HomeActivity_ heim = start("de");
        list = newsOf(heim);
        assertTrue(Screens.texts(list).contains("Medienkonferenz zur sanften Mobilität"));
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("https://www.vs.ch/web/communication/detail?id=202&Language=de",
                shadowOf(heim).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void newsThatCannotBeFetchedShowTheNetworkError() {
        // With the server stopped, the news request fails, and the French network error must be
        // the only visible text in the loading layout.
        StubServer.stop();
        try {
            HomeActivity_ home = start("fr");
            Screens.waitUntil(() -> home.findViewById(R.id.errorTextView).isShown());
            assertEquals(home.getString(R.string.network_error_fr) + "\n", Screens.texts(home.findViewById(R.id.loadingLayout)));
        } finally {
            // Restarted in finally because later tests share the class-wide server.
            StubServer.start();
        }
    }

    @Test
    public void messageReceiverIsReleasedWhenHomeIsDestroyed() {
        ActivityController<HomeActivity_> home = Robolectric.buildActivity(HomeActivity_.class).setup();
        // Exactly one receiver for the message action is registered while home is alive, and none
        // remains after destroy.
        assertEquals(1, shadowOf(app()).getReceiversForIntent(new Intent("message")).size());
        home.pause().stop().destroy();
        assertTrue(shadowOf(app()).getReceiversForIntent(new Intent("message")).isEmpty());
    }

    @Test
    public void pagerButtonsOpenTheirScreensWithTheirExtras() {
        HomeActivity_ home = start("fr");
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // Three pages; the third page's title is three bullet characters separated by spaces.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("\u25CF \u25CF \u25CF", pager.getAdapter().getPageTitle(2));

        // French titles are expected because home was started in French.
        assertOpens(click(home, 0, R.id.crecheButton), TabPagerActivity_.class, "creche", "Crèches");
        assertOpens(click(home, 0, R.id.agendaButton), TabPagerActivity_.class, "agenda", "Agenda");
        assertOpens(click(home, 0, R.id.actuButton), TabPagerActivity_.class, "NEWSSECTION", "Actualités");
        assertOpens(click(home, 0, R.id.taxButton), TaxCalculatoreListActivity_.class, null, "Impôts");
        assertOpens(click(home, 0, R.id.legiButton), TabPagerActivity_.class, "LEGISLATION", "Législation");
        assertOpens(click(home, 0, R.id.guichetButton), TabPagerActivity_.class, "GuichetSection", "Guichets");
        // The politics screen gets a list URL as its section and a separate init URL as its
        // ressource extra.
        Intent politics = click(home, 1, R.id.politiqueBtn);
        assertOpens(politics, SimpleListActivity_.class, "https://votel.vs.ch/sites/votel/FR/1/mobile_list", "Politique");
        assertEquals("https://votel.vs.ch/sites/votel/FR/1/mobile_init", politics.getStringExtra("ressource"));
        assertOpens(click(home, 1, R.id.agriButton), SimpleListActivity_.class, "agriculture", "Agriculture");
        assertOpens(click(home, 1, R.id.galerieButton), SimpleListActivity_.class, "FLICKR_SECTION", "Galerie photos");
        assertOpens(click(home, 2, R.id.jeunesseButton), TabPagerActivity_.class, "jeunesse", "Jeunesse");
        // The TV button starts a view intent whose data is the French video channel; the German
        // start in the next test gets a different channel.
        assertEquals("http://www.youtube.com/user/cantonduvalais/videos?view=0",
                click(home, 1, R.id.tvButton).getDataString());
    }

    @Test
    public void otherAppsStartWhenInstalledOtherwiseTheStoreIsOffered() {
        install(CULTURE, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        install("browser", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "http");
        // Without this, Robolectric would accept any intent, and the bus button would never reach
        // the store dialog.
        shadowOf(app()).checkActivities(true);
        HomeActivity_ home = start("de");

        Intent culture = click(home, 1, R.id.cultureButton);
        assertEquals(new ComponentName(CULTURE, CULTURE + ".Main"), culture.getComponent());
        // The other app is launched in a new task, and the flags must equal exactly
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, culture.getFlags());

        // No intent is recorded for the missing bus app; a German dialog asks about the store
        // instead.
        assertNull(click(home, 1, R.id.busButton));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.playstore_de), shadowOf(ask).getMessage());
        assertEquals("Nein", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // no store app: the store's web page
        assertEquals("http://play.google.com/store/apps/details?id=" + BUS,
                shadowOf(home).getNextStartedActivity().getDataString());

        assertEquals("http://www.youtube.com/user/kantonwallis/videos?view=0",
                click(home, 1, R.id.tvButton).getDataString());
    }

    @Test
    public void languageMenuRestartsTheScreenInTheChosenLanguage() {
        HomeActivity_ home = start("fr");
        // Choosing Deutsch finishes home and returns the intent that restarts it; the choice is
        // both stored and made the default locale.
        Intent again = choose(home, "Deutsch");
        assertTrue(home.isFinishing());
        assertEquals("de", prefs("prefFile").getString("language", null));
        assertEquals("de", Locale.getDefault().getLanguage());
        // The finished home is not reused; opening the returned intent gives the screen that must
        // show German texts.
        HomeActivity_ heim = Screens.open(again);
        assertTrue(Screens.texts(heim.findViewById(R.id.pager)).contains("Kinderkrippen"));
        assertTrue(Screens.texts(newsOf(heim)).contains("Der Staatsrat verabschiedet das Budget"));
        assertEquals(View.GONE, heim.findViewById(R.id.homeButton).getVisibility());

        // The Politik shortcut opens the current-votes list with its German bar title.
        Activity laufende = Screens.open(choose(heim, "Politik"));
        assertEquals("Laufende", ((TextView) laufende.findViewById(R.id.barTextView)).getText().toString());
        // Switching back to French from that list restarts the list itself, not home, so the new
        // screen's bar reads En cours.
        Activity enCours = Screens.open(choose(laufende, "Français"));
        assertTrue(laufende.isFinishing());
        assertEquals("fr", prefs("prefFile").getString("language", null));
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("En cours", ((TextView) enCours.findViewById(R.id.barTextView)).getText().toString());
    }

    @Test
    public void languageMenuShortcutsOpenTheirScreens() {
        HomeActivity_ home = start("de");

        Intent politics = choose(home, "Politik");
        // Even from the German menu, title_fr carries the French title; both titles travel as
        // extras.
        assertOpens(politics, SimpleListActivity_.class, "https://votel.vs.ch/sites/votel/FR/1/mobile_list", "En cours");
        assertEquals("Laufende", politics.getStringExtra("title_de"));
        Intent creches = choose(home, "Kinderkrippen");
        assertEquals(TabPagerActivity_.class.getName(), creches.getComponent().getClassName());
        assertEquals("creche", creches.getStringExtra("section"));
        assertEquals("Krippen", creches.getStringExtra("title_de"));
        assertEquals("Crèches", creches.getStringExtra("title_fr"));
        assertOpens(choose(home, "Agenda"), TabPagerActivity_.class, "agenda", "Agenda");
        Intent news = choose(home, "News");
        assertOpens(news, TabPagerActivity_.class, "NEWSSECTION", "News");
        assertTrue(news.getStringExtra("ressource").startsWith("https://www.vs.ch/web/thm-services/list?"));
        // A row of the news screen links to its page without the language parameter that the home
        // list adds.
        Intent page = WebPageTest.tapFirstRow(Screens.open(news));
        assertEquals(WebActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.vs.ch/web/communication/detail?id=201", page.getStringExtra("url"));
        assertEquals("http://www.youtube.com/user/kantonwallis/videos?view=0",
                choose(home, "Kanton in Bildern").getDataString());

        // Once something handles market: URIs, accepting the dialog opens a market URI instead of
        // the web page.
        install("store", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market");
        shadowOf(app()).checkActivities(true);
        // Postautos starts nothing because the bus app is still missing.
        assertNull(choose(home, "Postautos"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.playstore_de), shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("market://details?id=" + BUS, shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void pushRegistrationAtStartThenOnTheServer() throws Exception {
        start("fr");
        // the push service answers by starting the app's service: run it as Android would
        Intent registration = shadowOf(app()).getNextStartedService();
        // handleIntent runs the service's work on this thread, so the registration id is stored
        // before the next line reads it.
        Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
        String id = prefs("GCMPref").getString("GCMRegistrationKey", "");
        // An empty default means the id was never written to GCMPref.
        assertTrue(id.length() > 0);

        // The second start finds a stored id, so it starts no registration service but sends the
        // id to StubServer in the background.
        start("fr");
        assertNull(shadowOf(app()).getNextStartedService());
        Screens.waitUntil(() -> GCMRegistrar.isRegisteredOnServer(app()));
        assertTrue(StubServer.registeredIds().contains(id));

        // A third start finds the id already registered on the server and shows the
        // already-registered message.
        assertEquals(app().getString(R.string.already_registered) + "\n", messageView(start("fr")));
    }

    private static String messageView(HomeActivity_ home) throws Exception {
        // mDisplay is declared private in HomeActivity_'s superclass, so it is found there and
        // read by reflection.
        java.lang.reflect.Field display = HomeActivity_.class.getSuperclass().getDeclaredField("mDisplay");
        display.setAccessible(true);
        return ((TextView) display.get(home)).getText().toString();
    }

    private static Notification push(String... languageAndMessage) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.setClassName(app(), GCMIntentService.class.getName());
        // Arguments alternate language and text, so ("fr", "Bonjour") gives the extra
        // message_fr=Bonjour; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < languageAndMessage.length; i += 2) {
            message.putExtra("message_" + languageAndMessage[i], languageAndMessage[i + 1]);
        }
        Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 0; null when the service posted none.
        return shadowOf(manager).getNotification(0);
    }

    /**
     * shown counts every dialog shown so far in the test, not only new ones.
     */
    private static void assertDialog(int shown, String message) {
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.notification), shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void pushMessageOpensHomeWithTheMessageOnce() {
        prefs("prefFile").edit().putString("language", "fr").commit();
        // With French stored and only a German text sent, no notification is posted.
        assertNull(push("de", "Hallo"));
        // The notification text is chosen by the stored language, French here.
        Notification notification = push("fr", "Bonjour", "de", "Hallo");
        assertEquals(app().getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bonjour", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Android hands the activity a copy of the pending intent's intent
        Intent open = new Intent(shadowOf(notification.contentIntent).getSavedIntent());
        ActivityController<HomeActivity_> home = Robolectric.buildActivity(HomeActivity_.class, open).setup();
        Screens.idle();
        // Home opened from the notification shows the French message once, in a dialog titled with
        // the notification string.
        assertDialog(1, "Bonjour");
        // Pausing and resuming must not show the same message again, so the dialog count stays at
        // one.
        home.pause().resume();
        Screens.idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // home already running: the notification's intent reaches it as a new intent
        prefs("prefFile").edit().putString("language", "de").commit();
        // With German now stored, the running home takes the German text from the new intent and
        // shows a second dialog.
        open = new Intent(shadowOf(push("fr", "Salut", "de", "Grüezi").contentIntent).getSavedIntent());
        home.pause().newIntent(open).resume();
        Screens.idle();
        assertDialog(2, "Grüezi");
    }
}
