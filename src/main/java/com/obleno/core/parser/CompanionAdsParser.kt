package com.obleno.core.parser

import com.ad.core.adFetcher.model.CompanionAds
import com.ad.core.adFetcher.model.CompanionVast
import com.obleno.core.parser.EventParserUtils.getEventParser
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType

/**
 * Parses a single CompanionAds element: each Companion with its size, resources, click-through,
 * click trackings and tracking events.
 */
internal class CompanionAdsParser : VastParserEventListener {
    private val companionAds = CompanionAds()

    private var companion: CompanionVast? = null

    private var startColumn: Int? = null

    private var companionStartColumn: Int? = null

    override fun getEncapsulatedValue(): CompanionAds = companionAds

    override fun onVastParserEvent(vastParser: VastParser, xmlEventType: XmlEventType, tag: String) {
        val parser = getEventParser(xmlEventType, tag, vastParser)

        when (xmlEventType) {
            XmlEventType.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                companionAds.required = parser.getAttributeValue(null, ATTRIBUTE_REQUIRED)
            }
            XmlEventType.NEXT_TAG_EVENT -> {
                if (parser.name == TAG_COMPANION) {
                    companionStartColumn = parser.columnNumber
                    companion = CompanionVast(
                        id = parser.getAttributeValue(null, "id"),
                        width = parser.getAttributeValue(null, "width")?.toIntOrNull(),
                        height = parser.getAttributeValue(null, "height")?.toIntOrNull(),
                        adSlotId = parser.getAttributeValue(null, "adSlotId")
                    )
                    return
                }
                val current = companion ?: return
                val newTag = VastParser.addTagToRoute(VastParser.addTagToRoute(tag, TAG_COMPANION_ADS), TAG_COMPANION)
                when (parser.name) {
                    "StaticResource" -> vastParser.parseStringElement()?.let {
                        if (current.staticResources == null) current.staticResources = ArrayList()
                        current.staticResources?.add(it)
                    }
                    "IFrameResource" -> vastParser.parseStringElement()?.let {
                        if (current.iFrameResources == null) current.iFrameResources = ArrayList()
                        current.iFrameResources?.add(it)
                    }
                    "HTMLResource" -> vastParser.parseStringElement()?.let {
                        if (current.htmlResources == null) current.htmlResources = ArrayList()
                        current.htmlResources?.add(it)
                    }
                    "CompanionClickThrough" -> current.companionClickThrough = vastParser.parseStringElement()
                    "CompanionClickTracking" -> vastParser.parseElement(ClickTrackingParser::class.java, newTag).encapsulatedValue?.let {
                        if (current.companionClickTracking == null) current.companionClickTracking = ArrayList()
                        current.companionClickTracking?.add(it)
                    }
                    TrackingParser.TAG_TRACKING -> vastParser.parseElement(TrackingParser::class.java, newTag).encapsulatedValue?.let {
                        if (current.trackingEvents == null) current.trackingEvents = ArrayList()
                        current.trackingEvents?.add(it)
                    }
                }
            }
            XmlEventType.END_TAG_EVENT -> {
                when (parser.name) {
                    TAG_COMPANION -> companion?.let {
                        it.xmlString = vastParser.xmlSource.obtainXmlString(companionStartColumn, parser.columnNumber)
                        companionAds.companionList.add(it)
                        companion = null
                    }
                    TAG_COMPANION_ADS -> {
                        companionAds.xmlString = vastParser.xmlSource.obtainXmlString(startColumn, parser.columnNumber)
                    }
                }
            }
            else -> { }
        }
    }

    companion object {
        const val TAG_COMPANION_ADS = "CompanionAds"

        const val TAG_COMPANION = "Companion"

        const val ATTRIBUTE_REQUIRED = "required"
    }
}
