package com.obleno.core.parser

import com.ad.core.adFetcher.model.Pricing
import com.obleno.core.parser.EventParserUtils.getEventParser
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType

/**
 * Parses a single Pricing element: its model and currency attributes and its price.
 */
internal class PricingParser : VastParserEventListener {
    private val pricing = Pricing()

    private var startColumn: Int? = null

    override fun getEncapsulatedValue(): Pricing = pricing

    override fun onVastParserEvent(vastParser: VastParser, xmlEventType: XmlEventType, tag: String) {
        val parser = getEventParser(xmlEventType, tag, vastParser)

        when (xmlEventType) {
            XmlEventType.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                pricing.model = parser.getAttributeValue(null, ATTRIBUTE_MODEL)
                pricing.currency = parser.getAttributeValue(null, ATTRIBUTE_CURRENCY)
            }
            XmlEventType.TEXT_TAG_EVENT -> {
                pricing.value = parser.text.trim()
            }
            XmlEventType.END_TAG_EVENT -> {
                if (parser.name == TAG_PRICING) {
                    pricing.xmlString = vastParser.xmlSource.obtainXmlString(startColumn, parser.columnNumber)
                }
            }
            else -> { }
        }
    }

    companion object {
        const val TAG_PRICING = "Pricing"

        const val ATTRIBUTE_MODEL = "model"

        const val ATTRIBUTE_CURRENCY = "currency"
    }
}
