package com.obleno.core.parser

import com.ad.core.adFetcher.model.Wrapper
import com.obleno.core.parser.EventParserUtils.getEventParser
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType

/**
 * Parses a single Wrapper element: the VASTAdTagURI of the next document and the ad system,
 * errors, impressions, creatives, extensions and verifications it adds. Without a tag URI there is
 * no value.
 */
internal class WrapperParser : VastParserEventListener {
    private val wrapper = Wrapper()

    private var startColumn: Int? = null

    private var creativesDepth = 0

    override fun getEncapsulatedValue(): Wrapper? = if (wrapper.vastAdTagUri.isNullOrEmpty()) null else wrapper

    override fun onVastParserEvent(vastParser: VastParser, xmlEventType: XmlEventType, tag: String) {
        val parser = getEventParser(xmlEventType, tag, vastParser)

        when (xmlEventType) {
            XmlEventType.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
            }
            XmlEventType.NEXT_TAG_EVENT -> {
                val newTag = VastParser.addTagToRoute(tag, TAG_WRAPPER)
                when (parser.name) {
                    TAG_VAST_AD_TAG_URI -> wrapper.vastAdTagUri = vastParser.parseStringElement()
                    AdSystemParser.TAG_AD_SYSTEM -> wrapper.adSystem = vastParser.parseElement(AdSystemParser::class.java, newTag).encapsulatedValue
                    InLineParser.TAG_ERROR -> vastParser.parseStringElement()?.let {
                        if (wrapper.errors == null) wrapper.errors = ArrayList()
                        wrapper.errors?.add(it)
                    }
                    ImpressionParser.TAG_IMPRESSION -> vastParser.parseElement(ImpressionParser::class.java, newTag).encapsulatedValue?.let {
                        wrapper.impressions.add(it)
                    }
                    InLineParser.TAG_CREATIVES -> {
                        creativesDepth++
                        if (wrapper.creatives == null) wrapper.creatives = ArrayList()
                    }
                    CreativeParser.TAG_CREATIVE -> if (creativesDepth == 1) {
                        wrapper.creatives?.add(vastParser.parseElement(CreativeParser::class.java,
                            VastParser.addTagToRoute(newTag, InLineParser.TAG_CREATIVES)).encapsulatedValue)
                    }
                    InLineParser.TAG_EXTENSIONS -> if (wrapper.extensions == null) wrapper.extensions = ArrayList()
                    ExtensionParser.TAG_EXTENSION -> wrapper.extensions?.add(vastParser.parseElement(ExtensionParser::class.java,
                        VastParser.addTagToRoute(newTag, InLineParser.TAG_EXTENSIONS)).encapsulatedValue)
                    InLineParser.TAG_AD_VERIFICATIONS -> if (wrapper.adVerifications == null) wrapper.adVerifications = ArrayList()
                    VerificationParser.TAG_VERIFICATION -> wrapper.adVerifications?.add(vastParser.parseElement(VerificationParser::class.java,
                        VastParser.addTagToRoute(newTag, InLineParser.TAG_AD_VERIFICATIONS)).encapsulatedValue)
                }
            }
            XmlEventType.END_TAG_EVENT -> {
                when (parser.name) {
                    InLineParser.TAG_CREATIVES -> creativesDepth--
                    TAG_WRAPPER -> wrapper.xmlString = vastParser.xmlSource.obtainXmlString(startColumn, parser.columnNumber)
                }
            }
            else -> { }
        }
    }

    companion object {
        const val TAG_WRAPPER = "Wrapper"

        const val TAG_VAST_AD_TAG_URI = "VASTAdTagURI"
    }
}
