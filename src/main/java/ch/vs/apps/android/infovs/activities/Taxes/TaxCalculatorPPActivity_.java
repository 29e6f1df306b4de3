/*
 * Binds a tax calculator screen to its layout and launch parameters by extending
 * TaxCalculatorPPActivity. In onCreate, intent extras are copied into inherited fields and the
 * title bar is removed before the parent's onCreate runs; the activity_tax_calculator_pp layout is
 * then set. Every setContentView overload looks up the layout's views into inherited fields and
 * then calls init(). displayLoadingView is deferred through a Handler, and the nested
 * IntentBuilder_ writes the same extra keys that injectExtras_ reads back.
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

public final class TaxCalculatorPPActivity_
    extends TaxCalculatorPPActivity


{
	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that builds the
	 * activity, normally the main thread; displayLoadingView relies on it.
	 */
	private Handler handler_ = new Handler();

	/**
	 * Order matters: extras and the window feature are handled first, then the parent's setup, and
	 * only then the layout, whose setContentView triggers view binding and init().
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the extra-backed fields are already filled while the
		// parent's onCreate executes.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		// Goes through the overridden setContentView(int), so afterSetContentView_ and init() run
		// here, inside onCreate.
		setContentView(R.layout.activity_tax_calculator_pp);
	}

    private void init_(Bundle savedInstanceState) {
    	
        // Copies intent extras into inherited fields before anything else reads them.
        injectExtras_();
        // Window features must be requested before any content is added, so this has to come
        // before the setContentView call in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
    }

    /**
     * Assigns every view field from the current content view and calls init() last, once all
     * fields are set. findViewById returns null for an id absent from the view that was set, so
     * the View-based setContentView overloads leave such fields null. Each setContentView call
     * repeats the binding and runs init() again.
     */
    private void afterSetContentView_() {
    	
        homeButton = ((ImageButton) findViewById(R.id.homeButton));
        result181 = ((TextView) findViewById(R.id.result181));
        row9 = ((LinearLayout) findViewById(R.id.row9));
        rowE4 = ((LinearLayout) findViewById(R.id.rowE4));
        title3 = ((TextView) findViewById(R.id.title3));
        fortuneCantonCommuneTextView = ((EditText) findViewById(R.id.fortuneCantonCommuneTextView));
        coefTextView = ((TextView) findViewById(R.id.coefTextView));
        revenuDetCantonCommunLinearLayout = ((LinearLayout) findViewById(R.id.revenuDetCantonCommunLinearLayout));
        rowE3 = ((LinearLayout) findViewById(R.id.rowE3));
        result171 = ((TextView) findViewById(R.id.result171));
        result38 = ((TextView) findViewById(R.id.result38));
        result121 = ((TextView) findViewById(R.id.result121));
        revenuConfederationTextView = ((EditText) findViewById(R.id.revenuConfederationTextView));
        sRevenuDetConfederationTextView = ((TextView) findViewById(R.id.sRevenuDetConfederationTextView));
        revenuDetCantonCommuneTextView = ((EditText) findViewById(R.id.revenuDetCantonCommuneTextView));
        impotCommune4 = ((TextView) findViewById(R.id.impotCommune4));
        title4 = ((TextView) findViewById(R.id.title4));
        rowE7 = ((LinearLayout) findViewById(R.id.rowE7));
        result27 = ((TextView) findViewById(R.id.result27));
        result111 = ((TextView) findViewById(R.id.result111));
        row8 = ((LinearLayout) findViewById(R.id.row8));
        result251 = ((TextView) findViewById(R.id.result251));
        row6 = ((LinearLayout) findViewById(R.id.row6));
        fortuneDetCantonCommuneLinearLayout = ((LinearLayout) findViewById(R.id.fortuneDetCantonCommuneLinearLayout));
        communeTextView = ((TextView) findViewById(R.id.communeTextView));
        loadingTextView = ((TextView) findViewById(R.id.loadingTextView));
        row1 = ((LinearLayout) findViewById(R.id.row1));
        result17 = ((TextView) findViewById(R.id.result17));
        barTextView = ((TextView) findViewById(R.id.barTextView));
        childLayout = ((LinearLayout) findViewById(R.id.childLayout));
        sRevenuDetCantonCommuneTextView = ((TextView) findViewById(R.id.sRevenuDetCantonCommuneTextView));
        result26 = ((TextView) findViewById(R.id.result26));
        impotCommune5 = ((TextView) findViewById(R.id.impotCommune5));
        result28 = ((TextView) findViewById(R.id.result28));
        childTextView = ((TextView) findViewById(R.id.childTextView));
        impotConfederation6 = ((TextView) findViewById(R.id.impotConfederation6));
        result24 = ((TextView) findViewById(R.id.result24));
        result261 = ((TextView) findViewById(R.id.result261));
        total3 = ((TextView) findViewById(R.id.total3));
        impotConfederation1 = ((TextView) findViewById(R.id.impotConfederation1));
        revenuDEtConfederationLinearLayout = ((LinearLayout) findViewById(R.id.revenuDEtConfederationLinearLayout));
        row5 = ((LinearLayout) findViewById(R.id.row5));
        result281 = ((TextView) findViewById(R.id.result281));
        total1 = ((TextView) findViewById(R.id.total1));
        impotConfederation3 = ((TextView) findViewById(R.id.impotConfederation3));
        result18 = ((TextView) findViewById(R.id.result18));
        impotCanton1 = ((TextView) findViewById(R.id.impotCanton1));
        result21 = ((TextView) findViewById(R.id.result21));
        backButton = ((ImageButton) findViewById(R.id.backButton));
        scrollView = ((ScrollView) findViewById(R.id.scrollView));
        result16 = ((TextView) findViewById(R.id.result16));
        result131 = ((TextView) findViewById(R.id.result131));
        yearLayout = ((LinearLayout) findViewById(R.id.yearLayout));
        maritalStatusTextView = ((TextView) findViewById(R.id.maritalStatusTextView));
        progressBar = ((ProgressBar) findViewById(R.id.progressBar));
        row2 = ((LinearLayout) findViewById(R.id.row2));
        result11 = ((TextView) findViewById(R.id.result11));
        titleE4 = ((TextView) findViewById(R.id.titleE4));
        sRevenuDetCantonCommunLinearLayout = ((LinearLayout) findViewById(R.id.sRevenuDetCantonCommunLinearLayout));
        title1 = ((TextView) findViewById(R.id.title1));
        total4 = ((TextView) findViewById(R.id.total4));
        yearTextView = ((TextView) findViewById(R.id.yearTextView));
        result151 = ((TextView) findViewById(R.id.result151));
        titleE2 = ((TextView) findViewById(R.id.titleE2));
        result211 = ((TextView) findViewById(R.id.result211));
        impotCommune3 = ((TextView) findViewById(R.id.impotCommune3));
        impotCanton3 = ((TextView) findViewById(R.id.impotCanton3));
        row3 = ((LinearLayout) findViewById(R.id.row3));
        indexTextView = ((TextView) findViewById(R.id.indexTextView));
        total2 = ((TextView) findViewById(R.id.total2));
        sRevenuCantonCommuneTextView = ((TextView) findViewById(R.id.sRevenuCantonCommuneTextView));
        fortuneDetCantonCommuneTextView = ((EditText) findViewById(R.id.fortuneDetCantonCommuneTextView));
        title7 = ((TextView) findViewById(R.id.title7));
        impotCommune6 = ((TextView) findViewById(R.id.impotCommune6));
        errorTextView = ((TextView) findViewById(R.id.errorTextView));
        result31 = ((TextView) findViewById(R.id.result31));
        result141 = ((TextView) findViewById(R.id.result141));
        indigeneTextView = ((TextView) findViewById(R.id.indigeneTextView));
        result241 = ((TextView) findViewById(R.id.result241));
        impotCanton2 = ((TextView) findViewById(R.id.impotCanton2));
        result23 = ((TextView) findViewById(R.id.result23));
        result231 = ((TextView) findViewById(R.id.result231));
        result12 = ((TextView) findViewById(R.id.result12));
        impotCanton5 = ((TextView) findViewById(R.id.impotCanton5));
        revenuCantonCommuneTextView = ((EditText) findViewById(R.id.revenuCantonCommuneTextView));
        row12 = ((LinearLayout) findViewById(R.id.row12));
        row7 = ((LinearLayout) findViewById(R.id.row7));
        result221 = ((TextView) findViewById(R.id.result221));
        rowE6 = ((LinearLayout) findViewById(R.id.rowE6));
        sFortuneCantonCommuneTextView = ((TextView) findViewById(R.id.sFortuneCantonCommuneTextView));
        titleE1 = ((TextView) findViewById(R.id.titleE1));
        rowE1 = ((LinearLayout) findViewById(R.id.rowE1));
        indigeneLayout = ((LinearLayout) findViewById(R.id.indigeneLayout));
        title6 = ((TextView) findViewById(R.id.title6));
        title5 = ((TextView) findViewById(R.id.title5));
        result15 = ((TextView) findViewById(R.id.result15));
        rowE5 = ((LinearLayout) findViewById(R.id.rowE5));
        rowE2 = ((LinearLayout) findViewById(R.id.rowE2));
        revenuDetConfederationTextView = ((EditText) findViewById(R.id.revenuDetConfederationTextView));
        row15 = ((LinearLayout) findViewById(R.id.row15));
        result25 = ((TextView) findViewById(R.id.result25));
        sFortuneDetCantonCommuneTextView = ((TextView) findViewById(R.id.sFortuneDetCantonCommuneTextView));
        loadingLayout = ((RelativeLayout) findViewById(R.id.loadingLayout));
        maritalStatusLayout = ((LinearLayout) findViewById(R.id.maritalStatusLayout));
        title2 = ((TextView) findViewById(R.id.title2));
        impotCommune2 = ((TextView) findViewById(R.id.impotCommune2));
        rowE8 = ((LinearLayout) findViewById(R.id.rowE8));
        result22 = ((TextView) findViewById(R.id.result22));
        result271 = ((TextView) findViewById(R.id.result271));
        row10 = ((LinearLayout) findViewById(R.id.row10));
        row13 = ((LinearLayout) findViewById(R.id.row13));
        result13 = ((TextView) findViewById(R.id.result13));
        sRevenuConfederationTextView = ((TextView) findViewById(R.id.sRevenuConfederationTextView));
        calculateLayout = ((LinearLayout) findViewById(R.id.calculateLayout));
        impotCanton6 = ((TextView) findViewById(R.id.impotCanton6));
        row11 = ((LinearLayout) findViewById(R.id.row11));
        row14 = ((LinearLayout) findViewById(R.id.row14));
        titleE3 = ((TextView) findViewById(R.id.titleE3));
        impotCommune1 = ((TextView) findViewById(R.id.impotCommune1));
        locationLayout = ((LinearLayout) findViewById(R.id.locationLayout));
        impotCanton4 = ((TextView) findViewById(R.id.impotCanton4));
        refreshButton = ((ImageButton) findViewById(R.id.refreshButton));
        languageButton = ((ImageButton) findViewById(R.id.languageButton));
        row4 = ((LinearLayout) findViewById(R.id.row4));
        sFortuneDetCantonCommuneLinearLayout = ((LinearLayout) findViewById(R.id.sFortuneDetCantonCommuneLinearLayout));
        result161 = ((TextView) findViewById(R.id.result161));
        sRevenuDEtConfederationLinearLayout = ((LinearLayout) findViewById(R.id.sRevenuDEtConfederationLinearLayout));
        result14 = ((TextView) findViewById(R.id.result14));
        editLayout = ((LinearLayout) findViewById(R.id.editLayout));
        // Called only after all fields above are assigned, so init() can use any of them.
        init();
    }

    /**
     * Every setContentView overload first lets the platform install the content and then binds
     * views, because findViewById finds nothing before the content exists.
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
     * On platforms below SDK 5, this turns the first back key press into an onBackPressed call;
     * later versions dispatch that themselves. The key event is still passed to the parent's
     * handler afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (SdkVersionHelper.getSdkInt() <5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // A held key sends repeated key-down events, and only the first one, with a
                    // repeat count of 0, calls onBackPressed.
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts a fluent builder for an Intent that targets this class, for example
     * intent(ctx).districtID("12").start().
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Unchecked cast whose target type is inferred from the assigned field. Because of erasure, a
     * type mismatch throws ClassCastException at the assignment in the caller, which is why
     * injectExtras_ wraps each assignment in try.
     */
    private <T >T cast_(Object object) {
        return ((T) object);
    }

    /**
     * Reads each known key from the current intent's extras into the inherited field of the same
     * name. A missing bundle or missing key leaves the field as it was. An extra stored with a
     * different type than the field, such as a String under firstLevel, is logged and the field
     * keeps its prior value. A key present with a null value assigns null.
     */
    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        // getExtras returns null when the intent carries no extras at all, and then no field is
        // touched.
        if (extras_ != null) {
            if (extras_.containsKey("title_fr")) {
                try {
                    title_fr = cast_(extras_.get("title_fr"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPPActivity_", ("Could not cast extra to expected type, the field is left to its default value"), e);
                }
            }
            if (extras_.containsKey("firstLevel")) {
                try {
                    firstLevel = cast_(extras_.get("firstLevel"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPPActivity_", ("Could not cast extra to expected type, the field is left to its default value"), e);
                }
            }
            if (extras_.containsKey("fromWebView")) {
                try {
                    fromWebView = cast_(extras_.get("fromWebView"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPPActivity_", ("Could not cast extra to expected type, the field is left to its default value"), e);
                }
            }
            if (extras_.containsKey("ressource")) {
                try {
                    ressource = cast_(extras_.get("ressource"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPPActivity_", ("Could not cast extra to expected type, the field is left to its default value"), e);
                }
            }
            if (extras_.containsKey("comrefID")) {
                try {
                    comrefID = cast_(extras_.get("comrefID"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPPActivity_", ("Could not cast extra to expected type, the field is left to its default value"), e);
                }
            }
            if (extras_.containsKey("section")) {
                try {
                    section = cast_(extras_.get("section"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPPActivity_", ("Could not cast extra to expected type, the field is left to its default value"), e);
                }
            }
            if (extras_.containsKey("categoryID")) {
                try {
                    categoryID = cast_(extras_.get("categoryID"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPPActivity_", ("Could not cast extra to expected type, the field is left to its default value"), e);
                }
            }
            if (extras_.containsKey("title_de")) {
                try {
                    title_de = cast_(extras_.get("title_de"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPPActivity_", ("Could not cast extra to expected type, the field is left to its default value"), e);
                }
            }
            if (extras_.containsKey("districtID")) {
                try {
                    districtID = cast_(extras_.get("districtID"));
                } catch (ClassCastException e) {
                    Log.e("TaxCalculatorPPActivity_", ("Could not cast extra to expected type, the field is left to its default value"), e);
                }
            }
        }
    }

    /**
     * Keeps the extra-backed fields in step when the activity's intent is replaced.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Called after super.setIntent so that getIntent inside injectExtras_ returns the new
        // intent.
        injectExtras_();
    }

    /**
     * Posts the parent's implementation to handler_ instead of calling it directly, so callers on
     * any thread return at once and the visibility change happens later on the handler's thread.
     * Exceptions from the parent are logged, not passed back to the caller.
     */
    @Override
    public void displayLoadingView(final int visibility) {
        handler_.post(new Runnable() {
            public void run() {
                try {
                    // The qualified super call reaches the parent's version; a plain call would
                    // run this override again and post endlessly.
                    TaxCalculatorPPActivity_.super.displayLoadingView(visibility);
                } catch (RuntimeException e) {
                    Log.e("TaxCalculatorPPActivity_", ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        });
    }

    /**
     * Fluent Intent builder whose setter names and extra keys match the fields filled by
     * injectExtras_.
     */
    public static class IntentBuilder_ {

        private Context context_;
        /**
         * One Intent is built up in place, so every setter call changes the same object that get
         * and start use.
         */
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, TaxCalculatorPPActivity_.class);
        }

        /**
         * Returns the live Intent, not a copy, so later builder calls still change it.
         */
        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces all flags on the Intent instead of adding to them, so only the last
         * call takes effect.
         */
        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * Launches with the context given to the constructor.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * A result only comes back when the context is an Activity. Otherwise the launch falls
         * back to a plain start and the request code is dropped.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        /**
         * Each setter stores its argument under the same string key that injectExtras_ looks up. A
         * null argument still creates the key, so the matching field is later set to null.
         */
        public IntentBuilder_ title_fr(String title_fr) {
            intent_.putExtra("title_fr", title_fr);
            return this;
        }

        /**
         * Given a Boolean object, not a primitive, the value is stored as a Serializable extra,
         * and Bundle.get returns it as a Boolean for the cast in injectExtras_.
         */
        public IntentBuilder_ firstLevel(Boolean firstLevel) {
            intent_.putExtra("firstLevel", firstLevel);
            return this;
        }

        public IntentBuilder_ fromWebView(Boolean fromWebView) {
            intent_.putExtra("fromWebView", fromWebView);
            return this;
        }

        public IntentBuilder_ ressource(String ressource) {
            intent_.putExtra("ressource", ressource);
            return this;
        }

        public IntentBuilder_ comrefID(String comrefID) {
            intent_.putExtra("comrefID", comrefID);
            return this;
        }

        public IntentBuilder_ section(String section) {
            intent_.putExtra("section", section);
            return this;
        }

        public IntentBuilder_ categoryID(String categoryID) {
            intent_.putExtra("categoryID", categoryID);
            return this;
        }

        public IntentBuilder_ title_de(String title_de) {
            intent_.putExtra("title_de", title_de);
            return this;
        }

        public IntentBuilder_ districtID(String districtID) {
            intent_.putExtra("districtID", districtID);
            return this;
        }

    }

}
