// Stand-in for the PDF SDK's com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout: the container of the
// annotation toolbars. The stand-in has no annotation tools, so no contextual toolbar is ever shown
// and the lifecycle listener is only kept.
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class ToolbarCoordinatorLayout extends CoordinatorLayout {

    public interface OnContextualToolbarLifecycleListener {
        void onPrepareContextualToolbar(ContextualToolbar toolbar);

        void onDisplayContextualToolbar(ContextualToolbar toolbar);

        void onRemoveContextualToolbar(ContextualToolbar toolbar);
    }

    private OnContextualToolbarLifecycleListener lifecycleListener;

    public ToolbarCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnContextualToolbarLifecycleListener(OnContextualToolbarLifecycleListener listener) {
        lifecycleListener = listener;
    }
}
