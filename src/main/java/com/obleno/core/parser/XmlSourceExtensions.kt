package com.obleno.core.parser

import com.obleno.core.vast.VastParserEventListener

internal fun String.obtainXmlString(startColumn: Int?, endColumn: Int): String? =
    VastParserEventListener.obtainXmlString(this, startColumn, endColumn)
