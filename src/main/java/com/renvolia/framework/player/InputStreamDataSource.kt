/*
 * Exposes an Android content URI to ExoPlayer as a DataSource by opening it through the
 * ContentResolver as a file descriptor stream. open() must be called before read(): it opens the
 * stream, skips to the requested position and sets bytesRemaining. read() then caps each read to
 * that count and lowers it as bytes arrive. close() releases the stream. The constructor's
 * DataSpec only feeds getUri(); open() reads from the DataSpec passed to it.
 */
package com.renvolia.framework.player

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.TransferListener
import java.io.EOFException
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

internal class InputStreamDataSource constructor(
    private val context: Context,
    private val dataSpec: DataSpec,
) : DataSource {
    private var inputStream: InputStream? = null
    /**
     * Bytes still to deliver, or -1 (C.LENGTH_UNSET) when the length is unknown; 0 makes read()
     * report end of input.
     */
    private var bytesRemaining: Long = 0
    private var opened = false

    @Throws(IOException::class)
    override fun open(dataSpec: DataSpec): Long {
        return try {
            inputStream = convertUriToInputStream(context, dataSpec.uri)
            // skip may move fewer bytes than asked; any shortfall means the position lies past the
            // end, so it is reported as EOF.
            val skipped: Long = inputStream!!.skip(dataSpec.position)
            if (skipped < dataSpec.position) {
                throw EOFException()
            }
            if (dataSpec.length != -1L) {
                bytesRemaining = dataSpec.length
            } else {
                // With no requested length, available() serves as the estimate, and an
                // Int.MAX_VALUE answer is treated as unknown length rather than a real count.
                bytesRemaining = inputStream!!.available().toLong()
                if (bytesRemaining == Int.MAX_VALUE.toLong()) {
                    bytesRemaining = C.LENGTH_UNSET.toLong()
                }
            }
            opened = true
            bytesRemaining
        } catch (e: IOException) {
            throw IOException(e)
        }
    }

    @Throws(IOException::class)
    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        var length = readLength
        if (length == 0) {
            return 0
        } else if (bytesRemaining == 0L) {
            return C.RESULT_END_OF_INPUT
        }
        var bytesRead = 0
        try {
            // Example: with 100 bytes remaining and readLength 4096, at most 100 bytes are read;
            // with unknown length, the caller's size is used as is.
            if (bytesRemaining != -1L) {
                length = Math.min(bytesRemaining, length.toLong()).toInt()
            }
            if (inputStream != null) bytesRead = inputStream!!.read(buffer, offset, length)
        } catch (e: IOException) {
            throw IOException(e)
        }
        // When the length is known, the stream ending early is an error; when it is unknown, -1
        // simply means end of input.
        if (bytesRead == -1) {
            if (bytesRemaining != -1L) {
                throw IOException(EOFException())
            }
            return C.RESULT_END_OF_INPUT
        }
        if (bytesRemaining != -1L) {
            bytesRemaining -= bytesRead.toLong()
        }
        return bytesRead
    }

    override fun addTransferListener(transferListener: TransferListener) {
        // Transfer events are not reported by this source.
    }

    override fun getUri(): Uri? {
        return dataSpec.uri
    }

    override fun getResponseHeaders(): Map<String, List<String>> {
        return HashMap()
    }

    @Throws(IOException::class)
    override fun close() {
        try {
            inputStream?.close()
        } catch (e: IOException) {
            throw IOException(e)
        } finally {
            // The reference is cleared in finally, so a failing close still leaves the source
            // without a stream.
            inputStream = null
            if (opened) {
                opened = false
            }
        }
    }

    // Falls back to the currently held stream when the URI cannot be opened as a file.
    @Throws(FileNotFoundException::class)
    private fun convertUriToInputStream(context: Context, mediaUri: Uri): InputStream? {
        var inputStream: InputStream? = this.inputStream
        @SuppressLint("Recycle") val parcelFileDescriptor =
            context.contentResolver.openFileDescriptor(mediaUri, "r")
        if (parcelFileDescriptor != null) {
            val fileDescriptor = (parcelFileDescriptor.fileDescriptor)
            if (fileDescriptor != null) {
                try {
                    inputStream = FileInputStream(fileDescriptor)
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
        return inputStream
    }
}
