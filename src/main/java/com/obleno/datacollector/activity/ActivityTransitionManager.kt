/*
 * Subscribes the app to Play services activity-recognition transitions for five activity types and
 * buffers the reported transitions until they are polled. Construction fills
 * activityTransitionList with an enter and an exit transition for each type. initialize then
 * creates the broadcast PendingIntent, checks the recognition permission, requests updates and
 * registers transitionReceiver. That receiver appends ActivityData records to activityDataList,
 * which getDataForPolling reads and trims. cleanup undoes initialize, and listeners held weakly in
 * listenerList are notified when a request or removal completes, whatever its outcome.
 */
package com.obleno.datacollector.activity

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.Context
import com.ad.core.AdSDK
import com.ad.core.utils.common.PermissionUtils
import com.obleno.common.Utils
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.datacollector.internal.model.ActivityData
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * pollingLimit caps how many of the newest records getDataForPolling returns; a negative value
 * makes takeLast throw IllegalArgumentException.
 */
internal class ActivityTransitionManager(private val pollingLimit: Int, listener: ActivityListener? = null) {

    private var pendingIntent: PendingIntent? = null
    /**
     * Filled by TransitionBroadcastReceiver and emptied by getDataForPolling and cleanup; the
     * oldest entries come first.
     */
    internal val activityDataList = arrayListOf<ActivityData>()
    /**
     * CopyOnWriteArrayList lets addListener and removeListener remove entries while iterating,
     * because forEach walks a snapshot; weak references let an otherwise unreferenced listener be
     * collected, which leaves a cleared slot behind.
     */
    internal var listenerList = CopyOnWriteArrayList<WeakReference<ActivityListener>>()
    /**
     * Fixed at construction; it chooses which permission check initialize runs.
     */
    private val isApi29OrLater = (Utils.androidSdkVersion >= 29)
    internal val activityTransitionList = arrayListOf<ActivityTransition>()
    /**
     * Registered by initialize and unregistered by cleanup; it writes into the activityDataList of
     * this instance.
     */
    internal var transitionReceiver: BroadcastReceiver = TransitionBroadcastReceiver(this)

    init {
        listener?.let { addListener(listener) }
        // Fills activityTransitionList before any request can be built from it.
        addActivityTransitions()
    }

    internal fun initialize () {
        // With no application context nothing happens at all. Otherwise an immutable broadcast
        // PendingIntent is created, with its Intent limited to this app's package, and both
        // enableActivityTransitions and disableActivityTransition require it.
        AdSDK.applicationContext?.let { context ->
            pendingIntent = PendingIntent.getBroadcast(context,
                123, Intent(TRANSITIONS_RECEIVER_ACTION).setPackage(context.packageName), PendingIntent.FLAG_IMMUTABLE)
            val permissionContext = AdSDK.applicationContext
            // On API 29 and later the runtime ACTIVITY_RECOGNITION permission is checked; below
            // that the answer comes from PermissionUtils for the Play services permission. Updates
            // are requested and the receiver registered only when the check passes.
            if (permissionContext != null && (if (isApi29OrLater) {
                    PermissionUtils.checkSelfPermission(permissionContext, "android.permission.ACTIVITY_RECOGNITION") == PackageManager.PERMISSION_GRANTED
                }
                else {
                    PermissionUtils.getPermissionStatus("com.google.android.gms.permission.ACTIVITY_RECOGNITION")
                })) {
                AdSDK.analytics?.log(AnalyticsEvent("start-motion-activity-ok", "INTEGRATION", AnalyticsCollector.Level.ERROR, emptyMap()))
                // Both callbacks notify every listener in the same way, so listeners learn that
                // the request finished but not whether it succeeded; a cleared reference passes
                // null to notifyListener.
                enableActivityTransitions({
                    listenerList.forEach { reference ->
                        ListenerNotifier.notifyListener(reference.get())
                    }
                },{
                    listenerList.forEach { reference ->
                        ListenerNotifier.notifyListener(reference.get())
                    }
                })
                // RECEIVER_NOT_EXPORTED stops other apps from delivering broadcasts to this
                // receiver; the action filter matches the Intent wrapped in pendingIntent.
                context.registerReceiver(transitionReceiver,
                    IntentFilter(TRANSITIONS_RECEIVER_ACTION), Context.RECEIVER_NOT_EXPORTED)
            }
            else {
                // Reached when the permission is missing; nothing is requested or registered.
                AdSDK.analytics?.log(
                    AnalyticsEvent("motion-activity-not-authorised", "INTEGRATION",
                    AnalyticsCollector.Level.ERROR, emptyMap()))
            }
        }
    }

    /**
     * Without a prior initialize, unregisterReceiver throws and is caught, and
     * disableActivityTransition reports failure to its callback.
     */
    fun cleanup () {
        AdSDK.applicationContext?.let {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, for example after a denied permission; the empty catch lets cleanup
                // carry on.
                it.unregisterReceiver(transitionReceiver)
            } catch (exception: Exception) {
            }
        }

        // Runs before pendingIntent is set to null below, because removal needs the same
        // PendingIntent that the request used; in the other order it would always end in the
        // failure callback.
        disableActivityTransition({
            listenerList.forEach { reference ->
                ListenerNotifier.notifyListener(reference.get())
            }
        },{
            listenerList.forEach { reference ->
                ListenerNotifier.notifyListener(reference.get())
            }
        })
        pendingIntent = null
        // Discards any records that have not been polled yet.
        activityDataList.clear()
    }
    /**
     * Only 5 activities are monitored :
     * WALKING
     * RUNNING
     * IN_VEHICLE
     * ON_BICYCLE
     * STILL
     * @param registerSuccess returns Unit()
     * @param registerFail returns Exception()
     */
    internal fun enableActivityTransitions(registerSuccess: () -> Unit, registerFail: (Exception) -> Unit) {
        val request = ActivityTransitionRequest(activityTransitionList)
        val context = AdSDK.applicationContext
        // Failures found here are reported synchronously through registerFail, while Play services
        // outcomes arrive later through the task listeners.
        if (context == null) {
            registerFail(Exception("ApplicationContext is null"))
            return
        }
        // Copied into a local so the null check smart-casts; it stays null until initialize runs
        // and becomes null again after cleanup.
        val pendingIntent = this@ActivityTransitionManager.pendingIntent
        if (pendingIntent == null) {
            registerFail(Exception("Provided pending intent is null"))
            return
        }
        val client = ActivityRecognition.getClient(context)

        // The PendingIntent identifies the subscription, so disableActivityTransition removes it
        // by passing the same object.
        client.requestActivityTransitionUpdates(request, pendingIntent).addOnSuccessListener {
            registerSuccess()
        }.addOnFailureListener {
            registerFail(it)
        }
    }

    /**
     * Mirrors enableActivityTransitions with the same two precondition failures; unregisterFail
     * receives either those exceptions or the task's failure.
     */
    internal fun disableActivityTransition(unregisterSuccess: () -> Unit, unregisterFail: (Exception) -> Unit) {
        val context = AdSDK.applicationContext
        if (context == null) {
            unregisterFail(Exception("ApplicationContext is null"))
            return
        }
        val pendingIntent = this@ActivityTransitionManager.pendingIntent
        if (pendingIntent == null) {
            unregisterFail(Exception("Provided pending intent is null"))
            return
        }
        val client = ActivityRecognition.getClient(context)

        client.removeActivityTransitionUpdates(pendingIntent).addOnSuccessListener {
            unregisterSuccess()
        }.addOnFailureListener {
            unregisterFail(it)
        }
    }

    private fun addActivityTransitions() {
        // Ten entries in all: an ENTER and an EXIT for each of the five types.
        activityTransitionList.add( ActivityTransition.Builder()
            .setActivityType(DetectedActivity.STILL)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
            .build())
        activityTransitionList.add( ActivityTransition.Builder()
            .setActivityType(DetectedActivity.STILL)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
            .build())
        activityTransitionList.add( ActivityTransition.Builder()
            .setActivityType(DetectedActivity.WALKING)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
            .build())
        activityTransitionList.add( ActivityTransition.Builder()
            .setActivityType(DetectedActivity.WALKING)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
            .build())
        activityTransitionList.add( ActivityTransition.Builder()
            .setActivityType(DetectedActivity.RUNNING)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
            .build())
        activityTransitionList.add( ActivityTransition.Builder()
            .setActivityType(DetectedActivity.RUNNING)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
            .build())
        activityTransitionList.add( ActivityTransition.Builder()
            .setActivityType(DetectedActivity.ON_BICYCLE)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
            .build())
        activityTransitionList.add( ActivityTransition.Builder()
            .setActivityType(DetectedActivity.ON_BICYCLE)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
            .build())
        activityTransitionList.add( ActivityTransition.Builder()
            .setActivityType(DetectedActivity.IN_VEHICLE)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
            .build())
        activityTransitionList.add( ActivityTransition.Builder()
            .setActivityType(DetectedActivity.IN_VEHICLE)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
            .build())
    }

    // One flag per position: STILL, RUNNING, WALKING, ON_BICYCLE, IN_VEHICLE
    internal fun getActivitiesString(activityType: Int): String {
        // Example: WALKING sets index 2 and gives "00100", while any type outside the five leaves
        // "00000".
        val activityString = StringBuilder("00000")
        when(activityType) {
            DetectedActivity.IN_VEHICLE -> activityString.setCharAt(4, '1')
            DetectedActivity.ON_BICYCLE -> activityString.setCharAt(3, '1')
            DetectedActivity.WALKING -> activityString.setCharAt(2, '1')
            DetectedActivity.RUNNING -> activityString.setCharAt(1, '1')
            DetectedActivity.STILL -> activityString.setCharAt(0, '1')
        }
        return activityString.toString()
    }

    internal fun getDataForPolling(): List<ActivityData> {
        // Example: with 5 records and pollingLimit 3, records 3 to 5 are returned; with an empty
        // list, an empty list is returned.
        val dataForPolling= activityDataList.takeLast(pollingLimit)
        // removeAll drops every entry equal to one of records 1 to 4 in that example, which leaves
        // only record 5 when the records are distinct; an empty or single-entry list is left
        // unchanged.
        activityDataList.removeAll(activityDataList.dropLast(1))
        return dataForPolling
    }

    fun addListener(listener: ActivityListener) {
        // Prunes references whose listener has been collected.
        listenerList.forEach {
            if (it.get() == null) {
                listenerList.remove(it)
            }
        }
        listenerList.forEach {
            // Compared with ==, so a listener already present is not added a second time.
            if (it.get() == listener) {
                return
            }
        }
        listenerList.add(WeakReference(listener))
    }

    fun removeListener(listener: ActivityListener) {
        listenerList.forEach {
            if (it.get() == null) {
                listenerList.remove(it)
            }
        }
        listenerList.forEach {
            // Removes every reference to the listener, not only the first one.
            if (it.get() == listener) {
                listenerList.remove(it)
            }
        }
    }

    companion object {
        /**
         * Must match the Intent action in initialize, the receiver's IntentFilter and the check in
         * TransitionBroadcastReceiver.
         */
        internal const val TRANSITIONS_RECEIVER_ACTION = "com.obleno.datacollector.TRANSITIONS_RECEIVER_ACTION"

        /**
         * Produces the transition label stored in ActivityData; any other code gives "UNKNOWN".
         */
        internal fun toTransitionType(transitionType: Int) = when(transitionType) {
            ActivityTransition.ACTIVITY_TRANSITION_ENTER -> "ENTER"
            ActivityTransition.ACTIVITY_TRANSITION_EXIT -> "EXIT"
            else -> "UNKNOWN"
        }

        /**
         * Any type other than the five monitored ones maps to "UNKNOWN".
         */
        internal fun toActivityString(activityType: Int) = when(activityType) {
            DetectedActivity.IN_VEHICLE -> "IN VEHICLE"
            DetectedActivity.ON_BICYCLE -> "ON BICYCLE"
            DetectedActivity.STILL -> "STILL"
            DetectedActivity.WALKING -> "WALKING"
            DetectedActivity.RUNNING -> "RUNNING"
            else -> "UNKNOWN"
        }
    }
}
