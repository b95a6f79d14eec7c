package com.obleno.core.r

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/** The adapter a generated JSON adapter uses for one field's type. */
internal object AdapterFactory {
    fun <T> create(moshi: Moshi, type: Class<T>, fieldName: String, description: String): JsonAdapter<T> =
        moshi.adapter(type, emptySet(), fieldName)
}
