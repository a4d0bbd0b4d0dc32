/**
 * Stand-in for AMap search's Inputtips (vendor server): searches a small built-in list of real
 * places in 深圳 by keyword (in name, address or district) and city (name, city code or adcode),
 * and gives the result to the listener on the main thread with rCode 1000.
 */
package com.amap.api.services.help

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.services.core.LatLonPoint

class Inputtips(context: Context, private val query: InputtipsQuery) {

    interface InputtipsListener {
        fun onGetInputtips(list: MutableList<Tip>?, rCode: Int)
    }

    private var listener: InputtipsListener? = null

    fun setInputtipsListener(listener: InputtipsListener?) {
        this.listener = listener
    }

    fun requestInputtipsAsyn() {
        val result = search(query)
        Handler(Looper.getMainLooper()).post {
            listener?.onGetInputtips(result, CODE_OK)
        }
    }

    private class Place(
        val name: String,
        val district: String,
        val address: String,
        val adcode: String,
        val latitude: Double?,
        val longitude: Double?
    )

    private companion object {
        const val CODE_OK = 1000
        const val CITY_NAME = "深圳市"
        const val CITY_CODE = "0755"
        const val CITY_ADCODE = "440300"

        val places = listOf(
            Place("深圳湾公园", "南山区", "滨海大道深圳湾段", "440305", 22.5020, 113.9530),
            Place("世界之窗", "南山区", "深南大道9037号", "440305", 22.5364, 113.9735),
            Place("欢乐谷", "南山区", "侨城西街18号", "440305", 22.5437, 113.9790),
            Place("海岸城购物中心", "南山区", "文心五路33号", "440305", 22.5172, 113.9366),
            Place("深圳大学(粤海校区)", "南山区", "南海大道3688号", "440305", 22.5347, 113.9350),
            Place("深圳市民中心", "福田区", "福中三路", "440304", 22.5432, 114.0577),
            Place("莲花山公园", "福田区", "红荔路6030号", "440304", 22.5553, 114.0574),
            Place("华强北商业街", "福田区", "华强北路", "440304", 22.5447, 114.0853),
            Place("东门步行街", "罗湖区", "东门中路", "440303", 22.5475, 114.1197),
            Place("深圳北站", "龙华区", "致远中路28号", "440309", 22.6094, 114.0293),
            Place("深圳宝安国际机场", "宝安区", "宝安机场", "440306", 22.6395, 113.8145),
            Place("大梅沙海滨公园", "盐田区", "盐梅路9号", "440308", 22.5951, 114.3057),
            Place("深圳大运中心", "龙岗区", "龙翔大道3001号", "440307", 22.6972, 114.2131),
            // A line names no place: the service gives it without a point.
            Place("地铁2号线(8号线)", "深圳市", "赤湾--莲塘", "440300", null, null)
        )

        fun search(query: InputtipsQuery): MutableList<Tip> {
            val keyword = query.keyword.trim()
            val city = query.city?.trim().orEmpty()
            // With a city limit only places in that city count; every built-in place is in 深圳.
            if (query.cityLimit && city.isNotEmpty() && !isShenzhen(city)) return mutableListOf()
            return places
                .filter { keyword.isEmpty() || "${it.name} ${it.district} ${it.address}".contains(keyword, true) }
                .map { Tip(it.name, it.address, it.adcode, it.latitude?.let { lat -> LatLonPoint(lat, it.longitude!!) }) }
                .toMutableList()
        }

        fun isShenzhen(city: String): Boolean =
            city == CITY_CODE || city == CITY_ADCODE || CITY_NAME.startsWith(city)
    }
}
