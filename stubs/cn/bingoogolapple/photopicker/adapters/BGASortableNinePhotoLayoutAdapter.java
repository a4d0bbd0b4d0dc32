/* Stand-in for BGAPhotoPicker (cn.bingoogolapple.photopicker): the data-binding setter of the
   photo grid's editable flag. */
package cn.bingoogolapple.photopicker.adapters;

import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

public final class BGASortableNinePhotoLayoutAdapter {

    private BGASortableNinePhotoLayoutAdapter() {
    }

    public static void setData(BGASortableNinePhotoLayout layout, boolean editable) {
        layout.setEditable(editable);
    }
}
