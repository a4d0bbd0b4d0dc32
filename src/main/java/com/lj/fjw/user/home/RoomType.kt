/*
 * Declares two constants, NEAR and MORE, with ordinals 0 and 1.
 */
package com.lj.fjw.user.home

enum class RoomType{
    NEAR,
    MORE
}
