/*
 * Holds fixed configuration in static fields: endpoint URLs for news, offices, agenda, childcare,
 * agriculture, youth, ballots and legislation, plus preference file and key names, tab and menu
 * labels, and French/German label maps. Labels come in _FR/_DE array pairs whose entries line up
 * by index, and in maps keyed by the codes fr and de. language returns the code to look up, read
 * from the private preferences file with fr as the default. isTablet reports whether the screen's
 * size class is large or bigger.
 */
package ch.vs.apps.android.infovs.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Constants {

    public final static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID"; // GCM sender id

    // GCM Key in SharedPreferences
    public static final String GCM_KEY = "GCMPref";

    public static final String GCM_REGISTRATION_KEY = "GCMRegistrationKey";

    /**
     * Intent used to display a message in the screen.
     */
    public static final String GCM_DISPLAY_MESSAGE_ACTION =
            "message";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String GCM_EXTRA_MESSAGE = "message";

    // For Registration GCM
    public static final String GCM_SERVER_URL = "http://www.gov-pocket.example/info-push/android/register.php";

    /* URL */
    public static final String API_BASE_URL = "http://www.gov-portal.example/Public/";
    /**
     * NEWS_FR and NEWS_DE are NEWS plus only a Language parameter. NEWS1 to NEWS4 add pageno=1,
     * and NEWS2 to NEWS4 add further filter parameters. NEWS5 uses another host and fixes l=fr.
     */
    public final static String NEWS = "https://www.gov-portal.example/web/thm-services/list?p_p_id=mobilelist_WAR_mobilelistportlet&p_p_lifecycle=2&p_p_resource_id=1";
    public final static String NEWS_FR = "https://www.gov-portal.example/web/thm-services/list?p_p_id=mobilelist_WAR_mobilelistportlet&p_p_lifecycle=2&p_p_resource_id=1&Language=fr";
    public final static String NEWS_DE = "https://www.gov-portal.example/web/thm-services/list?p_p_id=mobilelist_WAR_mobilelistportlet&p_p_lifecycle=2&p_p_resource_id=1&Language=de";
    public final static String NEWS1 = "https://www.gov-portal.example/web/thm-services/list?p_p_id=mobilelist_WAR_mobilelistportlet&p_p_lifecycle=2&p_p_resource_id=1&pageno=1";
    public final static String NEWS2 = "https://www.gov-portal.example/web/thm-services/list?p_p_id=mobilelist_WAR_mobilelistportlet&p_p_lifecycle=2&p_p_resource_id=1&pageno=1&SD=1";
    public final static String NEWS3 = "https://www.gov-portal.example/web/thm-services/list?p_p_id=mobilelist_WAR_mobilelistportlet&p_p_lifecycle=2&p_p_resource_id=1&pageno=1&Codes=CO&ServiceID=3";
    public final static String NEWS4 = "https://www.gov-portal.example/web/thm-services/list?p_p_id=mobilelist_WAR_mobilelistportlet&p_p_lifecycle=2&p_p_resource_id=1&pageno=1&Codes=CP&ServiceID=3";
    public final static String NEWS5 = "http://www.gov-pocket.example/pocket/flux_police.php?l=fr";
    /**
     * Concatenations of compile-time constants are themselves constants, so the compiler folds
     * them into each class that reads them; after changing API_BASE_URL every user must be
     * recompiled, not only this class.
     */
    public final static String GUICHET_URL = API_BASE_URL
            + "public_office/list.2.xml.asp";
    public final static String AGRI_URL = "http://www.gov-pocket.example/agri/sites/agri/";
    /**
     * Ends with the l= parameter and no value, so a language code must be appended before use,
     * e.g. fr gives flickr_galeries.php?l=fr.
     */
    public final static String FLICKR_URL = "http://www.gov-pocket.example/pocket/flickr_galeries.php?l=";
    public final static String VOTEL_URL = "public_mobile2/votel/";
    /**
     * The four ballot URLs share one base and differ only in the last path segment: mobile_init,
     * mobile_list, and mobile_archive followed by 5 or 1_2_3_4.
     */
    public final static String POLITIQUE_POST = "https://ballot.gov-portal.example/sites/votel/FR/1/mobile_init";
    public final static String POLITIQUE = "https://ballot.gov-portal.example/sites/votel/FR/1/mobile_list";
    public final static String POLITIQUE_VOTATION = "https://ballot.gov-portal.example/sites/votel/FR/1/mobile_archive/5";
    public final static String POLITIQUE_ELECTION = "https://ballot.gov-portal.example/sites/votel/FR/1/mobile_archive/1_2_3_4";
    public final static String AGENDA_EVENTS = API_BASE_URL
            + "public_carole/carole_list.2.xml.asp";
    /**
     * These two are display titles, not URLs, despite sharing the AGENDA_EVENTS prefix.
     */
    public final static String AGENDA_EVENTS_FR = "Evénements";
    public final static String AGENDA_EVENTS_DE = "Anläßsse";
    /**
     * Section identifiers, not labels; their case differs from one to the next (creche versus
     * FLICKR_SECTION), so any comparison must match the exact text.
     */
    public final static String CRECHE_SECTION = "creche";
    public final static String CRECHE_DISPONIBLE = "creche_disponible";
    public final static String AGRI_SECTION = "agriculture";
    public final static String JEUNESSE_SECTION = "jeunesse";
    public final static String AGENDA_SECTION = "agenda";
    public final static String FLICKR_SECTION = "FLICKR_SECTION";
    /**
     * Several childcare endpoints share public_sta/list.xml.asp and differ by a single flag set to
     * 1: district, commune, disponible or catdetail. The district, category and commune lists have
     * their own scripts, and CRECHE_CATEGORY calls the commune list script with category=1.
     */
    public final static String CRECHE_PROXIMITE = API_BASE_URL
            + "public_sta/list.2.xml.asp";
    public final static String CRECHE_CATEGORY = API_BASE_URL + "public_sta/commune_list.xml.asp?category=1";
    public final static String CRECHE_DISTRICT = API_BASE_URL + "public_sta/list.xml.asp?district=1";
    public final static String CRECHE_COMMUNE = API_BASE_URL + "public_sta/list.xml.asp?commune=1";
    public final static String CRECHE_DISPONIBLES =
            API_BASE_URL + "public_sta/list.xml.asp?disponible=1";
    public final static String CRECHE_HTML =
            API_BASE_URL + "public_sta/sta_detail.mobile.html.asp";
    public final static String CRECHE_DETAIL =
            API_BASE_URL + "public_sta/list.xml.asp?catdetail=1";
    /**
     * Relative paths, like VOTEL_URL. They differ only in the public_mobile2 and public_mobile3
     * segment.
     */
    public final static String SUB_URL = "public_mobile2/votel/votel";
    public final static String SUB_URL3 = "public_mobile3/votel/votel";
    public static final String CRECHE_DISTRICTS =
            API_BASE_URL + "public_sta/district_list.xml.asp";
    public final static String CRECHE_CATEGORIES =
            API_BASE_URL
                    + "public_sta/category_list.xml.asp";
    public final static String CRECHE_COMMUNES =
            API_BASE_URL
                    + "public_sta/commune_list.xml.asp?communes=1";

    // Préférences
    public final static String PREF_FILE = "prefFile";
    /**
     * Key names inside PREF_FILE; the same file also holds the language entry read by language().
     */
    public final static String LEGI_FAVORITES_KEY = "favoritesKey";
    public final static String LEGI_NOTES_KEY = "notesKey";

    // Tabs
    public static final String[] NEWS_TABS_FR =
            {"Aujourd'hui", "Départements et services", "Communiqués", "Conférences", "Police"};
    /**
     * Each _FR/_DE array pair has the same length and order, so one tab index selects matching
     * labels in both languages. Here that is five tabs each, and adding a tab means adding it to
     * both arrays at the same position.
     */
    public static final String[] NEWS_TABS_DE =
            {"Heute", "Departemente und Dienststellen", "Mitteilungen", "Konferenzen", "Polizei"};
    public static final String[] LEGI_TABS_FR = {
            "Catégories", "En attentes", "Archives", "Favoris"
    };
    public static final String[] LEGI_TABS_DE = {
            "Kategorien", "Anstehend", "Archiviert", "Favoriten"
    };
    public static final String[] GUICHET_TABS_FR = {
            "Tous", "A proximité"
    };
    public static final String[] GUICHET_TABS_DE = {
            "Alle", "In der Nähe"
    };
    public static final String[] POLITIQUE_TABS_FR =
            {"Cantons", "Regions", "Districts", "Communes"};
    public static final String[] POLITIQUE_TABS_DE =
            {"Kanton", "Regionen", "Bezirke", "Gemeinden"};
    public static final String[] CRECHE_MENUS_FR =
            {
                "Liste des catégories", "Liste des districts", "Liste des communes", "Cr\u00e8ches"
            };
    public static final String[] CRECHE_MENUS_DE = {
            "Kategorien", "Bezirke", "Gemeinden", "Krippen"
    };

    public static final String[] CRECHE_TABS_FR = {
            "A proximité", "Catégories", "Communes", "Disponibilité"
    };
    public static final String[] CRECHE_TABS_DE = {
            "In der Nähe", "Kategorien", "Gemeinden", "Verfügbarkeit"
    };
    public static final String[] JEUNESSE_TABS_FR = {
            "Actualités", "Projets", "Agenda", "Contact", "A proximité"
    };
    public static final String[] JEUNESSE_TABS_DE = {
            "News", "Projekte", "Tagebuch", "Kontakt", "In der Nähe"
    };
    // URL de base pour récupérer les documents sur jeunesse
    public static final String JEUNESSE_WB_PRFX =
            "http://www.gov-pocket.example/agri/sites/agri/";
    // Actualité pour jeunesse
    public static final String JEUNESSE_WB_ACTUALITES =
            "/13/content/pageno=1/coll=1/orderby=mediadate_DESC";
    // Projets pour jeunesse
    public static final String JEUNESSE_WB_PROJETS =
            "/13/content/pageno=1/coll=2/orderby=mediadate_DESC";
    // Agenda pour jeunesse
    public static final String JEUNESSE_WB_AGENDA =
            "/13/content/pageno=1/coll=3/orderby=mediadate_DESC";
    // A proximité pour jeunesse
    public static final String JEUNESSE_WB_PROXIMITE =
            "/13/content/pageno=1/mediatypeid=11/";
    // Contacts pour la jeunesse
    public static final String JEUNESSE_WB_CONTACT =
            "/13/content/pageno=1/mediatypeid=11/orderby=mediadate_DESC";
    /**
     * Twelve entries with January at index 0, the same numbering as java.util.Calendar.MONTH, so a
     * month index needs no offset; an index of 12 or -1 throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] AGENDA_MONTHES_FR = {
            "Janvier", "Février", "Mars", "Avril", "Mai", "Juin",
            "Juillet", "Août", "Septembre", "Octobre", "Novembre", "Décembre"
    };
    public static final String[] AGENDA_MONTHES_DE = {
            "Januar", "Februar", "März", "April", "Mai", "Juni",
            "Juli", "August", "September", "October", "November", "Dezember"
    };
    /**
     * More section identifiers, each with its own case convention, so they must be used exactly as
     * written.
     */
    public static final String LEGI_SECTION = "LEGISLATION";
    public static final String NEWS_SECTION = "NEWSSECTION";
    public static final String GUICHET_SECTION = "GuichetSection";

    /* Web */
    public final static String LEGI_LIST_URL =
            "http://legal.gov-portal.example/legxml/site/mobile.arbo.xml.php";
    /**
     * The legislation endpoints share one host and directory; all are .xml.php scripts except
     * LEGI_DETAIL_URL, which is a .html.php page.
     */
    public final static String LEGI_SEARCH_URL =
            "http://legal.gov-portal.example/legxml/site/mobile.search.xml.php";
    public final static String LEGI_LIST_DETAIL_URL =
            "http://legal.gov-portal.example/legxml/site/mobile.arbolaws.xml.php";
    public final static String LEGI_DETAIL_URL =
            "http://legal.gov-portal.example/legxml/site/mobile.show.html.php";
    public final static String LEGI_ARCHIVE_URL =
            "http://legal.gov-portal.example/legxml/site/mobile.archive.xml.php";
    public final static String LEGI_WAITING_URL =
            "http://legal.gov-portal.example/legxml/site/mobile.waiting.xml.php";

    public final static String TAX_CALCULATOR_API_URL =
            "https://tax-test.gov-portal.example/SCC_Calculette/Mobile";

    /**
     * Each label map holds exactly the keys fr and de, so get with any other code returns null,
     * and a caller concatenating that result gets the text null.
     */
    public static final Map<String, String> ARBORICULTURE;

    static {
        // The map is filled here and only the unmodifiable wrapper is published, so put or remove
        // on ARBORICULTURE throws UnsupportedOperationException.
        Map<String, String> aMap = new HashMap<String, String>();
        aMap.put("fr", "Arboriculture");
        aMap.put("de", "Obstbau");

        ARBORICULTURE = Collections.unmodifiableMap(aMap);
    }

    /**
     * Static initialisers run top to bottom when the class is first initialised, and each map is
     * assigned in the block right after its field, before any outside code can read it.
     */
    public static final Map<String, String> POMME_POIRE;

    static {
        Map<String, String> aMap = new HashMap<String, String>();
        aMap.put("fr", "Pomme / Poire");
        aMap.put("de", "Äpfel / Birnen");

        POMME_POIRE = Collections.unmodifiableMap(aMap);
    }

    public static final Map<String, String> ABRICOTS;

    static {
        Map<String, String> aMap = new HashMap<String, String>();
        aMap.put("fr", "Abricots");
        aMap.put("de", "Aprikosen");

        ABRICOTS = Collections.unmodifiableMap(aMap);
    }

    /**
     * Both values end in ": " so a number can be appended directly; with fr and 45 the text reads
     * "Etat d'avancement: 45".
     */
    public static final Map<String, String> AVANCEMENT;

    static {
        Map<String, String> aMap = new HashMap<String, String>();
        aMap.put("fr", "Etat d'avancement: ");
        aMap.put("de", "Stand: ");

        AVANCEMENT = Collections.unmodifiableMap(aMap);
    }

    public static final Map<String, String> VITICULTURE;

    static {
        Map<String, String> aMap = new HashMap<String, String>();
        aMap.put("fr", "Viticulture");
        aMap.put("de", "Weinbau");

        VITICULTURE = Collections.unmodifiableMap(aMap);
    }

    public static final Map<String, String> RESULTATS_DETAIL;

    static {
        Map<String, String> aMap = new HashMap<String, String>();
        aMap.put("fr", "Les résultats en détail");
        aMap.put("de", "Reifekontrolle Detail");

        RESULTATS_DETAIL = Collections.unmodifiableMap(aMap);
    }

    public static final Map<String, String> COMPARAISON_MILLESIMES;

    static {
        Map<String, String> aMap = new HashMap<String, String>();
        aMap.put("fr", "Comparaison des millésimes");
        aMap.put("de", "Vergleich der Jahrgänge");

        COMPARAISON_MILLESIMES = Collections.unmodifiableMap(aMap);
    }

    public static final Map<String, String> TENEUR_SUCRE;

    static {
        Map<String, String> aMap = new HashMap<String, String>();
        // The unit in brackets is the same in both languages; only the words around it are
        // translated.
        aMap.put("fr", "Teneur en sucre [Oe°]");
        aMap.put("de", "Zuckergehalt [Oe°]");

        TENEUR_SUCRE = Collections.unmodifiableMap(aMap);
    }

    public static final Map<String, String> ACIDITE_TOTALE;

    static {
        Map<String, String> aMap = new HashMap<String, String>();
        aMap.put("fr", "Acidité totale [g/l]");
        aMap.put("de", "Gesamtsäure [g/l]");

        ACIDITE_TOTALE = Collections.unmodifiableMap(aMap);
    }

    public static final Map<String, String> POIDS_BAIES;

    static {
        Map<String, String> aMap = new HashMap<String, String>();
        aMap.put("fr", "Poids de la baie [g]");
        aMap.put("de", "Beerengewicht [g]");

        POIDS_BAIES = Collections.unmodifiableMap(aMap);
    }

    public static final Map<String, String> CONDENSES_RESULTATS;

    static {
        Map<String, String> aMap = new HashMap<String, String>();
        aMap.put("fr", "Condensé des résultats");
        aMap.put("de", "Zusammenfassung der Reifekontrolle");

        CONDENSES_RESULTATS = Collections.unmodifiableMap(aMap);
    }

    public static final Map<String, String> ACTUALITES_SERVICE;

    static {
        Map<String, String> aMap = new HashMap<String, String>();
        aMap.put("fr", "Actualités du service");
        aMap.put("de", "News Dienststelle");

        ACTUALITES_SERVICE = Collections.unmodifiableMap(aMap);
    }

    public static final Map<String, String> ACTUALITES_IMPORTANTES;

    static {
        Map<String, String> aMap = new HashMap<String, String>();
        aMap.put("fr", "Communication importante");
        aMap.put("de", "Wichtige Mittelung");

        ACTUALITES_IMPORTANTES = Collections.unmodifiableMap(aMap);
    }

    public static final Map<String, String> TOUTES_ACTUALITE;

    static {
        Map<String, String> aMap = new HashMap<String, String>();
        aMap.put("fr", "Toutes les actualités");
        aMap.put("de", "Alle News");

        TOUTES_ACTUALITE = Collections.unmodifiableMap(aMap);
    }

    /**
     * Language gestion
     *
     * @param c
     * @return language
     */
    public static String language(Context c) {
        // MODE_PRIVATE keeps the file readable only by this app; the platform caches the
        // preferences instance by name, so repeated calls reuse it.
        SharedPreferences prefs = c.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // Falls back to fr when no language has been stored yet, e.g. on first start, so the label
        // maps find a key then; a stored value other than fr or de is returned as is.
        String language = prefs.getString("language", "fr");
        return language;
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits of screenLayout, and sizes are ordered SMALL 1, NORMAL
        // 2, LARGE 3, XLARGE 4, so large and extra-large screens count as tablets. Example: a long
        // extra-large screen has screenLayout 0x24, which masks to 4; that is at least 3, so the
        // result is true. An undefined size masks to 0 and gives false.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
