/*
 * Abstract base for tax calculator screens: it binds the shared views and intent extras, and
 * init() wires the back, home, language and edit controls and picks the French or German title. A
 * set of formatting helpers turns plain decimal input into French-style CHF currency or percent
 * text and back again; focus changes on input fields drive those helpers. Subclasses fill
 * mLocations, and index-based getters read a commune's name, coefficient, indexation rate and id
 * from it. XML responses from APIManager arrive through the listener callback, and a parse failure
 * shows an error dialog that ends with showEditLayout(true). init() reads injected views, so it
 * can only run once they are bound.
 */
package ch.vs.apps.android.infovs.activities.Taxes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.vs.apps.android.infovs.R;
import ch.vs.apps.android.infovs.activities.CommonActivity;
import ch.vs.apps.android.infovs.activities.HomeActivity_;
import ch.vs.apps.android.infovs.adapter.MenuListAdapter;
import ch.vs.apps.android.infovs.application.Constants;
import ch.vs.apps.android.infovs.model.APIManager;
import ch.vs.apps.android.infovs.model.Item;

import com.lantadex.apps.android.utils.XMLUtil;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.xml.sax.SAXException;

@EActivity
abstract public class AbstractTaxCalculatorActivity extends CommonActivity implements
        APIManager.OnAPIManagerResponseReadyListener {

    private static final String LOG_TAG = "TaxCalculatorActivity";
    public static final int TAX_REQUEST_ID = 999999;

    protected MenuListAdapter mAdapter;
    /**
     * Set in init() from Constants.language; the value "fr" selects title_fr, and any other value
     * selects title_de.
     */
    protected String mLanguage;
    /**
     * Copied from the section extra in init().
     */
    protected String mSection;
    /**
     * Used both to format amounts and to detect text that is already formatted, so formatting is
     * skipped or the suffix is stripped.
     */
    protected static final String kCurrencySymbol = "CHF";

    protected String mDate;
    protected List<String> mYears = new ArrayList<String>();
    /**
     * One map per commune, read through the keys libelleCommune, coefficientImposition,
     * tauxIndexation and idCommune; the same index addresses a commune in getCities and in the
     * getters below.
     */
    protected List<HashMap<String, String>> mLocations = new ArrayList<HashMap<String, String>>();

    @ViewById
    ImageButton backButton;

    @ViewById
    ImageButton languageButton;

    @ViewById
    ImageButton homeButton;

    /**
     * When null, the language button is still shown but the home button is hidden.
     */
    @Extra
    Boolean fromWebView;

    @Extra
    String ressource;

    @Extra
    String section;

    @Extra
    String title_fr;

    @Extra
    String title_de;

    /**
     * A null value is set to false in init() before it is tested.
     */
    @Extra
    Boolean firstLevel;

    @ViewById
    ScrollView scrollView;

    @Extra
    String districtID;

    @Extra
    String comrefID;

    @Extra
    String categoryID;

    // init Properties
    @ViewById
    TextView impotCommune1, impotCommune2, impotCommune3, impotCommune4, impotCommune5,
            impotCommune6;

    @ViewById
    TextView impotCanton1, impotCanton2, impotCanton3, impotCanton4, impotCanton5, impotCanton6;

    @ViewById
    TextView impotConfederation1, impotConfederation3, impotConfederation6;

    @ViewById
    ImageButton refreshButton;

    @ViewById
    LinearLayout locationLayout, yearLayout;

    @ViewById
    TextView communeTextView, indexTextView, yearTextView;
    @ViewById
    TextView coefTextView;

    @ViewById
    LinearLayout calculateLayout;

    @ViewById
    LinearLayout editLayout;

    @ViewById
    EditText revenuConfederationTextView;
    @ViewById
    EditText revenuCantonCommuneTextView;
    @ViewById
    EditText revenuDetConfederationTextView;
    @ViewById
    EditText revenuDetCantonCommuneTextView;
    @ViewById
    EditText fortuneCantonCommuneTextView;
    @ViewById
    EditText fortuneDetCantonCommuneTextView;
    @ViewById
    TextView sFortuneDetCantonCommuneTextView;
    @ViewById
    LinearLayout sFortuneDetCantonCommuneLinearLayout;
    @ViewById
    TextView sFortuneCantonCommuneTextView;
    @ViewById
    TextView sRevenuDetCantonCommuneTextView;
    @ViewById
    LinearLayout sRevenuDetCantonCommunLinearLayout;
    @ViewById
    TextView sRevenuDetConfederationTextView;
    @ViewById
    LinearLayout sRevenuDEtConfederationLinearLayout;
    @ViewById
    TextView sRevenuConfederationTextView;
    @ViewById
    TextView sRevenuCantonCommuneTextView;
    @ViewById
    LinearLayout revenuDetCantonCommunLinearLayout;
    @ViewById
    LinearLayout revenuDEtConfederationLinearLayout;
    @ViewById
    LinearLayout fortuneDetCantonCommuneLinearLayout;
    @ViewById
    TextView barTextView, loadingTextView;

    @ViewById
    TextView result11, result111;
    @ViewById
    TextView result21, result211;
    @ViewById
    TextView result31;
    @ViewById
    TextView result12, result121;
    @ViewById
    TextView result22, result221;
    @ViewById
    TextView result13, result131;
    @ViewById
    TextView result23, result231;
    @ViewById
    TextView result14, result141;
    @ViewById
    TextView result24, result241;
    @ViewById
    TextView result15, result151;
    @ViewById
    TextView result25, result251;
    @ViewById
    TextView result16, result161;
    @ViewById
    TextView result26, result261;
    @ViewById
    TextView result17, result171;
    @ViewById
    TextView result27, result271;
    @ViewById
    TextView result18, result181;
    @ViewById
    TextView result28, result281;
    @ViewById
    TextView result38;
    @ViewById
    TextView total1, total2, total3, total4;

    @ViewById
    TextView title1, title2, title3, title4, title5, title6, title7, titleE1, titleE2, titleE3,
            titleE4;

    @ViewById
    LinearLayout row1, row2, row3, row4, row5, row6, row7, row8, row9, row10, row11,
            row12, row13, row14, row15, rowE1, rowE2, rowE3, rowE4, rowE5, rowE6, rowE7, rowE8,
            maritalStatusLayout, indigeneLayout, childLayout;

    @ViewById
    TextView maritalStatusTextView, indigeneTextView, childTextView, errorTextView;

    @ViewById
    RelativeLayout loadingLayout;

    @ViewById
    ProgressBar progressBar;

    Typeface helveticaTypeFont;

    /**
     * Always inflates the French options menu, whatever the current language.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu_fr, menu);
    }

    @UiThread
    void displayLoadingView(int visibility) {
        loadingLayout.setVisibility(visibility);
    }

    /**
     * Must run after view injection; it configures each navigation control and attaches the edit
     * tap handler.
     */
    protected void init() {

        // Show or hide the language button
        if (fromWebView != null && fromWebView) {
            languageButton.setVisibility(View.GONE);
        } else {
            languageButton.setVisibility(View.VISIBLE);
            languageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is registered only for this tap, with long click disabled, so a tap
                    // opens it; unregistering afterwards keeps a later long press from opening it
                    // again.
                    registerForContextMenu(v);
                    v.setLongClickable(false);
                    openContextMenu(v);
                    unregisterForContextMenu(v);
                }
            });
        }

        // Get Section
        mSection = section;

        // Show or hide the home button
        firstLevel = firstLevel != null ? firstLevel : false;
        // The home button shows only when fromWebView is explicitly false and firstLevel is false;
        // null or true for fromWebView hides it.
        if (firstLevel || fromWebView == null || fromWebView) {
            homeButton.setVisibility(View.GONE);
        } else {
            homeButton.setVisibility(View.VISIBLE);
        }

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go back to home, clearing the activities above it
                Intent intent = new Intent(AbstractTaxCalculatorActivity.this, HomeActivity_.class);
                // CLEAR_TOP finishes the activities above an existing HomeActivity_ instance
                // rather than stacking a new one on them.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Show the back button
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Get the language
        mLanguage = Constants.language(this);

        // Language
        if (mLanguage.equals("fr")) {
            barTextView.setText(title_fr);
        } else {
            barTextView.setText(title_de);
        }
        // Edit
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditLayout(true);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Goes to the parent activity declared in the manifest.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // APIs
    @Override
    public void  onAPIManagerResponseReady(int requestID, List<Item> items) {


    }

    // Parse the results on string completion
    @Override
    public void onAPIManagerResponseReady(int requestId, String data_xml) {
        // The parsed document is not kept here; only a SAXException changes what the user sees.
        try {
            XMLUtil.stringToDocument(data_xml);

        } catch (SAXException e) {
            e.printStackTrace();

            new AlertDialog.Builder(this)
                    .setTitle("Erreur")
                    .setMessage("Une erreur réseau est survenue, merci de réessayer plus tard")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismissing the dialog hides the loading overlay and reopens the edit
                            // form so the user can submit again.
                            displayLoadingView(View.GONE);
                            showEditLayout(true);
                        }
                    }).show();
        }
    }

    /**
     * Empty here; init() and the error dialog call it with true, so what that shows is decided by
     * a subclass override.
     */
    protected void showEditLayout(Boolean order){

    }

    protected void showErrorOnTextViewBackgroundColor(TextView textView, boolean showRed) {

        // true paints the field dark red; false resets it to light red, the value used after a
        // successful format.
        if (showRed == true)
        textView.setBackgroundColor(getResources().getColor(R.color.dark_red));
        else
        textView.setBackgroundColor(getResources().getColor(R.color.light_red));
    }

    /**
     * On blur, the field and its mirror view get currency text such as "1 234,50 CHF"; on focus
     * they get the bare number back for editing. Empty text is left unchanged in both cases.
     */
    protected void parseFloatOnFocusInAnOut(TextView textView, TextView replicationView, boolean hasFocus) {
        CharSequence result = textView.getText();

        if (hasFocus == false) {
            if (result != null && result.length() > 0) {
                String resultFormatted = formatDecimalStringToCurrency(result.toString());
                textView.setText(resultFormatted);
                showErrorOnTextViewBackgroundColor (textView, false);
                if (replicationView != null) {
                    replicationView.setText(resultFormatted);
                }
            }
        } else {
            // The unformatted value is written back, so the user edits a plain number rather than
            // the currency string.
            if (result != null && result.length() > 0) {
                String floatResult = floatFromDecimalCurrencyFormat(result.toString());
                textView.setText(floatResult);
                if (replicationView != null) {
                    replicationView.setText(floatResult);
                }
            }
        }
    }

    /**
     * Builds a French-locale currency formatter with CHF as its symbol and at most two decimals.
     * For example, "1234.5" becomes "1 234,50 CHF", with the French grouping space.
     */
    protected String formatDecimalStringToCurrency(String valueString) {
        String result;

        // Text that already holds CHF is returned as is, so blurring the same field twice does not
        // format it twice.
        if (!valueString.contains(kCurrencySymbol)) {
            DecimalFormat newDecimalFormat = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.FRANCE);
            DecimalFormatSymbols symbols = newDecimalFormat.getDecimalFormatSymbols();
            symbols.setCurrencySymbol(kCurrencySymbol);
            newDecimalFormat.setMaximumFractionDigits(2);
            newDecimalFormat.setDecimalFormatSymbols(symbols);

            double value = 0;
            // Double.parseDouble expects a dot, so empty text, text with a decimal comma or other
            // unparseable text keeps the 0 default and shows as 0,00 CHF.
            if (valueString != null && valueString.length() > 0) {
                try {
                    value = Double.parseDouble(valueString);
                } catch (NumberFormatException e) {
                }
            }
            result = newDecimalFormat.format(value);
        } else {
            result = valueString;
        }
        return result;
    }

    /**
     * Uses the same French currency pattern with "%" as the symbol; "7.5" becomes "7,50 %". Empty
     * or unparseable text formats as zero.
     */
    protected String formatDecimalStringToPerCent(String valueString) {
        DecimalFormat newDecimalFormat = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.FRANCE);
        DecimalFormatSymbols symbols = newDecimalFormat.getDecimalFormatSymbols();
        symbols.setCurrencySymbol("%");
        newDecimalFormat.setMaximumFractionDigits(2);
        newDecimalFormat.setDecimalFormatSymbols(symbols);

        float value = 0;
        if (valueString != null && valueString.length() > 0) {
            try {
                value = Float.parseFloat(valueString);
            } catch (NumberFormatException e) {
            }
        }
        return newDecimalFormat.format(value);
    }

    /**
     * Reverses formatDecimalStringToCurrency for editing by cutting the decimals and suffix off by
     * character count, then parsing the rest with French separators.
     */
    protected String floatFromDecimalCurrencyFormat(String valueString) {
        String result;

        // Empty text and "0" both return "0" without parsing.
        if (valueString.length() == 0 || valueString.equals("0")) {
            Log.i(LOG_TAG, "floatFromDecimalCurrencyFormat: " + valueString + ", exiting...");

            result = "0";

        } else {
            // Strip the decimals and the currency suffix
            if (valueString.contains(kCurrencySymbol)) {
                // Removes the symbol length plus three characters from the end. For "1 234,50
                // CHF", the six characters "50 CHF" go, leaving "1 234,", which parses to 1234, so
                // the cents are dropped.
                valueString = valueString.substring(0, valueString.length() - (kCurrencySymbol.length() + 3));

            } else if (valueString.contains(",")) {
                // Without a symbol, a comma is taken to start two decimal digits, so "1234,56"
                // becomes "1234".
                valueString = valueString.substring(0, valueString.length() -3);
            }
            Log.i(LOG_TAG, "floatFromDecimalCurrencyFormat: " + valueString);

            // Format to parse
            String pattern = "#,###,###,###.00";
            // This pattern uses the grouping and decimal separators of Locale.FRANCE, the ones
            // formatDecimalStringToCurrency writes.
            DecimalFormat decimalFormat = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.FRANCE));

            // The parse starts at index 0, and afterwards the index shows how far the parse got.
            ParsePosition parsePosition = new ParsePosition(0);
            Number parsedNumber = decimalFormat.parse(valueString, parsePosition);

            // A null result means no number could be read at the start, and the method then
            // returns null. A partial read, such as "12abc", still returns the number read from
            // the prefix, "12". Number.toString gives "1234" for whole values.
            if (parsedNumber == null) {
                Log.e(LOG_TAG, "Failed to parse: " + valueString);
                result = null;
            } else if (parsePosition.getIndex() < valueString.length()) {
                Log.e(LOG_TAG, valueString + " parsed OK (not whole input) ParsePos:"
                        + parsePosition.getIndex() + ", Parse Result: " + parsedNumber);
                result = parsedNumber.toString();
            } else {
                Log.e(LOG_TAG, valueString + " parsed OK. ParsePos: " + parsePosition.getIndex()
                        + ", Parse Result: " + parsedNumber);
                result = parsedNumber.toString();
            }

        }
        return result;
    }

    /**
     * Names come back in mLocations order, so a position chosen from this list can be passed
     * straight to getCoefficient, getIndexation and getIdCommune. An entry with no libelleCommune
     * value makes toString throw.
     */
    protected List<String> getCities() {
        List<String> names = new ArrayList<String>();

        for (HashMap<String, String> item : mLocations) {
            String name = item.get("libelleCommune").toString();
            names.add(name);
        }
        return names;
    }

    protected String getCoefficient(int index) {
        // index must be within mLocations, or get throws IndexOutOfBoundsException; the same holds
        // for the two getters below.
        return mLocations.get(index).get("coefficientImposition").toString();
    }

    protected String getIndexation(int index) {
        return mLocations.get(index).get("tauxIndexation").toString();
    }

    protected String getIdCommune(int index) {
        return mLocations.get(index).get("idCommune").toString();
    }
}
