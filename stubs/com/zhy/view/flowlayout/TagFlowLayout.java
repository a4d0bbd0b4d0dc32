/* Stand-in for FlowLayout (com.zhy.view.flowlayout): a wrapping layout of tag views made by a
   TagAdapter, reporting tag clicks. */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter<?> adapter;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TagAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        removeAllViews();
        if (adapter != null) addTags(adapter);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    /**
     * Views are added bare, without the library's checkable TagView wrapper, so a click here only
     * reaches the listener and selects nothing.
     */
    private <T> void addTags(TagAdapter<T> adapter) {
        for (int i = 0; i < adapter.datas.size(); i++) {
            View view = adapter.getView(this, i, adapter.datas.get(i));
            if (view == null) continue;
            final int position = i;
            view.setOnClickListener(v -> {
                if (onTagClickListener != null) onTagClickListener.onTagClick(v, position, this);
            });
            addView(view);
        }
    }
}
