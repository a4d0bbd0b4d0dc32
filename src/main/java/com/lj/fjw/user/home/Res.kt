/*
 * Carries a single opinion string, which is empty unless one is given.
 */
package com.lj.fjw.user.home

data class Res(
    var opinion: String = ""
)
