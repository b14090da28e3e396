/*
 * Builds CustomFontTextView from attribute sets made with Robolectric under the app theme, and
 * checks that fontFamily and textStyle pick the matching asset typeface from FontCache. A family
 * with no style gives the regular face, and a style with no family gives a Poppins face.
 */
package com.ralnozo.bondle.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.util.AttributeSet;
import org.robolectric.RuntimeEnvironment;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.utils.FontCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomFontTextViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private CustomFontTextView view(String fontFamily, String textStyle) {
        Robolectric.AttributeSetBuilder b = Robolectric.buildAttributeSet();
        if (fontFamily != null) b.addAttribute(android.R.attr.fontFamily, fontFamily);
        if (textStyle != null) b.addAttribute(android.R.attr.textStyle, textStyle);
        AttributeSet attrs = b.build();
        context.setTheme(R.style.AppTheme);
        return new CustomFontTextView(context, attrs);
    }

    @Test
    public void fontFamilyAndStylePickTheAssetFont() {
        // the code compares raw ids: the pinned font ids must hold
        assertEquals(0x7f090000, R.font.notosans);
        assertEquals(0x7f090001, R.font.nunitosans);
        assertEquals(0x7f090002, R.font.poppins);
        assertNotNull(FontCache.getTypeface("fonts/NotoSans-Bold.ttf", context));
        // Comparing with FontCache's typeface for a given asset path ties each case to one file:
        // notosans with bold gives NotoSans-Bold, nunitosans with no style gives
        // NunitoSans-Regular, and italic alone gives Poppins-Italic.
        assertEquals(FontCache.getTypeface("fonts/NotoSans-Bold.ttf", context), view("@font/notosans", "bold").getTypeface());
        assertEquals(FontCache.getTypeface("fonts/NunitoSans-Regular.ttf", context), view("@font/nunitosans", null).getTypeface());
        assertEquals(FontCache.getTypeface("fonts/Poppins-Italic.ttf", context), view(null, "italic").getTypeface());
    }
}
