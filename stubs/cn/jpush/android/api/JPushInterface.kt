/** Stand-in for JPush (push service, not served): init and alias calls that send nothing. */
package cn.jpush.android.api

import android.content.Context

object JPushInterface {

    @JvmStatic
    fun init(context: Context) {
    }

    @JvmStatic
    fun setAlias(context: Context?, sequence: Int, alias: String) {
    }

    @JvmStatic
    fun deleteAlias(context: Context?, sequence: Int) {
    }
}
