package com.obleno.core.vast

/** What a VastParserEventListener is told: its own start tag, a tag inside it, text, an end tag. */
enum class XmlEventType {
    START_TAG_EVENT,
    NEXT_TAG_EVENT,
    TEXT_TAG_EVENT,
    END_TAG_EVENT
}
