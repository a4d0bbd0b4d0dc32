package com.lj.fjw.ui.dialog

// 默认单选，默认not-selected
data class DialogDetails(
    val itemTitle: String,
    var isChecked: Boolean = false,
    override val singChose: Boolean = true,
    override val icon: Int = -1
) : DialogDataFeature
