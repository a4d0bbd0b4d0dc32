/*
 * Tests that pin shared utility rules: the user store keeps what was saved and gates doBusiness on
 * the login flag, numbers are validated and printed without trailing zeros, and the list pager
 * returns the page to request next.
 */
package com.lj.fjw.util

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lj.fjw.AppTest
import com.lj.fjw.loginregister.User
import com.lj.fjw.loginregister.UserData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UtilRulesTest : AppTest() {

    @Test
    fun userStoreKeepsWhatWasSaved() {
        // With nothing saved, the last account reads as an empty string, not null.
        assertEquals("", UserMangerUtils.getLastUserAccount())
        UserMangerUtils.saveUserData(UserData(User(id = 3, regisnumber = "13911112222"), "auth", "key"))
        UserMangerUtils.setLoginStatus(true, 2)
        UserMangerUtils.saveLastUserAccount("13911112222")
        UserMangerUtils.saveVersionCode(5)
        assertEquals("key", UserMangerUtils.getUserData()?.ukey)
        assertEquals(3, UserMangerUtils.getUserData()?.user?.id)
        assertEquals(2, UserMangerUtils.getLoginStatus()?.loginType)
        assertEquals("13911112222", UserMangerUtils.getLastUserAccount())
        assertEquals(5, UserMangerUtils.getSavedVersionCode())
        var ran = false
        UserMangerUtils.doBusiness { ran = true }
        assertTrue(ran)
        // After the flag is set to false, doBusiness must skip its block.
        UserMangerUtils.setLoginStatus(false, 0)
        ran = false
        UserMangerUtils.doBusiness { ran = true }
        assertFalse(ran)
    }

    @Test
    fun numberRules() {
        assertTrue(NumberUtil.isPositiveNumber("12"))
        assertTrue(NumberUtil.isPositiveNumber("0.05"))
        // Zero and an integer part with a leading zero are rejected, while 0.05 passes.
        assertFalse(NumberUtil.isPositiveNumber("0"))
        assertFalse(NumberUtil.isPositiveNumber("01"))
        assertTrue(NumberUtil.isNumType("-12", NumberUtil.NumType.IntNumber))
        // "007" fails the integer check for the same leading-zero reason, while a minus sign is
        // allowed.
        assertFalse(NumberUtil.isNumType("007", NumberUtil.NumType.IntNumber))
        assertEquals("12.5", BigDecimalUtils.stringNoZeros("12.50"))
        assertEquals("3", BigDecimalUtils.double2StringNoZeros(3.0))
        assertEquals("", BigDecimalUtils.stringNoZeros(null))
    }

    @Test
    fun pagingAdvancesOnlyWhileMoreRemain() {
        val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(0) {
            override fun convert(holder: BaseViewHolder, item: String) {}
        }
        val firstPage = List(10) { "r$it" }
        // Refreshing page 1 with 10 of 25 rows returns 2. Loading page 2 appends 10 more, giving
        // 20 rows, and returns 3.
        assertEquals(2, RecycleViewUtils.refreshOrLoadMoreSuccess(1, 25, true, adapter, firstPage, null))
        assertEquals(3, RecycleViewUtils.refreshOrLoadMoreSuccess(2, 25, false, adapter, firstPage, null))
        assertEquals(20, adapter.data.size)
        // Page 3 adds 5 rows and reaches the total of 25, so the returned page stays at 3 instead
        // of advancing.
        assertEquals(3, RecycleViewUtils.refreshOrLoadMoreSuccess(3, 25, false, adapter, List(5) { "s$it" }, null))
        assertEquals(25, adapter.data.size)
    }
}
