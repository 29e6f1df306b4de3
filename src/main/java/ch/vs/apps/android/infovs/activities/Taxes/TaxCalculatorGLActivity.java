package ch.vs.apps.android.infovs.activities.Taxes;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import ch.vs.apps.android.infovs.R;
import ch.vs.apps.android.infovs.model.APIManager;
import ch.vs.apps.android.infovs.model.Item;

import com.lantadex.apps.android.utils.RESTLoader;
import com.lantadex.apps.android.utils.XMLUtil;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * 
 * A calculator for GL taxes.  This activity loads the required data asynchronously.
 *
 */
@EActivity(R.layout.activity_tax_calculator_gl)
@NoTitle
public class TaxCalculatorGLActivity extends AbstractTaxCalculatorActivity {

//  Widgets defined in the XML layout referenced in the @EActivity annotation will be injected in the specified module.
//  The widgets in question are identified by their 'id' field.
    // EditTexts  
    @ViewById
    TextView edit1TextView;
    @ViewById
    TextView edit2TextView;
    @ViewById
    TextView edit3TextView;
    @ViewById
    TextView edit4TextView;

    private final String LOG_TAG = "TaxCalculatorGLActivity";

    /**
     * This method is automatically called by AndroidAnnotations
     * after the views specified in the @EActivity annotation
     * have been injected.
     */
    @Override
    @AfterViews
    protected void init() {
        super.init();

        //First display the "Loading" view
        displayLoadingView(View.VISIBLE);
        //swap back to the input form areas
        showEditLayout(true);
        
        // Get the parameters for the Calculator
        Bundle params = new Bundle();
        // First step of the start-up chain: ask for the list of tax years (ANNEES), with no year
        // given.
        String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<calculetteParameters xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"CalculetteParams.xsd\">\n  <typeCalculetteEnum>GL</typeCalculetteEnum>\n  <typeTraitementEnum>ANNEES</typeTraitementEnum>\n</calculetteParameters>";
        params.putString("data", content);
        // We use a POST request because the xml 'data' content may be
        // greater than the limit set by Android for the URI length of a GET
        // request
        params.putSerializable("HTTPVerb", RESTLoader.HTTPVerb.POST);
        // The reply is sent to onAPIManagerResponseReady(int, String), where the anneesFiscales
        // branch handles it.
        new APIManager(this, "https://calculator.example/SCC_Calculette/Mobile", params, TAX_REQUEST_ID);

        // Add listeners

        // Add listener for "Année fiscale"
        yearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i(LOG_TAG, "clicked");

                // Create and populate a simple dialog menu
                final CharSequence[] charSequenceItems = mYears.toArray(new CharSequence[mYears.size()]);
                // The outer activity is needed as the dialog context; a plain this would be the
                // click listener.
                AlertDialog.Builder builder = new AlertDialog.Builder(TaxCalculatorGLActivity.this);
                builder.setTitle("Année fiscale").setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is a position in charSequenceItems, which was built from mYears in
                        // the same order.
                        yearTextView.setText(mYears.get(which));
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Add listener for "Commune"
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Create and populate a simple dialog menu
                final List<String> cities = getCities();
                // The list is built once when the dialog opens, and the item handler reads from
                // this same list, so which always matches the name shown.
                final CharSequence[] charSequenceItems = cities.toArray(new CharSequence[cities.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(TaxCalculatorGLActivity.this);
                builder.setTitle("Commune").setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Update the relevant TextViews
                        communeTextView.setText(cities.get(which));
                        // The same position is passed to getCoefficient and getIndexation, so the
                        // location lookups must keep the order of getCities.
                        coefTextView.setText(getCoefficient(which));
                        indexTextView.setText(getIndexation(which) + "%");
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Add listener for focus on "Gains avec droit de déduction"
        edit1TextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isInFocus) {
                // Each amount field goes through the same helper both when it gains focus and when
                // it loses it.
                parseFloatOnFocusInAnOut(edit1TextView, null, isInFocus);
            }
        });

        // Add listener for focus on "Gains sans droit de déduction"
        edit2TextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isInFocus) {
                parseFloatOnFocusInAnOut(edit2TextView, null, isInFocus);
            }
        });

        // Add listener for focus on "Gains en nature"
        edit3TextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isInFocus) {
                parseFloatOnFocusInAnOut(edit3TextView, null, isInFocus);
            }
        });

        // Add listener for focus on "Déductions mises à charge"
        edit4TextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isInFocus) {
                parseFloatOnFocusInAnOut(edit4TextView, null, isInFocus);
            }
        });

        // Add listener for "Calculer"
        calculateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide the keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                // Any view attached to this window gives the token needed to close the keyboard.
                imm.hideSoftInputFromWindow(yearTextView.getWindowToken(), 0);

                // scroll to the top
                scrollView.fullScroll(View.FOCUS_UP);
                scrollView.smoothScrollTo(0, 0);

                String year = yearTextView.getText().toString();
                List<String> cities = getCities();
                // The commune is sent by id, found through the position of the displayed name in
                // the city list.
                int index = cities.indexOf(communeTextView.getText().toString());
                String communeId = getIdCommune(index);

                // Get user data
                String gainsAvecDeduction = edit1TextView.getText().toString();
                String gainsSansDeduction = edit2TextView.getText().toString();
                String gainsEnNature = edit3TextView.getText().toString();
                String deductionMises = edit4TextView.getText().toString();
                // Check each function for empty value
                if (gainsAvecDeduction.length() == 0) {
                    // An empty field is sent as 0, so every amount element in the request carries
                    // a value.
                    gainsAvecDeduction = "0";
                }
                if (gainsSansDeduction.length() == 0) {
                    gainsSansDeduction = "0";
                }
                if (gainsEnNature.length() == 0) {
                    gainsEnNature = "0";
                }
                if (deductionMises.length() == 0) {
                    deductionMises = "0";
                }
                // Get the parameters for the Calculator
                Bundle params = new Bundle();
                // Third request type, CALCUL. Year and commune come from the current selections,
                // and the four amounts are converted from their displayed format.
                String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<calculetteParameters xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"CalculetteParams.xsd\">\n" + "  <typeCalculetteEnum>GL</typeCalculetteEnum>\n" + "  <typeTraitementEnum>CALCUL</typeTraitementEnum>\n"
                        + "  <annee>"+year+"</annee>\n" + "  <parametresGL>\n" + "    <idCommune>"+communeId+"</idCommune>\n" 
                        + "    <gainsAvecDeduction>" + floatFromDecimalCurrencyFormat(gainsAvecDeduction) + "</gainsAvecDeduction>\n" 
                        + "    <gainsSansDeduction>" + floatFromDecimalCurrencyFormat(gainsSansDeduction) + "</gainsSansDeduction>\n"
                        + "    <gainsEnNature>" + floatFromDecimalCurrencyFormat(gainsEnNature) + "</gainsEnNature>\n" 
                        + "    <deductionMises>" + floatFromDecimalCurrencyFormat(deductionMises) + "</deductionMises>\n" 
                        + "  </parametresGL>\n" + "</calculetteParameters>\n";
                params.putString("data", content);
                Log.i(LOG_TAG, params.toString());
                params.putSerializable("HTTPVerb", RESTLoader.HTTPVerb.POST);
                // TaxCalculatorGLActivity.this is needed because a plain this here would be the
                // click listener. The reply comes back through onAPIManagerResponseReady(int,
                // String) and is handled by the impotsGL branch.
                new APIManager(TaxCalculatorGLActivity.this, "https://calculator.example/SCC_Calculette/Mobile", params, TAX_REQUEST_ID);
                // Show the loading view
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }
	
    /**
     * This method is triggered when the response of the API call is ready
     * and an ArrayList<Item> is available.
     * 
     * @param response - the API response as an ArrayList<Item>
     */
    @Override
    public void onAPIManagerResponseReady(int apiCallId, List<Item> response) {
        // Do nothing
    }

    @Override
    public void onAPIManagerResponseReady(int apiCallId, String rawData) {
        try {
            // A parse failure throws SAXException and leads to the error dialog below.
            Document xmlDoc = XMLUtil.stringToDocument(rawData);
            // Only replies that parsed are logged.
            Log.d(LOG_TAG, "xmlString: " + rawData);

            // Parse document node for different types

            //resultat calculette -- toplevel
            Node calculetteResult = XMLUtil.findNamedElementNode(xmlDoc, "calculetteResults");

            //used to parse results when [years] are returned
            Node rootYears = XMLUtil.findNamedElementNode(calculetteResult, "anneesFiscales");
            //used to parse results when [locations] are returned
            Node rootLocations = XMLUtil.findNamedElementNode(calculetteResult, "communes");
            //used to parse results when [summary] are returned
            Node rootSummary = XMLUtil.findNamedElementNode(calculetteResult, "impotsGL");

            // ANNEES
            if (rootYears != null) {

                // The three branches are checked in order and only one runs per reply. A reply
                // with none of the three elements changes no view.
                List<Node> childs = XMLUtil.findNamedElementNodes(rootYears, "annee");
                for (Node node : childs) {
                    String value = XMLUtil.getChildTextNodes(node);
                    mYears.add(value);
                    Log.i(LOG_TAG, value);
                }

                // Set the default year
                String first_year = mYears.get(0);
                // Reads mYears.get(0), so the reply must contain at least one annee. The first
                // year returned becomes the default selection and is used for the parameters
                // request below.
                yearTextView.setText(first_year);

                // Get the parameters for the Calculator
                Bundle params = new Bundle();
                // Second step of the start-up chain: the years reply triggers the PARAMETRES
                // request for the default year, and that reply carries the communes list.
                String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<calculetteParameters xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"CalculetteParams.xsd\">\n" + "  <typeCalculetteEnum>GL</typeCalculetteEnum>\n"
                        + "  <typeTraitementEnum>PARAMETRES</typeTraitementEnum>\n" + "  <annee>" + first_year + "</annee>\n" + "</calculetteParameters>";
                params.putString("data", content);
                params.putSerializable("HTTPVerb", RESTLoader.HTTPVerb.POST);
                new APIManager(this, "https://calculator.example/SCC_Calculette/Mobile", params, TAX_REQUEST_ID);
            }

            // COMMUNES
            else if (rootLocations != null) {
                // Parse a list of locations
                List<Node> childs = XMLUtil.findNamedElementNodes(rootLocations, "communeParameter");
                for (Node communeParametersNode : childs) {
                    // Get children values
                    Node libelleCommuneNode = XMLUtil.findNamedElementNode(communeParametersNode, "libelleCommune");
                    Node coefficientImpositionNode = XMLUtil.findNamedElementNode(communeParametersNode, "coefficientImposition");
                    Node tauxIndexationNode = XMLUtil.findNamedElementNode(communeParametersNode, "tauxIndexation");
                    Node idCommuneNode = XMLUtil.findNamedElementNode(communeParametersNode, "idCommune");
                    // Store data in a map
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("libelleCommune", XMLUtil.getChildTextNodes(libelleCommuneNode));
                    map.put("coefficientImposition", XMLUtil.getChildTextNodes(coefficientImpositionNode));
                    map.put("tauxIndexation", XMLUtil.getChildTextNodes(tauxIndexationNode));
                    map.put("idCommune", XMLUtil.getChildTextNodes(idCommuneNode));
                    // Add the map to the local field
                    mLocations.add(map);
                }

                // Set location values

                // Check if the Commune has been previously set
                int index = 0;
                // A commune already shown is kept and its coefficient and indexation are looked up
                // again. If none is shown, index stays 0 and the first entry is selected.
                String city = communeTextView.getText().toString();
                // If a value exist
                if (city.length() > 0) {
                    List<String> cities = getCities();
                    index = cities.indexOf(city);
                } else {
                    // Use the first one
                    List<String> cities = getCities();
                    // index is still 0 here.
                    city = cities.get(index);
                    communeTextView.setText(city);
                }
                // Set Coef
                coefTextView.setText(getCoefficient(index));
                // Set indexation
                indexTextView.setText(getIndexation(index) + "%");
                // The loading view is hidden only here, not after the years step, because the
                // chain is finished only once the commune parameters are in.
                displayLoadingView(View.GONE);
            }

            // SUMMARY
            else if (rootSummary != null) {

               // Parse the summary 

                editLayout.setFocusableInTouchMode(true);
                // In touch mode a view can only take focus if it is focusable in touch mode.
                // Moving focus here takes it away from the amount field being edited, so that
                // field's focus-out listener runs before the results are shown.
                editLayout.requestFocus();

                //retrieve the elements in the dom for calculation of reporting values
                Node impotCanton_wrapper = XMLUtil.findNamedElementNode(rootSummary, "impotCanton");
                // Canton and commune both use impotGains and impotTotal, so each is searched
                // inside its own wrapper and never from rootSummary directly.
                Node impotCanton = XMLUtil.findNamedElementNode(impotCanton_wrapper, "impotGains");
                Node deductionImpotAnticipe = XMLUtil.findNamedElementNode(impotCanton_wrapper, "deductionImpotAnticipe");
                Node impotTotal = XMLUtil.findNamedElementNode(impotCanton_wrapper, "impotTotal");

                result11.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotCanton)));	
                result12.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(deductionImpotAnticipe)));
                result13.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotTotal)));

                Node impotCommune_wrapper = XMLUtil.findNamedElementNode(rootSummary, "impotCommune");
                Node impotCommune = XMLUtil.findNamedElementNode(impotCommune_wrapper, "impotGains");
                Node impotTotalCommune = XMLUtil.findNamedElementNode(impotCommune_wrapper, "impotTotal");

                result21.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotCommune)));
                // Only gains and total are read for the commune; it has no deduction value here.
                result23.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotTotalCommune)));

                loadingLayout.setVisibility(View.GONE);
                // Switches from the input form to the result rows once all values are set.
                showEditLayout(false);

            }
            else {
                displayLoadingView(View.GONE);
            }
        }
        catch (SAXException e) {
            // Error occured while parsing the data
            e.printStackTrace();
            // Alert the user
            AlertDialog dialog = new AlertDialog.Builder(this).
                    setTitle("Erreur").
                    setMessage("Une erreur réseau est survenue, merci de réessayer plus tard").
                    setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // Dismissing the error returns to the input form so the user can try
                        // again.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Switch to the edit layout (if necessary)
                            displayLoadingView(View.GONE);
                            showEditLayout(true);
                        }
                    }
                    ).
                    show();
            // Hide the loading view
            displayLoadingView(View.GONE);
        }
    }

    /**
     * This method switches between the "Edit" view and the "Result"
     * view.
     * 
     * @param order - pass true to show the "Edit" view, otherwise pass false to show the "Result" view.
     */
    @Override
    protected void showEditLayout(Boolean order) {

        int editVisibility;
        int resultVisibility;

        // true shows title1 to title3 with row1 to row6 and hides the E rows; false does the
        // reverse. The two groups are never visible together.
        if (order) {
            editVisibility = View.VISIBLE;
            resultVisibility = View.GONE;
        } else {
            editVisibility = View.GONE;
            resultVisibility = View.VISIBLE;
        }

        title1.setVisibility(editVisibility);
        row1.setVisibility(editVisibility);
        row2.setVisibility(editVisibility);

        title2.setVisibility(editVisibility);
        row3.setVisibility(editVisibility);
        row4.setVisibility(editVisibility);

        title3.setVisibility(editVisibility);
        row5.setVisibility(editVisibility);
        row6.setVisibility(editVisibility);

        titleE1.setVisibility(resultVisibility);
        rowE1.setVisibility(resultVisibility);

        titleE2.setVisibility(resultVisibility);
        rowE2.setVisibility(resultVisibility);

        titleE3.setVisibility(resultVisibility);
        rowE3.setVisibility(resultVisibility);

        rowE5.setVisibility(resultVisibility);
    }
}
