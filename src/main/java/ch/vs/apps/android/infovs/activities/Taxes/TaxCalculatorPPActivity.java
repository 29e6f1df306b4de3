/*
 * Runs a tax calculator screen. It first fetches the available tax years from a remote calculator
 * service, then the communes for the chosen year, and finally submits the revenu and fortune
 * amounts to show the returned canton, commune and confederation taxes. Every request is an XML
 * body POSTed through APIManager with the same TAX_REQUEST_ID, so onAPIManagerResponseReady tells
 * the replies apart by which child of calculetteResults is present. The handler fixes the call
 * order: the years reply fills mYears and at once requests that year's communes, and the communes
 * reply fills mLocations, which the commune picker and the calculate button then read. The dialog
 * pickers write their choices into text views, the calculate handler reads the form back from
 * those views, and showEditLayout switches the screen between the input form and the result rows.
 */
package ch.vs.apps.android.infovs.activities.Taxes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import ch.vs.apps.android.infovs.R;
import ch.vs.apps.android.infovs.model.APIManager;
import ch.vs.apps.android.infovs.model.Item;

import com.lantadex.apps.android.utils.RESTLoader;
import com.lantadex.apps.android.utils.XMLUtil;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.NoTitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

@EActivity(R.layout.activity_tax_calculator_pp)
@NoTitle
public class TaxCalculatorPPActivity extends AbstractTaxCalculatorActivity implements APIManager.OnAPIManagerResponseReadyListener {

    private final static String LOG_TAG = "TaxCalculatorPPActivity";

    /**
     * Runs super.init first, then sets the loading view and form state, sends the first request
     * for the list of tax years, and attaches every picker, focus and calculate listener. The
     * years request is only sent here; its reply arrives later in onAPIManagerResponseReady, which
     * chains the communes request from there.
     */
    @Override
    @AfterViews
    protected void init() {
        super.init();

        // The loading view stays up until a reply handler hides it, and on the normal path that is
        // the communes reply, not the years reply.
        displayLoadingView(View.VISIBLE);

        // The three Det input rows start hidden, the same state the indigene picker sets for OUI;
        // the s* summary rows are left as the layout defines them.
        revenuDetCantonCommunLinearLayout.setVisibility(View.GONE);
        fortuneDetCantonCommuneLinearLayout.setVisibility(View.GONE);
        revenuDEtConfederationLinearLayout.setVisibility(View.GONE);

        // Starts on the input form; the result rows stay hidden until an impotsRF reply arrives.
        showEditLayout(true);

        helveticaTypeFont = Typeface.createFromAsset(getAssets(), "fonts/Helvetica.dfont");

        Bundle params = new Bundle();
        // The ANNEES body carries no year; its reply is expected to contain anneesFiscales, which
        // the first branch of onAPIManagerResponseReady handles.
        params.putString("data",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                        "<calculetteParameters xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                        "xsi:noNamespaceSchemaLocation=\"CalculetteParams.xsd\">\n" +
                        "  <typeCalculetteEnum>RF</typeCalculetteEnum>\n" +
                        "  <typeTraitementEnum>ANNEES</typeTraitementEnum>\n" +
                        "</calculetteParameters>");
        params.putSerializable("HTTPVerb", RESTLoader.HTTPVerb.POST);

        // All requests share TAX_REQUEST_ID, so the handler cannot tell them apart by id and relies
        // on which result element the XML contains.
        new APIManager(this, "https://tax-calculator.example/calculator/mobile", params, TAX_REQUEST_ID);

        // Builds the options array on each click from mYears, so the dialog always lists the years
        // gathered so far by the years reply.
        yearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(LOG_TAG, "clicked");

                final CharSequence[] options = mYears.toArray(new CharSequence[mYears.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(TaxCalculatorPPActivity.this);
                builder.setTitle("Année fiscale").
                        setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choosing a year shows it and sends a PARAMETRES request for that
                                // year; the reply takes the communes branch, which rebuilds
                                // mLocations and keeps the shown commune if one is already set.
                                yearTextView.setText(mYears.get(which));

                                Bundle params = new Bundle();
                                params.putString("data",
                                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                                                "<calculetteParameters xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                                                "xsi:noNamespaceSchemaLocation=\"CalculetteParams.xsd\">\n" +
                                                "  <typeCalculetteEnum>RF</typeCalculetteEnum>\n" +
                                                "  <typeTraitementEnum>PARAMETRES</typeTraitementEnum>\n" +
                                                "  <annee>" + mYears.get(which) + "</annee>\n" +
                                                "</calculetteParameters>");
                                params.putSerializable("HTTPVerb", RESTLoader.HTTPVerb.POST);

                                // No loading view is raised for this request; the communes branch
                                // calls displayLoadingView(View.GONE) when the reply lands in any
                                // case.
                                new APIManager(TaxCalculatorPPActivity.this, "https://tax-calculator.example/calculator/mobile", params, TAX_REQUEST_ID);
                            }
                        });
                builder.create().show();
            }
        });

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getCities is read once per click and held in a final local, so the item listener
                // below indexes the same list the dialog displays.
                final List<String> cities = getCities();

                CharSequence[] options = cities.toArray(new CharSequence[cities.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(TaxCalculatorPPActivity.this);
                builder.setTitle("Commune").
                        setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The chosen position goes unchanged to getCoefficient and
                                // getIndexation, so those lookups are expected to follow the order
                                // of getCities; the indexation is shown with a trailing percent
                                // sign, e.g. a value of 1.5 is shown as 1.5%.
                                communeTextView.setText(cities.get(which));
                                coefTextView.setText(getCoefficient(which));
                                indexTextView.setText(getIndexation(which) + "%");
                            }
                        });
                builder.create().show();
            }
        });

        indigeneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<String> yesnoList = new ArrayList<String>();
                yesnoList.add("OUI");
                yesnoList.add("NON");

                CharSequence[] options = yesnoList.toArray(new CharSequence[yesnoList.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(TaxCalculatorPPActivity.this);
                builder.setTitle("Indigène").
                        setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                indigeneTextView.setText(yesnoList.get(which));
                                // Position 0 is OUI and 1 is NON, following the order in which
                                // yesnoList was filled.
                                if (which == 0) {
                                    // Oui
                                    revenuDetCantonCommunLinearLayout.setVisibility(View.GONE);
                                    fortuneDetCantonCommuneLinearLayout.setVisibility(View.GONE);
                                    revenuDEtConfederationLinearLayout.setVisibility(View.GONE);

                                    sRevenuDetCantonCommunLinearLayout.setVisibility(View.GONE);
                                    sFortuneDetCantonCommuneLinearLayout.setVisibility(View.GONE);
                                    sRevenuDEtConfederationLinearLayout.setVisibility(View.GONE);

                                    // With the Det rows hidden, moving focus down cycles only
                                    // through the three main fields: revenu canton/commune, then
                                    // fortune, then revenu confederation, then back to the first.
                                    // The main values are then copied into the hidden Det fields
                                    // at the moment OUI is picked, so that the calculate request
                                    // has a value to send for each Det element.
                                    revenuCantonCommuneTextView.setNextFocusDownId(R.id.fortuneCantonCommuneTextView);
                                    fortuneCantonCommuneTextView.setNextFocusDownId(R.id.revenuConfederationTextView);
                                    revenuConfederationTextView.setNextFocusDownId(R.id.revenuCantonCommuneTextView);
                                    // Force connected textViews
                                    revenuDetCantonCommuneTextView.setText(revenuCantonCommuneTextView.getText());
                                    fortuneDetCantonCommuneTextView.setText(fortuneCantonCommuneTextView.getText());
                                    revenuDetConfederationTextView.setText(revenuConfederationTextView.getText());
                                } else {
                                    // Non
                                    revenuDetCantonCommunLinearLayout.setVisibility(View.VISIBLE);
                                    fortuneDetCantonCommuneLinearLayout.setVisibility(View.VISIBLE);
                                    revenuDEtConfederationLinearLayout.setVisibility(View.VISIBLE);

                                    sRevenuDetCantonCommunLinearLayout.setVisibility(View.VISIBLE);
                                    sFortuneDetCantonCommuneLinearLayout.setVisibility(View.VISIBLE);
                                    sRevenuDEtConfederationLinearLayout.setVisibility(View.VISIBLE);

                                    // With the Det rows shown, each main field hands focus to its
                                    // own Det field and each Det field to the next main field, so
                                    // the chain runs revenu, revenu Det, fortune, fortune Det,
                                    // confederation, confederation Det and back to the start.
                                    revenuCantonCommuneTextView.setNextFocusDownId(R.id.revenuDetCantonCommuneTextView);
                                    fortuneCantonCommuneTextView.setNextFocusDownId(R.id.fortuneDetCantonCommuneTextView);
                                    revenuConfederationTextView.setNextFocusDownId(R.id.revenuDetConfederationTextView);

                                    revenuDetCantonCommuneTextView.setNextFocusDownId(R.id.fortuneCantonCommuneTextView);
                                    fortuneDetCantonCommuneTextView.setNextFocusDownId(R.id.revenuConfederationTextView);
                                    revenuDetConfederationTextView.setNextFocusDownId(R.id.revenuCantonCommuneTextView);
                                }
                            }
                        });
                builder.create().show();
            }
        });

        // Offers 0 through 8 children; the chosen label is later sent as is in nbEnfants by the
        // calculate handler.
        childLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<String> childCountList = new ArrayList<String>();
                childCountList.add("0");
                childCountList.add("1");
                childCountList.add("2");
                childCountList.add("3");
                childCountList.add("4");
                childCountList.add("5");
                childCountList.add("6");
                childCountList.add("7");
                childCountList.add("8");

                CharSequence[] options = childCountList.toArray(new CharSequence[childCountList.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(TaxCalculatorPPActivity.this);
                builder.setTitle("Nombre d'enfants").
                        setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                childTextView.setText(childCountList.get(which));
                            }
                        });
                builder.create().show();
            }
        });

        // Only the exact text OUI is later mapped to MARIE; any other text, including a field that
        // was never set, is sent as CELIBATAIRE.
        maritalStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<String> yesnoList = new ArrayList<String>();
                yesnoList.add("OUI");
                yesnoList.add("NON");

                CharSequence[] options = yesnoList.toArray(new CharSequence[yesnoList.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(TaxCalculatorPPActivity.this);
                builder.setTitle("Marié").
                        setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                maritalStatusTextView.setText(yesnoList.get(which));
                            }
                        });
                builder.create().show();
            }
        });

        // Each main amount field passes its Det counterpart as the second argument to
        // parseFloatOnFocusInAnOut, so the three main fields are the only ones paired with a
        // second view.
        revenuCantonCommuneTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                parseFloatOnFocusInAnOut(revenuCantonCommuneTextView, revenuDetCantonCommuneTextView, hasFocus);
            }
        });

        fortuneCantonCommuneTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                parseFloatOnFocusInAnOut(fortuneCantonCommuneTextView, fortuneDetCantonCommuneTextView, hasFocus);
            }
        });

        revenuConfederationTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                parseFloatOnFocusInAnOut(revenuConfederationTextView, revenuDetConfederationTextView, hasFocus);
            }
        });

        // The Det fields have no partner view, hence the null second argument here and in the two
        // listeners below.
        revenuDetCantonCommuneTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                parseFloatOnFocusInAnOut(revenuDetCantonCommuneTextView, null, hasFocus);
            }
        });

        fortuneDetCantonCommuneTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                parseFloatOnFocusInAnOut(fortuneDetCantonCommuneTextView, null, hasFocus);
            }
        });

        revenuDetConfederationTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                parseFloatOnFocusInAnOut(revenuDetConfederationTextView, null, hasFocus);
            }
        });

        calculateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismisses the keyboard and returns the scroll view to the top before the loading
                // view and then the result rows take the place of the form.
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(revenuCantonCommuneTextView.getWindowToken(), 0);
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                scrollView.smoothScrollTo(0, 0);

                // The year comes from the displayed text, so it is whatever the year picker or the
                // years reply wrote last.
                String year = yearTextView.getText().toString();
                String etatCivil;
                if (maritalStatusTextView.getText().toString().equals("OUI")) {
                    etatCivil = "MARIE";
                } else {
                    etatCivil = "CELIBATAIRE";
                }

                // The commune is resolved by looking up its displayed name in getCities(); indexOf
                // returns -1 when the name is absent, and that value goes to getIdCommune as it
                // is.
                int index = getCities().indexOf(communeTextView.getText().toString());
                String communeId = getIdCommune(index);

                String nbEnfants = childTextView.getText().toString();

                // Get values from all edit text fields
                String revenuCantonCommune = revenuCantonCommuneTextView.getText().toString();
                String revenuDetCantonCommune = revenuDetCantonCommuneTextView.getText().toString();
                String fortuneCantonCommune = fortuneCantonCommuneTextView.getText().toString();
                String fortuneDetCantonCommune = fortuneDetCantonCommuneTextView.getText().toString();
                String revenuConfederation = revenuConfederationTextView.getText().toString();
                String revenuDetConfederation = revenuDetConfederationTextView.getText().toString();

                // Check mandatory fields
                if (revenuCantonCommune.length() == 0) {
                    // An empty revenu canton/commune blocks the request: only the error background
                    // is set, nothing is sent and the loading view stays hidden.
                    showErrorOnTextViewBackgroundColor(revenuCantonCommuneTextView, true);
                } else {

                    // Replace if necessary the remaining fields by 0
                    if (fortuneCantonCommune.length() == 0) fortuneCantonCommune = "0";
                    // Only fortune and revenu confederation fall back to 0; the three Det values
                    // go on exactly as typed, and in the OUI case they hold the copies made when
                    // that option was picked.
                    if (revenuConfederation.length() == 0) revenuConfederation = "0";

                    // Fill the summary fields
                    sRevenuCantonCommuneTextView.setText(formatDecimalStringToCurrency(revenuCantonCommune));
                    // The summary rows are filled from the form before the request, so they are
                    // already set when the result layout replaces the form.
                    sRevenuDetCantonCommuneTextView.setText(formatDecimalStringToCurrency(revenuDetCantonCommune));
                    sFortuneCantonCommuneTextView.setText(formatDecimalStringToCurrency(fortuneCantonCommune));
                    sFortuneDetCantonCommuneTextView.setText(formatDecimalStringToCurrency(fortuneDetCantonCommune));
                    sRevenuConfederationTextView.setText(formatDecimalStringToCurrency(revenuConfederation));
                    sRevenuDetConfederationTextView.setText(formatDecimalStringToCurrency(revenuDetConfederation));


                    // Call the API
                    Bundle params = new Bundle();
                    // The CALCUL body nests the form values in parametresRF; each value is joined
                    // into the XML text as a string, and each amount first passes through
                    // floatFromDecimalCurrencyFormat.
                    params.putString("data",
                            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                                    "<calculetteParameters xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                                    "xsi:noNamespaceSchemaLocation=\"CalculetteParams.xsd\">\n" +
                                    "  <typeCalculetteEnum>RF</typeCalculetteEnum>\n" +
                                    "  <typeTraitementEnum>CALCUL</typeTraitementEnum>\n" +
                                    "  <annee>" + year + "</annee>" + "\n" +
                                    "  <parametresRF>" + "\n" +
                                    "    <etatCivil>" + etatCivil + "</etatCivil>" + "\n" +
                                    "    <idCommune>" + communeId + "</idCommune>" + "\n" +
                                    "    <nbEnfants>" + nbEnfants + "</nbEnfants>" + "\n" +
                                    "    <revenuCantonCommune>" + floatFromDecimalCurrencyFormat(revenuCantonCommune) + "</revenuCantonCommune>" + "\n" +
                                    "    <revenuDetCantonCommune>" + floatFromDecimalCurrencyFormat(revenuDetCantonCommune) + "</revenuDetCantonCommune>" + "\n" +
                                    "    <revenuConfederation>" + floatFromDecimalCurrencyFormat(revenuConfederation) + "</revenuConfederation>" + "\n" +
                                    "    <revenuDetConfederation>" + floatFromDecimalCurrencyFormat(revenuDetConfederation) + "</revenuDetConfederation>" + "\n" +
                                    "    <fortuneCantonCommune>" + floatFromDecimalCurrencyFormat(fortuneCantonCommune) + "</fortuneCantonCommune>" + "\n" +
                                    "    <fortuneDetCantonCommune>" + floatFromDecimalCurrencyFormat(fortuneDetCantonCommune) + "</fortuneDetCantonCommune>" + "\n" +
                                    "  </parametresRF>" + "\n" +
                                    "</calculetteParameters>" + "\n");

                    // Logs the bundle while it holds only the data entry, since HTTPVerb is added
                    // after this.
                    Log.i(LOG_TAG, params.toString());

                    params.putSerializable("HTTPVerb", RESTLoader.HTTPVerb.POST);

                    // The reply should carry impotsRF, which the third branch of the handler
                    // reads; that branch also hides loadingLayout again.
                    new APIManager(TaxCalculatorPPActivity.this, "https://tax-calculator.example/calculator/mobile", params, TAX_REQUEST_ID);

                    // Display loading view
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Has an empty body, so this screen reacts only to the XML string overload below.
     */
    @Override
    public void onAPIManagerResponseReady(int requestId, List<Item> items) {

    }

    /**
     * Parses the reply and, because every request shares one id, picks a branch by which child of
     * calculetteResults exists, testing anneesFiscales, then communes, then impotsRF. A reply with
     * none of them only hides the loading view. A reply that fails to parse is reported as a
     * network error, and pressing OK brings the editable form back.
     */
    @Override
    public void onAPIManagerResponseReady(int requestId, String xmlString) {

        Document doc = null;
        try {
            doc = XMLUtil.stringToDocument(xmlString);
        } catch (SAXException e) {
            // Only SAXException is caught here; the loading view is hidden at once and again when
            // OK is pressed, together with restoring the edit layout.
            e.printStackTrace();

            // Network error
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Erreur");
            alertDialogBuilder
                    .setMessage("Une erreur réseau est survenue, merci de réessayer plus tard")
                    .setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    displayLoadingView(View.GONE);
                                    showEditLayout(true);
                                }
                            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            displayLoadingView(View.GONE);

            // Returns early because doc is still null beyond this point.
            return;
        }

        Log.d(LOG_TAG, "xmlString: " + xmlString);
        // The three section lookups below start from calculetteResults rather than from the whole
        // document.
        Node calculetteResultsNode = XMLUtil.findNamedElementNode(doc, "calculetteResults");

        Node anneesFiscalesNode = XMLUtil.findNamedElementNode(calculetteResultsNode, "anneesFiscales");
        Node communesNode = XMLUtil.findNamedElementNode(calculetteResultsNode, "communes");
        Node impotsRFNode = XMLUtil.findNamedElementNode(calculetteResultsNode, "impotsRF");

        if (anneesFiscalesNode != null) {
            // This is data for year
            List<Node> fiscalesNodeList = XMLUtil.findNamedElementNodes(anneesFiscalesNode, "annee");

            // Years are appended to mYears in reply order without clearing it first, so
            // mYears.get(0) below is the first year of this reply only when mYears was empty
            // before; mYears must hold at least one entry, because that first element is read
            // without a check.
            for (Node n : fiscalesNodeList) {
                String s = XMLUtil.getChildTextNodes(n);
                mYears.add(s);
                Log.i(LOG_TAG, s);
            }

            // Force year
            String firstyear = mYears.get(0);
            yearTextView.setText(firstyear);

            // Load Location

            Bundle params = new Bundle();
            // This is the same PARAMETRES request the year picker sends, so the initial load and a
            // manual year change both end in the communes branch.
            params.putString("data",
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                            "<calculetteParameters xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                            "xsi:noNamespaceSchemaLocation=\"CalculetteParams.xsd\">\n" +
                            "  <typeCalculetteEnum>RF</typeCalculetteEnum>\n" +
                            "  <typeTraitementEnum>PARAMETRES</typeTraitementEnum>\n" +
                            "  <annee>" + firstyear + "</annee>\n" +
                            "</calculetteParameters>");
            params.putSerializable("HTTPVerb", RESTLoader.HTTPVerb.POST);

            // The loading view shown by init is still visible at this point; the communes branch
            // hides it.
            new APIManager(TaxCalculatorPPActivity.this, "https://tax-calculator.example/calculator/mobile", params, TAX_REQUEST_ID);

        } else if (communesNode != null) {

            List<Node> fiscalesNodeList = XMLUtil.findNamedElementNodes(communesNode, "communeParameter");

            // Each communeParameter becomes one map with the keys libelleCommune,
            // coefficientImposition, tauxIndexation and idCommune. The maps replace those of the
            // previous year in mLocations, in response order.
            mLocations.clear();
            for (Node node : fiscalesNodeList) {
                Node libelleCommuneNode = XMLUtil.findNamedElementNode(node, "libelleCommune");
                Node coefficientCommuneNode = XMLUtil.findNamedElementNode(node, "coefficientImposition");
                Node tauxIndexationNode = XMLUtil.findNamedElementNode(node, "tauxIndexation");
                Node idCommuneNode = XMLUtil.findNamedElementNode(node, "idCommune");

                HashMap<String, String> eachLocation = new HashMap<String, String>();
                eachLocation.put("libelleCommune", XMLUtil.getChildTextNodes(libelleCommuneNode));
                eachLocation.put("coefficientImposition", XMLUtil.getChildTextNodes(coefficientCommuneNode));
                eachLocation.put("tauxIndexation", XMLUtil.getChildTextNodes(tauxIndexationNode));
                eachLocation.put("idCommune", XMLUtil.getChildTextNodes(idCommuneNode));

                mLocations.add(eachLocation);
            }

            // A commune already on screen is kept and looked up again in the new list, which gives
            // -1 if the new year lacks it. When no commune is shown yet, the first city is
            // selected and displayed, which needs at least one communeParameter in the reply.
            String res = communeTextView.getText().toString();
            int index = 0;
            if (res.length() > 0) {
                index = getCities().indexOf(res);
            } else {
                res = getCities().get(index);
                communeTextView.setText(res);
            }
            // The coefficient and the indexation are refreshed for the resolved index in both
            // cases, with the indexation again followed by a percent sign.
            coefTextView.setText(getCoefficient(index));
            indexTextView.setText(getIndexation(index) + "%");

            // Hiding the loading view here ends the load sequence that init started.
            displayLoadingView(View.GONE);

        } else if (impotsRFNode != null) {
            // Switches from the form to the result rows; this branch hides loadingLayout directly,
            // whereas the other branches go through displayLoadingView.
            loadingLayout.setVisibility(View.GONE);

            showEditLayout(false);

            // Each tax section is looked up inside impotsRF and each figure inside its own
            // section, so the same element name, such as impotRevenuBrut, fills a different row in
            // each section.
            Node impotCantonNode = XMLUtil.findNamedElementNode(impotsRFNode, "impotCanton");
            Node impotCommuneNode = XMLUtil.findNamedElementNode(impotsRFNode, "impotCommune");
            Node impotConfederationNode = XMLUtil.findNamedElementNode(impotsRFNode, "impotConfederation");

            Node ic_impotRevenuBrutNode = XMLUtil.findNamedElementNode(impotCantonNode, "impotRevenuBrut");
            Node ic_abattementNode = XMLUtil.findNamedElementNode(impotCantonNode, "abattement");
            Node ic_rabaisNode = XMLUtil.findNamedElementNode(impotCantonNode, "rabais");
            Node ic_impotRevenuNetNode = XMLUtil.findNamedElementNode(impotCantonNode, "impotRevenuNet");
            Node ic_impotFortuneNode = XMLUtil.findNamedElementNode(impotCantonNode, "impotFortune");
            Node ic_impotTotalNode = XMLUtil.findNamedElementNode(impotCantonNode, "impotTotal");

            // The canton figures fill impotCanton1 to impotCanton6 in the order impotRevenuBrut,
            // abattement, rabais, impotRevenuNet, impotFortune, impotTotal; the commune rows below
            // follow the same numbering.
            impotCanton1.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(ic_impotRevenuBrutNode)));
            impotCanton2.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(ic_abattementNode)));
            impotCanton3.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(ic_rabaisNode)));
            impotCanton4.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(ic_impotRevenuNetNode)));
            impotCanton5.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(ic_impotFortuneNode)));
            impotCanton6.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(ic_impotTotalNode)));


            Node im_impotRevenuBrutNode = XMLUtil.findNamedElementNode(impotCommuneNode, "impotRevenuBrut");
            // Logs the formatted commune impotRevenuBrut under its own tag; the same value is
            // shown in impotCommune1 below.
            Log.i("impotRevenuBrut2", formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(im_impotRevenuBrutNode)));
            Node im_abattementNode = XMLUtil.findNamedElementNode(impotCommuneNode, "abattement");
            Node im_rabaisNode = XMLUtil.findNamedElementNode(impotCommuneNode, "rabais");
            Node im_impotRevenuNetNode = XMLUtil.findNamedElementNode(impotCommuneNode, "impotRevenuNet");
            Node im_impotFortuneNode = XMLUtil.findNamedElementNode(impotCommuneNode, "impotFortune");
            Node im_impotTotalNode = XMLUtil.findNamedElementNode(impotCommuneNode, "impotTotal");

            impotCommune1.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(im_impotRevenuBrutNode)));
            impotCommune2.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(im_abattementNode)));
            impotCommune3.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(im_rabaisNode)));
            impotCommune4.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(im_impotRevenuNetNode)));
            impotCommune5.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(im_impotFortuneNode)));
            impotCommune6.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(im_impotTotalNode)));

            // Only impotRevenuBrut, rabais and impotTotal are read for the confederation, and they
            // go to rows 1, 3 and 6, matching the numbers of the same elements in the canton and
            // commune rows.
            Node cf_impotRevenuBrutNode = XMLUtil.findNamedElementNode(impotConfederationNode, "impotRevenuBrut");
            Node cf_rabaisNode = XMLUtil.findNamedElementNode(impotConfederationNode, "rabais");
            Node cf_impotTotalNode = XMLUtil.findNamedElementNode(impotConfederationNode, "impotTotal");

            impotConfederation1.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(cf_impotRevenuBrutNode)));
            impotConfederation3.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(cf_rabaisNode)));
            impotConfederation6.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(cf_impotTotalNode)));

            // The three totals are read straight from impotsRF, not from one of the sections.
            Node totalRevenuNode = XMLUtil.findNamedElementNode(impotsRFNode, "totalRevenu");
            Node totalFortuneNode = XMLUtil.findNamedElementNode(impotsRFNode, "totalFortune");
            Node totalImpotNode = XMLUtil.findNamedElementNode(impotsRFNode, "totalImpot");

            total1.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(totalRevenuNode)));
            total2.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(totalFortuneNode)));
            total3.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(totalImpotNode)));
        } else {
            // A reply with none of the known sections only clears the loading view and leaves the
            // current layout as it is.
            displayLoadingView(View.GONE);
        }
    }

    /**
     * Shows either the input form or the results. true makes title1, row1 to row5, title6, row12
     * and row14 visible and hides title3 to title5, row6 to row11, title7, row13 and row15; false
     * swaps the two groups. Each listed view belongs to exactly one group, so the two states never
     * show the same view. order is unboxed in the test, so it must not be null.
     */
    @Override
    protected void showEditLayout(Boolean order) {
        int e, r; // Edit, Results

        if (order) {
            e = View.VISIBLE;
            r = View.GONE;
        } else {
            e = View.GONE;
            r = View.VISIBLE;
        }

        title1.setVisibility(e);
        row1.setVisibility(e);	row2.setVisibility(e);	row3.setVisibility(e);
        title2.setVisibility(e);
        row4.setVisibility(e);	row5.setVisibility(e);

        title3.setVisibility(r);
        row6.setVisibility(r);	row7.setVisibility(r);
        title4.setVisibility(r);
        row8.setVisibility(r);	row9.setVisibility(r);
        title5.setVisibility(r);
        row10.setVisibility(r);	row11.setVisibility(r);

        title6.setVisibility(e);
        row12.setVisibility(e);

        title7.setVisibility(r);
        row13.setVisibility(r);

        row14.setVisibility(e);
        row15.setVisibility(r);
    }
}
