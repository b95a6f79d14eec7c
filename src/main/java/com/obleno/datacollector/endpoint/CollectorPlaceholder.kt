/*
 * Declares an internal class that has no members and no behavior.
 */
package com.obleno.datacollector.endpoint

internal class CollectorPlaceholder
