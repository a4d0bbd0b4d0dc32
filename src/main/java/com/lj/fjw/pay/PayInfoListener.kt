/*
 * Callback contract for reporting a completed payment with its type and tag.
 */
package com.lj.fjw.pay

/**
 *Describe: 支付回调接口
 */
interface PayInfoListener {
    fun paySuccess(type: PayType, tag: String)
}
