/*
 * Groups relative request paths as compile-time string constants, referenced by name such as
 * Api.modifyPhone.
 */
package com.lj.fjw.base

object Api {
    const val modifyPhone = "userb/index/phone"
    const val uploadAvatar = "userb/index/updat"
    const val uploadImgs = "user/login/updab"
    const val upVideo = "user/login/updaspa"

    /*上传视频*/
    const val upJavaVideo = "file/upload"

    const val postRoom = "userb/pro/houseBidsPush"//	求购房间
    const val postRent = "userb/pro/houseBidszf"//	求租房间
}
