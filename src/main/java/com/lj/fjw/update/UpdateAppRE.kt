/*
 * Models an update response as an integer code, a message and an UpdateAbout payload.
 */
package com.lj.fjw.update

data class UpdateAppRE(
    var code: Int,
    var msg: String,
    var data: UpdateAbout
)
