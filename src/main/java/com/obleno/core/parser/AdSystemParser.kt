/*
 * Reads an AdSystem element into an AdSystem model. The version attribute and start column come
 * from the start tag, the trimmed text becomes its value, and the closing tag stores the element's
 * xmlString via obtainXmlString.
 */
package com.obleno.core.parser

import com.ad.core.adFetcher.model.AdSystem
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType

internal class AdSystemParser : VastParserEventListener
{
    // MARK:- Properties
    private val adSystem = AdSystem()
    private var startColumn: Int? = null

    override fun getEncapsulatedValue() =
        this.adSystem

    // MARK:- Implementation Methods
    override fun onVastParserEvent(vastParser: VastParser, eventType: XmlEventType, route: String?)
    {
        val eventParser = EventParserUtils.getEventParser(eventType, route, vastParser)

        when (eventType)
        {
            XmlEventType.START_TAG_EVENT ->
            {
                this.startColumn = eventParser.columnNumber

                this.adSystem.version = eventParser.getAttributeValue(null, ATTRIBUTE_AD_SYSTEM_VERSION)
            }
            // Each text event overwrites value, so when there are several text events only the
            // last trimmed piece is kept.
            XmlEventType.TEXT_TAG_EVENT -> this.adSystem.value = eventParser.text.trim()
            XmlEventType.END_TAG_EVENT ->
            {
                // Only the closing AdSystem tag records xmlString; the model is returned whether
                // or not any field was filled.
                if (eventParser.name == TAG_AD_SYSTEM)
                {
                    this.adSystem.xmlString = VastParserEventListener.obtainXmlString(vastParser.xmlSource, this.startColumn, eventParser.columnNumber)
                }
            }
            else -> {}
        }
    }

    // MARK:- Companion
    companion object
    {
        const val TAG_AD_SYSTEM = "AdSystem"

        const val ATTRIBUTE_AD_SYSTEM_VERSION = "version"
    }
}
