/*
 * Holds the request paths and page URLs used by the user side as string constants. Most are
 * relative paths with no scheme or host. shop, shopCart and shopOrder are full web addresses.
 * updateApp is the only value already joined to Url.baseUrl, and UserMainActivity adds a query to
 * it before the update check.
 */
package com.lj.fjw.user

import com.lj.fjw.http.Url

object ApiUser {
    const val userFangQuan = "user/message/index"
    const val nearRoom = "home/pro/indexfj"
    const val rentRoom = "home/pro/indexz"
    /**
     * The only relative path here that starts with a slash.
     */
    const val userMessage = "/user/message/account"
    const val xtMessage = "home/about/xt"
    const val newMessage = "home/about/index"
    const val message = "home/about/xx"
    /**
     * Absolute URLs, unlike the relative paths around them, so they are not meant to be joined to
     * a base URL.
     */
    const val shop = "http://shop.example/#/"

    const val addBankCard = "userb/index/addcrad"
    const val bankList = "userb/index/crad"

    const val shopCart = "http://shop.example/#/cart"
    const val shopOrder = "http://shop.example/#/order"

    const val userInfo = "userb/index/index"
    const val roomOrder = "user/pro/index"
    const val roomOrderDetail = "user/pro/detail"

    const val fqpay = "user/pro/pay"
    const val pay = "home/pro/pay"

    const val myCollect = "user/pespoke/index"
    const val collect = "home/pro/follow"
    const val removeCollect = "user/pespoke/remove"

    /**
     * Cannot be const because Url.baseUrl is not a compile-time constant. The value is read once,
     * when ApiUser is first initialized, and the private setter keeps it read-only from outside.
     */
    var updateApp = Url.baseUrl + "home/about/zxxt"
        private set

    const val deleteBankCard = "userb/index/delcrad"

    const val seeRoom = "home/pro/index"
    const val detail = "home/pro/detail"
    const val withDraw = "user/account/withdraw"

    const val shareCode = "user/share/index"

    const val renzhen = "user/renzhen/add"

    const val recharge = "user/account/recharge"

    const val renzenshow = "user/renzhen/index"

    const val fj = "user/index/fj"

    const val signin = "home/index/signin"

    const val newMoreRoom = "home/pro/indexxf"

    const val modifyPwd = "userb/index/profile"
    const val modifyUserInfo = "userb/index/upuser"
    const val finBackPwd = "user/login/findpass"
}
