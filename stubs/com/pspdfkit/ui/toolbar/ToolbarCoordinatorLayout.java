// Stand-in for the PDF SDK's com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout: the container of the
// contextual (annotation) toolbars; its listener hears when one is prepared and shown.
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

    /**
     * The animate flag is ignored here, so the toolbar is added at once, whereas the SDK can
     * animate its appearance.
     */
    public void displayContextualToolbar(ContextualToolbar toolbar, boolean animate) {
        if (lifecycleListener != null) {
            lifecycleListener.onPrepareContextualToolbar(toolbar);
        }
        toolbar.showItems();
        addView(toolbar);
        if (lifecycleListener != null) {
            lifecycleListener.onDisplayContextualToolbar(toolbar);
        }
    }
}
