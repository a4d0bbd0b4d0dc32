/** Stand-in for RxHttp's coroutine extensions (await, toParser, timeout) on OkHttp. */
package rxhttp

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.Parser

/**
 * Sends the request off the main thread; cancelling the coroutine cancels the call. A non-2xx
 * status throws HttpStatusCodeException, otherwise the parser's result is returned.
 */
suspend fun <T> RxHttp.await(parser: Parser<T>): T = withContext(Dispatchers.IO) {
    val call = newCall()
    val response = suspendCancellableCoroutine<Response> { cont ->
        cont.invokeOnCancellation { call.cancel() }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)

            override fun onResponse(call: Call, response: Response) =
                cont.resume(response) { response.close() }
        })
    }
    response.use {
        if (!it.isSuccessful) throw HttpStatusCodeException(it)
        parser.onParse(it)
    }
}

fun <T> RxHttp.toParser(parser: Parser<T>): Await<T> = Await(this, parser, 0)

/** Bounds the whole call to [timeoutMillis]; running over throws TimeoutCancellationException. */
fun <T> Await<T>.timeout(timeoutMillis: Long): Await<T> = Await(rxHttp, parser, timeoutMillis)

class Await<T>(internal val rxHttp: RxHttp, internal val parser: Parser<T>, private val timeoutMillis: Long) {
    suspend fun await(): T =
        if (timeoutMillis > 0) withTimeout(timeoutMillis) { rxHttp.await(parser) } else rxHttp.await(parser)
}
