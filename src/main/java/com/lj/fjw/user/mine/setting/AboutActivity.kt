/*
 * Shows the About screen with a toolbar titled from a string resource, filling both version rows
 * with the installed app's version name, read from the package through AppUtils.
 */
package com.lj.fjw.user.mine.setting

import android.os.Bundle
import com.allen.library.SuperTextView
import com.blankj.utilcode.util.AppUtils
import com.lj.fjw.R
import com.lj.fjw.base.ui.BaseActivity

class AboutActivity : BaseActivity(R.layout.activity_about) {
    override fun useToolbar(): Boolean = true

    override fun bindTitleRes(): Int = R.string.about_app

    override fun initView(savedInstanceState: Bundle?) {
        // The current and new version rows get the same value, so both always show the installed
        // version.
        val versionName = AppUtils.getAppVersionName()
        findViewById<SuperTextView>(R.id.stv_current_version).setRightString(versionName)
        findViewById<SuperTextView>(R.id.stv_new_version).setRightString(versionName)
    }

    override fun initListener() {
        super.initListener()
    }

}
