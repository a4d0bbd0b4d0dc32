/** Stand-in for RxHttp's AbstractParser: a Parser that knows its target type and reads bodies with Gson. */
package rxhttp.wrapper.parse

import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Response
import rxhttp.wrapper.utils.GsonUtil

abstract class AbstractParser<T> : Parser<T> {
    @JvmField
    protected val mType: Type

    /** Takes T from the subclass's generic superclass, e.g. `object : ResponseParser<List<String>>() {}`. */
    protected constructor() {
        val superclass = javaClass.genericSuperclass
        mType = (superclass as? ParameterizedType)?.actualTypeArguments?.get(0)
            ?: throw IllegalStateException("$superclass has no type argument")
    }

    constructor(type: Type) {
        mType = type
    }

    /** Reads the whole body as JSON of the given type. */
    @Throws(IOException::class)
    protected fun <R> convert(response: Response, type: Type): R {
        // Status goes unchecked here; RxHttp's convert throws on a non-2xx response.
        val body = response.body?.string()
        return GsonUtil.getObject<R>(body, type) ?: throw IOException("Empty response body")
    }
}
