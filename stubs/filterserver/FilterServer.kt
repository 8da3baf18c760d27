// Stand-in for the filter server, which can't be had here: one small HTTP server on this machine's
// loopback address that serves the APIs the app calls (the filter catalog API, the older config API
// and the EasyList sync API) from the data files in stubs/filterserver/data.
package filterserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class FilterServer(val dataDir: File = File(System.getProperty("filterserver.data", "stubs/filterserver/data"))) {

    private var server: HttpServer? = null

    /** Ends with a slash, as Retrofit wants it. */
    val baseUrl: String
        get() = "http://127.0.0.1:${server!!.address.port}/"

    fun start(port: Int = 0): FilterServer {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange -> send(exchange, 404, "text/plain", "not found".toByteArray()) }
            createContext("/config", ConfigApiHandler(this@FilterServer))
            createContext("/easylist/", EasyListHandler(File(dataDir, "easylist")))
            createContext("/catalog", CatalogApiHandler(File(dataDir, "catalog")))
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    companion object {
        fun send(exchange: HttpExchange, status: Int, contentType: String, body: ByteArray) {
            exchange.responseHeaders.set("Content-Type", contentType)
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }

        /** Runs the server until the process ends: `FilterServer [port]`. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = FilterServer().start(args.firstOrNull()?.toInt() ?: 8089)
            println("Filter server at ${server.baseUrl}")
        }
    }
}
