/**
 * Stand-in for the app's backend (Url.baseUrl "http://api.example/" and the upload domain
 * Url.uploadVideoUrl): a small working server on the JDK's HttpServer, JSON by Gson, state in memory.
 * This file: the HTTP side (request parsing, envelope, static files) and main(). Routes: Backend.kt.
 */
package backend

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.Deflater

/** An uploaded file part of a multipart request. */
class Upload(val fileName: String, val bytes: ByteArray)

/** One request: normalised path ("user/login/index"), query + form params, file parts, headers. */
class Req(
    val method: String,
    val path: String,
    val params: Map<String, String>,
    val files: Map<String, List<Upload>>,
    private val headers: Map<String, String>
) {
    fun str(key: String): String = params[key]?.trim() ?: ""
    fun header(key: String): String = headers[key.lowercase()]?.trim() ?: ""
    fun int(key: String, default: Int): Int = str(key).toIntOrNull() ?: default
    fun need(key: String, msg: String): String = str(key).ifBlank { throw ApiError(400, msg) }
}

/** An answer in the envelope {code, msg, data}. */
class Ok(val data: Any?, val msg: String = "成功")

/** A non-JSON answer (uploaded files, generated pictures, the share page). */
class Raw(val status: Int, val type: String, val bytes: ByteArray)

/** Bad input or a missing login: answered as {code, msg, data: ""}. */
class ApiError(val code: Int, override val message: String) : RuntimeException(message)

class BackendServer private constructor(
    private val http: HttpServer,
    private val executor: ExecutorService,
    private val backend: Backend,
    val url: String
) {
    val port: Int get() = http.address.port

    /** The last SMS code the gateway stand-in "sent" to this phone (null when none is pending). */
    fun smsCode(phone: String): String? = backend.smsCode(phone)

    fun stop() {
        http.stop(0)
        executor.shutdownNow()
    }

    companion object {
        private val gson = GsonBuilder().disableHtmlEscaping().create()

        /** Starts the server on the loopback address; port 0 takes any free port. */
        @JvmStatic
        fun start(port: Int): BackendServer {
            val host = InetAddress.getLoopbackAddress()
            val http = HttpServer.create(InetSocketAddress(host, port), 0)
            val hostText = if (host is Inet6Address) "[${host.hostAddress}]" else host.hostAddress
            val url = "http://$hostText:${http.address.port}/"
            val backend = Backend(url, Files.createTempDirectory("backend-uploads").toFile())
            val executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-http").apply { isDaemon = true } }
            http.executor = executor
            http.createContext("/") { ex -> exchange(ex, backend) }
            http.start()
            return BackendServer(http, executor, backend, url)
        }

        private fun exchange(ex: HttpExchange, backend: Backend) {
            try {
                val req = readRequest(ex)
                val out = try {
                    backend.handle(req)
                } catch (e: ApiError) {
                    e
                } catch (e: Exception) {
                    e.printStackTrace()
                    ApiError(500, "服务器错误")
                }
                when (out) {
                    is Raw -> send(ex, out.status, out.type, out.bytes)
                    is ApiError -> {
                        println("backend: ${req.method} ${req.path} -> ${out.code} ${out.message}")
                        val status = if (out.code == 404) 404 else 200
                        sendJson(ex, status, mapOf("code" to out.code, "msg" to out.message, "data" to ""))
                    }
                    is Ok -> {
                        println("backend: ${req.method} ${req.path} -> 200")
                        sendJson(ex, 200, mapOf("code" to 200, "msg" to out.msg, "data" to (out.data ?: "")))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                ex.close()
            }
        }

        private fun sendJson(ex: HttpExchange, status: Int, body: Any) =
            send(ex, status, "application/json; charset=utf-8", gson.toJson(body).toByteArray(Charsets.UTF_8))

        private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
            ex.responseHeaders.set("Content-Type", type)
            ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        }

        private fun readRequest(ex: HttpExchange): Req {
            val params = LinkedHashMap<String, String>()
            val files = LinkedHashMap<String, MutableList<Upload>>()
            parseForm(ex.requestURI.rawQuery, params)
            val body = ex.requestBody.use { it.readBytes() }
            val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
            if (type.startsWith("multipart/", true)) {
                val boundary = type.substringAfter("boundary=", "").trim('"', ' ')
                if (boundary.isNotEmpty()) parseMultipart(body, boundary, params, files)
            } else if (body.isNotEmpty()) {
                parseForm(String(body, Charsets.UTF_8), params)
            }
            val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to (it.value.firstOrNull() ?: "") }
            val path = ex.requestURI.path.split('/').filter { it.isNotEmpty() }.joinToString("/")
            return Req(ex.requestMethod.uppercase(), path, params, files, headers)
        }

        private fun parseForm(text: String?, into: MutableMap<String, String>) {
            if (text.isNullOrEmpty()) return
            for (pair in text.split('&')) {
                if (pair.isEmpty()) continue
                val key = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
                into[key] = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
            }
        }

        private fun parseMultipart(
            body: ByteArray, boundary: String,
            params: MutableMap<String, String>, files: MutableMap<String, MutableList<Upload>>
        ) {
            val delim = "--$boundary".toByteArray(Charsets.ISO_8859_1)
            var pos = indexOf(body, delim, 0)
            while (pos >= 0) {
                var start = pos + delim.size
                if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
                start += 2
                val next = indexOf(body, delim, start)
                if (next < 0) break
                val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
                if (headerEnd in start until next) {
                    val head = String(body, start, headerEnd - start, Charsets.UTF_8)
                    val content = body.copyOfRange(headerEnd + 4, maxOf(headerEnd + 4, next - 2))
                    val name = Regex(";\\s*name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
                    val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                    if (fileName != null) files.getOrPut(name) { mutableListOf() }.add(Upload(fileName, content))
                    else params[name] = String(content, Charsets.UTF_8)
                }
                pos = next
            }
        }

        private fun indexOf(data: ByteArray, find: ByteArray, from: Int): Int {
            outer@ for (i in from..data.size - find.size) {
                for (j in find.indices) if (data[i + j] != find[j]) continue@outer
                return i
            }
            return -1
        }
    }
}

/** A small PNG (stripes in a colour taken from the name) for seeded pictures, banners and icons. */
fun picture(name: String, width: Int = 320, height: Int = 240): ByteArray {
    val h = name.hashCode()
    val base = intArrayOf(90 + (h and 0x7f), 90 + ((h shr 8) and 0x7f), 90 + ((h shr 16) and 0x7f))
    val raw = ByteArrayOutputStream()
    for (y in 0 until height) {
        raw.write(0)
        for (x in 0 until width) {
            val light = if (((x + y) / 24) % 2 == 0) 0 else 30
            for (c in base) raw.write(minOf(255, c + light))
        }
    }
    val deflater = Deflater(9).apply { setInput(raw.toByteArray()); finish() }
    val z = ByteArrayOutputStream()
    val buf = ByteArray(8192)
    while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf))
    val out = ByteArrayOutputStream()
    fun chunk(type: String, data: ByteArray) {
        val t = type.toByteArray(Charsets.ISO_8859_1)
        out.write(int4(data.size)); out.write(t); out.write(data)
        out.write(int4(CRC32().apply { update(t); update(data) }.value.toInt()))
    }
    out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    chunk("IHDR", int4(width) + int4(height) + byteArrayOf(8, 2, 0, 0, 0))
    chunk("IDAT", z.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}

private fun int4(v: Int) = byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte())

/** Runs the stand-in alone: `java -cp ... backend.BackendServerKt [port]` (default 8080). */
fun main(args: Array<String>) {
    val server = BackendServer.start(args.firstOrNull()?.toIntOrNull() ?: 8080)
    println("Backend stand-in running at ${server.url}")
    Thread.currentThread().join()
}
