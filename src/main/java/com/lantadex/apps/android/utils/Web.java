/*
 * Handles links clicked in a web view whose URL carries a comma-separated js-call command, acting
 * on them instead of loading them. The one static method splits the URL on commas, decodes every
 * field and dispatches on the first: CS and UCS open a commune results page in WebActivity_, PIE
 * runs a script in the same view, CUSTOM:CAL prepares a calendar event and CUSTOM:MAP opens a map
 * intent. It returns true when a branch handled the URL and false otherwise.
 */
package com.lantadex.apps.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import ch.vs.apps.android.infovs.R;
import ch.vs.apps.android.infovs.activities.WebActivity_;
import ch.vs.apps.android.infovs.application.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Web {

    private static final String LOG_TAG = "Web";

    public static final Boolean shouldOverrideUrlLoading(final Context
                                                                 context, WebView view, String url) {
        Log.i(LOG_TAG, "WebFragment: shouldOverrideUrlLoading: " + url);

        Log.i(LOG_TAG, "contains: js-call");

        String language = Constants.language(context);

        String[] js = url.split(",");

        // the fields are decoded after splitting, so %2C stays a comma within its field
        try {
            // The whole URL is decoded as well, because the PIE branch matches it against the href
            // of the anchor that was clicked.
            url = URLDecoder.decode(url, "ISO-8859-1");
            for (int i = 0; i < js.length; i++) {
                js[i] = URLDecoder.decode(js[i], "ISO-8859-1");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String jsType = js[0];
        String jsNumber = null;
        // For a URL such as js-call:CS,42 the fields are js-call:CS and 42. With no comma,
        // jsNumber stays null.
        if (js.length > 1) {
            jsNumber = js[1];
        }

        String jsFuncName = null;

        // Matching uses contains, so the command may sit anywhere in the first field. CS builds
        // the page with Mode=0 and UCS with Mode=1. js-call:UCS does not contain js-call:CS, so
        // the two never collide.
        if (jsType.contains("js-call:CS")) {
            jsFuncName = "votel.suivi.complete.communes.html.asp?Language="
                    + language + "&ID=" + jsNumber + "&Mode=0";
        } else if (jsType.contains("js-call:UCS")) {
            jsFuncName = "votel.suivi.complete.communes.html.asp?Language="
                    + language + "&ID=" + jsNumber + "&Mode=1";
        } else if (jsType.contains("js-call:PIE")) {
            // PIE needs at least three fields. The third field is inserted unchanged as the second
            // argument of loadPie. The jQuery index of the matching pie_link is zero-based, so one
            // is added.
            String list = js[2];
            jsFuncName = "javascript:var theID = $('.pie_link').index($('a[href=\""
                    + url + "\"]')) + 1; loadPie(theID," + list + ")";
            Log.i(LOG_TAG, "WebFragment: shouldOverrideUrlLoading: " + jsFuncName);


            view.loadUrl(jsFuncName);
            return true;
        } else if (jsType.contains("js-call:CUSTOM:CAL")) {
            Log.i("Web: calendar event, ", js.toString());

            // CAL reads fields 1 to 4 as date, title, location and description. A URL with fewer
            // fields throws an index exception.
            String votationDate = js[1];
            String title = js[2];

            String dateMasque = "dd.M.yyyy";
            String location = js[3];
            String description = js[4];


            // The time of day, if any, is taken from the location text
            Pattern p = Pattern.compile("(\\d\\d\\.\\d\\d)");
            Matcher m = p.matcher(location);
            String hour = null;
            if (m.find()) {
                hour = m.group(0);
            }

            boolean allDay = false;

            // If the location holds 10.30, the date gets " 10.30" appended and the mask becomes
            // dd.M.yyyy HH.mm. If no time is found, the event is marked all-day.
            if (hour != null) {
                votationDate += " " + hour;
                dateMasque += " HH.mm";
            } else {
                allDay = true;
            }
            SimpleDateFormat sdf = new SimpleDateFormat(dateMasque, Locale.FRANCE);

            Calendar cal = Calendar.getInstance();
            // If parsing fails, the calendar keeps the current time from getInstance.
            try {
                cal.setTime(sdf.parse(votationDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Intent calIntent = new Intent(Intent.ACTION_EDIT);

            calIntent.setType("vnd.android.cursor.item/event");
            //pass in the time parameters for event start
            calIntent.putExtra("beginTime",
                    cal.getTimeInMillis());

            // bool is an all day event or not
            calIntent.putExtra("allDay", allDay);

            calIntent.putExtra("eventLocation",
                    location);

            //What's going on, what are the details
            calIntent.putExtra("description", description);

            //Name of the event
            calIntent.putExtra("title",
                    title);

            try {
                context.startActivity(calIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, context.getResources()
                                .getString(R.string.noAgenda),
                        Toast.LENGTH_SHORT).show();
            }

            // The view goes back whether or not a calendar app was found.
            view.goBack();
            return true;

        } else if (jsType.contains("js-call:CUSTOM:MAP")){
            String latitude = js[1];
            String longitude = js[2];

            Intent locationIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(
                    "http://maps.google.com/maps?q="
                            + latitude + "," + longitude + ""));
            // The intent is pinned to one maps activity. If it is absent, the failure is only
            // logged and the URL still counts as handled.
            locationIntent
                    .setClassName("com.google.android.apps.maps",
                            "com.google.android.maps.MapsActivity");
            try {
                context.startActivity(locationIntent);
            } catch (ActivityNotFoundException ex) {
                Log.i(LOG_TAG, "WebFragment: no maps application");
            }

            return true;

        }

        // Only CS and UCS reach this point with a name, since the other branches have already
        // returned.
        if (jsFuncName != null) {
            // CS and UCS open the commune results of votel in the web page screen
            Intent intent = new Intent(context, WebActivity_.class);
            intent.putExtra("url", "http://www.vs.ch/Public/public_mobile2/votel/" + jsFuncName);
            context.startActivity(intent);
            return true;
        }

        // Returning false leaves the URL to the web view's normal loading.
        return false;
    }
}
