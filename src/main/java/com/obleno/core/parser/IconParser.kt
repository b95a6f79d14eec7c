/*
 * Builds a VastIcon from parser events for one Icon element. The start tag records the column and
 * copies the attributes. Child tags reached through NEXT_TAG events add tracking strings and
 * resources, or hand StaticResource and IconClicks to their own parsers. The closing Icon tag
 * stores the raw XML between the recorded and current columns. The returned icon is the same
 * instance being filled, so it is only complete after the end tag.
 */
package com.obleno.core.parser

import com.ad.core.adFetcher.model.VastIcon
import com.ad.core.utils.common.extension.parseToDurationInDouble
import com.obleno.core.parser.EventParserUtils.getEventParser
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType
import org.xmlpull.v1.XmlPullParser

/**
 * getEncapsulatedValue is declared nullable but returns the non-null icon instance in every case.
 */
internal class IconParser : VastParserEventListener {
    private val icon = VastIcon()

    private var startColumn: Int? = null

    override fun getEncapsulatedValue(): VastIcon? {
        return icon
    }

    override fun onVastParserEvent(vastParser: VastParser, xmlEventType: XmlEventType, tag: String) {
        val parser: XmlPullParser = getEventParser(xmlEventType, tag, vastParser)

        when (xmlEventType) {
            XmlEventType.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                // Absent string attributes are stored as null, since getAttributeValue returns
                // null for them.
                icon.program = parser.getAttributeValue(null, ATTRIBUTE_PROGRAM)
                // Non-numeric sizes such as "auto" or "12.5" give null instead of throwing.
                icon.width = parser.getAttributeValue(null, ATTRIBUTE_WIDTH)?.toIntOrNull()
                icon.height = parser.getAttributeValue(null, ATTRIBUTE_HEIGHT)?.toIntOrNull()
                icon.xPosition = parser.getAttributeValue(null, ATTRIBUTE_XPOSITION)
                icon.yPosition = parser.getAttributeValue(null, ATTRIBUTE_YPOSITION)
                icon.duration = parser.getAttributeValue(null, ATTRIBUTE_DURATION)?.parseToDurationInDouble()
                icon.offset = parser.getAttributeValue(null, ATTRIBUTE_OFFSET)
                icon.apiFramework = parser.getAttributeValue(null, ATTRIBUTE_API_FRAMEWORK)
                // A value that is not a decimal number gives null; "1.5" becomes 1.5 as a
                // BigDecimal.
                icon.pxratio = parser.getAttributeValue(null, ATTRIBUTE_PX_RATIO)?.toBigDecimalOrNull()
            }

            XmlEventType.NEXT_TAG_EVENT -> {
                // Child route: the incoming route with Icon appended; only StaticResource and
                // IconClicks use it.
                val newTag = VastParser.addTagToRoute(tag, TAG_ICON)
                when (parser.name) {
                    TAG_ICON_VIEW_TRACKING -> {
                        // The list is created before the value is read, so an IconViewTracking
                        // with no string still leaves an empty list. By contrast, staticResources
                        // is only created once a value exists.
                        if (icon.iconViewTrackingList == null) {
                            icon.iconViewTrackingList = ArrayList()
                        }
                        vastParser.parseStringElement()?.let { value ->
                            icon.iconViewTrackingList?.add(value)
                        }
                    }
                    TAG_IFRAME_RESOURCE -> {
                        // Same order as view tracking: the list exists even if no string is
                        // parsed.
                        if (icon.iFrameResources == null) {
                            icon.iFrameResources = ArrayList()
                        }
                        vastParser.parseStringElement()?.let { value ->
                            icon.iFrameResources?.add(value)
                        }
                    }
                    "StaticResource" -> {
                        vastParser.parseElement(StaticResourceParser::class.java, newTag).encapsulatedValue?.let {
                            if (icon.staticResources == null) {
                                icon.staticResources = arrayListOf()
                            }
                            icon.staticResources?.add(it)
                        }
                    }
                    IconClicksParser.TAG_ICON_CLICKS -> {
                        // A second IconClicks child replaces the first.
                        icon.iconClicks = vastParser.parseElement(IconClicksParser::class.java, newTag).encapsulatedValue
                    }

                    TAG_HTML_RESOURCE -> {
                        if (icon.htmlResources == null) {
                            icon.htmlResources = arrayListOf()
                        }
                        vastParser.parseStringElement()?.let { value ->
                            icon.htmlResources?.add(value)
                        }
                    }
                }
            }

            XmlEventType.END_TAG_EVENT -> {
                // End tags of nested children with other names are ignored here.
                when (parser.name) {
                    TAG_ICON -> {
                        icon.xmlString = vastParser.xmlSource.obtainXmlString(startColumn, parser.columnNumber)
                    }
                }
            }
            else -> { }
        }
    }

    companion object {
        const val TAG_ICON = "Icon"

        const val TAG_ICON_VIEW_TRACKING = "IconViewTracking"

        const val TAG_HTML_RESOURCE = "HTMLResource"

        const val TAG_IFRAME_RESOURCE = "IFrameResource"

        const val ATTRIBUTE_PROGRAM = "program"

        const val ATTRIBUTE_WIDTH = "width"

        const val ATTRIBUTE_HEIGHT = "height"

        const val ATTRIBUTE_XPOSITION = "xPosition"

        const val ATTRIBUTE_YPOSITION = "yPosition"

        const val ATTRIBUTE_DURATION = "duration"

        const val ATTRIBUTE_OFFSET = "offset"

        const val ATTRIBUTE_API_FRAMEWORK = "apiFramework"

        const val ATTRIBUTE_PX_RATIO = "pxratio"
    }
}
