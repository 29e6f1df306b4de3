/*
 * Runs one tax calculator screen that talks to a remote XML service through APIManager, with every
 * request posted to the same URL under TAX_REQUEST_ID. At startup it asks for the available years
 * (ANNEES). The years reply chains a PARAMETRES request for the first year, whose reply fills the
 * commune list. Picking another year repeats that PARAMETRES step. The calculate button checks the
 * inputs and posts a CALCUL request. Since all replies share one id, onAPIManagerResponseReady
 * tells them apart by which child of calculetteResults is present, and fills the inherited mYears
 * and mLocations lists and the result views.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

@EActivity(R.layout.activity_tax_calculator_pc)
@NoTitle
public class TaxCalculatorPCActivity extends AbstractTaxCalculatorActivity {

	/**
	 * Tag used for every Log call in this class.
	 */
	private static final String LOG_TAG = "TaxCalculatorPCActivity";

	// Input fields
	@ViewById LinearLayout ageLayout;
	/**
	 * Holds the chosen age as text; the calculate handler rejects an empty value and sends it
	 * verbatim as ageContribuable.
	 */
	@ViewById TextView ageTextView;
	@ViewById LinearLayout sexeLayout;
	@ViewById TextView sexeTextView;
	@ViewById LinearLayout capitalLayout;
	@ViewById TextView capitalTextView;
	/**
	 * The second set of age, sexe and capital inputs is only checked and sent when the marital
	 * status reads OUI.
	 */
	@ViewById LinearLayout age2Layout;
	@ViewById TextView age2TextView;
	@ViewById LinearLayout sexe2Layout;
	@ViewById TextView sexe2TextView;
	@ViewById LinearLayout capital2Layout;
	@ViewById TextView capital2TextView;

	// Result summary
	@ViewById TextView sCapitalTextView;
	/**
	 * Receives the second capital exactly as typed, without the currency formatting applied to
	 * sCapitalTextView, and only for married input.
	 */
	@ViewById TextView sCapital2TextView;
	@ViewById TextView sCommuneTextView;
	

	@AfterViews
	@Override
	protected void init()
	{
		super.init();
		
		// The loading view stays up until the chained startup replies arrive.
		displayLoadingView(View.VISIBLE);
		// Starts in edit mode, with input rows shown and result rows hidden, so the form is in
		// place once the loading view goes away.
		showEditLayout(true);
		
		// Stored in the inherited field; nothing in this class applies it to a view.
		helveticaTypeFont = Typeface.createFromAsset(getAssets(), "fonts/Helvetica.dfont");

		Bundle bundle = new Bundle();
		// First step of the startup chain: ANNEES asks only for the list of years, and its reply
		// lands in the anneesFiscales branch of onAPIManagerResponseReady.
		bundle.putString("data", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<calculetteParameters " + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + "xsi:noNamespaceSchemaLocation=\"CalculetteParams.xsd\">\n" + "  <typeCalculetteEnum>PC</typeCalculetteEnum>\n" + "  <typeTraitementEnum>ANNEES</typeTraitementEnum>\n" + "</calculetteParameters>");
		bundle.putSerializable("HTTPVerb", RESTLoader.HTTPVerb.POST);
		new APIManager(this, "https://calculator.example/SCC_Calculette/Mobile", bundle, TAX_REQUEST_ID);
		
		// Year picker; choosing a year reloads that year's commune parameters, so coefficient and
		// indexation follow the year.
		yearLayout.setOnClickListener(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Log.i(LOG_TAG, "clicked");
					// mYears is filled only by the ANNEES reply, so before it arrives this dialog
					// has no entries.
					CharSequence[] charSequenceItems = mYears.toArray(new CharSequence[mYears.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(TaxCalculatorPCActivity.this);
					builder.setTitle("Année fiscale").setItems(charSequenceItems, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							yearTextView.setText(mYears.get(which));
							Bundle bundle = new Bundle();
							// The chosen list entry is inserted verbatim into the annee element;
							// the reply goes through the communes branch, which keeps the current
							// commune if one is already set.
							bundle.putString("data", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<calculetteParameters " + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + "xsi:noNamespaceSchemaLocation=\"CalculetteParams.xsd\">\n" + "  <typeCalculetteEnum>PC</typeCalculetteEnum>\n" + "  <typeTraitementEnum>PARAMETRES</typeTraitementEnum>\n" + "  <annee>" + mYears.get(which) + "</annee>\n</calculetteParameters>");
							bundle.putSerializable("HTTPVerb", RESTLoader.HTTPVerb.POST);
							new APIManager(TaxCalculatorPCActivity.this, "https://calculator.example/SCC_Calculette/Mobile", bundle, TAX_REQUEST_ID);
						}
					}
					);
					builder.create().show();
				}
			}
		);
		
		// Commune picker: the index chosen from getCities() is passed straight to getCoefficient
		// and getIndexation, so those lookups must use the same order as the list.
		locationLayout.setOnClickListener(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					final List<String> cities = getCities();
					CharSequence[] charSequenceItems = cities.toArray(new CharSequence[cities.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(TaxCalculatorPCActivity.this);
					builder.setTitle("Commune").setItems(charSequenceItems, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							communeTextView.setText(cities.get(which));
							coefTextView.setText(getCoefficient(which));
							indexTextView.setText(getIndexation(which) + "%");
						}
					}
					);
					builder.create().show();
				}
			}
		);

		// Yes/no picker for marital status; index 0 is OUI, and only that choice shows the spouse
		// rows title4, row6, row7 and rowE3.
		maritalStatusLayout.setOnClickListener(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					final List<String> yesnoList = new ArrayList<String>();
					yesnoList.add("OUI");
					yesnoList.add("NON");
					CharSequence[] charSequenceItems = yesnoList.toArray(new CharSequence[yesnoList.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(TaxCalculatorPCActivity.this);
					builder.setTitle("Marié").setItems(charSequenceItems, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							maritalStatusTextView.setText(yesnoList.get(which));
							title4.setVisibility(which == 0 ? View.VISIBLE : View.GONE);
							row6.setVisibility(which == 0 ? View.VISIBLE : View.GONE);
							row7.setVisibility(which == 0 ? View.VISIBLE : View.GONE);
							rowE3.setVisibility(which == 0 ? View.VISIBLE : View.GONE);
						}
					}
					);
					builder.create().show();
				}
			}
		);

		// Reformats the capital text when focus enters or leaves, using the inherited helper with
		// no second view.
		capitalTextView.setOnFocusChangeListener(
			new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View view, boolean hasFocus)
				{
					parseFloatOnFocusInAnOut(capitalTextView, null, hasFocus);
				}
			}
		);

		capital2TextView.setOnFocusChangeListener(
			new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View view, boolean hasFocus)
				{
					parseFloatOnFocusInAnOut(capital2TextView, null, hasFocus);
				}
			}
		);

		// Offers ages 18 to 99 (82 entries), so dialog position 0 becomes "18" and position 81
		// becomes "99".
		ageLayout.setOnClickListener(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					final List<String> ageList = new ArrayList<String>();
					for ( int i = 18; i < 100; i++ )
						ageList.add(String.valueOf(i));
					CharSequence[] charSequenceItems = ageList.toArray(new CharSequence[ageList.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(TaxCalculatorPCActivity.this);
					builder.setTitle("Age").setItems(charSequenceItems, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							ageTextView.setText(ageList.get(which));
						}
					}
					);
					builder.create().show();
				}
			}
		);

		// Same 18 to 99 age list, writing into the second age field instead.
		age2Layout.setOnClickListener(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					final List<String> ageList = new ArrayList<String>();
					for ( int i = 18; i < 100; i++ )
						ageList.add(String.valueOf(i));
					CharSequence[] charSequenceItems = ageList.toArray(new CharSequence[ageList.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(TaxCalculatorPCActivity.this);
					builder.setTitle("Age").setItems(charSequenceItems, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							age2TextView.setText(ageList.get(which));
						}
					}
					);
					builder.create().show();
				}
			}
		);

		// The chosen label is later sent unchanged as genreContribuable, so these strings must
		// match what the service expects.
		sexeLayout.setOnClickListener(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					final List<String> sexeList = new ArrayList<String>();
					sexeList.add("MASCULIN");
					sexeList.add("FEMININ");
					CharSequence[] charSequenceItems = sexeList.toArray(new CharSequence[sexeList.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(TaxCalculatorPCActivity.this);
					builder.setTitle("Marié").setItems(charSequenceItems, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							sexeTextView.setText(sexeList.get(which));
						}
					}
					);
					builder.create().show();
				}
			}
		);

		// Same two labels for the second person, sent as genreConjoint when married.
		sexe2Layout.setOnClickListener(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					final List<String> sexeList = new ArrayList<String>();
					sexeList.add("MASCULIN");
					sexeList.add("FEMININ");
					CharSequence[] charSequenceItems = sexeList.toArray(new CharSequence[sexeList.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(TaxCalculatorPCActivity.this);
					builder.setTitle("Marié").setItems(charSequenceItems, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							sexe2TextView.setText(sexeList.get(which));
						}
					}
					);
					builder.create().show();
				}
			}
		);

		calculateLayout.setOnClickListener(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Hides the keyboard and scrolls to the top so the loading view and later the
					// results are in sight.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(capitalTextView.getWindowToken(), 0);
					scrollView.fullScroll(ScrollView.FOCUS_UP);
					scrollView.smoothScrollTo(0, 0);
					
					String year = yearTextView.getText().toString();
					// Any marital text other than OUI, including an empty one, is treated as
					// CELIBATAIRE and leaves out the spouse data.
					String etatCivil = maritalStatusTextView.getText().toString().equals("OUI") ? "MARIE" : "CELIBATAIRE";
					// Finds the commune's position by its displayed name, then uses that position
					// to pick the id sent to the service.
					int index = getCities().indexOf(communeTextView.getText().toString());
					String communeId = getIdCommune(index);
					String age = ageTextView.getText().toString();
					String age2 = age2TextView.getText().toString();
					String sexe = sexeTextView.getText().toString();
					String sexe2 = sexe2TextView.getText().toString();

					String capital = capitalTextView.getText().toString();
					String capital2 = capital2TextView.getText().toString();

					// Checks run in order and stop at the first failure, which is highlighted
					// without sending a request; a capital of one character such as "5" is
					// rejected, while "50" passes.
					if ( capital.length() < 2 )
					{
						showErrorOnTextViewBackgroundColor(capitalTextView, true);
						return;
					}
					if ( age.length() == 0 )
					{
						showErrorOnTextViewBackgroundColor(ageTextView, true);
						return;
					}
					if ( sexe.length() == 0 )
					{
						showErrorOnTextViewBackgroundColor(sexeTextView, true);
						return;
					}

					// The second person's fields are required only when married; a single person's
					// empty spouse fields are never checked.
					if ( etatCivil.equals("MARIE") )
					{
						if ( capital2.length() < 2 )
						{
							showErrorOnTextViewBackgroundColor(capital2TextView, true);
							return;
						}
						if ( age2.length() == 0 )
						{
							showErrorOnTextViewBackgroundColor(age2TextView, true);
							return;
						}
						if ( sexe2.length() == 0 )
						{
							showErrorOnTextViewBackgroundColor(sexe2TextView, true);
							return;
						}

						sCapital2TextView.setText(capital2);
					}

					// Fills the summary before the request, shown together with the results once
					// the reply arrives.
					sCapitalTextView.setText(formatDecimalStringToCurrency(capital));
					sCommuneTextView.setText(communeTextView.getText().toString());

					Bundle bundle = new Bundle();
					// Builds the CALCUL payload by string concatenation; the capital goes through
					// floatFromDecimalCurrencyFormat to undo the display formatting applied on
					// focus change.
					String data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<calculetteParameters " + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + "xsi:noNamespaceSchemaLocation=\"CalculetteParams.xsd\">\n" + "  <typeCalculetteEnum>PC</typeCalculetteEnum>\n" + "  <typeTraitementEnum>CALCUL</typeTraitementEnum>\n" + "  <annee>" + year + "</annee>\n" + "  <parametresPC>\n" + "    <etatCivil>" + etatCivil + "</etatCivil>\n" + "    <idCommune>" + communeId + "</idCommune>\n" + "    <montantContribuable>" + floatFromDecimalCurrencyFormat(capital) + "</montantContribuable>\n" +
						"    <ageContribuable>" + age + "</ageContribuable>\n" + "    <genreContribuable>" + sexe + "</genreContribuable>\n";
					// The conjoint elements must be appended before the closing tags below, or
					// they would fall outside parametresPC.
					if ( etatCivil.equals("MARIE") )
					{
						data = data + 
							"    <montantConjoint>" + floatFromDecimalCurrencyFormat(capital2) + "</montantConjoint>\n" +
							"    <ageConjoint>" + age2 + "</ageConjoint>\n" +
							"    <genreConjoint>" + sexe2 + "</genreConjoint>\n";
					}
					data = data + 
						"  </parametresPC>\n" + 
						"</calculetteParameters>\n";
					bundle.putString("data", data);
					Log.i(LOG_TAG, bundle.toString());
					bundle.putSerializable("HTTPVerb", RESTLoader.HTTPVerb.POST);
					new APIManager(TaxCalculatorPCActivity.this, "https://calculator.example/SCC_Calculette/Mobile", bundle, TAX_REQUEST_ID);
					// Shows the loading layout until the impotsPC reply hides it.
					loadingLayout.setVisibility(View.VISIBLE);
				}
			}
		);

	}

	/**
	 * Replies here arrive as XML strings through the other overload, so this list form is left
	 * empty.
	 */
	@Override
	public void onAPIManagerResponseReady(int id, List<Item> results)
	{
	}

	@Override
	public void onAPIManagerResponseReady(int id, String xmlString)
	{
		Document doc;
		try
		{
			// A reply that does not parse as XML shows a network error dialog and ends handling
			// for that reply.
			doc = XMLUtil.stringToDocument(xmlString);
		}
		catch ( SAXException e )
		{
			e.printStackTrace();
			new AlertDialog.Builder(this).setTitle("Erreur").setMessage("Une erreur réseau est survenue, merci de réessayer plus tard").setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Dismissing the error dialog returns to the input form.
					displayLoadingView(View.GONE);
					showEditLayout(true);
				}
			}
			).show();

			// The loading view is hidden at once as well, not only when the dialog is dismissed.
			displayLoadingView(View.GONE);
			return;
		}

		Log.d(LOG_TAG, "xmlString: " + xmlString);

		// The reply kind is chosen by checking anneesFiscales, then communes, then impotsPC, and
		// the first one present wins.
		Node calculetteResultsNode = XMLUtil.findNamedElementNode(doc, "calculetteResults");
		Node anneesFiscalesNode = XMLUtil.findNamedElementNode(calculetteResultsNode, "anneesFiscales");
		Node communesNode = XMLUtil.findNamedElementNode(calculetteResultsNode, "communes");
		Node impotsPCNode = XMLUtil.findNamedElementNode(calculetteResultsNode, "impotsPC");
		if ( anneesFiscalesNode != null )
		{
			// Each annee text is appended to mYears in document order; the year picker shows them
			// in that order.
			List<Node> anneeNodes = XMLUtil.findNamedElementNodes(anneesFiscalesNode, "annee");
			for ( Node anneeNode : anneeNodes )
			{
				String year = XMLUtil.getChildTextNodes(anneeNode);
				mYears.add(year);
				Log.i(LOG_TAG, year);
			}

			// Picks the first year as default and chains the PARAMETRES request; this step needs
			// at least one annee element in the reply.
			String year = mYears.get(0);
			yearTextView.setText(year);

			Bundle bundle = new Bundle();
			bundle.putString("data", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<calculetteParameters " + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + "xsi:noNamespaceSchemaLocation=\"CalculetteParams.xsd\">\n" + "  <typeCalculetteEnum>PC</typeCalculetteEnum>\n" + "  <typeTraitementEnum>PARAMETRES</typeTraitementEnum>\n" + "  <annee>" + year + "</annee>\n" + "</calculetteParameters>");
			bundle.putSerializable("HTTPVerb", RESTLoader.HTTPVerb.POST);
			new APIManager(this, "https://calculator.example/SCC_Calculette/Mobile", bundle, TAX_REQUEST_ID);
		}
		else if ( communesNode != null )
		{
			List<Node> communeParameterNodes = XMLUtil.findNamedElementNodes(communesNode, "communeParameter");
			// Cleared first so a PARAMETRES reply for another year replaces the communes instead
			// of adding to them.
			mLocations.clear();
			for ( Node communeParameterNode : communeParameterNodes )
			{
				Node libelleCommuneNode = XMLUtil.findNamedElementNode(communeParameterNode, "libelleCommune");
				Node coefficientImpositionNode = XMLUtil.findNamedElementNode(communeParameterNode, "coefficientImposition");
				Node tauxIndexationNode = XMLUtil.findNamedElementNode(communeParameterNode, "tauxIndexation");
				Node idCommuneNode = XMLUtil.findNamedElementNode(communeParameterNode, "idCommune");
				// One map per commune, keyed by the XML element names, in reply order; that order
				// is what commune list positions refer to.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("libelleCommune", XMLUtil.getChildTextNodes(libelleCommuneNode));
				map.put("coefficientImposition", XMLUtil.getChildTextNodes(coefficientImpositionNode));
				map.put("tauxIndexation", XMLUtil.getChildTextNodes(tauxIndexationNode));
				map.put("idCommune", XMLUtil.getChildTextNodes(idCommuneNode));

				mLocations.add(map);
			}
			
			String commune = communeTextView.getText().toString();
			int index;
			// After a year change the chosen commune is kept and looked up again by name; on first
			// load the first commune is chosen.
			if ( commune.length() > 0 )
				index = getCities().indexOf(commune);
			else
			{
				index = 0;
				commune = getCities().get(index);
				communeTextView.setText(commune);
			}
			coefTextView.setText(getCoefficient(index));
			indexTextView.setText(getIndexation(index) + "%");

			// Only this branch ends the startup loading state, since it is the last step of the
			// ANNEES then PARAMETRES chain.
			displayLoadingView(View.GONE);
		}
		else if ( impotsPCNode != null )
		{
			// Switches from the input form to the result rows.
			loadingLayout.setVisibility(View.GONE);
			showEditLayout(false);

			// The first person's four rates go to result11 to result14 as percentages.
			Node contribuableNode = XMLUtil.findNamedElementNode(impotsPCNode, "contribuable");
			Node tauxConversionContribuableNode = XMLUtil.findNamedElementNode(contribuableNode, "tauxConversion");
			Node tauxCommuneContribuableNode = XMLUtil.findNamedElementNode(contribuableNode, "tauxCommune");
			Node tauxCantonContribuableNode = XMLUtil.findNamedElementNode(contribuableNode, "tauxCanton");
			Node tauxConfederationContribuableNode = XMLUtil.findNamedElementNode(contribuableNode, "tauxConfederation");

			result11.setText(formatDecimalStringToPerCent(XMLUtil.getChildTextNodes(tauxConversionContribuableNode)));
			result12.setText(formatDecimalStringToPerCent(XMLUtil.getChildTextNodes(tauxCommuneContribuableNode)));
			result13.setText(formatDecimalStringToPerCent(XMLUtil.getChildTextNodes(tauxCantonContribuableNode)));
			result14.setText(formatDecimalStringToPerCent(XMLUtil.getChildTextNodes(tauxConfederationContribuableNode)));

			// The conjoint rates are read into result21 to result24 whatever the marital status;
			// showEditLayout hides rowE3 when the status is not OUI.
			Node conjointNode = XMLUtil.findNamedElementNode(impotsPCNode, "conjoint");
			tauxConversionContribuableNode = XMLUtil.findNamedElementNode(conjointNode, "tauxConversion");
			tauxCommuneContribuableNode = XMLUtil.findNamedElementNode(conjointNode, "tauxCommune");
			tauxCantonContribuableNode = XMLUtil.findNamedElementNode(conjointNode, "tauxCanton");
			tauxConfederationContribuableNode = XMLUtil.findNamedElementNode(conjointNode, "tauxConfederation");

			result21.setText(formatDecimalStringToPerCent(XMLUtil.getChildTextNodes(tauxConversionContribuableNode)));
			result22.setText(formatDecimalStringToPerCent(XMLUtil.getChildTextNodes(tauxCommuneContribuableNode)));
			result23.setText(formatDecimalStringToPerCent(XMLUtil.getChildTextNodes(tauxCantonContribuableNode)));
			result24.setText(formatDecimalStringToPerCent(XMLUtil.getChildTextNodes(tauxConfederationContribuableNode)));

			// The three tax amounts and their total go to total1 to total4, formatted as currency.
			Node impotCantonNode = XMLUtil.findNamedElementNode(impotsPCNode, "impotCanton");
			Node impotCommuneNode = XMLUtil.findNamedElementNode(impotsPCNode, "impotCommune");
			Node impotConfederationNode = XMLUtil.findNamedElementNode(impotsPCNode, "impotConfederation");
			Node totalImpotNode = XMLUtil.findNamedElementNode(impotsPCNode, "totalImpot");

			total1.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotCantonNode)));
			total2.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotCommuneNode)));
			total3.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(impotConfederationNode)));
			total4.setText(formatDecimalStringToCurrency(XMLUtil.getChildTextNodes(totalImpotNode)));
		}
		else
		{
			// Any other reply only hides the loading view and leaves the screen as it is.
			displayLoadingView(View.GONE);
		}

	}

	/**
	 * Switches between input mode (order true) and result mode (order false) by giving input and
	 * result rows opposite visibility.
	 */
	@Override
	protected void showEditLayout(Boolean order)
	{
		int visibility = order ? View.VISIBLE : View.GONE;
		int inverseVisibility = order ? View.GONE : View.VISIBLE;

		title1.setVisibility(visibility);
		row1.setVisibility(visibility);
		row2.setVisibility(visibility);
		row3.setVisibility(visibility);
		title2.setVisibility(visibility);
		row4.setVisibility(visibility);
		title3.setVisibility(visibility);
		title4.setVisibility(visibility);
		row5.setVisibility(visibility);
		row6.setVisibility(visibility);
		row7.setVisibility(visibility);
		row8.setVisibility(visibility);

		titleE1.setVisibility(inverseVisibility);
		titleE2.setVisibility(inverseVisibility);
		titleE3.setVisibility(inverseVisibility);
		rowE1.setVisibility(inverseVisibility);
		rowE2.setVisibility(inverseVisibility);
		rowE3.setVisibility(inverseVisibility);
		rowE4.setVisibility(inverseVisibility);
		rowE5.setVisibility(inverseVisibility);

		// The spouse-only rows are set again after the bulk toggle: with order true and status
		// NON, title4 is first made VISIBLE and then GONE; in result mode only rowE3 depends on
		// the status.
		Boolean maried = maritalStatusTextView.getText().toString().equals("OUI");
		if ( inverseVisibility == View.VISIBLE )
			rowE3.setVisibility(maried ? View.VISIBLE : View.GONE);
		else
		{
			title4.setVisibility(maried ? View.VISIBLE : View.GONE);
			row6.setVisibility(maried ? View.VISIBLE : View.GONE);
			row7.setVisibility(maried ? View.VISIBLE : View.GONE);
		}
	}

	
}
