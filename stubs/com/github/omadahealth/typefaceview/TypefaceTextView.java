// Stand-in for com.github.omadahealth.typefaceview.TypefaceTextView: a plain TextView (no custom font loading).
package com.github.omadahealth.typefaceview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TypefaceTextView extends AppCompatTextView {
    public TypefaceTextView(Context context) {
        super(context);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
