/**
 * Stand-in for RxHttp's generated RxHttp class: a request builder on OkHttp. Relative paths get
 * the default domain (Url.baseUrl), common params come from the setOnParamAssembly function.
 */
package rxhttp.wrapper.param

import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.Url
import java.io.File
import java.net.URLConnection
import okhttp3.Call
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import rxhttp.await

class RxHttp private constructor(private val param: Param) {
    private var domain: String? = null
    private var assemblyEnabled = true

    fun add(key: String, value: Any?): RxHttp = apply { param.add(key, value) }

    fun addAll(map: Map<String, *>): RxHttp = apply { map.forEach { (k, v) -> param.add(k, v) } }

    fun addFile(key: String, file: File): RxHttp = apply { param.files.add(key to file) }

    fun addFile(key: String, files: List<File>): RxHttp = apply { files.forEach { addFile(key, it) } }

    fun addHeader(key: String, value: String): RxHttp = apply { param.headers.add(key to value) }

    fun setAssemblyEnabled(enabled: Boolean): RxHttp = apply { assemblyEnabled = enabled }

    fun setDomainTouploadvideoIfAbsent(): RxHttp = apply { domain = Url.uploadVideoUrl }

    /** Builds the OkHttp call: full url, common params (unless disabled), then query or body. */
    internal fun newCall(): Call {
        var p = param.copy(url = fullUrl(param.url, domain ?: Url.baseUrl))
        val assembly = onParamAssembly
        if (assemblyEnabled && assembly != null) p = assembly(p)
        val builder = Request.Builder()
        p.headers.forEach { (k, v) -> builder.addHeader(k, v) }
        if (p.method.isGet()) {
            val url = p.url.toHttpUrl().newBuilder()
            p.params.forEach { (k, v) -> url.addQueryParameter(k, v) }
            builder.url(url.build()).get()
        } else if (p.files.isEmpty()) {
            val body = FormBody.Builder()
            p.params.forEach { (k, v) -> body.add(k, v) }
            builder.url(p.url).post(body.build())
        } else {
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            p.params.forEach { (k, v) -> body.addFormDataPart(k, v) }
            p.files.forEach { (k, f) ->
                val type = (URLConnection.guessContentTypeFromName(f.name) ?: "application/octet-stream")
                body.addFormDataPart(k, f.name, f.asRequestBody(type.toMediaTypeOrNull()))
            }
            builder.url(p.url).post(body.build())
        }
        return (client ?: OkHttpClient().also { client = it }).newCall(builder.build())
    }

    companion object {
        private var client: OkHttpClient? = null
        private var onParamAssembly: ((Param) -> Param)? = null

        @JvmStatic
        fun init(okHttpClient: OkHttpClient, debug: Boolean) {
            // The debug flag is ignored in this stub, while in the library it turns on request
            // logging.
            client = okHttpClient
        }

        @JvmStatic
        fun setOnParamAssembly(assembly: ((Param) -> Param)?) {
            onParamAssembly = assembly
        }

        @JvmStatic
        fun get(url: String): RxHttp = RxHttp(Param(url, Method.GET))

        @JvmStatic
        fun postForm(url: String): RxHttp = RxHttp(Param(url, Method.POST))

        private fun fullUrl(url: String, domain: String): String =
            if (url.startsWith("http://") || url.startsWith("https://")) url
            else domain.trimEnd('/') + "/" + url.trimStart('/')
    }
}

/** Sends the request and parses the reply with the project's ResponseParser<T>. */
suspend inline fun <reified T> RxHttp.awaitResponse(): T = await(object : ResponseParser<T>() {})
