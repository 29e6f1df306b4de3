/*
 * Shows a row of swipeable tabs whose titles and contents depend on the section extra passed by
 * the caller. init builds mTabsContent from that section, sometimes from the clock or from an XML
 * year list fetched while it runs. It then creates one empty MenuListAdapter per tab and attaches
 * PagerAdapter to the ViewPager and the tab indicator. Each PagerAdapter.getItem call starts an
 * APIManager request whose request id is the page position, and onAPIManagerResponseReady uses
 * that id to fill the matching adapter. Taps reach onItemSelected, which opens a web page or a
 * deeper list according to section and current tab. Location updates, registered in onResume and
 * removed in onPause, re-run the "near me" requests.
 */
package ch.vs.apps.android.infovs.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import ch.vs.apps.android.infovs.R;
import ch.vs.apps.android.infovs.adapter.MenuListAdapter;
import ch.vs.apps.android.infovs.application.Constants;
import ch.vs.apps.android.infovs.fragments.MenuListFragment;
import ch.vs.apps.android.infovs.fragments.WebFragment;
import ch.vs.apps.android.infovs.model.APIManager;
import ch.vs.apps.android.infovs.model.Item;
import ch.vs.apps.android.infovs.model.MenuItem;

import com.lantadex.apps.android.utils.HTTPXMLParser;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.viewpagerindicator.TabPageIndicator;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NodeList;

@EActivity(R.layout.activity_tab_pager)
@NoTitle
public class TabPagerActivity extends CommonActivity implements APIManager.OnAPIManagerResponseReadyListener,
        MenuListFragment.OnItemSelectedListener, LocationListener {
    protected static final String LOG_TAG = "TabPagerActivity";

    @ViewById
    ImageButton backButton;
    @ViewById
    ImageButton homeButton;
    @ViewById
    RelativeLayout loadingLayout;

    @ViewById
    ImageButton languageButton;

    @ViewById
    SearchView searchView;

    @ViewById
    TextView barTextView;

    @ViewById
    ImageButton refreshButton;

    /** The title changed according to the requested language. */
    @Extra
    String title_fr;
    @Extra
    String title_de;

    /** The ID of the previous category */
    @Extra
    String item_id;

    /** The resource that has to be fetched. */
    @Extra
    String ressource;
    /** The section that is currently loaded. */
    @Extra
    String section;
    /** Is this view the first view after the parent view? */
    @Extra
    Boolean firstLevel;

    /**
     * Both are created in init; the refresh listener checks them for null before use.
     */
    private PagerAdapter mPagerAdapter;
    private ViewPager mViewPager;

    /** Contains the titles of the tabs. */
    private String[] mTabsContent;

    /** Contains the content corresponding to one tab. */
    private MenuListAdapter[] mAdapters;
    /** The currently selected language. */
    private String mLanguage;
    /** The current section. */
    private String mSection = "";

    /** The locationManager and the current latitude and longitude */
    private LocationManager lm;
    /**
     * These stay 0.0 until the first fix arrives. Pages that read them before that (creche tab 0,
     * GuichetSection tab 1, jeunesse tab 4) request with zero coordinates, and onLocationChanged
     * repeats those requests once real values exist.
     */
    private double mLatitude;
    private double mLongitude;

    @UiThread
    public void displayLoadingView(int visibility) {
        loadingLayout.setVisibility(visibility);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only these three sections have location-based tabs, so only they register for updates.
        // For every other section lm stays null.
        if (mSection.equals("creche") || mSection.equals("GuichetSection")
                || mSection.equals("jeunesse")) {
            // Ask for the location
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // GPS is requested only when that provider is enabled, while the network provider is
            // requested unconditionally. Both use a minimum of 10000 ms and 0 m between updates,
            // and both report to onLocationChanged.
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000,
                        0, this);
            }
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000,
                    0, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // lm is null when the section never asked for location, so the check avoids calling
        // removeUpdates on nothing.
        if (lm != null) {
            lm.removeUpdates(this);
        }
    }

    /**
     * Runs once after view injection. It must set mTabsContent and mAdapters before the pager
     * creates any page, because getItem, getPageTitle, getCount and the response callback all
     * index those arrays by position.
     */
    @AfterViews
    protected void init() {

        /**
         * Handles an incoming search intent.
         */
        Intent intent = getIntent();
        // A search intent first starts the results list through doMySearch. It then forces the
        // section to LEGISLATION so this screen is still built with the legislation tabs
        // underneath.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            section = "LEGISLATION";
            doMySearch(query);
        }

        // language button
        languageButton.setVisibility(View.VISIBLE);
        languageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button is registered for a context menu only for the duration of this click,
                // so a short tap opens the menu. Long-click is switched off so a long press does
                // not open it a second time.
                registerForContextMenu(v);
                v.setLongClickable(false);
                openContextMenu(v);
                unregisterForContextMenu(v);
            }
        });

        // Get the section
        mSection = section;
        // Get the layout status
        firstLevel = firstLevel != null ? firstLevel : false;

        // home button
        if (firstLevel) {
            homeButton.setVisibility(View.GONE);
        } else {
            homeButton.setVisibility(View.VISIBLE);
        }

        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(TabPagerActivity.this, HomeActivity_.class);
                // CLEAR_TOP brings back an existing home activity in the task and finishes
                // everything stacked above it, instead of pushing another home screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // back button
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TabPagerActivity.this.onBackPressed();
            }
        });

        // refresh button
        if (mSection != null && mSection.equals("https://votel.vs.ch/sites/votel/FR/1/mobile_list")) {
            refreshButton.setVisibility(View.VISIBLE);
        }
        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mPagerAdapter != null && mViewPager != null) {
                    displayLoadingView(View.VISIBLE);
                    int current = mViewPager.getCurrentItem();
                    if (current == 0) {
                        // FragmentPagerAdapter tags each page fragment as "android:switcher:" plus
                        // the pager id plus the position. Looking up that tag returns the live
                        // fragment for tab 0, which in this section is a WebFragment that reloads
                        // itself.
                        WebFragment frag = (WebFragment) getSupportFragmentManager().findFragmentByTag(
                                "android:switcher:" + R.id.pager + ":" + 0);
                        if (frag != null) {
                            frag.loadUrl();
                        }
                    }
                    // The returned fragment is discarded. The call is made because getItem starts
                    // a new APIManager request for the page, and that request's response refills
                    // the shared mAdapters entry that the visible list already uses.
                    mPagerAdapter.getItem(current);
                }
            }
        });

        // Default: show the loading view
        displayLoadingView(View.VISIBLE);

        // Default properties (needs to be done AFTER views)
        mLanguage = Constants.language(TabPagerActivity.this);
        // Defaults to an empty string so that later ressource.equals calls in getItem and
        // onItemSelected never run on null.
        ressource = ressource != null ? ressource : "";
        // Any language other than "fr" is treated as German for every title and tab array below.
        Boolean isFrench = mLanguage.equals("fr");

        // Build the TabsContent according to the current section..
        if (mSection != null) {
            if (mSection.equals("https://votel.vs.ch/sites/votel/FR/1/mobile_list")) {
                mTabsContent = isFrench ? Constants.POLITIQUE_TABS_FR : Constants.POLITIQUE_TABS_DE;
            } else if (mSection.equals("creche")) {
                mTabsContent = isFrench ? Constants.CRECHE_TABS_FR : Constants.CRECHE_TABS_DE;
            } else if (mSection.equals("jeunesse")) {
                mTabsContent = isFrench ? Constants.JEUNESSE_TABS_FR : Constants.JEUNESSE_TABS_DE;
            } else if (mSection.equals("LEGISLATION")) {
                mTabsContent = isFrench ? Constants.LEGI_TABS_FR : Constants.LEGI_TABS_DE;
            } else if (mSection.equals("NEWSSECTION")) {
                mTabsContent = isFrench ? Constants.NEWS_TABS_FR : Constants.NEWS_TABS_DE;
            } else if (mSection.equals("agriculture")) {
                // Tab titles run from the current year back to 2012, newest first. With the
                // current year Y three years after 2012, i goes 0..3 and the titles are Y, Y-1,
                // Y-2, 2012. getItem relies on this order when it computes currentYear - position.
                if (item_id.equals("Pomme / Poire")) {
                    final int startYear = 2012;
                    Calendar cal = Calendar.getInstance();
                    int currentYear = cal.get(Calendar.YEAR);
                    List<String> list = new ArrayList<String>();
                    for (int i = 0; i <= (currentYear - startYear); i++) {
                        list.add(String.valueOf(currentYear - i));
                    }
                    // The list is copied into a plain array because mTabsContent and every code
                    // path that reads it use array indexing.
                    mTabsContent = new String[list.size()];
                    int i = 0;
                    for (String p : list) {
                        mTabsContent[i++] = p;
                    }
                }

                else if (item_id.equals("Abricots")) {
                    try {
                        // HTTPXMLParser.start returns the parsed nodes directly, so setting up the
                        // screen waits for this response. The text of each node's child at index 1
                        // becomes a tab title, and getItem later puts that title into the page
                        // URL.
                        URL urlAbricot = new URL("http://www.mobile-vs.ch/agri/sites/agri/"
                                + mLanguage + "/12/list/abricots/year");
                        NodeList nodeList = new HTTPXMLParser().start(urlAbricot);
                        mTabsContent = new String[nodeList.getLength()];
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            mTabsContent[i] = nodeList.item(i).getChildNodes().item(1).getTextContent();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // no year list: the screen opens without tabs
                        mTabsContent = new String[0];
                    }
                }

                else if (item_id.equals("Les r\u00e9sultats en d\u00e9tail")) {
                    try {
                        // Same approach as the apricot list, but each tab title is the text of the
                        // child at index 0 of every returned node.
                        URL urlResults = new URL("http://www.mobile-vs.ch/agri/sites/agri/"
                                + mLanguage + "/12/vilist/year");
                        NodeList nodeList = new HTTPXMLParser().start(urlResults);
                        mTabsContent = new String[nodeList.getLength()];
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            mTabsContent[i] = nodeList.item(i).getChildNodes().item(0).getTextContent();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // no year list: the screen opens without tabs
                        mTabsContent = new String[0];
                    }
                }

            } else if (mSection.equals("agenda")) {
                // Agenda tabs are three fixed year tabs, then the events label, then one tab per
                // remaining month of the year. The events tab sits at index 3, the tab selected at
                // the end of init.
                Calendar cal = Calendar.getInstance();
                int currentYear = cal.get(Calendar.YEAR);
                String events = isFrench ? "Ev\u00e9nements" : "Anl\u00e4\u00dfsse";
                mTabsContent = new String[] { String.valueOf(currentYear - 2), String.valueOf(currentYear - 1),
                        String.valueOf(currentYear), events };
                // Calendar.MONTH is zero-based, so it serves directly as the start index into the
                // month-name arrays. For example, if the array has twelve names and MONTH is 9,
                // nbOfMonthes is 3, entries 9 to 11 are appended, and there are seven tabs in
                // total.
                int currentMonthIndex = cal.get(Calendar.MONTH);
                int nbOfMonthes = Constants.AGENDA_MONTHES_FR.length - currentMonthIndex;
                String[] monthes = new String[nbOfMonthes];
                if (isFrench) {
                    System.arraycopy(Constants.AGENDA_MONTHES_FR, currentMonthIndex, monthes, 0,
                            nbOfMonthes);
                } else {
                    // The count comes from the French array, so the German array must be at least
                    // as long or arraycopy throws.
                    System.arraycopy(Constants.AGENDA_MONTHES_DE, currentMonthIndex, monthes, 0,
                            nbOfMonthes);
                }
                // concat returns the other array unchanged when one side is null; here both sides
                // are non-null, so the result is a new array of years plus months.
                mTabsContent = concat(mTabsContent, monthes);
            } else if (mSection.equals("GuichetSection")) {
                mTabsContent = isFrench ? Constants.GUICHET_TABS_FR : Constants.GUICHET_TABS_DE;
            }
        }

        // Set the correct title text
        if (isFrench) {
            barTextView.setText(title_fr);
        } else {
            barTextView.setText(title_de);
        }
        // The adapter reads mTabsContent through getCount and getPageTitle, so the tab list must
        // already be final at this point.
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);

        TabPageIndicator titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        titleIndicator.setViewPager(mViewPager);

        // Each tab gets its own adapter, created with null items and filled later by
        // onAPIManagerResponseReady or refreshFavorites. The fragments from getItem share these
        // instances, which is why re-calling getItem updates a page that is already visible.
        mAdapters = new MenuListAdapter[mTabsContent.length];
        for (int i = 0; i < mAdapters.length; i++) {
            MenuListAdapter adapter = new MenuListAdapter(TabPagerActivity.this, null);
            mAdapters[i] = adapter;
        }

        // Special management of the AGENDA panel (recent should be active)
        if (mSection != null && mSection.equals("agenda")) {
            // Opens the agenda on index 3, the events tab that follows the three year tabs.
            mViewPager.setCurrentItem(3);
        }

        // special search
        if (mSection != null && mSection.equals("LEGISLATION")
                && ressource.equals("http://apps.vs.ch/legxml/site/mobile.search.xml.php")) {
            // When this screen was opened on the search resource, it jumps to tab index 4 and
            // enables the submit button on the search view.
            mViewPager.setCurrentItem(4);
            searchView.setSubmitButtonEnabled(true);
        }

    }

    /**
     * position is the request id that getItem or onLocationChanged passed to APIManager, which is
     * always a page index. That lets it select mAdapters directly. A null list is passed to the
     * adapter as is, and the loading view is hidden after any response, including an empty one.
     */
    @Override
    public void onAPIManagerResponseReady(int position, List<Item> items) {
        if (items != null) {
            Log.i(LOG_TAG, "onAPIManagerReady, size: " + items.size() + ", position: " + position);
        } else {
            Log.i(LOG_TAG, "onAPIManagerReady, items null, position: " + position);
        }
        MenuListAdapter adapter = mAdapters[position];
        Log.i(LOG_TAG, "adapter: " + adapter.toString());
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        // Hide the loading view
        displayLoadingView(View.GONE);
    }

    @Override
    public void onAPIManagerResponseReady(int requestId, String xmlString) {
        Log.i(LOG_TAG, xmlString);
    }

    // *******************************************************************************
    // Common private utils
    // *******************************************************************************

    private String[] concat(String[] a, String[] b) {
        // When one side is null, the other array itself is returned rather than a copy. When both
        // are non-null, the result holds all of a followed by all of b.
        if (a == null) {
            return b;
        } else if (b == null) {
            return a;
        }
        String[] r = new String[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    // *******************************************************************************
    // Multiple activity processes
    // *******************************************************************************

    @Override
    public void onItemSelected(Item newItem) {
        MenuItem item = (MenuItem) newItem;
        int currentPage = mViewPager.getCurrentItem();
        Log.w(LOG_TAG, "onItemSelected, no: " + item.getId() + ", ressource: " + ressource + ", position: "
                + currentPage);

        // Jeunesse section, go deeper
        if (mSection.equals("jeunesse")) {

            Intent intent = new Intent(this, WebActivity_.class);
            String url = item.getUrl();
            intent.putExtra("url", url);
            intent.putExtra("title_fr", item.getTitle());
            intent.putExtra("title_de", item.getTitle());
            intent.putExtra("section", mSection);
            this.startActivity(intent);

        } else if (mSection.equals("creche")) {

            // Creche section: the action depends on the current tab
            if (currentPage == 0) {
                // Go to page info
                Intent intent = new Intent(this, WebActivity_.class);
                String url = item.getUrl();
                intent.putExtra("url", url);
                intent.putExtra("title_fr", item.getTitle());
                intent.putExtra("title_de", item.getTitle());
                intent.putExtra("section", mSection);
                this.startActivity(intent);
            } else if (currentPage == 1) {
                // Get communes list
                Intent intent = new Intent(this, SimpleListActivity_.class);
                intent.putExtra("ressource", "http://www.vs.ch/Public/public_sta/commune_list.xml.asp?category=1");
                intent.putExtra("categoryID", item.getId());
                intent.putExtra("section", "creche");
                intent.putExtra("title_fr", item.getTitle());
                intent.putExtra("title_de", item.getTitle());
                this.startActivity(intent);
            } else if (currentPage == 2 || currentPage == 3) {
                if (currentPage == 2) {
                    // Get places list
                    Intent intent = new Intent(this, SimpleListActivity_.class);
                    intent.putExtra("ressource", "http://www.vs.ch/Public/public_sta/list.xml.asp?commune=1");
                    intent.putExtra("comrefID", item.getId());
                    intent.putExtra("dispo", "0");
                    intent.putExtra("pageno", "1");
                    intent.putExtra("section", "creche");
                    intent.putExtra("title_fr", item.getTitle());
                    intent.putExtra("title_de", item.getTitle());
                    this.startActivity(intent);
                }
                // Tab 3 opens a page only when the ressource extra is "creche", and it passes this
                // screen's own titles rather than the item's title.
                if (currentPage == 3 && ressource.equals("creche")) {
                    // Go to page info
                    Intent intent = new Intent(this, WebActivity_.class);
                    String url = item.getUrl();
                    intent.putExtra("url", url);
                    intent.putExtra("title_fr", title_fr);
                    intent.putExtra("title_de", title_de);
                    this.startActivity(intent);
                }
            }

        } else if (mSection.equals("LEGISLATION")) {
            // Tab 0 holds a tree of nodes, so a tap drills into the next level by node id; every
            // other legislation tab lists acts, which open as a web page.
            if (currentPage == 0) {
                // Go to the next list
                Intent intent = new Intent(this, SimpleListActivity_.class);
                intent.putExtra("ressource", "http://apps.vs.ch/legxml/site/mobile.arbolaws.xml.php");
                intent.putExtra("nodeID", item.getId());
                intent.putExtra("section", "LEGISLATION");
                intent.putExtra("title_fr", item.getTitle());
                intent.putExtra("title_de", item.getTitle());
                this.startActivity(intent);
            } else {
                // Go to web view to display the content of the act
                Intent intent = new Intent(this, WebActivity_.class);
                String url = item.getUrl();
                intent.putExtra("url", url);
                intent.putExtra("section", "LEGISLATION");
                intent.putExtra("title_fr", item.getTitle());
                intent.putExtra("title_de", item.getTitle());
                this.startActivity(intent);
            }
        } else if (mSection.equals("agenda")) {
            // Go to the URL
            Intent intent = new Intent(this, WebActivity_.class);
            String url = item.getUrl();
            intent.putExtra("url", url);
            intent.putExtra("title_fr", item.getTitle());
            intent.putExtra("title_de", item.getTitle());
            this.startActivity(intent);

        } else if (mSection.equals("NEWSSECTION")) {

            // Go to the URL
            Intent intent = new Intent(this, WebActivity_.class);
            String url = item.getUrl();
            intent.putExtra("url", url);
            intent.putExtra("title_fr", item.getTitle());
            intent.putExtra("title_de", item.getTitle());
            this.startActivity(intent);

        } else if (mSection.equals("agriculture")) {

            // Go to the URL
            Intent intent = new Intent(this, WebActivity_.class);
            String url = item.getUrl();
            intent.putExtra("url", url);
            intent.putExtra("title_fr", item.getTitle());
            intent.putExtra("title_de", item.getTitle());
            this.startActivity(intent);

        } else if (mSection.equals("GuichetSection")) {

            // Go to the URL
            Intent intent = new Intent(this, WebActivity_.class);
            String url = item.getUrl();
            intent.putExtra("url", url);
            intent.putExtra("section", "GuichetSection");
            intent.putExtra("title_fr", item.getTitle());
            intent.putExtra("title_de", item.getTitle());
            this.startActivity(intent);

        }

        else {
            // POLITIQUE PART
            Intent intent = new Intent(this, WebActivity_.class);
            // On tabs 1, 2 and 3 the URL combines the upper-cased language, the item_id extra, a
            // region, district or commune segment, and the tapped item's id. On any other tab url
            // stays empty.
            String url = "";
            if (currentPage == 1) {
                url = "https://votel.vs.ch/sites/votel/" + mLanguage.toUpperCase()
                        + "/1/result/object/" + item_id
                        + "/region/" + item.getId() + "/mobile";
            }
            if (currentPage == 2) {
                url = "https://votel.vs.ch/sites/votel/" + mLanguage.toUpperCase()
                        + "/1/result/object/" + item_id
                        + "/district/" + item.getId() + "/mobile";
            }
            if (currentPage == 3) {
                url = "https://votel.vs.ch/sites/votel/" + mLanguage.toUpperCase()
                        + "/1/result/object/" + item_id
                        + "/commune/" + item.getId() + "/mobile";
            }
            intent.putExtra("url", url);
            intent.putExtra("title_fr", title_fr);
            intent.putExtra("title_de", title_de);
            this.startActivity(intent);
        }

    }

    // *******************************************************************************
    // Search functions
    // *******************************************************************************
    /**
     * Opens the list of legislation search results for the given query.
     * 
     * @param query
     *            The query sent by the search button.
     */
    private void doMySearch(String query) {
        // Change the view to a new list with results
        Intent intent = new Intent(this, SimpleListActivity_.class);
        intent.putExtra("ressource", "http://apps.vs.ch/legxml/site/mobile.search.xml.php");
        intent.putExtra("section", "LEGISLATION");
        intent.putExtra("title_fr", getString(R.string.resultats_fr));
        intent.putExtra("title_de", getString(R.string.resultats_de));
        intent.putExtra("firstLevel", false);
        intent.putExtra("norm_title", query);
        this.startActivity(intent);
    }

    // *******************************************************************************
    // Category Location
    // *******************************************************************************

    @Override
    public void onLocationChanged(Location location) {
        // The latest fix is stored first, so any page that getItem creates afterwards also sees
        // these coordinates.
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();

        // Check if we are on the "autour de moi" pages
        if (mSection.equals("creche") && mViewPager.getCurrentItem() == 0) {
            Bundle params = new Bundle();
            String ressource = "http://www.vs.ch/Public/public_sta/list.2.xml.asp";
            params.putString("intercal", "rien");
            params.putString("lat", String.valueOf(mLatitude));
            params.putString("long", String.valueOf(mLongitude));
            params.putString("dist", "3");
            new APIManager(TabPagerActivity.this, ressource, params, 0);
        }
        if (mSection.equals("GuichetSection") && mViewPager.getCurrentItem() == 1) {
            Bundle params = new Bundle();
            // Unlike the creche branch, this assigns the ressource field itself, so later getItem
            // calls and onItemSelected read this value. The request id 1 routes the response to
            // the "near me" tab.
            ressource = "http://www.vs.ch/Public/public_office/list.2.xml.asp";
            params.putString("intercal", "rien");
            params.putString("lat", String.valueOf(mLatitude));
            params.putString("long", String.valueOf(mLongitude));
            params.putString("dist", "3");
            new APIManager(TabPagerActivity.this, ressource, params, 1);
        }
        if (mSection.equals("jeunesse") && mViewPager.getCurrentItem() == 4) {
            // getItem rebuilds the tab-4 URL with the new coordinates and starts its request. The
            // returned fragment is discarded because the visible list shares mAdapters[4].
            mPagerAdapter.getItem(4);
        }
    }

    /**
     * These three callbacks have empty bodies; they exist only to complete the LocationListener
     * interface.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    // *******************************************************************************
    // Favorites
    // *******************************************************************************

    private List<Item> favorites() {
        SharedPreferences settings = getSharedPreferences("prefFile", MODE_PRIVATE);
        // Favorites are stored as one JSON array of objects in private preferences. When the
        // stored text is missing or cannot be parsed, the JSONException branch falls back to an
        // empty array, so the tab shows an empty list.
        String textFav = settings.getString("favoritesKey", "");
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(textFav);
        } catch (JSONException e1) {
            e1.printStackTrace();
            jsonArray = new JSONArray();
        }
        List<Item> items = new ArrayList<Item>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject favorite = null;
            try {
                favorite = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String title = null;
            // The title key is chosen from the language again on each call, so favorites follow a
            // language change without rebuilding the screen.
            String lang = Constants.language(TabPagerActivity.this).equals("fr") ? "title_fr"
                    : "title_de";
            try {
                title = favorite.getString(lang);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = null;
            try {
                url = favorite.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Favorites carry only a title and a URL, which is all that the web-page branches of
            // onItemSelected read.
            MenuItem newItem = new MenuItem(null, title, null, url);
            items.add(newItem);
        }
        return items;
    }

    public void refreshFavorites() {
        // Index 3 is the favorites tab of the legislation section; getItem calls this when that
        // page is created.
        MenuListAdapter favAdapter = mAdapters[3];
        favAdapter.setItems(favorites());
        favAdapter.notifyDataSetChanged();
        // Hide the loading view
        displayLoadingView(View.GONE);
    }

    // *******************************************************************************
    // Internal classes
    // *******************************************************************************

    class PagerAdapter extends FragmentPagerAdapter {

        /**
         * FragmentPagerAdapter calls getItem only when no fragment is stored under the page's tag.
         * Requests therefore normally start once per page, and again only when code in this
         * activity calls getItem directly.
         */
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every page begins as a MenuListFragment bound to the tab's shared adapter. The
            // branches then start the request that fills that adapter, or return early for pages
            // loaded differently.
            Log.i(LOG_TAG, "Fragment, getItem, ressource: " + ressource + ", position: " + position);
            MenuListFragment fragment = new MenuListFragment();
            Fragment pageFragment = fragment;

            MenuListAdapter adapter = mAdapters[position];
            // Set the adapter with empty items
            // Set the correct background color
            fragment.setListAdapter(adapter);
            fragment.setBackgroundColor(Color.WHITE);

            // This branch is chosen by the ressource extra, while the branches below test
            // mSection.
            if (ressource.equals("https://votel.vs.ch/sites/votel/FR/1/mobile_list")) {
                if (position == 0) {
                    String url = "https://votel.vs.ch/sites/votel/" + mLanguage.toUpperCase()
                            + "/1/result/object/" + item_id + "/mobile";
                    // Tab 0 of this section is a WebFragment showing the overall result page, so
                    // no list request is made and the MenuListFragment prepared above is dropped.
                    pageFragment = WebFragment.newInstance(url);
                } else {
                    Bundle params = new Bundle();
                    params.putString("ID", item_id);
                    params.putString("intercal", "alpha");
                    // This local shadows the ressource field, so building the URL here does not
                    // change what other methods read.
                    String ressource = "";
                    if (position == 1) {
                        ressource = "https://votel.vs.ch/sites/votel/" + mLanguage.toUpperCase()
                                + "/1/mobile_data/region/" + item_id
                                + "/mobile";
                    }
                    else if (position == 2) {
                        ressource = "https://votel.vs.ch/sites/votel/" + mLanguage.toUpperCase()
                                + "/1/mobile_data/district/" + item_id
                                + "/mobile";
                    }
                    else if (position == 3) {
                        ressource = "https://votel.vs.ch/sites/votel/" + mLanguage.toUpperCase()
                                + "/1/mobile_data/commune/" + item_id
                                + "/mobile";
                    }
                    new APIManager(TabPagerActivity.this, ressource, params, position);
                }
            } else if (mSection.equals("creche")) {
                Bundle params = new Bundle();
                String ressource = null;
                // Creche tabs are: 0 nearby with the current coordinates, 1 categories, 2 communes
                // and 3 places. onLocationChanged repeats the tab-0 request when a new fix
                // arrives.
                if (position == 0) { // Geolocation
                    ressource = "http://www.vs.ch/Public/public_sta/list.2.xml.asp";
                    params.putString("lat", String.valueOf(mLatitude));
                    params.putString("long", String.valueOf(mLongitude));
                    params.putString("intercal", "rien");
                    params.putString("dist", "3");
                } else if (position == 1) { // Categories
                    ressource = "http://www.vs.ch/Public/public_sta/category_list.xml.asp";
                    params.putString("intercal", "alpha");
                    params.putString("dispo", "1");
                } else if (position == 2) { // Communes
                    ressource = "http://www.vs.ch/Public/public_sta/commune_list.xml.asp?communes=1";
                    params.putString("intercal", "alpha");
                    params.putString("dispo", "0");
                } else if (position == 3) { // Places
                    ressource = "http://www.vs.ch/Public/public_sta/list.xml.asp?disponible=1";
                    params.putString("intercal", "rien");
                    params.putString("dispo", "1");
                }
                new APIManager(TabPagerActivity.this, ressource, params, position);
            } else if (mSection.equals("jeunesse")) {
                Bundle params = new Bundle();
                String ressource = null;
                if (position == 0) {
                    ressource = "http://www.mobile-vs.ch/agri/sites/agri/"
                            + mLanguage.toUpperCase()
                            + "/13/content/pageno=1/coll=1/orderby=mediadate_DESC";
                    params.putString("intercal", "rien");
                } else if (position == 1) {
                    ressource = "http://www.mobile-vs.ch/agri/sites/agri/"
                            + mLanguage.toUpperCase()
                            + "/13/content/pageno=1/coll=2/orderby=mediadate_DESC";
                    params.putString("intercal", "rien");
                } else if (position == 2) {
                    ressource = "http://www.mobile-vs.ch/agri/sites/agri/"
                            + mLanguage.toUpperCase()
                            + "/13/content/pageno=1/coll=3/orderby=mediadate_DESC";
                    params.putString("intercal", "rien");
                } else if (position == 3) {
                    ressource = "http://www.mobile-vs.ch/agri/sites/agri/"
                            + mLanguage.toUpperCase()
                            + "/13/content/pageno=1/mediatypeid=11/orderby=mediadate_DESC";
                    params.putString("intercal", "rien");
                } else if (position == 4) {
                    // Tab 4 embeds the latitude and longitude in the URL path, so a page created
                    // before the first fix asks with 0.0:0.0 until onLocationChanged calls
                    // getItem(4) again.
                    ressource = "http://www.mobile-vs.ch/agri/sites/agri/"
                            + mLanguage.toUpperCase()
                            + "/13/content/pageno=1/mediatypeid=11/geo="
                            + String.valueOf(mLatitude)
                            + ":" + String.valueOf(mLongitude)
                            + ":30/orderby=mediadate_DESC";
                    params.putString("intercal", "rien");
                }
                new APIManager(TabPagerActivity.this, ressource, params, position);
            } else if (mSection.equals("LEGISLATION")) {
                // set the search view
                searchView.setVisibility(View.VISIBLE);
                SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                searchView.setSearchableInfo(searchManager.getSearchableInfo(TabPagerActivity.this.getComponentName()));
                Bundle params = new Bundle();
                params.putString("intercal", "rien");
                String ressource;
                if (position == 0) {
                    ressource = "http://apps.vs.ch/legxml/site/mobile.arbo.xml.php";
                }
                else if (position == 1) {
                    ressource = "http://apps.vs.ch/legxml/site/mobile.waiting.xml.php";
                }
                else if (position == 2) {
                    ressource = "http://apps.vs.ch/legxml/site/mobile.archive.xml.php";
                    // The archive tab differs from the other legislation feeds only in its
                    // intercal parameter.
                    params.putString("intercal", "year");
                }
                else {
                    // Favorites tab, loaded locally
                    if (position == 3) {
                        // Favorites come from preferences, not from a request. Tab 3 fills its
                        // adapter straight away, and any higher position returns its fragment
                        // without starting a request.
                        fragment.reloadOnResume(true);
                        refreshFavorites();
                    }
                    return pageFragment;
                }
                new APIManager(TabPagerActivity.this, ressource, params, position);
            } else if (mSection.equals("agenda")) {
                Bundle params = new Bundle();
                params.putString("intercal", "rien");
                String ressource = "http://www.vs.ch/Public/public_carole/carole_list.2.xml.asp";
                // Tabs 0 to 2 send their title as the year, tab 3 (events) sends only the base
                // parameters, and month tabs send a 1-based month number.
                if (position >= 0 && position < 3) {
                    params.putString("year", getPageTitle(position).toString());
                    params.putString("pageno", "1");
                } else if (position >= 4) {
                    params.putString("pageno", "1");
                    String month = getPageTitle(position).toString();
                    // The month number is the title's index in the full month array plus one. For
                    // example, the first month tab carries the name at currentMonthIndex, so the
                    // result equals Calendar.MONTH + 1.
                    params.putString(
                            "month",
                            String.valueOf(Arrays.asList(
                                    Constants.language(TabPagerActivity.this).equals("fr") ?
                                            Constants.AGENDA_MONTHES_FR : Constants.AGENDA_MONTHES_DE)
                                    .indexOf(month) + 1));
                }
                new APIManager(TabPagerActivity.this, ressource, params, position);
            } else if (mSection.equals("NEWSSECTION")) {
                Bundle params = new Bundle();
                params.putString("intercal", "rien");
                // No local is declared in this branch, so each page creation overwrites the
                // ressource field read by onItemSelected and the log line. Positions above 4
                // return without a request.
                if (position == 0) {
                    ressource = "https://www.vs.ch/web/thm-services/list?p_p_id=mobilelist_WAR_mobilelistportlet"
                            + "&p_p_lifecycle=2&p_p_resource_id=1&pageno=1&Language="
                            + mLanguage;
                } else if (position == 1) {
                    ressource = "https://www.vs.ch/web/thm-services/list?p_p_id=mobilelist_WAR_mobilelistportlet"
                            + "&p_p_lifecycle=2&p_p_resource_id=1&pageno=1&SD=1&Language="
                            + mLanguage;
                } else if (position == 2) {
                    ressource = "https://www.vs.ch/web/thm-services/list?p_p_id=mobilelist_WAR_mobilelistportlet"
                            + "&p_p_lifecycle=2&p_p_resource_id=1&pageno=1&Codes=CO&ServiceID=3&Language="
                            + mLanguage;
                } else if (position == 3) {
                    ressource = "https://www.vs.ch/web/thm-services/list?p_p_id=mobilelist_WAR_mobilelistportlet"
                            + "&p_p_lifecycle=2&p_p_resource_id=1&pageno=1&Codes=CP&ServiceID=3&Language="
                            + mLanguage;
                } else if (position == 4) {
                    ressource = "http://www.mobile-vs.ch/mobilevs/flux_police.php?l=fr&Language="
                            + mLanguage;
                }
                else {
                    return pageFragment;
                }
                new APIManager(TabPagerActivity.this, ressource, params, position);
            } else if (mSection.equals("agriculture")) {
                Bundle params = new Bundle();
                String ressource = null;
                if (position >= 0) {
                    // The year is recomputed from the clock on every page creation. For Pomme /
                    // Poire, position 2 gives currentYear - 2, which is the title init built for
                    // that tab; the other two lists put the server-provided tab title into the URL
                    // instead.
                    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                    params.putString("__year", String.valueOf((currentYear - position)));
                    if (item_id.equals("Pomme / Poire")) {
                        ressource = "http://www.mobile-vs.ch/agri/sites/agri/"
                                + mLanguage
                                + "/12/list/pommepoire/"
                                + String.valueOf((currentYear - position));
                    } else if (item_id.equals("Abricots")) {
                        ressource = "http://www.mobile-vs.ch/agri/sites/agri/"
                                + mLanguage
                                + "/12/list/abricots/"
                                + getPageTitle(position);
                    } else if (item_id.equals("Les r\u00e9sultats en d\u00e9tail")) {
                        ressource = "http://www.mobile-vs.ch/agri/sites/agri/"
                                + mLanguage
                                + "/12/vilist/result/"
                                + getPageTitle(position);
                    }
                    new APIManager(TabPagerActivity.this, ressource, params, position);
                }
            } else if (mSection.equals("GuichetSection")) {
                Bundle params = new Bundle();
                params.putString("intercal", "rien");
                String ressource = "http://www.vs.ch/Public/public_office/list.2.xml.asp";
                // Both tabs use the same resource. Tab 0 sends zero coordinates and zero distance,
                // while tab 1 sends the last fix with distance 3, and onLocationChanged refreshes
                // it.
                if (position == 0) { // All offices
                    params.putString("lat", "0");
                    params.putString("long", "0");
                    params.putString("dist", "0");
                } else if (position == 1) { // Near me
                    params.putString("lat", String.valueOf(mLatitude));
                    params.putString("long", String.valueOf(mLongitude));
                    params.putString("dist", "3");
                }
                new APIManager(TabPagerActivity.this, ressource, params, position);
            }
            return pageFragment;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside mTabsContent even when position is past the end.
            // With an empty array getCount returns 0, so the pager asks for no titles.
            return mTabsContent[position % mTabsContent.length];
        }

        @Override
        public int getCount() {
            // A null tab list yields no pages instead of throwing, for example when the section
            // matched none of the branches in init.
            return mTabsContent == null ? 0 : mTabsContent.length;
        }
    }

}
