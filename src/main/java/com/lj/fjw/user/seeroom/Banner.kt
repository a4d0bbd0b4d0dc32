/*
 * One banner page: icon is the image address loaded for display.
 */
package com.lj.fjw.user.seeroom

data class Banner(
    var icon: String = "",
    var url: String = ""
)
