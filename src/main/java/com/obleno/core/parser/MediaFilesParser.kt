package com.obleno.core.parser

import com.ad.core.adFetcher.model.MediaFile
import com.ad.core.adFetcher.model.MediaFiles
import com.ad.core.utils.common.extension.toBooleanPermissive
import com.obleno.core.parser.EventParserUtils.getEventParser
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType

/**
 * Parses a single MediaFiles element: each MediaFile with its attributes and URL (a MediaFile
 * without a URL is dropped) and each InteractiveCreativeFile. No media file gives no value.
 */
internal class MediaFilesParser : VastParserEventListener {
    private val mediaFiles = MediaFiles()

    private var startColumn: Int? = null

    override fun getEncapsulatedValue(): MediaFiles? = if (mediaFiles.mediaFileList.isNullOrEmpty()) null else mediaFiles

    override fun onVastParserEvent(vastParser: VastParser, xmlEventType: XmlEventType, tag: String) {
        val parser = getEventParser(xmlEventType, tag, vastParser)

        when (xmlEventType) {
            XmlEventType.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
            }
            XmlEventType.NEXT_TAG_EVENT -> {
                when (parser.name) {
                    TAG_MEDIA_FILE -> {
                        val mediaFile = MediaFile()
                        mediaFile.id = parser.getAttributeValue(null, "id")
                        mediaFile.delivery = parser.getAttributeValue(null, "delivery")
                        mediaFile.type = parser.getAttributeValue(null, "type") ?: ""
                        mediaFile.width = parser.getAttributeValue(null, "width")?.toIntOrNull()
                        mediaFile.height = parser.getAttributeValue(null, "height")?.toIntOrNull()
                        mediaFile.codec = parser.getAttributeValue(null, "codec")
                        mediaFile.bitrate = parser.getAttributeValue(null, "bitrate")?.toIntOrNull()
                        mediaFile.minBitrate = parser.getAttributeValue(null, "minBitrate")?.toIntOrNull()
                        mediaFile.maxBitrate = parser.getAttributeValue(null, "maxBitrate")?.toIntOrNull()
                        mediaFile.scalable = parser.getAttributeValue(null, "scalable")?.toBooleanPermissive()
                        mediaFile.maintainAspectRatio = parser.getAttributeValue(null, "maintainAspectRatio")?.toBooleanPermissive()
                        mediaFile.apiFramework = parser.getAttributeValue(null, "apiFramework")
                        val mediaStart = parser.columnNumber
                        mediaFile.value = vastParser.parseStringElement() ?: return
                        mediaFile.xmlString = vastParser.xmlSource.obtainXmlString(mediaStart, parser.columnNumber)
                        if (mediaFiles.mediaFileList == null) {
                            mediaFiles.mediaFileList = ArrayList()
                        }
                        mediaFiles.mediaFileList?.add(mediaFile)
                    }
                    InteractiveCreativeFileParser.TAG_INTERACTIVE_CREATIVE_FILE -> {
                        val file = vastParser.parseElement(InteractiveCreativeFileParser::class.java,
                            VastParser.addTagToRoute(tag, TAG_MEDIA_FILES)).encapsulatedValue
                        if (mediaFiles.interactiveCreativeFiles == null) {
                            mediaFiles.interactiveCreativeFiles = ArrayList()
                        }
                        mediaFiles.interactiveCreativeFiles?.add(file)
                    }
                }
            }
            XmlEventType.END_TAG_EVENT -> {
                if (parser.name == TAG_MEDIA_FILES) {
                    mediaFiles.xmlString = vastParser.xmlSource.obtainXmlString(startColumn, parser.columnNumber)
                }
            }
            else -> { }
        }
    }

    companion object {
        const val TAG_MEDIA_FILES = "MediaFiles"

        const val TAG_MEDIA_FILE = "MediaFile"
    }
}
