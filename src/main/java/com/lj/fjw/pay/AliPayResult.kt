package com.lj.fjw.pay

/**
 * The result map of an Alipay payment: resultStatus ("9000" is paid), result and memo.
 */
class AliPayResult(rawResult: Map<String, String>?) {
    /**
     * A missing map or key reads as "", never null.
     */
    val resultStatus: String = rawResult?.get("resultStatus") ?: ""
    val result: String = rawResult?.get("result") ?: ""
    val memo: String = rawResult?.get("memo") ?: ""

    override fun toString(): String {
        return "resultStatus={$resultStatus};memo={$memo};result={$result}"
    }
}
