/*
 * Looks up the device's advertising ID once, on an IO thread, when the provider is constructed,
 * and reports it through the AliasProvider base under the "aaid" tag. The lookup runs
 * asynchronously, so the alias stays unset until it finishes. If limit ad tracking is on, the
 * alias is cleared instead of set.
 */
package com.welredor.android.aaid

import android.content.Context

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.welredor.android.identity.AliasProvider

import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.io.IOException

/**
 * Provides Google's AAID as an [AliasProvider].
 *
 * The alias is cleared when limit ad tracking is enabled.
 */
class AaidAliasProvider(private val context: Context) : AliasProvider(TAG) {

    init {
        Single.fromCallable {
            // getAdvertisingIdInfo blocks, so it runs inside fromCallable with
            // subscribeOn(Schedulers.io()) to keep it off the constructing thread.
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    when (it) {
                        is IOException, is GooglePlayServicesNotAvailableException, is GooglePlayServicesRepairableException -> {
                            // Expected failures; these are not reported.
                        }
                        else -> reportError(it)
                    }
                },
                onSuccess = {
                    if (it.isLimitAdTrackingEnabled) {
                        // Limit ad tracking takes priority, so no ID is published even when one is
                        // returned.
                        clearAlias()
                    } else {
                        setAlias(it.id)
                    }
                }
            )
    }

    companion object {
        /**
         * Passed to the AliasProvider constructor as this provider's tag.
         */
        private const val TAG = "aaid"
    }
}
