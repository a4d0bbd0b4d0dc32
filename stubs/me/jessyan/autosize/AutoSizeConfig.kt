/** Stand-in for AndroidAutoSize's AutoSizeConfig (not served): the one setting the app changes. */
package me.jessyan.autosize

class AutoSizeConfig private constructor() {

    /** When true, text follows the design width only and ignores the system font scale. */
    var isExcludeFontScale: Boolean = false

    companion object {
        private val instance = AutoSizeConfig()

        @JvmStatic
        fun getInstance(): AutoSizeConfig = instance
    }
}
