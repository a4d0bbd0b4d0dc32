/*
 * Declares two constants, Add and WithDraw, in that order.
 */
package com.lj.fjw.user.mine

enum class BankType {
    Add, WithDraw
}
