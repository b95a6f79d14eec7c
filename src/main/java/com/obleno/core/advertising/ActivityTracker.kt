/*
 * Keeps AdSDK.currentActivity pointing at the most recently resumed activity by listening to
 * application lifecycle callbacks, and ignores every other lifecycle event.
 */
package com.obleno.core.advertising

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.ad.core.AdSDK

import java.lang.ref.WeakReference

internal class ActivityTracker : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {
        // A weak reference lets the activity be garbage-collected, because this class never clears
        // the field on pause or destroy.
        AdSDK.currentActivity = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
