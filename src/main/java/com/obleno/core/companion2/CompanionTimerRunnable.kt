package com.obleno.core.companion2

/**
 * The companion display timer: every half second each registered companion model takes the
 * manager's current ad and checks its visibility. It stops running while no model is registered;
 * registering one posts it again.
 */
internal class CompanionTimerRunnable(private val companionManager: CompanionManager) : Runnable {
    override fun run() {
        if (!companionManager.isTimerScheduled.get()) return
        if (!companionManager.hasValidListeners()) {
            companionManager.isTimerRunning.set(false)
            return
        }
        companionManager.isTimerRunning.set(true)
        for (weakCompanionModel in companionManager.companionModelList.toList()) {
            weakCompanionModel.get()?.let {
                it.checkForNewData()
                it.checkVisibility()
            }
        }
        companionManager.mainHandler.postDelayed(this, 500L)
    }
}
