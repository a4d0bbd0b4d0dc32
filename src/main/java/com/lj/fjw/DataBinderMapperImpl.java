/*
 * Turns an inflated layout root into its binding object for the data binding runtime, building one
 * of two binding classes only when both the layout id and the root's tag match. getLayoutId maps
 * the same tags back to layout ids, convertBrIdToString names the two BR ids, and
 * collectDependencies adds the base-adapters mapper so its bindings are looked up as well.
 */
package com.lj.fjw;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lj.fjw.databinding.AddBankFragmentBindingImpl;
import com.lj.fjw.databinding.PostActivityBindingImpl;

import java.util.Collections;
import java.util.List;

/**
 * Maps the app's bound layouts (by their root tag) to the hand-kept binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // Both checks are needed: the tag confirms the view is that layout's root, and a matching
        // id with any other tag falls through to null.
        if (layoutId == R.layout.post_activity && "layout/post_activity_0".equals(tag)) {
            return new PostActivityBindingImpl(component, view);
        }
        if (layoutId == R.layout.add_bank_fragment && "layout/add_bank_fragment_0".equals(tag)) {
            return new AddBankFragmentBindingImpl(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Layouts with several root views are not mapped, so this overload always gives null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/post_activity_0".equals(tag)) return R.layout.post_activity;
        if ("layout/add_bank_fragment_0".equals(tag)) return R.layout.add_bank_fragment;
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return id == BR.viewModel ? "viewModel" : id == BR._all ? "_all" : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        return Collections.<DataBinderMapper>singletonList(
                new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    }
}
