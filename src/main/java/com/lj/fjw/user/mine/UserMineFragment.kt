/*
 * Shows the user's "mine" page: header details, shortcuts to other screens, and a voucher
 * write-off flow that ends in a QR code. Each onResume calls hide(), which switches the views by
 * login state and, when logged in, loads user info into the header, sets isHasAddress and copies
 * the loaded user into stored user data. initListener wires the clicks, and most of them run
 * inside UserMangerUtils.doBusiness. Write-off runs in order: check isHasAddress, fetch counts,
 * pick a type in ChoseDialog, enter an amount in showChoseDialog, then pay() requests an order and
 * shows its QR code. invite() and onDialogItemClick work together to show the invite QR code and
 * save it.
 */
package com.lj.fjw.user.mine

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.rxLifeScope
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.allen.library.SuperTextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.lj.fjw.App
import com.lj.fjw.R
import com.lj.fjw.base.BaseFragment
import com.lj.fjw.base.EasyWebActivity
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.msg
import com.lj.fjw.loginregister.ApiLogin
import com.lj.fjw.loginregister.LoginActivity
import com.lj.fjw.ui.FragmentContainerActivity
import com.lj.fjw.ui.dialog.ChoseDialog
import com.lj.fjw.ui.dialog.DialogDetails
import com.lj.fjw.ui.dialog.HxQRCodeDialog
import com.lj.fjw.ui.dialog.ShareDialogClickListener
import com.lj.fjw.ui.dialog.ShareState
import com.lj.fjw.user.ApiUser
import com.lj.fjw.user.UserMainActivity
import com.lj.fjw.user.mine.order.Fj
import com.lj.fjw.user.mine.order.RoomOrderActivity
import com.lj.fjw.user.mine.collect.CollectActivity
import com.lj.fjw.user.mine.message.MessageActivity
import com.lj.fjw.util.BigDecimalUtils
import com.lj.fjw.util.NumberUtil
import com.lj.fjw.util.UserMangerUtils
import com.lj.fjw.util.UserType
import com.lj.fjw.util.hideView
import com.lj.fjw.util.onClick
import com.lj.fjw.util.onDebounceClick
import com.lj.fjw.util.showView
import com.noober.background.view.BLTextView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.await
import rxhttp.wrapper.param.RxHttp
import kotlin.math.roundToInt

class UserMineFragment:BaseFragment(R.layout.user_mine_fragment),ShareDialogClickListener {
    override fun initView(view: View, savedInstanceState: Bundle?) {

    }

    /**
     * Makes the header background taller by the status bar height so it reaches under the status
     * bar. For example, a 72px status bar at 3x density gives dp2px(214) = 642, so the height
     * becomes 714px. The base class runs after the new height is set.
     */
    override fun fitsLayoutOverlap(isDarkFont: Boolean) {
        val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        val cl_bg = requireView().findViewById<ConstraintLayout>(R.id.cl_bg)
        val layoutParams = cl_bg.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = SizeUtils.dp2px(214F) + statusBarHeight
        requireView().findViewById<ConstraintLayout>(R.id.cl_bg).layoutParams = layoutParams
        super.fitsLayoutOverlap(isDarkFont)
    }

    /**
     * Runs on every onResume, so the header reflects a login, a logout or an address change made
     * on another screen.
     */
    private fun hide(){
        if(UserMangerUtils.isLogin()){
            hideView(requireView().findViewById<BLTextView>(R.id.tv_login_register))
            showView(
                requireView().findViewById<TextView>(R.id.tv_user_name),
                requireView().findViewById<BLTextView>(R.id.tv_user_level),
                requireView().findViewById<ImageView>(R.id.iv_ask),
                requireView().findViewById<BLTextView>(R.id.tv_invite),
                requireView().findViewById<TextView>(R.id.tv_district_name),
                requireView().findViewById<TextView>(R.id.tv_quan)
            )
            executeHttpRequest({
                val re = RxHttp.get(ApiUser.userInfo).await(object : ResponseParser<UserInfoRE>() {})
                  val name = re.user.name
                  // A blank name falls back to the registered number, so the name view is never
                  // left with a blank name.
                  if(name.isNotBlank()){
                      requireView().findViewById<TextView>(R.id.tv_user_name).text = name
                  }
                else{
                      val phone = re.user.regisnumber
                      requireView().findViewById<TextView>(R.id.tv_user_name).text = phone
                  }
                // The write-off click reads this flag. It is true only when district is non-zero
                // and addressp is non-blank.
                isHasAddress = re.userdetail.district!=0 && re.userdetail.addressp.isNotBlank()
                val qid = re.user.qid
                requireView().findViewById<BLTextView>(R.id.tv_user_level).text = "会员等级:$qid"
                requireView().findViewById<TextView>(R.id.tv_quan).text = "房友数:${re.user.fys}"
                Glide
                    .with(mContext!!)
                    .load(re.user.photo)
                    .into(requireView().findViewById<QMUIRadiusImageView>(R.id.iv_avatar))
                val area = re.userdetail.provincedzc
                requireView().findViewById<TextView>(R.id.tv_district_name).text = "归属地:$area"
                // The fresh user and detail are written back only when stored data already exists.
                // If getUserData returns null, nothing is saved.
                val userData = UserMangerUtils.getUserData()
                userData?.let {
                    it.detail = re.userdetail
                    it.user = re.user
                    UserMangerUtils.saveUserData(it)
                }
            })

        }else{
            showView(requireView().findViewById<BLTextView>(R.id.tv_login_register))
            hideView(
                requireView().findViewById<TextView>(R.id.tv_user_name),
                requireView().findViewById<BLTextView>(R.id.tv_user_level),
                requireView().findViewById<ImageView>(R.id.iv_ask),
                requireView().findViewById<BLTextView>(R.id.tv_invite),
                requireView().findViewById<TextView>(R.id.tv_district_name),
                requireView().findViewById<TextView>(R.id.tv_quan)
            )
        }
    }
    override fun initListener() {
        super.initListener()
        requireView().findViewById<BLTextView>(R.id.tv_login_register).setOnClickListener {
            // Opens the login screen in user-login mode.
            ActivityUtils.startActivity(bundleOf(ApiLogin.extra_login_type to ApiLogin.login_type_user), LoginActivity::class.java)
        }
        //消息
        requireView().findViewById<ImageView>(R.id.iv_notify).onClick {
            UserMangerUtils.doBusiness {
                ActivityUtils.startActivity(MessageActivity::class.java)
            }
        }
        //消费核销
        requireView().findViewById<ImageView>(R.id.iv_write_off).onDebounceClick {
            UserMangerUtils.doBusiness {
                // isHasAddress keeps the value from the last hide() request. It stays false until
                // that request finishes, so a tap made before then shows the address prompt.
                if(isHasAddress){
                    executeHttpRequest({
                        val fj = RxHttp.get(ApiUser.fj).await(object : ResponseParser<Fj>() {})
                        // Each label adds its count from the Fj response, formatted by
                        // double2StringNoZeros, for example the label followed by "(5)".
                        val signItem = App.instance().getString(R.string.use_sign_fq)+"(${BigDecimalUtils.double2StringNoZeros(fj.qdfjs)})"
                        val xfItem = App.instance().getString(R.string.use_xf_fq)+"(${BigDecimalUtils.double2StringNoZeros(fj.fjs)})"
                        val items = mutableListOf<DialogDetails>()
                            .apply {
                                add(DialogDetails(signItem))
                                add(DialogDetails(xfItem))
                            }
                        ChoseDialog().apply {
                            setChoseItemListener {  positions->
                              if(positions.size==1){
                                  when(positions[0]){
                                      0->{
                                          showChoseDialog(0)
                                      }
                                      1->{
                                          showChoseDialog(1)
                                      }
                                      else->Unit
                                  }
                              }

                            }
                            // Sets the title and the two items after the listener is attached. The
                            // dialog is then shown from the same request block.
                            init(this@UserMineFragment.activity,this@UserMineFragment.getString(R.string.plz_chose_fq_type),items)
                        }.show()
                    }, true)
                }
            else{
                QMUIDialog.MessageDialogBuilder(activity)
                    .setTitle(R.string.notify)
                    .setMessage(R.string.plz_chose_area)
                    .addAction(R.string.app_cancel
                    ) { dialog, index -> dialog.dismiss() }
                    .addAction(0,R.string.app_open,  QMUIDialogAction.ACTION_PROP_NEGATIVE
                    ) { dialog, index ->
                        dialog.dismiss()
                        ActivityUtils.startActivity(AddUserAddressActivity::class.java)
                    }.create().show()
            }

            }
        }
        requireView().findViewById<BLTextView>(R.id.tv_invite).onClick {
            UserMangerUtils.doBusiness {
                invite()
            }
        }
        requireView().findViewById<SuperTextView>(R.id.stv_setting).setOnClickListener {
            UserMangerUtils.doBusiness {
                // FragmentContainerActivity picks its content from EXTRA_INT. This entry sends 0,
                // tv_fangquan sends 3 and tv_balance sends 2.
                ActivityUtils.startActivity(bundleOf("EXTRA_INT" to 0), FragmentContainerActivity::class.java)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_shop_order).onClick {
            UserMangerUtils.doBusiness {
                // Shop order and shop cart open web pages in EasyWebActivity through EXTRA_STRING.
                ActivityUtils.startActivity(bundleOf("EXTRA_STRING" to "http://shop.mall.example/#/order"), EasyWebActivity::class.java)
            }
        }
        requireView().findViewById<SuperTextView>(R.id.stv_shop_cart).onClick {
            UserMangerUtils.doBusiness {
                ActivityUtils.startActivity(bundleOf("EXTRA_STRING" to "http://shop.mall.example/#/cart"), EasyWebActivity::class.java)
            }
        }

        requireView().findViewById<SuperTextView>(R.id.stv_collect).onClick {
            UserMangerUtils.doBusiness {
                ActivityUtils.startActivity(CollectActivity::class.java)
            }
        }

        requireView().findViewById<TextView>(R.id.tv_fangquan).setOnClickListener {
            UserMangerUtils.doBusiness {
                ActivityUtils.startActivity(bundleOf("EXTRA_INT" to 3), FragmentContainerActivity::class.java)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_balance).setOnClickListener {
            UserMangerUtils.doBusiness {
                ActivityUtils.startActivity(bundleOf("EXTRA_INT" to 2), FragmentContainerActivity::class.java)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_mine_room_order).onClick {
            UserMangerUtils.doBusiness {
                // Passes UserType.User so RoomOrderActivity opens in user mode.
                ActivityUtils.startActivity(bundleOf("EXTRA_ENUM_TYPE" to UserType.User), RoomOrderActivity::class.java)
            }
        }
        requireView().findViewById<SuperTextView>(R.id.stv_share).onClick {
            UserMangerUtils.doBusiness {
                // The share entry and the tv_invite button both run the same invite() call.
                invite()
            }
        }


    }
    /**
     * Shared between hide(), which writes it, and the write-off click, which reads it. It starts
     * as false.
     */
    private var isHasAddress:Boolean = false
    override fun printLifeLog() = true

    /**
     * Asks for a voucher amount with a numeric keyboard and sends it to pay() as the type chosen
     * in ChoseDialog.
     */
    @SuppressLint("CheckResult")
    fun showChoseDialog(fqType:Int){
        var billDialog: QMUIDialog.EditTextDialogBuilder? = null
            billDialog =
            QMUIDialog.EditTextDialogBuilder(mContext).apply {
                setInputType(InputType.TYPE_CLASS_NUMBER)
            }
        billDialog
            .setTitle("提示")
            .setPlaceholder("请输入房券数量")
            .setInputType( InputType.TYPE_CLASS_NUMBER)
            .addAction("取消") { dialog, index ->
                KeyboardUtils.hideSoftInput(mRootView!!)
                // Cancel hides the soft keyboard through mRootView before it closes the dialog.
                dialog.dismiss()
            }
            .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, index ->
               val number = billDialog.editText.text.toString()
                // The text is accepted only if NumberUtil reports it as an integer. Otherwise a
                // toast appears and the dialog stays open for another try.
                val isIntNumber = NumberUtil.isNumType(number,NumberUtil.NumType.IntNumber)
                if(isIntNumber){
                    // pay() starts its own coroutine, so the dialog closes at once and does not
                    // wait for the request.
                    pay(fqType,number)
                    dialog.dismiss()
                }
                else{
                    ToastUtils.showShort(R.string.plz_input_fq_number)

                }
            }
            .create().show()
    }

    private fun pay(fqType:Int,money:String){
        // rxLifeScope ties the request to the fragment's lifecycle. Any failure in the block, from
        // the request or the encoding, goes to the second lambda and is shown as a toast.
        rxLifeScope.launch ({
         // Sends type t and the entered amount as money. The server's oid and money come back in
         // PayRE.
         val re =   RxHttp.get(ApiUser.fqpay)
             // No order here, so id 0; an order's own screen sends its id.
             .add("id",0)
             .add("t",fqType)
             .add("money",money)
             .await(object : ResponseParser<PayRE>() {})
            // The QR content is this Scan object as JSON, with the literal 1 first, then the
            // returned order id and amount.
            val scan = Scan(1,re.oid,re.money)
            val scanJson = GsonUtils.toJson(scan)

            // The QR code is encoded on the IO dispatcher. The dialog is then shown back in the
            // launching scope.
            val bitmap = withContext(Dispatchers.IO){
                // The square side is 66% of the screen width, rounded. A 1080px-wide screen gives
                // 712.8, which rounds to 713px.
                val size = (resources.displayMetrics.widthPixels * 0.66).roundToInt()
                QRCodeEncoder.syncEncodeQRCode(scanJson,size, ContextCompat.getColor(mContext!!, android.R.color.black))
            }
            // The dialog shows the amount the user typed, not re.money.
            HxQRCodeDialog().init(activity,bitmap,money).show()
        },{
            ToastUtils.showShort(it.msg)
        })
    }
    /**
     * Loads the share code, and shows it only when the code is non-blank and the host is a
     * UserMainActivity. Passing this fragment as the listener routes the dialog's clicks to
     * onDialogItemClick.
     */
    fun invite(){
        executeHttpRequest({
            val data = RxHttp.get(ApiUser.shareCode).await(object : ResponseParser<String>() {})
            val act = activity
            if(data.isNotBlank()){
                if(act is UserMainActivity){
                    act.showInviteQrCode(data,this@UserMineFragment)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        hide()
    }

    override fun onDialogItemClick(state: ShareState, shareBitmap: Bitmap) {
        // Only SAVE is handled, and it saves the invite bitmap through the host activity. Every
        // other state does nothing.
        when(state){
            ShareState.SAVE->{
                (activity as UserMainActivity).saveBitmap(shareBitmap,"邀请二维码", true)
            }
            else->Unit
        }
    }
}
