/*
 * Shows a list of five tax calculator choices and opens the matching calculator screen when one is
 * picked. `init()` runs once the views are bound. It sets up the header buttons and title from the
 * extras, attaches a `MenuListFragment` with a `MenuListAdapter`, and fills `mItems` from string
 * resources. `onItemSelected` maps the chosen item's position in `mItems` to a target activity.
 * The order in which `init()` adds items must therefore stay in step with the index checks there.
 */
package ch.vs.apps.android.infovs.activities.Taxes;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.vs.apps.android.infovs.R;
import ch.vs.apps.android.infovs.activities.CommonActivity;
import ch.vs.apps.android.infovs.activities.HomeActivity;
import ch.vs.apps.android.infovs.adapter.MenuListAdapter;
import ch.vs.apps.android.infovs.application.Constants;
import ch.vs.apps.android.infovs.fragments.MenuListFragment;
import ch.vs.apps.android.infovs.model.Item;
import ch.vs.apps.android.infovs.model.MenuItem;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.AnimationRes;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.activity_simple_list)
@NoTitle
public class TaxCalculatoreListActivity extends CommonActivity implements MenuListFragment.OnItemSelectedListener  {

    private static final String LOG_TAG = "TaxCalculatoreListActivity";

    @ViewById
    TextView barTextView;
    @ViewById
    ImageButton languageButton;
    @ViewById
    ImageButton homeButton;
    @ViewById
    ImageButton backButton;

    @Extra
    String title_de;
    @Extra
    String title_fr;
    @Extra
    String districtID;
    @Extra
    String comrefID;
    @Extra
    String section;
    @Extra
    String categoryID;
    @Extra
    String ressource;
    @Extra
    Boolean firstLevel;

    @ViewById
    RelativeLayout loadingLayout;
    @ViewById
    TextView loadingTextView;
    @ViewById
    TextView errorTextView;
    @ViewById
    ImageButton refreshButton;
    @ViewById
    ProgressBar progressBar;
    @AnimationRes
    Animation fadeIn;

    private MenuListAdapter mAdapter;
    private String mLanguage;

    List<Item> mItems;

    /**
     * Marked to run on the UI thread, so callers on other threads can use it to show or hide the
     * loading overlay.
     */
    @UiThread
    void displayLoadingView(int visibility) {
        loadingLayout.setVisibility(visibility);
    }

    @AfterViews
    protected void init() {

        languageButton.setVisibility(View.VISIBLE);
        // The menu is registered, opened and unregistered within a single tap. A long press on the
        // button therefore never opens it, and it shows only on a normal click.
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                registerForContextMenu(v);
                v.setLongClickable(false);
                openContextMenu(v);
                unregisterForContextMenu(v);
            }
        });

        // A missing `firstLevel` extra counts as false. At the top level the home button is
        // hidden; otherwise it is shown.
        firstLevel = (firstLevel != null ? firstLevel : false);
        if (firstLevel) {
            homeButton.setVisibility(View.GONE);
        } else {
            homeButton.setVisibility(View.VISIBLE);
        }
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(TaxCalculatoreListActivity.this, HomeActivity.class);
                // `CLEAR_TOP` reuses a `HomeActivity` already in the task and removes the
                // activities above it, instead of stacking a new home screen.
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

        FragmentManager fm = getSupportFragmentManager();
        MenuListFragment itemList = new MenuListFragment();

        fm.beginTransaction()
                .add(R.id.list, itemList)
                .commit();

        // The adapter is created empty and set on the fragment before any items exist. Its items
        // are supplied at the end of `init()`.
        mAdapter = new MenuListAdapter(this, null);
        itemList.setListAdapter(mAdapter);

        mLanguage = Constants.language(this);

        // Only "fr" picks the French title. Any other language value falls back to the German
        // title.
        if (mLanguage.equals("fr"))
        {
            barTextView.setText(title_fr);
            Log.i(LOG_TAG, title_fr);
        }
        else {
            barTextView.setText(title_de);
        }

        // Position in this list is what `onItemSelected` keys on: 0 private, 1 moral, 2 capital, 3
        // lottery, 4 expenditure. Inserting or reordering an item here shifts every later index,
        // so the mapping there has to change with it.
        mItems =  new ArrayList<Item>();
        Resources r = getResources();
        mItems.add(new MenuItem(null, r.getString(R.string.tax_prive), null, null, null, null, null, null));
        mItems.add(new MenuItem(null, r.getString(R.string.tax_moral), null, null, null, null, null, null));
        mItems.add(new MenuItem(null, r.getString(R.string.tax_capital), null, null, null, null, null, null));
        mItems.add(new MenuItem(null, r.getString(R.string.tax_loterie), null, null, null, null, null, null));
        mItems.add(new MenuItem(null, r.getString(R.string.tax_depense), null, null, null, null, null, null));

        mAdapter.setItems(mItems);
        mAdapter.displaySubtitle(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The same menu resource is inflated for every view registered for a context menu. Here that
     * is only the language button.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu_fr, menu);
    }

    /**
     * Looks up the picked item in `mItems` with `indexOf`, which compares with `equals`, and
     * launches the activity for that slot. Each branch sets both titles. For example, picking the
     * fifth entry gives index 4, which opens `TaxCalculatorSDActivity_` with title_fr "Sur la
     * dépense".
     */
    @Override
    public void onItemSelected(Item anItem) {

        Intent intent = null;

        int index = mItems.indexOf(anItem);

        if (index == 0) {

            intent = new Intent(this, TaxCalculatorPPActivity_.class);
            intent.putExtra("title_fr", "Personnes privées");
            intent.putExtra("title_de", "DE Personnes privées");

        } else if (index == 1) {

            intent = new Intent(this, TaxCalculatorPMActivity_.class);
            intent.putExtra("title_fr", "Personnes morales");
            intent.putExtra("title_de", "DE Personnes morales");

        } else if (index == 2) {

            intent = new Intent(this, TaxCalculatorPCActivity_.class);
            intent.putExtra("title_fr", "Prestation capital");
            intent.putExtra("title_de", "DE Prestation capital");

        } else if (index == 3) {

            intent = new Intent(this, TaxCalculatorGLActivity_.class);
            intent.putExtra("title_fr", "Gain loterie");
            intent.putExtra("title_de", "DE Gain loterie");

        } else if (index == 4) {

            intent = new Intent(this, TaxCalculatorSDActivity_.class);
            intent.putExtra("title_fr", "Sur la dépense");
            intent.putExtra("title_de", "DE");
        }

        // Every target is opened with `firstLevel` set to false, marking it as a screen below this
        // one.
        intent.putExtra("firstLevel", false);
        startActivity(intent);
    }
}
