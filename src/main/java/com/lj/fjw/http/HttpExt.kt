/*
 * Turns any Throwable from a request into an integer code and a user-facing message, so callers
 * can report failures in one consistent way.
 */
package com.lj.fjw.http

import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.TimeoutCancellationException
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.exception.ParseException

/**
 * Only HttpStatusCodeException and ParseException carry a code, and both hold it as a string. Any
 * other throwable, or a code string that is not a plain integer, yields -1.
 */
val Throwable.code: Int
    get() {
        return try {
            Integer.parseInt(
                when (this) {
                    is HttpStatusCodeException -> statusCode
                    is ParseException -> errorCode
                    else -> "-1"
                }
            )
        } catch (e: Exception) {
            -1
        }
    }

val Throwable.msg: String
    get() {
        // Branches are tried in order. A ParseException without a message falls back to its
        // errorCode string.
        return when (this) {
            is UnknownHostException -> "当前无网络，请检查你的网络设置"
            is SocketTimeoutException, is TimeoutException, is TimeoutCancellationException -> "连接超时,请稍后再试"
            is ConnectException -> "网络不给力，请稍候重试！"
            is HttpStatusCodeException -> "服务器异常"
            is JsonSyntaxException -> "数据解析失败,请检查数据是否正确"
            is ParseException -> this.message ?: this.errorCode
            else -> "请求失败，请稍后再试"
        }
    }
