package ch.vs.apps.android.infovs.model;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import ch.vs.apps.android.infovs.activities.Taxes.AbstractTaxCalculatorActivity;
import ch.vs.apps.android.infovs.application.Constants;

import com.lantadex.apps.android.utils.RESTLoader;
import com.lantadex.apps.android.utils.XMLUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/*
onAPIManagerResponseReady
is called at the end of the onLoadFinished method.
 The classes that need data returned from requests
 must therefore implement the OnAPIManagerResponseReadyListener interface.
 */
public class APIManager implements LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse> {

    // Tag for logging. All debug and error messages will appear under
    // this tag's name in LogCat
    private static final String LOG_TAG = "APIManagers";

    //Object reference to the calling Activity.
    private Context mContext = null;

    //The calling activity should implement this interface.
    public interface OnAPIManagerResponseReadyListener{
        void onAPIManagerResponseReady(int requestId, List<Item> Items);
        void onAPIManagerResponseReady(int requestId, String response);
    }
    //Object reference to the calling Activity class variable as the above interface.
    private OnAPIManagerResponseReadyListener mReadyListener;

    // The interpreted result as a list of items
    private List<Item> mItems = null;


    // how the items are grouped into sections: alpha, date or year
    private String intercal = null;

    private int mRequestId = 0;


    private static final String ARGS_URI = "ch.vs.apps.android.infovs.ARGS_URI";
    private static final String ARGS_PARAMS = "ch.vs.apps.android.infovs.ARGS_PARAMS";

    /**
     * The constructor when a new request is launched from an activity
     * context: the context of the activity
     * ressource: the ressource url requested by the activity
     * params: the parameters needed for this query, with the intercal
     * passed as a string.
     * It first sets the OnAPIManagerResponseReadyListener so that onAPIManagerResponseReady()
     * is called at the end of the onLoadFinished method.
     */
    public APIManager(Context context, String ressource, Bundle params, int requestId)
    {
        // This intercal is removed from the list of parameters passed to the REST loader
        intercal = params.getString("intercal");
        params.remove("intercal");
        // we set the listener, so that we can call onAPIManagerResponseReady once
        // we have got the data
        mContext = context;
        mRequestId = requestId;
        setListener();

        //we ask the REST loader for the ressource
        request(ressource, params);
    }
    private void setListener(){
        try{
            mReadyListener=(OnAPIManagerResponseReadyListener) mContext;
        } catch(ClassCastException cce) {
            throw new ClassCastException( mContext.toString() + " must implement OnAPIManagerReadyListener" );
        }
    }

    public APIManager(Context c, String ressource, Bundle params) {
        this(c, ressource, params, (new Random(1000)).nextInt());
    }




    public void request(String ressource, Bundle params) {
        Uri uri = Uri.parse(ressource);

        Bundle loaderBundle = new Bundle();
        loaderBundle.putParcelable(ARGS_URI, uri);

        loaderBundle.putParcelable(ARGS_PARAMS, params);

        ((FragmentActivity) mContext).getSupportLoaderManager().restartLoader(mRequestId, loaderBundle, this);
    }



    @Override
    public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle b)
    {
        Log.i(LOG_TAG, "Loader onCreateLoader, id: " + id + ", args: " + b);
        if(b!=null && b.containsKey(ARGS_URI) && b.containsKey(ARGS_PARAMS)) {
            //parse uri
            Uri ressource = b.getParcelable(ARGS_URI);
            Bundle params = b.getParcelable(ARGS_PARAMS);

            //create loader
            RESTLoader.HTTPVerb verbValue = (RESTLoader.HTTPVerb) params.getSerializable("HTTPVerb");
            RESTLoader.HTTPVerb verb;
            if(verbValue == null){
                verb = RESTLoader.HTTPVerb.GET;
                //force language if no verb is given
                if(ressource.toString().contains("flux_police.php") || ressource.toString().contains("flickr_galeries")){
                    params.putString("l", Constants.language(mContext));
                }else {
                    params.putString("language", Constants.language(mContext));
                }
            } else {
                verb = verbValue;
            }
            Log.i("APIManagersrequest", ressource + " : " + params.toString());
            return new RESTLoader(mContext, verb, ressource, params);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse data) {
        Log.w(LOG_TAG, loader.toString());
        Log.w(LOG_TAG, data.toString());

        int requestId = loader.getId();
        int statusCode = data.getCode();


        // a status code of 0 means the request failed (a raw request gets its empty response below)
        if (statusCode == 0 && requestId != AbstractTaxCalculatorActivity.TAX_REQUEST_ID) {
            Log.i(LOG_TAG, "call onAPIManagerReady for failed request");
            mReadyListener.onAPIManagerResponseReady(requestId, (List<Item>) null);
        } else {
            String xmlData = data.getData();

            if (xmlData.startsWith("\u00ef\u00bb\u00bf")) {

                // strip the UTF-8 byte order mark read as ISO-8859-1 and re-decode the data
                xmlData = xmlData.substring(3);

                try {
                    xmlData = new String(xmlData.getBytes("ISO-8859-1"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            int max;
            if (xmlData.length() > 0) {
                max = Math.min(xmlData.length() - 1, 255);
            } else {
                max = 0;
            }


            Log.i(LOG_TAG, xmlData.substring(0, max));

            if (requestId == AbstractTaxCalculatorActivity.TAX_REQUEST_ID) {
                // raw response requested
                mReadyListener.onAPIManagerResponseReady(requestId, xmlData);
            } else if (statusCode == 200 && !xmlData.equals("")) {
                mItems = menuDataFromXML(xmlData);
                Log.i(LOG_TAG, "call onAPIManagerReady");
                mReadyListener.onAPIManagerResponseReady(requestId, mItems);
            } else {
                //mItems are left untouched
                Log.i(LOG_TAG, "call onAPIManagerReady for failed request");
                mReadyListener.onAPIManagerResponseReady(requestId, (List<Item>) null);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {
        //do nothing
    }

/*
* Takes the XML answer we got from the loader, parse it to extract
* the data, and then convert it in a useful list  that can be displayed
* within a list view and the adapter.
 */
    private List<Item> menuDataFromXML(String data) {
        ArrayList<Item> items = new ArrayList<Item>();

        Document doc = null;
        try {
            doc = XMLUtil.stringToDocument(data);
            Log.w(LOG_TAG, "doc: " + doc.toString());
        } catch (SAXException e) {
            Log.w(LOG_TAG, "docerror: " + e.toString());
            e.printStackTrace();
            // an unreadable answer is a failed request
            return null;
        }
        Node node = null;
        // finds the result node containing the different items (if exists)
        try {
            Node resultNode = XMLUtil.findNamedElementNode(doc, "result");
            node = XMLUtil.findNamedElementNode(resultNode, "data");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (node == null) {

            try {
                node = XMLUtil.findNamedElementNode(doc, "data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (node == null) {
            //alternative naming if a list search was done
            try {
                Node resultNode = XMLUtil.findNamedElementNode(doc, "result");
                node = XMLUtil.findNamedElementNode(resultNode, "datas");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (node == null) {
            Log.i(LOG_TAG, "dataFromXML: no results ");

            String emptyAnswer = "";

            SectionItem si = new SectionItem(emptyAnswer);
            items.add(si);
        } else {

            List<Node> items_nodelist = XMLUtil.findNamedElementNodes(node, "item");

            Log.w(LOG_TAG, "itemNodes: " + items_nodelist.toString());
            if (items_nodelist.isEmpty()) {

                items_nodelist = XMLUtil.findNamedElementNodes(node, "object");
            }

            String previousAlphabeticalBound = "start";
            String previousAnnee = "start";
            String previousYearBound = "start";

            for (Node itemNode : items_nodelist) {

                String wb_id = XMLUtil.getChildContents(itemNode, "wsid");

                String id = XMLUtil.getChildContents(itemNode, "id");

                String title = XMLUtil.getChildContents(itemNode, "title");
                if (title == null || title.length() == 0) {
                    title = XMLUtil.getChildContents(itemNode, "name");
                }

                if (title == null) {
                    title = "";
                }

                if (wb_id != null && wb_id.equals("13")) {
                    try {
                        title = new String(title.getBytes("ISO-8859-1"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                String date = XMLUtil.getChildContents(itemNode, "date");
                if (date == null) {
                    date = XMLUtil.getChildContents(itemNode, "mediadate");
                }

                if (date == null) {
                    date = "";
                }

                String url = XMLUtil.getChildContents(itemNode, "url");

                if (url != null && url.toLowerCase().contains("/12/")) {
                    try {
                        title = new String(title.getBytes("ISO-8859-1"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                String results = XMLUtil.getChildContents(itemNode, "results");
                String pourcent = XMLUtil.getChildContents(itemNode, "pourcent");

                String categoryname = XMLUtil.getChildContents(itemNode, "categoryname");

                String text = XMLUtil.getChildContents(itemNode, "text");

                String year = XMLUtil.getChildContents(itemNode, "year");
                String number = XMLUtil.getChildContents(itemNode, "number");

                MenuItem mi = new MenuItem(id, title, date, url, results, pourcent, categoryname, text);
                if (year != null && year.length() > 0) mi.setYear(year);
                if (number != null && number.length() > 0) mi.setNumber(number);


                // if an intercal is set, the returned items are separated
                // by alphabet, date or year with section items

                if (title.length() == 0) {
                    // items without title are not displayed
                    continue;
                }

                if (intercal != null && intercal.equals("alpha")) {

                    String currentAlphabeticalBound = title.substring(0, 1);
                    if (!currentAlphabeticalBound.equals(previousAlphabeticalBound)) {
                        previousAlphabeticalBound = currentAlphabeticalBound;
                        SectionItem si = new SectionItem(previousAlphabeticalBound);
                        items.add(si);
                    }

                }

                if (intercal != null && intercal.equals("date") && date.length() != 0) {

                    String currentAnnee = date.split("\\.")[2];

                    if (!currentAnnee.equals(previousAnnee)) {
                        previousAnnee = currentAnnee;
                        SectionItem si = new SectionItem(previousAnnee);
                        items.add(si);
                    }
                }

                if (intercal != null && intercal.equals("year") && year != null && year.length() != 0) {
                    if (!previousYearBound.equals(year)) {
                        previousYearBound = year;
                        SectionItem si = new SectionItem(previousYearBound);
                        items.add(si);
                    }
                }


                // Add MenuItem to list of items
                items.add(mi);
                Log.i(LOG_TAG, "title: " + title);

            }
            Log.i(LOG_TAG, "dataFromXML: nb items: " + items.size());
        }

        return items;
    }


}
