/*
 * A BootstrapBrand for the AndroidBootstrap library that derives every colour from
 * R.color.primary. The default fill and all text colours are primary itself. The edges and active
 * fill pass primary through ColorUtils with growing factors, and the disabled states use
 * increaseOpacity.
 */
package com.ralnozo.bondle.conversation;

import android.content.Context;

import com.beardedhen.androidbootstrap.api.attributes.BootstrapBrand;
import com.beardedhen.androidbootstrap.utils.ColorUtils;
import com.ralnozo.bondle.R;

public class BondleBootstrapStyleHigh implements BootstrapBrand {

    /**
     * The context is not kept; each colour is resolved from the context passed to that method.
     */
    public BondleBootstrapStyleHigh(Context context) {
    }

    @Override
    public int defaultFill(Context context) {
        return ColorUtils.resolveColor(R.color.primary, context);
    }

    @Override
    public int defaultEdge(Context context) {
        return ColorUtils.decreaseRgbChannels(context, R.color.primary, 0.025f);
    }

    @Override
    public int activeFill(Context context) {
        return ColorUtils.decreaseRgbChannels(context, R.color.primary, 0.125f);
    }

    @Override
    public int activeEdge(Context context) {
        return ColorUtils.decreaseRgbChannels(context, R.color.primary, 0.150f);
    }

    @Override
    public int disabledFill(Context context) {
        return ColorUtils.increaseOpacity(context, R.color.primary, 165);
    }

    @Override
    public int disabledEdge(Context context) {
        return ColorUtils.increaseOpacity(context, R.color.primary, -25);
    }

    @Override
    public int defaultTextColor(Context context) {
        return ColorUtils.resolveColor(R.color.primary, context);
    }

    @Override
    public int activeTextColor(Context context) {
        return ColorUtils.resolveColor(R.color.primary, context);
    }

    @Override
    public int disabledTextColor(Context context) {
        return ColorUtils.resolveColor(R.color.primary, context);
    }

    @Override
    public int getColor() {
        // Returns the resource id, not a resolved colour value.
        return R.color.primary;
    }
}
