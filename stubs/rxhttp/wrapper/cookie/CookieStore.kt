/**
 * Stand-in for RxHttp's CookieStore: an OkHttp CookieJar kept in memory, with persistent cookies
 * also saved to a file in the given directory (failures to read or write it are ignored).
 */
package rxhttp.wrapper.cookie

import java.io.File
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class CookieStore(directory: File) : CookieJar {
    private val file = File(directory, "cookies.txt")
    private val cookies = mutableListOf<Cookie>()

    init {
        runCatching {
            // One line per cookie: the url it came from, a tab, then its Set-Cookie text.
            file.readLines().forEach { line ->
                val url = line.substringBefore('\t').toHttpUrlOrNull() ?: return@forEach
                Cookie.parse(url, line.substringAfter('\t'))?.let { cookies.add(it) }
            }
        }
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        for (cookie in cookies) {
            this.cookies.removeAll { it.name == cookie.name && it.domain == cookie.domain && it.path == cookie.path }
            this.cookies.add(cookie)
        }
        save()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        if (cookies.removeAll { it.expiresAt < now }) save()
        return cookies.filter { it.matches(url) }
    }

    private fun save() {
        runCatching {
            file.parentFile?.mkdirs()
            file.writeText(cookies.filter { it.persistent }.joinToString("") { cookie ->
                val scheme = if (cookie.secure) "https" else "http"
                "$scheme://${cookie.domain}${cookie.path}\t$cookie\n"
            })
        }
    }
}
