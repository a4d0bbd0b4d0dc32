/*
 * Supplies layout and theme ids, view setup and window styling for a BaseDialogFragment, plus
 * cancel and dismiss callbacks.
 */
package com.lj.fjw.base.dialog;

import android.view.View;
import android.view.Window;

public interface DialogLayoutCallback {

    int bindLayout();
    int bindTheme();
    void initView(BaseDialogFragment dialog, View view);
    void setWindowStyle(Window window);
    void onCancel(BaseDialogFragment dialog);
    void onDismiss(BaseDialogFragment dialog);
}
