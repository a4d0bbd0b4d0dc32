/*
 * Holds the verification lookup response; res defaults to an empty Res.
 */
package com.lj.fjw.user.home

data class VerifyBean(var res: Res = Res())
