package com.obleno.core.parser

import com.obleno.core.parser.EventParserUtils.getEventParser
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType

/**
 * Parses a single Survey element: its text; empty text gives no value.
 */
internal class SurveyParser : VastParserEventListener {
    private var value: String? = null

    override fun getEncapsulatedValue(): String? = value

    override fun onVastParserEvent(vastParser: VastParser, xmlEventType: XmlEventType, tag: String) {
        val parser = getEventParser(xmlEventType, tag, vastParser)

        when (xmlEventType) {
            XmlEventType.TEXT_TAG_EVENT -> {
                value = parser.text.trim().ifEmpty { null }
            }
            else -> { }
        }
    }

    companion object {
        const val TAG_SURVEY = "Survey"
    }
}
