/*
 * Lets a caller build its own Dialog for an Activity and style its Window.
 */
package com.lj.fjw.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

public interface DialogCallback {

    Dialog bindDialog(Activity activity);
    void setWindowStyle(Window window);
}
