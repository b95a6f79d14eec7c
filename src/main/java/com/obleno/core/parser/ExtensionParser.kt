/*
 * Fills one VastExtension from parser events for an Extension element. The start tag records the
 * column and the type attribute, text sets the trimmed value, and child tags reached through
 * NEXT_TAG events fill string fields or go to a VerificationParser. The closing Extension tag
 * stores the raw XML between the two columns. A depth counter shared by the child-tag and end-tag
 * branches decides which Verification children are kept.
 */
package com.obleno.core.parser

import com.ad.core.adFetcher.model.VastExtension
import com.ad.core.adFetcher.model.Verification
import com.obleno.core.parser.EventParserUtils.getEventParser
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType
import org.xmlpull.v1.XmlPullParser

/**
 * This class parse Extension tag
 */
internal class ExtensionParser : VastParserEventListener {
    private val extension = VastExtension()

    /**
     * Count of open AdVerifications elements, raised on each AdVerifications child tag and lowered
     * on each AdVerifications end tag. With Extension > AdVerifications > Verification it is 1 and
     * the Verification is parsed; inside a second, nested AdVerifications it is 2 and the
     * Verification is skipped.
     */
    private var adVerificationsDepth: Int = 0

    private var startColumn: Int? = null

    override fun getEncapsulatedValue(): VastExtension {
        return extension
    }

    override fun onVastParserEvent(vastParser: VastParser, xmlEventType: XmlEventType, tag: String) {
        val parser: XmlPullParser = getEventParser(xmlEventType, tag, vastParser)

        when (xmlEventType) {
            XmlEventType.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                // Null when the attribute is absent.
                extension.type = parser.getAttributeValue(null, ATTRIBUTE_TYPE)
            }

            XmlEventType.TEXT_TAG_EVENT -> {
                extension.value = parser.text.trim()
            }

            XmlEventType.NEXT_TAG_EVENT -> {
                // Route for nested parsers: the incoming route with Extension appended, plus
                // AdVerifications for Verification children.
                val newTag = VastParser.addTagToRoute(tag, TAG_EXTENSION)
                when (parser.name) {
                    "AdVerifications" -> {
                        adVerificationsDepth++
                        if (extension.adVerifications == null) {
                            // Created on the first AdVerifications tag, so an empty
                            // AdVerifications leaves an empty list rather than null.
                            extension.adVerifications = arrayListOf<Verification>()
                        }
                    }
                    "Verification" -> {
                        if (adVerificationsDepth == 1) {
                            vastParser.parseElement(VerificationParser::class.java,
                                                    VastParser.addTagToRoute(newTag, "AdVerifications")).encapsulatedValue?.let {
                                //  Adds only 1st level verifications
                                extension.adVerifications?.add(it)
                            }
                        }
                    }
                    TAG_AD_CONTEXT -> {
                        extension.adContext = vastParser.parseStringElement()
                    }
                    TAG_COMPANION_ZONE_ID -> {
                        extension.companionZoneId = vastParser.parseStringElement()
                    }
                    TAG_POSITION -> {
                        extension.position = vastParser.parseStringElement()
                    }
                }
            }

            XmlEventType.END_TAG_EVENT -> {
                when (parser.name) {
                    "AdVerifications" -> {
                        adVerificationsDepth--
                    }
                    TAG_EXTENSION -> {
                        extension.xmlString = vastParser.xmlSource.obtainXmlString(startColumn, parser.columnNumber)
                    }
                }
            }
            else -> { }
        }
    }

    companion object {
        const val TAG_EXTENSION = "Extension"

        const val TAG_AD_CONTEXT = "AdContext"

        const val TAG_COMPANION_ZONE_ID = "CompanionZoneId"

        const val TAG_POSITION = "Position"

        const val ATTRIBUTE_TYPE = "type"
    }
}
