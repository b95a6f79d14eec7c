/*
 * Splits text on runs of spaces and line breaks and packs the words into lines joined by single
 * spaces. Each line is right-padded with spaces to maxLength, while a word longer than maxLength
 * stays whole and unpadded on its own line.
 */
package com.obleno.common.geocode

internal fun String.splitIntoChunks(maxLength: Int): List<String> {
    val stringBuilder = StringBuilder()
    val result = ArrayList<String>()
    var first = true
    this.split("""( |\n|\r|\n\r)+""".toRegex()).forEach{
        // Example with maxLength 5 and "ab cd ef": the line "ab cd" has length 5, and adding "ef"
        // would make 5+1+2=8, so "ab cd" is emitted and "ef" ends as "ef   ".
        if(!first && stringBuilder.length + 1 + it.length > maxLength){
            stringBuilder.append(" ".repeat( (maxLength - stringBuilder.length).coerceAtLeast(0)))
            result.add(stringBuilder.toString())
            stringBuilder.setLength(0)
            first = true
        }
        if(!first)
            stringBuilder.append(' ')
        first = false
        stringBuilder.append(it)
    }
    if(stringBuilder.isNotEmpty()){
        stringBuilder.append(" ".repeat((maxLength - stringBuilder.length).coerceAtLeast(0)))
        result.add(stringBuilder.toString())
    }
    return result.toList()
}
