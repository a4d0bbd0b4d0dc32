/*
 * Lists two kinds, Housing and Rent, as plain enum constants.
 */
package com.lj.fjw.merchant.mine

enum class PostType {
    Housing, Rent
}
