/*
 * Lists three states, NEW, DETAIL and MODIFY, carrying no extra data.
 */
package com.lj.fjw.merchant.mine

enum class PostStatus {
    NEW, DETAIL, MODIFY
}
