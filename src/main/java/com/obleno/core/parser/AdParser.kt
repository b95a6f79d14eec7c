/*
 * Builds one Ad model from an Ad element by reacting to parser events. The start tag supplies the
 * attributes and a start column. Each InLine or Wrapper child is handed to its own parser through
 * vastParser.parseElement. The closing Ad tag checks the result and records its raw XML. The
 * listener holds state for a single element, since ad, valid and startColumn are filled across
 * successive calls.
 */
package com.obleno.core.parser

import com.ad.core.adFetcher.model.Ad
import com.ad.core.utils.common.extension.toBooleanPermissive
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType

internal class AdParser : VastParserEventListener
{
    // MARK:- Properties
    private val ad = Ad()
    // Cleared only at the closing Ad tag when neither child was parsed; once false,
    // getEncapsulatedValue returns null instead of the partly filled ad.
    private var valid = true
    // Set at the start tag and read at the closing tag, so obtainXmlString receives both column
    // positions of the element.
    private var startColumn: Int? = null

    override fun getEncapsulatedValue() =
        if (this.valid) this.ad else null

    // MARK:- Implementation Methods
    override fun onVastParserEvent(vastParser: VastParser, eventType: XmlEventType, route: String?)
    {
        val eventParser = EventParserUtils.getEventParser(eventType, route, vastParser)

        when (eventType)
        {
            XmlEventType.START_TAG_EVENT ->
            {
                this.startColumn = eventParser.columnNumber

                this.ad.id = eventParser.getAttributeValue(null, ATTRIBUTE_AD_ID)
                this.ad.adType = eventParser.getAttributeValue(null, ATTRIBUTE_AD_AD_TYPE)
                // A non-numeric sequence such as "first" makes toInt throw NumberFormatException;
                // a missing attribute leaves sequence null.
                this.ad.sequence = eventParser.getAttributeValue(null, ATTRIBUTE_AD_SEQUENCE)?.toInt()
                this.ad.conditionalAd = eventParser.getAttributeValue(null, ATTRIBUTE_AD_CONDITIONAL_AD)?.toBooleanPermissive()

            }
            XmlEventType.NEXT_TAG_EVENT ->
            {
                // Child parsers receive the route extended with Ad; child names other than InLine
                // and Wrapper fall through the when and are skipped.
                val fullRouteTag = VastParser.addTagToRoute(route, TAG_AD)

                when(eventParser.name)
                {
                    InLineParser.TAG_IN_LINE ->
                    {
                        val inLineParser = vastParser.parseElement(InLineParser::class.java, fullRouteTag)
                        this.ad.inLine = inLineParser?.encapsulatedValue
                    }
                    WrapperParser.TAG_WRAPPER ->
                    {
                        val wrapperParser = vastParser.parseElement(WrapperParser::class.java, fullRouteTag)
                        this.ad.wrapper = wrapperParser?.encapsulatedValue
                    }
                }
            }
            XmlEventType.END_TAG_EVENT ->
            {
                // End events are checked by name, so only the closing Ad tag runs validation and
                // sets xmlString.
                if(eventParser.name == TAG_AD)
                {
                    // An ad needs an "InLine" or a "Wrapper"
                    if(this.ad.inLine == null && this.ad.wrapper == null)
                    {
                        this.valid = false
                    }

                    this.ad.xmlString = VastParserEventListener.obtainXmlString(vastParser.xmlSource, this.startColumn, eventParser.columnNumber)
                }
            }
            else -> {}
        }
    }

    // MARK:- Companion
    companion object
    {
        const val TAG_AD = "Ad"

        const val ATTRIBUTE_AD_SEQUENCE = "sequence"
        const val ATTRIBUTE_AD_ID = "id"
        const val ATTRIBUTE_AD_AD_TYPE = "adType"
        const val ATTRIBUTE_AD_CONDITIONAL_AD = "conditionalAd"
    }
}
