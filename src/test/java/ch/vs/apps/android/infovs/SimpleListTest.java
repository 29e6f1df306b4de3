/*
 * Robolectric tests that open the app's simple list screens through the buttons or tabs that lead
 * to them, with every list fetched from the local server that Screens.startServer brings up once
 * per class. Each test stores a language in the "prefFile" preferences, opens home, presses a
 * shortcut and opens the intent that press starts. It then waits until the list has rows and its
 * loading layout is gone. Rows are compared as drawn: each adapter view is rendered and its texts
 * are flattened to one line. A tap finds a row by its first line and returns the intent it starts,
 * which is checked for its target class and extras and is only opened when a later step needs that
 * screen. Tests that stop the StubServer start it again in a finally block, so later tests in the
 * class can still fetch.
 */
package ch.vs.apps.android.infovs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.vs.apps.android.infovs.activities.HomeActivity_;
import ch.vs.apps.android.infovs.activities.TabPagerActivity_;
import ch.vs.apps.android.infovs.activities.WebActivity_;

import stubserver.StubServer;

/** The simple lists (SimpleListActivity_), each run from the screen that opens it. */
@RunWith(RobolectricTestRunner.class)
public class SimpleListTest {

    /**
     * Expected value of the "section" extra on the intent that a politics object row starts.
     */
    private static final String POLITICS = "https://votel.vs.ch/sites/votel/FR/1/mobile_list";

    @BeforeClass
    public static void server() {
        // Runs once before any test of the class, because every screen opened below fetches its
        // rows from this server.
        Screens.startServer();
    }

    private static Activity home(String language) {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the language is already stored when the home activity is
        // created on the next line and reads it.
        app.getSharedPreferences("prefFile", Context.MODE_PRIVATE).edit().putString("language", language).commit();
        return Screens.open(new Intent(app, HomeActivity_.class));
    }

    /** Presses a shortcut button on a page of the home pager; returns the intent it starts. */
    private static Intent press(Activity home, int page, int button) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // The page must be current and the main looper idled before the lookup, or the page's
        // fragment view, and so the button, may not exist yet.
        pager.setCurrentItem(page);
        Screens.idle();
        // Searching from the pager limits the lookup to the buttons of pages it has already
        // created.
        pager.findViewById(button).performClick();
        // getNextStartedActivity hands back the intent the click started and removes it from the
        // shadow's queue, so each call sees only newer starts, or null if there are none.
        return shadowOf(home).getNextStartedActivity();
    }

    private static ListView list(Activity screen) {
        // The simple list screen keeps its rows in the standard android.R.id.list view.
        return (ListView) screen.findViewById(android.R.id.list);
    }

    /** Opens a simple list and waits until its rows are shown. */
    private static Activity loaded(Intent intent) {
        Activity screen = Screens.open(intent);
        waitLoaded(screen);
        return screen;
    }

    private static void waitLoaded(Activity screen) {
        // Both conditions are needed: during a reload the old rows stay in the adapter while the
        // loading layout is shown, so a row count alone would pass too early.
        Screens.waitUntil(() -> list(screen).getAdapter().getCount() > 0
                && screen.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
    }

    /** The list of a tab of a TabPagerActivity_, once loaded. */
    private static ListView tab(Activity tabs, int page) {
        ((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(page);
        // Idling lets the pager build the fragment for the newly selected page before it is looked
        // up.
        Screens.idle();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each page
        // fragment, so this finds the list fragment of that tab.
        ListFragment fragment = (ListFragment) ((FragmentActivity) tabs).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        Screens.waitUntil(() -> fragment.getListAdapter().getCount() > 0);
        return fragment.getListView();
    }

    /** The texts of each row as the list draws it, lines joined by " / ". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView renders a fresh row. The texts come back one per
            // line, are trimmed and joined, so "Loi fiscale\n10.03.1976\n" becomes "Loi fiscale /
            // 10.03.1976".
            rows.add(Screens.texts(list.getAdapter().getView(i, null, list)).trim().replace("\n", " / "));
        }
        return rows;
    }

    private static List<String> rows(Activity screen) {
        return rows(list(screen));
    }

    /** Taps the row whose first line is the title; returns the intent the screen starts. */
    private static Intent tap(Activity screen, ListView list, String title) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // Matching the whole row, or the title followed by " / ", accepts rows with or without
            // a second line but not a longer title that begins with the same words. A title that
            // itself holds " / ", such as "Pomme / Poire", still matches exactly. The first
            // matching row wins.
            if (rows.get(i).equals(title) || rows.get(i).startsWith(title + " / ")) {
                // Both the position and the id are passed as i, which is what the list's click
                // listener receives.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return shadowOf(screen).getNextStartedActivity();
            }
        }
        // The message lists every drawn row, so a missing or renamed title shows what the screen
        // actually holds.
        throw new AssertionError("no row " + title + " in " + rows);
    }

    private static Intent tap(Activity screen, String title) {
        return tap(screen, list(screen), title);
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // The component's class name is compared, so the intent must name its target explicitly.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static void assertPage(String url, Intent intent) {
        assertOpens(WebActivity_.class, intent);
        // A web page is a WebActivity_ whose "url" extra carries the address to load.
        assertEquals(url, intent.getStringExtra("url"));
    }

    @Test
    public void politicsShowsTheCurrentObjectsThenOpensTheArchivesAndReloads() {
        Activity home = home("fr");
        // Page 1 of the home pager holds the politics button. The screen it opens lists current
        // objects with their progress, then a section header and two archive menus.
        Activity politics = loaded(press(home, 1, R.id.politiqueBtn));
        assertEquals(Arrays.asList("Loi sur l'énergie / Etat d'avancement: 67 %",
                "Initiative pour des crèches accessibles / Résultats (dès 12:00)",
                "Election complémentaire au Conseil d'Etat / Etat d'avancement: 33 %",
                "Politique", "Élections", "Votations"), rows(politics));
        // The home button is hidden on this list, which is reached straight from home.
        assertEquals(View.GONE, politics.findViewById(R.id.homeButton).getVisibility());

        // An object row opens the tab screen for that object and passes its id and the politics
        // section.
        Intent object = tap(politics, "Loi sur l'énergie");
        assertOpens(TabPagerActivity_.class, object);
        assertEquals("501", object.getStringExtra("item_id"));
        assertEquals(POLITICS, object.getStringExtra("section"));

        Activity elections = loaded(tap(politics, "Élections"));
        assertEquals(Arrays.asList("Election du Grand Conseil"), rows(elections));
        // An archive list shows its own title in the bar and opens its entries as tab screens as
        // well.
        assertEquals("Historique des élections", ((TextView) elections.findViewById(R.id.barTextView)).getText().toString());
        assertOpens(TabPagerActivity_.class, tap(elections, "Election du Grand Conseil"));
        elections.findViewById(R.id.homeButton).performClick();
        Intent toHome = shadowOf(elections).getNextStartedActivity();
        assertOpens(HomeActivity_.class, toHome);
        // The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, with no other flag set, so home
        // replaces the screens stacked above it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, toHome.getFlags());

        Activity votes = loaded(tap(politics, "Votations"));
        assertEquals(Arrays.asList("Loi sur les routes", "Loi sur le tourisme"), rows(votes));

        // The first item is kept as an object so the reload below can be detected by identity,
        // since its rows read the same after reloading.
        Object shown = list(politics).getAdapter().getItem(0);
        politics.findViewById(R.id.refreshButton).performClick();
        // the stand-in may answer before the queue is run: look at the screen before the answer
        Screens.runUntil(() -> politics.findViewById(R.id.loadingLayout).getVisibility() == View.VISIBLE);
        // The loading layout is checked as visible before the new answer replaces the rows.
        assertEquals(View.VISIBLE, politics.findViewById(R.id.loadingLayout).getVisibility());
        Screens.waitUntil(() -> list(politics).getAdapter().getItem(0) != shown
                && politics.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        // After the reload the list again holds the same six rows.
        assertEquals(6, rows(politics).size());
    }

    @Test
    public void agricultureBuildsItsMenusAndNewsAndOpensTheirScreens() {
        // The refresh button is hidden on this screen, and the first four rows are fixed menus
        // before the news sections.
        Activity agriculture = loaded(press(home("fr"), 1, R.id.agriButton));
        List<String> rows = rows(agriculture);
        assertEquals(Arrays.asList("Toutes les actualités", "Arboriculture", "Viticulture", "Communication importante"),
                rows.subList(0, 4));
        // News rows carry a second line after the title, so only their start is compared.
        assertTrue(rows.get(4).startsWith("Gel printanier : aides aux arboriculteurs / "));
        assertEquals("Actualités du service", rows.get(5));
        assertTrue(rows.get(6).startsWith("Bulletin phytosanitaire : la saison des vergers démarre / "));
        // Eight rows in all: four menus, then two sections of one news row each.
        assertEquals(8, rows.size());
        assertEquals(View.GONE, agriculture.findViewById(R.id.refreshButton).getVisibility());
        assertPage("https://www.vs.ch/web/communication/detail?id=104",
                tap(agriculture, "Gel printanier : aides aux arboriculteurs"));

        // A submenu opens another simple list that begins with its own "all news" entry.
        Activity fruit = loaded(tap(agriculture, "Arboriculture"));
        assertEquals(Arrays.asList("Toutes les actualités", "Pomme / Poire", "Abricots"), rows(fruit));
        Intent pears = tap(fruit, "Pomme / Poire");
        assertOpens(TabPagerActivity_.class, pears);
        // The "item_id" extra carries the row's title, which the tab screen uses to pick its data.
        assertEquals("Pomme / Poire", pears.getStringExtra("item_id"));
        assertEquals("Abricots", tap(fruit, "Abricots").getStringExtra("item_id"));

        Activity vine = loaded(tap(agriculture, "Viticulture"));
        assertEquals(Arrays.asList("Toutes les actualités", "Les résultats en détail", "Teneur en sucre [Oe°]",
                "Acidité totale [g/l]", "Poids de la baie [g]", "Condensé des résultats"), rows(vine));
        Intent results = tap(vine, "Les résultats en détail");
        assertOpens(TabPagerActivity_.class, results);
        assertEquals("Les résultats en détail", results.getStringExtra("item_id"));
        // The value rows of the wine menu open web pages instead of tab screens.
        assertPage("http://www.mobile-vs.ch/agri/sites/agri/fr/12/vistat/1", tap(vine, "Teneur en sucre [Oe°]"));
        assertPage("http://www.mobile-vs.ch/agri/sites/agri/fr/12/vicond", tap(vine, "Condensé des résultats"));
    }

    @Test
    public void agricultureThatCannotBeFetchedShowsTheNetworkError() {
        // The intent is built while the server is still running; only the list screen's own fetch
        // runs after the stop.
        Intent agri = press(home("de"), 1, R.id.agriButton);
        StubServer.stop();
        try {
            Activity agriculture = Screens.open(agri);
            // The failure is reported asynchronously, so the test waits for the error text to be
            // shown.
            Screens.waitUntil(() -> agriculture.findViewById(R.id.errorTextView).isShown());
            // The whole loading layout must read exactly the German network error and nothing
            // more, so its progress text is hidden too.
            assertEquals(agriculture.getString(R.string.network_error_de) + "\n",
                    Screens.texts(agriculture.findViewById(R.id.loadingLayout)));
        } finally {
            // Restarting in finally keeps the server up for the tests that follow, even when an
            // assertion above fails.
            StubServer.start();
        }
    }

    @Test
    public void agricultureInGermanMatchesGermanTitlesAndLeavesOutAnEmptyImportantSection() {
        Activity agriculture = loaded(press(home("de"), 1, R.id.agriButton));
        List<String> rows = rows(agriculture);
        // The German titles match the German feed, and the six rows show that the important
        // notices section, empty here, is left out.
        assertEquals(Arrays.asList("Alle News", "Obstbau", "Weinbau", "News Dienststelle"), rows.subList(0, 4));
        assertEquals(6, rows.size());
        Activity fruit = loaded(tap(agriculture, "Obstbau"));
        assertEquals(Arrays.asList("Alle News", "Äpfel / Birnen", "Aprikosen"), rows(fruit));
        // The item id stays the French title even when the German row is tapped, so the tab screen
        // receives the same key in either language.
        assertEquals("Pomme / Poire", tap(fruit, "Äpfel / Birnen").getStringExtra("item_id"));
    }

    @Test
    public void crecheListsSendTheChosenIdsAndOpenThePlaces() {
        // Page 0 of home opens the creche tab screen; tab 1 lists categories and tab 2 lists
        // communes.
        Activity tabs = Screens.open(press(home("fr"), 0, R.id.crecheButton));
        Intent communes = tap(tabs, tab(tabs, 1), "Crèches");
        // The tapped category's id travels as "categoryID" to the list of communes.
        assertEquals("1", communes.getStringExtra("categoryID"));
        Activity ofCategory = loaded(communes);
        // Single letters are section headers that group the communes by their initial.
        assertEquals(Arrays.asList("M", "Martigny", "S", "Sierre", "Sion"), rows(ofCategory));

        Intent places = tap(ofCategory, "Sion");
        assertEquals("1", places.getStringExtra("categoryID"));
        // A commune row passes on the category chosen before together with its own commune id.
        assertEquals("6266", places.getStringExtra("comrefID"));
        Activity inCommune = loaded(places);
        assertEquals(Arrays.asList("C", "Crèche Les Petits Loups / Sion – 3 places libres"), rows(inCommune));
        assertPage("http://www.vs.ch/Public/public_sta/sta_detail.mobile.html.asp?id=11&Language=fr",
                tap(inCommune, "Crèche Les Petits Loups"));

        // Picking a commune from the communes tab lists every place in it, across all categories.
        Activity ofCommune = loaded(tap(tabs, tab(tabs, 2), "Sion"));
        assertEquals(Arrays.asList("C", "Crèche Les Petits Loups / Sion – 3 places libres",
                "U", "UAPE Sion-Centre / Sion – complet"), rows(ofCommune));
        assertPage("http://www.vs.ch/Public/public_sta/sta_detail.mobile.html.asp?id=21&Language=fr",
                tap(ofCommune, "UAPE Sion-Centre"));
    }

    @Test
    public void legislationListsTheLawsOfACategoryAndTheSearchResults() {
        Activity tabs = Screens.open(press(home("fr"), 0, R.id.legiButton));
        Activity laws = loaded(tap(tabs, tab(tabs, 0), "Finances"));
        assertEquals(Arrays.asList("Loi fiscale / 10.03.1976"), rows(laws));
        assertPage("http://apps.vs.ch/legxml/site/mobile.show.html.php?id=642.1&language=fr", tap(laws, "Loi fiscale"));

        // A search opens the results list, whose second row starts with a pending law title
        // followed by its date line.
        Activity found = loaded(search("fiscale loi"));
        assertEquals(2, rows(found).size());
        assertTrue(rows(found).get(1).startsWith("Modification de la loi fiscale (imposition des familles) / "));
        assertPage("http://apps.vs.ch/legxml/site/mobile.show.html.php?id=642.1&language=fr", tap(found, "Loi fiscale"));

        Activity none = loaded(search("vendanges"));
        assertEquals(Arrays.asList("Aucun résultat"), rows(none));
        // The "no result" row starts nothing, so the tap returns null.
        assertEquals(null, tap(none, "Aucun résultat"));
    }

    /**
     * Opens the searchable screen with the intent Android delivers when words are typed in its
     * search view; returns the intent it starts.
     */
    private static Intent search(String words) {
        // ACTION_SEARCH with the query in SearchManager.QUERY is handled by the tab screen, which
        // starts the results list at once.
        Activity searched = Screens.open(new Intent(RuntimeEnvironment.getApplication(), TabPagerActivity_.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, words));
        return shadowOf(searched).getNextStartedActivity();
    }

    @Test
    public void galleriesAreThoseOfTheStoredLanguage() {
        // With German stored, the galleries list shows the German galleries, three here.
        Activity galleries = loaded(press(home("de"), 1, R.id.galerieButton));
        List<String> rows = rows(galleries);
        assertEquals(3, rows.size());
        assertTrue(rows.get(0).startsWith("Kantonales Jugendfest / "));
        assertTrue(rows.get(2).startsWith("Besuch des Staatsrats im Val d'Anniviers / "));
        assertPage("http://www.mobile-vs.ch/mobilevs/galerie.php?id=851", tap(galleries, "Kantonales Jugendfest"));
    }
}
