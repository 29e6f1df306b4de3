/*
 * Shows one URL, passed in through the fragment arguments, in a WebView with JavaScript enabled
 * and the screen width appended to its user agent. The inner WebViewClient intercepts navigation.
 * Links containing "js-call" are split by their comma-separated fields and become one of three
 * actions: a new WebActivity_, a script call inside the current page, or a maps intent. Every
 * other link loads in the same view and shows the loading overlay, which onPageFinished hides
 * again together with the host activity's loading view. The WebView is paused and resumed with the
 * fragment, and it is destroyed on the next onCreateView or in onDestroy.
 */
package ch.vs.apps.android.infovs.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import ch.vs.apps.android.infovs.R;
import ch.vs.apps.android.infovs.activities.TabPagerActivity;
import ch.vs.apps.android.infovs.activities.WebActivity_;
import ch.vs.apps.android.infovs.application.Constants;

public class WebFragment extends Fragment {

    private static final String LOG_TAG = "WebFragment";
    /**
     * True only between onCreateView and onDestroyView. getWebView uses it to hide the WebView
     * while the view hierarchy is gone, because mWebView itself is kept until onDestroy.
     */
    private boolean mIsWebViewAvailable;
    /**
     * Read again from the "url" argument on every onCreateView.
     */
    private String mUrl;
    private WebView mWebView;
    /**
     * Overlay shown while a page loads and hidden in onPageFinished.
     */
    private RelativeLayout mLoadingLayout;

    public WebFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
    }


    /**
     * Build the fragment through this method rather than the constructor, since onCreateView reads
     * the "url" argument without a check.
     */
    public static WebFragment newInstance(String url) {
        WebFragment f = new WebFragment();
        // kept in the arguments, which the fragment gets back when it is recreated
        Bundle args = new Bundle();
        args.putString("url", url);
        f.setArguments(args);
        return f;
    }

    /**
     * Reloads the argument URL, not the page the user navigated to, and does nothing before the
     * first onCreateView or after onDestroy.
     */
    public void loadUrl(){
        if (mWebView != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is recreated without onDestroy, the previous WebView is still held here
        // and is destroyed before it is replaced.
        if (mWebView != null) {
            mWebView.destroy();
        }
        mUrl = getArguments().getString("url");

        View v = inflater.inflate(R.layout.fragment_web_view, container, false);
        mWebView = (WebView)v.findViewById(R.id.web_view);
        mLoadingLayout = (RelativeLayout) v.findViewById(R.id.loadingLayout);
        // Check to see if the user links navigate within
        // our webpage or to a new page Intent
        mWebView.setWebViewClient(new myWebClient());
        mIsWebViewAvailable = true;
        // Needed for the javascript: URLs that the client injects for pie-chart links.
        mWebView.getSettings().setJavaScriptEnabled(true);

        String ua = mWebView.getSettings().getUserAgentString();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = 0;
        // Display.getSize exists from HONEYCOMB_MR2 onward, so older devices fall back to
        // getWidth; both give the width in pixels.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }
        else {
            width = display.getWidth(); // Deprecated
        }

        // the screen width is appended to the user agent for the server
        String additional = "-InfoVSAndroidApp-"+width;


        // On a screen 1080 pixels wide, the agent ends in "-InfoVSAndroidApp-1080".
        String userAgent= ua+additional;

        mWebView.getSettings().setUserAgentString(userAgent);
        Log.i(LOG_TAG, mUrl);
        mWebView.loadUrl(mUrl);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause so the WebView stops its extra processing while the fragment is not
        // shown.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        mWebView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Only the flag changes here; the WebView is destroyed later, in onDestroy or on the next
        // onCreateView.
        mIsWebViewAvailable = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Set to null after destroy so that loadUrl and a later onCreateView skip the destroyed
        // instance.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    public WebView getWebView() {
        return mIsWebViewAvailable ? mWebView : null;
    }

    private static String escapeForScript(String value) {
        String selectorValue = value.replace("\\", "\\\\").replace("\"", "\\\"");
        StringBuilder sb = new StringBuilder(selectorValue.length() * 2);
        for (int i = 0; i < selectorValue.length(); i++) {
            char c = selectorValue.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Inner, non-static class, so it uses the fragment's mWebView, mLoadingLayout and getActivity.
     */
    public class myWebClient extends WebViewClient {
        private final String LOG_TAG = "myWebClient";

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url)
        {
            // getActivity is null once the fragment is detached, and in that case only the overlay
            // is hidden.
            TabPagerActivity activity = (TabPagerActivity)getActivity();

            if (activity != null) {
                activity.displayLoadingView(View.GONE);
            }
            mLoadingLayout.setVisibility(View.GONE);
        }

        /*
        * "js-call" links are handled by the app: votel sub-pages are opened in a new
        * WebActivity, pie charts are loaded by javascript and map links open Google Maps.
        * All other links are loaded in the current web view.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(LOG_TAG, "WebFragment: shouldOverrideUrlLoading: " + url);
            if (url.contains("js-call")) {
                Log.i(LOG_TAG, "contains: js-call");

                // if a sub-page of votel or pie is called
                String lang = Constants.language(getActivity());

                // Fields split by comma. "js-call:CS,42" opens the communes page with
                // ID=42&Mode=0. "js-call:PIE,5,2" calls loadPie with list 2.
                // "js-call:CUSTOM:MAP,46.2,7.3" reads fields 1 and 2 as latitude and longitude.
                String[] objectIds = url.split(",");

                String home = "http://www.vs.ch/Public/public_mobile2/votel/";
                // Read before the branch, so every js-call link needs at least two fields.
                String id = objectIds[1];
                String pageToCall = "";
                if (objectIds[0].contains("js-call:CS")) {
                    pageToCall = "votel.suivi.complete.communes.html.asp?Language="+ lang +"&ID="+id+"&Mode=0";
                }
                else if (objectIds[0].contains("js-call:UCS")) {
                    pageToCall = "votel.suivi.complete.communes.html.asp?Language="+ lang +"&ID="+id+"&Mode=1";
                }
                else if (objectIds[0].contains("js-call:PIE")) {


                    String listID = objectIds[2];
                    // Inside the current page, it finds the clicked anchor by its href, takes its
                    // index among the .pie_link elements, makes that index 1-based and passes it
                    // with listID to the page's loadPie.
                    String callItemJs = "javascript:var theID = $('.pie_link').index($('a[href=\""+escapeForScript(url)+"\"]')) + 1; loadPie(theID,"+listID+")";
                    Log.i(LOG_TAG, "WebFragment: shouldOverrideUrlLoading: " + callItemJs);
                    mWebView.loadUrl(callItemJs);
                    return true;
                }
                else if (objectIds[0].contains("js-call:CUSTOM:CAL")) {
                    // calendar calls open the votel base page
                }
                else if (objectIds[0].contains("js-call:CUSTOM:MAP")) {

                    String latitude = objectIds[1];
                    String longitude = objectIds[2];

                    Intent intent = new Intent (Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?q="+latitude+","+longitude));
                    // Pins the intent to the Maps app. If that app is missing, the exception is
                    // only logged and the link still counts as handled.
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.i(LOG_TAG, "WebFragment: no maps application");
                    }
                    return true;
                }
                // A CAL link reaches this point with an empty pageToCall, so only the votel home
                // page is opened.
                url = home + pageToCall;
                Intent intent = new Intent(getActivity(), WebActivity_.class);
                intent.putExtra("url",url);
                startActivity(intent);
            } else {
                // other urls are loaded in the current web view
                mWebView.loadUrl(url);
                // Shown after each in-view navigation until onPageFinished fires.
                mLoadingLayout.setVisibility(View.VISIBLE);
                return true;
            }
            // Returning true here too keeps the WebView from ever loading a js-call URL itself.
            return true;
        }




    }




}
