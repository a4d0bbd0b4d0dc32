/*
 * Requests home-screen data with the given coordinates and parses the response with MainParser. It
 * posts the result to mainRe, or the error message to loadError.
 */
package com.lj.fjw.user.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.rxLifeScope
import com.lj.fjw.http.msg
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class HomeViewModel:ViewModel(){
    // MainRE 数据接收livedata
    private val _mainRe = MutableLiveData<MainRE>()
    val mainRe: LiveData<MainRE> = _mainRe
    // 加载失败的错误信息,页面据此结束刷新
    val loadError = MutableLiveData<String>()

    // 获取首页数据
    fun loadData(longitude:String = "106.534443",latitude:String = "29.591152"){
        val map = HashMap<String, String>()
        map["longitude"] = longitude
        map["latitude"] = latitude
        // The first lambda runs the request inside rxLifeScope, which is tied to this ViewModel;
        // the second lambda handles any thrown error.
        rxLifeScope.launch({
            val re = RxHttp.get(ApiMain.mainIndex)
                .addAll(map)
                .await(MainParser())
            _mainRe.value = re
        }, {
            loadError.value = it.msg
        })
    }
}
