/*
 * Walks the message centre. The centre lists two rows, each opening SystemMessageActivity for its
 * kind, and a row there opens MessageDetailActivity with the message itself as a parcelable Angul
 * extra. openList clicks a centre row, builds the started activity and waits until its list has
 * items.
 */
package com.lj.fjw.user.mine.message

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lj.fjw.AppTest
import com.lj.fjw.R
import com.lj.fjw.user.home.Angul
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MessageTest : AppTest() {

    /**
     * Throws when nothing was started, because the non-null return type rejects the null from the
     * shadow.
     */
    private fun nextStarted(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Opens the list the centre's row [position] leads to; returns its activity once loaded. */
    private fun openList(centre: MessageActivity, position: Int): SystemMessageActivity {
        centre.findViewById<RecyclerView>(R.id.rv).row(position).performClick()
        val intent = nextStarted()
        assertEquals(SystemMessageActivity::class.java.name, intent.component!!.className)
        val list = Robolectric.buildActivity(SystemMessageActivity::class.java, intent).setup().get()
        // Waits for at least one item, so callers read loaded data.
        waitUntil { list.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount > 0 }
        return list
    }

    private fun titles(list: SystemMessageActivity) =
        (list.findViewById<RecyclerView>(R.id.rv).adapter as SystemMessageAdapter).data.map { it.title }

    @Test
    fun centreOpensAnnouncementsAndSystemMessagesThenDetail() {
        loginAs(register())
        val centre = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        val rv = centre.findViewById<RecyclerView>(R.id.rv)
        waitUntil { rv.adapter!!.itemCount == 2 }
        // The centre's rows: the newest announcement and the newest system message (this user's
        // welcome note).
        assertEquals("谨防诈骗：平台不会要求私下转账", rv.row(0).findViewById<TextView>(R.id.txt_content).text)
        assertEquals("注册成功", rv.row(1).findViewById<TextView>(R.id.txt_content).text)

        val announcements = openList(centre, 0)
        // Newest first.
        assertEquals(listOf("谨防诈骗：平台不会要求私下转账", "五一假期看房安排通知", "房券网深圳站正式上线"), titles(announcements))

        // The second row opens the system messages, not the announcements again.
        val system = openList(centre, 1)
        assertEquals("注册成功", titles(system).first())
        assertTrue(titles(system).containsAll(listOf("房券使用说明", "提现到账时间说明")))

        system.findViewById<RecyclerView>(R.id.rv).row(0).performClick()
        val intent = nextStarted()
        // The detail receives the whole message in EXTRA_ENUM_TYPE, not an id.
        assertEquals("注册成功", intent.getParcelableExtra<Angul>("EXTRA_ENUM_TYPE")!!.title)
        val detail = Robolectric.buildActivity(MessageDetailActivity::class.java, intent).setup().get()
        assertEquals("注册成功", detail.findViewById<TextView>(R.id.tv_title).text.toString())
        val content = detail.findViewById<TextView>(R.id.tv_content).text.toString()
        assertTrue(content, content.startsWith("欢迎加入房券网"))
        // The HTML body is shown as text, with no raw <p> tags.
        assertFalse(content.contains("<p>"))
    }
}
