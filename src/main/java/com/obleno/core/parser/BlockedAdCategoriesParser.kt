/*
 * Builds one BlockedAdCategories model by handling parser events in order: the start tag records
 * its column and the authority attribute, text fills the value, and the closing
 * BlockedAdCategories tag stores the XML slice between the two columns. The model is never reset,
 * so each instance serves one element.
 */
package com.obleno.core.parser

import com.ad.core.adFetcher.model.BlockedAdCategories
import com.obleno.core.parser.EventParserUtils.getEventParser
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType

/**
 * Parses exactly one instance of the BlockedAdCategories element
 */
class BlockedAdCategoriesParser : VastParserEventListener {
    companion object {
        const val TAG_BLOCKED_AD_CATEGORIES = "BlockedAdCategories"
        const val ATTRIBUTE_AUTHORITY = "authority"
    }

    private val blockedAdCategories = BlockedAdCategories()
    /**
     * This is set only on a start event and passed to obtainXmlString at the end tag. It stays
     * null if no start event was seen.
     */
    private var startColumnNumber: Int? = null

    override fun getEncapsulatedValue(): BlockedAdCategories =
        blockedAdCategories

    override fun onVastParserEvent(vastParser: VastParser, eventType: XmlEventType, route: String) {
        val parser = getEventParser(eventType, route, vastParser)
        when (eventType) {
            XmlEventType.START_TAG_EVENT -> {
                startColumnNumber = parser.columnNumber
                // Whatever getAttributeValue returns is stored as is, including the result for a
                // missing attribute, with no default supplied.
                blockedAdCategories.authority = parser.getAttributeValue(null, ATTRIBUTE_AUTHORITY)
            }
            XmlEventType.TEXT_TAG_EVENT -> {
                // Surrounding whitespace is trimmed, so text of "  IAB25  " is stored as "IAB25".
                blockedAdCategories.value = parser.text.trim()
            }
            XmlEventType.END_TAG_EVENT -> {
                if (parser.name == TAG_BLOCKED_AD_CATEGORIES) {
                    blockedAdCategories.xmlString = VastParserEventListener.obtainXmlString(
                        vastParser.xmlSource, startColumnNumber, parser.columnNumber
                    )
                }
            }
            else -> {}
        }
    }
}
