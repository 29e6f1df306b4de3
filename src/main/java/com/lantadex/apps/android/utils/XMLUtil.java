/*
 * Parses an XML string into a DOM Document and provides a few lookups over parsed nodes: one
 * recursive search, one search among direct children, and two ways to read text. Every checked
 * failure from parsing is rethrown as SAXException, so callers handle a single exception type.
 */
package com.lantadex.apps.android.utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
* DOM helpers. The node arguments may be null: nothing is found then.
 */
public class XMLUtil {

    public static Document stringToDocument(String xml) throws SAXException {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // throws on fatal errors without printing them
            builder.setErrorHandler(new DefaultHandler());
            // A null xml string makes the StringReader constructor throw NullPointerException,
            // which is not wrapped.
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    // first element of that name below the node, depth-first
    public static Node findNamedElementNode(Node node, String name) {
        if (node == null) {
            return null;
        }
        NodeList children = node.getChildNodes();
        // Pre-order search: a child's whole subtree is searched before its later siblings, so in
        // <a><b><c/></b><c/></a> the nested c is returned. The starting node itself is never
        // matched.
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if (name.equals(child.getNodeName())) {
                    return child;
                }
                Node found = findNamedElementNode(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // the child elements of that name
    public static List<Node> findNamedElementNodes(Node node, String name) {
        List<Node> nodes = new ArrayList<Node>();
        if (node == null) {
            return nodes;
        }
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Only direct children are checked, so grandchildren with the same name are not
            // returned.
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                nodes.add(child);
            }
        }
        return nodes;
    }

    // text of the first child element of that name, or null
    public static String getChildContents(Node node, String name) {
        List<Node> nodes = findNamedElementNodes(node, name);
        // getTextContent includes the text of all descendants, so <t>a<b>c</b></t> gives ac.
        return nodes.isEmpty() ? null : nodes.get(0).getTextContent();
    }

    // the node's own text (text and CDATA children)
    public static String getChildTextNodes(Node node) {
        if (node == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Element children are skipped, so <t>a<b>c</b>d</t> gives ad; a node with no text
            // children gives an empty string, not null.
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                sb.append(child.getNodeValue());
            }
        }
        return sb.toString();
    }

}
