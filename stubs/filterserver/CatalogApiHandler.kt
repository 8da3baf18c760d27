// Stand-in for the filter catalog API (part of the filter server stand-in): answers from
// data/catalog (clients.json, filters.json, lists/<id>.txt), working out each list's size, rule
// counts, date and download address from its file.
package filterserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.io.File
import java.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** GET clients/{clientType}, GET filters, GET filters/{id}, POST updates, GET lists/{id}.txt. */
class CatalogApiHandler(private val dir: File) : HttpHandler {

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix(exchange.httpContext.path).trim('/').split('/')
        val answer: JsonElement? = when {
            exchange.requestMethod == "POST" && path == listOf("updates") -> updates(read(exchange.requestBody.reader().readText()))
            exchange.requestMethod != "GET" -> return FilterServer.send(exchange, 405, "text/plain", "method not allowed".toByteArray())
            path.size == 2 && path[0] == "clients" -> client(path[1], exchange)
            path == listOf("filters") -> buildJsonObject {
                put("version", catalog()["version"]!!)
                put("filters", JsonArray(filters().map { metadata(it, exchange) }))
            }
            path.size == 2 && path[0] == "filters" -> filters().find { it.id == path[1] }?.let { metadata(it, exchange) }
            path.size == 2 && path[0] == "lists" -> list(path[1].removeSuffix(".txt")).takeIf { it.isFile }?.let {
                return FilterServer.send(exchange, 200, "text/plain; charset=utf-8", it.readBytes())
            }
            else -> null
        }
        if (answer == null) FilterServer.send(exchange, 404, "text/plain", "not found".toByteArray())
        else FilterServer.send(exchange, 200, "application/json", answer.toString().toByteArray())
    }

    private fun read(text: String) = Json.parseToJsonElement(text).jsonObject

    private fun catalog() = read(File(dir, "filters.json").readText())

    private fun filters() = catalog()["filters"]!!.jsonArray.map { it.jsonObject }

    private val JsonObject.id get() = this["id"]!!.jsonPrimitive.content

    private fun list(id: String) = File(dir, "lists/$id.txt")

    /** A catalog entry with what its list file tells: date, size, address and rule counts. */
    private fun metadata(entry: JsonObject, exchange: HttpExchange): JsonObject {
        val file = list(entry.id)
        val host = exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:${exchange.localAddress.port}"
        return JsonObject(entry + mapOf(
            "lastUpdated" to JsonPrimitive(Instant.ofEpochMilli(file.lastModified()).toString()),
            "size" to JsonPrimitive(file.length()),
            "downloadUrl" to JsonPrimitive("http://$host${exchange.httpContext.path}/lists/${entry.id}.txt"),
            "tags" to (entry["tags"] ?: JsonNull),
            "stats" to stats(file.readLines()),
        ))
    }

    /** Counts the rules of an Adblock-style list; comments ("!") and headers ("[") are no rules. */
    private fun stats(lines: List<String>): JsonObject {
        val rules = lines.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("!") && !it.startsWith("[") }
        val cosmetic = rules.count { "##" in it || "#@#" in it }
        val other = rules.count { "#%#" in it || "#$#" in it }
        val network = rules.filterNot { "##" in it || "#@#" in it || "#%#" in it || "#$#" in it }
        val allow = network.count { it.startsWith("@@") }
        return buildJsonObject {
            put("totalRules", rules.size)
            put("networkRules", network.size)
            put("cosmeticRules", cosmetic)
            put("allowRules", allow)
            put("blockRules", network.size - allow)
            put("otherRules", other)
        }
    }

    /** The client's configuration: its recommended filters are the catalog's recommended ones that it supports. */
    private fun client(type: String, exchange: HttpExchange): JsonObject? {
        val clients = File(dir, "clients.json")
        val client = read(clients.readText())[type]?.jsonObject ?: return null
        val recommended = filters().filter { entry ->
            entry["recommended"]!!.jsonPrimitive.content == "true" &&
                entry["compatibleClients"]!!.jsonArray.any { it.jsonPrimitive.content == type }
        }
        return JsonObject(client + mapOf(
            "clientId" to JsonPrimitive(type),
            "lastUpdated" to JsonPrimitive(Instant.ofEpochMilli(clients.lastModified()).toString()),
            "recommendedFilters" to JsonArray(recommended.map { metadata(it, exchange) }),
            "bundles" to (client["bundles"] ?: JsonNull),
        ))
    }

    /** The installed filters whose catalog version differs from the installed one. */
    private fun updates(request: JsonObject): JsonObject {
        val versions = filters().associate { it.id to it["version"]!!.jsonPrimitive.content }
        val updates = request["installedFilters"]!!.jsonArray.map { it.jsonObject }.filter { installed ->
            versions[installed.id]?.let { it != installed["version"]!!.jsonPrimitive.content } == true
        }
        return buildJsonObject { put("updates", JsonArray(updates.map { buildJsonObject { put("id", it.id) } })) }
    }
}
