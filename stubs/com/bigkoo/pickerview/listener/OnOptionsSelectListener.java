/* Stand-in for Android-PickerView (com.bigkoo.pickerview): confirm of an options picker, with the
   chosen index of each level (0 for a level not shown). */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
