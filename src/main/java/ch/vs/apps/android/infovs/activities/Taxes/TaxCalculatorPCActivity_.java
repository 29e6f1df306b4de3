/*
 * Wires TaxCalculatorPCActivity to its launch extras and layout by subclassing it and hooking the
 * activity lifecycle. onCreate runs init_ (extra injection and a window-feature request) before
 * super.onCreate, then setContentView, whose overrides look up every view by id into the inherited
 * fields and finally call the inherited init(). setIntent re-injects extras, and
 * displayLoadingView is re-posted through a Handler so the parent's version runs on the handler's
 * thread. The nested IntentBuilder_ writes the same extra keys that injectExtras_ reads, so
 * intents it builds feed the fields directly.
 */
package ch.vs.apps.android.infovs.activities.Taxes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.vs.apps.android.infovs.R;

import com.googlecode.androidannotations.api.SdkVersionHelper;

/**
 * Final subclass that adds no UI state of its own; every field it assigns is inherited, and the
 * parent's logic runs in the inherited init() once views are bound.
 */
public final class TaxCalculatorPCActivity_
    extends TaxCalculatorPCActivity
{

    /**
     * Created during construction with no explicit Looper, so it is bound to the thread that
     * builds the activity; runnables posted here run on that thread's queue.
     */
    private android.os.Handler handler_ = new android.os.Handler();

    /**
     * Order matters: extras must be in the fields and the window feature requested before
     * super.onCreate and before any content is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // This call goes through the override below, so it triggers view lookup and then init();
        // by the time onCreate returns, all view fields are bound.
        setContentView(R.layout.activity_tax_calculator_pc);
    }

    /**
     * Runs before super.onCreate, so fields such as comrefID or section are already set when the
     * parent's onCreate and init() read them.
     */
    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        // requestWindowFeature must be called before content is added to the window, which is why
        // it sits here rather than after setContentView.
        requestWindowFeature(1);
    }

    /**
     * Rebinds every view field from whatever layout is current and then calls init(). Each
     * findViewById returns null for an id absent from that layout, and a view of a different type
     * than the field makes the cast throw ClassCastException.
     */
    private void afterSetContentView_() {
        // Fields are assigned in no particular grouping; the only ordering that matters is that
        // all of them are set before init() runs at the end.
        age2Layout = (LinearLayout) findViewById(R.id.age2Layout);
        capitalTextView = (TextView) findViewById(R.id.capitalTextView);
        capital2TextView = (TextView) findViewById(R.id.capital2TextView);
        age2TextView = (TextView) findViewById(R.id.age2TextView);
        sexeTextView = (TextView) findViewById(R.id.sexeTextView);
        capital2Layout = (LinearLayout) findViewById(R.id.capital2Layout);
        sCapital2TextView = (TextView) findViewById(R.id.sCapital2TextView);
        ageLayout = (LinearLayout) findViewById(R.id.ageLayout);
        capitalLayout = (LinearLayout) findViewById(R.id.capitalLayout);
        sexe2TextView = (TextView) findViewById(R.id.sexe2TextView);
        sexeLayout = (LinearLayout) findViewById(R.id.sexeLayout);
        sCapitalTextView = (TextView) findViewById(R.id.sCapitalTextView);
        ageTextView = (TextView) findViewById(R.id.ageTextView);
        sCommuneTextView = (TextView) findViewById(R.id.sCommuneTextView);
        sexe2Layout = (LinearLayout) findViewById(R.id.sexe2Layout);
        row9 = (LinearLayout) findViewById(R.id.row9);
        impotCommune5 = (TextView) findViewById(R.id.impotCommune5);
        result23 = (TextView) findViewById(R.id.result23);
        maritalStatusLayout = (LinearLayout) findViewById(R.id.maritalStatusLayout);
        impotCommune1 = (TextView) findViewById(R.id.impotCommune1);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        indigeneLayout = (LinearLayout) findViewById(R.id.indigeneLayout);
        title7 = (TextView) findViewById(R.id.title7);
        result21 = (TextView) findViewById(R.id.result21);
        result25 = (TextView) findViewById(R.id.result25);
        rowE7 = (LinearLayout) findViewById(R.id.rowE7);
        revenuDEtConfederationLinearLayout = (LinearLayout) findViewById(R.id.revenuDEtConfederationLinearLayout);
        titleE1 = (TextView) findViewById(R.id.titleE1);
        sFortuneDetCantonCommuneTextView = (TextView) findViewById(R.id.sFortuneDetCantonCommuneTextView);
        row1 = (LinearLayout) findViewById(R.id.row1);
        title6 = (TextView) findViewById(R.id.title6);
        result28 = (TextView) findViewById(R.id.result28);
        result11 = (TextView) findViewById(R.id.result11);
        total4 = (TextView) findViewById(R.id.total4);
        result14 = (TextView) findViewById(R.id.result14);
        result26 = (TextView) findViewById(R.id.result26);
        impotCanton2 = (TextView) findViewById(R.id.impotCanton2);
        title2 = (TextView) findViewById(R.id.title2);
        total3 = (TextView) findViewById(R.id.total3);
        result12 = (TextView) findViewById(R.id.result12);
        result22 = (TextView) findViewById(R.id.result22);
        impotCommune2 = (TextView) findViewById(R.id.impotCommune2);
        title5 = (TextView) findViewById(R.id.title5);
        total2 = (TextView) findViewById(R.id.total2);
        revenuDetConfederationTextView = (EditText) findViewById(R.id.revenuDetConfederationTextView);
        row2 = (LinearLayout) findViewById(R.id.row2);
        rowE2 = (LinearLayout) findViewById(R.id.rowE2);
        impotCanton5 = (TextView) findViewById(R.id.impotCanton5);
        result121 = (TextView) findViewById(R.id.result121);
        maritalStatusTextView = (TextView) findViewById(R.id.maritalStatusTextView);
        impotCanton3 = (TextView) findViewById(R.id.impotCanton3);
        locationLayout = (LinearLayout) findViewById(R.id.locationLayout);
        total1 = (TextView) findViewById(R.id.total1);
        fortuneCantonCommuneTextView = (EditText) findViewById(R.id.fortuneCantonCommuneTextView);
        impotCanton4 = (TextView) findViewById(R.id.impotCanton4);
        impotCommune6 = (TextView) findViewById(R.id.impotCommune6);
        impotCanton6 = (TextView) findViewById(R.id.impotCanton6);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        sRevenuConfederationTextView = (TextView) findViewById(R.id.sRevenuConfederationTextView);
        yearLayout = (LinearLayout) findViewById(R.id.yearLayout);
        result231 = (TextView) findViewById(R.id.result231);
        indigeneTextView = (TextView) findViewById(R.id.indigeneTextView);
        titleE4 = (TextView) findViewById(R.id.titleE4);
        result171 = (TextView) findViewById(R.id.result171);
        indexTextView = (TextView) findViewById(R.id.indexTextView);
        result181 = (TextView) findViewById(R.id.result181);
        impotCommune3 = (TextView) findViewById(R.id.impotCommune3);
        sRevenuDetConfederationTextView = (TextView) findViewById(R.id.sRevenuDetConfederationTextView);
        rowE5 = (LinearLayout) findViewById(R.id.rowE5);
        titleE3 = (TextView) findViewById(R.id.titleE3);
        row13 = (LinearLayout) findViewById(R.id.row13);
        result271 = (TextView) findViewById(R.id.result271);
        row8 = (LinearLayout) findViewById(R.id.row8);
        result17 = (TextView) findViewById(R.id.result17);
        editLayout = (LinearLayout) findViewById(R.id.editLayout);
        revenuDetCantonCommunLinearLayout = (LinearLayout) findViewById(R.id.revenuDetCantonCommunLinearLayout);
        impotCommune4 = (TextView) findViewById(R.id.impotCommune4);
        coefTextView = (TextView) findViewById(R.id.coefTextView);
        impotConfederation1 = (TextView) findViewById(R.id.impotConfederation1);
        sRevenuDEtConfederationLinearLayout = (LinearLayout) findViewById(R.id.sRevenuDEtConfederationLinearLayout);
        row14 = (LinearLayout) findViewById(R.id.row14);
        sRevenuDetCantonCommunLinearLayout = (LinearLayout) findViewById(R.id.sRevenuDetCantonCommunLinearLayout);
        impotCanton1 = (TextView) findViewById(R.id.impotCanton1);
        sRevenuDetCantonCommuneTextView = (TextView) findViewById(R.id.sRevenuDetCantonCommuneTextView);
        result24 = (TextView) findViewById(R.id.result24);
        revenuDetCantonCommuneTextView = (EditText) findViewById(R.id.revenuDetCantonCommuneTextView);
        row7 = (LinearLayout) findViewById(R.id.row7);
        row3 = (LinearLayout) findViewById(R.id.row3);
        sFortuneDetCantonCommuneLinearLayout = (LinearLayout) findViewById(R.id.sFortuneDetCantonCommuneLinearLayout);
        childLayout = (LinearLayout) findViewById(R.id.childLayout);
        result13 = (TextView) findViewById(R.id.result13);
        result15 = (TextView) findViewById(R.id.result15);
        fortuneDetCantonCommuneLinearLayout = (LinearLayout) findViewById(R.id.fortuneDetCantonCommuneLinearLayout);
        result31 = (TextView) findViewById(R.id.result31);
        title1 = (TextView) findViewById(R.id.title1);
        title3 = (TextView) findViewById(R.id.title3);
        row15 = (LinearLayout) findViewById(R.id.row15);
        fortuneDetCantonCommuneTextView = (EditText) findViewById(R.id.fortuneDetCantonCommuneTextView);
        result161 = (TextView) findViewById(R.id.result161);
        result241 = (TextView) findViewById(R.id.result241);
        rowE4 = (LinearLayout) findViewById(R.id.rowE4);
        rowE6 = (LinearLayout) findViewById(R.id.rowE6);
        backButton = ((ImageButton) findViewById(R.id.backButton));
        communeTextView = (TextView) findViewById(R.id.communeTextView);
        result221 = (TextView) findViewById(R.id.result221);
        progressBar = ((ProgressBar) findViewById(R.id.progressBar));
        languageButton = ((ImageButton) findViewById(R.id.languageButton));
        loadingTextView = (TextView) findViewById(R.id.loadingTextView);
        errorTextView = (TextView) findViewById(R.id.errorTextView);
        rowE1 = (LinearLayout) findViewById(R.id.rowE1);
        rowE3 = (LinearLayout) findViewById(R.id.rowE3);
        rowE8 = (LinearLayout) findViewById(R.id.rowE8);
        homeButton = ((ImageButton) findViewById(R.id.homeButton));
        result261 = (TextView) findViewById(R.id.result261);
        row10 = (LinearLayout) findViewById(R.id.row10);
        titleE2 = (TextView) findViewById(R.id.titleE2);
        yearTextView = (TextView) findViewById(R.id.yearTextView);
        sRevenuCantonCommuneTextView = (TextView) findViewById(R.id.sRevenuCantonCommuneTextView);
        result131 = (TextView) findViewById(R.id.result131);
        result27 = (TextView) findViewById(R.id.result27);
        calculateLayout = (LinearLayout) findViewById(R.id.calculateLayout);
        impotConfederation6 = (TextView) findViewById(R.id.impotConfederation6);
        impotConfederation3 = (TextView) findViewById(R.id.impotConfederation3);
        childTextView = (TextView) findViewById(R.id.childTextView);
        revenuCantonCommuneTextView = (EditText) findViewById(R.id.revenuCantonCommuneTextView);
        result251 = (TextView) findViewById(R.id.result251);
        refreshButton = ((ImageButton) findViewById(R.id.refreshButton));
        result38 = (TextView) findViewById(R.id.result38);
        row12 = (LinearLayout) findViewById(R.id.row12);
        row11 = (LinearLayout) findViewById(R.id.row11);
        row4 = (LinearLayout) findViewById(R.id.row4);
        result111 = (TextView) findViewById(R.id.result111);
        result16 = (TextView) findViewById(R.id.result16);
        sFortuneCantonCommuneTextView = (TextView) findViewById(R.id.sFortuneCantonCommuneTextView);
        revenuConfederationTextView = (EditText) findViewById(R.id.revenuConfederationTextView);
        result211 = (TextView) findViewById(R.id.result211);
        row5 = (LinearLayout) findViewById(R.id.row5);
        barTextView = (TextView) findViewById(R.id.barTextView);
        result18 = (TextView) findViewById(R.id.result18);
        title4 = (TextView) findViewById(R.id.title4);
        row6 = (LinearLayout) findViewById(R.id.row6);
        result141 = (TextView) findViewById(R.id.result141);
        result281 = (TextView) findViewById(R.id.result281);
        result151 = (TextView) findViewById(R.id.result151);
        // Runs on every setContentView, after all fields are assigned.
        init();
    }

    /**
     * Each of the three setContentView overloads calls super first, so the views exist in the
     * window before afterSetContentView_ looks them up.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    /**
     * Same hook for the view-with-params overload; an explicit View still has its ids searched, so
     * fields bind only if that view tree contains them.
     */
    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    /**
     * Same hook for the plain-view overload; init() is rerun on every content change, not just the
     * first.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    /**
     * Entry point for callers: TaxCalculatorPCActivity_.intent(ctx).comrefID(id).start() builds an
     * explicit intent for this class with the named extras.
     */
    public static TaxCalculatorPCActivity_.IntentBuilder_ intent(Context context) {
        return new TaxCalculatorPCActivity_.IntentBuilder_(context);
    }

    /**
     * Unchecked generic cast: because of erasure nothing is checked inside this method; the cast
     * happens where the result is assigned to a typed field, which is why that ClassCastException
     * lands in each caller's try block.
     */
    private <T> T cast_(Object object) {
        return ((T) object);
    }

    /**
     * Copies nine known extras into inherited fields. A key that is absent leaves the field
     * untouched, so after setIntent a field keeps its earlier value unless the new intent carries
     * that key.
     */
    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        // An intent with no extras at all skips injection entirely and every field keeps its
        // current value.
        if (extras_!= null) {
            // containsKey is true even for a key stored with a null value, in which case the field
            // is set to null rather than left alone.
            if (extras_.containsKey("title_de")) {
                try {
                    title_de = cast_(extras_.get("title_de"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPCActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("ressource")) {
                try {
                    ressource = cast_(extras_.get("ressource"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPCActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("comrefID")) {
                try {
                    comrefID = cast_(extras_.get("comrefID"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPCActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("title_fr")) {
                try {
                    title_fr = cast_(extras_.get("title_fr"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPCActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("firstLevel")) {
                try {
                    firstLevel = cast_(extras_.get("firstLevel"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPCActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("categoryID")) {
                try {
                    categoryID = cast_(extras_.get("categoryID"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPCActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("section")) {
                try {
                    section = cast_(extras_.get("section"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPCActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("districtID")) {
                try {
                    districtID = cast_(extras_.get("districtID"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPCActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            // fromWebView and firstLevel are read as Boolean objects, matching how IntentBuilder_
            // stores them.
            if (extras_.containsKey("fromWebView")) {
                try {
                    fromWebView = cast_(extras_.get("fromWebView"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPCActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    /**
     * Keeps the fields in step with the activity's current intent; the view bindings and init()
     * are not rerun here.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Returns at once without touching any view; the parent's logic runs later on the handler's
     * thread, so this can be called from a background thread. Two calls in a row apply in the
     * order posted.
     */
    @Override
    public void displayLoadingView(final int visibility) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // Qualified super call reaches the parent's implementation; calling
                    // displayLoadingView(visibility) here would re-enter this override and post
                    // again indefinitely.
                    TaxCalculatorPCActivity_.super.displayLoadingView(visibility);
                } catch (RuntimeException e) {
                    Log.e("TaxCalculatorPCActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * On platforms before API level 5 the framework does not route the back key to onBackPressed,
     * so the first, non-repeated back press is forwarded here by hand.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (SdkVersionHelper.getSdkInt()< 5) {
            // getRepeatCount() == 0 restricts this to the initial key-down, so holding back does
            // not call onBackPressed repeatedly.
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        // The platform's own key handling still runs after the manual forward, on every SDK level.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fluent builder over one Intent: each setter writes an extra and returns this, and get, start
     * or startForResult finish the chain; the builder can be reused, and later setters overwrite
     * earlier values under the same key.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // Explicit component intent, so it always resolves to this subclass rather than to the
            // parent activity.
            intent_ = new Intent(context, TaxCalculatorPCActivity_.class);
        }

        /**
         * Hands out the builder's own Intent, so changes made to the returned object also affect
         * later start calls on this builder.
         */
        public Intent get() {
            return intent_;
        }

        /**
         * Uses setFlags, which replaces any flags set before rather than combining with them;
         * chain a single call with all flags OR-ed together.
         */
        public TaxCalculatorPCActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * Starts from whatever context was given at construction.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Only an Activity can receive a result; for any other context this falls back to a plain
         * start, the request code is dropped and no result callback will arrive.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        /**
         * Each String setter stores its value under the exact key injectExtras_ reads; passing
         * null stores a null extra, which later sets the field to null.
         */
        public TaxCalculatorPCActivity_.IntentBuilder_ title_de(String title_de) {
            intent_.putExtra("title_de", title_de);
            return this;
        }

        public TaxCalculatorPCActivity_.IntentBuilder_ ressource(String ressource) {
            intent_.putExtra("ressource", ressource);
            return this;
        }

        public TaxCalculatorPCActivity_.IntentBuilder_ comrefID(String comrefID) {
            intent_.putExtra("comrefID", comrefID);
            return this;
        }

        public TaxCalculatorPCActivity_.IntentBuilder_ title_fr(String title_fr) {
            intent_.putExtra("title_fr", title_fr);
            return this;
        }

        /**
         * A Boolean argument matches putExtra(String, Serializable) without unboxing, so that
         * overload is chosen; a null value is stored as null instead of throwing on unboxing.
         */
        public TaxCalculatorPCActivity_.IntentBuilder_ firstLevel(Boolean firstLevel) {
            intent_.putExtra("firstLevel", firstLevel);
            return this;
        }

        public TaxCalculatorPCActivity_.IntentBuilder_ categoryID(String categoryID) {
            intent_.putExtra("categoryID", categoryID);
            return this;
        }

        public TaxCalculatorPCActivity_.IntentBuilder_ section(String section) {
            intent_.putExtra("section", section);
            return this;
        }

        public TaxCalculatorPCActivity_.IntentBuilder_ districtID(String districtID) {
            intent_.putExtra("districtID", districtID);
            return this;
        }

        /**
         * Same Serializable overload as firstLevel; injectExtras_ reads it back as a Boolean, so
         * true, false and null all survive the round trip.
         */
        public TaxCalculatorPCActivity_.IntentBuilder_ fromWebView(Boolean fromWebView) {
            intent_.putExtra("fromWebView", fromWebView);
            return this;
        }

    }

}
