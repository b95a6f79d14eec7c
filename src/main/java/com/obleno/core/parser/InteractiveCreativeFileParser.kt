/*
 * Reads an InteractiveCreativeFile element into its model. The start tag supplies type,
 * apiFramework and variableDuration plus a start column. Text events supply the trimmed value, and
 * the closing tag stores the xmlString through obtainXmlString. No validity check is made, so
 * getEncapsulatedValue always returns the model.
 */
package com.obleno.core.parser

import com.ad.core.adFetcher.model.InteractiveCreativeFile
import com.ad.core.utils.common.extension.toBooleanPermissive
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType

internal class InteractiveCreativeFileParser : VastParserEventListener
{
    // MARK:- Properties
    private val interactiveCreativeFile = InteractiveCreativeFile()
    private var startColumn: Int? = null

    override fun getEncapsulatedValue() =
        this.interactiveCreativeFile

    // MARK:- Implementation Methods
    override fun onVastParserEvent(vastParser: VastParser, eventType: XmlEventType, route: String?)
    {
        val eventParser = EventParserUtils.getEventParser(eventType, route, vastParser)

        when (eventType)
        {
            XmlEventType.START_TAG_EVENT ->
            {
                this.startColumn = eventParser.columnNumber

                // type and apiFramework are assigned even when absent, so a missing attribute
                // writes null into them.
                this.interactiveCreativeFile.type = eventParser.getAttributeValue(null, ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_TYPE)
                this.interactiveCreativeFile.apiFramework = eventParser.getAttributeValue(null, ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_API_FRAMEWORK)
                val variableDuration = eventParser.getAttributeValue(null, ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_VARIABLE_DURATION)
                // variableDuration is set only when the attribute is present; otherwise it keeps
                // the value the model starts with.
                if (variableDuration != null)
                {
                    this.interactiveCreativeFile.variableDuration = variableDuration.toBooleanPermissive()
                }
            }
            // Each text event replaces value, so only the last trimmed text survives.
            XmlEventType.TEXT_TAG_EVENT -> this.interactiveCreativeFile.value = eventParser.text.trim()
            XmlEventType.END_TAG_EVENT ->
            {
                // The name check keeps end events of other tags from setting xmlString.
                if (eventParser.name == TAG_INTERACTIVE_CREATIVE_FILE)
                {
                    this.interactiveCreativeFile.xmlString = VastParserEventListener.obtainXmlString(vastParser.xmlSource, this.startColumn, eventParser.columnNumber)
                }
            }
            else -> {}
        }
    }

    // MARK:- Companion
    companion object
    {
        const val TAG_INTERACTIVE_CREATIVE_FILE = "InteractiveCreativeFile"

        const val ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_TYPE = "type"
        const val ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_VARIABLE_DURATION = "variableDuration"
        const val ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_API_FRAMEWORK = "apiFramework"
    }
}
