// Stand-in for the PDF SDK's com.pspdfkit.ui.inspector.PropertyInspectorCoordinatorLayout: an empty container view (layout only).
package com.pspdfkit.ui.inspector;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class PropertyInspectorCoordinatorLayout extends CoordinatorLayout {
    public PropertyInspectorCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
