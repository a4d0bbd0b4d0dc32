/*
 * Carries either a successful location payload or an error message from positioning.
 */
package com.lj.fjw.util

/**
 * 定位结果
 */
sealed class LocationResult<out T : Any> {
    data class Success<T : Any>(val data: T) : LocationResult<T>()
    data class Error(val msg: String) : LocationResult<Nothing>()
}
