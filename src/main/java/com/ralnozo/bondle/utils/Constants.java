package com.ralnozo.bondle.utils;

import okhttp3.MediaType;

public class Constants {
    /** Type of the text parts of multipart uploads (ids, comments, flags). */
    public static final MediaType PLAIN_TEXT_TYPE = MediaType.parse("text/plain");
}
