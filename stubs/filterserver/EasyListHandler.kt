package filterserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.io.File
import java.security.MessageDigest

/**
 * The EasyList sync API: `POST /easylist/config?did&ts&hm&brand` (body: the lists the client holds)
 * answers with every list of data/easylist/lists.json, each with the md5 and download URL of its
 * file `data/easylist/<id>.txt`; `GET /easylist/lists/<id>.txt` serves that file.
 */
class EasyListHandler(private val dir: File) : HttpHandler {

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.query.orEmpty().split('&').map { it.substringBefore('=') }
        when {
            path == "/easylist/config" && exchange.requestMethod == "POST" &&
                query.containsAll(listOf("did", "ts", "hm", "brand")) -> {
                exchange.requestBody.readBytes()
                val host = exchange.requestHeaders.getFirst("Host")
                val lists = JsonArray()
                Gson().fromJson(File(dir, "lists.json").readText(), JsonArray::class.java).forEach {
                    val list = it.asJsonObject
                    val file = File(dir, list["id"].asString + ".txt")
                    list.addProperty("md5", MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { b -> "%02x".format(b) })
                    list.addProperty("url", "http://$host/easylist/lists/${file.name}")
                    lists.add(list)
                }
                val config = JsonObject().apply { addProperty("status", 0); add("easylists", lists) }
                FilterServer.send(exchange, 200, "application/json", config.toString().toByteArray())
            }
            path.startsWith("/easylist/lists/") && File(dir, path.substringAfterLast('/')).isFile ->
                FilterServer.send(exchange, 200, "text/plain", File(dir, path.substringAfterLast('/')).readBytes())
            else -> FilterServer.send(exchange, if (path == "/easylist/config") 400 else 404, "text/plain", "bad request".toByteArray())
        }
    }
}
