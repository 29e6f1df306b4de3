/*
 * Shows a scrollable menu list loaded from a remote resource picked through intent extras, and
 * opens a follow-up screen when an entry is tapped. init wires the bar buttons, attaches a
 * MenuListFragment backed by one MenuListAdapter and sets the bar title for the current language.
 * onResume builds request parameters for the current section and resource, then starts a new
 * APIManager request, passing this activity as the listener. onAPIManagerResponseReady adds to or
 * keeps the returned items depending on the resource, hands them to the shared adapter, and hides
 * the loading layout or shows a network error. onItemSelected turns a tapped entry into an Intent
 * for another list, a tab pager or a web view; mSection, ressource and mLanguage are read by all
 * of these steps, and ressource is rewritten in onResume and after a mobile_init response.
 */
package ch.vs.apps.android.infovs.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.vs.apps.android.infovs.R;
import ch.vs.apps.android.infovs.adapter.MenuListAdapter;
import ch.vs.apps.android.infovs.application.Constants;
import ch.vs.apps.android.infovs.fragments.MenuListFragment;
import ch.vs.apps.android.infovs.model.APIManager;
import ch.vs.apps.android.infovs.model.Item;
import ch.vs.apps.android.infovs.model.MenuItem;
import ch.vs.apps.android.infovs.model.SectionItem;

import com.lantadex.apps.android.utils.HTTPXMLParser;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.AnimationRes;

import java.net.URL;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The layout is bound by the annotation, and intents in this class start the generated
 * SimpleListActivity_ subclass, not this class.
 */
@EActivity(R.layout.activity_simple_list)
@NoTitle
public class SimpleListActivity extends CommonActivity implements MenuListFragment.OnItemSelectedListener, APIManager.OnAPIManagerResponseReadyListener {

	@AnimationRes
	Animation fadeIn;
	/**
	 * The error text and the progress views are toggled together: a pending request shows progress
	 * and hides the error, and a failed one does the reverse.
	 */
	@ViewById TextView errorTextView;
	@ViewById RelativeLayout loadingLayout;
	@ViewById TextView loadingTextView;
	@ViewById ProgressBar progressBar;
	
	@ViewById	TextView barTextView;
	@ViewById 	ImageButton backButton;
	@ViewById 	ImageButton homeButton;
	@ViewById	ImageButton refreshButton;
	@ViewById	ImageButton languageButton;
	
	/**
	 * The extras come from the starting intent; section is copied into mSection, and ressource may
	 * later be overwritten in place.
	 */
	@Extra String section;
	@Extra String title_fr;
	@Extra String title_de;
	@Extra String ressource;
	@Extra String categoryID;
	@Extra String comrefID;
	@Extra String districtID;
	@Extra String norm_title;
	@Extra String nodeID;
	/**
	 * Boxed so that a missing extra stays null; init turns null into false.
	 */
	@Extra Boolean firstLevel;

	// Model/Adapter instances
	private MenuListAdapter mAdapter;
	private String mSection;
	/**
	 * Set from the date of the first item of a mobile_init response before the follow-up
	 * mobile_list request.
	 */
	private String mDate;
	/**
	 * Read once in init; any value other than "fr" selects the German title and error text, and it
	 * is upper-cased inside votel URLs, e.g. "de" becomes "DE".
	 */
	private String mLanguage;

	private static final String LOG_TAG = "SimpleListActivity";
	
	/**
	 * The annotation runs the body on the UI thread, so callers on any thread may use it to show
	 * or hide the loading layout.
	 */
	@UiThread
	void displayLoadingView(int visibility) {
		loadingLayout.setVisibility(visibility);
	}
	
	@AfterViews
    protected void init() {
		languageButton.setVisibility(View.VISIBLE);
		// A plain click opens the context menu by registering the view only for the duration of
		// the call. Registering makes the view long-clickable, so that flag is cleared, and the
		// view is unregistered afterwards so a long press does not open the menu.
		languageButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
	        {
	                registerForContextMenu(v);
	                v.setLongClickable(false);
	                openContextMenu(v);
	                unregisterForContextMenu(v);
	        }
		});
		
		mSection = section;
		// A null flag counts as a deeper level, so the home button is shown unless the caller
		// passed true.
		firstLevel = firstLevel != null ? firstLevel : false;
		if(firstLevel) {
			homeButton.setVisibility(View.GONE);
		} else {
			homeButton.setVisibility(View.VISIBLE);
		}
		
		homeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SimpleListActivity.this, HomeActivity_.class);
				// CLEAR_TOP brings an existing HomeActivity_ in the task to the front and finishes
				// the activities above it, instead of stacking a new home screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();	
			}
		});
		
		// Only the votel mobile_list section gets a refresh button.
		if(mSection.equals("https://votel.vs.ch/sites/votel/FR/1/mobile_list")) {
			refreshButton.setVisibility(View.VISIBLE);	
		}else{
			refreshButton.setVisibility(View.GONE);
		}
		
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Refreshing re-runs onResume, which builds the parameters again and issues a new
				// request.
				onResume();
				
			}
		});
		
		FragmentManager fm = getSupportFragmentManager();
		MenuListFragment itemList = new MenuListFragment();
		
		// The adapter starts with no items, and every response replaces its content through
		// setItems.
		fm.beginTransaction().add(R.id.list, itemList).commit();
		mAdapter = new MenuListAdapter(this, null);
		itemList.setListAdapter(mAdapter);
		
		mLanguage = Constants.language(this);
		// If the matching title extra is absent, the bar text keeps its layout default.
		if (mLanguage.equals("fr")) {
			if (title_fr != null) {
				barTextView.setText(title_fr);
			}
		} else {
			if (title_de != null) {
				barTextView.setText(title_de);
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                ContextMenu.ContextMenuInfo menuInfo) {
	        super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A fresh parameter Bundle is built each time the activity resumes.
		Bundle params = new Bundle();
		// Crèche lists page alphabetically from page 1; which ID goes along depends on the list.
		// For example, the catdetail list sends both categoryID and comrefID.
		if (mSection.equals("creche")) {
			params.putString("intercal", "alpha");
			params.putString("pageno", "1");
			if(ressource.equals("http://www.vs.ch/Public/public_sta/commune_list.xml.asp?category=1")){
				params.putString("categoryID", categoryID);
			} else if(ressource.equals("http://www.vs.ch/Public/public_sta/list.xml.asp?commune=1")) {
				params.putString("comrefID", comrefID);
			} else if(ressource.equals("http://www.vs.ch/Public/public_sta/list.xml.asp?catdetail=1")) {
				params.putString("categoryID", categoryID);
				params.putString("comrefID", comrefID);
			}
		} else if (ressource.equals("http://apps.vs.ch/legxml/site/mobile.arbolaws.xml.php")) {
			params.putString("nodeid", nodeID);
			params.putString("intercal", "rien");
		} else if (mSection.equals("LEGISLATION")) {
			loadingLayout.setVisibility(View.VISIBLE);
			params.putString("norm_title", norm_title);
			ressource = "http://apps.vs.ch/legxml/site/mobile.search.xml.php";
		} else if(mSection.equals("FLICKR_SECTION")) {
			loadingLayout.setVisibility(View.VISIBLE);
			// The URL ends with "l=" and nothing is appended to it here.
			ressource = "http://www.mobile-vs.ch/mobilevs/flickr_galeries.php?l=";
		}
		
		// The three votel resources are matched in their FR form and requested in the current
		// language, e.g. with mLanguage "de" the list is fetched from
		// ".../votel/DE/1/mobile_list". ressource itself keeps the FR text, so later comparisons
		// against the FR constants still match.
		if(ressource.equals("https://votel.vs.ch/sites/votel/FR/1/mobile_list")) {
			new APIManager(this, "https://votel.vs.ch/sites/votel/" + mLanguage.toUpperCase() + "/1/mobile_list", params);
		} else if(ressource.equals("https://votel.vs.ch/sites/votel/FR/1/mobile_archive/1_2_3_4")) {
			new APIManager(this, "https://votel.vs.ch/sites/votel/" + mLanguage.toUpperCase() + "/1/mobile_archive/1_2_3_4", params);
		} else if (ressource.equals("https://votel.vs.ch/sites/votel/FR/1/mobile_archive/5")) {
			new APIManager(this, "https://votel.vs.ch/sites/votel/" + mLanguage.toUpperCase() + "/1/mobile_archive/5", params);
		}else{
			new APIManager(this, ressource, params);
		}
		
		// Progress is shown and any earlier error is hidden until the callback below resolves the
		// request.
		progressBar.setVisibility(View.VISIBLE);
		loadingTextView.setVisibility(View.VISIBLE);
		errorTextView.setVisibility(View.GONE);
		displayLoadingView(View.VISIBLE);
	}

	@Override
	public void onAPIManagerResponseReady(int requestId, List<Item> items) {
		// Agriculture lists are chosen by comparing title_fr with the French constants, so the
		// branch taken does not depend on the current language.
		if(items != null && ressource.equals("http://www.mobile-vs.ch/agri/sites/agri/")) {
			if(title_fr.equals(Constants.ARBORICULTURE.get("fr"))) {
				// These entries carry id "0" and an empty date and URL; onItemSelected recognises
				// them by their localised title.
				Item pommePoire = new MenuItem("0", Constants.POMME_POIRE.get(mLanguage),"","");
				Item abricots = new MenuItem("0", Constants.ABRICOTS.get(mLanguage), "", "");
				items.add(pommePoire);
				items.add(abricots);
			} else if(title_fr.equals(Constants.VITICULTURE.get("fr"))) {
				Item resultatEnDetail = new MenuItem("0", Constants.RESULTATS_DETAIL.get(mLanguage), "", "");
				items.add(resultatEnDetail);
				
				// The viticulture statistics entries carry direct URLs with the language as a path
				// segment, e.g. ".../agri/fr/12/vistat/1".
				Item teneurSucre = new MenuItem("0", Constants.TENEUR_SUCRE.get(mLanguage), "", "http://www.mobile-vs.ch/agri/sites/agri/" + mLanguage + "/12/vistat/1");
				items.add(teneurSucre);
				
				Item aciditeTotale = new MenuItem("0", Constants.ACIDITE_TOTALE.get(mLanguage), "", "http://www.mobile-vs.ch/agri/sites/agri/" + mLanguage + "/12/vistat/2");
				items.add(aciditeTotale);
				
				Item poidsBaie = new MenuItem("0", Constants.POIDS_BAIES.get(mLanguage), "", "http://www.mobile-vs.ch/agri/sites/agri/" + mLanguage + "/12/vistat/3");
				items.add(poidsBaie);
				
				Item condRes = new MenuItem("0", Constants.CONDENSES_RESULTATS.get(mLanguage), "", "http://www.mobile-vs.ch/agri/sites/agri/" + mLanguage + "/12/vicond");
				items.add(condRes);
			} else {
				Item arboriculture = new MenuItem("0", Constants.ARBORICULTURE.get(mLanguage), "", "");
				items.add(arboriculture);
				
				Item viticulture = new MenuItem("0", Constants.VITICULTURE.get(mLanguage), "", "");
				items.add(viticulture);
				
				//============ IMPORTANT NEWS ==========================================
				Item importantNewsSection = new SectionItem(Constants.ACTUALITES_IMPORTANTES.get(mLanguage));
				// The agriculture root list is extended with two news blocks, each fetched and
				// parsed with HTTPXMLParser inside this callback.
				URL url;
				try {
					url = new URL("https://www.vs.ch/web/thm-services/list?p_p_id=mobilelist_WAR_mobilelistportlet&p_p_lifecycle=2&p_p_resource_id=1&Language=" + mLanguage + "&pageno=0&ServiceID=68&maxelement=2&view=8&cat=1");
					HTTPXMLParser httpXmlParser = new HTTPXMLParser();
					NodeList lastNews = httpXmlParser.start(url);
					Element newsElement;
					MenuItem oneNews;
					for (int i = 0; i < lastNews.getLength(); i++) {
						// The important-news header is added only before the first element, so it
						// appears only when the feed returns at least one entry.
						if (i == 0) items.add(importantNewsSection);
						newsElement = (Element) lastNews.item(i);
						// Each element must contain title, date and url children; if one is
						// missing, the exception ends the loop, and the entries added before it
						// stay in the list.
						oneNews = new MenuItem(
								"importantNews", 
								newsElement.getElementsByTagName("title").item(0).getTextContent(), 
								newsElement.getElementsByTagName("date").item(0).getTextContent(), 
								newsElement.getElementsByTagName("url").item(0).getTextContent());
						items.add(oneNews);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				//================ LAST NEWS ======================================
				Item serviceNewsSection = new SectionItem(Constants.ACTUALITES_SERVICE.get(mLanguage));
				// Unlike the important-news header, this header is added even if the fetch below
				// yields no entries.
				items.add(serviceNewsSection);
				
				try {
					url = new URL("https://www.vs.ch/web/thm-services/list?p_p_id=mobilelist_WAR_mobilelistportlet&p_p_lifecycle=2&p_p_resource_id=1&Language=" + mLanguage + "&pageno=1&ServiceID=68&cat=1");
					HTTPXMLParser httpXmlParser = new HTTPXMLParser();
					NodeList lastNews = httpXmlParser.start(url);
					Element newsElement;
					MenuItem oneNews;
					for (int i = 0; i < lastNews.getLength(); i++) {
						newsElement = (Element) lastNews.item(i);
						oneNews = new MenuItem(
								"lastNews", 
								newsElement.getElementsByTagName("title").item(0).getTextContent(), 
								newsElement.getElementsByTagName("date").item(0).getTextContent(), 
								newsElement.getElementsByTagName("url").item(0).getTextContent());
						items.add(oneNews);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The adapter takes the possibly extended list, and the notify call redraws the
			// fragment's rows.
			mAdapter.setItems(items);
			mAdapter.notifyDataSetChanged();
			
			displayLoadingView(View.GONE);
		}else{
			// On a null response from any resource but mobile_init (a failed agriculture request
			// included), the progress views are hidden and the network error is shown in the
			// current language.
			if (items == null && !ressource.equals("https://votel.vs.ch/sites/votel/FR/1/mobile_init")){
				Log.i(LOG_TAG, "items == null");
				String m;
		    	Resources res = getResources();
		    	String lang = Constants.language(this);
		    	if (lang.equals("fr")) {
		    		m = res.getString(R.string.network_error_fr);
		    	} else {
		    		m = res.getString(R.string.network_error_de);
		    	}
				progressBar.setVisibility(View.GONE);
				loadingTextView.setVisibility(View.GONE);
				errorTextView.setText(m);
				errorTextView.setVisibility(View.VISIBLE);
			} else if(ressource.equals("https://votel.vs.ch/sites/votel/FR/1/mobile_init")) {
				if(items == null || items.size() == 0) {
					String m;
			    	Resources res = getResources();
			    	String lang = Constants.language(this);
			    	if (lang.equals("fr")) {
			    		m = res.getString(R.string.network_error_fr);
			    	} else {
			    		m = res.getString(R.string.network_error_de);
			    	}
					progressBar.setVisibility(View.GONE);
					loadingTextView.setVisibility(View.GONE);
					errorTextView.setText(m);
					errorTextView.setVisibility(View.VISIBLE);
				} else {
					if(items != null) {
						if(items.size() > 0) {
							Item item = items.get(0);
							// If the first item is a section row, the method returns here: no
							// follow-up request is made and the loading layout stays visible.
							if(item.isSection()) return;
							mDate = ((MenuItem)item).getDate();
							Log.i(LOG_TAG, "request: Got a date: " + mDate);
						}
					}
					Bundle params = new Bundle();
					// ressource is switched to the FR mobile_list form so that the follow-up
					// response reaches the mobile_list branch below.
					ressource = "https://votel.vs.ch/sites/votel/FR/1/mobile_list"; 
					new APIManager(this, "https://votel.vs.ch/sites/votel/" + mLanguage.toUpperCase() + "/1/mobile_list", params);
				}
			} else {
				if(ressource.equals("https://votel.vs.ch/sites/votel/FR/1/mobile_list")) {
					// The mobile_list response gets a politics header with elections and votations
					// entries appended after the fetched items; their titles are what
					// onItemSelected matches later.
					Item politiqueSection = new SectionItem(getResources().getString(R.string.politique));
					Item electionsItem = new MenuItem("0", getResources().getString(R.string.elections), "", "");
					Item votationsItem = new MenuItem("0", getResources().getString(R.string.votations), "", "");
					
					items.add(politiqueSection);
					items.add(electionsItem);
					items.add(votationsItem);
				} else {
					// The archive URLs are compared in current-language form, which is how
					// onItemSelected builds them for the elections and votations lists; those
					// lists hide the subtitle.
					if(ressource.equals("https://votel.vs.ch/sites/votel/" + mLanguage.toUpperCase() + "/1/mobile_archive/1_2_3_4") ||
							ressource.equals("https://votel.vs.ch/sites/votel/" + mLanguage.toUpperCase() + "/1/mobile_archive/5")) {
						mAdapter.displaySubtitle(false);
					} else if (mSection.equals("LEGISLATION") && items.isEmpty()) {
						items.add(new SectionItem(getResources().getString(R.string.no_result)));
					}
				}
				
				mAdapter.setItems(items);
				mAdapter.notifyDataSetChanged();
				
				displayLoadingView(View.GONE);
			}
		}
	}
	
	@Override
	public void onAPIManagerResponseReady(int requestId, String xmlString) {
		// String responses are only logged and change nothing on screen.
		Log.i(LOG_TAG, xmlString);
	}

	@Override
	public void onItemSelected(Item anItem) {
		// Taps on section rows are ignored.
		if(!anItem.isSection()) {
			MenuItem item = (MenuItem)anItem;
			Intent intent = null;
	
			// These checks are separate ifs, but mSection matches at most one of them, so at most
			// one block sets the intent.
			if(mSection.equals("FLICKR_SECTION")) {
				Log.i(LOG_TAG, "section FLICKR");
				intent = new Intent(this, WebActivity_.class);
				String url = item.getUrl();
				intent.putExtra("url", url);
				intent.putExtra("title_fr", item.getTitle());
				intent.putExtra("title_de", item.getTitle());
			}
			
			// Agriculture entries are matched by their title in the current language. Child
			// screens get both language titles and a fixed item_id, and the sub-lists reuse the
			// agriculture resource so their response takes the arboriculture or viticulture branch
			// above.
			if(mSection.equals("agriculture")) {
				Log.i(LOG_TAG, "section Agriculture");
				if(item.getTitle().equals(Constants.ARBORICULTURE.get(mLanguage))) {
					intent = new Intent(this, SimpleListActivity_.class);
					intent.putExtra("ressource", "http://www.mobile-vs.ch/agri/sites/agri/");
					intent.putExtra("title_fr", Constants.ARBORICULTURE.get("fr"));
					intent.putExtra("title_de", Constants.ARBORICULTURE.get("de"));
					intent.putExtra("item_id", "Arboriculture");
				} else if(item.getTitle().equals(Constants.VITICULTURE.get(mLanguage))) {
					intent = new Intent(this, SimpleListActivity_.class);
					intent.putExtra("ressource", "http://www.mobile-vs.ch/agri/sites/agri/");
					intent.putExtra("title_fr", Constants.VITICULTURE.get("fr"));
					intent.putExtra("title_de", Constants.VITICULTURE.get("de"));
					intent.putExtra("item_id", "Viticulture");
				} else if(item.getTitle().equals(Constants.POMME_POIRE.get(mLanguage))) {
					intent = new Intent(this, TabPagerActivity_.class);
					intent.putExtra("ressource", "http://www.mobile-vs.ch/agri/sites/agri/");
					intent.putExtra("title_fr", Constants.POMME_POIRE.get("fr"));
					intent.putExtra("title_de", Constants.POMME_POIRE.get("de"));
					intent.putExtra("item_id", "Pomme / Poire");
				} else if(item.getTitle().equals(Constants.ABRICOTS.get(mLanguage))) {
					intent = new Intent(this, TabPagerActivity_.class);
					intent.putExtra("ressource", "http://www.mobile-vs.ch/agri/sites/agri/");
					intent.putExtra("title_fr", Constants.ABRICOTS.get("fr"));
					intent.putExtra("title_de", Constants.ABRICOTS.get("de"));
					intent.putExtra("item_id", "Abricots");
				} else if(item.getTitle().equals(Constants.RESULTATS_DETAIL.get(mLanguage))) {
					intent = new Intent(this, TabPagerActivity_.class);
					intent.putExtra("ressource", "http://www.mobile-vs.ch/agri/sites/agri/");
					intent.putExtra("title_fr", Constants.RESULTATS_DETAIL.get("fr"));
					intent.putExtra("title_de", Constants.RESULTATS_DETAIL.get("de"));
					intent.putExtra("item_id", "Les résultats en détail");
				} else if(item.getTitle().equals(Constants.TOUTES_ACTUALITE.get(mLanguage))) {
					intent = new Intent(this, SimpleListActivity_.class);
					intent.putExtra("ressource", item.getUrl());
					intent.putExtra("title_fr", Constants.TOUTES_ACTUALITE.get("fr"));
					intent.putExtra("title_de", Constants.TOUTES_ACTUALITE.get("de"));
					intent.putExtra("item_id", "Toutes les actualités");
				} else if (!item.getTitle().equals("")) {
					intent = new Intent(this, WebActivity_.class);
					String url = item.getUrl();
					intent.putExtra("url", url);
					intent.putExtra("title_fr", item.getTitle());
					intent.putExtra("title_de", item.getTitle());
				}
			}
			
			// In the political menu, elections and votations open archive lists in the current
			// language, and any other entry opens the tab pager keyed by the item's id.
			if(mSection.equals("https://votel.vs.ch/sites/votel/FR/1/mobile_list")) {
				Log.i(LOG_TAG, "section POLITIQUE");
				if(item.getTitle().equals(getResources().getString(R.string.elections))) {
					Log.i(LOG_TAG, "menu ELECTIONS");
					intent = new Intent(this, SimpleListActivity_.class);
					intent.putExtra("ressource", "https://votel.vs.ch/sites/votel/" + mLanguage.toUpperCase() + "/1/mobile_archive/1_2_3_4");
					intent.putExtra("title_fr", "Historique des élections");
					intent.putExtra("title_de", "Frühere Wahlresultate");
				} else if(item.getTitle().equals(getResources().getString(R.string.votations))) {
					Log.i(LOG_TAG, "menu VOTATIONS");
					intent = new Intent(this, SimpleListActivity_.class);
					intent.putExtra("ressource", "https://votel.vs.ch/sites/votel/" + mLanguage.toUpperCase() + "/1/mobile_archive/5");
					intent.putExtra("title_fr", "Historique des votations");
					intent.putExtra("title_de", "Frühere Abstimmungsresultate");
				} else {
					Log.i(LOG_TAG, "ressource POLITIQUE");
					intent = new Intent(this, TabPagerActivity_.class);
					intent.putExtra("ressource", "https://votel.vs.ch/sites/votel/FR/1/mobile_list");
					intent.putExtra("item_id", item.getId());
					intent.putExtra("title_fr", item.getTitle());
					intent.putExtra("title_de", item.getTitle());
				}
			}
			
			// From the category list, the tapped entry's id becomes comrefID for the catdetail
			// list, together with the current categoryID. Entries of the detail, district, commune
			// and HTML lists open their URL in the web view.
			if(mSection.equals("creche")) {
				Log.i(LOG_TAG, "section CRECHE");
				if(ressource.equals("http://www.vs.ch/Public/public_sta/commune_list.xml.asp?category=1")) {
					Log.i(LOG_TAG, "ressource CRECHE_CATEGORY");
					intent = new Intent(this, SimpleListActivity_.class);
					intent.putExtra("ressource", "http://www.vs.ch/Public/public_sta/list.xml.asp?catdetail=1");
					intent.putExtra("categoryID", categoryID);
					intent.putExtra("comrefID", item.getId());
					intent.putExtra("title_fr", item.getTitle());
					intent.putExtra("title_de", item.getTitle());
				} else if(ressource.equals("http://www.vs.ch/Public/public_sta/list.xml.asp?catdetail=1") || 
						ressource.equals("http://www.vs.ch/Public/public_sta/list.xml.asp?district=1") || 
						ressource.equals("http://www.vs.ch/Public/public_sta/list.xml.asp?commune=1") || 
						ressource.equals("http://www.vs.ch/Public/public_sta/sta_detail.mobile.html.asp")){
					Log.i(LOG_TAG, "ressource CRECHE HTML");
					intent = new Intent(this, WebActivity_.class);
					String url = item.getUrl();
					intent.putExtra("url", url);
					intent.putExtra("title_fr", item.getTitle());
					intent.putExtra("title_de", item.getTitle());
				}
			}
			
			// Every legislation result opens its URL in the web view, titled with the entry's
			// title in both languages.
			if(mSection.equals("LEGISLATION")) {
				intent = new Intent(this, WebActivity_.class);
				String url = item.getUrl();
				intent.putExtra("url", url);
				intent.putExtra("title_fr", item.getTitle());
				intent.putExtra("title_de", item.getTitle());
			}
			
			// Items without a destination (e.g. an empty title) open nothing
			if(intent == null) return;
			
			// The section is passed on so that the child screen takes the same section-specific
			// branches in onResume and onItemSelected.
			intent.putExtra("section", mSection);
			startActivity(intent);
		}
	}
}
