// Stand-in for the app's news server, which can't be had here: it answers the app's list and
// article requests from the JSON object it is given (see stubs/news.json for its shape).
package com.lorrolin.chelseanews247

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

class NewsServer(private val data: JSONObject) {
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)

    /** Every request's URI, in the order they came. */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    /** Starts the server and points the JVM's HTTP proxy, so every host the app names, at it. */
    fun start(): NewsServer {
        server.createContext("/") { answer(it) }
        server.start()
        System.setProperty("http.proxyHost", "localhost")
        System.setProperty("http.proxyPort", server.address.port.toString())
        return this
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val query = (uri.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        requests.add(uri.toString())
        val body = when {
            uri.path.endsWith("/ReadApi.aspx") -> items().firstOrNull { it.getLong("i") == query["Id"]?.toLongOrNull() }
                ?.optString("html")
            (uri.path == "/" || uri.path.isEmpty()) && query["apptintuc"] == "1" -> list(query)
            else -> null
        }
        val bytes = (body ?: "").toByteArray()
        exchange.sendResponseHeaders(if (body == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun items(): List<JSONObject> {
        val arr = data.optJSONArray("items") ?: JSONArray()
        return (0 until arr.length()).map { arr.getJSONObject(it) }.sortedByDescending { it.getLong("i") }
    }

    private fun list(query: Map<String, String>): String {
        val id = query["Id"]?.toLongOrNull() ?: 0
        val page = items().filter { id == 0L || it.getLong("i") < id }
            .filter { query["IsTop"] != "1" || it.optBoolean("top") }
            .filter { query["type"] != "v6newscc" || it.optString("cate") == query["CateCon"] }
            .take(10)
        val table = JSONArray()
        for (item in page) {
            val row = JSONObject()
            for (key in listOf("i", "t", "m", "l", "d", "c")) row.put(key, item.get(key))
            table.put(row)
        }
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        val jo = JSONObject().put("Table", table).put("Table1", JSONArray().put(JSONObject().put("Column1", now)))
        if (id == 0L) {
            data.optJSONArray("more")?.let { jo.put("Table2", it) }
            data.optJSONObject("update")?.let {
                val update = JSONObject(it.toString()).put("ScriptCont", it.getJSONObject("ScriptCont").toString())
                jo.put("Table3", JSONArray().put(update))
            }
            data.optJSONArray("cates")?.let { jo.put("Table4", JSONArray().put(JSONObject().put("CateCon", it.toString()))) }
        }
        return jo.toString()
    }
}
