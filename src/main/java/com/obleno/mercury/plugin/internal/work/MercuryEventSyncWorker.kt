package com.obleno.mercury.plugin.internal.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.obleno.mercury.services.ServiceContainer
import com.obleno.mercury.upload.PendingEventUploader
import kotlinx.coroutines.runBlocking

/** Uploads the stored events to the URL given in its input data ([KEY_URL]). */
internal class MercuryEventSyncWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val url = inputData.getString(KEY_URL) ?: return Result.failure()
        val services = ServiceContainer(applicationContext)
        return try {
            runBlocking { PendingEventUploader(this@MercuryEventSyncWorker, url, services).upload() }
        } finally {
            if (services.database.isInitialized()) services.database.value.close()
        }
    }

    companion object {
        const val KEY_URL = "url"
    }
}
