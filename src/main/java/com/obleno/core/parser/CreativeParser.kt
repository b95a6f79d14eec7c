package com.obleno.core.parser

import com.ad.core.adFetcher.model.Creative
import com.ad.core.adFetcher.model.CreativeExtension
import com.obleno.core.parser.EventParserUtils.getEventParser
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType

/**
 * Parses a single Creative element: its attributes, its Linear, CompanionAds, UniversalAdId and
 * CreativeExtensions. It is valid when it holds a usable Linear or at least one companion.
 */
internal class CreativeParser : VastParserEventListener {
    private val creative = Creative()

    private var startColumn: Int? = null

    var valid = false
        private set

    override fun getEncapsulatedValue(): Creative = creative

    override fun onVastParserEvent(vastParser: VastParser, xmlEventType: XmlEventType, tag: String) {
        val parser = getEventParser(xmlEventType, tag, vastParser)

        when (xmlEventType) {
            XmlEventType.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                creative.id = parser.getAttributeValue(null, "id")
                creative.adId = parser.getAttributeValue(null, "adId")
                creative.sequence = parser.getAttributeValue(null, "sequence")?.toIntOrNull()
                creative.apiFramework = parser.getAttributeValue(null, "apiFramework")
            }
            XmlEventType.NEXT_TAG_EVENT -> {
                val newTag = VastParser.addTagToRoute(tag, TAG_CREATIVE)
                when (parser.name) {
                    LinearParser.TAG_LINEAR -> {
                        creative.linear = vastParser.parseElement(LinearParser::class.java, newTag).encapsulatedValue
                    }
                    CompanionAdsParser.TAG_COMPANION_ADS -> {
                        creative.companionAds = vastParser.parseElement(CompanionAdsParser::class.java, newTag).encapsulatedValue
                    }
                    TAG_UNIVERSAL_AD_ID -> {
                        creative.universalAdId = vastParser.parseStringElement()
                    }
                    TAG_CREATIVE_EXTENSION -> {
                        val extension = CreativeExtension()
                        extension.type = parser.getAttributeValue(null, "type")
                        val extensionStart = parser.columnNumber
                        extension.value = vastParser.parseStringElement() ?: ""
                        extension.xmlString = vastParser.xmlSource.obtainXmlString(extensionStart, parser.columnNumber)
                        if (creative.creativeExtensions == null) {
                            creative.creativeExtensions = ArrayList()
                        }
                        creative.creativeExtensions?.add(extension)
                    }
                }
            }
            XmlEventType.END_TAG_EVENT -> {
                if (parser.name == TAG_CREATIVE) {
                    valid = creative.linear != null || creative.companionAds?.companionList?.isNotEmpty() == true
                    creative.xmlString = vastParser.xmlSource.obtainXmlString(startColumn, parser.columnNumber)
                }
            }
            else -> { }
        }
    }

    companion object {
        const val TAG_CREATIVE = "Creative"

        const val TAG_UNIVERSAL_AD_ID = "UniversalAdId"

        const val TAG_CREATIVE_EXTENSION = "CreativeExtension"
    }
}
