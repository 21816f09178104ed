package com.brameno.ad.sdk.parser;

import com.brameno.ad.sdk.util.AdLog;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides utility functions to help with parsing XML nodes.
 */
public final class XmlHelper {

    /**
     * Gets the text value from an XML node.  This is typically used
     * when the intended text is wrapped in CDATA tags.
     * @param node The element containing the text.
     * @return The intended text.
     */
    protected static String getText(Element node) {
        NodeList children = node.getChildNodes();
        String text = "";
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.CDATA_SECTION_NODE) {
                text += children.item(i).getNodeValue().trim();
            }
        }

        return text;
    }

    /**
     * Gets the text values of all matching nodes.
     * @param parent The node to search from.
     * @param name The tag name of the child nodes.
     * @return An array containing all text values of the matching nodes.
     */
    protected static ArrayList<String> getTexts(Element parent, String name) {
        ArrayList<String> texts = new ArrayList<String>();
        NodeList nodes = parent.getElementsByTagName(name);
        // extract nodeValues
        if (nodes != null && nodes.getLength() > 0) {
            for (int i = 0; i < nodes.getLength(); i++) {
                Element el = (Element) nodes.item(i);
                try {
                    String txt = null;
                    if (el.getChildNodes().getLength() > 1) {
                        txt = getText(el);
                    } else {
                        txt = el.getFirstChild().getNodeValue();
                    }
                    if (txt != null) {
                        txt = txt.trim();
                        texts.add(txt);

                    }
                } catch (Exception e) {
                    AdLog.logMessage("2Exception while parsing",e.toString());
                }
            }
        }
        return texts;
    }

    protected static String getFirstText(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        String txt = null;
        if (nodes != null && nodes.getLength() > 0) {
            Element element = (Element) nodes.item(0);
            try {
                if (element.getChildNodes().getLength() > 1) {
                    txt = getText(element);
                } else {
                    txt = element.getFirstChild().getNodeValue();
                }
                if (txt != null) {
                    txt = txt.trim();
                }
            } catch (Exception e) {
                AdLog.logMessage("Exception while parsing" + name, e.toString());
            }
        }
        return txt;
    }

    protected static int parseDuration(String time) {
        try {
            String[] atoms = time.split(":", 3);
            double ms = 0;
            int amount = atoms.length;

            if (amount <= 0) {
                return 0;
            }

            // parse asset duration
            for (int i = 0; i < amount; i++) {

                // seconds may carry a fraction, as in 00:00:15.250
                double value = Double.parseDouble(atoms[i]);

                if (i == 0) {
                    ms += value * 60 * 60;      // hours
                } else if (i == 1) {
                    ms += value * 60;           // minutes
                } else if (i == 2) {
                    ms += value;                // seconds
                }
            }
            ms *= 1000;
            return (int) Math.round(ms);
        } catch (Throwable t) {
            return 0;
        }
    }
}
