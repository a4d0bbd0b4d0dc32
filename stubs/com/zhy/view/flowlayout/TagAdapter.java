/* Stand-in for FlowLayout (com.zhy.view.flowlayout): gives TagFlowLayout one view per item of
   its list; the list is read when the adapter is set on the layout. */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {

    /**
     * The list is read once, in setAdapter; unlike the library's TagAdapter, there is no
     * notifyDataChanged to rebuild the tags.
     */
    final List<T> datas;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
