/*
 * Fills the given TritonAdvert while a SAX parser walks the XML: an Ad element sets its id, each
 * Companion element creates a companion that is added right away, and resource elements set that
 * companion's type. Text goes into one buffer reset at every start tag, and end tags for
 * resources, Tracking and CompanionClickThrough copy the trimmed text into the latest companion.
 * Elements are matched by localName, which SAX may leave empty when namespace processing is off.
 */
package com.renvolia.framework.model.okhttp3;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TritonContentHandler extends DefaultHandler {

    private static final String TAG = "TritonContentHandler";

    /**
     * Because it is reset at each start tag, an element with child elements keeps only the text
     * after its last child starts.
     */
    private StringBuffer buffer = new StringBuffer();

    private TritonAdvert advert;
    /**
     * The most recent Companion; it is never cleared, so matching elements after it closes still
     * update it.
     */
    private TritonCompanion companion;

    public TritonContentHandler(TritonAdvert advert) {
        this.advert = advert;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        // reset the character buffer
        buffer.setLength(0);

        // start element
        if (localName.equals("Ad")) {

            // set the id
            advert.setId(attributes.getValue("id"));
        }
        else if (localName.equals("Companion")) {

            // make a new companion
            companion = new TritonCompanion(attributes.getValue("width"), attributes.getValue("height"));
            // Added before its children are parsed, so later fields land on the object already in
            // the list.
            advert.addCompanionAd(companion);
        }
        else if (companion != null) {
            // The start tag sets the type; the matching end tag supplies the data.
            if (localName.equals("StaticResource")) {
                companion.setType(TritonCompanion.Type.STATIC_RESOURCE);
            }
            else if (localName.equals("HTMLResource")) {
                companion.setType(TritonCompanion.Type.HTML_RESOURCE);
            }
            else if (localName.equals("IFrameResource")) {
                companion.setType(TritonCompanion.Type.IFRAME_RESOURCE);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        // end element
        if (localName.equals("StaticResource") && companion != null) {
            // Trimming drops the whitespace and line breaks around the resource content.
            companion.setData(buffer.toString().trim());
        }
        else if (localName.equals("HTMLResource") && companion != null) {
            companion.setData(buffer.toString().trim());
        }
        else if (localName.equals("IFrameResource") && companion != null) {
            companion.setData(buffer.toString().trim());
        }
        else if (localName.equals("Tracking") && companion != null) {
            // Each Tracking element adds another event rather than replacing the last.
            companion.addTrackingEvent(buffer.toString().trim());
        }
        else if (localName.equals("CompanionClickThrough") && companion != null) {
            companion.setClickThroughUrl(buffer.toString().trim());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // One text node can arrive in several chunks, so they are appended.
        buffer.append(ch, start, length);
    }
}
