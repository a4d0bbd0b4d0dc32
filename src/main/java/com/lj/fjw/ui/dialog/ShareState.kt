/*
 * Tells the listener which option was tapped, along with the snapshot.
 */
package com.lj.fjw.ui.dialog

enum class ShareState {
    WEICHAT,WEICHAT_COMMOENT,SAVE
}
