package com.obleno.core.vast

object VastParserEventListenerCompanion {
    /**
     * The raw XML of one element, cut from the single-line source between its start tag (whose
     * end column is startColumn) and its end tag (ending at endColumn); null without a start.
     */
    fun obtainXmlString(xmlSource: String?, startColumn: Int?, endColumn: Int): String? {
        if (xmlSource == null || startColumn == null) return null
        val from = xmlSource.lastIndexOf('<', startColumn - 2)
        val to = minOf(endColumn - 1, xmlSource.length)
        return if (from < 0 || to < from) null else xmlSource.substring(from, to)
    }
}
