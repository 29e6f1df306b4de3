/*
 * Shows a web page in a WebView under a title bar in French or German. For pages of the
 * legislation section, it also lets the user toggle a favorite and open a note editor. Favorites
 * and notes are stored as JSON arrays in the private preferences file "prefFile", under
 * "favoritesKey" and "notesKey", and each entry is matched to the page by its "url" field;
 * favorites() and isFavorite() read that state for both the first icon and the toggle, and
 * onResume() reads the notes again each time the activity comes back. init() runs once after the
 * views are bound, sets up the bar buttons and the user agent, then loads url. The inner
 * WebViewClient intercepts navigation: PDFs go through an online viewer, mailto, map and calendar
 * links go to other apps, other js-call links either run script in the page or open a new instance
 * of this activity, and everything else loads in place behind a loading overlay.
 */
package ch.vs.apps.android.infovs.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ch.vs.apps.android.infovs.R;
import ch.vs.apps.android.infovs.application.Constants;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_web_view)
@NoTitle
public class WebActivity extends CommonActivity {

    private static final String LOG_TAG = "WebViewActivity";
    /**
     * Filled from the launching intent's extras; it is the page loaded at start and the key
     * compared against the "url" field of stored favorites and notes, so it must match exactly for
     * the icons to show the saved state.
     */
    @Extra
    String url;
    /**
     * Only one of the two titles is shown in the bar, chosen by Constants.language, and both are
     * copied into a favorite entry and into the intent for the note editor.
     */
    @Extra
    String title_fr;
    @Extra
    String title_de;

    // If the section is legislation, the notes/favorites buttons will be displayed.
    @Extra
    String section;

    /**
     * Both of these buttons are made visible only when section is "LEGISLATION"; their icons swap
     * between add and remove drawables to reflect the stored state.
     */
    @ViewById
    ImageButton favoriteImageButton;
    @ViewById
    ImageButton noteImageButton;

    // Language button
    @ViewById
    ImageButton languageButton;

    // If firstLevel = true, we don't display home button.
    @Extra
    Boolean firstLevel;

    /**
     * Hidden when firstLevel is true; otherwise it returns to the home activity.
     */
    @ViewById
    ImageButton homeButton;

    // Back button displayed in the top action bar.
    @ViewById
    ImageButton backButton;

    // Bar text
    @ViewById
    TextView barTextView;

    /**
     * Overlay shown while a page loads; it is hidden again in myWebClient.onPageFinished.
     */
    @ViewById
    RelativeLayout loadingLayout;

    @UiThread
    void displayLoadingView(int visibility) {
        loadingLayout.setVisibility(visibility);
    }

    // WebView, the core of this activity.
    private WebView mWebView;

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @AfterViews
    protected void init() {

        // Compared with equals, so any other value, or a missing extra, leaves the favorite and
        // note buttons untouched.
        if (section != null) {

            if (section.equals("LEGISLATION")) {

                // Displays notes and favorites buttons
                noteImageButton.setVisibility(View.VISIBLE);
                favoriteImageButton.setVisibility(View.VISIBLE);

                JSONArray favoritesArray = favorites();
                // Returns -1 when the page is not stored, so only a non-negative index switches
                // the icon to the remove state.
                int favoriteIndex = isFavorite(favoritesArray);

                if (favoriteIndex >= 0) {
                    // Already favorite, set "remove" icon.

                    Drawable d = getResources().getDrawable(R.drawable.remove_fav);
                    favoriteImageButton.setImageDrawable(d);

                }


                // The icon chosen here is chosen again in onResume, which runs after init and also
                // after returning from the note editor.
                if (hasNote()) {

                    // Notes has been defined for this page, change the icon.
                    Drawable d = getResources().getDrawable(R.drawable.remove_note);
                    noteImageButton.setImageDrawable(d);

                }


                noteImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The note editor receives the same page identity (url and both titles) so
                        // it can store the note under this url, which is what hasNote and onResume
                        // look up.
                        Intent intent = new Intent(WebActivity.this, NoteActivity_.class);
                        intent.putExtra("section", "LEGISLATION");
                        intent.putExtra("url", url);
                        intent.putExtra("title_fr", title_fr);
                        intent.putExtra("title_de", title_de);
                        intent.putExtra("firstLevel", false);
                        WebActivity.this.startActivity(intent);
                    }
                });


                favoriteImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Favorites are read again on each click rather than captured in init, so
                        // changes stored since the page opened are taken into account.
                        JSONArray currentFavoritesArray = favorites();
                        int currentFavoriteIndex = isFavorite(currentFavoritesArray);

                        if (currentFavoriteIndex >= 0) {


                            // The stored array is rebuilt without the matched index. For example,
                            // with entries A, B, C and index 1, the result is A, C. If a url is
                            // stored twice, only its first occurrence is dropped per click.
                            JSONArray newFavorites = new JSONArray();

                            // Not favorite anymore, removes it from preferences

                            int j;
                            for (j = 0; j < currentFavoritesArray.length(); j++) {

                                if (j != currentFavoriteIndex) {
                                    // Add all previous and next elements except the removed one.

                                    try {
                                        newFavorites.put(currentFavoritesArray.get(j));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Saves the new favorites in preferences
                            SharedPreferences preferences = getSharedPreferences("prefFile", Context.MODE_PRIVATE);
                            SharedPreferences.Editor e = preferences.edit();
                            e.putString("favoritesKey", newFavorites.toString());
                            // commit writes synchronously, so the next favorites() read sees the
                            // new array.
                            e.commit();

                            // Changes the add/remove icon
                            Drawable d = getResources().getDrawable(R.drawable.add_fav);
                            favoriteImageButton.setImageDrawable(d);

                            Log.i(LOG_TAG, "Removed favorite");

                            Resources res = getResources();
                            String m;
                            if (Constants.language(WebActivity.this).equals("fr")) {
                                m = res.getString(R.string.fav_removed_fr);
                            } else {
                                m = res.getString(R.string.fav_removed_de);
                            }

                            Toast.makeText(getApplicationContext(), m, Toast.LENGTH_SHORT).show();

                        } else if (currentFavoriteIndex == -1) {

                            // Add current page as new favorite.

                            // Adds page to favorites
                            JSONObject newFavorite = new JSONObject();
                            try {

                                newFavorite.put("url", url);
                                newFavorite.put("title_fr", title_fr);
                                newFavorite.put("title_de", title_de);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            if (newFavorite != null) {
                                // The new entry goes to the end of the array read at the start of
                                // this click; the whole array is then written back over the old
                                // string.
                                currentFavoritesArray.put(newFavorite);

                                Log.i(LOG_TAG, "Added new favorite: " + newFavorite.toString());

                                // Saves the new favorites in preferences
                                SharedPreferences preferences = getSharedPreferences("prefFile", Context.MODE_PRIVATE);
                                SharedPreferences.Editor e = preferences.edit();
                                e.putString("favoritesKey", currentFavoritesArray.toString());
                                e.commit();

                                // Changes the add/remove icon
                                Drawable d = getResources().getDrawable(R.drawable.remove_fav);
                                favoriteImageButton.setImageDrawable(d);


                                Resources res = getResources();
                                String m;
                                if (Constants.language(WebActivity.this).equals("fr")) {
                                    m = res.getString(R.string.fav_saved_fr);
                                } else {
                                    m = res.getString(R.string.fav_saved_de);
                                }

                                Toast.makeText(getApplicationContext(), m, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }


        // Set language button onCLickListener
        languageButton.setVisibility(View.VISIBLE);
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The menu is registered only for the duration of this call and long-click is
                // turned off, so it opens on a single tap and not on a long press.
                WebActivity.this.registerForContextMenu(v);
                v.setLongClickable(false);
                WebActivity.this.openContextMenu(v);
                WebActivity.this.unregisterForContextMenu(v);

            }
        });


        // Set home button
        // -----------------

        firstLevel = (firstLevel != null) ? firstLevel : false;

        // firstLevel has just been defaulted to false, so a missing extra (for example, when a
        // js-call link opened this activity) shows the home button.
        if (firstLevel) {
            homeButton.setVisibility(View.GONE);
        } else {
            homeButton.setVisibility(View.VISIBLE);
        }

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(WebActivity.this, HomeActivity_.class);
                // With CLEAR_TOP, if the home activity is already in the back stack, the
                // activities above it are closed instead of a new copy being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                WebActivity.this.startActivity(intent);

            }
        });

        // Set back button
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This calls onBackPressed directly, not onKeyDown, so it skips the
                // WebView-history step in onKeyDown and leaves this activity.
                WebActivity.this.onBackPressed();
            }
        });

        // The WebView is looked up by hand rather than injected, and it must be set before loadUrl
        // and before any callback in myWebClient uses it.
        mWebView = (WebView) findViewById(R.id.web_view);

        // Force links and redirects to open in the WebView instead of in a browser
        mWebView.setWebViewClient(new myWebClient());

        // Enable Javascript
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Get default user agent for all the browser instances.
        String userAgent = mWebView.getSettings().getUserAgentString();

        int width;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        // Display.getSize only exists from this API level on; older devices fall back to getWidth.
        // Both give the width in pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth(); // deprecated
        }


        // The language check decides which title goes into the bar; any language other than "fr"
        // shows the German title.
        if (Constants.language(this).equals("fr")) {

            barTextView.setText(title_fr);

        } else {

            barTextView.setText(title_de);

        }


        // Add a suffix with the screen width to the user agent
        mWebView.getSettings().setUserAgentString(userAgent + "-InfoVSAndroidApp-" + width);

        // Loading starts before the overlay is shown; because displayLoadingView runs on the UI
        // thread, the overlay stays visible until onPageFinished hides it.
        mWebView.loadUrl(url);

        // Shows the loading image until the webpage has loaded. See WebViewClient.onPageFinished.
        displayLoadingView(View.VISIBLE);
    }


    @Override
    public void onResume() {
        // This repeats the logic of hasNote inline and sets the note icon both ways, so deleting a
        // note in the editor restores the add icon on return.
        super.onResume();

        // This runs again after returning from NoteActivity and sets the icon to whether a note
        // exists.
        Boolean noteExists = false;

        // Get notes array from prefs.
        SharedPreferences preferences = getSharedPreferences("prefFile", Context.MODE_PRIVATE);
        // If the key is missing, the default empty string is not valid JSON, so the JSONArray
        // constructor throws and the catch below falls back to an empty array, meaning no note.
        String notesString = preferences.getString("notesKey", "");
        JSONArray notesArray = null;
        try {
            notesArray = new JSONArray(notesString);
        } catch (JSONException e) {
            e.printStackTrace();
            notesArray = new JSONArray();
        }

        int i;
        for (i = 0; i < notesArray.length(); i++) {

            // An element that is not an object leaves previousNote null and is skipped.
            JSONObject previousNote = null;
            try {
                previousNote = notesArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            if (previousNote != null) {

                Object noteUrl = null;
                try {
                    noteUrl = previousNote.get("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The first note whose url equals this page's url ends the search.
                if (noteUrl.toString().equals(url)) {
                    noteExists = true;
                    break;
                }
            }
        }


        if (noteExists) {

            // Changes note icon
            Drawable d = getResources().getDrawable(R.drawable.remove_note);
            noteImageButton.setImageDrawable(d);

        } else {
            noteImageButton.setImageDrawable(getResources().getDrawable(R.drawable.add_note));
        }


    }

    /**
     * Custom web client to handle forced open in browser or other navigation custom behaviour for displaying it in
     * webview
     */
    public class myWebClient extends WebViewClient {

        //Opens new urls in this webview instead of stock browser
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            boolean res;


            Log.i(LOG_TAG, "shouldOverrideUrlLoading: " + url);


            // The check for "gview" keeps the viewer's own address, which carries the PDF url as a
            // parameter and so also contains ".pdf", from being wrapped a second time when it
            // comes back through this method.
            if (url.contains(".pdf") && !url.contains("gview")) {
                Log.i(LOG_TAG, "pdf found");

                // Add google docs viewer

                if (Build.VERSION.SDK_INT > 10) {
                    // The PDF is shown inside this same WebView through the embedded viewer, and
                    // true stops the raw PDF from loading.
                    mWebView.loadUrl("http://docs.google.com/gview?embedded=true&url=" + url);
                    res = true;

                } else {

                    try {

                        // Opens the pdf through the Google Docs viewer in an external app
                        String googleDocsUrl = "http://docs.google.com/viewer?url=";
                        // On older API levels, the viewer page is instead handed to any app that
                        // can show text/html. If none is installed, a localized toast is shown,
                        // and the WebView still does not load the PDF.
                        Intent intent = new Intent(Intent.ACTION_VIEW)
                                .setDataAndType(Uri.parse(googleDocsUrl + url), "text/html");

                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        WebActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                        Resources res1 = getResources();
                        String m;
                        if (Constants.language(WebActivity.this).equals("fr")) {
                            m = res1.getString(R.string.pdf_error_fr);
                        } else {
                            m = res1.getString(R.string.pdf_error_de);
                        }

                        Toast.makeText(getApplicationContext(), m, Toast.LENGTH_SHORT).show();
                    }
                    res = true;
                }
            } else if (url.contains("mailto:")) {

                // Everything after the first "mailto:" is trimmed and sent as a single recipient,
                // since EXTRA_EMAIL takes an array of addresses.
                url = url.replaceFirst("mailto:", "").trim();

                // Send an email
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("plain/text").putExtra(Intent.EXTRA_EMAIL, new String[]{url});

                try {
                    // If no app can send mail, the exception is only logged, and true still keeps
                    // the WebView from loading the mailto link.
                    WebActivity.this.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                res = true;
            } else if (url.contains("js-call:CUSTOM:MAP")) {

                // Call browser for map location


                String[] objectIds = url.split(",");

                // The link has the form "js-call:CUSTOM:MAP,LAT,LNG", so after splitting on
                // commas, fields 1 and 2 are the coordinates placed into the maps query.
                String lat = objectIds[1];
                String lng = objectIds[2];

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?q=" + lat + "," + lng + ""));
                // Setting an explicit class targets the maps app directly; without it installed,
                // startActivity throws and the exception is only logged.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                try {
                    WebActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                res = true;
            } else {

                // Custom links are commas separating a type and its arguments, such as
                // "js-call:CS,ID". The type is found with contains, so it may sit anywhere within
                // the first field.
                if (url.contains("js-call")) {

                    Log.i(LOG_TAG, "contains: js-call");

                    // The language code goes into the Language parameter of the built page
                    // address.
                    String lang = Constants.language(WebActivity.this);

                    String[] objectIds = url.split(",");

                    try {
                        // The fields are decoded after splitting, so %2C stays a comma within its
                        // field, and + becomes a space.
                        url = URLDecoder.decode(url, "ISO-8859-1");
                        for (int i = 0; i < objectIds.length; i++) {
                            objectIds[i] = URLDecoder.decode(objectIds[i], "ISO-8859-1");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // For example, "js-call:CS,42" gives type "js-call:CS" and objectId "42",
                    // which leads below to a page with ID=42 and Mode=0; "js-call:UCS,42" gives
                    // the same page with Mode=1.
                    String type = objectIds[0];
                    String objectId = objectIds[1];

                    String newUrl = "";

                    if (type.contains("js-call:CS")) {

                        newUrl = "votel.suivi.complete.communes.html.asp?Language=" + lang + "&ID=" + objectId + "&Mode=0";

                    } else if (type.contains("js-call:UCS")) {

                        newUrl = "votel.suivi.complete.communes.html.asp?Language=" + lang + "&ID=" + objectId + "&Mode=1";

                    } else if (type.contains("js-call:PIE")) {

                        // For example, with "js-call:PIE,7,3" the third field "3" matches the
                        // number pattern and is passed to loadPie unquoted, while
                        // "js-call:PIE,7,abc" passes the quoted string "abc".
                        String listId = objectIds[2];
                        String listArg = listId.trim().matches("-?\\d+(\\.\\d+)?") ? listId.trim() : jsString(listId);

                        // The script counts the page's .pie_link anchors to find the position of
                        // the one whose href equals the whole decoded url, adds one, and passes
                        // that position and the list argument to loadPie. Both values are inserted
                        // through jsString or the number check, so they cannot end the surrounding
                        // string literal.
                        newUrl = "javascript:var theHref = " + jsString(url) + "; var theID = $('.pie_link').index($('a[href=\"' + theHref + '\"]')) + 1; loadPie(theID," + listArg + ")";

                        Log.i(LOG_TAG, "WebFragment: shouldOverrideUrlLoading: " + newUrl);


                        mWebView.loadUrl(newUrl);

                        // The script has already been queued on this WebView, so true stops the
                        // js-call link itself from loading.
                        return true;

                    } else if (type.contains("js-call:CUSTOM:CAL")) { // Custom, js-call:CUSTOM:CAL,DATE,TITLE,LOCATION,DESCRIPTION

                        Log.i("WebViewActivity: calendar event, ", objectIds.toString());

                        // DD.MM.YYYY

                        String date = objectIds[1]; // "dd.mm.yyyy"
                        // Fields are taken by position: 1 date, 2 title, 3 location, 4
                        // description.
                        String title = objectIds[2];
                        String location = objectIds[3];
                        String description = objectIds[4];


                        // Finds the hour in the location
                        Pattern p = Pattern.compile("(\\d\\d\\.\\d\\d)");
                        // The first pair of two-digit groups joined by a dot in the location is
                        // taken as the start time. For example, a location containing "20.15"
                        // gives hour "20.15".
                        Matcher matcher = p.matcher(location);
                        String hour = null;

                        if (matcher.find()) {
                            hour = matcher.group(0);
                        } //"hh.mm"

                        // Single M accepts a one- or two-digit month when parsing. When an hour is
                        // found, both the text and the pattern get it appended, giving the pattern
                        // "dd.M.yyyy HH.mm".
                        String dateFormat = "dd.M.yyyy";

                        if (hour != null) {
                            date = date + " " + hour;
                            dateFormat = dateFormat + " " + "HH.mm";
                        }

                        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.FRANCE);

                        Calendar cal = Calendar.getInstance();
                        try {
                            // If parsing fails, cal keeps the current time from getInstance, and
                            // the event is proposed for now.
                            cal.setTime(sdf.parse(date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Calls calendar application
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra("beginTime", cal.getTimeInMillis());
                        // The event is all-day only when no time was found in the location.
                        intent.putExtra("allDay", hour == null);
                        intent.putExtra("eventLocation", location);
                        intent.putExtra("description", description);
                        intent.putExtra("title", title);
                        try {
                            WebActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {


                            String s = Constants.language(WebActivity.this).equals("fr") ? "Aucun agenda sur votre appareil" : "Kein Agenda.";

                            // Toast no agenda
                            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();

                        }

                        // The overlay is shown and the activity steps back; returning false then
                        // lets the WebView go on with the link itself.
                        displayLoadingView(View.VISIBLE);

                        WebActivity.this.onBackPressed();

                        return false;

                    } else if (type.contains("js-call:CUSTOM:MAP")) {

                        String lat = objectIds[1];
                        String lng = objectIds[2];

                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?q=" + lat + "," + lng + ""));
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        WebActivity.this.startActivity(intent);

                        return true;
                    }

                    // Every relative page built above (the CS and UCS cases, or an empty string
                    // for unknown types) is prefixed with the site's base path.
                    newUrl = "http://www.infoportal.example/Public/public_mobile2/votel/" + newUrl;


                    // The page opens in a new instance of this activity that carries only url.
                    // section, the titles and firstLevel are then null, so there are no favorite
                    // or note buttons, the home button is shown, and the bar title is taken from a
                    // null extra.
                    Intent intent = new Intent(WebActivity.this, WebActivity_.class);
                    intent.putExtra("url", newUrl);
                    WebActivity.this.startActivity(intent);

                    return true;
                } // End js-call

                // Every other url ends here and is loaded in this WebView.
                mWebView.loadUrl(url);

                // Shows a loading image until the webpage has loaded. See WebViewClient.onPageFinished.
                displayLoadingView(View.VISIBLE);
                res = true;
            }

            return res;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Stop loading image
            displayLoadingView(View.GONE);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    // Quotes a value as a JavaScript string literal for use in a javascript: URL
    private static String jsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    // Goes back in the WebView history on back press
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's own history first; only when there is no earlier page
        // does the key go to the activity and close it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected JSONArray favorites() {

        // Get favorite array
        SharedPreferences preferences = getSharedPreferences("prefFile", Context.MODE_PRIVATE);
        // A missing key yields the empty default string, which the JSONArray constructor rejects;
        // the catch then returns an empty array, so callers always get a non-null array.
        String favoritesString = preferences.getString("favoritesKey", "");
        JSONArray favoritesArray = null;
        try {
            favoritesArray = new JSONArray(favoritesString);
        } catch (JSONException e) {
            e.printStackTrace();
            favoritesArray = new JSONArray();
        }

        return favoritesArray;
    }

    /**
     * Returns the index of the first stored favorite whose "url" field equals this page's url, or
     * -1 if none matches. The favorite click handler uses that index to choose between removing
     * and adding.
     */
    protected int isFavorite(JSONArray favoritesArray) {

        // Search fav index for current url
        int i;
        for (i = 0; i < favoritesArray.length(); i++) {

            JSONObject favorite = null;

            try {
                // An element that is not a JSON object is logged and skipped.
                favorite = favoritesArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            if (favorite != null) {
                Object favoriteUrl = null;
                try {
                    favoriteUrl = favorite.get("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (favoriteUrl.toString().equals(url)) {

                    return i;

                }
            }

        }

        return -1;
    }

    /**
     * Scans the stored notes the same way onResume does and reports whether any entry's "url"
     * equals this page's url; an absent or unparsable notes string counts as no notes.
     */
    protected Boolean hasNote() {
        // Get notes array from prefs.
        SharedPreferences preferences = getSharedPreferences("prefFile", Context.MODE_PRIVATE);
        String notesString = preferences.getString("notesKey", "");
        JSONArray notesArray = null;
        try {
            notesArray = new JSONArray(notesString);
        } catch (JSONException e) {
            e.printStackTrace();
            notesArray = new JSONArray();
        }

        int i;
        for (i = 0; i < notesArray.length(); i++) {

            JSONObject note = null;
            try {
                note = notesArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            if (note != null) {

                Object noteUrl = null;
                try {
                    noteUrl = note.get("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (noteUrl.toString().equals(url)) {


                    return true;
                }
            }

        }

        return false;
    }

}
