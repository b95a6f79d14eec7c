package com.obleno.core.parser

import com.ad.core.adFetcher.model.Tracking
import com.obleno.core.parser.EventParserUtils.getEventParser
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType

/**
 * Parses a single Tracking element: its event and offset attributes and its URL. A tracking under
 * a Companion route counts as a companion metric. Without a URL there is no value.
 */
internal class TrackingParser : VastParserEventListener {
    private val tracking = Tracking()

    private var startColumn: Int? = null

    override fun getEncapsulatedValue(): Tracking? = if (tracking.value.isEmpty()) null else tracking

    override fun onVastParserEvent(vastParser: VastParser, xmlEventType: XmlEventType, tag: String) {
        val parser = getEventParser(xmlEventType, tag, vastParser)

        when (xmlEventType) {
            XmlEventType.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                tracking.event = parser.getAttributeValue(null, ATTRIBUTE_EVENT)
                tracking.offset = parser.getAttributeValue(null, ATTRIBUTE_OFFSET)
                if (tag.contains(CompanionAdsParser.TAG_COMPANION)) {
                    tracking.metricType = Tracking.MetricType.COMPANION_AD_METRIC
                }
            }
            XmlEventType.TEXT_TAG_EVENT -> {
                tracking.value = parser.text.trim()
            }
            XmlEventType.END_TAG_EVENT -> {
                if (parser.name == TAG_TRACKING) {
                    tracking.xmlString = vastParser.xmlSource.obtainXmlString(startColumn, parser.columnNumber)
                }
            }
            else -> { }
        }
    }

    companion object {
        const val TAG_TRACKING = "Tracking"

        const val ATTRIBUTE_EVENT = "event"

        const val ATTRIBUTE_OFFSET = "offset"
    }
}
