/*
 * Envelope of a server reply: status code, message and payload, with the payload mutable so it can
 * be replaced after reading.
 */
package com.lj.fjw.http

data class Response<T>(val code: Int, val msg: String, var data: T)
