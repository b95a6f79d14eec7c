/*
 * Gives element parsers the VastParser's own pull parser, whatever event type or tag route is
 * passed.
 */
package com.obleno.core.parser

import com.obleno.core.vast.VastParser
import com.obleno.core.vast.XmlEventType
import org.xmlpull.v1.XmlPullParser

internal object EventParserUtils {
    fun getEventParser(xmlEventType: XmlEventType, tag: String?, vastParser: VastParser) : XmlPullParser {
        return vastParser.parser
    }
}
