/*
 * Response body for the message list, parsed by MessageActivity.getData.
 */
package com.lj.fjw.user.mine.message

data class MessageRE(val about: List<MessageItem> = emptyList())
