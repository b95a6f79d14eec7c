package com.welredor.queryengine

/**
 * An object of properties, read by path (["user", "age"]).
 */
interface PropertyObject<P> {
    fun getProperty(path: List<String>): P?

    fun getProperty_(path: List<String>): P? = getProperty(path)
}
