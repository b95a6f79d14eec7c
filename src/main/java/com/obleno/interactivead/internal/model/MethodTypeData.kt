package com.obleno.interactivead.internal.model

/**
 * How an interactive ad is answered, with the parameters of its detector.
 */
data class MethodTypeData(val params: Any? = null)
