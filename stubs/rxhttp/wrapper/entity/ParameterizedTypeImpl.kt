/** Stand-in for RxHttp's ParameterizedTypeImpl: builds a generic Type such as Response<String>. */
package rxhttp.wrapper.entity

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object ParameterizedTypeImpl {
    fun get(rawType: Type, vararg actualTypeArguments: Type): Type =
        TypeToken.getParameterized(rawType, *actualTypeArguments).type
}
