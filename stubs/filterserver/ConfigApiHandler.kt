// Stand-in for the older config API of the filter server: GET /config answers data/config/config.json
// with this server's base URL put in for "{baseUrl}"; GET /config/files/NAME answers that filter file.
package filterserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.io.File

class ConfigApiHandler(private val server: FilterServer) : HttpHandler {
    override fun handle(exchange: HttpExchange) {
        val dir = File(server.dataDir, "config")
        val path = exchange.requestURI.path.removePrefix("/config").trimEnd('/')
        val name = path.removePrefix("/files/")
        when {
            exchange.requestMethod != "GET" -> FilterServer.send(exchange, 405, "text/plain", "GET only".toByteArray())
            path.isEmpty() -> FilterServer.send(
                exchange, 200, "application/json",
                File(dir, "config.json").readText().replace("{baseUrl}", server.baseUrl).toByteArray(),
            )
            path.startsWith("/files/") && '/' !in name && File(dir, "files/$name").isFile ->
                FilterServer.send(exchange, 200, "text/plain", File(dir, "files/$name").readBytes())
            else -> FilterServer.send(exchange, 404, "text/plain", "not found".toByteArray())
        }
    }
}
