/*
 * A plain data holder whose fields all have defaults, so it can be built with no arguments.
 */
package com.lj.fjw.user.home

data class FqBeanItem(
    var fj: Int = 0,
    var id: Int = 0,
    var ip: String = "",
    var putTime: Int = 0,
    var sflq: Int = 0,
    var stype: Int = 0,
    var times: String = "",
    var udj: Int = 0,
    var uid: Int = 0
)
