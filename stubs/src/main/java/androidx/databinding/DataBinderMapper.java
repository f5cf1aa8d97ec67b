// Stand-in for the data binding runtime (androidx.databinding:databinding-runtime, not served): maps a
// layout id or a root tag to the binding class of that layout.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    /** Returns the layout id whose root carries the given tag, or 0 if this mapper does not know it. */
    public abstract int getLayoutId(String tag);

    /** Other mappers to consult next to this one. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
