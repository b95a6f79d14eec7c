/*
 * Holds one event panel read from an XML DOM element: populate copies the element's tag name, its
 * optional timestamp and type attributes, and the text of five known child elements into public
 * fields. Callers create the item, call populate with the node, then read the fields directly;
 * anything the element lacks keeps its earlier value, which is null or 0 on a fresh item.
 */
package com.bratebex.listen.model;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EventItem {

    /**
     * Set to the element's own tag name, not to its type attribute, which goes into panelType.
     */
    public String type = null;
    public String panelType = null;
    public String html = null;
    public String pasthtml = null;
    public String fullscreenhtml = null;
    public String social = null;
    public String pastSocial = null;
    /**
     * Stays 0 when the element has no timestamp attribute.
     */
    public int timestamp = 0;

    /**
     * Child tags are matched with equalsIgnoreCase, so for example "PastHTML" also fills pasthtml.
     */
    private static final String HTML_TAG = "html";
    private static final String PAST_HTML_TAG = "pasthtml";
    private static final String FULL_SCREEN_HTML_TAG = "fullscreenhtml";
    private static final String SOCIAL_TAG = "social";
    private static final String PAST_SOCIAL_TAG = "pastsocial";

    /**
     * Does nothing unless the node is an element node. Only direct children are examined, and
     * child elements with other names are ignored.
     */
    public void populate(Node radioPanelNode) {
        if (radioPanelNode.getNodeType() == Node.ELEMENT_NODE) {

            Element radioPanelElement = (Element) radioPanelNode;

            type = radioPanelNode.getNodeName();

            if (radioPanelElement.hasAttribute("timestamp")) {
                String ts = radioPanelElement.getAttribute("timestamp");
                // A timestamp that is not a plain int, such as "12.5" or an empty string, makes
                // parseInt throw NumberFormatException out of populate, after type has already
                // been set.
                timestamp = Integer.parseInt(ts);
            }

            if (radioPanelElement.hasAttribute("type")) {
                panelType = radioPanelElement.getAttribute("type");
            }

            NodeList radioPanelChildNodes = radioPanelNode.getChildNodes();

            for (int j = 0; j < radioPanelChildNodes.getLength(); j++) {

                Node childNode = radioPanelChildNodes.item(j);

                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eventChildElement = (Element) childNode;

                    if (eventChildElement.getNodeName().equalsIgnoreCase(HTML_TAG)) {

                        NodeList contentList = eventChildElement.getChildNodes();
                        // Resetting to "" before the loop means a repeated tag overwrites the
                        // earlier one rather than appending to it. Each child node's value, for
                        // example the text or CDATA parts, is concatenated in document order; the
                        // other four branches work the same way.
                        html = "";
                        for (int k = 0; k < contentList.getLength(); k++) {
                            Node content = contentList.item(k);
                            html += content.getNodeValue();
                        }

                    } else if (eventChildElement.getNodeName().equalsIgnoreCase(PAST_HTML_TAG)) {

                        NodeList contentList = eventChildElement.getChildNodes();
                        pasthtml = "";
                        for (int k = 0; k < contentList.getLength(); k++) {
                            Node content = contentList.item(k);
                            pasthtml += content.getNodeValue();
                        }

                    } else if (eventChildElement.getNodeName().equalsIgnoreCase(SOCIAL_TAG)) {

                        NodeList contentList = eventChildElement.getChildNodes();
                        social = "";
                        for (int k = 0; k < contentList.getLength(); k++) {
                            Node content = contentList.item(k);
                            social += content.getNodeValue();
                        }

                    } else if (eventChildElement.getNodeName().equalsIgnoreCase(PAST_SOCIAL_TAG)) {

                        NodeList contentList = eventChildElement.getChildNodes();
                        pastSocial = "";
                        for (int k = 0; k < contentList.getLength(); k++) {
                            Node content = contentList.item(k);
                            pastSocial += content.getNodeValue();
                        }

                    } else if (eventChildElement.getNodeName().equalsIgnoreCase(FULL_SCREEN_HTML_TAG)) {

                        NodeList contentList = eventChildElement.getChildNodes();
                        fullscreenhtml = "";
                        for (int k = 0; k < contentList.getLength(); k++) {
                            Node content = contentList.item(k);
                            fullscreenhtml += content.getNodeValue();
                        }

                    }
                }
            }
        }
    }

}
