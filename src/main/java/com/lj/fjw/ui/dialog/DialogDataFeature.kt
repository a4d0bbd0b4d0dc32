/*
 * Gives each item its selection mode and its left icon, which the adapter skips when it is -1.
 */
package com.lj.fjw.ui.dialog

interface DialogDataFeature {
    val singChose: Boolean
    val icon: Int
}
