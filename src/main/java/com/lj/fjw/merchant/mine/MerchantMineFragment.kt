/*
 * Shows the merchant's "mine" page and handles applying for an agent region. getData loads the
 * user profile into the header, the sign-up label and the status fields that the apply button
 * reads, and a pull-to-refresh reloads it. On each onStart, getJsonData reads an address asset
 * into three index-aligned lists (provinces, cities, districts). When the user picks a proxy level
 * in choseDialog, showAreaDialog opens a picker with one to three wheels over those lists, and
 * apply sends the chosen codes to the server. After a successful submit it triggers a refresh so
 * the sign-up label updates.
 */
package com.lj.fjw.merchant.mine

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.rxLifeScope
import cn.jpush.android.api.JPushInterface
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.lj.fjw.R
import com.lj.fjw.base.BaseFragment
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.getMsg
import com.lj.fjw.loginregister.ApiLogin
import com.lj.fjw.loginregister.LoginActivity
import com.lj.fjw.merchant.ApiMerchant
import com.lj.fjw.merchant.ScanActivity
import com.lj.fjw.http.RxHttpManager
import com.lj.fjw.ui.FragmentContainerActivity
import com.lj.fjw.ui.dialog.ChoseDialog
import com.lj.fjw.ui.dialog.DialogDetails
import com.lj.fjw.user.ApiUser
import com.lj.fjw.user.home.PerSonDetailsActivity
import com.lj.fjw.user.home.VerifiedActivity
import com.lj.fjw.user.home.VerifiedMsgActivity
import com.lj.fjw.user.mine.UserInfoRE
import com.lj.fjw.user.mine.order.RoomOrderActivity
import com.lj.fjw.user.mine.setting.AboutActivity
import com.lj.fjw.user.seeroom.AddressBean
import com.lj.fjw.user.seeroom.ChoseAddressBean
import com.lj.fjw.util.AppCenterEvents
import com.lj.fjw.util.UserMangerUtils
import com.lj.fjw.util.UserType
import com.lj.fjw.util.onClick
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlinx.android.synthetic.main.merchant_mine_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import rxhttp.await
import rxhttp.wrapper.param.RxHttp
import com.lj.fjw.App

class MerchantMineFragment : BaseFragment(R.layout.merchant_mine_fragment) {

    private var pvOptions: OptionsPickerView<ChoseAddressBean>? = null
    private var signStatus = 0 //是否签约 null 未签约  1成功  2审核中
    /**
     * -1 stays until getData fills it; the tv_apply handler has no branch for -1, so taps before
     * the profile loads do nothing.
     */
    private var verifyStatus = -1 // 是否认证 0认证中   1认证成功  2认证失败  3未认证
    private val choseDialog: ChoseDialog by lazy { ChoseDialog() }

    override fun onStart() {
        super.onStart()
        getJsonData()
    }


    override fun initView(view: View, savedInstanceState: Bundle?) {
        getData()
        srl.setOnRefreshListener {
            getData()
        }

    }


    private var province = ""
    private var city = ""
    private var district = ""

    fun getData() {
        // Tied to the view lifecycle, so the request is dropped if the view is destroyed before it
        // returns.
        viewLifecycleOwner.rxLifeScope.launch({
            val re = RxHttp.get(ApiUser.userInfo)
                .await(object : ResponseParser<UserInfoRE>() {})

            srl.finishRefresh(true)
            // A null rz keeps the previous status instead of resetting it.
            re.user.rz?.let { verifyStatus = it }
            //头像
            Glide.with(this@MerchantMineFragment)
                .load(re.user.photo)
                .into(iv_avatar)
            //用户昵称
            re.user.name.run {
                // A blank nickname falls back to the registration number, so the name line is
                // never left empty.
                if (isBlank()) {
                    tv_user_name.text = re.user.regisnumber
                } else {
                    tv_user_name.text = this
                }
            }
            //区域
            re.user.dlquyu?.let {
                // A null or blank region leaves whatever text the view already had.
                if (!it.isNullOrBlank()) {
                    tv_district_name.text = "代理区域:${re.user.dlquyu}"
                }
            }
            //当前合作中房源
            tv_quan.text = "房源：${re.rcount}"
            // A null isqw keeps signStatus, and the label below then falls to its else branch and
            // shows the apply prompt.
            re.user.isqw?.let { signStatus = it }
            //签约状态 0未签约 1已签约  2审核中
            tv_apply.text = when (re.user.isqw) {
                0 -> "去申请"
                1 -> "已签约"
                2 -> "审核中"
                else -> "去申请"
            }

        }, {
            ToastUtils.showShort(it.getMsg())
            // Ends the refresh as failed so the pull indicator stops even when the request errors.
            srl.finishRefresh(false)
        }, onFinally = {})
    }

    private var isOk = false
    /**
     * The three lists are index-aligned with areaList: cityList[p] holds the cities of
     * areaList[p], and thirdDistrictList[p][c] holds the districts of cityList[p][c], as the
     * picker requires.
     */
    val thirdDistrictList = arrayListOf<List<List<ChoseAddressBean>>>() // 区数据集合
    val addressBeanList = arrayListOf<AddressBean>()
    val areaList = arrayListOf<ChoseAddressBean>()
    val cityList = arrayListOf<List<ChoseAddressBean>>()

    //json数据
    private fun getJsonData() {
        //在主线程 启动协程
        rxLifeScope.launch {
            //在IO线程执行耗时操作
            val mAddressBeanList = withContext(Dispatchers.IO) {
                // The asset is read and parsed on the IO dispatcher, and the lists below are
                // changed back on the main thread.
                getJson(context!!, "pcacode.json")
            }
            //在主线程更新UI
            // Each onStart reads the file again, so the lists are emptied before they are refilled.
            addressBeanList.clear()
            areaList.clear()
            cityList.clear()
            thirdDistrictList.clear()
            addressBeanList.addAll(mAddressBeanList)
            //循环添加城市区镇
            mAddressBeanList.forEach { province ->
                val provinceBean = ChoseAddressBean(province.code, province.name)
                areaList.add(provinceBean)//添加省份

                val provinceCities = arrayListOf<ChoseAddressBean>()
                val provinceDistricts = arrayListOf<List<ChoseAddressBean>>()//县以下城镇集合
                province.children.forEach { city ->
                    val cityBean = ChoseAddressBean(city.code, city.name)
                    provinceCities.add(cityBean)
                    val cityDistricts = arrayListOf<ChoseAddressBean>()
                    city.children.forEach { area ->
                        cityDistricts.add(ChoseAddressBean(area.code, area.name))
                    }
                    provinceDistricts.add(cityDistricts)
                }
                cityList.add(provinceCities)
                thirdDistrictList.add(provinceDistricts)
            }
            // The picker stays disabled until this first load finishes, so showAreaDialog never
            // indexes empty lists.
            isOk = true
        }
    }

    /**
     * Set from the chosen dialog item before showAreaDialog runs; it picks the wheel count, the
     * codes filled in and the t value sent by apply.
     */
    private var choseType = -1

    private fun showAreaDialog() {
        // Taps made before the address data has loaded are silently ignored.
        if (!isOk) return
        pvOptions = OptionsPickerBuilder(context, { option1, option2, option3, _ ->
            //返回的分别是三个级别的选中位置
            // 服务器所需参数
            when (choseType) {
                SHENG -> {
                    // Province codes are padded with four zeros and city codes with two, so a
                    // province code "12" is sent as "120000". Levels above the chosen one are
                    // cleared to empty strings.
                    province = areaList[option1].code + "0000"
                    city = ""
                    district = ""
                }
                SHI -> {
                    province = areaList[option1].code + "0000"
                    city = cityList[option1][option2].code + "00"
                    district = ""
                }
                XIAN -> {
                    province = areaList[option1].code + "0000"
                    city = cityList[option1][option2].code + "00"
                    // District codes are sent unpadded.
                    district = thirdDistrictList[option1][option2][option3].code
                }
            }
            apply()
        })
            .setTitleText("地区选择")
            .setTitleColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
            .setDividerColor(ContextCompat.getColor(mContext, R.color.colorAccent))
            .setSubmitColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
            .setCancelColor(ContextCompat.getColor(mContext, R.color.color_a9))
            .setTextColorCenter(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
            .setContentTextSize(20)//设置滚轮文字大小
            .build<ChoseAddressBean>()
            .apply {
                // Passing null for a level hides that wheel, so a province choice shows one wheel,
                // a city choice two and a district choice three.
                val second = if (choseType >= SHI) cityList else null
                val third = if (choseType >= XIAN) thirdDistrictList else null
                setPicker(areaList, second, third)//添加数据源
            }
        pvOptions?.show()
    }

    private fun apply() {
        // The server level flag runs opposite to choseType: province sends 4, city 3, and district
        // (or any other value) 2.
        val t = when (choseType) {
            SHENG -> 4
            SHI -> 3
            else -> 2
        }

        viewLifecycleOwner.rxLifeScope.launch({
            val result = RxHttp.get(ApiMerchant.hoist)
                .add("t", t)
                .add("province", province)
                .add("city", city)
                .add("district", district)
                .await(object : ResponseParser<String>() {})
            ToastUtils.showShort(result)
            // Triggers the refresh listener, which calls getData, so tv_apply shows the new
            // sign-up status.
            srl.autoRefresh()
        }, {
            ToastUtils.showShort(it.getMsg())
        })
    }

    //Json转码
    fun getJson(context: Context, fileName: String): List<AddressBean> {
        // Lines are joined without separators, which is harmless for JSON because whitespace
        // between tokens is ignored.
        val builder = StringBuilder()
        try {
            BufferedReader(
                InputStreamReader(context.assets.open(fileName))
            ).use { bufferedReader ->
                var line: String? = bufferedReader.readLine()
                while (line != null) {
                    builder.append(line)
                    line = bufferedReader.readLine()
                }
            }

        } catch (e: IOException) {
            // On a read failure the builder stays empty or partial, and the JSON parse below then
            // fails and is caught.
            e.printStackTrace()
        }
        //解析数据
        val result = arrayListOf<AddressBean>()
        try {
            // If the text is not a valid array, this throws and the method returns an empty list.
            val data = JSONArray(builder.toString())
            val gson = Gson()
            for (i in 0 until data.length()) {
                // Each element is parsed on its own. A bad element ends the loop, but the entries
                // already added are still returned.
                result.add(gson.fromJson(data.optJSONObject(i).toString(), AddressBean::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * These values match the positions of the three items in initListener's list (province, city,
     * district), so the dialog's selected index can be used directly as choseType.
     */
    private val SHENG = 0
    private val SHI = 1
    private val XIAN = 2
    override fun fitsLayoutOverlap(isDarkFont: Boolean) {
        val statusHeight = ImmersionBar.getStatusBarHeight(this)
        val params = cl_bg.layoutParams as ConstraintLayout.LayoutParams
        // The header background is the status-bar height plus 214dp, so its content sits below the
        // status bar. For example, a 24px status bar on a density-2 screen gives 24 + 428 = 452px.
        params.height = statusHeight + SizeUtils.dp2px(214f)
        cl_bg.layoutParams = params
        super.fitsLayoutOverlap(isDarkFont)
    }

    override fun initListener() {
        super.initListener()
        val list = mutableListOf(
            DialogDetails(App.instance().getString(R.string.province_proxy)),
            DialogDetails(App.instance().getString(R.string.city_proxy)),
            DialogDetails(App.instance().getString(R.string.district_proxy))
        )
        choseDialog.setChoseItemListener {
            // Only acts when exactly one item is selected. All three levels open the same picker,
            // which reads choseType to decide its wheels.
            if (it.size == 1) {
                choseType = it[0]
                when (it[0]) {
                    SHENG -> showAreaDialog()
                    SHI -> showAreaDialog()
                    XIAN -> showAreaDialog()
                }
            }

        }
        choseDialog.init(
            ActivityUtils.getTopActivity() as FragmentActivity,
            App.instance().getString(R.string.plz_apply_type), list
        )
        iv_scan.onClick {
            //扫描
            ActivityUtils.startActivity(ScanActivity::class.java)
        }
        tv_apply.onClick {
            //申请
            if (signStatus != 1) {
                // Returns early if the dialog is already showing, so a double tap cannot add it
                // twice.
                if (choseDialog.isAdded) return@onClick
                // Only verified users (1) get the proxy-level dialog. Status 0 opens an info
                // screen, and 2 or 3 sends the user to verification with a toast.
                when (verifyStatus) {
                    0 -> ActivityUtils.startActivity(
                        bundleOf(
                            "EXTRA_STRING" to "认证中",
                            "EXTRA_INT" to 0
                        ), VerifiedMsgActivity::class.java
                    )//认证中
                    1 -> choseDialog.show("chose")//认证成功
                    2 -> {
                        ToastUtils.showShort("实名认证失败,请重新认证!")
                        ActivityUtils.startActivity(VerifiedActivity::class.java)
                    } //认证失败
                    3 -> {
                        ToastUtils.showShort("需要进行实名认证!")
                        ActivityUtils.startActivity(VerifiedActivity::class.java)
                    } //未认证
                }

            }

        }
        stv_order.onClick {
            //订单
            ActivityUtils.startActivity(
                bundleOf("EXTRA_ENUM_TYPE" to UserType.Merchant),
                RoomOrderActivity::class.java
            )
        }
        iv_arrow_right.onClick {
            ActivityUtils.startActivity(PerSonDetailsActivity::class.java)
        }
        stv_hx.onClick {
            ActivityUtils.startActivity(
                bundleOf("EXTRA_INT" to 7),
                FragmentContainerActivity::class.java
            )
        }
        stv_modify_phone.onClick {
            ActivityUtils.startActivity(
                bundleOf("EXTRA_INT" to 1),
                FragmentContainerActivity::class.java
            )
        }
        stv_about_app.onClick {
            ActivityUtils.startActivity(AboutActivity::class.java)

        }
        stv_login_out.setOnClickListener {
            // The push alias is removed first because it needs the stored user id, which
            // deleteUserData clears next.
            val userData = UserMangerUtils.getUserData()
            userData?.run {
                JPushInterface.deleteAlias(context, user.id)
            }
            UserMangerUtils.deleteUserData()
            UserMangerUtils.setLoginStatus(false, 0)
            // Clears the request params kept by RxHttpManager, then opens the login screen in
            // merchant mode and finishes this activity so Back cannot return to it.
            RxHttpManager.removeParams()
            ActivityUtils.startActivity(
                bundleOf(ApiLogin.extra_login_type to ApiLogin.login_type_merchant),
                LoginActivity::class.java
            )
            AppCenterEvents.recordLoginOutEvent()
            activity?.finish()
        }
        stv_modify_pwd.onClick {
            ActivityUtils.startActivity(
                bundleOf("EXTRA_INT" to 9),
                FragmentContainerActivity::class.java
            )
        }

    }
}
