package com.obleno.core.parser

import com.ad.core.adFetcher.model.IconClickTracking
import com.obleno.core.parser.EventParserUtils.getEventParser
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType

/**
 * Parses a single ClickThrough element: its id attribute and its URL; without a URL there is no value.
 */
internal class ClickThroughParser : VastParserEventListener {
    private val clickTracking = IconClickTracking()

    private var startColumn: Int? = null

    override fun getEncapsulatedValue(): IconClickTracking? = if (clickTracking.value.isNullOrEmpty()) null else clickTracking

    override fun onVastParserEvent(vastParser: VastParser, xmlEventType: XmlEventType, tag: String) {
        val parser = getEventParser(xmlEventType, tag, vastParser)

        when (xmlEventType) {
            XmlEventType.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                clickTracking.id = parser.getAttributeValue(null, "id")
            }
            XmlEventType.TEXT_TAG_EVENT -> {
                clickTracking.value = parser.text.trim()
            }
            XmlEventType.END_TAG_EVENT -> {
                if (parser.name == TAG_CLICK_THROUGH) {
                    clickTracking.xmlString = vastParser.xmlSource.obtainXmlString(startColumn, parser.columnNumber)
                }
            }
            else -> { }
        }
    }

    companion object {
        const val TAG_CLICK_THROUGH = "ClickThrough"
    }
}
