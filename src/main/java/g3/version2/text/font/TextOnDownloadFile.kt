/*
 * Downloads a file with PRDownloader into folderSave, named nameSave plus extension, and returns
 * the download id. While it runs it reports whole-number percentage progress, then either the
 * saved path or a failure.
 */
package g3.version2.text.font

import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader

class TextOnDownloadFile {

    companion object{


        fun downloadFileFromServer(
            url: String, folderSave: String, nameSave: String, extension: String,
            onDownloadSuccess: (path: String) -> Unit,
            onDownloadProgress: (Int) -> Unit,
            onDownLoadFailure: () -> Unit
        ) : Int {
            return PRDownloader.download(url, folderSave, nameSave+extension).build()
                .setOnProgressListener {
                    // Multiplying before dividing keeps integer precision, so 512 of 2048 bytes
                    // gives 51200 / 2048 = 25.
                    onDownloadProgress(((it.currentBytes * 100) / it.totalBytes).toInt())
                }
                .start(object : OnDownloadListener {
                    // Reports the saved file's location back to the caller
                    override fun onDownloadComplete() {
                        onDownloadSuccess("$folderSave/$nameSave$extension")
                    }

                    // The Error is not forwarded, so the caller learns only that the download
                    // failed.
                    override fun onError(error: Error?) {
                        onDownLoadFailure()
                    }
                })
        }

    }
}
