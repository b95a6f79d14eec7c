/*
 * Copies an HTTP resource into a local file for a DownloadWorker and reports progress through the
 * worker's setProgress, using the keys total, fileLength and status. Bytes pass from the
 * connection through a 4 KB buffer into the output file, which is overwritten. Progress is
 * published at the start, about every 100 KB, on stop, and at the end. Any exception while
 * connecting or copying is logged and turned into Result.failure.
 */
package com.obleno.core.adbreak

import androidx.work.Data
import androidx.work.ListenableWorker.Result
import com.ad.core.podcast.internal.DownloadWorker
import com.obleno.common.log.AdLogger
import com.obleno.common.log.LogType
import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

internal suspend fun downloadPodcast(url: String, worker: DownloadWorker, output: String): Result {
    // A malformed URL is not handled here and reaches the caller
    val podcastUrl = URL(url)
    return try {
        val connection = podcastUrl.openConnection() as HttpURLConnection
        connection.connect()
        // contentLength is -1 when the server sends no length, so fileLength is -1 in every report
        // then.
        val fileLength = connection.contentLength.toLong()
        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
            Result.failure()
        } else {
            BufferedInputStream(connection.inputStream).use { input ->
                FileOutputStream(output, false).use { out ->
                    var total: Long = 0
                    var totalAdd: Long = 0
                    val delta: Long = 100L * 1024
                    var status = "success"
                    val data = ByteArray(4096)

                    worker.setProgress(Data.Builder().put("total", 0).put("fileLength", fileLength).put("status", status).build())

                    var count: Int
                    while (input.read(data, 0, data.size).also { count = it } != -1) {
                        total += count
                        totalAdd += count

                        out.write(data, 0, count)

                        if (!worker.isStopped) {
                            // totalAdd keeps its overshoot, so reports stay about 100 KB apart: 25
                            // full reads make 102400 bytes, which triggers a report and leaves 0.
                            if (totalAdd >= delta) {
                                totalAdd -= delta
                                worker.setProgress(Data.Builder().put("total", total).put("fileLength", fileLength).put("status", status).build())
                            }
                        } else {
                            // When the worker is stopped, the bytes copied so far are reported
                            // with status cancel and copying ends.
                            status = "cancel"
                            worker.setProgress(Data.Builder().put("total", total).put("fileLength", fileLength).put("status", status).build())
                            break
                        }
                    }
                    out.flush()
                }
            }

            // This report sets total to fileLength, not to the number of bytes read.
            worker.setProgress(Data.Builder().put("total", fileLength).put("fileLength", fileLength).put("status", "finish").build())
            connection.disconnect()
            Result.success()
        }
    } catch (e: IOException) {
        AdLogger.log(LogType.e, "DownloadWorker", "i/o exception downloading podcast $e")
        Result.failure()
    } catch (e: Exception) {
        AdLogger.log(LogType.e, "DownloadWorker", "exception downloading podcast $e")
        Result.failure()
    }
}
