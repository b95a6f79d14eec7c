/*
 * Builds one AdParameters model from the events the VAST parser sends while it walks an
 * AdParameters element. The start tag records the parser's column and reads the xmlEncoded
 * attribute, text events store the trimmed body, and the matching end tag stores the raw XML cut
 * from the source between the two columns. The same model instance is returned at any time, so it
 * is only complete after the end tag event.
 */
package com.obleno.core.parser

import com.ad.core.adFetcher.model.AdParameters
import com.ad.core.utils.common.extension.toBooleanPermissive
import com.obleno.core.parser.EventParserUtils.getEventParser
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType
import org.xmlpull.v1.XmlPullParser

/**
 * This class parse AdParameters tag
 */
internal class AdParametersParser : VastParserEventListener {
    private val adParameters = AdParameters()

    /**
     * Null until a start tag arrives; obtainXmlString receives it as it is.
     */
    private var startColumn: Int? = null

    override fun getEncapsulatedValue(): AdParameters? {
        return adParameters
    }

    override fun onVastParserEvent(vastParser: VastParser, xmlEventType: XmlEventType, tag: String) {
        val parser: XmlPullParser = getEventParser(xmlEventType, tag, vastParser)

        when (xmlEventType) {
            XmlEventType.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                parser.getAttributeValue(null, ATTRIBUTE_XML_ENCODED)?.let {
                    adParameters.xmlEncoded = it.toBooleanPermissive()
                }
            }

            XmlEventType.TEXT_TAG_EVENT -> {
                // Each text event replaces the previous value.
                adParameters.value = parser.text.trim()
            }

            XmlEventType.END_TAG_EVENT -> {
                when (parser.name) {
                    TAG_AD_PARAMETERS -> {
                        adParameters.xmlString = vastParser.xmlSource.obtainXmlString(startColumn, parser.columnNumber)
                    }
                }
            }
            else -> { }
        }
    }

    companion object {
        const val TAG_AD_PARAMETERS = "AdParameters"

        const val ATTRIBUTE_XML_ENCODED = "xmlEncoded"
    }
}
