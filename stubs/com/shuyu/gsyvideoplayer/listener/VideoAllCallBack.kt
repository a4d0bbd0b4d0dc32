/** Stand-in for GSYVideoPlayer's player event callback (native player): the app only clears it. */
package com.shuyu.gsyvideoplayer.listener

/**
 * Empty here; GSYVideoPlayer's declares the event methods.
 */
interface VideoAllCallBack
