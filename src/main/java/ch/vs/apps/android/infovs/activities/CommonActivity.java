/*
 * Provides a shared context menu for the app's activities, inflated in French or German according
 * to Constants.language. Selecting an item does one of four things. It stores a new language and
 * restarts the current activity, or opens an in-app section by starting SimpleListActivity_ or
 * TabPagerActivity_ with a common set of extras. It can also launch an external app, offering the
 * store when that app is absent, or open a video channel in the browser. The menu appears only for
 * views that subclasses register for context menus.
 */
package ch.vs.apps.android.infovs.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import ch.vs.apps.android.infovs.R;
import ch.vs.apps.android.infovs.application.Constants;

import com.googlecode.androidannotations.annotations.EActivity;

import java.util.Locale;

@EActivity
public abstract class CommonActivity extends FragmentActivity {

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		// Only the exact value "fr" selects the French menu; every other value gets the German
		// one.
		if(Constants.language(this).equals("fr"))
			inflater.inflate(R.menu.options_menu_fr, menu);
		else
			inflater.inflate(R.menu.options_menu_de, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	 
	    switch (item.getItemId()) {

	    case R.id.menu_french:
            // The same two steps run for French and for German. First "language" is committed to
            // the private prefFile. Then Constants.language is read back, so the locale applied to
            // the resources is whatever that method reports after the commit.
            SharedPreferences prefsPrivate =
            	this.getSharedPreferences("prefFile", Context.MODE_PRIVATE);
            
            SharedPreferences.Editor e = prefsPrivate.edit();
            e.putString("language", "fr");
            e.commit();

            String languageToLoad  = Constants.language(this);
            Locale locale = new Locale(languageToLoad); 
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // updateConfiguration changes the base context's resources in place. That is why the
            // activity is finished and restarted with its own intent right after, so its views are
            // rebuilt in the new locale.
            getBaseContext().getResources().updateConfiguration(config, 
                    getBaseContext().getResources().getDisplayMetrics());
            
			finish();
			startActivity(getIntent());
			break;
		
	    case R.id.menu_german:
            SharedPreferences prefsPrivate1 =
            	this.getSharedPreferences("prefFile", Context.MODE_PRIVATE);
            
            SharedPreferences.Editor e1 = prefsPrivate1.edit();
            e1.putString("language", "de");
            e1.commit();

            String languageToLoad1  = Constants.language(this); 
            Locale locale1 = new Locale(languageToLoad1); 
            Locale.setDefault(locale1);
            Configuration config1 = new Configuration();
            config1.locale = locale1;
            getBaseContext().getResources().updateConfiguration(config1, 
                    getBaseContext().getResources().getDisplayMetrics());
			finish();
			startActivity(getIntent());
			break;
	    case R.id.menu_politique:
            // Sections are described by extras that the target activity reads: "ressource" and
            // "section" give the data sources, title_fr and title_de give the title for each
            // language, and firstLevel marks a top-level entry. CLEAR_TOP removes activities
            // stacked above an existing instance of the target.
            Intent myIntentPolitique = new Intent(this, SimpleListActivity_.class);
            myIntentPolitique.putExtra("ressource", "https://votel.vs.ch/sites/votel/FR/1/mobile_init");
            myIntentPolitique.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntentPolitique.putExtra("section", "https://votel.vs.ch/sites/votel/FR/1/mobile_list");
            myIntentPolitique.putExtra("title_fr", "En cours");
            myIntentPolitique.putExtra("title_de", "Laufende");
            myIntentPolitique.putExtra("firstLevel", true);
            startActivity(myIntentPolitique);
            break;
	    case R.id.menu_creche:
            Intent myIntentCreche = new Intent(this, TabPagerActivity_.class);
            myIntentCreche.putExtra("ressource", "creche");
            myIntentCreche.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntentCreche.putExtra("section", "creche");
            // Index 3 requires both CRECHE_MENUS arrays to have at least four entries, or an
            // ArrayIndexOutOfBoundsException is thrown here.
            myIntentCreche.putExtra("title_fr", Constants.CRECHE_MENUS_FR[3]);
            myIntentCreche.putExtra("title_de", Constants.CRECHE_MENUS_DE[3]);
            myIntentCreche.putExtra("firstLevel", true);
            startActivity(myIntentCreche);
            break;
	    case R.id.menu_agenda:
            Intent myIntentAgenda = new Intent(this, TabPagerActivity_.class);
            myIntentAgenda.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Unlike the other TabPagerActivity_ entries, no "ressource" extra is put here, only
            // the "agenda" section.
            myIntentAgenda.putExtra("section", "agenda");
            myIntentAgenda.putExtra("title_fr", "Agenda");
            myIntentAgenda.putExtra("title_de", "Agenda");
            myIntentAgenda.putExtra("firstLevel", true);
            startActivity(myIntentAgenda);
            break;
		    
	    case R.id.menu_carpostaux:
	        boolean isInstalled = true;

	        try {
	        	String mainActivity = "";
	        	
	            // When the package has no launch intent, mainActivity stays empty and the
	            // component cannot be resolved. startActivity then throws
	            // ActivityNotFoundException, and that is how the missing app is detected.
	            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("ch.glue.android.mezi.postauto.wallis");
	            if (launchIntent != null && launchIntent.getComponent() != null) {
	                mainActivity = launchIntent.getComponent().getClassName();
	            }
	             Intent intent = new Intent(Intent.ACTION_MAIN);
	             intent.addCategory(Intent.CATEGORY_LAUNCHER);
	             intent.setComponent(new ComponentName("ch.glue.android.mezi.postauto.wallis", mainActivity));
	             // NEW_TASK starts the external app in its own task rather than on top of this
	             // activity's stack.
	             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	             startActivity(intent);
	        } catch (ActivityNotFoundException e2) {
	            isInstalled = false;
	        }
	        
	        // Only when the launch failed is a yes/no dialog shown offering to get the app from
	        // the store.
	        if(!isInstalled) {
	            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    switch (which){
	                    case DialogInterface.BUTTON_POSITIVE:

	                    	// The market: address needs a store app to handle it; without one, the
	                    	// web address of the same store page is opened instead.
	                    	try{
	                        startActivity(new Intent(Intent.ACTION_VIEW, 
	                                Uri.parse("market://details?id=ch.glue.android.mezi.postauto.wallis")));
	                    	}catch (ActivityNotFoundException anfe2) {
	                    	    startActivity(new Intent(Intent.ACTION_VIEW, 
	                    	            Uri.parse("http://play.google.com/store/apps/details?id=ch.glue.android.mezi.postauto.wallis")));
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
                
		    	// The dialog's message and button labels come from the French or German string
		    	// resources, matching the menu's language choice.
		    	if(Constants.language(this).equals("fr")){
		    		m = res.getString(R.string.playstore_fr);
		    		y = res.getString(R.string.yes_fr);
		    		n = res.getString(R.string.no_fr);
		    	}else{
		    		m = res.getString(R.string.playstore_de);
		    		y = res.getString(R.string.yes_de);
		    		n = res.getString(R.string.no_de);
		    	}
		 

	            AlertDialog.Builder builderPlayStore = new AlertDialog.Builder(this);
	            builderPlayStore.setMessage(m).setPositiveButton(y, dialogClickListener)
	                .setNegativeButton(n, dialogClickListener).show();
	        }

	        
	    	
	    	break;

	    	//le canton en image
	    	
	    case R.id.menu_tv:
	    	String url = "http://www.youtube.com/user/cantonduvalais/videos?view=0";
	    	
	    	// The French channel is the default, and only "de" switches to the German one.
	    	if(Constants.language(this).equals("de"))
	    		url = "http://www.youtube.com/user/kantonwallis/videos?view=0";
	    	
	    	Intent i = new Intent(Intent.ACTION_VIEW);
	    	i.setData(Uri.parse(url));
	    	startActivity(i);
	    	break;

	    case R.id.menu_news:
	        String newsUrl = "https://www.vs.ch/web/thm-services/list?p_p_id=mobilelist_WAR_mobilelistportlet&p_p_lifecycle=2&p_p_resource_id=1";
	        Intent intentNews = new Intent(this, TabPagerActivity_.class);
	        intentNews.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intentNews.putExtra("ressource", newsUrl);
	        intentNews.putExtra("section", "NEWSSECTION");
	        intentNews.putExtra("title_fr", "News");
	        intentNews.putExtra("title_de", "News");
	        intentNews.putExtra("firstLevel", true);
	        startActivity(intentNews);
	    	break;
	 
	    default:
	        // Unknown item ids return false so other handlers can process them; handled items
	        // break out of the switch and return the result of the superclass call below.
	        return false;
	    }

	    return super.onContextItemSelected(item);
	}
	
}
