/*
 * Holds request path constants for the home screen API.
 */
package com.lj.fjw.user.home

object ApiMain {

    // 首页
    const val mainIndex= "home/index/index"

}
