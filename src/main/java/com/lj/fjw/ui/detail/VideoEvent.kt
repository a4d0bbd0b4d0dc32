/*
 * Pairs a cover picture source with a video source, each empty by default.
 */
package com.lj.fjw.ui.detail

data class VideoEvent(var pictures: String = "", var video: String = "")
