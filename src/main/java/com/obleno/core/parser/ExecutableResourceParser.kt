package com.obleno.core.parser

import com.obleno.core.parser.EventParserUtils.getEventParser
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType

/**
 * Parses a single ExecutableResource element: its text; empty text gives no value.
 */
internal class ExecutableResourceParser : VastParserEventListener {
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
        const val TAG_EXECUTABLE_RESOURCE = "ExecutableResource"
    }
}
