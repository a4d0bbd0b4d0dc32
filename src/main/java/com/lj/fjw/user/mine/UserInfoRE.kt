/*
 * Pairs a user and its detail record with a count; both records have no default and must be
 * supplied.
 */
package com.lj.fjw.user.mine

import com.lj.fjw.loginregister.User
import com.lj.fjw.loginregister.UserDetail

data class UserInfoRE(
    var rcount: Int = 0,
    var user: User,
    var userdetail: UserDetail
)
