/*
 * Builds one JavaScriptResource model from parser events. The start tag supplies the column, the
 * apiFramework attribute and an optional browserOptional flag, the trimmed text becomes the value,
 * and the closing JavaScriptResource tag stores the XML slice. All fields go into one instance
 * that getEncapsulatedValue returns unchanged.
 */
package com.obleno.core.parser

import com.ad.core.adFetcher.model.JavaScriptResource
import com.obleno.core.parser.EventParserUtils.getEventParser
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType

/**
 * Parses exactly one instance of the JavaScriptResource element
 */
class JavaScriptResourceParser : VastParserEventListener {
    companion object {
        const val TAG_JAVASCRIPT_RESOURCE = "JavaScriptResource"
        const val ATTRIBUTE_API_FRAMEWORK = "apiFramework"
        const val ATTRIBUTE_BROWSER_OPTIONAL = "browserOptional"
    }

    private val javaScriptResource = JavaScriptResource()
    private var startColumnNumber: Int? = null

    override fun getEncapsulatedValue(): JavaScriptResource =
        javaScriptResource

    override fun onVastParserEvent(vastParser: VastParser, eventType: XmlEventType, route: String) {
        val parser = getEventParser(eventType, route, vastParser)
        when (eventType) {
            XmlEventType.START_TAG_EVENT -> {
                startColumnNumber = parser.columnNumber
                javaScriptResource.apiFramework = parser.getAttributeValue(null, ATTRIBUTE_API_FRAMEWORK)
                // The attribute is compared as an exact, case-sensitive string. "true" sets true
                // and "false" sets false. "TRUE", "1", an empty value or a missing attribute match
                // neither branch, so browserOptional keeps whatever value the model already held.
                val browserOptionalString = parser.getAttributeValue(null, ATTRIBUTE_BROWSER_OPTIONAL)
                if (browserOptionalString == "true") {
                    javaScriptResource.browserOptional = true
                } else if (browserOptionalString == "false") {
                    javaScriptResource.browserOptional = false
                }
            }
            XmlEventType.TEXT_TAG_EVENT -> {
                // For a script body, only the leading and trailing whitespace is removed, and
                // inner line breaks are kept.
                javaScriptResource.value = parser.text.trim()
            }
            XmlEventType.END_TAG_EVENT -> {
                // Events for tags other than JavaScriptResource are ignored here, so the slice is
                // captured only once, at this element's close.
                if (parser.name == TAG_JAVASCRIPT_RESOURCE) {
                    javaScriptResource.xmlString = VastParserEventListener.obtainXmlString(
                        vastParser.xmlSource, startColumnNumber, parser.columnNumber
                    )
                }
            }
            else -> {}
        }
    }
}
