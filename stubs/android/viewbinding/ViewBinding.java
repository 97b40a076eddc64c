// Stand-in for android.viewbinding.ViewBinding (com.android.databinding:viewbinding), which Maven
// Central does not serve; the data-binding runtime's ViewDataBinding implements it.
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
