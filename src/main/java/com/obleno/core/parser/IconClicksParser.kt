/*
 * Builds an IconClicks model from parser events for an IconClicks element. The start tag records
 * the column. Child tags reached through NEXT_TAG events set the click-through text or hand
 * IconClickTracking children to their own parser with an extended route. The closing IconClicks
 * tag stores the raw XML between the recorded and current columns.
 */
package com.obleno.core.parser

import com.ad.core.adFetcher.model.IconClickTracking
import com.ad.core.adFetcher.model.IconClicks
import com.obleno.core.parser.EventParserUtils.getEventParser
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType

/**
 * This class parse IconClicks tag
 */
internal class IconClicksParser : VastParserEventListener {
    private val iconClicks = IconClicks()

    private var startColumn: Int? = null


    override fun getEncapsulatedValue(): IconClicks {
        return iconClicks
    }

    override fun onVastParserEvent(vastParser: VastParser, xmlEventType: XmlEventType, tag: String) {
        val parser = getEventParser(xmlEventType, tag, vastParser)

        when (xmlEventType) {
            XmlEventType.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
            }

            XmlEventType.NEXT_TAG_EVENT -> {
                // Child route: the incoming route with IconClicks appended.
                val newTag = VastParser.addTagToRoute(tag, TAG_ICON_CLICKS)

                when (parser.name) {
                    TAG_ICON_CLICK_THROUGH -> {
                        // A missing string value becomes an empty string, so this branch never
                        // leaves iconClickThrough null.
                        iconClicks.iconClickThrough = vastParser.parseStringElement() ?: ""
                    }
                    "IconClickTracking" -> {
                        val value =
                            vastParser.parseElement(IconClickTrackingParser::class.java, newTag).encapsulatedValue
                        // The list is created only when a tracking value exists, so with no usable
                        // IconClickTracking children it stays null.
                        value?.let {
                            if (iconClicks.iconClickTrackingList == null) {
                                iconClicks.iconClickTrackingList = ArrayList<IconClickTracking>()
                            }
                            iconClicks.iconClickTrackingList?.add(it)
                        }
                    }
                }
            }

            XmlEventType.END_TAG_EVENT -> {
                when (parser.name) {
                    TAG_ICON_CLICKS -> {
                        iconClicks.xmlString = vastParser.xmlSource.obtainXmlString(startColumn, parser.columnNumber)
                    }
                }
            }
            else -> { }
        }
    }

    companion object {
        const val TAG_ICON_CLICKS = "IconClicks"

        const val TAG_ICON_CLICK_THROUGH = "IconClickThrough"
    }
}
