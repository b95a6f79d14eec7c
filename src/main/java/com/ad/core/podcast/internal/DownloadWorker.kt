package com.ad.core.podcast.internal

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.obleno.core.adbreak.downloadPodcast
import kotlinx.coroutines.runBlocking

/**
 * Downloads one podcast file (input "url") to a local path (input "output"), publishing its
 * progress as work progress.
 */
internal class DownloadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val url = inputData.getString("url") ?: return Result.failure()
        val output = inputData.getString("output") ?: return Result.failure()
        return runBlocking { downloadPodcast(url, this@DownloadWorker, output) }
    }

    suspend fun setProgress(data: Data) {
        setProgressAsync(data)
    }
}
