/** Stand-in for RxHttp's HttpStatusCodeException: the server answered with a non-2xx status. */
package rxhttp.wrapper.exception

import java.io.IOException
import okhttp3.Response

class HttpStatusCodeException(response: Response) :
    IOException("${response.code} ${response.message} ${response.request.url}") {
    val statusCode: String = response.code.toString()
}
