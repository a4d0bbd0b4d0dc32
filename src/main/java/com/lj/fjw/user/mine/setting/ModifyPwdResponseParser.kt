/*
 * Declares the parser used to await the password-change reply as a String.
 */
package com.lj.fjw.user.mine.setting

import com.lj.fjw.http.ResponseParser

class ModifyPwdResponseParser : ResponseParser<String>()
