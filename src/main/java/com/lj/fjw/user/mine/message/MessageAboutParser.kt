/*
 * Binds the generic ResponseParser to MessageAbout so that requests can await that type.
 */
package com.lj.fjw.user.mine.message

import com.lj.fjw.http.ResponseParser

class MessageAboutParser : ResponseParser<MessageAbout>()
