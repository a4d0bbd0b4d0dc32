/* Stand-in for Android-PickerView's wheel (com.contrarywind): an item that gives the text shown
   for it in a picker wheel. */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
