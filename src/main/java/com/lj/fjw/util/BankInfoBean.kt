package com.lj.fjw.util

/**
 * The issuing bank and card type of a bank card number, from its first six digits (BIN).
 * An unknown BIN leaves both empty, for the user to choose.
 */
class BankInfoBean(cardNumber: String) {

    val bankName: String
    val cardType: String

    init {
        // Only the first six digits are looked up, so a number under six digits matches no entry.
        val bin = BINS[cardNumber.take(6)]
        bankName = bin?.first ?: ""
        cardType = bin?.second ?: ""
    }

    companion object {
        /**
         * Keys must be exactly six digits to be found.
         */
        private val BINS = mapOf(
            "622202" to ("中国工商银行" to "储蓄卡"),
            "622700" to ("中国建设银行" to "储蓄卡"),
            "621700" to ("中国建设银行" to "储蓄卡"),
            "622848" to ("中国农业银行" to "储蓄卡"),
            "622588" to ("招商银行" to "储蓄卡"),
            "622575" to ("招商银行" to "信用卡"),
            "621661" to ("中国银行" to "储蓄卡"),
            "622262" to ("交通银行" to "储蓄卡")
        )
    }
}
