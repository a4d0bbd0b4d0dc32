/*
 * Shows a paged list of rental rooms in one of two modes, picked by the RoomType argument. NEAR
 * mode queries by coordinates and a distance bucket; the other mode queries by a district code
 * chosen from the bundled province/city/district asset. Each filter popup and the search sheet
 * writes one field and then calls autoRefresh on the refresh layout, whose listener runs
 * getData(true), so every request is rebuilt from the current field values. The address tree loads
 * asynchronously from onCreate, and isOk marks when it is complete; until then the area popup has
 * no entries.
 */
package com.lj.fjw.user.home

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.location.AMapLocation
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.App
import com.lj.fjw.R
import com.lj.fjw.base.BaseFragment
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.msg
import com.lj.fjw.merchant.PostRoomAdapter
import com.lj.fjw.ui.detail.RoomsDetailActivity
import com.lj.fjw.ui.dialog.SearchSheetDialog
import com.lj.fjw.ui.popup.ChoseTypePopup
import com.lj.fjw.ui.search.SearchDao
import com.lj.fjw.ui.search.SearchRoomData
import com.lj.fjw.user.ApiUser
import com.lj.fjw.user.seeroom.AddressBean
import com.lj.fjw.user.seeroom.ChoseAddressBean
import com.lj.fjw.user.seeroom.District
import com.lj.fjw.user.seeroom.SeeRoomRE
import com.lj.fjw.util.RecycleViewUtils
import com.lj.fjw.util.UserMangerUtils
import com.lj.fjw.util.UserType
import com.lj.fjw.util.onClick
import kotlinx.android.synthetic.main.near_room_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import rxhttp.await
import rxhttp.wrapper.param.RxHttp
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 * Also acts as the list's item-click listener, so tapping a room opens its detail screen.
 */
class NearRoomFragment : BaseFragment(R.layout.near_room_fragment), OnItemClickListener {
    private lateinit var searchDialog: SearchSheetDialog
    /**
     * Stays 0.0 and is sent as-is unless a stored location or a location broadcast supplies real
     * coordinates.
     */
    private var latitude:Double = 0.0
    private var longitude = 0.0
    /**
     * Set only after getJsonData has copied the whole tree, so showArea never walks a half-built
     * list.
     */
    private var isOk = false
    private val seeRoomAdapter by lazy { PostRoomAdapter(UserType.User, true) }
    private var roomType: RoomType = RoomType.NEAR
    /**
     * Index into houseTypeList, sent unchanged as "houseType"; 0 is the first entry.
     */
    private var houseType = 0
    /**
     * Index into whichever sort list matches the mode, sent as "o", so the same number means a
     * different order per mode: 0 is the distance order in NEAR and the newest order otherwise.
     */
    private var sortIndex : Int=0
    /**
     * Kept so that areaList[i], cityList[i][j] and thirdDistrictList[i][j][k] refer to the same
     * province, city and district of addressBeanList.
     */
    val addressBeanList = ArrayList<AddressBean>()
    private val districtList = mutableListOf<District>()
    val areaList =  ArrayList<ChoseAddressBean>()
    val cityList = ArrayList<List<ChoseAddressBean>>()
    val thirdDistrictList =  ArrayList<List<List<ChoseAddressBean>>>()
    private val choseAreaStrList = ArrayList<String>()
    private var areaPopup: ChoseTypePopup? = null
    /**
     * Starts at 1, the second entry of distanceList, and is sent as "m" only in NEAR mode.
     */
    private var distanceIndex:Int=1
    private var distancePopup: ChoseTypePopup? = null
    private var houseTypePopup: ChoseTypePopup? = null
    private var sortPopup: ChoseTypePopup? = null
    /**
     * Administrative code sent as "district" in non-NEAR mode; showArea takes its first 2 and 4
     * characters, so it must be empty or at least four characters long.
     */
    private var district = ""
    /**
     * Current search keyword, sent as "sou" on every request; empty means no keyword.
     */
    var sou = ""
    private val distanceList = mutableListOf(
        "不限",
        "1000m内",
        "3000m内",
        "5000m内"
    )
    private val houseTypeList = mutableListOf(
        "不限",
        "一室",
        "二室",
        "三室",
        "四室",
        "五室以上"
    )
    private val nearSortTypeList = mutableListOf(
        "距离由近到远",
        "最新发布"
    )
    private val moreSortTypeList = mutableListOf(
        "最新发布",
        "访问量"
    )
    /**
     * May be null when the app database is missing, in which case the history insert below is
     * skipped through the safe call.
     */
    val searchDao: SearchDao? = App.instance().appDataBase?.searchDao()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Started here, before the view exists; the load runs in a coroutine and may finish after
        // initView.
        getJsonData()
    }

    companion object {
        /**
         * Fragments must be created through this method, because initView casts the stored
         * argument to a non-null RoomType.
         */
        fun newInstance(type: RoomType): NearRoomFragment {
            return NearRoomFragment().apply {
                arguments = bundleOf("EXTRA_ENUM_TYPE" to type)
            }
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        roomType = arguments?.getSerializable("EXTRA_ENUM_TYPE") as RoomType
        // Each mode hides the filter it never sends: NEAR has no area filter, the other mode has
        // no distance filter.
        if (roomType == RoomType.NEAR) {
            chk_area.visibility = View.GONE
            setTopTitle(context?.getString(R.string.near_room))
        }else{
            chk_distance.visibility = View.GONE
            setTopTitle(context?.getString(R.string.new_post))
        }
        rv.layoutManager = LinearLayoutManager(context)
        seeRoomAdapter.setOnItemClickListener(this)
        rv.adapter = seeRoomAdapter
        // Seeds coordinates, district code and area label from the saved location; without one,
        // the area popup stays empty because district is blank.
        val location = UserMangerUtils.getLocation()
        if (location != null){
            latitude = location.latitude
            longitude = location.longitude
            district = location.adCode
            chk_area.text = location.district
        }
        srl.setOnRefreshListener { getData(true)}
        srl.setOnLoadMoreListener { getData(false)}
        // Starts the first load by triggering the refresh listener, which calls getData(true).
        srl.autoRefresh()
        if(roomType == RoomType.NEAR){
            // Only NEAR mode follows location broadcasts; each update replaces coordinates and
            // district and reloads, observed with this fragment as the lifecycle owner.
            LiveEventBus.get("TAG_POST_LOCATION", AMapLocation::class.java).observe(this, Observer {
                Log.e("dsa","1515615")
                district = it.adCode
                chk_area.text = it.district
                latitude = it.latitude
                longitude = it.longitude
                chk_area.isSelected = true
                srl.autoRefresh()
            })
        }

    }
    override fun initListener() {
        super.initListener()
        chk_area.setOnClickListener {
            showArea()
        }
        chk_distance.setOnClickListener {
            showDistancePopup()
        }
        chk_room_type.setOnClickListener {
            showHouseTypePopup()
        }
        chk_sort.setOnClickListener {
            showSortPopup()
        }
        iv_search.onClick{
            // The title doubles as the current keyword; the two default titles mean no search is
            // active, so they are turned into an empty starting text.
            var searchText = tv_top_title.text.toString()
            searchText = if (searchText.isNullOrBlank()) {
                ""
            } else {
                if (searchText == context?.getString(R.string.near_room)) {
                    ""
                } else {
                    if (searchText == context?.getString(R.string.new_post)) {

                        ""
                    } else {

                        searchText
                    }

                }
            }

            searchDialog= SearchSheetDialog.newInstance(searchText)
            searchDialog.setOnDismissListener {
                // Acts only when the returned text differs from the current keyword, so dismissing
                // the sheet without a change does not reload.
                if (sou != it) {
                    sou = it
                    if (it.isNullOrBlank()) {
                        if (roomType == RoomType.NEAR) {
                            setTopTitle(context?.getString(R.string.near_room))
                        } else {
                            setTopTitle(context?.getString(R.string.new_post))
                        }
                    } else {
                        tv_top_title.text = it
                    }

                    // The reload happens whether or not a user is logged in; only the history save
                    // below depends on it.
                    srl.autoRefresh()
                    val userData = UserMangerUtils.getUserData()
                    val regisnumber = userData?.user?.regisnumber
                    // History is written only for a logged-in user with a regisnumber and a
                    // non-blank keyword, stamped with the current time.
                    if (regisnumber != null) {
                        if (sou.isNullOrBlank()) {
                            return@setOnDismissListener

                        } else {
                            rxLifeScope.launch {
                                searchDao?.insert(
                                    SearchRoomData(
                                        0,
                                        sou,
                                        regisnumber,
                                        System.currentTimeMillis()
                                    )
                                )

                            }
                        }
                    }

                }
            }
            searchDialog.show(childFragmentManager, "search")
        }

    }
    private fun showArea() {
        if (isOk && district.isNotBlank()) {
            // adcode prefixes: two digits for the province, four for the city
            var provinceCode = district.substring(0, 2)
            var cityCode = district.substring(0, 4)
            // Refilled on every open (cleared first, so each district is listed once), and the
            // popup shares the choseAreaStrList instance, so both lists must stay index-aligned
            // for the selection listener below.
            districtList.clear()
            choseAreaStrList.clear()
            addressBeanList.forEach {
                if (it.code == provinceCode) {
                    val children = it.children
                    children.forEach { city ->
                        if (city.code == cityCode) {
                            val cityChildren = city.children
                            cityChildren.forEach { dis ->
                                districtList.add(dis)
                                choseAreaStrList.add(dis.name)
                            }
                        }
                    }
                }
            }
        }
        // Built once, on the first open. It keeps the choseAreaStrList instance, so later refills
        // above show up on reopening. Its height is half the screen height.
        if (areaPopup == null) {
            val height = context?.resources!!.displayMetrics.heightPixels / 2
            areaPopup = ChoseTypePopup(context!!, choseAreaStrList, true, 0, height)
            areaPopup?.setAutoLocatePopup(true)
                ?.setBackPressEnable(true)
                ?.setOutSideTouchable(false)
                ?.setOutSideDismiss(true)
                ?.setAlignBackground(true)
            areaPopup?.setChoseTypeListener {
                // The same index selects the label and the matching district code, which is then
                // sent as "district".
                val item = choseAreaStrList[it]
                district = districtList[it].code
                chk_area.text = item
                chk_area.isSelected = true
                srl.autoRefresh()
            }
        }
        areaPopup?.showPopupWindow(chk_area)
    }
    private fun showSortPopup() {
        if (sortPopup == null) {
            // Chosen once, when the popup is first built; roomType does not change after initView,
            // so the list stays correct.
            var list = if(roomType == RoomType.NEAR) nearSortTypeList else moreSortTypeList
            sortPopup = ChoseTypePopup(context!!, list, true)
            sortPopup?.setAutoLocatePopup(true)
                ?.setBackPressEnable(true)
                ?.setOutSideTouchable(false)
                ?.setOutSideDismiss(true)
                ?.setAlignBackground(true)
            sortPopup?.setChoseTypeListener {
                val item = list[it]
                sortIndex = it
                chk_sort.text = item
                chk_sort.isSelected = true
                srl.autoRefresh()

            }
        }
        sortPopup?.showPopupWindow(chk_sort)
    }
    private fun showHouseTypePopup() {
        if (houseTypePopup == null) {
            houseTypePopup = ChoseTypePopup(context!!, houseTypeList, true)
            houseTypePopup?.setAutoLocatePopup(true)
                ?.setBackPressEnable(true)
                ?.setOutSideTouchable(false)
                ?.setOutSideDismiss(true)
                ?.setAlignBackground(true)
            houseTypePopup?.setChoseTypeListener {
                val item = houseTypeList[it]
                // Stores the index, not the label, because the request sends the index.
                houseType = it
                chk_room_type.text = item
                chk_room_type.isSelected = true
                srl.autoRefresh()
            }
        }
        houseTypePopup?.showPopupWindow(chk_room_type)
    }

    private fun showDistancePopup() {
        if (distancePopup == null) {
            distancePopup = ChoseTypePopup(context!!, distanceList, true)
            distancePopup?.setAutoLocatePopup(true)
                ?.setBackPressEnable(true)
                ?.setOutSideTouchable(false)
                ?.setOutSideDismiss(true)
                ?.setAlignBackground(true)
            distancePopup?.setChoseTypeListener {
                val item = distanceList[it]
                // Changes only the "m" value; it has no effect outside NEAR mode.
                distanceIndex = it
                chk_distance.text = item
                chk_distance.isSelected = true
                srl.autoRefresh()
            }
        }
        distancePopup?.showPopupWindow(chk_distance)
    }


    private fun getData(isFresh: Boolean) {
        if (isFresh) {
            // A refresh restarts at page 1 and hides the keyboard. A load-more keeps the page
            // value left by the last successful response.
            page = 1
            KeyboardUtils.hideSoftInput(mRootView!!)
        }
        // Each mode uses its own endpoint and its own location parameters.
        val url = if (roomType == RoomType.NEAR) ApiUser.nearRoom else ApiUser.newMoreRoom
        val request= hashMapOf<String,Any>(
            "page" to page,
            "houseType" to houseType,
            "o" to sortIndex,
            "sou" to sou
        )
        // NEAR sends coordinates as strings plus the distance index. The other mode sends only the
        // district code, which may be empty.
        if (roomType == RoomType.NEAR){
            request.put("longitude",longitude.toString())
            request.put("latitude",latitude.toString())
            request.put("m",distanceIndex)
        }else{
            request.put("district",district)
        }

        rxLifeScope.launch({
            val seeRoomRE = RxHttp.get(url)
                .addAll(request)
                .await(object : ResponseParser<SeeRoomRE>() {})
            // Receives the current page, the total count rcount, the refresh flag, the adapter,
            // the new rows and the layout, and returns the page number to use for the next load.
            page = RecycleViewUtils.refreshOrLoadMoreSuccess(
                page,
                seeRoomRE.rcount,
                isFresh,
                seeRoomAdapter,
                seeRoomRE.list, srl
            )
        }, {
            // On failure the error message is shown and the refresh or load-more state of srl is
            // ended.
            ToastUtils.showShort(it.msg)
            RecycleViewUtils.refreshOrLoadMoreError(srl, isFresh)
        })
    }

    /**
     * Passes the tapped room's id under EXTRA_INT to the detail activity.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        ActivityUtils.startActivity(
            bundleOf("EXTRA_INT" to seeRoomAdapter.getItem(position).id),
            RoomsDetailActivity::class.java
        )

    }

    private fun getJsonData() {
        rxLifeScope.launch {
            // Reading and parsing the asset runs on the IO dispatcher; the results are then
            // appended in the launching scope.
            val jsonData = withContext(Dispatchers.IO) {// 开启IO线程执行耗时操作
                getJson(context!!, "pcacode.json")
            }
            // Each province also produces one entry in areaList, cityList and thirdDistrictList,
            // keeping the three lists index-aligned with addressBeanList.
            addressBeanList.addAll(jsonData)
            jsonData.forEach {
                areaList.add(ChoseAddressBean(it.code, it.name))
                val cityItem = ArrayList<ChoseAddressBean>()
                val districtItem = ArrayList<List<ChoseAddressBean>>()
                it.children.forEach { city ->
                    cityItem.add(ChoseAddressBean(city.code, city.name))
                    val thirdItem = ArrayList<ChoseAddressBean>()
                    city.children.forEach { dis ->
                        thirdItem.add(ChoseAddressBean(dis.code, dis.name))
                    }
                    districtItem.add(thirdItem)
                }
                cityList.add(cityItem)
                thirdDistrictList.add(districtItem)
            }
            // Set last, after every list is filled.
            isOk=true
        }
    }

    /**
     * Reads the asset line by line into one string, with lines joined without separators, then
     * parses it as a JSON array and maps each element to an AddressBean with Gson. If reading
     * fails, the exception is printed and parsing runs on whatever text was read. If parsing
     * fails, the exception is printed and the beans converted so far are returned, so the result
     * can be empty but never null.
     */
    fun getJson(context: Context, fileName: String): List<AddressBean> {
        val stringBuilder = StringBuilder()
        try {
            val assetManager = context.assets
            val bf = BufferedReader(
                InputStreamReader(
                    assetManager.open(fileName)
                )
            )
            bf.forEachLine {
                stringBuilder.append(it)
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }
        val list = ArrayList<AddressBean>()
        try {
            val array = JSONArray(stringBuilder.toString())
            val gson = Gson()
            for (i in 0 until array.length()) {
                list.add(
                    gson.fromJson(
                        array.optJSONObject(i).toString(),
                        AddressBean::class.java
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

}
