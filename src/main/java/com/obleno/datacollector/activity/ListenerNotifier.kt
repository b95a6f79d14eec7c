package com.obleno.datacollector.activity

/** Tells one listener, when it is still there, that the transition updates changed. */
internal object ListenerNotifier {
    fun notifyListener(listener: ActivityListener?) {
        listener?.onActivityTransitionsUpdated()
    }
}
