package com.obleno.core.adrequest

/**
 * Decides, when a phase of the ad request ends, whether the request is over.
 */
interface AdvanceCondition : () -> Boolean
