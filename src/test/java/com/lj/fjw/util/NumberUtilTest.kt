package com.lj.fjw.util

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NumberUtilTest {
    @Test
    fun positiveNumbers() {
        println(RuntimeEnvironment.getApplication().getString(com.lj.fjw.R.string.app_name))
        assertTrue(NumberUtil.isPositiveNumber("12"))
        assertTrue(NumberUtil.isPositiveNumber("0.05"))
        assertFalse(NumberUtil.isPositiveNumber("0"))
        assertTrue(NumberUtil.isNumType("-12", NumberUtil.NumType.IntNumber))
        assertFalse(NumberUtil.isNumType("007", NumberUtil.NumType.IntNumber))
    }
}
