// Stand-in for LolliPin's com.github.omadahealth.lollipin.lib.views.KeyboardView: a 3x4 keypad of
// digits and a delete key, built in code.
package com.github.omadahealth.lollipin.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

public class KeyboardView extends LinearLayout {
    /**
     * Keys arrive as plain ints (digits, with DELETE as -1), whereas LolliPin's listener receives
     * KeyboardButtonEnum values.
     */
    public static final int DELETE = -1;

    public interface KeyboardButtonClickedListener {
        void onKeyboardClick(int key);
    }

    private KeyboardButtonClickedListener listener;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int[] keys = {1, 2, 3, 4, 5, 6, 7, 8, 9, Integer.MIN_VALUE, 0, DELETE};
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            int key = keys[i];
            Button button = new Button(context);
            button.setText(key == DELETE ? "\u232B" : key == Integer.MIN_VALUE ? "" : String.valueOf(key));
            button.setEnabled(key != Integer.MIN_VALUE);
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onKeyboardClick(key);
                }
            });
            row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setKeyboardButtonClickedListener(KeyboardButtonClickedListener listener) {
        this.listener = listener;
    }
}
