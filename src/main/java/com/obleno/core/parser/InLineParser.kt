/*
 * Assembles an InLine model from an InLine element. Simple children are read as strings with
 * parseStringElement. Structured children go to their own parsers through vastParser.parseElement,
 * with a route that carries InLine, and the results are stored or appended. Repeated children such
 * as Error, Category, Impression and Creative accumulate into lists, some created lazily. At the
 * closing InLine tag, the collected creatives and impressions decide the valid flag, which
 * getEncapsulatedValue uses to return either the model or null.
 */
package com.obleno.core.parser

import com.ad.core.adFetcher.model.InLine
import com.obleno.core.vast.VastFormatException
import com.obleno.core.vast.VastParser
import com.obleno.core.vast.VastParserEventListener
import com.obleno.core.vast.XmlEventType

internal class InLineParser : VastParserEventListener
{
    // MARK:- Properties
    private val inLine = InLine()
    private var startColumn: Int? = null
    // Stays true until the closing InLine tag finds missing creatives or impressions; forceValid
    // on the parser can set it back to true.
    private var valid = true
    // Number of Creatives elements currently open, raised at each Creatives start and lowered at
    // its end, so Creative children are parsed only at the first level.
    private var creativesDepth = 0
    // Kept beside inLine.creatives so the closing tag can ask each creative's parser for its valid
    // flag; only parsers whose creative was non-null are added.
    private val creativeParsers = ArrayList<CreativeParser>()

    override fun getEncapsulatedValue() =
        if (this.valid) this.inLine else null

    // MARK:- Implementation Methods
    override fun onVastParserEvent(vastParser: VastParser, eventType: XmlEventType, route: String?)
    {
        val eventParser = EventParserUtils.getEventParser(eventType, route, vastParser)

        when (eventType)
        {
            XmlEventType.START_TAG_EVENT ->
            {
                this.startColumn = eventParser.columnNumber
            }
            XmlEventType.NEXT_TAG_EVENT ->
            {
                // Every nested parser below gets this route ending in InLine; the Extension,
                // Verification and Creative branches append their list tag as well.
                val fullRouteTag = VastParser.addTagToRoute(route, TAG_IN_LINE)

                when (eventParser.name)
                {
                    // A missing string becomes an empty string here, while Description is stored
                    // as returned and may stay null.
                    TAG_AD_SERVING_ID -> this.inLine.adServingId = vastParser.parseStringElement() ?: ""
                    TAG_AD_SYSTEM ->
                    {
                        val adSystemParser = vastParser.parseElement(AdSystemParser::class.java, fullRouteTag)
                        this.inLine.adSystem = adSystemParser.encapsulatedValue
                    }
                    TAG_AD_TITLE -> this.inLine.adTitle = vastParser.parseStringElement() ?: ""
                    TAG_DESCRIPTION -> this.inLine.description = vastParser.parseStringElement()
                    TAG_SURVEY ->
                    {
                        val surveyParser = vastParser.parseElement(SurveyParser::class.java, fullRouteTag)
                        this.inLine.survey = surveyParser.encapsulatedValue
                    }
                    TAG_ERROR ->
                    {
                        // The list is created before reading, so any Error tag leaves errors
                        // non-null even when its text is null.
                        if(this.inLine.errors == null) this.inLine.errors = ArrayList()

                        val error = vastParser.parseStringElement()
                        if (error != null)
                        {
                            this.inLine.errors?.add(error)
                        }
                    }
                    TAG_CATEGORY ->
                    {
                        val categoryParser = vastParser.parseElement(CategoryParser::class.java, fullRouteTag)
                        val category = categoryParser.encapsulatedValue
                        if (category != null)
                        {
                            // Unlike errors, categories stays null until a non-null category is
                            // parsed.
                            if(this.inLine.categories == null) this.inLine.categories = ArrayList()

                            this.inLine.categories?.add(category)
                        }
                    }
                    TAG_EXPIRES ->
                    {
                        var expires = ""
                        try
                        {
                            expires = vastParser.parseStringElement() ?: ""
                            // A missing or non-numeric value fails toInt; for example "1h" raises
                            // VastFormatException("1h", "Expires") instead of
                            // NumberFormatException.
                            this.inLine.expires = expires.toInt()
                        }
                        catch (e: NumberFormatException)
                        {
                            throw VastFormatException(expires, TAG_EXPIRES)
                        }
                    }
                    TAG_VIEWABLE_IMPRESSION ->
                    {
                        val viewableImpressionParser = vastParser.parseElement(ViewableImpressionParser::class.java, fullRouteTag)
                        this.inLine.viewableImpression = viewableImpressionParser.encapsulatedValue
                    }
                    TAG_ADVERTISER ->
                    {
                        val advertiserParser = vastParser.parseElement(AdvertiserParser::class.java, fullRouteTag)
                        this.inLine.advertiser = advertiserParser.encapsulatedValue
                    }
                    TAG_PRICING ->
                    {
                        val pricingParser = vastParser.parseElement(PricingParser::class.java, fullRouteTag)
                        this.inLine.pricing = pricingParser.encapsulatedValue
                    }
                    TAG_EXTENSIONS ->
                    {
                        // The Extensions tag only creates the list; its Extension children are
                        // appended by the TAG_EXTENSION branch.
                        if(this.inLine.extensions == null) this.inLine.extensions = ArrayList()
                    }
                    TAG_EXTENSION ->
                    {
                        val extensionFullRouteTag = VastParser.addTagToRoute(fullRouteTag, TAG_EXTENSIONS)
                        val extensionParser = vastParser.parseElement(ExtensionParser::class.java, extensionFullRouteTag)

                        val extension = extensionParser.encapsulatedValue
                        if (extension != null)
                        {
                            // If no Extensions tag came first, the list is still null and the safe
                            // call drops the extension.
                            this.inLine.extensions?.add(extension)
                        }
                    }
                    TAG_AD_VERIFICATIONS ->
                    {
                        // The AdVerifications tag only creates the list the Verification branch
                        // appends to; a Verification seen before it is dropped by the safe call.
                        if(this.inLine.adVerifications == null) this.inLine.adVerifications = ArrayList()
                    }
                    TAG_VERIFICATION ->
                    {
                        // The route is extended with AdVerifications on top of InLine before the
                        // verification parser runs.
                        val verificationFullRouteTag = VastParser.addTagToRoute(fullRouteTag, TAG_AD_VERIFICATIONS)
                        val verificationParser = vastParser.parseElement(VerificationParser::class.java, verificationFullRouteTag)

                        val verification = verificationParser.encapsulatedValue
                        if (verification != null)
                        {
                            this.inLine.adVerifications?.add(verification)
                        }
                    }
                    TAG_IMPRESSION ->
                    {
                        val impressionParser = vastParser.parseElement(ImpressionParser::class.java, fullRouteTag)
                        val impression = impressionParser.encapsulatedValue
                        if (impression != null)
                        {
                            // Null impressions are skipped, so a list of only failed impressions
                            // stays empty and fails the check at the closing tag.
                            this.inLine.impressions.add(impression)
                        }
                    }
                    TAG_CREATIVES ->
                    {
                        // Counted rather than flagged, so a nested Creatives raises the depth to 2
                        // and its Creative children are skipped.
                        this.creativesDepth++
                    }
                    TAG_CREATIVE ->
                    {
                        // Example: InLine > Creatives > Creative has depth 1 and is parsed; a
                        // Creative outside any Creatives has depth 0 and is ignored.
                        if (this.creativesDepth == 1)
                        {
                            val creativesRouteTag = VastParser.addTagToRoute(fullRouteTag, TAG_CREATIVES)
                            val creativeParser = vastParser.parseElement(CreativeParser::class.java, creativesRouteTag)
                            val creative = creativeParser.encapsulatedValue

                            if (creative != null)
                            {
                                this.inLine.creatives.add(creative)
                                this.creativeParsers.add(creativeParser)
                            }
                        }
                    }
                }
            }
            XmlEventType.TEXT_TAG_EVENT -> eventParser.text.trim().isNotEmpty()
            XmlEventType.END_TAG_EVENT ->
            {
                // Closing Creatives lowers the depth; end tags other than Creatives and InLine are
                // ignored.
                if(eventParser.name == TAG_CREATIVES)
                {
                    this.creativesDepth--
                }
                else if (eventParser.name == TAG_IN_LINE)
                {
                    // At least one creative is required and one of them must be valid
                    if (!this.inLine.creatives.isNotEmpty() || !this.creativeParsers.any { it.valid })
                    {
                        // Example: two creatives whose parsers both report valid false fail here
                        // even when impressions are present.
                        this.valid = false
                    }
                    // Impressions are required
                    if (this.inLine.impressions.isEmpty())
                    {
                        // Checked independently of the creatives rule; either failure alone makes
                        // the InLine invalid, e.g. valid creatives with zero impressions.
                        this.valid = false
                    }

                    // Forced validity skips the checks for missing fields
                    if (vastParser.forceValid)
                    {
                        this.valid = true
                    }

                    // xmlString is stored whether or not the result is valid, though an invalid
                    // InLine is hidden behind a null from getEncapsulatedValue.
                    this.inLine.xmlString = VastParserEventListener.obtainXmlString(vastParser.xmlSource, this.startColumn, eventParser.columnNumber)
                }
            }
        }
    }

    // MARK:- Companion
    companion object
    {
        const val TAG_IN_LINE = "InLine"
        const val TAG_AD_SERVING_ID = "AdServingId"
        const val TAG_AD_TITLE = "AdTitle"
        const val TAG_DESCRIPTION = "Description"
        const val TAG_EXTENSIONS = "Extensions"
        const val TAG_AD_VERIFICATIONS = "AdVerifications"
        const val TAG_ERROR = "Error"
        const val TAG_CREATIVES = "Creatives"
        const val TAG_EXPIRES = "Expires"

        private const val TAG_AD_SYSTEM = "AdSystem"
        private const val TAG_SURVEY = "Survey"
        private const val TAG_EXTENSION = "Extension"
        private const val TAG_VERIFICATION = "Verification"
        private const val TAG_CATEGORY = "Category"
        private const val TAG_VIEWABLE_IMPRESSION = "ViewableImpression"
        private const val TAG_ADVERTISER = "Advertiser"
        private const val TAG_PRICING = "Pricing"
        private const val TAG_IMPRESSION = "Impression"
        private const val TAG_CREATIVE = "Creative"
    }
}
