/*
 * Shows a form for adding or changing a bank card and posts it to the server. It starts by loading
 * a bank list from an asset file in the background. When a typed card number passes the Luhn
 * check, the bank name and card type fields are filled in. The bank code is then taken from the
 * first loaded entry whose name contains that bank name. The bank name picker can only be built
 * after loading finishes, which the isOk flag signals. On submit, the fields are checked, the view
 * model is sent as a form, a refresh event is broadcast and the fragment pops itself off the back
 * stack.
 */
package com.lj.fjw.user.mine

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.rxLifeScope
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lj.fjw.R
import com.lj.fjw.base.BaseDataBindingFragment
import com.lj.fjw.databinding.AddBankFragmentBinding
import com.lj.fjw.http.ResponseParser
import com.lj.fjw.http.msg
import com.lj.fjw.ui.popup.ChoseTypePopup
import com.lj.fjw.user.ApiUser
import com.lj.fjw.util.BankInfoBean
import com.lj.fjw.util.EditTextUtil
import com.lj.fjw.util.ObjectToMap
import com.lj.fjw.util.toTrim
import com.qmuiteam.qmui.kotlin.onDebounceClick
import kotlinx.android.synthetic.main.add_bank_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import rxhttp.await
import rxhttp.wrapper.param.RxHttp
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class AddBankCardFragment : BaseDataBindingFragment<AddBankFragmentBinding>(R.layout.add_bank_fragment) {

    private var bankCode = ""
    /**
     * Passes true for isDarkFont whatever value the caller gives.
     */
    override fun fitsLayoutOverlap(isDarkFont: Boolean) {
        super.fitsLayoutOverlap(true)
    }

    /**
     * Both popups are built on the first tap and reused afterwards.
     */
    var bankListPopup: ChoseTypePopup? = null
    var bankTypePopup: ChoseTypePopup? = null

    /**
     * Fixed choices for the card-type picker; a picked position indexes straight into this list.
     */
    private val bankTypeList = mutableListOf("准贷记卡","预付费卡","储蓄卡","信用卡")

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Starts the asynchronous load that fills resultList and bankNameList and later sets isOk.
        getJsonData()
        val edtArray = arrayOf( edt_name, edt_number, edt_bank_name, edt_bank_type )
        EditTextUtil.setEditTextHints(edtArray)

        setCustomBackListener {
            // Hides the keyboard before leaving so it does not stay open over the previous screen.
            KeyboardUtils.hideSoftInput(mRootView!!)
            parentFragmentManager.popBackStack()

        }
        // The key must match the one written in newInstance. If the argument is missing, the view
        // model stays null and no title is set.
        val data = arguments?.getParcelable<UserBankcard>("EXTRA_ENUM_TYPE")
        db?.viewModel = data
        data?.apply {
            // A card without an id gets the add title; one with an id gets the modify title.
            if (id==null){
                setTopTitle(this@AddBankCardFragment.context?.getString(R.string.add_bank_card))
            }else{
                setTopTitle(this@AddBankCardFragment.context?.getString(R.string.modify_bank_card))
            }

        }

    }

    companion object {
        fun newInstance(data: UserBankcard): AddBankCardFragment {
            val fragment = AddBankCardFragment()
            fragment.arguments = bundleOf(
                "EXTRA_ENUM_TYPE" to data
            )
            return fragment
        }
    }

    override fun initListener() {
        super.initListener()
        edt_number.onFocusChangeListener = object: View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // The watcher is attached when the number field gains focus, so it only starts
                    // reacting after the user has focused that field.
                    edt_number.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }

                        override fun afterTextChanged(s: Editable?) {
                            val cardNumber = edt_number.toTrim()
                            // With a valid card, the name and type come from BankInfoBean. With an
                            // invalid one, both are cleared and bankCode is reset, so a stale code
                            // from an earlier number is not submitted.
                            if (checkBankCard(cardNumber)){
                                val bankInfoBean = BankInfoBean(cardNumber)
                                edt_bank_name.setText(bankInfoBean.bankName)
                                edt_bank_type.setText(bankInfoBean.cardType)

                                // A contains match on the name; if several entries match, the
                                // first in file order wins.
                                val names = resultList.filter {
                                    it.bankName.contains(bankInfoBean.bankName)
                                }
                                if (names.isNotEmpty()) {
                                    db?.viewModel?.bankCode = names[0].bankCode

                                }

                            }else{
                                edt_bank_name.setText("")
                                edt_bank_type.setText("")
                                db?.viewModel?.bankCode = ""

                            }

                        }

                    })
                }
            }

        }
        iv_bank_name.onDebounceClick {
            // Until loading finishes, isOk is false, the popup stays null and the show call below
            // does nothing.
            if (bankListPopup==null && isOk){
                // SizeUtils.dp2px(200f) converts 200 dp into pixels for the popup.
                bankListPopup = ChoseTypePopup(context!!,bankNameList,false,0,SizeUtils.dp2px(200f))
                bankListPopup?.setAutoLocatePopup(true)?.setBackPressEnable(true)?.setOutSideTouchable(false)?.setOutSideDismiss(true)?.setAlignBackground(true)
                bankListPopup?.setChoseTypeListener { position ->
                    val item = bankNameList[position]
                    edt_bank_name.setText(item)
                    val names = resultList.filter {
                        it.bankName.contains(item)
                    }
                    if (names.isNotEmpty()){
                        db?.viewModel?.bankCode = names[0].bankCode

                    }

                }
            }

            bankListPopup?.showPopupWindow(iv_bank_name)
        }
        iv_bank_type.onDebounceClick {
            if (bankTypePopup==null && isOk){
                bankTypePopup = ChoseTypePopup(context!!,bankTypeList)
                bankTypePopup?.setAutoLocatePopup(true)?.setBackPressEnable(true)?.setOutSideTouchable(false)?.setOutSideDismiss(true)?.setAlignBackground(true)
                bankTypePopup?.setChoseTypeListener { position ->
                    val item = bankTypeList[position]
                    edt_bank_type.setText(item)

                }
            }

            bankTypePopup?.showPopupWindow(iv_bank_type)
        }

        tv_sure.onDebounceClick {
            val name = edt_name.toTrim()
            val cardNumber = edt_number.toTrim()
            val bankName = edt_bank_name.toTrim()
            edt_bank_type.toTrim()
            if (name.isBlank()){
                ToastUtils.showShort(edt_name.hint )
                return@onDebounceClick
            }

            if (cardNumber.isBlank()){
                ToastUtils.showShort(edt_number.hint )
                return@onDebounceClick
            }


            // The bank name is normally filled in only by a number that passes the check, so a
            // blank name is reported as a bad card number.
            if (bankName.isBlank()){
                ToastUtils.showShort("请输入正确的银行卡号")
                return@onDebounceClick
            }

            KeyboardUtils.hideSoftInput(mRootView!!)
            val data = db?.viewModel
            // The request body is built from the view model, not from the trimmed strings read
            // above.
            val map = ObjectToMap.getObjectToMap(data)

            // The first block runs the request. If it throws, the second block shows the error
            // message, and no event is sent and the screen is not popped.
            rxLifeScope.launch({
                RxHttp.postForm(ApiUser.addBankCard).addAll(map).await(object : ResponseParser<String>() {})
                // Broadcasts true on the bankRefresh channel before leaving, so observers can
                // reload their card lists.
                LiveEventBus.get<Boolean>("bankRefresh").post(true)
                parentFragmentManager.popBackStack()
            }, {
                ToastUtils.showShort(it.msg)
            })

        }

    }
    /**
     * Becomes true only after both lists below are filled; the bank name picker checks it first.
     */
    private var isOk = false
    private val resultList:MutableList<BankJsonData> = ArrayList()
    private val bankNameList = mutableListOf<String>()
    private fun getJsonData() {
        rxLifeScope.launch {

            // The asset is read on the IO dispatcher; the lists are then filled back in the
            // launching scope.
            val list = withContext(Dispatchers.IO) {
                getJson(context!!, "bankCode.json")
            }

            resultList.addAll(list)
            bankNameList.addAll(list.map { it.bankName })
            // Set last, so a popup built after this point sees the complete name list.
            isOk = true
        }

    }

    /**
     * Returns an empty list if the asset cannot be read or is not a JSON array. If parsing fails
     * partway, it returns the entries parsed before the failure.
     */
    fun getJson(context: Context, fileName: String): List<BankJsonData> {
        val stringBuilder = StringBuilder()
        try {
            val assetManager = context.assets
            // use closes the reader even if reading throws.
            BufferedReader(InputStreamReader(assetManager.open(fileName))).use { bf ->
                var line :String? = bf.readLine()
                while (line != null) {
                    stringBuilder.append(line)
                    line = bf.readLine()
                }
            }
        } catch (e: IOException) {
            // A read failure leaves the text empty or partial, so the JSONArray parse below then
            // throws and the catch returns an empty or short list.
            e.printStackTrace()
        }
        /**
         * 取得JSON文件中的数据，并解析
         */
        val data = stringBuilder.toString()
        val list = ArrayList<BankJsonData>()
        try {
            val array = JSONArray(data)
            val gson = Gson()
            for (i in 0 until array.length()) {
                // Each element is serialized back to text and mapped to BankJsonData by Gson field
                // names.
                val bankObject = array.optJSONObject(i)
                list.add(gson.fromJson(bankObject.toString(), BankJsonData::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return list
    }


    /**
     * Accepts only 15 to 19 characters whose last one equals the Luhn digit computed from the
     * rest. For example, 4111111111111111 computes check digit 1 from its first 15 digits, which
     * matches its last digit, so it passes.
     */
    fun checkBankCard(bankCard: String): Boolean {
        if (bankCard.length < 15 || bankCard.length > 19)
            return false
        val bit = getBankCardCheckCode(bankCard.substring(0, bankCard.length - 1))
        return if (bit == 'N') {
            false
        } else bankCard[bankCard.length - 1] == bit
    }

    /**
     * 从不含校验位的银行卡卡号采用 Luhm 校验算法获得校验位
     */
    private fun getBankCardCheckCode(nonCheckCodeBankCard: String?): Char {
        // The digit regex is tested on the untrimmed string, so any space or letter yields 'N',
        // which checkBankCard treats as invalid.
        if (nonCheckCodeBankCard == null || nonCheckCodeBankCard.trim { it <= ' ' }.isEmpty() || !RegexUtils.isMatch("\\d+", nonCheckCodeBankCard))
        //如果传的不是数据返回N
            return 'N'
        val chs = nonCheckCodeBankCard.trim { it <= ' ' }.toCharArray()
        var luhmSum = 0
        // Walks from the rightmost digit leftward; j counts positions from that end starting at 1.
        var i = chs.size - 1
        var j = 0
        while (i >= 0) {
            val k = chs[i] - '0'
            j++
            luhmSum += if (j % 2 == 0) k else k * 2 / 10 + k * 2 % 10
            i--
        }

        // Turns the sum into the digit that makes it a multiple of ten. For input 12, the 2 is
        // doubled to 4 and the 1 is added, giving 5, so the result is '5'. A sum ending in 0 gives
        // '0'.
        return if (luhmSum % 10 == 0) '0' else (10 - luhmSum % 10 + '0'.toInt()).toChar()
    }

}
//class BankJsonData(val abbreviation:String,val bankName:String, val bankCode:String)
