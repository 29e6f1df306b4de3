/*
 * Robolectric tests for each section's tab screen, opened from its home shortcut with content from
 * the local server. Helpers read the tab titles from the indicator and select pages without
 * animation. They find each page fragment by the tag FragmentPagerAdapter gives it and wait until
 * its list has rows. Rows are compared as the concatenated texts of the rendered views. Taps find
 * a row through its MenuItem title and return the intent it starts, which is checked for class and
 * extras. Near-me tabs get a simulated network location, and expected dates and tab titles are
 * worked out from the current year.
 */
package ch.vs.apps.android.infovs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ch.vs.apps.android.infovs.activities.HomeActivity_;
import ch.vs.apps.android.infovs.activities.SimpleListActivity_;
import ch.vs.apps.android.infovs.activities.TabPagerActivity_;
import ch.vs.apps.android.infovs.activities.WebActivity_;
import ch.vs.apps.android.infovs.fragments.WebFragment;
import ch.vs.apps.android.infovs.model.Item;
import ch.vs.apps.android.infovs.model.MenuItem;

import stubserver.StubServer;

/** The tab screens of every section, opened from their start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TabScreensTest {

    /**
     * The class reads the year once when it loads. Expected titles and dates are written as
     * offsets from it, so the tests follow the calendar.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    @BeforeClass
    public static void server() {
        Screens.startServer();
    }

    /** Home in the stored language, showing the given page of shortcut buttons. */
    private static Activity home(String language, int page) {
        Context app = RuntimeEnvironment.getApplication();
        // commit stores the language synchronously, before home is created and reads it.
        app.getSharedPreferences("prefFile", Context.MODE_PRIVATE).edit().putString("language", language).commit();
        Activity home = Screens.open(new Intent(app, HomeActivity_.class));
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(page, false);
        Screens.idle();
        return home;
    }

    private static Activity click(Activity from, int button) {
        from.findViewById(button).performClick();
        // Screens.next opens whatever the click started, so the result is the new screen and not
        // the intent.
        return Screens.next(from);
    }

    private static String tabTitles(Activity a) {
        // The indicator holds one text per tab, so this reads as the tab titles, one per line.
        return Screens.texts(a.findViewById(R.id.indicator));
    }

    private static Fragment page(Activity a, int i) {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(i, false);
        Screens.idle();
        return ((FragmentActivity) a).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
    }

    /** Shows tab i and waits for its rows. */
    private static ListView tab(Activity a, int i) {
        // The cast fails for pages that are not lists, such as the web page of a politics object.
        ListView list = ((ListFragment) page(a, i)).getListView();
        Screens.waitUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static ListView simpleList(Activity a) {
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // Only the row count is waited for; the loading view is not checked here.
        Screens.waitUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            // Row texts are appended with no separator, each line already ending in "\n", so a
            // two-line row reads like "Crèche Les Petits Loups\nSion – 0.3 km\n".
            out.append(Screens.texts(list.getAdapter().getView(k, null, list)));
        }
        return out.toString();
    }

    /** Taps the row with that title and returns the intent of the screen it opened. */
    private static Intent tap(Activity a, ListView list, String title) {
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            Item item = (Item) list.getAdapter().getItem(k);
            // Section headers are skipped before the cast, because only menu items carry a title
            // to compare.
            if (!item.isSection() && ((MenuItem) item).getTitle().equals(title)) {
                list.performItemClick(list.getAdapter().getView(k, null, list), k, k);
                return shadowOf(a).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + title + " in\n" + rows(list));
    }

    /**
     * The extras come in key and expected value pairs, and the key doubles as the failure message.
     */
    private static void assertOpens(Intent intent, Class<?> screen, String... extras) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        for (int k = 0; k < extras.length; k += 2) {
            // String.valueOf compares any extra as text, so an int 3 matches "3" and a missing key
            // reads "null".
            assertEquals(extras[k], extras[k + 1], String.valueOf(intent.getExtras().get(extras[k])));
        }
    }

    private static void locateInSion(Activity a) {
        // The fix is reported by the network provider, which the near-me lists listen to.
        Location sion = new Location(LocationManager.NETWORK_PROVIDER);
        sion.setLatitude(46.2331);
        sion.setLongitude(7.3606);
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(sion);
        // Idling delivers the simulated location to the registered listeners before the caller
        // continues.
        Screens.idle();
    }

    @Test
    public void crechesNearMeCategoriesCommunesAndAvailability() {
        Activity creches = click(home("fr", 0), R.id.crecheButton);
        assertEquals("A proximité\nCatégories\nCommunes\nDisponibilité\n", tabTitles(creches));
        // The near-me list is taken before any location exists, so its rows can only come from the
        // fix set next.
        ListView near = ((ListFragment) page(creches, 0)).getListView();
        locateInSion(creches);
        // The row carries the distance from the simulated location, and the test waits for it
        // because the list fills after the location arrives.
        Screens.waitUntil(() -> rows(near).contains("Crèche Les Petits Loups\nSion – 0.3 km\n"));
        assertOpens(tap(creches, near, "Crèche Les Petits Loups"), WebActivity_.class,
                "url", "http://www.vs.ch/Public/public_sta/sta_detail.mobile.html.asp?id=11&Language=fr",
                "title_fr", "Crèche Les Petits Loups");
        // The categories tab opens a simple list of communes with the category's resource, its id
        // and the creche section.
        assertOpens(tap(creches, tab(creches, 1), "Familles de jour"), SimpleListActivity_.class,
                "ressource", "http://www.vs.ch/Public/public_sta/commune_list.xml.asp?category=1",
                "categoryID", "3", "section", "creche");
        assertOpens(tap(creches, tab(creches, 2), "Sierre"), SimpleListActivity_.class,
                "ressource", "http://www.vs.ch/Public/public_sta/list.xml.asp?commune=1",
                "comrefID", "6248", "section", "creche");
        // The availability tab lists places with their free spots, and each place opens its detail
        // page.
        ListView free = tab(creches, 3);
        assertTrue(rows(free).contains("Crèche Arc-en-ciel\nSierre – 5 places libres\n"));
        assertOpens(tap(creches, free, "Crèche Arc-en-ciel"), WebActivity_.class,
                "url", "http://www.vs.ch/Public/public_sta/sta_detail.mobile.html.asp?id=13&Language=fr");
    }

    @Test
    public void agendaOpensOnEventsWithYearAndMonthTabs() {
        Activity agenda = click(home("fr", 0), R.id.agendaButton);
        String[] months = {"Janvier", "Février", "Mars", "Avril", "Mai", "Juin", "Juillet", "Août",
            "Septembre", "Octobre", "Novembre", "Décembre"};
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // The tabs run from two years back to the current year, then the events tab, then the
        // current month's name.
        assertTrue(tabTitles(agenda).startsWith((YEAR - 2) + "\n" + (YEAR - 1) + "\n" + YEAR + "\nEvénements\n"
                + months[month] + "\n"));
        // The screen opens on the events tab, page 3, and not on the first year.
        assertEquals(3, ((ViewPager) agenda.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(rows(tab(agenda, 3)).contains("Marché de Noël de Sion"));
        assertEquals("Salon des métiers de Martigny\n02.10." + (YEAR - 2) + "\n", rows(tab(agenda, 0)));
        ListView thisMonth = tab(agenda, 4);
        for (int k = 0; k < thisMonth.getAdapter().getCount(); k++) {
            String date = ((MenuItem) thisMonth.getAdapter().getItem(k)).getDate();
            // Calendar.MONTH counts from zero, so month index 2 is checked as ".03." followed by
            // the year.
            assertTrue(date, date.endsWith(String.format(".%02d.%d", month + 1, YEAR)));
        }
        String title = ((MenuItem) thisMonth.getAdapter().getItem(0)).getTitle();
        // The month's first entry opens a web page titled with that entry.
        assertOpens(tap(agenda, thisMonth, title), WebActivity_.class, "title_fr", title);
    }

    @Test
    public void newsFiveTabsInTheStoredLanguage() {
        Activity news = click(home("de", 0), R.id.actuButton);
        // With German stored, the news screen shows five tabs with German titles.
        assertEquals("Heute\nDepartemente und Dienststellen\nMitteilungen\nKonferenzen\nPolizei\n", tabTitles(news));
        View firstTab = ((ViewGroup) ((ViewGroup) news.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(0);
        // The first tab label must have left padding and a background, as drawn by the indicator.
        assertTrue(firstTab.getPaddingLeft() > 0 && firstTab.getBackground() != null);
        // The first news item concerns the budget for next year, so its title is built from YEAR +
        // 1.
        assertTrue(rows(tab(news, 0)).startsWith("Der Staatsrat verabschiedet das Budget " + (YEAR + 1)));
        assertEquals("Medienkonferenz zur sanften Mobilität", rows(tab(news, 3)).split("\n")[0]);
        ListView police = tab(news, 4);
        assertTrue(rows(police).startsWith("Verkehrsunfall in Martigny: eine verletzte Person\n"));
        // A police row opens its report page with the German title extra.
        assertOpens(tap(news, police, "Geschwindigkeitskontrollen auf der A9"), WebActivity_.class,
                "url", "http://www.mobile-vs.ch/mobilevs/police.php?id=952",
                "title_de", "Geschwindigkeitskontrollen auf der A9");
    }

    @Test
    public void legislationCategoriesPendingArchiveAndFavoritesRefreshedOnResume() {
        Activity home = home("fr", 0);
        home.findViewById(R.id.legiButton).performClick();
        // A controller is kept so the test can later stop and restart this screen, the way Android
        // does when another screen covers it.
        ActivityController<TabPagerActivity_> screen =
                Robolectric.buildActivity(TabPagerActivity_.class, shadowOf(home).getNextStartedActivity()).setup();
        Activity legi = screen.get();
        assertEquals("Catégories\nEn attentes\nArchives\nFavoris\n", tabTitles(legi));
        // A category row opens the law tree list with the category's node id.
        assertOpens(tap(legi, tab(legi, 0), "Finances"), SimpleListActivity_.class,
                "ressource", "http://apps.vs.ch/legxml/site/mobile.arbolaws.xml.php", "nodeID", "6");
        assertTrue(rows(tab(legi, 1)).startsWith("Modification de la loi fiscale (imposition des familles)\n"));
        ListView archive = tab(legi, 2);
        // The archive groups laws under year headers, starting with last year.
        assertTrue(rows(archive).startsWith((YEAR - 1) + "\nLoi sur les bourses d'études\n01.01." + (YEAR - 1) + "\n"));
        ListView favorites = ((ListFragment) page(legi, 3)).getListView();
        // Favorites start empty in this test.
        assertEquals(0, favorites.getAdapter().getCount());

        // The archive tab is selected again before its list is tapped, since the favorites page
        // was current.
        page(legi, 2);
        Intent law = tap(legi, archive, "Loi sur la péréquation financière");
        assertOpens(law, WebActivity_.class, "section", "LEGISLATION",
                "url", "http://apps.vs.ch/legxml/site/mobile.show.html.php?id=A643&language=fr");
        // The legislation screen is paused and stopped as if the law's web screen covered it.
        screen.pause().stop();
        Screens.open(law).findViewById(R.id.favoriteImageButton).performClick();
        // Restarting and resuming lets the screen reload its favorites, so the law marked on the
        // web screen now shows.
        screen.restart().resume();
        Screens.idle();
        assertEquals("Loi sur la péréquation financière\n", rows(favorites));
        // A favorite opens the same law page as the archive row did.
        assertOpens(tap(legi, favorites, "Loi sur la péréquation financière"), WebActivity_.class,
                "section", "LEGISLATION", "url", law.getStringExtra("url"));
    }

    @Test
    public void searchIntentOpensTheTitledResults() {
        Activity home = home("de", 0);
        Activity legi = click(home, R.id.legiButton);
        tab(legi, 0);
        // The search view is visible on the legislation screen once its first tab has loaded.
        assertEquals(View.VISIBLE, legi.findViewById(R.id.searchView).getVisibility());
        Intent search = new Intent(Intent.ACTION_SEARCH).setClass(legi, TabPagerActivity_.class)
                .putExtra(SearchManager.QUERY, "finanzausgleich");
        Activity searched = Screens.open(search);
        Intent results = shadowOf(searched).getNextStartedActivity();
        // The search starts the results list with the query as "norm_title" and a title for each
        // language.
        assertOpens(results, SimpleListActivity_.class, "norm_title", "finanzausgleich",
                "title_fr", "Résultats", "title_de", "Ergebnisse");
        Activity list = Screens.open(results);
        // With German stored, the bar shows the German title.
        assertEquals("Ergebnisse", ((TextView) list.findViewById(R.id.barTextView)).getText().toString());
        assertEquals("Gesetz über den Finanzausgleich\n01.01." + (YEAR - 3) + "\n", rows(simpleList(list)));
    }

    @Test
    public void publicOfficesAllAndNearMe() {
        Activity offices = click(home("fr", 0), R.id.guichetButton);
        assertEquals("Tous\nA proximité\n", tabTitles(offices));
        ListView all = tab(offices, 0);
        // The "all" tab lists five offices.
        assertEquals(5, all.getAdapter().getCount());
        ListView near = ((ListFragment) page(offices, 1)).getListView();
        locateInSion(offices);
        // The near-me tab fills only after the location arrives and lists the two offices near it.
        Screens.waitUntil(() -> near.getAdapter().getCount() == 2);
        // The nearest office comes first, and its distance starts with "0.", so it is under one
        // kilometre.
        assertTrue(rows(near).startsWith("Service de la population et des migrations\nAvenue de la Gare 39, Sion – 0."));
        assertOpens(tap(offices, near, "Service de la circulation routière"), WebActivity_.class,
                "url", "http://www.vs.ch/Public/public_office/detail.asp?id=42&Language=fr", "section", "GuichetSection");
    }

    @Test
    public void youthFiveTabsWithNearMe() {
        // The youth button sits on page 2 of home, and the location is set before the near-me tab
        // is loaded.
        Activity youth = click(home("de", 2), R.id.jeunesseButton);
        assertEquals("News\nProjekte\nTagebuch\nKontakt\nIn der Nähe\n", tabTitles(youth));
        locateInSion(youth);
        assertTrue(rows(tab(youth, 0)).startsWith("Projektaufruf Jugend " + (YEAR + 1) + "\n"));
        assertTrue(rows(tab(youth, 2)).startsWith("Jugendfest in Martigny\n"));
        assertEquals(3, tab(youth, 3).getAdapter().getCount());
        ListView near = tab(youth, 4);
        assertEquals("Freizeitzentrum Sitten", rows(near).split("\n")[0]);
        // Only one place is near the simulated location.
        assertEquals(1, near.getAdapter().getCount());
        assertOpens(tap(youth, near, "Freizeitzentrum Sitten"), WebActivity_.class,
                "url", "http://www.mobile-vs.ch/agri/sites/agri/DE/13/page/711",
                "title_de", "Freizeitzentrum Sitten", "section", "jeunesse");
    }

    @Test
    public void agricultureYearTabsFromTheAgricultureLists() {
        Activity agri = click(home("fr", 1), R.id.agriButton);
        Activity arbo = Screens.open(tap(agri, simpleList(agri), "Arboriculture"));
        Activity pears = Screens.open(tap(arbo, simpleList(arbo), "Pomme / Poire"));
        String years = tabTitles(pears);
        // The pear tabs run from the current year down to 2012, one tab per year.
        assertTrue(years.startsWith(YEAR + "\n" + (YEAR - 1) + "\n") && years.endsWith("\n2012\n"));
        // The count includes both ends, hence the difference plus one.
        assertEquals(YEAR - 2012 + 1, years.split("\n").length);
        assertEquals("Golden : test amidon\n02.09." + (YEAR - 1) + "\n", rows(tab(pears, 1)));
        assertOpens(tap(pears, tab(pears, 0), "Gala : maturité de cueillette atteinte"), WebActivity_.class,
                "url", "http://www.mobile-vs.ch/agri/sites/agri/fr/12/pommepoire/1101");

        Activity apricots = Screens.open(tap(arbo, simpleList(arbo), "Abricots"));
        // Apricots have tabs for the current year and the two before.
        assertEquals(YEAR + "\n" + (YEAR - 1) + "\n" + (YEAR - 2) + "\n", tabTitles(apricots));
        assertEquals("Orangered : calibres élevés\n14.07." + (YEAR - 2) + "\n", rows(tab(apricots, 2)));

        Activity vine = Screens.open(tap(agri, simpleList(agri), "Viticulture"));
        Activity results = Screens.open(tap(vine, simpleList(vine), "Les résultats en détail"));
        assertEquals(YEAR + "\n" + (YEAR - 1) + "\n", tabTitles(results));
        // Each wine result row gives a variety and place, with its sugar, acidity and berry weight
        // on the second line.
        assertEquals("Pinot noir – Salquenen\nSucre 95 °Oe · Acidité 6.8 g/l · Baie 1.5 g\n"
                + "Chasselas – Fully\nSucre 78 °Oe · Acidité 5.9 g/l · Baie 2.5 g\n", rows(tab(results, 1)));
    }

    @Test
    public void agricultureYearsThatCannotBeFetchedOpenNoTab() {
        Activity agri = click(home("fr", 1), R.id.agriButton);
        Activity arbo = Screens.open(tap(agri, simpleList(agri), "Arboriculture"));
        // The tab screen intents are collected while the server runs; only their own year fetches
        // run after the stop.
        Intent apricots = tap(arbo, simpleList(arbo), "Abricots");
        Activity vine = Screens.open(tap(agri, simpleList(agri), "Viticulture"));
        Intent results = tap(vine, simpleList(vine), "Les résultats en détail");
        StubServer.stop();
        try {
            for (Intent years : new Intent[] {apricots, results}) {
                Activity tabs = Screens.open(years);
                // When the years cannot be fetched, the screen shows no tab titles and its pager
                // has no pages.
                assertEquals("", tabTitles(tabs));
                assertEquals(0, ((ViewPager) tabs.findViewById(R.id.pager)).getAdapter().getCount());
            }
        } finally {
            // Restarted in finally, so later tests can still reach the server.
            StubServer.start();
        }
    }

    @Test
    public void politicsObjectCantonPageAndResultListsWithRefresh() {
        Activity politics = click(home("fr", 1), R.id.politiqueBtn);
        Activity object = Screens.open(tap(politics, simpleList(politics), "Loi sur l'énergie"));
        assertEquals("Cantons\nRegions\nDistricts\nCommunes\n", tabTitles(object));
        // The canton tab is a web page and not a list, so its WebView is read directly.
        WebView canton = ((WebFragment) page(object, 0)).getWebView();
        assertEquals("https://votel.vs.ch/sites/votel/FR/1/result/object/501/mobile", shadowOf(canton).getLastLoadedUrl());
        // The regions tab lists a result line for each region.
        assertTrue(rows(tab(object, 1)).contains("Valais central\nOui 52.0 % – Non 48.0 %\n"));
        page(object, 0);
        // The loading view is the pager's sibling at index 1 in their shared parent.
        View loading = ((ViewGroup) object.findViewById(R.id.pager).getParent()).getChildAt(1);
        object.findViewById(R.id.refreshButton).performClick();
        // the view is shown through the queue, where another tab's answer may hide it again
        Screens.runUntil(() -> loading.getVisibility() == View.VISIBLE);
        // Refresh shows the loading view while the canton page reloads.
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Calling the WebViewClient's onPageFinished makes the page report that it has loaded,
        // after which the loading view is hidden.
        shadowOf(canton).getWebViewClient().onPageFinished(canton, shadowOf(canton).getLastLoadedUrl());
        Screens.idle();
        assertEquals(View.GONE, loading.getVisibility());

        ListView districts = tab(object, 2);
        // Districts with no count yet show a "no result yet" line.
        assertTrue(rows(districts).contains("Martigny\nPas encore de résultat\n"));
        assertOpens(tap(object, districts, "Sion"), WebActivity_.class, "title_fr", "Loi sur l'énergie",
                "url", "https://votel.vs.ch/sites/votel/FR/1/result/object/501/district/22/mobile");
        ListView communes = tab(object, 3);
        assertOpens(tap(object, communes, "Sierre"), WebActivity_.class,
                "url", "https://votel.vs.ch/sites/votel/FR/1/result/object/501/commune/6248/mobile");
        // The first commune item is kept so its replacement by the refresh can be detected by
        // identity.
        Item before = (Item) communes.getAdapter().getItem(0);
        object.findViewById(R.id.refreshButton).performClick();
        Screens.waitUntil(() -> communes.getAdapter().getItem(0) != before);
        // Once the communes have reloaded, the loading view is hidden again.
        assertEquals(View.GONE, loading.getVisibility());
    }
}
