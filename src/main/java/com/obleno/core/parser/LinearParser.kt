/*
 * Builds one Linear model from parser events and hands each child element to its own parser
 * through vastParser.parseElement, with a route extended by Linear. AdParameters, MediaFiles and
 * Duration are read only when the incoming route contains "InLine", while VideoClicks, Tracking
 * and Icon are read in every case. Two depth counters, raised on NEXT_TAG and lowered on END_TAG,
 * let Tracking and Icon children through only one level inside their containers. At the Linear end
 * tag the parser decides whether the result is usable and stores the XML slice, and
 * getEncapsulatedValue returns null when it is not usable.
 */
package com.obleno.core.parser

import com.ad.core.adFetcher.model.Linear
import com.ad.core.utils.common.extension.parseToDurationInDouble
import com.obleno.core.parser.EventParserUtils.getEventParser
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType

/**
 * Parses a single Linear element. This element contains information about an Inline Linear Ad's
 * AdParameters, MediaFiles and Creative Icons.
 */
class LinearParser : VastParserEventListener {
    companion object {
        const val TAG_LINEAR = "Linear"
        const val TAG_TRACKING_EVENTS = "TrackingEvents"
        const val TAG_DURATION = "Duration"
        const val TAG_ICONS = "Icons"
        const val ATTRIBUTE_LINEAR_SKIP_OFFSET = "skipoffset"
    }

    private val linear = Linear()
    /**
     * This counts the open TrackingEvents elements. Tracking entries are parsed only while it
     * equals 1, so a Tracking inside a nested TrackingEvents (depth 2) is skipped.
     */
    private var trackingEventsDepth = 0
    private var iconsDepth = 0
    /**
     * This starts as true and can turn false only at the Linear end tag, so it is safe to read
     * only after that tag has been handled.
     */
    private var usable = true
    private var startColumnNumber: Int? = null

    override fun getEncapsulatedValue(): Linear? =
        if (usable) linear else null

    override fun onVastParserEvent(vastParser: VastParser, eventType: XmlEventType, route: String) {
        val parser = getEventParser(eventType, route, vastParser)
        when (eventType) {
            XmlEventType.START_TAG_EVENT -> {
                // Start events also reach here for other tags, and the name check keeps the column
                // and skipoffset tied to the Linear element itself.
                if (parser.name == TAG_LINEAR) {
                    startColumnNumber = parser.columnNumber
                    linear.skipoffset = parser.getAttributeValue(null, ATTRIBUTE_LINEAR_SKIP_OFFSET)
                }
            }
            XmlEventType.NEXT_TAG_EVENT -> {
                val newRoute = VastParser.addTagToRoute(route, TAG_LINEAR)
                // This is a substring test on the whole route, so "InLine" anywhere in the route
                // enables the InLine-only children.
                val isInline = route.contains("InLine")
                when (parser.name) {
                    "AdParameters" -> {
                        if (isInline) linear.adParameters = vastParser.parseElement(AdParametersParser::class.java, newRoute).encapsulatedValue
                    }
                    "MediaFiles" -> {
                        if (isInline) linear.mediaFiles = vastParser.parseElement(MediaFilesParser::class.java, newRoute).encapsulatedValue
                    }
                    TAG_DURATION -> {
                        if (isInline) {
                            // A missing Duration string gives 0.0. Outside InLine, the Duration
                            // tag is left unparsed and the duration keeps its default.
                            linear.duration = vastParser.parseStringElement()?.let { it.parseToDurationInDouble() } ?: 0.0
                        }
                    }
                    VideoClicksParser.TAG_VIDEO_CLICKS -> {
                        linear.videoClicks = vastParser.parseElement(VideoClicksParser::class.java, newRoute).encapsulatedValue
                    }
                    TAG_TRACKING_EVENTS -> {
                        // Each TrackingEvents element increments the counter, but the list is
                        // created only once, so entries from several containers gather in one
                        // list.
                        trackingEventsDepth++
                        if (linear.trackingEvents == null) {
                            linear.trackingEvents = ArrayList()
                        }
                    }
                    "Tracking" -> {
                        if (trackingEventsDepth == 1) {
                            // The child route adds TrackingEvents under Linear. A null result
                            // returns from the handler before anything is added.
                            val trackingEvent = vastParser.parseElement(TrackingParser::class.java,
                                VastParser.addTagToRoute(newRoute, TAG_TRACKING_EVENTS)).encapsulatedValue ?: return
                            linear.trackingEvents?.add(trackingEvent)
                        }
                    }
                    TAG_ICONS -> {
                        iconsDepth++
                        if (linear.icons == null) {
                            linear.icons = ArrayList()
                        }
                    }
                    "Icon" -> {
                        if (iconsDepth == 1) {
                            // This mirrors the Tracking case: an Icon is taken only at icons depth
                            // 1, and a null result is dropped without being added.
                            val icon = vastParser.parseElement(IconParser::class.java,
                                VastParser.addTagToRoute(newRoute, TAG_ICONS)).encapsulatedValue ?: return
                            linear.icons?.add(icon)
                        }
                    }
                }
            }
            XmlEventType.END_TAG_EVENT -> {
                when (parser.name) {
                    TAG_TRACKING_EVENTS -> {
                        trackingEventsDepth--
                    }
                    TAG_ICONS -> {
                        iconsDepth--
                    }
                    TAG_LINEAR -> {
                        // An Inline Linear without media files is dropped when the parser is not strict
                        if (route.contains("InLine") && linear.mediaFiles == null) {
                            // In strict mode a Linear is kept usable even without MediaFiles, so
                            // the caller still receives it.
                            if (!vastParser.isStrict) {
                                usable = false
                            }
                        }
                        // The XML slice is stored even when the Linear has been marked unusable,
                        // but getEncapsulatedValue then hides it by returning null.
                        linear.xmlString = VastParserEventListener.obtainXmlString(
                            vastParser.xmlSource, startColumnNumber, parser.columnNumber
                        )
                    }
                }
            }
            else -> {}
        }
    }
}
