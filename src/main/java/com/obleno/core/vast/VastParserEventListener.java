/*
 * Callback contract for VAST parsing: the parser reports each XML event with its text, and the
 * listener exposes what it built through getEncapsulatedValue.
 */
package com.obleno.core.vast;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public interface VastParserEventListener {

    Object getEncapsulatedValue();

    void onVastParserEvent(VastParser vastParser, XmlEventType xmlEventType, String str) throws VastParseException, VastFormatException, IOException, IllegalAccessException, InstantiationException, XmlPullParserException;

    VastParserEventListenerCompanion Companion = VastParserEventListenerCompanion.INSTANCE;

    /**
     * Delegates to the companion and passes the source string and column bounds through unchanged.
     */
    static String obtainXmlString(String xmlSource, Integer startColumn, int endColumn) {
        return Companion.obtainXmlString(xmlSource, startColumn, endColumn);
    }
}
