/*
 * Downloads a document from a URL, parses it with the platform DOM parser and returns its item
 * elements as a NodeList. start() runs the download and parse on a new thread, then joins it, so
 * the caller still blocks for up to the connect and read timeouts. Any exception from that thread
 * is rethrown on the caller's thread.
 */
package com.lantadex.apps.android.utils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/*
* Downloads an XML document and returns its item elements.
* start() blocks: the download runs on its own thread, which start() waits for.
 */
public class HTTPXMLParser {

    private NodeList mItems;
    private Exception mError;

    public NodeList start(final URL url) throws Exception {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mItems = parse(url);
                } catch (Exception e) {
                    mError = e;
                }
            }
        });
        thread.start();
        // join() makes the worker's writes to mItems and mError visible to this thread, so both
        // fields can be read safely after it returns.
        thread.join();
        if (mError != null) {
            throw mError;
        }
        return mItems;
    }

    private static NodeList parse(URL url) throws Exception {
        URLConnection conn = url.openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        InputStream in = conn.getInputStream();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            return doc.getElementsByTagName("item");
        } finally {
            in.close();
        }
    }

}
