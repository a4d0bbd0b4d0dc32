/** Stand-in for RxHttp's ParseException: a reply the parser refused, with the server's code and message. */
package rxhttp.wrapper.exception

import java.io.IOException
import okhttp3.Response

class ParseException(val errorCode: String, message: String?, response: Response?) : IOException(message)
