/*
 * Sets up TaxCalculatorPMActivity for the Android lifecycle. onCreate first copies intent extras
 * into inherited fields and requests a window feature, then runs the superclass. Setting the
 * layout triggers a lookup of every view into inherited fields, followed by the superclass's
 * init(). Each setContentView overload and setIntent funnel into these same binding and
 * extra-reading steps, and displayLoadingView is deferred through a Handler. The nested
 * IntentBuilder_ writes exactly the extra keys that injectExtras_ reads, so a key renamed in one
 * place must be renamed in the other.
 */
package ch.vs.apps.android.infovs.activities.Taxes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.vs.apps.android.infovs.R;

import com.googlecode.androidannotations.api.SdkVersionHelper;

public final class TaxCalculatorPMActivity_
    extends TaxCalculatorPMActivity
{

    /**
     * Created with the no-argument constructor during construction, so it is bound to the Looper
     * of the thread that builds the activity. That is the main thread when the system launches it,
     * and every runnable posted here runs on that thread.
     */
    private Handler handler_ = new Handler();

    /**
     * The order matters here: extras must already be in the fields and the window feature
     * requested before the superclass's onCreate runs. The platform rejects requestWindowFeature
     * once content has been set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // This resolves to the override below, so the views are bound and init() runs before
        // onCreate returns.
        setContentView(R.layout.activity_tax_calculator_pm);
    }

    /**
     * Called only from onCreate, before super.onCreate, so superclass code that runs in onCreate
     * already sees the injected extras.
     */
    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        requestWindowFeature(1);
    }

    /**
     * Binds each view by ID from the layout that was just set. An ID missing from the current
     * layout leaves its field null, and an element of a different widget type throws
     * ClassCastException here. Because every setContentView overload calls this, setting content a
     * second time binds the views again and also calls init() again.
     */
    private void afterSetContentView_() {
        valeurFiscaleTextView = ((TextView) findViewById(R.id.valeurFiscaleTextView));
        sValeurFiscaleTextView = ((TextView) findViewById(R.id.sValeurFiscaleTextView));
        capitalTextView = ((TextView) findViewById(R.id.capitalTextView));
        sBeneficeNetImposableTextView = ((TextView) findViewById(R.id.sBeneficeNetImposableTextView));
        sCapitalTextView = ((TextView) findViewById(R.id.sCapitalTextView));
        sBeneficeTextView = ((TextView) findViewById(R.id.sBeneficeTextView));
        beneficeTextView = ((TextView) findViewById(R.id.beneficeTextView));
        result261 = ((TextView) findViewById(R.id.result261));
        title1 = ((TextView) findViewById(R.id.title1));
        result26 = ((TextView) findViewById(R.id.result26));
        titleE2 = ((TextView) findViewById(R.id.titleE2));
        result151 = ((TextView) findViewById(R.id.result151));
        impotCommune3 = ((TextView) findViewById(R.id.impotCommune3));
        result121 = ((TextView) findViewById(R.id.result121));
        childLayout = ((LinearLayout) findViewById(R.id.childLayout));
        childTextView = ((TextView) findViewById(R.id.childTextView));
        result22 = ((TextView) findViewById(R.id.result22));
        maritalStatusTextView = ((TextView) findViewById(R.id.maritalStatusTextView));
        rowE5 = ((LinearLayout) findViewById(R.id.rowE5));
        revenuDetCantonCommuneTextView = ((EditText) findViewById(R.id.revenuDetCantonCommuneTextView));
        result18 = ((TextView) findViewById(R.id.result18));
        barTextView = ((TextView) findViewById(R.id.barTextView));
        row5 = ((LinearLayout) findViewById(R.id.row5));
        impotCanton6 = ((TextView) findViewById(R.id.impotCanton6));
        fortuneDetCantonCommuneTextView = ((EditText) findViewById(R.id.fortuneDetCantonCommuneTextView));
        impotConfederation3 = ((TextView) findViewById(R.id.impotConfederation3));
        impotConfederation1 = ((TextView) findViewById(R.id.impotConfederation1));
        row6 = ((LinearLayout) findViewById(R.id.row6));
        total4 = ((TextView) findViewById(R.id.total4));
        impotCommune4 = ((TextView) findViewById(R.id.impotCommune4));
        languageButton = ((ImageButton) findViewById(R.id.languageButton));
        result31 = ((TextView) findViewById(R.id.result31));
        impotCommune6 = ((TextView) findViewById(R.id.impotCommune6));
        titleE3 = ((TextView) findViewById(R.id.titleE3));
        row12 = ((LinearLayout) findViewById(R.id.row12));
        result171 = ((TextView) findViewById(R.id.result171));
        result251 = ((TextView) findViewById(R.id.result251));
        title7 = ((TextView) findViewById(R.id.title7));
        indexTextView = ((TextView) findViewById(R.id.indexTextView));
        sRevenuDetConfederationTextView = ((TextView) findViewById(R.id.sRevenuDetConfederationTextView));
        row15 = ((LinearLayout) findViewById(R.id.row15));
        result21 = ((TextView) findViewById(R.id.result21));
        coefTextView = ((TextView) findViewById(R.id.coefTextView));
        result12 = ((TextView) findViewById(R.id.result12));
        yearTextView = ((TextView) findViewById(R.id.yearTextView));
        sRevenuDEtConfederationLinearLayout = ((LinearLayout) findViewById(R.id.sRevenuDEtConfederationLinearLayout));
        communeTextView = ((TextView) findViewById(R.id.communeTextView));
        title3 = ((TextView) findViewById(R.id.title3));
        result141 = ((TextView) findViewById(R.id.result141));
        result181 = ((TextView) findViewById(R.id.result181));
        result281 = ((TextView) findViewById(R.id.result281));
        refreshButton = ((ImageButton) findViewById(R.id.refreshButton));
        row1 = ((LinearLayout) findViewById(R.id.row1));
        result15 = ((TextView) findViewById(R.id.result15));
        result221 = ((TextView) findViewById(R.id.result221));
        result231 = ((TextView) findViewById(R.id.result231));
        title4 = ((TextView) findViewById(R.id.title4));
        impotCanton1 = ((TextView) findViewById(R.id.impotCanton1));
        result241 = ((TextView) findViewById(R.id.result241));
        row3 = ((LinearLayout) findViewById(R.id.row3));
        row2 = ((LinearLayout) findViewById(R.id.row2));
        revenuConfederationTextView = ((EditText) findViewById(R.id.revenuConfederationTextView));
        sFortuneDetCantonCommuneLinearLayout = ((LinearLayout) findViewById(R.id.sFortuneDetCantonCommuneLinearLayout));
        title5 = ((TextView) findViewById(R.id.title5));
        progressBar = ((ProgressBar) findViewById(R.id.progressBar));
        result161 = ((TextView) findViewById(R.id.result161));
        sFortuneCantonCommuneTextView = ((TextView) findViewById(R.id.sFortuneCantonCommuneTextView));
        calculateLayout = ((LinearLayout) findViewById(R.id.calculateLayout));
        loadingLayout = ((RelativeLayout) findViewById(R.id.loadingLayout));
        sRevenuConfederationTextView = ((TextView) findViewById(R.id.sRevenuConfederationTextView));
        rowE3 = ((LinearLayout) findViewById(R.id.rowE3));
        result11 = ((TextView) findViewById(R.id.result11));
        loadingTextView = ((TextView) findViewById(R.id.loadingTextView));
        rowE7 = ((LinearLayout) findViewById(R.id.rowE7));
        impotCommune5 = ((TextView) findViewById(R.id.impotCommune5));
        result16 = ((TextView) findViewById(R.id.result16));
        sRevenuDetCantonCommuneTextView = ((TextView) findViewById(R.id.sRevenuDetCantonCommuneTextView));
        locationLayout = ((LinearLayout) findViewById(R.id.locationLayout));
        errorTextView = ((TextView) findViewById(R.id.errorTextView));
        indigeneTextView = ((TextView) findViewById(R.id.indigeneTextView));
        scrollView = ((ScrollView) findViewById(R.id.scrollView));
        impotCanton5 = ((TextView) findViewById(R.id.impotCanton5));
        row8 = ((LinearLayout) findViewById(R.id.row8));
        impotCanton4 = ((TextView) findViewById(R.id.impotCanton4));
        rowE2 = ((LinearLayout) findViewById(R.id.rowE2));
        title6 = ((TextView) findViewById(R.id.title6));
        result38 = ((TextView) findViewById(R.id.result38));
        total2 = ((TextView) findViewById(R.id.total2));
        titleE1 = ((TextView) findViewById(R.id.titleE1));
        sRevenuDetCantonCommunLinearLayout = ((LinearLayout) findViewById(R.id.sRevenuDetCantonCommunLinearLayout));
        row11 = ((LinearLayout) findViewById(R.id.row11));
        titleE4 = ((TextView) findViewById(R.id.titleE4));
        impotCommune2 = ((TextView) findViewById(R.id.impotCommune2));
        homeButton = ((ImageButton) findViewById(R.id.homeButton));
        revenuCantonCommuneTextView = ((EditText) findViewById(R.id.revenuCantonCommuneTextView));
        impotCommune1 = ((TextView) findViewById(R.id.impotCommune1));
        row4 = ((LinearLayout) findViewById(R.id.row4));
        maritalStatusLayout = ((LinearLayout) findViewById(R.id.maritalStatusLayout));
        row14 = ((LinearLayout) findViewById(R.id.row14));
        result17 = ((TextView) findViewById(R.id.result17));
        indigeneLayout = ((LinearLayout) findViewById(R.id.indigeneLayout));
        revenuDetCantonCommunLinearLayout = ((LinearLayout) findViewById(R.id.revenuDetCantonCommunLinearLayout));
        rowE8 = ((LinearLayout) findViewById(R.id.rowE8));
        row10 = ((LinearLayout) findViewById(R.id.row10));
        result13 = ((TextView) findViewById(R.id.result13));
        fortuneDetCantonCommuneLinearLayout = ((LinearLayout) findViewById(R.id.fortuneDetCantonCommuneLinearLayout));
        total3 = ((TextView) findViewById(R.id.total3));
        result111 = ((TextView) findViewById(R.id.result111));
        title2 = ((TextView) findViewById(R.id.title2));
        sFortuneDetCantonCommuneTextView = ((TextView) findViewById(R.id.sFortuneDetCantonCommuneTextView));
        row9 = ((LinearLayout) findViewById(R.id.row9));
        result271 = ((TextView) findViewById(R.id.result271));
        result14 = ((TextView) findViewById(R.id.result14));
        yearLayout = ((LinearLayout) findViewById(R.id.yearLayout));
        impotCanton3 = ((TextView) findViewById(R.id.impotCanton3));
        result27 = ((TextView) findViewById(R.id.result27));
        sRevenuCantonCommuneTextView = ((TextView) findViewById(R.id.sRevenuCantonCommuneTextView));
        rowE1 = ((LinearLayout) findViewById(R.id.rowE1));
        row13 = ((LinearLayout) findViewById(R.id.row13));
        total1 = ((TextView) findViewById(R.id.total1));
        rowE6 = ((LinearLayout) findViewById(R.id.rowE6));
        revenuDetConfederationTextView = ((EditText) findViewById(R.id.revenuDetConfederationTextView));
        result211 = ((TextView) findViewById(R.id.result211));
        result23 = ((TextView) findViewById(R.id.result23));
        result24 = ((TextView) findViewById(R.id.result24));
        rowE4 = ((LinearLayout) findViewById(R.id.rowE4));
        fortuneCantonCommuneTextView = ((EditText) findViewById(R.id.fortuneCantonCommuneTextView));
        editLayout = ((LinearLayout) findViewById(R.id.editLayout));
        row7 = ((LinearLayout) findViewById(R.id.row7));
        impotCanton2 = ((TextView) findViewById(R.id.impotCanton2));
        result25 = ((TextView) findViewById(R.id.result25));
        result28 = ((TextView) findViewById(R.id.result28));
        revenuDEtConfederationLinearLayout = ((LinearLayout) findViewById(R.id.revenuDEtConfederationLinearLayout));
        result131 = ((TextView) findViewById(R.id.result131));
        impotConfederation6 = ((TextView) findViewById(R.id.impotConfederation6));
        backButton = ((ImageButton) findViewById(R.id.backButton));
        // Runs last, so init() can rely on every view field assigned above.
        init();
    }

    /**
     * Overriding all three setContentView variants guarantees binding after any layout change,
     * whoever calls it.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    /**
     * The platform only dispatches onBackPressed by itself from SDK level 5 onward, so older
     * devices route the first Back press here. Checking for a repeat count of zero skips
     * auto-repeat events while the key is held. The event still goes to the superclass, whose
     * result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK))&&(event.getRepeatCount() == 0))) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Entry point for callers: intent(ctx).section(s).start() builds an Intent aimed at this class
     * and launches it.
     */
    public static TaxCalculatorPMActivity_ .IntentBuilder_ intent(Context context) {
        return new TaxCalculatorPMActivity_ .IntentBuilder_(context);
    }

    /**
     * Unchecked cast. Because of erasure it never fails inside this method, and the
     * ClassCastException only appears at the caller's explicit (Boolean) or (String) cast. That is
     * why each try block wraps the call site.
     */
    private <T >T cast_(Object object) {
        return ((T) object);
    }

    /**
     * Copies each known extra into its inherited field, one key at a time. A null bundle or an
     * absent key leaves the field unchanged, and a key stored as null sets the field to null. A
     * value of the wrong type is logged and also leaves the field unchanged. For example, if
     * "firstLevel" was put as the String "true", the Boolean cast throws, the error is logged, and
     * firstLevel keeps its prior value. One bad key does not stop the keys after it.
     */
    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        // getExtras() returns null when the intent carries no extras at all, so no field is
        // touched in that case.
        if (extras_!= null) {
            if (extras_.containsKey("fromWebView")) {
                try {
                    // The result is a Boolean, so a present but null extra is assigned as null
                    // rather than false.
                    fromWebView = ((Boolean) cast_(extras_.get("fromWebView")));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPMActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("section")) {
                try {
                    // The String extras below follow the same pattern: present and castable means
                    // assigned, wrong type means logged and skipped.
                    section = ((String) cast_(extras_.get("section")));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPMActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("title_de")) {
                try {
                    title_de = ((String) cast_(extras_.get("title_de")));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPMActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("ressource")) {
                try {
                    ressource = ((String) cast_(extras_.get("ressource")));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPMActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("firstLevel")) {
                try {
                    firstLevel = ((Boolean) cast_(extras_.get("firstLevel")));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPMActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("title_fr")) {
                try {
                    title_fr = ((String) cast_(extras_.get("title_fr")));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPMActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("districtID")) {
                try {
                    districtID = ((String) cast_(extras_.get("districtID")));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPMActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("comrefID")) {
                try {
                    comrefID = ((String) cast_(extras_.get("comrefID")));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPMActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("categoryID")) {
                try {
                    categoryID = ((String) cast_(extras_.get("categoryID")));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPMActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    /**
     * Re-reads extras after replacing the intent, so getIntent() inside injectExtras_ returns
     * newIntent. Keys absent from the new intent keep the values injected from the earlier one;
     * they are not reset.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Defers the superclass's version to the Handler's thread, so callers on any thread can use
     * it. The visibility change therefore happens later, not before this method returns.
     */
    @Override
    public void displayLoadingView(final int visibility) {
        handler_.post(new Runnable() {


            // Any RuntimeException from the superclass call is logged and swallowed here, so it
            // never reaches the code that asked for the change.
            public void run() {
                try {
                    TaxCalculatorPMActivity_.super.displayLoadingView(visibility);
                } catch (RuntimeException e) {
                    Log.e("TaxCalculatorPMActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder around one Intent. Each setter stores an extra and returns this, so calls can
     * be chained before get(), start() or startForResult().
     */
    public static class IntentBuilder_ {

        /**
         * Kept so that start() and startForResult() can launch from the context the builder was
         * created with.
         */
        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            super();
            context_ = context;
            // Targets this subclass rather than TaxCalculatorPMActivity, so the extra injection
            // and view binding above take effect.
            intent_ = new Intent(context, TaxCalculatorPMActivity_ .class);
        }

        /**
         * Returns the builder's own Intent, not a copy, so changes the caller makes to it also
         * affect later start() calls.
         */
        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces any flags already set instead of adding to them, so combine every flag
         * into one call.
         */
        public TaxCalculatorPMActivity_ .IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * Launches with whatever extras and flags are set so far. Calling it twice starts the
         * activity twice.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * When context_ is not an Activity, this falls back to a plain start. The requestCode is
         * then dropped and no result is delivered back.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        /**
         * The argument is a boxed Boolean, so this picks Intent's Serializable overload. A null is
         * stored as a null extra, and injectExtras_ assigns it as null.
         */
        public TaxCalculatorPMActivity_ .IntentBuilder_ fromWebView(Boolean fromWebView) {
            intent_.putExtra("fromWebView", fromWebView);
            return this;
        }

        /**
         * The String setters below share this shape: each writes one key that matches a
         * containsKey check in injectExtras_. Passing null stores a null extra, and the target
         * field is then set to null.
         */
        public TaxCalculatorPMActivity_ .IntentBuilder_ section(String section) {
            intent_.putExtra("section", section);
            return this;
        }

        public TaxCalculatorPMActivity_ .IntentBuilder_ title_de(String title_de) {
            intent_.putExtra("title_de", title_de);
            return this;
        }

        public TaxCalculatorPMActivity_ .IntentBuilder_ ressource(String ressource) {
            intent_.putExtra("ressource", ressource);
            return this;
        }

        /**
         * Same boxed-Boolean behaviour as fromWebView: a null argument arrives as a null
         * firstLevel.
         */
        public TaxCalculatorPMActivity_ .IntentBuilder_ firstLevel(Boolean firstLevel) {
            intent_.putExtra("firstLevel", firstLevel);
            return this;
        }

        public TaxCalculatorPMActivity_ .IntentBuilder_ title_fr(String title_fr) {
            intent_.putExtra("title_fr", title_fr);
            return this;
        }

        public TaxCalculatorPMActivity_ .IntentBuilder_ districtID(String districtID) {
            intent_.putExtra("districtID", districtID);
            return this;
        }

        public TaxCalculatorPMActivity_ .IntentBuilder_ comrefID(String comrefID) {
            intent_.putExtra("comrefID", comrefID);
            return this;
        }

        public TaxCalculatorPMActivity_ .IntentBuilder_ categoryID(String categoryID) {
            intent_.putExtra("categoryID", categoryID);
            return this;
        }

    }

}
