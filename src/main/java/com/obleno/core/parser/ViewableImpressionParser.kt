/*
 * Builds one ViewableImpression model from parser events. The start tag records the column and the
 * id attribute, and each child tag is read as a string and filed under Viewable, NotViewable or
 * ViewUndetermined by its name. The closing ViewableImpression tag stores the XML slice from the
 * recorded start column to its own column.
 */
package com.obleno.core.parser

import com.ad.core.adFetcher.model.ViewableImpression
import com.obleno.core.parser.EventParserUtils.getEventParser
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType

/**
 * Parses exactly one instance of the ViewableImpression element
 */
class ViewableImpressionParser : VastParserEventListener {
    companion object {
        const val TAG_VIEWABLE_IMPRESSION = "ViewableImpression"
        const val ATTRIBUTE_VIEWABLE_IMPRESSION_ID = "id"
        const val TAG_VIEWABLE = "Viewable"
        const val TAG_NOT_VIEWABLE = "NotViewable"
        const val TAG_VIEW_UNDETERMINED = "ViewUndetermined"
    }

    private val viewableImpression = ViewableImpression()
    private var startColumnNumber: Int? = null

    override fun getEncapsulatedValue(): ViewableImpression =
        viewableImpression

    override fun onVastParserEvent(vastParser: VastParser, eventType: XmlEventType, route: String) {
        val parser = getEventParser(eventType, route, vastParser)
        when (eventType) {
            XmlEventType.START_TAG_EVENT -> {
                startColumnNumber = parser.columnNumber
                // The id is stored as returned by the parser, with no default for a missing
                // attribute.
                viewableImpression.viewableImpressionId = parser.getAttributeValue(null, ATTRIBUTE_VIEWABLE_IMPRESSION_ID)
            }
            XmlEventType.NEXT_TAG_EVENT -> {
                // parseStringElement runs for every child tag before its name is checked, so
                // children with other names are read too and their text is dropped. A missing
                // string becomes "" and is still stored.
                val value = vastParser.parseStringElement() ?: ""
                when (parser.name) {
                    // Each matching child makes exactly one add call on the list for its category,
                    // so an element with two Viewable children calls add twice on viewable.
                    TAG_VIEWABLE -> viewableImpression.viewable.add(value)
                    TAG_NOT_VIEWABLE -> viewableImpression.notViewable.add(value)
                    TAG_VIEW_UNDETERMINED -> viewableImpression.viewUndetermined.add(value)
                }
            }
            XmlEventType.END_TAG_EVENT -> {
                // End events from Viewable, NotViewable and ViewUndetermined children fail this
                // check, so only the outer closing tag sets xmlString.
                if (parser.name == TAG_VIEWABLE_IMPRESSION) {
                    viewableImpression.xmlString = VastParserEventListener.obtainXmlString(
                        vastParser.xmlSource, startColumnNumber, parser.columnNumber
                    )
                }
            }
            else -> {}
        }
    }
}
