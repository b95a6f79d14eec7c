/*
 * Builds a Verification model from a Verification element. The start tag gives the vendor and
 * start column. Child tags are read either as strings or by dedicated parsers started through
 * vastParser.parseElement with a route ending in Verification, and their non-null results go into
 * lists created on first use. A depth counter ties Tracking children to their enclosing
 * TrackingEvents, and the closing Verification tag stores the xmlString. The model is returned
 * whether or not any child was found.
 */
package com.obleno.core.parser

import com.ad.core.adFetcher.model.Verification
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType

internal class VerificationParser : VastParserEventListener
{
    // MARK:- Properties
    private val verification = Verification()
    private var startColumn: Int? = null
    // Count of open TrackingEvents elements; Tracking is parsed only at depth 1, e.g. inside one
    // TrackingEvents but not inside a nested one or outside any.
    private var trackingDepth = 0

    override fun getEncapsulatedValue() =
        this.verification

    // MARK:- Implementation Methods
    override fun onVastParserEvent(vastParser: VastParser, eventType: XmlEventType, route: String?)
    {
        val eventParser = EventParserUtils.getEventParser(eventType, route, vastParser)

        when (eventType)
        {
            XmlEventType.START_TAG_EVENT ->
            {
                this.startColumn = eventParser.columnNumber

                val vendor = eventParser.getAttributeValue(null, ATTRIBUTE_VENDOR)

                // A missing vendor leaves the model's own value instead of writing null.
                if (vendor != null)
                {
                    this.verification.vendor = vendor
                }
            }
            XmlEventType.NEXT_TAG_EVENT ->
            {
                val fullRouteTag = VastParser.addTagToRoute(route, TAG_VERIFICATION)

                when (eventParser.name)
                {
                    TAG_JAVA_SCRIPT_RESOURCE ->
                    {
                        val javaScriptResourceParser = vastParser.parseElement(JavaScriptResourceParser::class.java, fullRouteTag)

                        val javaScriptResource = javaScriptResourceParser.encapsulatedValue
                        if (javaScriptResource != null)
                        {
                            // javaScriptResources stays null until a non-null resource is parsed.
                            if(this.verification.javaScriptResources == null) this.verification.javaScriptResources = ArrayList()

                            this.verification.javaScriptResources?.add(javaScriptResource)
                        }
                    }
                    TAG_VERIFICATION_PARAMETERS ->
                    {
                        // A missing parameter string is stored as an empty string.
                        this.verification.verificationParameters = vastParser.parseStringElement() ?: ""
                    }
                    TAG_TRACKING_EVENTS ->
                    {
                        // TrackingEvents both raises the depth and creates the list, so the list
                        // exists even when no Tracking follows.
                        this.trackingDepth++

                        if(this.verification.trackingEvents == null) this.verification.trackingEvents = ArrayList()
                    }
                    TAG_TRACKING ->
                    {
                        if (this.trackingDepth == 1)
                        {
                            // The Tracking parser's route has TrackingEvents appended after
                            // Verification.
                            val trackingFullRouteTag = VastParser.addTagToRoute(fullRouteTag, TAG_TRACKING_EVENTS)
                            val trackingParser = vastParser.parseElement(TrackingParser::class.java, trackingFullRouteTag)

                            val tracking = trackingParser.encapsulatedValue
                            // A null Tracking result is dropped, so trackingEvents may stay empty.
                            if (tracking != null)
                            {
                                this.verification.trackingEvents?.add(tracking)
                            }
                        }
                    }
                    TAG_EXECUTABLE_RESOURCE ->
                    {
                        val executableResourceParser = vastParser.parseElement(ExecutableResourceParser::class.java, fullRouteTag)

                        val executableResource = executableResourceParser.encapsulatedValue
                        if (executableResource != null)
                        {
                            // Created lazily like javaScriptResources, so a Verification without
                            // executable resources keeps null here.
                            if(this.verification.executableResources == null) this.verification.executableResources = ArrayList()

                            this.verification.executableResources?.add(executableResource)
                        }
                    }
                }
            }
            XmlEventType.END_TAG_EVENT ->
            {
                // Closing TrackingEvents lowers the depth; closing Verification records xmlString;
                // other end tags do nothing.
                if (eventParser.name == TAG_TRACKING_EVENTS)
                {
                    this.trackingDepth--
                }
                else if (eventParser.name == TAG_VERIFICATION)
                {
                    this.verification.xmlString = VastParserEventListener.obtainXmlString(vastParser.xmlSource, this.startColumn, eventParser.columnNumber)
                }
            }
            else -> {}
        }
    }

    // MARK:- Companion
    companion object
    {
        const val TAG_VERIFICATION = "Verification"
        const val TAG_VERIFICATION_PARAMETERS = "VerificationParameters"
        const val TAG_TRACKING_EVENTS = "TrackingEvents"

        private const val TAG_TRACKING = "Tracking"
        private const val TAG_JAVA_SCRIPT_RESOURCE = "JavaScriptResource"
        private const val TAG_EXECUTABLE_RESOURCE = "ExecutableResource"

        private const val ATTRIBUTE_VENDOR = "vendor"
    }
}
