/* Stand-in for Android-PickerView (com.bigkoo.pickerview): a time picker's wheels moved. */
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
