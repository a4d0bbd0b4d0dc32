/** Stand-in for RxHttp's Param: the parts of one request (url, method, params, files, headers). */
package rxhttp.wrapper.param

import java.io.File

class Param(val url: String, val method: Method) {
    internal val params = mutableListOf<Pair<String, String>>()
    internal val files = mutableListOf<Pair<String, File>>()
    internal val headers = mutableListOf<Pair<String, String>>()

    /** A null value is left out; anything else is sent as its toString(). */
    fun add(key: String, value: Any?): Param {
        if (value != null) params.add(key to value.toString())
        return this
    }

    internal fun copy(url: String = this.url): Param = Param(url, method).also {
        it.params.addAll(params)
        it.files.addAll(files)
        it.headers.addAll(headers)
    }
}
