/*
 * Maps platform layout ids to data-binding classes for the app module, where activity_caller_id is
 * the only registered layout. collectDependencies hands the data-binding runtime the mappers of
 * the base adapters, material intro and gif dialog libraries so their layouts are also resolved.
 * Each lookup turns the layout id into a local index through layoutIds, checks the root view's
 * tag, and builds the binding for that index.
 */
package com.evrevia.olelo;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.core.ActivityCallerIdBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps a platform layout id to a local index starting at 1. SparseIntArray.get returns 0 for
     * an unknown id, and both lookups treat 0 as a layout they don't handle.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(1);

    static {
        layoutIds.put(R.layout.activity_caller_id, 1);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.heinrichreimersoftware.materialintro.DataBinderMapperImpl());
        result.add(new com.shashank.sony.fancygifdialoglib.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    // The root of a data-binding layout carries a tag of the form layout/<name>_0.
                    // Any other tag means the view wasn't inflated from this layout, so it throws
                    // instead of binding the wrong views.
                    if ("layout/activity_caller_id_0".equals(tag)) {
                        return new ActivityCallerIdBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_caller_id is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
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
