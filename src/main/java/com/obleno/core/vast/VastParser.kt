package com.obleno.core.vast

import android.util.Xml
import com.ad.core.adFetcher.model.VastContainer
import com.obleno.core.parser.AdParser
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.StringReader

/**
 * Drives the element parsers over one VAST document. The source is read as a single line so that
 * column numbers locate each element's raw XML. An element parser gets its own start tag, every
 * tag, text and end tag inside it, and its own end tag; on a tag inside it may hand that tag to a
 * child parser (parseElement) or read it as text (parseStringElement).
 */
class VastParser(xml: String, val isStrict: Boolean = false, val forceValid: Boolean = false) {

    val xmlSource: String = xml.replace('\r', ' ').replace('\n', ' ')

    val parser: XmlPullParser = Xml.newPullParser().apply { setInput(StringReader(xmlSource)) }

    /** Parses the VAST root: its version, its Ad elements and its Error URLs. */
    @Throws(VastParseException::class, VastFormatException::class)
    fun parse(): VastContainer {
        val container = VastContainer()
        try {
            var event = parser.next()
            while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) event = parser.next()
            if (event != XmlPullParser.START_TAG || parser.name != TAG_VAST) {
                throw VastParseException("No <$TAG_VAST> root")
            }
            container.version = parser.getAttributeValue(null, "version")
            val startColumn = parser.columnNumber
            while (true) {
                event = parser.next()
                if (event == XmlPullParser.END_DOCUMENT) throw VastParseException("Unclosed <$TAG_VAST>")
                if (event == XmlPullParser.END_TAG && parser.name == TAG_VAST) break
                if (event != XmlPullParser.START_TAG) continue
                when (parser.name) {
                    AdParser.TAG_AD -> parseElement(AdParser::class.java, TAG_VAST).getEncapsulatedValue()?.let { container.ads.add(it) }
                    TAG_ERROR -> parseStringElement()?.let { container.errors.add(it) }
                }
            }
            container.xmlString = VastParserEventListener.obtainXmlString(xmlSource, startColumn, parser.columnNumber)
        } catch (e: XmlPullParserException) {
            throw VastParseException(e.message, e)
        } catch (e: NumberFormatException) {
            throw VastParseException(e.message, e)
        }
        return container
    }

    /**
     * Hands the element at the current start tag to a new listener of the given class, up to and
     * including its end tag.
     */
    fun <T : VastParserEventListener> parseElement(listenerClass: Class<T>, route: String): T {
        val listener = listenerClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        val depth = parser.depth
        listener.onVastParserEvent(this, XmlEventType.START_TAG_EVENT, route)
        while (true) {
            when (parser.next()) {
                XmlPullParser.START_TAG -> listener.onVastParserEvent(this, XmlEventType.NEXT_TAG_EVENT, route)
                XmlPullParser.TEXT -> if (parser.text.isNotBlank()) listener.onVastParserEvent(this, XmlEventType.TEXT_TAG_EVENT, route)
                XmlPullParser.END_TAG -> {
                    listener.onVastParserEvent(this, XmlEventType.END_TAG_EVENT, route)
                    if (parser.depth == depth) return listener
                }
                XmlPullParser.END_DOCUMENT -> throw XmlPullParserException("Unexpected end of document")
            }
        }
    }

    /** The trimmed text of the element at the current start tag (tags inside it skipped); null when empty. */
    fun parseStringElement(): String? {
        val depth = parser.depth
        val text = StringBuilder()
        while (true) {
            when (parser.next()) {
                XmlPullParser.TEXT -> if (parser.depth == depth) text.append(parser.text)
                XmlPullParser.END_TAG -> if (parser.depth == depth) break
                XmlPullParser.END_DOCUMENT -> throw XmlPullParserException("Unexpected end of document")
            }
        }
        return text.toString().trim().ifEmpty { null }
    }

    companion object {
        const val TAG_VAST = "VAST"
        const val TAG_ERROR = "Error"

        /** The route of a child: the parent's route with the parent's tag appended. */
        fun addTagToRoute(route: String?, tag: String): String =
            if (route.isNullOrEmpty()) tag else "$route/$tag"
    }
}
