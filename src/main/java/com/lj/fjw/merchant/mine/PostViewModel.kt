/*
 * Holds a draft housing or rental listing in LiveData and submits it to the server. The setters
 * fill in the draft, and several of them change fields of the current PostRooms in place, which
 * does not notify observers. uploadImgs is the entry point: it uploads new pictures, joins their
 * URLs with the earlier ones, optionally uploads a cover image and a video, then calls post().
 * post() picks the endpoint from postType, and postStatus decides the result: MODIFY moves the
 * status to DETAIL, while NEW records an event and sets finishBusiness.
 */
package com.lj.fjw.merchant.mine

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.rxLifeScope
import com.blankj.utilcode.util.ToastUtils
import com.lj.fjw.base.Api
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.util.AppCenterEvents
import com.lj.fjw.util.ObjectToMap
import com.lj.fjw.util.UserMangerUtils
import java.io.File
import rxhttp.await
import rxhttp.timeout
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

class PostViewModel : ViewModel() {
    private val _postRoom = MutableLiveData(PostRooms())
    private val _postStatus = MutableLiveData(PostStatus.NEW)
    private val _postType = MutableLiveData(PostType.Housing)
    val showProgress = MutableLiveData(false)
    val finishBusiness = MutableLiveData(false)
    val postStatus: LiveData<PostStatus> = _postStatus
    val postType: LiveData<PostType> = _postType
    val postRoom: LiveData<PostRooms>
        get() = _postRoom

    fun clearVideo() {
        // Clears both the cover URL stored in pictures by upVideoImg and the video URL. The !!
        // throws if either field is null.
        if (_postRoom.value?.pictures!!.isNotBlank())
            _postRoom.value?.pictures = ""
        if (_postRoom.value?.video!!.isNotBlank()) _postRoom.value?.video = ""
    }


    fun setPostStatus(postStatus: PostStatus) {
        if (postStatus != _postStatus.value) _postStatus.value = postStatus
    }

    fun setPostType(postType: PostType) {
        if (postType != _postType.value) _postType.value = postType
    }

    fun setDecorationStatus(status: Int) {
        // Writes into the current object, so postRoom observers are not told about the change.
        if (status != postRoom.value?.fitment) _postRoom.value?.fitment = status
    }

    fun setPostRooms(rooms: PostRooms) {
        // Only a replacement that is not equal to the current object is set, and only this setter
        // notifies postRoom observers.
        if (rooms != _postRoom.value) {
            _postRoom.value = rooms
        }
    }

    fun setLocationParams(
        province: Int,
        city: Int,
        district: Int,
        longitude: String,
        latitude: String,
        detailAddress: String
    ) {
        // Each field is written in place, and only when it differs from the current value.
        if (province != _postRoom.value?.province) _postRoom.value?.province = province
        if (city != _postRoom.value?.city) _postRoom.value?.city = city
        if (district != _postRoom.value?.district) _postRoom.value?.district = district
        if (longitude != _postRoom.value?.longitude) _postRoom.value?.longitude = longitude
        if (latitude != _postRoom.value?.latitude) _postRoom.value?.latitude = latitude
        if (detailAddress != _postRoom.value?.detailAdress) _postRoom.value?.detailAdress =
            detailAddress
    }

    fun uploadImgs(
        fileList: List<File>,
        beforeList: MutableList<String>, houseType: String,
        imgFile: File?, videoFile: File?
    ) {
        if (houseType != _postRoom.value?.houseType) _postRoom.value?.houseType = houseType
        // The lambdas are, in order, the work, the error handler (toast and hide progress), the
        // start handler (show progress) and the finally handler (hide progress).
        rxLifeScope.launch({
            // Comma-separated list: already uploaded pictures first, then the new ones
            val builder = StringBuilder()
            beforeList.forEachIndexed { index, s ->
                builder.append(s)
                if (index != beforeList.size - 1)
                    builder.append(",")
            }
            if (fileList.isNotEmpty()) {
                val list = RxHttp.postForm(Api.uploadImgs)
                    .addFile("file[]", fileList)
                    .await(object : ResponseParser<List<String>>() {})
                if (list.isNotEmpty()) {
                    list.forEachIndexed { index, s ->
                        if (index == 0 && beforeList.isNotEmpty()) builder.append(",")
                        builder.append(s)
                        if (index != list.size - 1) builder.append(",")
                    }
                }
            }
            // pics, the cover and the video must all be stored before post() runs, because post()
            // reads them from the same PostRooms. The uploads therefore run one after another.
            _postRoom.value?.pics = builder.toString()
            if (imgFile != null) upVideoImg(imgFile)
            if (videoFile != null) {
                upJavaVideo(videoFile)
            }
            post()
        }, {
            ToastUtils.showShort(it.message)
            showProgress.value = false
        }, {
            showProgress.value = true
        }, {
            showProgress.value = false
        })
    }

    private suspend fun upVideoImg(file: File) {
        val list = RxHttp.postForm(Api.uploadImgs)
            .addFile("file[]", file)
            .await(object : ResponseParser<List<String>>() {})
        // Only the first returned URL is kept, and an empty response makes list[0] throw.
        _postRoom.value?.pictures = list[0]
    }

    private suspend fun upVideo(file: File) {
        val videoUrl = RxHttp.postForm(Api.upVideo)
            .addFile("file", file)
            .toParser(object : ResponseParser<String>() {})
            .timeout(300_000)
            .await()
        _postRoom.value?.video = videoUrl
    }

    private suspend fun upJavaVideo(file: File) {
        val userData = UserMangerUtils.getUserData()
        // With no logged-in user this only shows a toast and leaves the video empty, and
        // uploadImgs still goes on to post().
        if (userData == null) {
            ToastUtils.showShort("请登录")
            return
        }
        val videoUrl = RxHttp.postForm(Api.upJavaVideo)
            .setDomainTouploadvideoIfAbsent()
            .addFile("file", file)
            .addHeader("originType", "app")
            .addHeader("ukey", userData.ukey)
            .addHeader("Authorization", userData.userauth)
            .toParser(object : ResponseParser<String>() {})
            .timeout(300_000)
            .await()
        _postRoom.value?.video = videoUrl
    }


    private suspend fun post() {
        val rooms = _postRoom.value
        Log.i("jorin", rooms.toString())
        // The same field map is sent for both new and modified listings. Only the endpoint
        // differs, and it depends on the type.
        val map = ObjectToMap.getObjectToMap(rooms)
        when (_postStatus.value) {
            PostStatus.MODIFY -> {
                when (_postType.value) {
                    PostType.Housing -> {
                        RxHttp.postForm(Api.postRoom)
                            .addAll(map)
                            .await(object : ResponseParser<String>() {})
                    }
                    PostType.Rent -> {
                        RxHttp.postForm(Api.postRent)
                            .addAll(map)
                            .await(object : ResponseParser<String>() {})
                    }
                }
                ToastUtils.showShort("修改成功")
                // Setting DETAIL notifies postStatus observers once the change is saved.
                _postStatus.value = PostStatus.DETAIL
            }
            PostStatus.NEW -> {
                when (_postType.value) {
                    PostType.Housing -> RxHttp.postForm(Api.postRoom)
                        .addAll(map)
                        .await(object : ResponseParser<String>() {})
                    PostType.Rent -> RxHttp.postForm(Api.postRent)
                        .addAll(map)
                        .await(object : ResponseParser<String>() {})
                }
                // If there is no user data or no regisnumber, !! throws after the listing was
                // already posted. The error handler then shows that exception's message instead of
                // the success toast.
                AppCenterEvents.recordPostRoomEvent(
                    _postType.value!!.name,
                    UserMangerUtils.getUserData()?.user?.regisnumber!!
                )
                ToastUtils.showShort("发布成功")
                // Observers use this flag to close the page after a new listing is posted.
                finishBusiness.value = true
            }
            else -> {}
        }
    }
}
