/*
 * Sets a list element only when the index is in range, and otherwise does nothing.
 */
package com.obleno.common.extension

fun <T> MutableList<T>.safeSetValue(index: Int, element: T){
    if(index < 0 || index > this.lastIndex)
        return
    this[index] = element
}
