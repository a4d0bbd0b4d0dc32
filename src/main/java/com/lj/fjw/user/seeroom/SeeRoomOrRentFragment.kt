/*
 * Shows a paged, filterable list of rooms for sale or for rent, chosen by the PostType argument,
 * under a collapsing app bar with a banner. The filters are district, price, room type, sort order
 * and a search keyword. Changing any of them updates a field and calls autoRefresh, and the
 * refresh listener then calls getData(true) with all of them. Each filter popup waits for the bar
 * to collapse: the click records a pending clickItem and collapses the bar, and the offset
 * listener opens that popup once the bar is fully collapsed. A province/city/district tree is
 * loaded from an asset in the background, and isOk gates every feature that reads it.
 */
package com.lj.fjw.user.seeroom

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.amap.api.location.AMapLocation
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.App
import com.lj.fjw.R
import com.lj.fjw.base.BaseFragment
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.getMsg
import com.lj.fjw.merchant.PostRoomAdapter
import com.lj.fjw.merchant.mine.PostType
import com.lj.fjw.ui.SearchEditText
import com.lj.fjw.ui.detail.RoomsDetailActivity
import com.lj.fjw.ui.dialog.SearchSheetDialog
import com.lj.fjw.ui.popup.ChoseTypePopup
import com.lj.fjw.ui.search.SearchRoomData
import com.lj.fjw.user.ApiUser
import com.lj.fjw.util.EditTextUtil
import com.lj.fjw.util.RecycleViewUtils
import com.lj.fjw.util.UserMangerUtils
import com.lj.fjw.util.UserType
import com.lj.fjw.util.onClick
import com.lj.fjw.util.toTrim
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.utils.BannerUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

/**
 * Serves as the adapter's item click listener, so tapping a listed room opens its detail screen.
 */
class SeeRoomOrRentFragment : BaseFragment(R.layout.user_see_room_or_rent_fragment), OnItemClickListener {

    /**
     * Becomes true only after getJsonData has filled addressBeanList, areaList, cityList and
     * thirdDistrictList. showAreaDialog, showDistrict and the location observer do nothing with
     * the address tree while it is false.
     */
    var isOk = false

    companion object {
        /**
         * initView casts the stored argument straight to PostType, so the fragment must be built
         * through this method or carry the same key.
         */
        fun newInstance(type: PostType): SeeRoomOrRentFragment {
            val fragment = SeeRoomOrRentFragment()
            fragment.arguments = bundleOf(
                "EXTRA_ENUM_TYPE" to type
            )
            return fragment
        }
    }

    /**
     * Holds which popup is waiting for the app bar to finish collapsing. A value of 0 means none;
     * 1 to 4 match the four markers below, and the offset listener resets it to 0 after opening
     * the popup.
     */
    private var clickItem: Int = 0
    private var clickItemOne: Int = 1
    private var clickItemTwo: Int = 2
    private var clickItemThree: Int = 3
    private var clickItemFour: Int = 4

    private var postType: PostType = PostType.Housing
    /**
     * Sent as the "district" query value. It starts as "0" and is replaced by a location adCode or
     * by a picked district's code. Because "0" has only one character, the length check in
     * showDistrict stops it from being split into province and city codes.
     */
    private var district = "0"
    var sou = ""
    /**
     * Stays 0 until a price is picked, and then holds the picked index plus one. houseType and
     * sortIndex hold the raw list index, so "不限" and "默认" send 0.
     */
    private var priceIndex: Int = 0
    private var houseType: Int = 0
    private var sortIndex: Int = 0
    private val priceList = mutableListOf("≤10万", "10-30万", "30-50万", "50-100万", ">100万")
    private val rentPriceList = mutableListOf("≤500元", "500-1000元", "1000-2000元", "2000-3000元", ">3000元")
    private val houseTypeList = mutableListOf("不限", "一室", "二室", "三室", "四室", "五室以上")
    private val sortTypeList = mutableListOf("默认", "访问量", "价格从低到高", "价格从高到低")
    private val rentSortTypeList = mutableListOf("默认", "访问量", "价格从低到高", "价格从高到低")
    /**
     * Kept parallel with choseAreaStrList: the name at index i belongs to the district at index i,
     * and the district popup listener depends on that to look up the code.
     */
    private val districtList = mutableListOf<District>()
    /**
     * These three lists form the picker's nested levels: cityList[i] holds the cities of
     * areaList[i], and thirdDistrictList[i][j] holds the districts of cityList[i][j].
     */
    val areaList = ArrayList<ChoseAddressBean>()
    val cityList = ArrayList<List<ChoseAddressBean>>()
    val thirdDistrictList = ArrayList<List<List<ChoseAddressBean>>>()
    /**
     * Raw province → city → district tree parsed from the asset; the district lists are rebuilt
     * from it by matching codes.
     */
    val addressBeanList: MutableList<AddressBean> = ArrayList()
    private val choseAreaStrList = ArrayList<String>()
    private val seeRoomAdapter: PostRoomAdapter by lazy { PostRoomAdapter(UserType.User, true) }

    /**
     * Each popup is built on its first click and then reused, so the list and listener it gets at
     * that moment stay in place afterwards.
     */
    private var districtPopup: ChoseTypePopup? = null
    private var pricePopup: ChoseTypePopup? = null
    private var houseTypePopup: ChoseTypePopup? = null
    private var sortPopup: ChoseTypePopup? = null
    private lateinit var mViewPager: BannerViewPager<Banner, BannerViewHolder>
    private lateinit var searchDialog: SearchSheetDialog
    /**
     * Null when the app has no database, in which case the history insert in the search callback
     * is skipped.
     */
    val searchDao = App.instance().appDataBase?.searchDao()
    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Must run first, because the price and sort popups and getData all choose their lists and
        // endpoint from postType.
        postType = arguments?.getSerializable("EXTRA_ENUM_TYPE") as PostType
        mViewPager = view.findViewById(R.id.banner_view)
        val statusHeight = ImmersionBar.getStatusBarHeight(this)
        val layoutParams = mViewPager.layoutParams as CollapsingToolbarLayout.LayoutParams
        // Makes the banner 248dp plus the status bar height, so it reaches under the status bar
        // and still shows its full 248dp.
        layoutParams.height = SizeUtils.dp2px(248f) + statusHeight
        mViewPager.layoutParams = layoutParams
        setUpBanner()
        val etSearch = requireView().findViewById<SearchEditText>(R.id.et_search)
        EditTextUtil.setEditTextHint(etSearch)

        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        seeRoomAdapter.setOnItemClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = seeRoomAdapter

        // Starts the asset load without waiting. Anything that needs the tree before it finishes
        // sees isOk as false.
        getJsonData()
        // A pull to refresh starts again at page 1, while load more asks for the current value of
        // page, which getData advances after each successful fetch.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            getData(true)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setOnLoadMoreListener {
            getData(false)
        }

        if (postType == PostType.Rent) {
            // Only the rent list listens for this event, and only a true value refreshes it.
            LiveEventBus.get("REFRESH_RENT_SUCCESS", Boolean::class.java)
                .observe(this) {
                    if (it) requireView().findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
                }
        }

        LiveEventBus.get("TAG_POST_LOCATION", AMapLocation::class.java)
            .observe(this, Observer<AMapLocation> {
                requireView().findViewById<TextView>(R.id.tv_location_city).text = it.city
                district = it.adCode
                getData(true)

                var adCode = it.adCode
                // This runs only after the province/city JSON has loaded (isOk) and the code is
                // longer than four characters, so that substring(0, 4) cannot throw. The first two
                // characters of adCode are matched against the top level of addressBeanList and
                // the first four against its second level. The third-level children replace the
                // district choices.
                if (isOk && adCode.length > 4) {
                    val provinceCode = adCode.substring(0, 2);
                    val cityCode = adCode.substring(0, 4);
                    districtList.clear()
                    choseAreaStrList.clear()

                    addressBeanList.forEach { one ->
                        if (one.code == provinceCode) {
                            one.children.forEach { two ->
                                if (two.code == cityCode) {
                                    two.children.forEach {
                                        districtList.add(it)
                                        choseAreaStrList.add(it.name)
                                    }
                                }
                            }
                        }
                    }
                }
                // Shows the located district's name on the area filter even when the district list
                // could not be rebuilt above.
                requireView().findViewById<CheckBox>(R.id.chk_area)?.text = it.district
            })
    }

    override fun initListener() {
        super.initListener()

        // Tapping the city label opens the province/city picker, which does nothing until the tree
        // has loaded.
        requireView().findViewById<TextView>(R.id.tv_location_city).onClick {
            showAreaDialog()
        }

        //设置搜索框点击事件
        val etSearch = requireView().findViewById<SearchEditText>(R.id.et_search)
        // Opens the search sheet with the current trimmed text. On dismiss, the list refreshes
        // only when the returned keyword differs from sou.
        etSearch.setOnClickListener {
            var keyWords = etSearch.toTrim()
            if (keyWords.isBlank()) keyWords = ""
            searchDialog = SearchSheetDialog.newInstance(keyWords)
            searchDialog.setOnDismissListener { sou ->
                Log.i("searchLog", sou)
                if (sou != this.sou) {
                    this.sou = sou
                    etSearch.setText(sou)
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()

                    //添加到历史记录
                    val user = UserMangerUtils.getUserData()?.user?.regisnumber ?: return@setOnDismissListener
                    if (this.sou.isBlank()) return@setOnDismissListener
                    rxLifeScope.launch {
                        searchDao?.insert(
                            SearchRoomData(
                                0,
                                this@SeeRoomOrRentFragment.sou,
                                user,
                                System.currentTimeMillis()
                            )
                        )
                    }
                }

            }
            searchDialog.show(childFragmentManager, "search")
        }

        // An offset of 0 means fully expanded, and an offset whose size reaches totalScrollRange
        // means fully collapsed. Only the fully collapsed state gets the solid toolbar color;
        // every other state gets a transparent one.
        requireView().findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (verticalOffset == 0) {
                Log.d("scroll", "向下滚动了")
                requireView().findViewById<Toolbar>(R.id.top_bar).alpha = 1f
                requireView().findViewById<Toolbar>(R.id.top_bar).setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.qmui_config_color_transparent
                    )
                )

            } else if (abs(verticalOffset) >= appBarLayout!!.totalScrollRange) {
                Log.d("scroll", "向上滚动了")
                requireView().findViewById<Toolbar>(R.id.top_bar).setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.colorPrimaryDark
                    )
                )
            } else {
                Log.d("scroll", "中间状态")
                requireView().findViewById<Toolbar>(R.id.top_bar).alpha = 1f
                requireView().findViewById<Toolbar>(R.id.top_bar).setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.qmui_config_color_transparent
                    )
                )

            }


            // The sum verticalOffset + totalScrollRange is 0 only when fully collapsed. With a
            // range of 600, an offset of -600 opens the pending popup and -300 keeps waiting.
            // Setting clickItem back to 0 stops later scrolls from opening it again.
            if (clickItem == clickItemOne) {
                //滚动完成
                if (verticalOffset + appBarLayout.totalScrollRange == 0) {
                    // The list is passed in again because showAreaDialog or the location observer
                    // may have rebuilt choseAreaStrList since the popup was created.
                    districtPopup?.setNewData(choseAreaStrList)
                    //展示位置弹框
                    districtPopup?.showPopupWindow(requireView().findViewById<CheckBox>(R.id.chk_area))
                    clickItem = 0
                }


            } else if (clickItem == clickItemTwo) {
                //滚动完成
                if (verticalOffset + appBarLayout.totalScrollRange == 0) {
                    //展示价格弹框
                    pricePopup?.showPopupWindow(requireView().findViewById<CheckBox>(R.id.chk_price))
                    clickItem = 0
                }

            } else if (clickItem == clickItemThree) {
                //滚动完成
                if (verticalOffset + appBarLayout.totalScrollRange == 0) {
                    houseTypePopup?.showPopupWindow(requireView().findViewById<CheckBox>(R.id.chk_room_type))
                    clickItem = 0
                }


            } else if (clickItem == clickItemFour) {
                //滚动完成
                if (verticalOffset + appBarLayout.totalScrollRange == 0) {
                    sortPopup?.showPopupWindow(requireView().findViewById<CheckBox>(R.id.chk_sort))
                    clickItem = 0
                }
            }
        })

        requireView().findViewById<CheckBox>(R.id.chk_area).setOnClickListener {
            showDistrict()
        }

        requireView().findViewById<CheckBox>(R.id.chk_price).setOnClickListener {
            showPricePopup()
        }

        requireView().findViewById<CheckBox>(R.id.chk_room_type).setOnClickListener {
            showHouseTypePopup()
        }

        requireView().findViewById<CheckBox>(R.id.chk_sort).setOnClickListener {
            showSortPopup()
        }
    }


    /**
     * 设置轮播图
     */

    private fun setUpBanner() {
        // Plays automatically every 5000 ms. It starts with an empty list, and each getData
        // response supplies the real banners through create.
        mViewPager.setAdapter(BannerAdapter())
            .setAutoPlay(true)
            .setInterval(5000)
            .setIndicatorStyle(0)
            .setIndicatorSliderGap(mViewPager.resources.getDimensionPixelOffset(R.dimen.dp_4))
            .setIndicatorMargin(0, 0, 0, mViewPager.resources.getDimension(R.dimen.dp_18).toInt())
            .setIndicatorSlideMode(2)
            .setIndicatorSliderRadius(
                mViewPager.resources.getDimension(R.dimen.dp_4).toInt(),
                mViewPager.resources.getDimension(R.dimen.dp_4).toInt()
            )
            .setIndicatorSliderColor(
                ContextCompat.getColor(mViewPager.context, R.color.white),
                ContextCompat.getColor(mViewPager.context, R.color.colorPrimaryDark)
            )
            .setOnPageClickListener { position ->

            }
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {

                    BannerUtils.log("position:" + position)
                }
            })
        mViewPager.create(ArrayList<Banner>())
    }

    /**
     * 展示位置
     */
    private fun showDistrict() {
        // Builds the district names lazily from district, for example "123456" gives province "12"
        // and city "1234". It asks the user to pick a city instead when the tree is not loaded or
        // no code longer than four characters has been set yet.
        if (choseAreaStrList.isEmpty()) {
            if (!isOk || district.length <= 4) {
                ToastUtils.showShort("请先选择所在的城市")
                return
            }
            val provinceCode = district.substring(0, 2);
            val cityCode = district.substring(0, 4);
            addressBeanList.forEach { one ->
                if (one.code == provinceCode) {
                    one.children.forEach { two ->
                        if (two.code == cityCode) {
                            two.children.forEach {
                                districtList.add(it)
                                choseAreaStrList.add(it.name)
                            }
                        }
                    }
                }
            }
        }
        clickItem = clickItemOne
        if (districtPopup == null) {
            // The popup gets choseAreaStrList itself as its data and half the screen height as its
            // height.
            districtPopup = ChoseTypePopup(
                context!!,
                choseAreaStrList,
                true,
                0,
                context!!.resources.displayMetrics.heightPixels / 2
            )
            districtPopup?.setAutoLocatePopup(true)
                ?.setBackPressEnable(true)
                ?.setOutSideTouchable(false)
                ?.setOutSideDismiss(true)
                ?.setAlignBackground(true)
            districtPopup?.setChoseTypeListener {
                // The tapped index reads the name and the code from the two parallel lists, and
                // the district code becomes the next request's filter.
                val text = choseAreaStrList[it]
                district = districtList[it].code
                requireView().findViewById<CheckBox>(R.id.chk_area).text = text
                requireView().findViewById<CheckBox>(R.id.chk_area).isSelected = true
                requireView().findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
            }
        }
        // Collapsing the bar starts the offset callbacks that finally open the popup. The layout it
        // asks for reports the offset even when the bar is already collapsed.
        requireView().findViewById<AppBarLayout>(R.id.appbar).setExpanded(false)
    }

    /**
     * 展示售价排序的
     */
    private fun showSortPopup() {
        // Marks the sort popup as pending before the bar collapses, so the offset listener knows
        // which popup to open.
        clickItem = clickItemFour
        if (sortPopup == null) {
            // The sort list is chosen once, when the popup is first built, and the listener keeps
            // that same list.
            var sortList = if (postType == PostType.Housing) sortTypeList else rentSortTypeList
            sortPopup = ChoseTypePopup(context!!, sortList, true)
            sortPopup?.setAutoLocatePopup(true)
                ?.setBackPressEnable(true)
                ?.setOutSideTouchable(false)
                ?.setOutSideDismiss(true)
                ?.setAlignBackground(true)
            sortPopup?.setChoseTypeListener {
                val text = sortList[it]
                // The sort index is sent as is: "默认" sends 0 and "价格从高到低" sends 3.
                sortIndex = it
                requireView().findViewById<CheckBox>(R.id.chk_sort).text = text
                requireView().findViewById<CheckBox>(R.id.chk_sort).isSelected = true
                requireView().findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
            }
        }
        requireView().findViewById<AppBarLayout>(R.id.appbar).setExpanded(false)

    }

    /**
     * 展示  房型 排序的
     */
    private fun showHouseTypePopup() {
        clickItem = clickItemThree
        if (houseTypePopup == null) {
            // The room-type index is sent as is, so "不限" sends 0 and "五室以上" sends 5.
            houseTypePopup = ChoseTypePopup(context!!, houseTypeList, true)
            houseTypePopup?.setAutoLocatePopup(true)
                ?.setBackPressEnable(true)
                ?.setOutSideTouchable(false)
                ?.setOutSideDismiss(true)
                ?.setAlignBackground(true)
            houseTypePopup?.setChoseTypeListener {
                val text = houseTypeList[it]
                houseType = it
                requireView().findViewById<CheckBox>(R.id.chk_room_type).text = text
                requireView().findViewById<CheckBox>(R.id.chk_room_type).isSelected = true
                requireView().findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
            }
        }
        requireView().findViewById<AppBarLayout>(R.id.appbar).setExpanded(false)
    }

    /**
     * 价格的点击事件
     */
    private fun showPricePopup() {
        clickItem = clickItemTwo
        if (pricePopup == null) {
            // Sale and rent prices use separate ranges, chosen from postType when the popup is
            // first built.
            var selPrice = if (postType == PostType.Housing) priceList else rentPriceList
            pricePopup = ChoseTypePopup(context!!, selPrice, true)
            pricePopup?.setAutoLocatePopup(true)
                ?.setBackPressEnable(true)
                ?.setOutSideTouchable(false)
                ?.setOutSideDismiss(true)
                ?.setAlignBackground(true)
            pricePopup?.setChoseTypeListener {
                val text = selPrice[it]
                // The price index is shifted by one, so "≤10万" sends 1 and "30-50万" (index 2)
                // sends 3.
                priceIndex = it + 1
                requireView().findViewById<CheckBox>(R.id.chk_price).text = text
                requireView().findViewById<CheckBox>(R.id.chk_price).isSelected = true
                requireView().findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
            }
        }
        requireView().findViewById<AppBarLayout>(R.id.appbar).setExpanded(false)
    }


    /**
     * 选择区域
     */
    private fun showAreaDialog() {
        // Returns silently until the tree has loaded, because the picker reads areaList and
        // cityList directly.
        if (!isOk) return
        val pvOptions = OptionsPickerBuilder(context,
            OnOptionsSelectListener { options1, options2, options3, v ->
                val provinceCode = areaList[options1].code
                val provinceName = areaList[options1].name
                val cityCode = cityList[options1][options2].code
                val cityName = cityList[options1][options2].name
                // City entries whose name contains "市辖区", and an entry that is exactly "县", show
                // the province name on the label instead.
                if (cityName.contains("市辖区")) {
                    requireView().findViewById<TextView>(R.id.tv_location_city).text = provinceName
                } else if (cityName.contains("县") && cityName.length == 1) {
                    requireView().findViewById<TextView>(R.id.tv_location_city).text = provinceName
                } else {
                    requireView().findViewById<TextView>(R.id.tv_location_city).text = cityName
                }

                // Rebuilds the district choices for the picked city and clears the area filter's
                // label. The district field is left unchanged and no refresh starts, so the list
                // keeps its current filter until a district is picked.
                choseAreaStrList.clear()
                districtList.clear()
                addressBeanList.forEach { one ->
                    if (one.code == provinceCode) {
                        one.children.forEach { two ->
                            if (two.code == cityCode) {
                                two.children.forEach {
                                    districtList.add(it)
                                    choseAreaStrList.add(it.name)
                                }
                            }
                        }
                    }
                }
                requireView().findViewById<CheckBox>(R.id.chk_area).text = "请选择"
                requireView().findViewById<CheckBox>(R.id.chk_area).isSelected = false

            })
            .setTitleText("地区选择")
            .setTitleColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
            .setDividerColor(ContextCompat.getColor(mContext, R.color.colorAccent))
            .setSubmitColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
            .setCancelColor(ContextCompat.getColor(mContext, R.color.color_a9))
            .setTextColorCenter(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
            .setContentTextSize(20)
            .build<Any>()
        // Only two columns are passed, so thirdDistrictList is never shown in this picker.
        pvOptions.setPicker(areaList, cityList, null)
        pvOptions.show()
    }

    /**
     * Sends every current filter with the page number. On success the banner and list are updated;
     * on failure a toast is shown and the refresh or load-more is ended in its error state.
     */
    private fun getData(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
            // A new first page also hides the keyboard left open by the search box.
            KeyboardUtils.hideSoftInput(mRootView!!)
        }
        val url = if (postType == PostType.Housing) ApiUser.seeRoom else ApiUser.rentRoom
        val map = HashMap<String, Any>()
        map["district"] = district
        map["page"] = page
        map["f"] = priceIndex
        map["houseType"] = houseType
        map["o"] = sortIndex
        map["sou"] = sou
        rxLifeScope.launch({
            val seeRoom = RxHttp.get(url).addAll(map).await(object : ResponseParser<SeeRoomRE>() {})
            // Replaces the banner pages with those from every response, including load-more
            // responses.
            mViewPager.create(seeRoom.banner)
            // The helper is given the current page, the total count from rcount and the new items,
            // and returns the page to use for the next load more.
            page = RecycleViewUtils.refreshOrLoadMoreSuccess(
                page,
                seeRoom.rcount,
                isRefresh,
                seeRoomAdapter,
                seeRoom.list,
                requireView().findViewById<SmartRefreshLayout>(R.id.srl)
            )
        }, {
            ToastUtils.showShort(it.getMsg())
            RecycleViewUtils.refreshOrLoadMoreError(
                requireView().findViewById<SmartRefreshLayout>(
                    R.id.srl
                ), isRefresh
            )
        })
    }


    /**
     * 读取省市区数据
     */
    private fun getJsonData() {
        // The asset is read and parsed on the IO dispatcher. The picker lists are then built from
        // the result, and isOk is set last so that readers never see partly built lists.
        rxLifeScope.launch {
            val addressBeans = withContext(Dispatchers.IO) {
                getJson(context!!, "pcacode.json")
            }
            addressBeanList.addAll(addressBeans)

            addressBeans.forEach { first ->
                val firstArea = ChoseAddressBean(first.code, first.name)
                areaList.add(firstArea)
                // This local list has the same name as the field, which is why the field is
                // written through the this@ qualifier below.
                val cityList = arrayListOf<ChoseAddressBean>()
                val thirdList = arrayListOf<List<ChoseAddressBean>>()
                first.children.forEach { second ->
                    cityList.add(ChoseAddressBean(second.code, second.name))
                    val thirdDistrict = arrayListOf<ChoseAddressBean>()
                    second.children.forEach { third ->
                        thirdDistrict.add(ChoseAddressBean(third.code, third.name))
                    }
                    thirdList.add(thirdDistrict)
                }
                this@SeeRoomOrRentFragment.cityList.add(cityList)
                this@SeeRoomOrRentFragment.thirdDistrictList.add(thirdList)
            }
            isOk = true
        }
    }

    /**
     * Joins the asset's lines without line breaks, which is harmless for JSON, and then parses
     * each array element into an AddressBean with Gson.
     */
    fun getJson(context: Context, fileName: String): List<AddressBean> {
        val stringBuilder = StringBuilder()
        try {
            val assetManager = context.assets
            BufferedReader(
                InputStreamReader(
                    assetManager.open(fileName)
                )
            ).use { bf ->
                var line: String?
                while (bf.readLine().also { line = it } != null) {
                    stringBuilder.append(line)
                }
            }
        } catch (e: IOException) {
            // A read failure is only logged, and the JSON parse then works on whatever text was
            // read.
            e.printStackTrace()
        }

        val listRes = ArrayList<AddressBean>()
        try {
            val jsonArray = JSONArray(stringBuilder.toString())
            val gson = Gson()
            val size = jsonArray.length();
            for (i in 0 until size) {
                val item = jsonArray.optJSONObject(i)
                val data = gson.fromJson(
                    item.toString(),
                    AddressBean::class.java
                )
                listRes.add(data)
            }
        } catch (ex: Exception) {
            // Any parse error is logged, and the method returns the elements parsed so far,
            // possibly none, so callers get a list instead of an exception.
            ex.printStackTrace()
        }
        return listRes
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Passes the tapped room's id to the detail screen under "EXTRA_INT".
        ActivityUtils.startActivity(
            bundleOf("EXTRA_INT" to seeRoomAdapter.getItem(position).id),
            RoomsDetailActivity::class.java
        )
    }

}
