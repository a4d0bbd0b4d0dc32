/**
 * Stand-in for Alipay's PayTask (billing): no payment is made; payV2 answers "unpaid" (resultStatus
 * 6001, user cancelled) unless a test's own call set the next result with setNextResultForTest.
 */
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {

    /**
     * A fixed text here; the Alipay SDK reports its own SDK version.
     */
    val version: String
        get() = "standin-1.0"

    /** Answers the result map (resultStatus, result, memo); blocks nothing. */
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> {
        val status = nextResultStatus ?: STATUS_CANCELLED
        nextResultStatus = null
        val memo = if (status == STATUS_PAID) "" else "用户中途取消"
        return mapOf("resultStatus" to status, "result" to "", "memo" to memo)
    }

    companion object {
        private const val STATUS_PAID = "9000"
        private const val STATUS_CANCELLED = "6001"

        @Volatile
        private var nextResultStatus: String? = null

        /**
         * For tests only: the next payV2 call (only that one) answers this resultStatus, e.g.
         * "9000" for paid.
         */
        @JvmStatic
        fun setNextResultForTest(resultStatus: String) {
            nextResultStatus = resultStatus
        }
    }
}
