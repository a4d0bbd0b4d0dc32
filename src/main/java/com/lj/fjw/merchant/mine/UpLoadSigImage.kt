package com.lj.fjw.merchant.mine

/**
 * 描述：上传图片成功后封装实体类
 */
data class UpLoadSigImage(var pic: String = "") {
}
