/*
 * Draws a round check box straight onto the canvas from one boolean field and one reused Paint,
 * with no images and no animation. Taps go through toggle, and both taps and code calls end in
 * setChecked(boolean). That is the only place the state changes: it ignores a repeated value, asks
 * for a redraw and then tells the listener.
 */
package com.ralnozo.bondle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.core.content.ContextCompat;

import com.ralnozo.bondle.R;

/**
 * Round check box of the task rows: an outlined circle, filled with a tick when checked. A tap
 * toggles it; every change of state, by tap or by setChecked, is reported to the listener.
 */
public class SmoothCheckBox extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    /**
     * A single Paint draws both the circle and the tick, so onDraw sets its colour and style again
     * before each shape.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 2 dp, so on a screen with density 2 it is 4 px wide.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        setOnClickListener(v -> toggle());
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The state is drawn at once; there is no animation to skip.
     */
    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again does nothing, so the listener hears only real changes.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
            // The field is updated before the listener runs, so isChecked() called inside the
            // callback already returns the new state.
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke width is taken off the radius so the outline stays inside the view: in a 48 x
        // 40 view with a 4 px stroke, size is 40, the radius is 16 and the centre is (24, 20).
        float radius = size / 2 - paint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(ContextCompat.getColor(getContext(), checked ? R.color.colorAccent : R.color.dark_gray));
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, radius, paint);
        if (checked) {
            // The tick is white over the filled circle, and the style goes back to stroke because
            // the circle just used fill.
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Paint.Style.STROKE);
            // The tick is built from fractions of the radius: with radius 16 at (24, 20), the
            // short stroke runs from (16, 20) to (22, 25.3) and the long one from there to (32,
            // 14.7).
            canvas.drawLine(cx - radius / 2, cy, cx - radius / 8, cy + radius / 3, paint);
            canvas.drawLine(cx - radius / 8, cy + radius / 3, cx + radius / 2, cy - radius / 3, paint);
        }
    }
}
