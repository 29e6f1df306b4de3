/*
 * Shows a bundled HTML app in a WebView and links it to native features. The generated subclass
 * calls init after the views are bound. init sets up the WebView clients and settings, loads the
 * asset page, exposes JavaScriptInterface as "jsinterface" and starts location updates. Each
 * location fix is pushed into the page as a javascript: URL until onDestroy stops the updates.
 * Page scripts call the interface to open a tax calculator, start another app or its store page,
 * play a YouTube video, or save the language.
 */
package ch.vs.apps.android.infovs.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import ch.vs.apps.android.infovs.R;
import ch.vs.apps.android.infovs.activities.Taxes.TaxCalculatorGLActivity_;
import ch.vs.apps.android.infovs.activities.Taxes.TaxCalculatorPCActivity_;
import ch.vs.apps.android.infovs.activities.Taxes.TaxCalculatorPMActivity_;
import ch.vs.apps.android.infovs.activities.Taxes.TaxCalculatorPPActivity_;
import ch.vs.apps.android.infovs.activities.Taxes.TaxCalculatorSDActivity_;
import ch.vs.apps.android.infovs.application.Constants;

import com.lantadex.apps.android.utils.Web;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.Locale;

@EActivity(R.layout.activity_web_app_view)
// No title bar
@NoTitle
public class WebAppActivity extends Activity implements LocationListener {
	// TAG for logging purpose
	private static final String LOG_TAG = "WebViewActivity";

	/**
	 * mLatitude and mLongitude hold the latest fix from either provider. lm is kept so that
	 * onDestroy can remove the same listener.
	 */
	private WebView mWebView;
	private double mLatitude;
	private double mLongitude;
	private LocationManager lm;

	/** url */
	@Extra
	String url;

	/**
	 * Overlay over the WebView. It is hidden once, when a page finishes loading.
	 */
	@ViewById
	RelativeLayout loadingLayout;

	@UiThread
	void displayLoadingView(int visibility) {
		loadingLayout.setVisibility(visibility);
	}

	@AfterViews
	protected void init() {

		// find our embedded view
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.setBackgroundColor(Color.parseColor("#000000"));

		// set the webviewclient in order to hide the loading view
		// once the page is loaded
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This matches "tel:" anywhere in the URL, not only at its start. ACTION_DIAL
				// opens the dialer with the number filled in and does not place the call.
				// Returning true stops the WebView from loading the URL, even when no dialer
				// exists.
				if (url.contains("tel:")) {
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse(url));
					try {
						startActivity(callIntent);
					} catch (ActivityNotFoundException e) {
						Log.i(LOG_TAG, "no phone application");
					}
					return true;
				}
				// Other URLs go to the Web helper first. When it handles one, true stops the load.
				// Otherwise the default result lets the WebView load the URL itself.
				if (!Web.shouldOverrideUrlLoading(WebAppActivity.this, view, url)) {
					return super.shouldOverrideUrlLoading(view, url);
				} else {
					return true;
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// displayLoadingView has no other caller, so once the overlay is hidden it stays
				// hidden.
				displayLoadingView(View.GONE);
			}
		});

		// set the webchrome and console
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(final ConsoleMessage cm) {
				// Returning true marks the page's console message as handled, so it is logged only
				// here, under the "WebApp" tag.
				Log.d("WebApp", cm.message() + ", from line " + cm.lineNumber() + " of " + cm.sourceId());
				return true;
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				// the user decides whether the site gets the location, this time only
				DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button grants access. Passing retain=false means the
						// answer is not remembered, so the site must ask again on its next
						// request.
						callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
					}
				};
				Resources res = getResources();
				// Only "fr" gives French text. Any other language value gives German.
				boolean fr = Constants.language(WebAppActivity.this).equals("fr");
				// setCancelable(false) leaves the buttons as the only way out, so the geolocation
				// callback is always answered.
				new AlertDialog.Builder(WebAppActivity.this)
						.setMessage(origin + (fr ? " souhaite utiliser votre position." : " möchte Ihren Standort verwenden."))
						.setPositiveButton(res.getString(fr ? R.string.yes_fr : R.string.yes_de), answer)
						.setNegativeButton(res.getString(fr ? R.string.no_fr : R.string.no_de), answer)
						.setCancelable(false).show();
			}
		});

		final WebSettings webSettings = mWebView.getSettings();
		// enable JavaScript and the application cache
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		// The cap is given in bytes: 1024 * 8 = 8192.
		webSettings.setAppCacheMaxSize(1024 * 8);
		// enable navigator.geolocation
		webSettings.setGeolocationDatabasePath("/data/data/infovs");
		// the page's scripts keep the same origin policy: it reads no other file or origin
		try {
			// Any exception from these two calls is ignored, and setup goes on with the remaining
			// settings.
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		} catch (Exception e) {
		}
		// HTML5 databases and DOM storage live under the app's own data directory.
		String databasePath = "/data/data/" + "ch.vs.apps.android.infovs" + "/databases";
		// enable HTML database and localstorage support
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabasePath(databasePath);
		// disable the built-in zoom controls
		webSettings.setBuiltInZoomControls(false);
		// improve rendering speed
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// enable plugins on demand
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		// load the url
		Log.i(LOG_TAG, "load WebView");
		mWebView.loadUrl("file:///android_asset/public/index.html");

		// set interface for communication javascript - Java
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "jsinterface");

		// init location listeners
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// GPS is requested only when it is enabled, and the network provider always. Both deliver
		// at most every 10000 ms with no minimum distance. They share onLocationChanged, so the
		// most recent fix from either one wins.
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, this);
		}
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, this);
	}

	/**
	 * Interface exposed to JavaScript
	 */
	protected class JavaScriptInterface {

		/**
		 * Launch tax calculator for private persons
		 */
		@JavascriptInterface
		public void launchTaxApp0() {
			// Each wrapper fixes one index. For example, launchTaxApp3 opens the GL calculator
			// with the "Lotteriegewinne" German title.
			launchTaxApp(0);
		}

		/**
		 * Launch tax calculator for legal persons
		 */
		@JavascriptInterface
		public void launchTaxApp1() {
			launchTaxApp(1);
		}

		/**
		 * Launch tax calculator for capital benefits
		 */
		@JavascriptInterface
		public void launchTaxApp2() {
			launchTaxApp(2);
		}

		@JavascriptInterface
		public void launchTaxApp3() {
			launchTaxApp(3);
		}

		@JavascriptInterface
		public void launchTaxApp4() {
			launchTaxApp(4);
		}

		/**
		 * Launch the tax calculator with the given index
		 */
		public void launchTaxApp(final int i) {
			Intent intent = null;

			// Each branch picks the calculator activity for the index. It sets the French title
			// from string resources and the German title as a literal, under the keys "title_fr"
			// and "title_de".
			if (i == 0) {
				// Set the pers. priv intent
				intent = new Intent(WebAppActivity.this, TaxCalculatorPPActivity_.class);
				intent.putExtra("title_fr", getResources().getString(R.string.tax_prive));
				intent.putExtra("title_de", "Einkommen-Vermögen");
			} else if (i == 1) {
				// Set the pers moral intent
				intent = new Intent(WebAppActivity.this, TaxCalculatorPMActivity_.class);
				intent.putExtra("title_fr", getResources().getString(R.string.tax_moral));
				intent.putExtra("title_de", "Juristische Personen");

			} else if (i == 2) {
				// Set the cap intent
				intent = new Intent(WebAppActivity.this, TaxCalculatorPCActivity_.class);
				intent.putExtra("title_fr", getResources().getString(R.string.tax_capital));
				intent.putExtra("title_de", "Kapitalleistungen");
			

			} else if (i == 3) {
				// Set the loterie intent
				intent = new Intent(WebAppActivity.this, TaxCalculatorGLActivity_.class);
				intent.putExtra("title_fr", getResources().getString(R.string.tax_loterie));
				intent.putExtra("title_de", "Lotteriegewinne");
			

			} else if (i == 4) {
				// Set the Tax spending activity
				intent = new Intent(WebAppActivity.this, TaxCalculatorSDActivity_.class);
				intent.putExtra("title_fr", getResources().getString(R.string.tax_depense));
				intent.putExtra("title_de", "Nach dem Aufwand");
			

			}
			// Both flags are added to every calculator intent after the branch has chosen its
			// target.
			intent.putExtra("fromWebView", true);
			intent.putExtra("firstLevel", false);
			startActivity(intent);
		}

		/**
		 * Launch culture Valais app
		 */
		@JavascriptInterface
		public void LaunchCultureApp() {
			// The Java package name identifies the app to launch, or the app to show in the store.
			externalAppButton("ch.applitude.culturevalais");
		}

		@JavascriptInterface
		public void launchCarApp() {
			externalAppButton("ch.glue.android.mezi.postauto.wallis");
		}

		/**
		 * Play youtube video
		 * 
		 * @param videoID
		 *            : youtube identification
		 */
		@JavascriptInterface
		public void youTubeVideo(String videoID) {
			// Builds an intent for the standalone YouTube player with the video ID taken from the
			// page.
			Intent intent = YouTubeStandalonePlayer.createVideoIntent(WebAppActivity.this,
					"YOUR_YOUTUBE_API_KEY", videoID);
			startActivity(intent);
		}

		/**
		 * Set language
		 * 
		 * @param language
		 */
		@JavascriptInterface
		public void setLanguage(String language) {

			// save on the settings
			SharedPreferences preferences = WebAppActivity.this.getSharedPreferences("prefFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor e = preferences.edit();
			e.putString("language", language);
			// commit writes synchronously, and its boolean result is ignored.
			e.commit();

			// set it
			String languageToLoad = Constants.language(WebAppActivity.this);
			// The locale is rebuilt from the value Constants.language reports after the save.
			Locale locale = new Locale(languageToLoad);
			// setDefault changes the JVM-wide default locale. updateConfiguration then makes later
			// resource lookups through the base context use the new locale.
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		}
	}

	/***
	 * USER LOCATION
	 */
	@Override
	public void onLocationChanged(Location location) {
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();

		try {
			// For a fix at 46.23, 7.36 this runs "App.locationObject.set('lat',
			// 46.23);App.locationObject.set('lng', 7.36); " in the current page. Double
			// concatenation always uses a dot as the decimal mark. Errors raised by the script
			// stay inside the page and reach onConsoleMessage. The catch only covers Java
			// exceptions from loadUrl.
			String locationJS = "App.locationObject.set('lat', " + mLatitude + ");App.locationObject.set('lng', "
					+ mLongitude + "); ";
			mWebView.loadUrl("javascript:" + locationJS);
		} catch (Exception e) {
			Log.w(LOG_TAG, "App is not loaded retrying");
		}

	}

	/**
	 * A provider turning on or off changes nothing here, because the requests made in init stay
	 * registered.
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

	/**
	 * Removing the listener stops fixes from being sent into the WebView of a destroyed activity.
	 * It also releases the manager's reference to the activity.
	 */
	@Override
	protected void onDestroy() {
		// stop the location updates requested in init
		lm.removeUpdates(this);
		super.onDestroy();
	}

	/**
	 * Launch the given app, or show a dialog alert to kick off a PlayStore
	 * if it is not installed
	 */
	protected void externalAppButton(final String appName) {
		// The flag becomes false only when startActivity throws ActivityNotFoundException.
		Boolean isInstalled = true;

		try {
			// When no launch intent exists, the class name stays "". startActivity cannot resolve
			// that component, so control falls into the catch and the store dialog follows.
			String mainActivity = "";
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appName);
			if (launchIntent != null && launchIntent.getComponent() != null) {
				mainActivity = launchIntent.getComponent().getClassName();
			}
			Intent myIntent = new Intent(Intent.ACTION_MAIN);
			myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			myIntent.setComponent(new ComponentName(appName, mainActivity));
			// FLAG_ACTIVITY_NEW_TASK starts the other app in its own task, apart from this
			// activity's back stack.
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(myIntent);

		} catch (ActivityNotFoundException e) {
			isInstalled = false;
		}

		if (!isInstalled) {
			// prepare dialog text
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						try {
							// A market: URI opens the store app. Without one, the same details
							// page opens through an http URL in a browser.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
						}
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						// The negative button does nothing beyond the dialog closing.
						break;
					}
				}
			};

			Resources res = getResources();
			String m, y, n;

			// Same language rule as the geolocation prompt: "fr" means French, and anything else
			// means German for the message and both buttons.
			if (Constants.language(this).equals("fr")) {
				m = res.getString(R.string.playstore_fr);
				y = res.getString(R.string.yes_fr);
				n = res.getString(R.string.no_fr);
			} else {
				m = res.getString(R.string.playstore_de);
				y = res.getString(R.string.yes_de);
				n = res.getString(R.string.no_de);
			}
			// Unlike the geolocation prompt, this dialog stays cancelable, so Back closes it
			// without opening the store.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(m).setPositiveButton(y, dialogClickListener)
					.setNegativeButton(n, dialogClickListener).show();
		}
	}
}
