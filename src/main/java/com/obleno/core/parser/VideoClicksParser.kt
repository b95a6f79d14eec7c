/*
 * Builds one VideoClicks model by sending its child elements to dedicated parsers. ClickThrough is
 * kept as a single value, while ClickTracking and CustomClick results are appended to lists
 * created on first use. The start tag's column and the closing VideoClicks tag's column together
 * give the XML slice. The route given to each child parser has VideoClicks appended, so children
 * parse in their parent's context.
 */
package com.obleno.core.parser

import com.ad.core.adFetcher.model.VideoClicks
import com.obleno.core.parser.EventParserUtils.getEventParser
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType

/**
 * Parses exactly one instance of the VideoClicks element
 */
class VideoClicksParser : VastParserEventListener {
    companion object {
        const val TAG_VIDEO_CLICKS = "VideoClicks"
    }

    private val videoClicks = VideoClicks()
    private var startColumnNumber: Int? = null

    override fun getEncapsulatedValue(): VideoClicks =
        videoClicks

    override fun onVastParserEvent(vastParser: VastParser, eventType: XmlEventType, route: String) {
        val parser = getEventParser(eventType, route, vastParser)
        when (eventType) {
            XmlEventType.START_TAG_EVENT -> {
                startColumnNumber = parser.columnNumber
            }
            XmlEventType.NEXT_TAG_EVENT -> {
                // The route is extended once per child event, so every child parser sees the route
                // with VideoClicks added at the end.
                val newRoute = VastParser.addTagToRoute(route, TAG_VIDEO_CLICKS)
                when (parser.name) {
                    "ClickThrough" -> {
                        // Each ClickThrough replaces the previous one, so with two ClickThrough
                        // children only the second is kept. A null result also overwrites an
                        // earlier value.
                        videoClicks.clickThrough = vastParser.parseElement(ClickThroughParser::class.java, newRoute).encapsulatedValue
                    }
                    "ClickTracking" -> {
                        // A null result returns before the list is created, so if every
                        // ClickTracking fails to parse, clickTrackingList stays null rather than
                        // empty.
                        val clickTracking = vastParser.parseElement(ClickTrackingParser::class.java, newRoute).encapsulatedValue ?: return
                        if (videoClicks.clickTrackingList == null)
                            videoClicks.clickTrackingList = ArrayList()
                        videoClicks.clickTrackingList?.add(clickTracking)
                    }
                    "CustomClick" -> {
                        // CustomClick follows the same rule: the list appears only once a non-null
                        // entry exists, and each entry is appended in document order.
                        val customClick = vastParser.parseElement(CustomClickParser::class.java, newRoute).encapsulatedValue ?: return
                        if (videoClicks.customClicks == null)
                            videoClicks.customClicks = ArrayList()
                        videoClicks.customClicks?.add(customClick)
                    }
                }
            }
            XmlEventType.END_TAG_EVENT -> {
                // Only the VideoClicks closing tag records the slice, and end events from its
                // children fall through without effect.
                if (parser.name == TAG_VIDEO_CLICKS) {
                    videoClicks.xmlString = VastParserEventListener.obtainXmlString(
                        vastParser.xmlSource, startColumnNumber, parser.columnNumber
                    )
                }
            }
            else -> {}
        }
    }
}
