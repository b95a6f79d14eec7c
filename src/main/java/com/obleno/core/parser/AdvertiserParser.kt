/*
 * Builds a single Advertiser model from the stream of parser events passed to onVastParserEvent,
 * filling the same object as the events arrive. The start tag records its column and reads the id
 * attribute, a text event stores the trimmed body, and the matching end tag stores the element's
 * XML slice. The start event has to come before the end event, or the slice is requested with a
 * null start column.
 */
package com.obleno.core.parser

import com.ad.core.adFetcher.model.Advertiser
import com.obleno.core.parser.EventParserUtils.getEventParser
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType

/**
 * Parses exactly one instance of the Advertiser element
 */
class AdvertiserParser : VastParserEventListener {
    companion object {
        const val TAG_ADVERTISER = "Advertiser"
        const val ATTRIBUTE_ADVERTISER_ID = "id"
    }

    /**
     * The same instance is filled in place and returned by getEncapsulatedValue, so a caller who
     * reads it before the end tag sees a partly filled object.
     */
    private val advertiser = Advertiser()
    private var startColumnNumber: Int? = null

    override fun getEncapsulatedValue(): Advertiser =
        advertiser

    override fun onVastParserEvent(vastParser: VastParser, eventType: XmlEventType, route: String) {
        val parser = getEventParser(eventType, route, vastParser)
        when (eventType) {
            XmlEventType.START_TAG_EVENT -> {
                startColumnNumber = parser.columnNumber
                advertiser.id = parser.getAttributeValue(null, ATTRIBUTE_ADVERTISER_ID)
            }
            XmlEventType.TEXT_TAG_EVENT -> {
                // If more than one text event arrives, each one replaces the last, so only the
                // final trimmed text is kept.
                advertiser.value = parser.text.trim()
            }
            XmlEventType.END_TAG_EVENT -> {
                // The name check limits this to the Advertiser's own end tag, and any other end
                // event leaves the model unchanged.
                if (parser.name == TAG_ADVERTISER) {
                    advertiser.xmlString = VastParserEventListener.obtainXmlString(
                        vastParser.xmlSource, startColumnNumber, parser.columnNumber
                    )
                }
            }
            else -> {}
        }
    }
}
