/*
 * Adds view binding, intent-extra reading and a launcher to TaxCalculatorGLActivity, whose fields
 * and methods it fills in or overrides. In onCreate, extras are copied into inherited fields and
 * the title bar is removed before the parent's onCreate runs. Setting the layout then triggers
 * binding of every view field and a call to init(), so init() can rely on both extras and views.
 * displayLoadingView is reposted through a Handler so callers on any thread reach the parent
 * method on the Handler's thread. IntentBuilder_ writes extras under the same keys that
 * injectExtras_ reads back.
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

/**
 * Final subclass whose overrides wrap the parent's lifecycle. The parent's fields are assigned
 * here directly, so they must stay visible to this class.
 */
public final class TaxCalculatorGLActivity_
    extends TaxCalculatorGLActivity
{

    /**
     * Created when the activity object is built, so it posts to the looper of the thread that
     * constructs the activity.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the inherited extra fields are already filled when the
        // parent's onCreate reads them, and so the window feature is requested before any content
        // exists.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Goes through the override below, which binds the views and then calls init(); init()
        // therefore runs only after super.onCreate has returned.
        setContentView(R.layout.activity_tax_calculator_gl);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        // Android rejects requestWindowFeature once content has been set, so this call must stay
        // ahead of every setContentView.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
    }

    /**
     * Looks up each view by id in the current content and stores it in the matching inherited
     * field. findViewById returns null for an id missing from the layout. A view of a different
     * class makes the cast throw ClassCastException, which is not caught here.
     */
    private void afterSetContentView_() {
        edit1TextView = ((TextView) findViewById(R.id.edit1TextView));
        edit4TextView = ((TextView) findViewById(R.id.edit4TextView));
        edit3TextView = ((TextView) findViewById(R.id.edit3TextView));
        edit2TextView = ((TextView) findViewById(R.id.edit2TextView));
        impotCommune4 = ((TextView) findViewById(R.id.impotCommune4));
        row1 = ((LinearLayout) findViewById(R.id.row1));
        result261 = ((TextView) findViewById(R.id.result261));
        yearLayout = ((LinearLayout) findViewById(R.id.yearLayout));
        rowE5 = ((LinearLayout) findViewById(R.id.rowE5));
        impotConfederation3 = ((TextView) findViewById(R.id.impotConfederation3));
        result18 = ((TextView) findViewById(R.id.result18));
        result28 = ((TextView) findViewById(R.id.result28));
        communeTextView = ((TextView) findViewById(R.id.communeTextView));
        row4 = ((LinearLayout) findViewById(R.id.row4));
        sRevenuConfederationTextView = ((TextView) findViewById(R.id.sRevenuConfederationTextView));
        result221 = ((TextView) findViewById(R.id.result221));
        result27 = ((TextView) findViewById(R.id.result27));
        row5 = ((LinearLayout) findViewById(R.id.row5));
        row13 = ((LinearLayout) findViewById(R.id.row13));
        sRevenuDetCantonCommuneTextView = ((TextView) findViewById(R.id.sRevenuDetCantonCommuneTextView));
        row11 = ((LinearLayout) findViewById(R.id.row11));
        result13 = ((TextView) findViewById(R.id.result13));
        result111 = ((TextView) findViewById(R.id.result111));
        title4 = ((TextView) findViewById(R.id.title4));
        calculateLayout = ((LinearLayout) findViewById(R.id.calculateLayout));
        row7 = ((LinearLayout) findViewById(R.id.row7));
        result14 = ((TextView) findViewById(R.id.result14));
        row3 = ((LinearLayout) findViewById(R.id.row3));
        result231 = ((TextView) findViewById(R.id.result231));
        row6 = ((LinearLayout) findViewById(R.id.row6));
        scrollView = ((ScrollView) findViewById(R.id.scrollView));
        result171 = ((TextView) findViewById(R.id.result171));
        errorTextView = ((TextView) findViewById(R.id.errorTextView));
        rowE6 = ((LinearLayout) findViewById(R.id.rowE6));
        barTextView = ((TextView) findViewById(R.id.barTextView));
        rowE2 = ((LinearLayout) findViewById(R.id.rowE2));
        result31 = ((TextView) findViewById(R.id.result31));
        row8 = ((LinearLayout) findViewById(R.id.row8));
        sFortuneDetCantonCommuneTextView = ((TextView) findViewById(R.id.sFortuneDetCantonCommuneTextView));
        impotCanton4 = ((TextView) findViewById(R.id.impotCanton4));
        result24 = ((TextView) findViewById(R.id.result24));
        result12 = ((TextView) findViewById(R.id.result12));
        result141 = ((TextView) findViewById(R.id.result141));
        rowE7 = ((LinearLayout) findViewById(R.id.rowE7));
        result211 = ((TextView) findViewById(R.id.result211));
        impotConfederation6 = ((TextView) findViewById(R.id.impotConfederation6));
        rowE4 = ((LinearLayout) findViewById(R.id.rowE4));
        sFortuneDetCantonCommuneLinearLayout = ((LinearLayout) findViewById(R.id.sFortuneDetCantonCommuneLinearLayout));
        row12 = ((LinearLayout) findViewById(R.id.row12));
        result151 = ((TextView) findViewById(R.id.result151));
        result16 = ((TextView) findViewById(R.id.result16));
        titleE4 = ((TextView) findViewById(R.id.titleE4));
        childLayout = ((LinearLayout) findViewById(R.id.childLayout));
        indigeneTextView = ((TextView) findViewById(R.id.indigeneTextView));
        revenuDetCantonCommuneTextView = ((EditText) findViewById(R.id.revenuDetCantonCommuneTextView));
        result22 = ((TextView) findViewById(R.id.result22));
        languageButton = ((ImageButton) findViewById(R.id.languageButton));
        title6 = ((TextView) findViewById(R.id.title6));
        loadingLayout = ((RelativeLayout) findViewById(R.id.loadingLayout));
        childTextView = ((TextView) findViewById(R.id.childTextView));
        sRevenuDEtConfederationLinearLayout = ((LinearLayout) findViewById(R.id.sRevenuDEtConfederationLinearLayout));
        result251 = ((TextView) findViewById(R.id.result251));
        total1 = ((TextView) findViewById(R.id.total1));
        result241 = ((TextView) findViewById(R.id.result241));
        rowE3 = ((LinearLayout) findViewById(R.id.rowE3));
        result38 = ((TextView) findViewById(R.id.result38));
        fortuneDetCantonCommuneLinearLayout = ((LinearLayout) findViewById(R.id.fortuneDetCantonCommuneLinearLayout));
        coefTextView = ((TextView) findViewById(R.id.coefTextView));
        fortuneCantonCommuneTextView = ((EditText) findViewById(R.id.fortuneCantonCommuneTextView));
        title7 = ((TextView) findViewById(R.id.title7));
        revenuCantonCommuneTextView = ((EditText) findViewById(R.id.revenuCantonCommuneTextView));
        row9 = ((LinearLayout) findViewById(R.id.row9));
        revenuDetConfederationTextView = ((EditText) findViewById(R.id.revenuDetConfederationTextView));
        rowE1 = ((LinearLayout) findViewById(R.id.rowE1));
        result26 = ((TextView) findViewById(R.id.result26));
        impotCommune2 = ((TextView) findViewById(R.id.impotCommune2));
        result15 = ((TextView) findViewById(R.id.result15));
        sFortuneCantonCommuneTextView = ((TextView) findViewById(R.id.sFortuneCantonCommuneTextView));
        result281 = ((TextView) findViewById(R.id.result281));
        impotCanton3 = ((TextView) findViewById(R.id.impotCanton3));
        row2 = ((LinearLayout) findViewById(R.id.row2));
        title3 = ((TextView) findViewById(R.id.title3));
        result25 = ((TextView) findViewById(R.id.result25));
        row14 = ((LinearLayout) findViewById(R.id.row14));
        impotCanton5 = ((TextView) findViewById(R.id.impotCanton5));
        title5 = ((TextView) findViewById(R.id.title5));
        impotCommune6 = ((TextView) findViewById(R.id.impotCommune6));
        fortuneDetCantonCommuneTextView = ((EditText) findViewById(R.id.fortuneDetCantonCommuneTextView));
        editLayout = ((LinearLayout) findViewById(R.id.editLayout));
        row10 = ((LinearLayout) findViewById(R.id.row10));
        total2 = ((TextView) findViewById(R.id.total2));
        titleE1 = ((TextView) findViewById(R.id.titleE1));
        loadingTextView = ((TextView) findViewById(R.id.loadingTextView));
        result21 = ((TextView) findViewById(R.id.result21));
        impotCanton1 = ((TextView) findViewById(R.id.impotCanton1));
        titleE2 = ((TextView) findViewById(R.id.titleE2));
        total3 = ((TextView) findViewById(R.id.total3));
        revenuDetCantonCommunLinearLayout = ((LinearLayout) findViewById(R.id.revenuDetCantonCommunLinearLayout));
        sRevenuDetCantonCommunLinearLayout = ((LinearLayout) findViewById(R.id.sRevenuDetCantonCommunLinearLayout));
        result161 = ((TextView) findViewById(R.id.result161));
        row15 = ((LinearLayout) findViewById(R.id.row15));
        result17 = ((TextView) findViewById(R.id.result17));
        revenuDEtConfederationLinearLayout = ((LinearLayout) findViewById(R.id.revenuDEtConfederationLinearLayout));
        result131 = ((TextView) findViewById(R.id.result131));
        result271 = ((TextView) findViewById(R.id.result271));
        sRevenuCantonCommuneTextView = ((TextView) findViewById(R.id.sRevenuCantonCommuneTextView));
        result181 = ((TextView) findViewById(R.id.result181));
        yearTextView = ((TextView) findViewById(R.id.yearTextView));
        impotCommune1 = ((TextView) findViewById(R.id.impotCommune1));
        impotCommune3 = ((TextView) findViewById(R.id.impotCommune3));
        locationLayout = ((LinearLayout) findViewById(R.id.locationLayout));
        indexTextView = ((TextView) findViewById(R.id.indexTextView));
        titleE3 = ((TextView) findViewById(R.id.titleE3));
        maritalStatusLayout = ((LinearLayout) findViewById(R.id.maritalStatusLayout));
        impotCommune5 = ((TextView) findViewById(R.id.impotCommune5));
        indigeneLayout = ((LinearLayout) findViewById(R.id.indigeneLayout));
        impotCanton6 = ((TextView) findViewById(R.id.impotCanton6));
        result121 = ((TextView) findViewById(R.id.result121));
        maritalStatusTextView = ((TextView) findViewById(R.id.maritalStatusTextView));
        homeButton = ((ImageButton) findViewById(R.id.homeButton));
        impotConfederation1 = ((TextView) findViewById(R.id.impotConfederation1));
        result23 = ((TextView) findViewById(R.id.result23));
        impotCanton2 = ((TextView) findViewById(R.id.impotCanton2));
        revenuConfederationTextView = ((EditText) findViewById(R.id.revenuConfederationTextView));
        sRevenuDetConfederationTextView = ((TextView) findViewById(R.id.sRevenuDetConfederationTextView));
        progressBar = ((ProgressBar) findViewById(R.id.progressBar));
        total4 = ((TextView) findViewById(R.id.total4));
        title2 = ((TextView) findViewById(R.id.title2));
        backButton = ((ImageButton) findViewById(R.id.backButton));
        title1 = ((TextView) findViewById(R.id.title1));
        refreshButton = ((ImageButton) findViewById(R.id.refreshButton));
        rowE8 = ((LinearLayout) findViewById(R.id.rowE8));
        result11 = ((TextView) findViewById(R.id.result11));
        // Called last so init() sees every field above already assigned.
        init();
    }

    /**
     * Each setContentView overload rebinds the views after the parent has installed the new
     * content, so the fields always point into the current hierarchy.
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
     * On SDK levels below 5 the framework does not route the back key to onBackPressed, so the
     * first press is forwarded by hand. The repeat count of 0 skips auto-repeat events from a held
     * key. On SDK 4, one back press calls onBackPressed once, and super.onKeyDown still receives
     * the event afterward.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Entry point for callers: for example, intent(ctx).districtID("12").start() launches this
     * activity, and injectExtras_ later stores "12" into districtID.
     */
    public static TaxCalculatorGLActivity_.IntentBuilder_ intent(Context context) {
        return new TaxCalculatorGLActivity_.IntentBuilder_(context);
    }

    /**
     * Unchecked cast with no runtime check inside the method. The real type check happens where
     * the result is assigned to a typed field, and that is where a ClassCastException is raised.
     */
    @SuppressWarnings("unchecked")
    private<T >T cast_(Object object) {
        return ((T) object);
    }

    /**
     * Copies each known extra from the current intent into the inherited field of the same name.
     * The fields are not reset first. An absent key, or a null extras bundle, leaves the field as
     * it was. A key present with a null value assigns null.
     */
    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        if (extras_ != null) {
            // Each key is handled on its own, so one wrong-typed extra does not stop the following
            // ones from being read.
            if (extras_.containsKey("firstLevel")) {
                try {
                    firstLevel = cast_(extras_.get("firstLevel"));
                } catch (ClassCastException e) {
                    // On a type mismatch the field keeps whatever value it held before this call.
                    // After a setIntent that means the earlier intent's value, not necessarily the
                    // field's initial value.
                    Log.e("TaxCalculatorGLActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("title_de")) {
                try {
                    title_de = cast_(extras_.get("title_de"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorGLActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("title_fr")) {
                try {
                    title_fr = cast_(extras_.get("title_fr"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorGLActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("districtID")) {
                try {
                    districtID = cast_(extras_.get("districtID"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorGLActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("categoryID")) {
                try {
                    categoryID = cast_(extras_.get("categoryID"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorGLActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("comrefID")) {
                try {
                    comrefID = cast_(extras_.get("comrefID"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorGLActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("fromWebView")) {
                try {
                    fromWebView = cast_(extras_.get("fromWebView"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorGLActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("ressource")) {
                try {
                    ressource = cast_(extras_.get("ressource"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorGLActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("section")) {
                try {
                    section = cast_(extras_.get("section"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorGLActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    /**
     * The new intent's extras are injected right away, so the fields follow the intent that
     * getIntent now returns. Keys missing from the new intent keep their old values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Returns at once. The parent's displayLoadingView runs later on the Handler's thread, so a
     * caller that reads the view state immediately after this call may still see the old
     * visibility.
     */
    @Override
    public void displayLoadingView(final int visibility) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // Qualified super call: a plain super inside the anonymous Runnable would
                    // refer to Runnable's supertype, and calling this.displayLoadingView would
                    // post again forever.
                    TaxCalculatorGLActivity_.super.displayLoadingView(visibility);
                } catch (RuntimeException e) {
                    Log.e("TaxCalculatorGLActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder: each setter mutates the single Intent and returns this, so calls can be
     * chained before start, startForResult or get.
     */
    public static class IntentBuilder_ {

        private Context context_;
        /**
         * Targets TaxCalculatorGLActivity_ explicitly, so the started activity is this subclass
         * and injectExtras_ runs on its extras.
         */
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, TaxCalculatorGLActivity_.class);
        }

        /**
         * Returns the live Intent, not a copy, so later builder calls still change it.
         */
        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces any flags set earlier instead of combining them, so pass all flags in
         * one value.
         */
        public TaxCalculatorGLActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Only an Activity context can receive a result. Any other context falls back to a plain
         * start, and requestCode is then ignored.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        /**
         * A Boolean object matches the Serializable overload of putExtra without unboxing, so null
         * is stored as-is; injectExtras_ then sees the key present and assigns null.
         */
        public TaxCalculatorGLActivity_.IntentBuilder_ firstLevel(Boolean firstLevel) {
            intent_.putExtra("firstLevel", firstLevel);
            return this;
        }

        /**
         * Extra keys here must stay spelled exactly as in injectExtras_; a mismatch silently
         * leaves the field unset. Calling a setter twice overwrites the earlier value.
         */
        public TaxCalculatorGLActivity_.IntentBuilder_ title_de(String title_de) {
            intent_.putExtra("title_de", title_de);
            return this;
        }

        public TaxCalculatorGLActivity_.IntentBuilder_ title_fr(String title_fr) {
            intent_.putExtra("title_fr", title_fr);
            return this;
        }

        public TaxCalculatorGLActivity_.IntentBuilder_ districtID(String districtID) {
            intent_.putExtra("districtID", districtID);
            return this;
        }

        public TaxCalculatorGLActivity_.IntentBuilder_ categoryID(String categoryID) {
            intent_.putExtra("categoryID", categoryID);
            return this;
        }

        public TaxCalculatorGLActivity_.IntentBuilder_ comrefID(String comrefID) {
            intent_.putExtra("comrefID", comrefID);
            return this;
        }

        public TaxCalculatorGLActivity_.IntentBuilder_ fromWebView(Boolean fromWebView) {
            intent_.putExtra("fromWebView", fromWebView);
            return this;
        }

        public TaxCalculatorGLActivity_.IntentBuilder_ ressource(String ressource) {
            intent_.putExtra("ressource", ressource);
            return this;
        }

        /**
         * Same contract as the other setters; the value is read back into the inherited section
         * field.
         */
        public TaxCalculatorGLActivity_.IntentBuilder_ section(String section) {
            intent_.putExtra("section", section);
            return this;
        }

    }

}
