/*
 * Collects a recipient name, phone, region and street address, and posts them to the user-info
 * modify endpoint. On start it fills the phone from the cached user, then fetches the server
 * profile to overwrite the fields and the stored province, city and district codes. Meanwhile a
 * coroutine reads the bundled region JSON off the main thread into three index-aligned picker
 * lists. The region picker stays closed until isOk marks parsing done, and a pick rewrites the
 * codes and area text. Saving checks the fields, then sends the form and closes with RESULT_OK, or
 * shows the error message and stays open.
 */
package com.lj.fjw.user.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.rxLifeScope
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lj.fjw.R
import com.lj.fjw.base.ui.BaseActivity
import com.lj.fjw.user.ApiUser
import com.lj.fjw.user.seeroom.AddressBean
import com.lj.fjw.user.seeroom.ChoseAddressBean
import com.lj.fjw.user.seeroom.District
import com.lj.fjw.util.EditTextUtil
import com.lj.fjw.util.UserMangerUtils
import com.lj.fjw.util.onClick
import com.lj.fjw.util.toTrim
import com.lj.fjw.http.getMsg
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlinx.android.synthetic.main.user_add_address_activity.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class AddUserAddressActivity : BaseActivity(R.layout.user_add_address_activity) {

    /**
     * Set true only after all three picker lists are fully built; showAreaDialog checks it so the
     * picker never sees partly filled lists.
     */
    internal var isOk = false
    private val districtList: List<District> = mutableListOf()

    /**
     * The three lists are index-aligned: cityList[i] holds the cities of areaList[i], and
     * thirdDistrictList[i][j] holds the districts of cityList[i][j], which is how the picker's
     * selected positions are resolved.
     */
    internal val areaList = ArrayList<ChoseAddressBean>()//省份列表
    internal val cityList = mutableListOf<List<ChoseAddressBean>>()//城市列表
    internal val thirdDistrictList =
        mutableListOf<List<List<ChoseAddressBean>>>()//地区列表--三级 ，二级市 对应的 三级县列表

    //地址
    internal val addressBeanList = mutableListOf<AddressBean>()
    /**
     * These codes come either from the server profile or from a picker selection, and are sent
     * as-is on save; a blank district blocks saving.
     */
    private var district = ""
    private var provinceCode = ""
    private var cityCode = ""

    override fun bindTitleRes(): Int {
        return R.string.new_address
    }

    override fun initView(savedInstanceState: Bundle?) {
        EditTextUtil.setEditTextHints(
            arrayOf(
                et_name,
                et_phone,
                edt_area,
                et_address
            )
        )

        // Quick prefill from cached login data, overwritten once getUserData returns.
        val user = UserMangerUtils.getUserData()?.user
        et_phone.setText(user?.regisnumber ?: "")

        executeHttpRequest({
            getUserData()
        })

        getJsonData()
    }

    private suspend fun getUserData() {
        val userInfo = RxHttp.get(ApiUser.userInfo).await(UserInfoResponseParser())
        et_name.setText(userInfo.userdetail.zsname)
        et_phone.setText(userInfo.userdetail.zphone)
        edt_area.setText(userInfo.userdetail.addressp)
        et_address.setText(userInfo.userdetail.address)
        // A non-blank saved region means an address already exists, so the title switches to the
        // edit wording.
        if (userInfo.userdetail.addressp.isNotBlank()) {
            commonTvTitle?.text = "修改地址"
        }
        // Kept so that saving without opening the picker resends the profile's existing codes.
        district = userInfo.userdetail.district.toString()
        cityCode = userInfo.userdetail.city.toString()
        provinceCode = userInfo.userdetail.province.toString()
    }

    //解析json文件中的省市区
    private fun getJsonData() {
        rxLifeScope.launch {
            // Asset reading and parsing run on the IO dispatcher, and list building resumes on the
            // launching context.
            val jsonData: List<AddressBean> = withContext(Dispatchers.IO) {
                getJson(this@AddUserAddressActivity, "pcacode.json")
            }
            addressBeanList.addAll(jsonData)
            // Each province adds exactly one entry to each of the three lists, even when it has no
            // cities, so indexes stay aligned.
            for (bean in jsonData) {
                val provinceAb = ChoseAddressBean(bean.code, bean.name)
                areaList.add(provinceAb)
                val cities = ArrayList<ChoseAddressBean>()
                val thirdDistrictListChild = ArrayList<List<ChoseAddressBean>>()
                for (cityBean in bean.children) {
                    val cityAb = ChoseAddressBean(cityBean.code, cityBean.name)
                    cities.add(cityAb)
                    val thirdDistrictChild = ArrayList<ChoseAddressBean>()
                    for (districtBean in cityBean.children) {
                        val districtAb = ChoseAddressBean(districtBean.code, districtBean.name)
                        thirdDistrictChild.add(districtAb)
                    }
                    thirdDistrictListChild.add(thirdDistrictChild)
                }
                cityList.add(cities)
                thirdDistrictList.add(thirdDistrictListChild)
            }
            isOk = true//数据初始化完成
        }
    }

    /**
     * Reads the whole asset into one string with line breaks dropped, then maps each array element
     * to AddressBean with Gson. A read failure leaves the string empty, so the JSONArray
     * constructor throws and an empty list is returned; a bad element stops parsing, keeping the
     * elements read before it.
     */
    internal fun getJson(context: Context, fileName: String): List<AddressBean> {
        //将json数据变成字符串
        val stringBuilder = StringBuilder()
        try {
            val assetManager = context.assets
            BufferedReader(
                InputStreamReader(
                    assetManager.open(fileName)
                )
            ).use { bf ->
                var line = bf.readLine()
                while (line != null) {
                    stringBuilder.append(line)
                    line = bf.readLine()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        //gson 将字符串转为实体类对象
        val resDataJsonArray: JSONArray
        val dataArray = ArrayList<AddressBean>()
        try {
            resDataJsonArray = JSONArray(stringBuilder.toString())
            val gson = Gson()
            for (i in 0 until resDataJsonArray.length()) {
                val data = gson.fromJson(
                    resDataJsonArray.optJSONObject(i).toString(),
                    AddressBean::class.java
                )
                dataArray.add(data)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return dataArray
    }

    override fun initListener() {
        super.initListener()
        tv_sure.onClick {
            val name = et_name.toTrim()
            val phone = et_phone.toTrim()
            val area = edt_area.toTrim()
            val address = et_address.toTrim()
            // Checks run in order and only the first failure shows a toast; the area needs both
            // visible text and a selected district code.
            when {
                name.isBlank() -> ToastUtils.showShort("请输入收货人")
                phone.isBlank() -> ToastUtils.showShort("请输入收货人手机号")
                area.isBlank() || district.isBlank() -> ToastUtils.showShort("请选择收货人所在地区")
                address.isBlank() -> ToastUtils.showShort("请输入收货详细地址")
                else -> {
                    KeyboardUtils.hideSoftInput(this)
                    sendData(phone, name, address, provinceCode, cityCode, district)
                }
            }
        }
        edt_area.onClick {
            KeyboardUtils.hideSoftInput(this)
            showAreaDialog()
        }
    }

    private fun showAreaDialog() {
        // Taps before the region data is ready are ignored silently.
        if (!isOk) return

        val pvOptions = OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { options1, options2, options3, _ ->
                //返回的分别是三个级别的选中位置

                val province = areaList[options1].code
                val provinceName = areaList[options1].name
                val city = cityList[options1][options2].code
                val cityName = cityList[options1][options2].name
                val districtCode = thirdDistrictList[options1][options2][options3].code
                val districtName = thirdDistrictList[options1][options2][options3].name
                // The shown area text is the three names joined without separators.
                val areaName = "$provinceName$cityName$districtName"
                // The picker codes are padded to fixed width here: province gets "0000" and city
                // gets "00" appended, while the district code is sent as read. A province code
                // "11" becomes "110000" and a city code "1101" becomes "110100".
                provinceCode = "${province}0000"
                cityCode = "${city}00"
                district = districtCode
                edt_area.setText(areaName)
            }
        )
            .setTitleText("地区选择")
            .setTitleColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            .setDividerColor(ContextCompat.getColor(this, R.color.colorAccent))
            .setSubmitColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            .setCancelColor(ContextCompat.getColor(this, R.color.color_a9))
            .setTextColorCenter(ContextCompat.getColor(this, R.color.colorPrimaryDark))//设置选中项文字颜色
            .setContentTextSize(20)//滚轮文字大小
            .build<ChoseAddressBean>()

        // Passing the aligned lists lets the second and third wheels follow the current first and
        // second selections.
        pvOptions.setPicker(areaList, cityList, thirdDistrictList)//三级选择器
        pvOptions.show()
    }

    private fun sendData(
        zphone: String,
        zsname: String,
        address: String,
        province: String,
        city: String,
        district: String,
    ) {
        // The province and city values here are the padded codes when they come from the picker.
        val request = hashMapOf(
            "zphone" to zphone,
            "zsname" to zsname,
            "address" to address,
            "province" to province,
            "city" to city,
            "district" to district
        )
        // On success the server's returned string is shown, and the result carries "已添加" under
        // EXTRA_STRING before the screen closes; on failure only the error message is shown, so
        // the user can retry.
        rxLifeScope.launch({
            val result = RxHttp.postForm(ApiUser.modifyUserInfo)
                .addAll(request).await(SendDataResponseParser())
            ToastUtils.showShort(result)
            val intent = Intent()
            intent.putExtra("EXTRA_STRING", "已添加")
            setResult(Activity.RESULT_OK, intent)
            finish()
        }, {
            ToastUtils.showShort(it.getMsg())
        })
    }

}
