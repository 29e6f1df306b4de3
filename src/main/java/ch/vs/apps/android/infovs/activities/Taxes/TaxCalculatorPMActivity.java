/*
 * Runs the tax calculator screen whose request type is PM: it first posts a request for the list
 * of fiscal years, then posts a calculation request built from the three amounts the user enters.
 * Both requests use the same address and request id, so onAPIManagerResponseReady tells them apart
 * by the elements found in the XML reply. A years reply fills mYears, which the year dialog lists
 * and from which the first entry becomes the default. A calculation reply fills the communal,
 * cantonal, federal and total rows, and showEditLayout(false) then swaps the input rows for the
 * result rows. The loading view shown before each request is hidden again once the matching reply,
 * or a parse error, arrives.
 */
package ch.vs.apps.android.infovs.activities.Taxes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.vs.apps.android.infovs.R;
import ch.vs.apps.android.infovs.model.APIManager;

import com.lantadex.apps.android.utils.RESTLoader;
import com.lantadex.apps.android.utils.XMLUtil;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * AndroidAnnotations binds the activity to the given layout, removes the window title and
 * generates a subclass that performs the injections declared below.
 */
@NoTitle
@EActivity(R.layout.activity_tax_calculator_pm)
public class TaxCalculatorPMActivity extends AbstractTaxCalculatorActivity {
  private static final String LOG_TAG = "TaxCalculatorPMActivity";

  /**
   * The three input fields, injected by AndroidAnnotations from view ids that match the field
   * names; their raw text is both validated and sent in the calculation request.
   */
  @ViewById
  TextView beneficeTextView, capitalTextView, valeurFiscaleTextView;
  /**
   * Summary fields: the first three echo the formatted inputs when Calculate is pressed, and the
   * net taxable profit is filled only from a calculation reply.
   */
  @ViewById
  TextView sBeneficeTextView, sCapitalTextView, sValeurFiscaleTextView, sBeneficeNetImposableTextView;

  @AfterViews
  @Override
  protected void init() {
    // The superclass init runs first, because the code below relies on views it exposes, such as
    // yearLayout, calculateLayout, scrollView and loadingLayout.
    super.init();

    // Montre la progressBar
    displayLoadingView(View.VISIBLE);

    // Montre la vue d'édition
    showEditLayout(true);

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Requête de la liste des années fiscales
    //
    ///////////////////////////////////////////////////////////////////////////////
    Bundle params = new Bundle();
    // The years request names only the calculator type and the ANNEES treatment; it has no year
    // and no amounts, and its reply is recognised by the anneesFiscales element.
    String postXMLString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
        "<calculetteParameters xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
        "xsi:noNamespaceSchemaLocation=\"CalculetteParams.xsd\">\n" +
        "  <typeCalculetteEnum>PM</typeCalculetteEnum>\n" +
        "  <typeTraitementEnum>ANNEES</typeTraitementEnum>\n" +
        "</calculetteParameters>";
    params.putString("data", postXMLString);
    params.putSerializable("HTTPVerb", RESTLoader.HTTPVerb.POST);
    // The APIManager instance is not kept; this activity is passed as the callback, and the reply
    // comes back through onAPIManagerResponseReady with TAX_REQUEST_ID.
    new APIManager(this, "https://tax-service.example/SCC_Calculette/Mobile", params, TAX_REQUEST_ID);

    //
    // Evénement de la zone de texte de l'année
    //
    yearLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.i(LOG_TAG, "clicked");

        // Convert the years to a CharSequence[] for AlertDialog setItems.
        CharSequence[] charSequenceItems = mYears.toArray(new CharSequence[mYears.size()]);

        // The dialog is rebuilt on each click, so it lists whatever mYears holds at that moment;
        // before the years reply arrives it has no items to choose from.
        AlertDialog.Builder builder = new AlertDialog.Builder(TaxCalculatorPMActivity.this);

        builder.setTitle("Année fiscale")
            .setItems(charSequenceItems, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                // which is an index into the array built from mYears in the same order, so it
                // selects the matching year; the chosen text is what the Calculate button reads
                // later.
                yearTextView.setText(mYears.get(which));
              }
            });

        AlertDialog alert = builder.create();
        alert.show();
      }
    });

    //
    //                        *** Champs de saisie ***
    //
    beneficeTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        // The same helper runs when focus enters and when it leaves the field; hasFocus tells it
        // which case applies, and the second argument is always null in this class.
        parseFloatOnFocusInAnOut(beneficeTextView, null, hasFocus);
      }
    });
    capitalTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        parseFloatOnFocusInAnOut(capitalTextView, null, hasFocus);
      }
    });
    valeurFiscaleTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        parseFloatOnFocusInAnOut(valeurFiscaleTextView, null, hasFocus);
      }
    });

    //
    // *** Button ***
    //
    calculateLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //////////////////////////////
        // Hide the keyboard
        //////////////////////////////
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token only identifies the window, so any view in this layout would do; it
        // need not be the field that holds focus.
        imm.hideSoftInputFromWindow(sBeneficeTextView.getWindowToken(), 0);

        //////////////////////////////
        // Reset the scroll focus to initial position
        //////////////////////////////
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        // fullScroll jumps to the top at once and the smooth scroll then settles at offset 0,0, so
        // the results start in view.
        scrollView.smoothScrollTo(0, 0);

        //////////////////////////////
        // Year from the dialog
        //////////////////////////////
        String year = yearTextView.getText().toString();

        //////////////////////////////
        // Values from the input fields
        //////////////////////////////
        // The raw field text is used twice: formatted as currency for the summary rows, and
        // converted with floatFromDecimalCurrencyFormat for the request.
        String benefice = beneficeTextView.getText().toString();
        String capital = capitalTextView.getText().toString();
        String valeurFiscale = valeurFiscaleTextView.getText().toString();

        // Check the data entry
        if (benefice.length() < 2) {
          // The checks form an else-if chain, so only the first field that fails is marked and no
          // request is sent; a length under 2 rejects both empty text and a single character such
          // as "5".
          showErrorOnTextViewBackgroundColor(beneficeTextView, true);
        } else if (capital.length() < 2) {
          showErrorOnTextViewBackgroundColor(capitalTextView, true);
        } else if (valeurFiscale.length() < 2) {
          showErrorOnTextViewBackgroundColor(valeurFiscaleTextView, true);
        } else {
          // Display the given input
          sBeneficeTextView.setText(formatDecimalStringToCurrency(benefice));
          sCapitalTextView.setText(formatDecimalStringToCurrency(capital));
          sValeurFiscaleTextView.setText(formatDecimalStringToCurrency(valeurFiscale));

          // Construction du XML à envoyer
          Bundle params = new Bundle();
          // The calculation request adds the selected year exactly as shown in the year field and
          // the three amounts converted by floatFromDecimalCurrencyFormat; its reply is recognised
          // by the impotsPM element.
          String postXMLString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
              "<calculetteParameters xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
              "xsi:noNamespaceSchemaLocation=\"CalculetteParams.xsd\">\n" +
              "  <typeCalculetteEnum>PM</typeCalculetteEnum>\n" +
              "  <typeTraitementEnum>CALCUL</typeTraitementEnum>\n" +
              "  <annee>" + year + "</annee>\n" +
              "  <parametresPM>\n" +
              "    <beneficeBrut>" + floatFromDecimalCurrencyFormat(benefice) + "</beneficeBrut>\n" +
              "    <capitalPropre>" + floatFromDecimalCurrencyFormat(capital) + "</capitalPropre>\n" +
              "    <valeurFiscale>" + floatFromDecimalCurrencyFormat(valeurFiscale) + "</valeurFiscale>\n" +
              "  </parametresPM>\n" +
              "</calculetteParameters>\n";

          params.putString("data", postXMLString);

          // The parameters are logged before the verb is added, so the log shows the XML body
          // only.
          Log.i(LOG_TAG, params.toString());

          params.putSerializable("HTTPVerb", RESTLoader.HTTPVerb.POST);

          // Envoi de la requête au service Web
          new APIManager(TaxCalculatorPMActivity.this, "https://tax-service.example/SCC_Calculette/Mobile", params,
              TAX_REQUEST_ID);

          // The loading view stays up until onAPIManagerResponseReady hides it after a calculation
          // result, a reply without one, or a parse failure.
          loadingLayout.setVisibility(View.VISIBLE);

        } // Confirmation données saisie
      }

    });
  }

  /**
   * Called by the API Manager APIManager.java when a call has finished
   *
   * @param requestId
   *          Who called the interface
   * @param xmlString
   *          The XML data
   */
  @Override
  public void onAPIManagerResponseReady(int requestId, String xmlString) {
    // A reply that cannot be parsed as XML ends the method here, and nothing on screen is changed
    // except the loading view and the dialog.
    Document doc;
    try {
      doc = XMLUtil.stringToDocument(xmlString);
    } catch (SAXException e) {
      e.printStackTrace();
      // The error dialog is shown without waiting, and pressing OK hides the loading view again
      // and brings the input rows back.
      new AlertDialog.Builder(this).setTitle("Erreur")
          .setMessage("Une erreur réseau est survenue, merci de réessayer plus tard")
          .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              displayLoadingView(View.GONE);
              showEditLayout(true);
            }
          }).show();
      // The loading view is hidden straight away as well, so it does not stay on screen behind the
      // dialog until OK is pressed.
      displayLoadingView(View.GONE);
      return;
    }
    Log.d(LOG_TAG, "xmlString: " + xmlString);

    // Both requests post to the same address with the same request id, TAX_REQUEST_ID, so the
    // reply's content decides how it is handled: anneesFiscales marks the years list and impotsPM
    // marks a calculation result. A reply with neither element only hides the loading view.
    Node calculetteResults = XMLUtil.findNamedElementNode(doc, "calculetteResults");
    // Both sections are looked up under calculetteResults, and anneesFiscales is tested first, so
    // a reply that holds both elements is handled as a years list.
    Node anneesFiscales = XMLUtil.findNamedElementNode(calculetteResults, "anneesFiscales");
    Node impotsPM = XMLUtil.findNamedElementNode(calculetteResults, "impotsPM");
    if (anneesFiscales != null) {
      // Réponse à la requête des années : remplit la liste des années
      List<Node> itemNodes = XMLUtil.findNamedElementNodes(anneesFiscales, "annee");
      // Each annee element adds one text entry to mYears, in document order, which is also the
      // order shown in the year dialog.
      for (Node itemNode : itemNodes) {
        String year = XMLUtil.getChildTextNodes(itemNode);
        mYears.add(year);
        Log.i(LOG_TAG, year);
      }
      // Année choisie par défaut
      String year = mYears.get(0);
      // The first year in the reply becomes the default selection, so Calculate can be pressed
      // without opening the dialog; the line relies on the reply holding at least one annee.
      yearTextView.setText(year);
      displayLoadingView(View.GONE);

    } else if (impotsPM != null) {

      //
      // Impots cantonal
      //
      Node impotCanton = XMLUtil.findNamedElementNode(impotsPM, "impotCanton");
      // The cantonal figures fill the result2x rows: 21 profit tax, 22 and 23 its two brackets, 24
      // capital tax, 25 and 26 its two brackets, 27 property tax, 28 cantonal total.
      Node impotBenefice = XMLUtil.findNamedElementNode(impotCanton, "impotBenefice");
      Node impotBeneficePalier1 = XMLUtil.findNamedElementNode(impotCanton, "impotBeneficePalier1");
      Node tauxBeneficePalier1 = XMLUtil.findNamedElementNode(impotCanton, "tauxBeneficePalier1");
      Node impotBeneficePalier2 = XMLUtil.findNamedElementNode(impotCanton, "impotBeneficePalier2");
      Node tauxBeneficePalier2 = XMLUtil.findNamedElementNode(impotCanton, "tauxBeneficePalier2");
      Node impotCapital = XMLUtil.findNamedElementNode(impotCanton, "impotCapital");
      Node impotCapitalPalier1 = XMLUtil.findNamedElementNode(impotCanton, "impotCapitalPalier1");
      Node tauxCapitalPalier1 = XMLUtil.findNamedElementNode(impotCanton, "tauxCapitalPalier1");
      Node impotCapitalPalier2 = XMLUtil.findNamedElementNode(impotCanton, "impotCapitalPalier2");
      Node tauxCapitalPalier2 = XMLUtil.findNamedElementNode(impotCanton, "tauxCapitalPalier2");
      Node impotFoncier = XMLUtil.findNamedElementNode(impotCanton, "impotFoncier");
      Node tauxFoncier = XMLUtil.findNamedElementNode(impotCanton, "tauxFoncier");
      Node impotTotal = XMLUtil.findNamedElementNode(impotCanton, "impotTotal");

      // Valeurs
      result21.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotBenefice)));
      result22.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotBeneficePalier1)));
      result23.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotBeneficePalier2)));
      result24.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotCapital)));
      result25.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotCapitalPalier1)));
      result26.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotCapitalPalier2)));
      result27.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotFoncier)));
      result28.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotTotal)));
      // Taux
      result221.setText(formatDecimalStringToPerCent(XMLUtil.getChildTextNodes(tauxBeneficePalier1)));
      // Each rate goes to the view whose name adds a trailing 1 to its amount row, for example
      // tauxBeneficePalier1 next to result22 goes to result221.
      result231.setText(formatDecimalStringToPerCent(XMLUtil.getChildTextNodes(tauxBeneficePalier2)));
      result251.setText(formatDecimalStringToPerCent(XMLUtil.getChildTextNodes(tauxCapitalPalier1)));
      result261.setText(formatDecimalStringToPerCent(XMLUtil.getChildTextNodes(tauxCapitalPalier2)));
      result271.setText(formatDecimalStringToPerCent(XMLUtil.getChildTextNodes(tauxFoncier)));

      //
      // Impots communal
      //
      Node impotCommune = XMLUtil.findNamedElementNode(impotsPM, "impotCommune");
      // The cantonal Node variables are reused here; each one is searched again under
      // impotCommune, so no cantonal value carries over into the communal rows.
      impotBenefice = XMLUtil.findNamedElementNode(impotCommune, "impotBenefice");
      impotBeneficePalier1 = XMLUtil.findNamedElementNode(impotCommune, "impotBeneficePalier1");
      tauxBeneficePalier1 = XMLUtil.findNamedElementNode(impotCommune, "tauxBeneficePalier1");
      impotBeneficePalier2 = XMLUtil.findNamedElementNode(impotCommune, "impotBeneficePalier2");
      tauxBeneficePalier2 = XMLUtil.findNamedElementNode(impotCommune, "tauxBeneficePalier2");
      impotCapital = XMLUtil.findNamedElementNode(impotCommune, "impotCapital");
      impotCapitalPalier1 = XMLUtil.findNamedElementNode(impotCommune, "impotCapitalPalier1");
      tauxCapitalPalier1 = XMLUtil.findNamedElementNode(impotCommune, "tauxCapitalPalier1");
      impotCapitalPalier2 = XMLUtil.findNamedElementNode(impotCommune, "impotCapitalPalier2");
      tauxCapitalPalier2 = XMLUtil.findNamedElementNode(impotCommune, "tauxCapitalPalier2");
      impotFoncier = XMLUtil.findNamedElementNode(impotCommune, "impotFoncier");
      tauxFoncier = XMLUtil.findNamedElementNode(impotCommune, "tauxFoncier");
      impotTotal = XMLUtil.findNamedElementNode(impotCommune, "impotTotal");

      // Valeurs
      result11.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotBenefice)));
      // The communal figures fill the result1x rows in the same order as the cantonal ones, and
      // the rates go to the result1x1 views.
      result12.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotBeneficePalier1)));
      result13.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotBeneficePalier2)));
      result14.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotCapital)));
      result15.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotCapitalPalier1)));
      result16.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotCapitalPalier2)));
      result17.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotFoncier)));
      result18.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotTotal)));
      // Taux
      result121.setText(formatDecimalStringToPerCent(XMLUtil.getChildTextNodes(tauxBeneficePalier1)));
      result131.setText(formatDecimalStringToPerCent(XMLUtil.getChildTextNodes(tauxBeneficePalier2)));
      result151.setText(formatDecimalStringToPerCent(XMLUtil.getChildTextNodes(tauxCapitalPalier1)));
      result161.setText(formatDecimalStringToPerCent(XMLUtil.getChildTextNodes(tauxCapitalPalier2)));
      result171.setText(formatDecimalStringToPerCent(XMLUtil.getChildTextNodes(tauxFoncier)));

      //
      // Impots fédéral (pas besoin d'autant d'info)
      //
      Node impotConfederation = XMLUtil.findNamedElementNode(impotsPM, "impotConfederation");
      // Only the profit tax and the total are read for the federal level, filling result31 and
      // result38.
      impotBenefice = XMLUtil.findNamedElementNode(impotConfederation, "impotBenefice");
      impotTotal = XMLUtil.findNamedElementNode(impotConfederation, "impotTotal");

      // Valeurs
      result31.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotBenefice)));
      result38.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotTotal)));

      //
      // Total
      //
      Node beneficeNet = XMLUtil.findNamedElementNode(impotsPM, "beneficeNet");
      // These totals are read directly under impotsPM, not under one of the three levels, and
      // beneficeNet fills the net taxable profit summary row.
      Node totalBenefice = XMLUtil.findNamedElementNode(impotsPM, "totalBenefice");
      Node totalCapital = XMLUtil.findNamedElementNode(impotsPM, "totalCapital");
      Node totalFoncier = XMLUtil.findNamedElementNode(impotsPM, "totalFoncier");
      Node totalImpot = XMLUtil.findNamedElementNode(impotsPM, "totalImpot");

      // Valeurs
      sBeneficeNetImposableTextView.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(beneficeNet)));
      // total1 to total4 hold, in order, the totals for profit, capital and property tax and the
      // overall tax.
      total1.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(totalBenefice)));
      total2.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(totalCapital)));
      total3.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(totalFoncier)));
      total4.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(totalImpot)));

      // Affichage
      showEditLayout(false);


      /////////////////////////////////
      //
      // Masque la vue de chargement
      //
      /////////////////////////////////
      loadingLayout.setVisibility(View.GONE);
    } else {
      // A reply with neither element only hides the loading view, so the screen stays as it was.
      displayLoadingView(View.GONE);
    }
  }

  /**
   * Bascule l'aspect de la vue
   *
   * @param order
   *          Montrer la partie d'édition
   */
  @Override
  protected void showEditLayout(Boolean order) {
    // The defaults give edit mode; with order false the values swap, so the input rows become GONE
    // and the result rows VISIBLE. order is unboxed, so a null argument would throw a
    // NullPointerException.
    int editVis = View.VISIBLE;
    int resultVis = View.GONE;
    if (!order) {
      editVis = View.GONE;
      resultVis = View.VISIBLE;
    }

    // Input titles and rows follow editVis, the reverse of the result titles and rows below, so
    // only one of the two tables is visible at any time.
    title1.setVisibility(editVis); // Titre tableau d'entrée
    row1.setVisibility(editVis);
    row2.setVisibility(editVis);
    row3.setVisibility(editVis);
    title2.setVisibility(editVis); // Titre tableau de base imposable
    row4.setVisibility(editVis);
    title3.setVisibility(editVis); // Titre tableau de sortie
    // The result titles and rows follow resultVis and are shown only after showEditLayout(false),
    // which is called once a calculation reply has been written into them.
    titleE1.setVisibility(resultVis);
    titleE2.setVisibility(resultVis);
    titleE3.setVisibility(resultVis);
    titleE4.setVisibility(resultVis); // Titres du tableau de résultat
    rowE1.setVisibility(resultVis);
    rowE2.setVisibility(resultVis); // Résultat de la requête
    rowE4.setVisibility(resultVis);
    rowE5.setVisibility(resultVis);
    rowE6.setVisibility(resultVis);
    rowE7.setVisibility(resultVis);
    rowE8.setVisibility(resultVis);
  }
}
