/*
 * Stand-in for the data-binding runtime's entry point: inflates a layout and asks the app's mapper
 * (the DataBinderMapperImpl of the app's package) and the mappers it depends on for its binding.
 */
package androidx.databinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DataBindingUtil {
    private static List<DataBinderMapper> mappers;

    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        int before = attachToParent && parent != null ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        List<DataBinderMapper> all = mappers(inflater.getContext());
        if (attachToParent && parent != null) {
            int added = parent.getChildCount() - before;
            if (added != 1) {
                View[] views = new View[added];
                for (int i = 0; i < added; i++) {
                    views[i] = parent.getChildAt(before + i);
                }
                for (DataBinderMapper mapper : all) {
                    ViewDataBinding binding = mapper.getDataBinder(null, views, layoutId);
                    if (binding != null) {
                        return (T) binding;
                    }
                }
                return null;
            }
            view = parent.getChildAt(before);
        }
        for (DataBinderMapper mapper : all) {
            ViewDataBinding binding = mapper.getDataBinder(null, view, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        return null;
    }

    private static synchronized List<DataBinderMapper> mappers(Context context) {
        if (mappers == null) {
            List<DataBinderMapper> found = new ArrayList<>();
            Set<Class<?>> seen = new HashSet<>();
            Deque<DataBinderMapper> pending = new ArrayDeque<>();
            pending.add(appMapper(context));
            while (!pending.isEmpty()) {
                DataBinderMapper mapper = pending.poll();
                if (seen.add(mapper.getClass())) {
                    found.add(mapper);
                    pending.addAll(mapper.collectDependencies());
                }
            }
            mappers = found;
        }
        return mappers;
    }

    private static DataBinderMapper appMapper(Context context) {
        // This stub finds the app's mapper by reflection under the context's package name, so a
        // missing class shows only at the first inflate, as an IllegalStateException. The library
        // instead refers to a generated androidx.databinding.DataBinderMapperImpl class when the
        // app is built.
        String name = context.getPackageName() + ".DataBinderMapperImpl";
        try {
            return (DataBinderMapper) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No data-binding mapper " + name, e);
        }
    }
}
