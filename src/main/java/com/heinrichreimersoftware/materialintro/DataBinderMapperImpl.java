package com.heinrichreimersoftware.materialintro;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.core.BinderMapper;
import app.core.BindingComponent;

public class DataBinderMapperImpl extends BinderMapper {
    /**
     * Nothing is put into this map here, so every lookup returns 0, the tag checks are skipped and
     * both binder methods return null.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(0);

    @Override
    public List<BinderMapper> collectDependencies() {
        // Only the base adapters mapper is a dependency of this module.
        ArrayList<BinderMapper> result = new ArrayList<BinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(BindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinderForViews(BindingComponent bindingComponent, View[] views, int layoutId) {
        // Null or empty views return null before any lookup.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
