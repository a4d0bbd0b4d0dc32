/*
 * Holds one AboutMessage under the about field, with no default.
 */
package com.lj.fjw.user.mine.message

data class MessageAbout(val about: AboutMessage)
