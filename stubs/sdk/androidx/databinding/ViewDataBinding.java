// Small replacement for the data-binding runtime's ViewDataBinding, which no registry here serves: a
// binding holds its root view and the lifecycle owner that its layout's LiveData follows.
package androidx.databinding;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public abstract class ViewDataBinding {
    private final View root;
    private LifecycleOwner lifecycleOwner;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    public View getRoot() {
        return root;
    }
}
