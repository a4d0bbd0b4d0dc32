/*
 * Turns the user info response into UserInfoRE, which is used to prefill the form.
 */
package com.lj.fjw.user.mine

import com.lj.fjw.http.ResponseParser

class UserInfoResponseParser:ResponseParser<UserInfoRE>()
