/*
 * Posts two kinds of XML request to a remote tax calculator through APIManager and shows the
 * answers on one screen. init first requests the list of fiscal years, then wires the year and
 * marital-status pickers, hooks focus listeners on the amount fields, and on the calculate button
 * checks the inputs and posts a CALCUL request built from the field text. Both responses come back
 * through onAPIManagerResponseReady(int, String), which either fills mYears and the year field or
 * writes canton, commune, confederation and total figures into result views. showEditLayout then
 * switches the screen between input mode and result mode. Many views and helpers used here come
 * from AbstractTaxCalculatorActivity.
 */
package ch.vs.apps.android.infovs.activities.Taxes;

import android.app.AlertDialog;
import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

@EActivity(R.layout.activity_tax_calculator_sd)
@NoTitle
public class TaxCalculatorSDActivity extends AbstractTaxCalculatorActivity
{
    /**
     * Tag for every Log call in this activity.
     */
    private final String LOG_TAG = "TaxCalculatorSDActivity";

    @ViewById
    TextView rendementCapitalCantonCommuneTextView;
    /**
     * result31 to result36 receive the impotCommune block in the order gross income tax,
     * capital-return reduction, abatement, net income tax, wealth tax, total.
     */
    @ViewById
    TextView result31;
    @ViewById
    TextView result32;
    @ViewById
    TextView result33;
    @ViewById
    TextView result34;
    @ViewById
    TextView result35;
    @ViewById
    TextView result36;
    /**
     * result41 and result42 receive only the net income tax and the total of the
     * impotConfederation block.
     */
    @ViewById
    TextView result41;
    @ViewById
    TextView result42;

    /**
     * Runs after view binding, so every bound view can be used here; super.init runs before any
     * inherited view is touched.
     */
    @Override
    @AfterViews
    protected void init() {
        super.init();

        // The screen starts with the loading view shown and the input rows visible; the years
        // response, a parse error or an unrecognised response hides the loading view again.
        displayLoadingView(View.VISIBLE);
        showEditLayout(true);

        // Fetch the years
        Bundle params = new Bundle();
        // Body that asks only for the fiscal years; its reply holds anneesFiscales and is handled
        // by the yearsNode branch of the callback.
        String postXMLString = "" +
                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                        "<calculetteParameters xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"CalculetteParams.xsd\">\n" +
                        "  <typeCalculetteEnum>FO</typeCalculetteEnum>\n" +
                        "  <typeTraitementEnum>ANNEES</typeTraitementEnum>\n" +
                        "</calculetteParameters>";
        // Both requests hand APIManager their body and verb under these same two keys.
        params.putString("data", postXMLString);
        params.putSerializable("HTTPVerb", RESTLoader.HTTPVerb.POST);
        // The manager is not kept; its answer arrives through onAPIManagerResponseReady with
        // TAX_REQUEST_ID, the same id the calculation request uses.
        new APIManager(this, "https://qas-apps.vs.ch/SCC_Calculette/Mobile", params, TAX_REQUEST_ID);

        yearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(LOG_TAG, "clicked");
                // The choices are whatever the years response has put in mYears so far; a tap
                // before that response arrives opens a dialog with no items.
                final CharSequence[] charSequenceItems = mYears.toArray(new CharSequence[mYears.size()]);

                final AlertDialog.Builder builder = new AlertDialog.Builder(TaxCalculatorSDActivity.this);
                builder.setTitle("Année fiscale")
                        .setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which indexes charSequenceItems, built from mYears in the same
                                // order, so it picks the matching year directly.
                                yearTextView.setText(mYears.get(which));
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
            }
        });

        maritalStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt on each click; index 0 is "OUI" and index 1 is "NON", matching what the
                // dialog returns in which.
                final List<String> yesnoList = new ArrayList<>();
                yesnoList.add("OUI");
                yesnoList.add("NON");
                final CharSequence[] charSequenceItems = yesnoList.toArray(new CharSequence[yesnoList.size()]);

                final AlertDialog.Builder builder = new AlertDialog.Builder(TaxCalculatorSDActivity.this);
                builder.setTitle("Marié")
                        .setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The calculate handler later turns exactly "OUI" into MARIE; any
                                // other text, including the field's initial text, becomes
                                // CELIBATAIRE.
                                maritalStatusTextView.setText(yesnoList.get(which));
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Each of the three main amount fields is passed to the inherited parseFloatOnFocusInAnOut
        // together with its Det partner field and the new focus state.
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
        // The Det fields and the capital-return field have no partner, so null is passed as the
        // second field.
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
        rendementCapitalCantonCommuneTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                parseFloatOnFocusInAnOut(rendementCapitalCantonCommuneTextView, null, hasFocus);
            }
        });

        calculateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hide soft keyboard
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Any window token from this screen serves to close the keyboard; the revenue
                // field's token is used.
                imm.hideSoftInputFromWindow(revenuCantonCommuneTextView.getWindowToken(), 0);
                // And scroll to top
                scrollView.fullScroll(View.FOCUS_UP);
                // Together with fullScroll it returns the scroll view to the top, where the
                // loading view and later the results appear.
                scrollView.smoothScrollTo(0,0);

                String year = yearTextView.getText().toString();
                // Only the exact text "OUI" maps to MARIE; for example "NON" or an untouched field
                // gives CELIBATAIRE.
                String etatCivil = maritalStatusTextView.getText().toString().equals("OUI") ?
                                        "MARIE" : "CELIBATAIRE";
                String revenuCantonCommune = revenuCantonCommuneTextView.getText().toString();
                String revenuDetCantonCommune = revenuDetCantonCommuneTextView.getText().toString();

                String fortuneCantonCommune = fortuneCantonCommuneTextView.getText().toString();
                String fortuneDetCantonCommune = fortuneDetCantonCommuneTextView.getText().toString();

                String revenuConfederation = revenuConfederationTextView.getText().toString();
                String revenuDetConfederation = revenuDetConfederationTextView.getText().toString();

                String rendementCapitalCantonCommune = rendementCapitalCantonCommuneTextView.getText().toString();

                // Canton and commune income needs at least two characters; a single digit such as
                // "5" only marks the field and sends nothing.
                if (revenuCantonCommune.length() < 2) {
                    showErrorOnTextViewBackgroundColor(revenuCantonCommuneTextView, true);
                }
                else {

                    // An empty wealth field sends "0" for both wealth and its Det value, replacing
                    // whatever the Det field holds; for example wealth "" and Det "12000" both go
                    // out as "0".
                    if (fortuneCantonCommune.length() == 0) {
                        fortuneCantonCommune = "0";
                        fortuneDetCantonCommune = "0";
                    }
                    // Reached only when canton income passed, so at most one field is marked per
                    // tap; unlike the canton check, one character is enough here.
                    if (revenuConfederation.length() == 0) {
                        showErrorOnTextViewBackgroundColor(revenuConfederationTextView, true);
                    } else {
                        // fetch the result
                        Bundle params = new Bundle();
                        // Every amount passes through the inherited floatFromDecimalCurrencyFormat
                        // before going into its element, while year and etatCivil go in as plain
                        // text; the Det and capital-return fields get no "0" default and are sent
                        // as converted even when empty.
                        String taxCalculation = "" +
                                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                                "<calculetteParameters xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"CalculetteParams.xsd\">\n" +
                                "  <typeCalculetteEnum>FO</typeCalculetteEnum>\n" +
                                "  <typeTraitementEnum>CALCUL</typeTraitementEnum>\n" +
                                "  <annee>" + year + "</annee>\n" +
                                "  <parametresFO>\n" +
                                "    <etatCivil>" + etatCivil + "</etatCivil>\n" +
                                "    <revenuCantonCommune>" + floatFromDecimalCurrencyFormat(revenuCantonCommune) + "</revenuCantonCommune>\n" +
                                "    <revenuDetCantonCommune>" + floatFromDecimalCurrencyFormat(revenuDetCantonCommune) + "</revenuDetCantonCommune>\n" +
                                "    <revenuConfederation>" + floatFromDecimalCurrencyFormat(revenuConfederation) + "</revenuConfederation>\n" +
                                "    <revenuDetConfederation>" + floatFromDecimalCurrencyFormat(revenuDetConfederation) + "</revenuDetConfederation>\n" +
                                "    <fortuneCantonCommune>" + floatFromDecimalCurrencyFormat(fortuneCantonCommune) + "</fortuneCantonCommune>\n" +
                                "    <fortuneDetCantonCommune>" + floatFromDecimalCurrencyFormat(fortuneDetCantonCommune) + "</fortuneDetCantonCommune>\n" +
                                "    <rendementCapitalCantonCommune>" + floatFromDecimalCurrencyFormat(rendementCapitalCantonCommune) + "</rendementCapitalCantonCommune>\n" +
                                "  </parametresFO>\n" +
                                "</calculetteParameters>\n" +
                                "";
                        params.putString("data", taxCalculation);
                        Log.i(LOG_TAG, params.toString());
                        params.putSerializable("HTTPVerb", RESTLoader.HTTPVerb.POST);
                        // Same request id as the years request; the callback tells the two apart
                        // by the elements in the reply.
                        new APIManager(TaxCalculatorSDActivity.this, "https://qas-apps.vs.ch/SCC_Calculette/Mobile", params, TAX_REQUEST_ID);

                        // Shown directly here, and the result branch hides it the same way through
                        // loadingLayout.
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * APIManager's item-list callback; this activity does nothing with it and relies on the String
     * callback.
     */
    @Override
    public void onAPIManagerResponseReady(int requestId, List<Item> items) {

    }

    /**
     * Parses the reply into a DOM document, then chooses what to update from which child of
     * calculetteResults is present.
     */
    @Override
    public void onAPIManagerResponseReady(int requestId, String xmlString) {

        Document doc = null;
        try {
            doc = XMLUtil.stringToDocument(xmlString);
        }
        catch (SAXException e) {
            // On a parse failure an error dialog is shown whose OK button hides the loading view
            // and returns to input mode.
            e.printStackTrace();
            new AlertDialog.Builder(TaxCalculatorSDActivity.this)
                    .setTitle("Erreur")
                    .setMessage("Une erreur réseau est survenue, merci de réessayer plus tard")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            displayLoadingView(View.GONE);
                            showEditLayout(true);
                        }
                    })
                    .show();
            // Hidden at once, before the user taps OK, and the return stops any lookup on a
            // document that was never built.
            displayLoadingView(View.GONE);
            return;
        }
        Log.d(LOG_TAG, "xmlString: " + xmlString);

        // Both the years element and the tax element are searched under this root.
        Node rootNode = XMLUtil.findNamedElementNode(doc, "calculetteResults");
        Node yearsNode = XMLUtil.findNamedElementNode(rootNode, "anneesFiscales");
        Node impotsNode = XMLUtil.findNamedElementNode(rootNode, "impotsFO");

        // Both requests land in this one callback, and the branch is picked by which element the
        // response holds, not by requestId. The ANNEES request returns anneesFiscales and the
        // CALCUL request returns impotsFO. A response with neither only hides the loading view.
        if (yearsNode != null) {
            // Each annee element's text is appended to mYears without clearing it first, so a
            // second years reply would add the same years again.
            List<Node> itemNodes = XMLUtil.findNamedElementNodes(yearsNode, "annee");
            for (Node itemNode: itemNodes) {
                String year = XMLUtil.getChildTextNodes(itemNode);
                mYears.add(year);
                Log.i(LOG_TAG, year);
            }

            // The first year of the reply becomes the default choice; this expects anneesFiscales
            // to hold at least one annee element, since get(0) on an empty list throws.
            String year = mYears.get(0);
            yearTextView.setText(year);
            displayLoadingView(View.GONE);
        }
        // Processing tax results
        else if (impotsNode != null) {

            // Set focus on EditLayout
            editLayout.setFocusableInTouchMode(true);
            // Moving focus to editLayout takes it off whichever amount field held it, so that
            // field's focus listener runs with hasFocus false before the results appear.
            editLayout.requestFocus();

            // The canton block fills the inherited result21 to result26 in the same order that the
            // commune block uses for result31 to result36.
            Node impotCanton = XMLUtil.findNamedElementNode(impotsNode, "impotCanton");
            Node impotRevenuBrut = XMLUtil.findNamedElementNode(impotCanton, "impotRevenuBrut");
            Node reductionRendementCapital = XMLUtil.findNamedElementNode(impotCanton, "reductionRendementCapital");
            Node abattement = XMLUtil.findNamedElementNode(impotCanton, "abattement");
            Node impotRevenuNet = XMLUtil.findNamedElementNode(impotCanton, "impotRevenuNet");
            Node impotFortune = XMLUtil.findNamedElementNode(impotCanton, "impotFortune");
            Node impotTotal = XMLUtil.findNamedElementNode(impotCanton, "impotTotal");

            result21.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotRevenuBrut)));
            result22.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(reductionRendementCapital)));
            result23.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(abattement)));
            result24.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotRevenuNet)));
            result25.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotFortune)));
            result26.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotTotal)));

            // The same local node variables are reused, now pointing inside impotCommune instead
            // of impotCanton.
            Node impotCommune = XMLUtil.findNamedElementNode(impotsNode, "impotCommune");
            impotRevenuBrut = XMLUtil.findNamedElementNode(impotCommune, "impotRevenuBrut");
            reductionRendementCapital = XMLUtil.findNamedElementNode(impotCommune, "reductionRendementCapital");
            abattement = XMLUtil.findNamedElementNode(impotCommune, "abattement");
            impotRevenuNet = XMLUtil.findNamedElementNode(impotCommune, "impotRevenuNet");
            impotFortune = XMLUtil.findNamedElementNode(impotCommune, "impotFortune");
            impotTotal = XMLUtil.findNamedElementNode(impotCommune, "impotTotal");

            result31.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotRevenuBrut)));
            result32.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(reductionRendementCapital)));
            result33.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(abattement)));
            result34.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotRevenuNet)));
            result35.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotFortune)));
            result36.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotTotal)));

            // All six confederation nodes are looked up, but only impotRevenuNet and impotTotal
            // are written to views.
            Node impotConfederation = XMLUtil.findNamedElementNode(impotsNode, "impotConfederation");
            impotRevenuBrut = XMLUtil.findNamedElementNode(impotConfederation, "impotRevenuBrut");
            reductionRendementCapital = XMLUtil.findNamedElementNode(impotConfederation, "reductionRendementCapital");
            abattement = XMLUtil.findNamedElementNode(impotConfederation, "abattement");
            impotRevenuNet = XMLUtil.findNamedElementNode(impotConfederation, "impotRevenuNet");
            impotFortune = XMLUtil.findNamedElementNode(impotConfederation, "impotFortune");
            impotTotal = XMLUtil.findNamedElementNode(impotConfederation, "impotTotal");

            result41.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotRevenuNet)));
            result42.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotTotal)));

            // Totals
            Node totalRevenu = XMLUtil.findNamedElementNode(impotsNode, "totalRevenu");
            // The totals are direct children of impotsNode, outside the canton, commune and
            // confederation blocks.
            Node totalFortune = XMLUtil.findNamedElementNode(impotsNode, "totalFortune");
            Node totalImpot = XMLUtil.findNamedElementNode(impotsNode, "totalImpot");

            total1.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(totalRevenu)));
            total2.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(totalFortune)));
            total3.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(totalImpot)));

            // The loading view is hidden first, then showEditLayout(false) switches the screen to
            // result mode.
            loadingLayout.setVisibility(View.GONE);
            showEditLayout(false);
        }
        else {
            // A reply with neither element only hides the loading view and leaves the current mode
            // as it was.
            displayLoadingView(View.GONE);
        }
    }

    /**
     * Called with true from init and the error dialog, and with false after results arrive; true
     * shows the input rows with white text in the amount fields, false hides them, shows the
     * result rows and turns the amount fields dark red.
     */
    @Override
    protected void showEditLayout(Boolean showEdit) {

        int editVisibility = View.VISIBLE;
        int resultVisibility = View.GONE;
        if (!showEdit) {
            editVisibility = View.GONE;
            resultVisibility = View.VISIBLE;

            // show the original data
            int dark_red = getResources().getColor(R.color.dark_red);
            revenuCantonCommuneTextView.setTextColor(dark_red);
            revenuDetCantonCommuneTextView.setTextColor(dark_red);
            fortuneCantonCommuneTextView.setTextColor(dark_red);
            fortuneDetCantonCommuneTextView.setTextColor(dark_red);
            revenuConfederationTextView.setTextColor(dark_red);
            revenuDetConfederationTextView.setTextColor(dark_red);
            rendementCapitalCantonCommuneTextView.setTextColor(dark_red);

        } else {
            // show white in editable fields
            int white = getResources().getColor(R.color.white);
            revenuCantonCommuneTextView.setTextColor(white);
            revenuDetCantonCommuneTextView.setTextColor(white);
            fortuneCantonCommuneTextView.setTextColor(white);
            fortuneDetCantonCommuneTextView.setTextColor(white);
            revenuConfederationTextView.setTextColor(white);
            revenuDetConfederationTextView.setTextColor(white);
            rendementCapitalCantonCommuneTextView.setTextColor(white);
        }
        // Every call sets both groups, title1, row1, row2 and row7 on one side and the titleE and
        // rowE views on the other, so switching back and forth always leaves exactly one group
        // visible.
        title1.setVisibility(editVisibility);
        row1.setVisibility(editVisibility);
        row2.setVisibility(editVisibility);

        titleE1.setVisibility(resultVisibility);
        rowE1.setVisibility(resultVisibility);

        titleE2.setVisibility(resultVisibility);
        rowE2.setVisibility(resultVisibility);

        titleE3.setVisibility(resultVisibility);
        rowE3.setVisibility(resultVisibility);

        row7.setVisibility(editVisibility);

        titleE4.setVisibility(resultVisibility);
        rowE4.setVisibility(resultVisibility);
        rowE5.setVisibility(resultVisibility);

    }
}
