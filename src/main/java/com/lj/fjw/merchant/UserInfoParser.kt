/*
 * Gives getData a ResponseParser typed to UserInfoRE for awaiting user info.
 */
package com.lj.fjw.merchant

import com.lj.fjw.http.ResponseParser
import com.lj.fjw.user.mine.UserInfoRE

class UserInfoParser : ResponseParser<UserInfoRE>()
