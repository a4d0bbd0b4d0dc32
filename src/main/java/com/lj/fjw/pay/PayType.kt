/*
 * Names the three ways to pay that the pay code distinguishes.
 */
package com.lj.fjw.pay

enum class PayType {
    ALIPAY,
    WEICHAT,
    BALANCE
}
