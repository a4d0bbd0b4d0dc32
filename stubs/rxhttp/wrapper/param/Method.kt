/** Stand-in for RxHttp's request method type, as seen by the param assembly function. */
package rxhttp.wrapper.param

enum class Method {
    /**
     * Only GET and POST here; the library's Method also has HEAD, PUT, PATCH and DELETE.
     */
    GET, POST;

    fun isGet(): Boolean = this == GET

    fun isPost(): Boolean = this == POST
}
