/*
 * Maps topics and strings to colors from resource arrays, through one lazily created shared
 * instance. Topics index the topic array by sequence, non-empty strings index the conversation
 * array by first character code minus one, and both wrap around with a modulo. Null topics and
 * empty strings get fixed fallback colors.
 */
package com.ralnozo.bondle.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.model.Topic;

public final class ColorGenerator {
  private static ColorGenerator INSTANCE;

  private final int[] topicColors;
  private final int[] conversationColors;

  private final int noTopicColor;

  private final int defaultColor;

  /**
   * Synchronized so that concurrent first calls build a single instance; the context of the first
   * call supplies all colors.
   */
  public static synchronized ColorGenerator get(Context context) {
    if (INSTANCE == null) {
      INSTANCE = new ColorGenerator(context);
    }
    return INSTANCE;
  }

  private ColorGenerator(Context context) {
    final Resources resources = context.getResources();

    topicColors = resources.getIntArray(R.array.topic_colors);
    conversationColors = resources.getIntArray(R.array.conversation_colors);

    defaultColor = ContextCompat.getColor(context, R.color.show_all);
    noTopicColor = ContextCompat.getColor(context, R.color.md_white_1000);
  }

  public int getColor(Topic topic) {
    return (topic != null)
        ? getColor(topicColors, topic.getSequence())
        : noTopicColor;
  }

  public ColorStateList getColorStateList(Topic topic) {
    return ColorStateList.valueOf(getColor(topic));
  }

  /**
   * For "B", code 66, the index is 65; with 8 colors that is 65 % 8 = 1.
   */
  public int getColor(String firstCharacter) {
    return !TextUtils.isEmpty(firstCharacter)
        ? getColor(conversationColors, (int) firstCharacter.charAt(0) - 1)
        : defaultColor;
  }

  private int getColor(int[] colors, int index) {
    return colors[index % colors.length];
  }
}
