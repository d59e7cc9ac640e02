// Stands in for the remote JSON/media hosts (top apps, fonts, asset libraries): a small static file
// server (JDK com.sun.net.httpserver) serving stubs/server/files/ on a free port of 127.0.0.1.
package server

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

object FileServer {
    private var http: HttpServer? = null

    /** Base address ending with "/" (e.g. http://127.0.0.1:PORT/), empty while stopped. */
    var url = ""
        private set

    fun start(root: File = File("stubs/server/files").absoluteFile): String {
        if (http != null) return url
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val file = File(root, exchange.requestURI.path.removePrefix("/"))
            if (file.isFile) {
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
            } else {
                exchange.sendResponseHeaders(404, -1)
            }
            exchange.close()
        }
        server.start()
        http = server
        url = "http://127.0.0.1:${server.address.port}/"
        return url
    }

    fun stop() {
        http?.stop(0)
        http = null
        url = ""
    }
}
