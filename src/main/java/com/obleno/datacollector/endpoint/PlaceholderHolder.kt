package com.obleno.datacollector.endpoint

/**
 * Empty internal class with no members.
 */
internal class PlaceholderHolder
