/*
 * Builds an Impression from parser events. The start tag records the column and id, text sets the
 * trimmed value, and the closing Impression tag stores the raw XML and may mark the result
 * invalid, in which case getEncapsulatedValue returns null.
 */
package com.obleno.core.parser

import com.ad.core.adFetcher.model.Impression
import com.obleno.core.parser.EventParserUtils.getEventParser
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType

internal class ImpressionParser : VastParserEventListener {
    private val impression = Impression()

    private var startColumn: Int? = null
    /**
     * Cleared only at the end tag, so the impression is returned until then.
     */
    private var isValid = true

    override fun getEncapsulatedValue(): Impression? {
        return if (isValid) {
            impression
        } else {
            null
        }
    }

    override fun onVastParserEvent(vastParser: VastParser, xmlEventType: XmlEventType, tag: String) {
        val parser = getEventParser(xmlEventType, tag, vastParser)

        when (xmlEventType) {
            XmlEventType.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                impression.impressionId = parser.getAttributeValue(null, ATTRIBUTE_IMPRESSION_ID)

            }

            XmlEventType.TEXT_TAG_EVENT -> {
                impression.value = parser.text.trim()
            }

            XmlEventType.END_TAG_EVENT -> {
                when (parser.name) {
                    TAG_IMPRESSION -> {
                        // Under a route containing InLine, an empty value is rejected. Text of
                        // only spaces trims to empty, so such an Impression there gives null,
                        // while the same element under another route is kept.
                        if(tag.contains("InLine") && impression.value.isEmpty()) {
                            isValid = false
                        }
                        impression.xmlString = vastParser.xmlSource.obtainXmlString(startColumn, parser.columnNumber)
                    }
                }
            }

            else -> { }
        }
    }

    companion object {
        const val TAG_IMPRESSION = "Impression"

        const val ATTRIBUTE_IMPRESSION_ID = "id"
    }
}
