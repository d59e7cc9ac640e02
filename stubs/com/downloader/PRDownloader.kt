// Stands in for PRDownloader (com.mindorks.android:prdownloader): a real HTTP download to the
// folder/name, with progress and result callbacks on the main thread.
package com.downloader

import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

object PRDownloader {
    private val nextId = AtomicInteger(1)

    fun download(url: String, dirPath: String, fileName: String) = DownloadRequestBuilder(url, dirPath, fileName)

    internal fun newId() = nextId.getAndIncrement()
}

class DownloadRequestBuilder(private val url: String, private val dirPath: String, private val fileName: String) {
    fun build() = DownloadRequest(url, File(dirPath, fileName))
}

class DownloadRequest(private val url: String, private val file: File) {
    private var onProgressListener: OnProgressListener? = null
    private val main = Handler(Looper.getMainLooper())

    fun setOnProgressListener(listener: OnProgressListener): DownloadRequest {
        onProgressListener = listener
        return this
    }

    /**
     * Each download runs on a plain thread, with no way to pause, resume or cancel it; the real
     * library offers all three through the returned id.
     */
    fun start(listener: OnDownloadListener): Int {
        val id = PRDownloader.newId()
        Thread {
            val temp = File(file.path + ".temp")
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                if (connection.responseCode >= 400) throw java.io.IOException("HTTP ${connection.responseCode}")
                val total = connection.contentLengthLong
                file.parentFile?.mkdirs()
                var current = 0L
                connection.inputStream.use { input ->
                    temp.outputStream().use { out ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            out.write(buffer, 0, n)
                            current += n
                            val progress = Progress(current, total)
                            main.post { onProgressListener?.onProgress(progress) }
                        }
                    }
                }
                temp.renameTo(file)
                main.post { listener.onDownloadComplete() }
            } catch (e: Exception) {
                temp.delete()
                main.post { listener.onError(Error()) }
            }
        }.start()
        return id
    }
}

class Progress(@JvmField val currentBytes: Long, @JvmField val totalBytes: Long)

/**
 * Carries no details of the failure, whereas the real Error tells a server error from a connection
 * error.
 */
class Error

fun interface OnProgressListener {
    fun onProgress(progress: Progress)
}

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error?)
}
