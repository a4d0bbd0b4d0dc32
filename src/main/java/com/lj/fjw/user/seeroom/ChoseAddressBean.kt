/*
 * A code and name pair offered to a picker. Its displayed text is only the name, and the code
 * travels with it.
 */
package com.lj.fjw.user.seeroom

import com.contrarywind.interfaces.IPickerViewData

data class ChoseAddressBean(
    var code: String = "",
    var name: String = ""
): IPickerViewData {
    override fun getPickerViewText(): String {
        return name
    }

}
