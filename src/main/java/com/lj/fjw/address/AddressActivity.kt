/*
 * Lets the user pick an address by typing: each non-blank text change sends an asynchronous AMap
 * input-tips request limited to the user's city, and the returned tips fill the list through
 * AddressAdapter. The search box is prefilled and wired only when the launching intent carries a
 * "cell" extra. Tapping a tip that has a point and an adcode of at least six characters builds
 * AddressData with province, city and district codes plus coordinates. It returns that as the
 * "data" extra with RESULT_OK and finishes.
 */
package com.lj.fjw.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiSearch
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lj.fjw.R
import com.lj.fjw.base.ui.BaseActivity
import com.lj.fjw.merchant.mine.AddressData
import com.lj.fjw.ui.SearchEditText
import com.lj.fjw.util.UserMangerUtils
import kotlinx.android.synthetic.main.address_activity.*

class AddressActivity : BaseActivity(R.layout.address_activity), Inputtips.InputtipsListener,
    OnItemClickListener {


    private val addressAdapter: AddressAdapter by lazy {
        AddressAdapter()
    }
    private var searchKey: String = ""
    private var poiSearch: PoiSearch? = null
    private var query: PoiSearch.Query? = null


    override fun bindTitleRes(): Int = R.string.chose_detail_address

    override fun initData(extras: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?) {
        rv_address.layoutManager = LinearLayoutManager(mContext)
        rv_address.adapter = addressAdapter
        addressAdapter.setOnItemClickListener(this)
        val userLocation = UserMangerUtils.getLocation()
        val cellName = intent.getStringExtra("cell")
        // Without the extra the text listener is never attached, so typing starts no search.
        if (null != cellName) {
            searchKey = cellName
            edt_search.setText(searchKey)
            edt_search.setOnTextChangedListener(object : SearchEditText.OnTextChangedListener {
                override fun onTextChanged(s: String) {
                    // Blank text is skipped, keeping searchKey and the rows already shown.
                    if (s.isNotBlank()) {
                        searchKey = s
                        // 每次改变检索条件，都需要新建一次InputtipsQuery对象
                        val inputquery =
                            InputtipsQuery(searchKey, userLocation?.cityCode)
                        /*
         * 设置检索城市。如果检索区域本身是多边形的一个城市，且和相邻城市有重叠，那么，如果不设置检索城市就会有其它城市的检索结果。
         */
                        inputquery.setCityLimit(true)
                        // The activity is its own listener, so results arrive in onGetInputtips.
                        val inputTips = Inputtips(this@AddressActivity, inputquery)
                        inputTips.setInputtipsListener(this@AddressActivity)
                        inputTips.requestInputtipsAsyn()
                    }
                }
            })
        }
    }

    override fun onGetInputtips(list: MutableList<Tip>?, rCode: Int) {
        // Only a non-null list with rCode 1000 is used; any other code is dropped silently, and an
        // empty list shows a toast while the old rows stay.
        if (null != list && rCode == 1000) {
            if (list.isEmpty()) {
                ToastUtils.showShort("请重新输入搜索条件")
            } else {
                addressAdapter.setList(list)
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val tip = addressAdapter.getItem(position)
        tip?.let {
            val choseAddress = "${it.name} ${it.address}"
            // A tip with no point (a bus or metro line, a bare keyword) names no place, so the
            // pick is ignored.
            val longitude = tip.point?.longitude?.toString() ?: return
            val latitude = tip.point.latitude.toString()
            val adCode = it.adcode
            // Picks whose adcode is shorter than six characters are ignored, so the codes below
            // come only from full-length adcodes.
            if (adCode.length < 6) return
            // The province code keeps the first two digits and zeroes the rest, e.g. 440305
            // becomes 440000.
            val province = adCode.replaceRange(2, adCode.length, "0000").toString().toInt()
            // The city code keeps the first four digits, e.g. 440305 becomes 440300; the district
            // is the full code, 440305.
            val city = adCode.replaceRange(4, adCode.length, "00").toString().toInt()
            val district = adCode.toInt()
            val addressData = AddressData(province, city, district, longitude, latitude, choseAddress)
            val intent = Intent()
            intent.putExtra("data", addressData)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
