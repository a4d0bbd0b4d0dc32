@file:JvmName("UserMangerUtilsKt")

package com.lj.fjw.util

import com.tencent.mmkv.MMKV

/**
 * One shared default MMKV instance backs every stored user value in this package.
 */
val mmkv: MMKV = MMKV.defaultMMKV()
