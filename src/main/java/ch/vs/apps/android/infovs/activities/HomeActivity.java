/*
 * Builds the home screen: a three-page pager of icon buttons above a list filled from a remote
 * feed. Each page is a fragment whose buttons start an in-app screen, passing a section, a
 * resource and two titles as extras, or hand off to an external app or a browser. init runs once
 * after the views are bound and sets up push registration, the language button and an empty list
 * fragment. Each onResume rebuilds the pager, resets the loading overlay and sends a feed request
 * with this activity as the listener, so the result lands in onAPIManagerResponseReady. Picking a
 * list entry opens its URL, with a language parameter added, in a web activity.
 */
package ch.vs.apps.android.infovs.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.vs.apps.android.infovs.R;
import ch.vs.apps.android.infovs.ServerUtilities;
import ch.vs.apps.android.infovs.activities.Taxes.TaxCalculatoreListActivity_;
import ch.vs.apps.android.infovs.adapter.MenuListAdapter;
import ch.vs.apps.android.infovs.application.Constants;
import ch.vs.apps.android.infovs.fragments.MenuListFragment;
import ch.vs.apps.android.infovs.model.APIManager;
import ch.vs.apps.android.infovs.model.Item;
import ch.vs.apps.android.infovs.model.MenuItem;

import com.google.android.gcm.GCMRegistrar;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.List;

@EActivity(R.layout.activity_home)
@NoTitle
public class HomeActivity extends CommonActivity implements
	MenuListFragment.OnItemSelectedListener,
	APIManager.OnAPIManagerResponseReadyListener,
	OnClickListener
{
	protected static final String LOG_TAG = "HomeActivity";
	
	/**
	 * First pager page has six buttons: five open TabPagerActivity_ and one opens the tax list.
	 * Each listener reads getActivity() when tapped, so it relies on the fragment still being
	 * attached.
	 */
	public static class HomeActivity1Fragment extends Fragment {
    	
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        	
        	View rootView = inflater.inflate(R.layout.fragment_home_1, container, false);
			
        	ImageButton crecheButton = (ImageButton) rootView.findViewById(R.id.crecheButton);
        	crecheButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = getActivity();
					Intent intent = new Intent(context, TabPagerActivity_.class);
					// Here ressource and section carry the same key. Both title extras get the
					// same resource string, resolved in the current locale, so they hold identical
					// text.
					intent.putExtra("ressource", "creche");
					intent.putExtra("section", "creche");
					intent.putExtra("title_fr", getResources().getString(R.string.creche));
					intent.putExtra("title_de", getResources().getString(R.string.creche));
					intent.putExtra("firstLevel", true);
					startActivity(intent);
				}
			});

        	
        	ImageButton agendaButton = (ImageButton) rootView.findViewById(R.id.agendaButton);
        	agendaButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = getActivity();
					Intent intent = new Intent(context, TabPagerActivity_.class);
					// No ressource extra is put here, so a getStringExtra("ressource") on the
					// receiving side returns null.
					intent.putExtra("section", "agenda");
					intent.putExtra("title_fr", getResources().getString(R.string.agenda));
					intent.putExtra("title_de", getResources().getString(R.string.agenda));
					intent.putExtra("firstLevel", true);
					startActivity(intent);
				}
			});
        	ImageButton actuButton = (ImageButton) rootView.findViewById(R.id.actuButton);
        	actuButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = getActivity();
					Intent intent = new Intent(context, TabPagerActivity_.class);
					intent.putExtra("ressource", "https://www.vs.ch/web/thm-services/list?p_p_id=mobilelist_WAR_mobilelistportlet&p_p_lifecycle=2&p_p_resource_id=1");
					// Unlike creche, ressource holds a full feed URL and section a fixed key.
					intent.putExtra("section", "NEWSSECTION");
					intent.putExtra("title_fr", getResources().getString(R.string.news));
					intent.putExtra("title_de", getResources().getString(R.string.news));
					intent.putExtra("firstLevel", true);
					startActivity(intent);					
				}
			});
			ImageButton taxButton = (ImageButton) rootView.findViewById(R.id.taxButton);
        	taxButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = getActivity();
					// The tax list gets only the titles and firstLevel, with no section or
					// resource.
					Intent intent = new Intent(context, TaxCalculatoreListActivity_.class);
					intent.putExtra("title_fr", getResources().getString(R.string.impots));
					intent.putExtra("title_de", getResources().getString(R.string.impots));
					intent.putExtra("firstLevel", true);
					startActivity(intent);					
				}
			});
			ImageButton legiButton = (ImageButton) rootView.findViewById(R.id.legiButton);
        	legiButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = getActivity();
					Intent intent = new Intent(context, TabPagerActivity_.class);
					intent.putExtra("ressource", "http://apps.vs.ch/legxml/site/mobile.arbo.xml.php");
					intent.putExtra("section", "LEGISLATION");
					intent.putExtra("title_fr", getResources().getString(R.string.legislation));
					intent.putExtra("title_de", getResources().getString(R.string.legislation));
					intent.putExtra("firstLevel", true);
					startActivity(intent);					
				}
			});
			ImageButton guichetButton = (ImageButton) rootView.findViewById(R.id.guichetButton);
        	guichetButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = getActivity();
					Intent intent = new Intent(context, TabPagerActivity_.class);
					intent.putExtra("ressource", "http://www.vs.ch/Public/public_office/list.2.xml.asp");
					intent.putExtra("section", "GuichetSection");
					intent.putExtra("title_fr", getResources().getString(R.string.guichets));
					intent.putExtra("title_de", getResources().getString(R.string.guichets));
					intent.putExtra("firstLevel", true);
					startActivity(intent);					
				}
			});
        	
        	
        	TextView btn_creche, btn_agenda, btn_news, btn_guichet, btn_leg, btn_tax;
        	
        	// The labels are set from string resources in code, so they follow the locale in
        	// effect when the page view is created.
        	btn_creche = (TextView) rootView.findViewById(R.id.btn_creche);
        	btn_agenda = (TextView) rootView.findViewById(R.id.btn_agenda);
        	btn_news = (TextView) rootView.findViewById(R.id.btn_news);
        	btn_guichet = (TextView) rootView.findViewById(R.id.btn_guichet);
        	btn_leg = (TextView) rootView.findViewById(R.id.btn_legi);
        	btn_tax = (TextView) rootView.findViewById(R.id.btn_tax);
        	
        	btn_creche.setText(R.string.creche);
        	btn_agenda.setText(R.string.agenda);
        	btn_news.setText(R.string.news);
        	btn_guichet.setText(R.string.guichets);
        	btn_leg.setText(R.string.legislation);
        	btn_tax.setText(R.string.impots);
			return rootView;
        }
    }
    
    /**
     * Second pager page: three buttons open SimpleListActivity_, two pass a package name to
     * externalAppButton and one opens a web page.
     */
    public static class HomeActivity2Fragment extends Fragment {
    	
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        	
            View rootView = inflater.inflate(R.layout.fragment_home_2, container, false);
            
			ImageButton politiqueBtn = (ImageButton) rootView.findViewById(R.id.politiqueBtn);
			politiqueBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = getActivity();
					Intent intent = new Intent(context, SimpleListActivity_.class);
					intent.putExtra("ressource", "https://votel.vs.ch/sites/votel/FR/1/mobile_init");
					// For this entry, section holds a second URL rather than a key.
					intent.putExtra("section", "https://votel.vs.ch/sites/votel/FR/1/mobile_list");
					intent.putExtra("title_fr", getResources().getString(R.string.politique));
					intent.putExtra("title_de", getResources().getString(R.string.politique));
					intent.putExtra("firstLevel", true);
					startActivity(intent);					
				}
			});
			// The cast works only while the fragment sits in a HomeActivity, since
			// externalAppButton is a HomeActivity method.
			ImageButton busButton = (ImageButton) rootView.findViewById(R.id.busButton);
			busButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((HomeActivity) getActivity()).externalAppButton("ch.glue.android.mezi.postauto.wallis");					
				}
			});
			ImageButton tvButton = (ImageButton) rootView.findViewById(R.id.tvButton);
			tvButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "http://www.youtube.com/user/cantonduvalais/videos?view=0";
					// Only the de setting switches to the other channel; fr or any other value
					// keeps the first URL.
					if (Constants.language(getActivity()).equals("de")) {
						url = "http://www.youtube.com/user/kantonwallis/videos?view=0";
					}
					// An implicit ACTION_VIEW with an http URI lets the system choose which
					// installed app shows the page.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);					
				}
			});
			ImageButton cultureButton = (ImageButton) rootView.findViewById(R.id.cultureButton);
			cultureButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = getActivity();
					((HomeActivity) context).externalAppButton("ch.applitude.culturevalais");
				}
			});
			ImageButton agriButton = (ImageButton) rootView.findViewById(R.id.agriButton);
			agriButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = getActivity();
					Intent intent = new Intent(context, SimpleListActivity_.class);
					intent.putExtra("ressource", "http://www.mobile-vs.ch/agri/sites/agri/");
					intent.putExtra("section", "agriculture");
					intent.putExtra("title_fr", getResources().getString(R.string.agriculture));
					intent.putExtra("title_de", getResources().getString(R.string.agriculture));
					intent.putExtra("firstLevel", true);
					startActivity(intent);
				}
			});
			ImageButton galerieButton = (ImageButton) rootView.findViewById(R.id.galerieButton);
			galerieButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = getActivity();
					Intent intent = new Intent(context, SimpleListActivity_.class);
					intent.putExtra("ressource", "http://www.mobile-vs.ch/mobilevs/flickr_galeries.php?l=");
					intent.putExtra("section", "FLICKR_SECTION");
					intent.putExtra("title_fr", getResources().getString(R.string.galerie));
					intent.putExtra("title_de", getResources().getString(R.string.galerie));
					intent.putExtra("firstLevel", true);
					startActivity(intent);					
				}
			});

            
        	TextView btn_politique, btn_agri, btn_galerie, btn_car, btn_tv, btn_culture;
        	
        	btn_politique = (TextView) rootView.findViewById(R.id.btn_politique);
        	btn_agri = (TextView) rootView.findViewById(R.id.btn_agri);
        	btn_galerie = (TextView) rootView.findViewById(R.id.btn_galerie);
        	btn_car = (TextView) rootView.findViewById(R.id.btn_car);
        	btn_tv = (TextView) rootView.findViewById(R.id.btn_tv);
        	btn_culture = (TextView) rootView.findViewById(R.id.btn_culture);
        	            	
        	btn_politique.setText(R.string.politique);
        	btn_agri.setText(R.string.agriculture);
        	btn_galerie.setText(R.string.galerie);
        	btn_car.setText(R.string.autopost);
        	btn_tv.setText(R.string.tv);
        	btn_culture.setText(R.string.culture);
			return rootView;
        }
    }
    
    /**
     * Third pager page has a single button that opens the jeunesse section in TabPagerActivity_.
     */
    public static class HomeActivity3Fragment extends Fragment {
    	
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        	
        	View rootView = inflater.inflate(R.layout.fragment_home_3, container, false);
        	ImageButton jeunesseBtn;
			
			jeunesseBtn = (ImageButton) rootView.findViewById(R.id.jeunesseButton);
			jeunesseBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = getActivity();
					Intent intent = new Intent(context, TabPagerActivity_.class);
					intent.putExtra("ressource", "jeunesse");
					intent.putExtra("section", "jeunesse");
					intent.putExtra("title_fr", getResources().getString(R.string.jeunesse));
					intent.putExtra("title_de", getResources().getString(R.string.jeunesse));
					intent.putExtra("firstLevel", true);
					startActivity(intent);					
				}
			});
			
        	
        	TextView btn_jeunesse;
        	
        	btn_jeunesse = (TextView) rootView.findViewById(R.id.btn_jeunesse);
        	            	
        	btn_jeunesse.setText(R.string.jeunesse);
            
			return rootView;
        }
    }
        
	/**
	 * Backs the list fragment. It is created with null data in init and receives new items on each
	 * successful feed response.
	 */
	private MenuListAdapter mAdapter; 
	
	@ViewById
	ImageButton homeButton;
	@ViewById
	ImageButton backButton;
	@ViewById
	ImageButton languageButton;
	@ViewById
	TextView barTextView;
	
	@ViewById
	RelativeLayout loadingLayout;
	@ViewById
	ProgressBar progressBar;
	@ViewById
	TextView loadingTextView;
	@ViewById
	TextView errorTextView;
	

	/**
	 * Both fields are replaced on every onResume.
	 */
	ViewPager  mViewPager;
	HomeActivityPagerAdapter mHomePagerAdapter;
	
	/**
	 * Created in init and never added to a layout; it only collects the registration status and
	 * broadcast message texts.
	 */
	TextView mDisplay;
	
	/**
	 * Holds the app-server registration task while it runs; onPostExecute sets it back to null.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;

	//
	// Activity Lifecycle
	//
	
	@AfterViews
	protected void init() {
		//
		// Push notification
		//
		
		mDisplay = new TextView(this);
		// checkDevice throws on a device without push support: init goes on all the same, so the
		// language button and the list are set up. checkManifest throws when the manifest is not
		// set up for GCM.
		try {
			GCMRegistrar.checkDevice(this);
		} catch (UnsupportedOperationException e) {
			// no push on this device
		}
		
		// Unlike checkDevice, this call sits outside the try, so an exception here ends init
		// before the receiver, the language button or the list are set up.
		GCMRegistrar.checkManifest(this);
		
		// Receives broadcasts whose action is "message". Each init registers it once, and
		// onDestroy releases it.
		registerReceiver(mHandleMessageReceiver,
				new IntentFilter("message"));
				
		// An empty id means the device has no push registration yet, so registration is requested.
		// With an id, the id is sent to the app server in the background, unless the registrar
		// already marks it as registered there.
		final String regId = GCMRegistrar.getRegistrationId(this);
		
		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
            if (GCMRegistrar.isRegisteredOnServer(this)) {
                mDisplay.append(getString(R.string.already_registered) + "\n");
            } else {
                // The outer activity is captured here, because inside the anonymous task this
                // refers to the task.
                final Context activity = this;
				mRegisterTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                                ServerUtilities.register(activity, regId);
                                return null;
                        }
     
                        @Override
                        protected void onPostExecute(Void result) {
                                mRegisterTask = null;
                        }
     
                };
                        // The three nulls fill the Void varargs, which doInBackground ignores.
                        mRegisterTask.execute(null, null, null);
                }
        }
		
		languageButton.setVisibility(View.VISIBLE);
		languageButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Registering, opening and then unregistering lets a plain tap show the
					// button's context menu. Turning off long click keeps a long press from
					// opening the menu outside this path.
					registerForContextMenu(v);
					v.setLongClickable(false);
					openContextMenu(v);
					unregisterForContextMenu(v);
				}
		});
		
		// Shrinks the bar text to a thin strip, because the home screen has no title there.
		barTextView.setHeight(10);
    	barTextView.setPadding(0, 0, 0, 0);

		// Home is the top screen, so the home and back buttons are hidden.
		homeButton.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		
		// We add an empty MenuListFragment
		FragmentManager fm = getSupportFragmentManager();
		MenuListFragment itemList = new  MenuListFragment();
		// commit() applies the transaction asynchronously. The adapter is set on the fragment
		// instance right after, not in a later callback.
		fm.beginTransaction().add(R.id.list, itemList).commit(); 

		mAdapter = new MenuListAdapter(this, null, R.layout.item_menu_date_title); 

		itemList.setListAdapter(mAdapter); 
	}
	
	@Override
	public void onResume() {		
		// Notification
		super.onResume();
		// A notification's text arrives in the message extra. The extra is removed and the intent
		// stored back, so a later resume, such as a return from a sub-screen, does not show the
		// dialog again.
		String message = getIntent().getStringExtra("message");
	    if(message != null && message.length()!= 0){
	            // to remove the notif.
	            Intent i = getIntent();
	            i.removeExtra("message");
	            setIntent(i);


                AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.notification)).setMessage(message)
    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
            }
    }).create();
                alertDialog.show();
	    }
	    
	    
		// A new adapter is built on each resume, so the pages are recreated through getItem.
		mHomePagerAdapter = new HomeActivityPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mHomePagerAdapter);
		
		// Only an fr setting selects the French texts; any other value gets the German ones.
		if (Constants.language(this).equals("fr")) {
			loadingTextView.setText(R.string.loading_fr);
			errorTextView.setText(R.string.network_error_fr);
		} else {
			loadingTextView.setText(R.string.loading_de);
			errorTextView.setText(R.string.network_error_de);
		}
		// the overlay shows the spinner and loading text again, not a previous error
		progressBar.setVisibility(View.VISIBLE);
		loadingTextView.setVisibility(View.VISIBLE);
		errorTextView.setVisibility(View.GONE);
		
		// The request carries one fixed key-value pair as its parameters.
		Bundle params = new Bundle();
		params.putString("intercal", "rien");
		if (Constants.language(this).equals("fr")) {
			// The two URLs differ only in the Language parameter. The APIManager is not kept in a
			// field; results reach this activity through its listener callbacks.
			new APIManager(this, "https://www.vs.ch/web/thm-services/list?p_p_id=mobilelist_WAR_mobilelistportlet&p_p_lifecycle=2&p_p_resource_id=1&Language=fr", params);
		} else {
			new APIManager(this, "https://www.vs.ch/web/thm-services/list?p_p_id=mobilelist_WAR_mobilelistportlet&p_p_lifecycle=2&p_p_resource_id=1&Language=de", params);
		}
		// The overlay is shown after the request is created. Because displayLoadingView is
		// @UiThread, the change may be posted to the main thread instead of applied at once.
		displayLoadingView(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		// The receiver registered in init is released with the activity.
		unregisterReceiver(mHandleMessageReceiver);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A notification reaching a running home arrives here; onResume reads its message.
		setIntent(intent);
	}
	
	//
	// APIManager
	//
	@UiThread
	void displayLoadingView(int visibility) {
		// With @UiThread, the generated subclass runs this on the main thread, so it can be called
		// from callbacks on other threads.
		this.loadingLayout.setVisibility(visibility);
	}
	
	@Override
	public void onAPIManagerResponseReady(int requestId, List<Item> items) {
		// Null items mark a failed request. The overlay stays visible but swaps the spinner and
		// loading text for the error message in the stored language, and the list keeps whatever
		// items it had.
		if (items == null) {
			Log.i(LOG_TAG, "items == null");
			Resources res = getResources();
			String m;
			if (Constants.language(this).equals("fr")) {
				m = res.getString(R.string.network_error_fr);
			} else {
				m = res.getString(R.string.network_error_de);
			}
			progressBar.setVisibility(View.GONE);
	    	loadingTextView.setVisibility(View.GONE);
	    	errorTextView.setText(m);
	    	errorTextView.setVisibility(View.VISIBLE);
			
		} else {
			// On success the whole overlay is hidden, and the loading text and error views go back
			// to their default visibility.
			displayLoadingView(View.GONE);
			loadingTextView.setVisibility(View.VISIBLE);
	    	errorTextView.setVisibility(View.GONE);
	    	
			mAdapter.setItems(items);
			mAdapter.notifyDataSetChanged();
		}
	}

    @Override
	public void onAPIManagerResponseReady(int requestId, String xmlString) {
		// Plain-string responses are only logged.
		Log.i(LOG_TAG, xmlString);
	}
	
	//
	// MenuListFragment.OnItemSelectedListener
	//

	@Override
	public void onItemSelected(Item anItem) {
		// Section headers do nothing when tapped. Other items are cast to MenuItem, and the
		// language is appended with "&", so the item URL must already hold a query: "list?id=5"
		// becomes "list?id=5&Language=fr".
		if (!anItem.isSection()) {
			Intent intent = new Intent(this, WebActivity_.class);

			intent.putExtra("title_fr", "News");
			intent.putExtra("title_de", "News");

				String url = ((MenuItem) anItem).getUrl();
  				url += Constants.language(this).equals("fr") ? "&Language=fr" : "&Language=de" ;
			intent.putExtra("url", url);
			
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		
	}

	protected void externalAppButton(final String appName) {
		  	Boolean isInstalled = true;
		  	try {
		  		String mainActivity = "";
		  		// Looks up the package's launcher activity class. If no launch intent exists,
		  		// mainActivity stays an empty string and the explicit component below names no
		  		// class.
		  		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appName);
		  		if (launchIntent != null && launchIntent.getComponent() != null) {
		  			mainActivity = launchIntent.getComponent().getClassName();
		  		}
		  		
		  		// we try to start the external app
		  		Intent intent = new Intent(Intent.ACTION_MAIN);
		  		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		  		intent.setComponent(new ComponentName(appName, mainActivity));
		  		// FLAG_ACTIVITY_NEW_TASK starts the other app in its own task, not on top of this
		  		// one.
		  		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	startActivity(intent);
		    } catch(ActivityNotFoundException anfe) {
		    	// Only an ActivityNotFoundException from startActivity counts as not installed;
		    	// the store dialog then follows.
		    	isInstalled = false;
		    }

		    if (!isInstalled) {
		    	// we open the market app because the app is not installed
		    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    	    @Override
		    	    public void onClick(DialogInterface dialog, int which) {
		    	        switch (which){
		    	        case DialogInterface.BUTTON_POSITIVE:
		    	            // Yes button clicked
			    	        try {
			    	        	// The market: scheme is tried first. If no app handles it, the web
			    	        	// page of the store opens for the same package id instead.
			    	        	startActivity(new Intent( 
			    	                    Intent.ACTION_VIEW, 
			    	                    Uri.parse("market://details?id=" + appName))); 
			    	        } catch(ActivityNotFoundException anfe) {
			    	        	startActivity(new Intent( 
			    	                    Intent.ACTION_VIEW, 
			    	                    Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
			    	        }
		    	            break;

		    	        case DialogInterface.BUTTON_NEGATIVE:
		    	            //No button clicked
		    	            break;
		    	        }
		    	    }
		    	};
				Resources res = getResources();
				String m;
				String y;
				String n;
				// The dialog message and the yes and no labels follow the same fr-or-else-German
				// rule as the rest of the screen.
				if (Constants.language(this).equals("fr")) {
					m = res.getString(R.string.playstore_fr);
					y = res.getString(R.string.yes_fr);
					n = res.getString(R.string.no_fr);
				} else {
					m = res.getString(R.string.playstore_de);
					y = res.getString(R.string.yes_de);
					n = res.getString(R.string.no_de);
				}
		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setMessage(m).setPositiveButton(y, dialogClickListener)
		    	    .setNegativeButton(n, dialogClickListener).show();
		    }
		}
	
	/**
	 * Three fixed pages, with getItem building a fresh fragment for index 0, 1 or 2.
	 * FragmentStatePagerAdapter may destroy pages that are off screen and rebuild them through
	 * getItem, restoring their saved state.
	 */
	public static class HomeActivityPagerAdapter extends FragmentStatePagerAdapter {
        public HomeActivityPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // getItem returns null for any index outside 0 to 2; getCount keeps the pager from
            // asking for one.
            Fragment fragment = null;
        		 if(i == 0) {
                 fragment = new HomeActivity1Fragment();
			
	        	} else if(i == 1) {
	         fragment = new HomeActivity2Fragment();
	           
	        	} else if(i == 2) {
	         fragment = new HomeActivity3Fragment();
	         
	
	        	}
        		
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
			 String title;
        		// The titles repeat the same character once, twice or three times to mark the page
        		// number, and any position above 1 gets three.
        		if(position == 0) {
        			title = "\u25CF";
        		} else if(position == 1) {
        			title = "\u25CF \u25CF";
        		} else {
        			title = "\u25CF \u25CF \u25CF";	 
        		}
            return title;
        } 
 	}
		
    /**
     * Adds the message extra of each received broadcast to mDisplay. A receiver registered without
     * a handler runs onReceive on the main thread.
     */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String newMessage = intent.getExtras().getString("message");

                    // Showing received message
                    mDisplay.append(newMessage + "\n");
                }
            };

}
