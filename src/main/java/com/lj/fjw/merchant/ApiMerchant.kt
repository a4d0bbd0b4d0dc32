/*
 * Holds compile-time relative path constants under the userb prefix, split into pro routes and
 * writeoff routes.
 */
package com.lj.fjw.merchant

object ApiMerchant {


 const val  merChantPay              = "userb/pro/pay"
 const val  writeoffList             = "userb/writeoff/index"
 const val  hx                       = "userb/writeoff/hx"
 const val  hoist                    = "userb/writeoff/hoist"
 const val  roomDetail               = "userb/pro/detail"
 const val  roomList                 = "userb/pro/index"
}
