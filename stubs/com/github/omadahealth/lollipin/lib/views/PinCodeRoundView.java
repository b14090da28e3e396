// Stand-in for LolliPin's com.github.omadahealth.lollipin.lib.views.PinCodeRoundView: four dots, filled
// for each digit typed.
package com.github.omadahealth.lollipin.lib.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class PinCodeRoundView extends LinearLayout {
    public PinCodeRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int size = (int) (14 * getResources().getDisplayMetrics().density);
        // The dot count is always four, whereas LolliPin's view can change it through
        // setPinLength.
        for (int i = 0; i < 4; i++) {
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(new View(context), params);
        }
        refresh(0);
    }

    /** Fills the first {@code length} dots. */
    public void refresh(int length) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setStroke(2, Color.DKGRAY);
            dot.setColor(i < length ? Color.DKGRAY : Color.TRANSPARENT);
            getChildAt(i).setBackground(dot);
        }
    }
}
