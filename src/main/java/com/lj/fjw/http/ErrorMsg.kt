@file:JvmName("ErrorMsg")

package com.lj.fjw.http

/**
 * The user-facing text of [msg], under the getMsg name that callers use, as an extension and as
 * a plain function.
 */
fun Throwable.getMsg(): String = msg

/**
 * Both functions would compile to getMsg(Throwable); Java calls this one getMsgOf.
 */
@JvmName("getMsgOf")
fun getMsg(t: Throwable): String = t.msg
