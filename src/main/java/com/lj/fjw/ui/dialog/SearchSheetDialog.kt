/*
 * Shows a bottom sheet for entering a search term and passes the text to the registered callback
 * when the sheet is dismissed. The field starts with the text from newInstance. The keyboard
 * search action and the search button only dismiss the sheet, so onDismiss is the one place the
 * text is delivered. For a logged-in user, up to ten stored history entries are loaded off the
 * main thread and shown as tags. Tapping a tag copies its text into the field.
 */
package com.lj.fjw.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lj.fjw.App
import com.lj.fjw.R
import com.lj.fjw.ui.search.SearchDao
import com.lj.fjw.ui.search.SearchRoomData
import com.lj.fjw.util.EditTextUtil
import com.lj.fjw.util.UserMangerUtils
import com.lj.fjw.util.onClick
import com.noober.background.view.BLEditText
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchSheetDialog : BottomSheetDialogFragment() {
    /**
     * onDismiss invokes this on every dismissal, including when the sheet is swiped or tapped
     * away, not only after a search.
     */
    private var mOnSearchClickListener: ((String) -> Unit)? = null
    fun setOnDismissListener(listener: (String) -> Unit) {
        mOnSearchClickListener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_search, container, false)
    }

    private lateinit var tagFlowLayout: TagFlowLayout
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val et = requireView().findViewById<BLEditText>(R.id.et_search)
        EditTextUtil.setEditTextHint(et)

        // Reads the key written by newInstance.
        arguments?.getString("EXTRA_STRING", "")?.let {
            requireView().findViewById<BLEditText>(R.id.et_search).setText(it)
        }

        tagFlowLayout = view.findViewById(R.id.id_flowlayout)
        requireView().findViewById<BLEditText>(R.id.et_search)
            .setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    dismissAllowingStateLoss()
                }
                // Returning false leaves the editor's default handling in place after dismissal is
                // requested.
                false

            }
        val tv_search = requireView().findViewById<TextView>(R.id.tv_search)
        tv_search.onClick {
            dismissAllowingStateLoss()
        }
        val dao = App.instance().appDataBase?.searchDao()
        // With no logged-in user the history query is skipped and the tag area stays empty.
        val phone = UserMangerUtils.getUserData()?.user?.regisnumber
        lifecycleScope.launch {
            if (phone != null) {
                val searchHistory = loadAll(dao!!, phone).map { it.text }

                // show at most the first 10 history entries
                if (searchHistory.size > 10) list.addAll(searchHistory.subList(0, 10)) else list.addAll(
                    searchHistory
                )
                // The adapter wraps list itself, so it is attached only after list is filled; lazy
                // creation here means it sees the loaded entries.
                tagFlowLayout.adapter = tagAdapter
                tagFlowLayout.setOnTagClickListener { view, position, parent ->
                    requireView().findViewById<BLEditText>(R.id.et_search)
                        .setText(list[position])

                    // True marks the tag click as handled.
                    true
                }
                println(searchHistory)
            }
        }

    }

    private val list = mutableListOf<String>()

    /**
     * Runs the DAO query on Dispatchers.IO, so the main-thread coroutine suspends instead of
     * blocking.
     */
    private suspend fun loadAll(dao: SearchDao, phone: String): List<SearchRoomData> {
        return withContext(Dispatchers.IO) {
            dao.loadAllSearchHistory(phone)
        }
    }


    private val tagAdapter: TagAdapter<String> by lazy {
        object : TagAdapter<String>(list) {
            override fun getView(
                parent: FlowLayout?,
                position: Int,
                t: String?
            ): View? {
                // Uses tagFlowLayout for layout params without attaching; the flow layout adds the
                // view itself.
                val tagView = layoutInflater.inflate(
                    R.layout.search_tag_tv,
                    tagFlowLayout,
                    false
                ) as TextView
                tagView.text = t
                return tagView
            }

        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The text may be empty, and it is still passed on.
        val editText = requireView().findViewById<BLEditText>(R.id.et_search)
        val text = editText.text.toString()
        mOnSearchClickListener?.invoke(text)
    }

    override fun getTheme(): Int = R.style.TransparentBottomSheetStyle
    companion object {
        /**
         * 获取实例
         */
        fun newInstance(text: String): SearchSheetDialog {
            val dialog = SearchSheetDialog()
            // The key must match the one read in onViewCreated.
            dialog.arguments = bundleOf("EXTRA_STRING" to text)

            return dialog
        }
    }
}
