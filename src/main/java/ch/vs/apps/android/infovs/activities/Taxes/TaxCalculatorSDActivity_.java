/*
 * Hosts a screen whose layout is set on creation: `onCreate` loads the incoming Intent's extras
 * into the parent's fields and drops the window title, then the parent's `onCreate` runs. After
 * that, `setContentView` binds every view from the layout into the parent's fields and then runs
 * the parent's `init()`. So the order is: extras, title, parent setup, layout, view binding,
 * `init()`. `displayLoadingView` is rerouted through a `Handler` so the parent's version runs on
 * this activity's thread. `IntentBuilder_` is the matching way for callers to build the Intent
 * that carries those same extra keys.
 */
package ch.vs.apps.android.infovs.activities.Taxes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.vs.apps.android.infovs.R;

import com.googlecode.androidannotations.api.SdkVersionHelper;

public final class TaxCalculatorSDActivity_
        extends TaxCalculatorSDActivity {

    /**
     * Created while the activity object is constructed, so it posts to the looper of the thread
     * that built the activity. That is the thread `displayLoadingView` runs its work on.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before `super.onCreate` and `setContentView`. `requestWindowFeature` has to
        // happen before any content is set, and the extras have to be in the fields before the
        // parent or `init()` reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // This call goes through the override below, so view binding and `init()` happen here,
        // inside `onCreate`.
        setContentView(R.layout.activity_tax_calculator_sd);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Fills each view field by id from the layout just set, then calls `init()` last, so `init()`
     * can rely on the fields being assigned. An id missing from the layout leaves its field null.
     * A view of a different class makes the cast throw `ClassCastException`.
     */
    private void afterSetContentView_() {
        result35 = ((TextView) findViewById(R.id.result35));
        result41 = ((TextView) findViewById(R.id.result41));
        result42 = ((TextView) findViewById(R.id.result42));
        rendementCapitalCantonCommuneTextView = ((TextView) findViewById(R.id.rendementCapitalCantonCommuneTextView));
        result36 = ((TextView) findViewById(R.id.result36));
        result33 = ((TextView) findViewById(R.id.result33));
        result34 = ((TextView) findViewById(R.id.result34));
        result32 = ((TextView) findViewById(R.id.result32));
        result31 = ((TextView) findViewById(R.id.result31));
        calculateLayout = ((LinearLayout) findViewById(R.id.calculateLayout));
        title7 = ((TextView) findViewById(R.id.title7));
        titleE3 = ((TextView) findViewById(R.id.titleE3));
        result22 = ((TextView) findViewById(R.id.result22));
        result11 = ((TextView) findViewById(R.id.result11));
        sFortuneCantonCommuneTextView = ((TextView) findViewById(R.id.sFortuneCantonCommuneTextView));
        row7 = ((LinearLayout) findViewById(R.id.row7));
        result281 = ((TextView) findViewById(R.id.result281));
        maritalStatusTextView = ((TextView) findViewById(R.id.maritalStatusTextView));
        editLayout = ((LinearLayout) findViewById(R.id.editLayout));
        impotCommune3 = ((TextView) findViewById(R.id.impotCommune3));
        impotCommune5 = ((TextView) findViewById(R.id.impotCommune5));
        indigeneLayout = ((LinearLayout) findViewById(R.id.indigeneLayout));
        indexTextView = ((TextView) findViewById(R.id.indexTextView));
        result171 = ((TextView) findViewById(R.id.result171));
        row1 = ((LinearLayout) findViewById(R.id.row1));
        barTextView = ((TextView) findViewById(R.id.barTextView));
        refreshButton = ((ImageButton) findViewById(R.id.refreshButton));
        loadingTextView = ((TextView) findViewById(R.id.loadingTextView));
        impotConfederation3 = ((TextView) findViewById(R.id.impotConfederation3));
        backButton = ((ImageButton) findViewById(R.id.backButton));
        rowE6 = ((LinearLayout) findViewById(R.id.rowE6));
        result131 = ((TextView) findViewById(R.id.result131));
        childLayout = ((LinearLayout) findViewById(R.id.childLayout));
        sFortuneDetCantonCommuneLinearLayout = ((LinearLayout) findViewById(R.id.sFortuneDetCantonCommuneLinearLayout));
        result31 = ((TextView) findViewById(R.id.result31));
        row6 = ((LinearLayout) findViewById(R.id.row6));
        total4 = ((TextView) findViewById(R.id.total4));
        result111 = ((TextView) findViewById(R.id.result111));
        locationLayout = ((LinearLayout) findViewById(R.id.locationLayout));
        result25 = ((TextView) findViewById(R.id.result25));
        row14 = ((LinearLayout) findViewById(R.id.row14));
        impotCommune1 = ((TextView) findViewById(R.id.impotCommune1));
        revenuDEtConfederationLinearLayout = ((LinearLayout) findViewById(R.id.revenuDEtConfederationLinearLayout));
        yearLayout = ((LinearLayout) findViewById(R.id.yearLayout));
        titleE2 = ((TextView) findViewById(R.id.titleE2));
        result38 = ((TextView) findViewById(R.id.result38));
        errorTextView = ((TextView) findViewById(R.id.errorTextView));
        homeButton = ((ImageButton) findViewById(R.id.homeButton));
        row13 = ((LinearLayout) findViewById(R.id.row13));
        result251 = ((TextView) findViewById(R.id.result251));
        result12 = ((TextView) findViewById(R.id.result12));
        maritalStatusLayout = ((LinearLayout) findViewById(R.id.maritalStatusLayout));
        row9 = ((LinearLayout) findViewById(R.id.row9));
        impotCanton6 = ((TextView) findViewById(R.id.impotCanton6));
        loadingLayout = ((RelativeLayout) findViewById(R.id.loadingLayout));
        impotCommune4 = ((TextView) findViewById(R.id.impotCommune4));
        rowE1 = ((LinearLayout) findViewById(R.id.rowE1));
        fortuneCantonCommuneTextView = ((EditText) findViewById(R.id.fortuneCantonCommuneTextView));
        rowE3 = ((LinearLayout) findViewById(R.id.rowE3));
        result26 = ((TextView) findViewById(R.id.result26));
        result21 = ((TextView) findViewById(R.id.result21));
        rowE8 = ((LinearLayout) findViewById(R.id.rowE8));
        row15 = ((LinearLayout) findViewById(R.id.row15));
        row8 = ((LinearLayout) findViewById(R.id.row8));
        impotCanton2 = ((TextView) findViewById(R.id.impotCanton2));
        sRevenuConfederationTextView = ((TextView) findViewById(R.id.sRevenuConfederationTextView));
        result261 = ((TextView) findViewById(R.id.result261));
        row3 = ((LinearLayout) findViewById(R.id.row3));
        result28 = ((TextView) findViewById(R.id.result28));
        rowE7 = ((LinearLayout) findViewById(R.id.rowE7));
        coefTextView = ((TextView) findViewById(R.id.coefTextView));
        result151 = ((TextView) findViewById(R.id.result151));
        impotCanton5 = ((TextView) findViewById(R.id.impotCanton5));
        result221 = ((TextView) findViewById(R.id.result221));
        title3 = ((TextView) findViewById(R.id.title3));
        impotCommune2 = ((TextView) findViewById(R.id.impotCommune2));
        titleE4 = ((TextView) findViewById(R.id.titleE4));
        impotCanton4 = ((TextView) findViewById(R.id.impotCanton4));
        result161 = ((TextView) findViewById(R.id.result161));
        row5 = ((LinearLayout) findViewById(R.id.row5));
        revenuConfederationTextView = ((EditText) findViewById(R.id.revenuConfederationTextView));
        impotCanton3 = ((TextView) findViewById(R.id.impotCanton3));
        communeTextView = ((TextView) findViewById(R.id.communeTextView));
        title5 = ((TextView) findViewById(R.id.title5));
        total2 = ((TextView) findViewById(R.id.total2));
        sRevenuDetCantonCommunLinearLayout = ((LinearLayout) findViewById(R.id.sRevenuDetCantonCommunLinearLayout));
        sRevenuCantonCommuneTextView = ((TextView) findViewById(R.id.sRevenuCantonCommuneTextView));
        sRevenuDEtConfederationLinearLayout = ((LinearLayout) findViewById(R.id.sRevenuDEtConfederationLinearLayout));
        rowE4 = ((LinearLayout) findViewById(R.id.rowE4));
        total1 = ((TextView) findViewById(R.id.total1));
        progressBar = ((ProgressBar) findViewById(R.id.progressBar));
        languageButton = ((ImageButton) findViewById(R.id.languageButton));
        result24 = ((TextView) findViewById(R.id.result24));
        sRevenuDetCantonCommuneTextView = ((TextView) findViewById(R.id.sRevenuDetCantonCommuneTextView));
        result211 = ((TextView) findViewById(R.id.result211));
        yearTextView = ((TextView) findViewById(R.id.yearTextView));
        impotCanton1 = ((TextView) findViewById(R.id.impotCanton1));
        impotConfederation6 = ((TextView) findViewById(R.id.impotConfederation6));
        impotCommune6 = ((TextView) findViewById(R.id.impotCommune6));
        result141 = ((TextView) findViewById(R.id.result141));
        result121 = ((TextView) findViewById(R.id.result121));
        impotConfederation1 = ((TextView) findViewById(R.id.impotConfederation1));
        result241 = ((TextView) findViewById(R.id.result241));
        row12 = ((LinearLayout) findViewById(R.id.row12));
        row2 = ((LinearLayout) findViewById(R.id.row2));
        rowE2 = ((LinearLayout) findViewById(R.id.rowE2));
        rowE5 = ((LinearLayout) findViewById(R.id.rowE5));
        result271 = ((TextView) findViewById(R.id.result271));
        result23 = ((TextView) findViewById(R.id.result23));
        result18 = ((TextView) findViewById(R.id.result18));
        revenuDetCantonCommunLinearLayout = ((LinearLayout) findViewById(R.id.revenuDetCantonCommunLinearLayout));
        scrollView = ((ScrollView) findViewById(R.id.scrollView));
        result17 = ((TextView) findViewById(R.id.result17));
        titleE1 = ((TextView) findViewById(R.id.titleE1));
        title2 = ((TextView) findViewById(R.id.title2));
        row10 = ((LinearLayout) findViewById(R.id.row10));
        result231 = ((TextView) findViewById(R.id.result231));
        childTextView = ((TextView) findViewById(R.id.childTextView));
        result14 = ((TextView) findViewById(R.id.result14));
        total3 = ((TextView) findViewById(R.id.total3));
        result15 = ((TextView) findViewById(R.id.result15));
        revenuDetCantonCommuneTextView = ((EditText) findViewById(R.id.revenuDetCantonCommuneTextView));
        sRevenuDetConfederationTextView = ((TextView) findViewById(R.id.sRevenuDetConfederationTextView));
        row11 = ((LinearLayout) findViewById(R.id.row11));
        fortuneDetCantonCommuneTextView = ((EditText) findViewById(R.id.fortuneDetCantonCommuneTextView));
        indigeneTextView = ((TextView) findViewById(R.id.indigeneTextView));
        revenuCantonCommuneTextView = ((EditText) findViewById(R.id.revenuCantonCommuneTextView));
        sFortuneDetCantonCommuneTextView = ((TextView) findViewById(R.id.sFortuneDetCantonCommuneTextView));
        row4 = ((LinearLayout) findViewById(R.id.row4));
        title1 = ((TextView) findViewById(R.id.title1));
        result181 = ((TextView) findViewById(R.id.result181));
        result27 = ((TextView) findViewById(R.id.result27));
        revenuDetConfederationTextView = ((EditText) findViewById(R.id.revenuDetConfederationTextView));
        result13 = ((TextView) findViewById(R.id.result13));
        result16 = ((TextView) findViewById(R.id.result16));
        title6 = ((TextView) findViewById(R.id.title6));
        title4 = ((TextView) findViewById(R.id.title4));
        fortuneDetCantonCommuneLinearLayout = ((LinearLayout) findViewById(R.id.fortuneDetCantonCommuneLinearLayout));

        // Runs the parent's setup once the views are bound. Any later `setContentView` call
        // rebinds the views and runs `init()` again.
        init();
    }

    /**
     * All three `setContentView` overloads call `afterSetContentView_()` after the platform has
     * installed the new content. Whichever one is used, the fields always match the current
     * layout.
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
     * Below API 5 (ECLAIR) the platform does not route the back key to `onBackPressed`, so a first
     * back press, with repeat count 0, is forwarded to it by hand. Held-key repeats are ignored.
     * On newer versions nothing extra happens. In every case the event is still passed to
     * `super.onKeyDown`, and its result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Entry point for callers: for example, `intent(ctx).title_fr(t).firstLevel(false).start()`
     * builds the Intent and launches this activity.
     */
    public static TaxCalculatorSDActivity_.IntentBuilder_ intent(Context context) {
        return new TaxCalculatorSDActivity_.IntentBuilder_(context);
    }

    /**
     * Performs only an unchecked generic cast. A type mismatch surfaces as `ClassCastException` at
     * the assignment to the typed field in `injectExtras_`, which is where it is caught.
     */
    @SuppressWarnings("unchecked")
    private <T> T cast_(Object object) {
        return ((T) (object));
    }

    /**
     * Copies each known extra into the field of the same name. If the Intent has no extras bundle,
     * nothing changes. A key that is absent leaves its field untouched. A value of the wrong type
     * is logged, and the field keeps whatever it held before.
     */
    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("title_de")) {
                try {
                    title_de = cast_(extras_.get("title_de"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorSDActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("districtID")) {
                try {
                    districtID = cast_(extras_.get("districtID"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorSDActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("comrefID")) {
                try {
                    comrefID = cast_(extras_.get("comrefID"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorSDActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("section")) {
                try {
                    section = cast_(extras_.get("section"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorSDActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("categoryID")) {
                try {
                    categoryID = cast_(extras_.get("categoryID"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorSDActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("title_fr")) {
                try {
                    title_fr = cast_(extras_.get("title_fr"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorSDActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("ressource")) {
                try {
                    ressource = cast_(extras_.get("ressource"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorSDActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("fromWebView")) {
                try {
                    // `fromWebView` and `firstLevel` are `Boolean` objects, so a sender that omits
                    // them leaves them null. The parent has to handle null, as the list screen
                    // does for `firstLevel`.
                    fromWebView = cast_(extras_.get("fromWebView"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorSDActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("firstLevel")) {
                try {
                    firstLevel = cast_(extras_.get("firstLevel"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorSDActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    /**
     * Re-reads the extras whenever a new Intent is set, so fields follow the latest Intent. Views
     * are not rebound and `init()` is not rerun, so anything `init()` already derived from the old
     * extras stays as it was.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Returns at once. The parent's `displayLoadingView` runs later, on the handler's thread, with
     * the captured visibility. A `RuntimeException` thrown there is logged and swallowed instead
     * of reaching the looper.
     */
    @Override
    public void displayLoadingView(final int visibility) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    TaxCalculatorSDActivity_.super.displayLoadingView(visibility);
                } catch (RuntimeException e) {
                    Log.e("TaxCalculatorSDActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * Fluent builder: each setter writes one extra into the same Intent and returns the builder.
     * Calls can be chained in any order, and a repeated key overwrites the earlier value.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // The target is this subclass, not the parent. Launching the parent class directly
            // would skip the extra injection and view binding above.
            intent_ = new Intent(context, TaxCalculatorSDActivity_.class);
        }

        /**
         * Returns the builder's own Intent instance, so later builder calls still change the
         * Intent a caller already holds.
         */
        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            // `setFlags` replaces any flags set earlier rather than adding to them;
            // `flags(A).flags(B)` leaves only B.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * A request code only works from an Activity. From any other Context, this falls back to a
         * plain `startActivity`, and no result comes back.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public TaxCalculatorSDActivity_.IntentBuilder_ title_de(String title_de) {
            intent_.putExtra("title_de", title_de);
            return this;
        }

        public TaxCalculatorSDActivity_.IntentBuilder_ districtID(String districtID) {
            intent_.putExtra("districtID", districtID);
            return this;
        }

        public TaxCalculatorSDActivity_.IntentBuilder_ comrefID(String comrefID) {
            intent_.putExtra("comrefID", comrefID);
            return this;
        }

        public TaxCalculatorSDActivity_.IntentBuilder_ section(String section) {
            intent_.putExtra("section", section);
            return this;
        }

        public TaxCalculatorSDActivity_.IntentBuilder_ categoryID(String categoryID) {
            intent_.putExtra("categoryID", categoryID);
            return this;
        }

        public TaxCalculatorSDActivity_.IntentBuilder_ title_fr(String title_fr) {
            intent_.putExtra("title_fr", title_fr);
            return this;
        }

        public TaxCalculatorSDActivity_.IntentBuilder_ ressource(String ressource) {
            intent_.putExtra("ressource", ressource);
            return this;
        }

        public TaxCalculatorSDActivity_.IntentBuilder_ fromWebView(Boolean fromWebView) {
            intent_.putExtra("fromWebView", fromWebView);
            return this;
        }

        public TaxCalculatorSDActivity_.IntentBuilder_ firstLevel(Boolean firstLevel) {
            intent_.putExtra("firstLevel", firstLevel);
            return this;
        }

    }

}
