package com.welredor.android.engine

import io.reactivex.Observable

/** The query definitions' text as loaded, for error reports. */
interface ScriptProvider {
    val script: Observable<String>
}
