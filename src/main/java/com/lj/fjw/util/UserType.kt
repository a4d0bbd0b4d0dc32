/*
 * Distinguishes the two account kinds, User and Merchant.
 */
package com.lj.fjw.util

enum class UserType {
    User, Merchant
}
