/*
 * Turns the save response into the String that is shown as a toast.
 */
package com.lj.fjw.user.mine

import com.lj.fjw.http.ResponseParser

class SendDataResponseParser: ResponseParser<String>()
