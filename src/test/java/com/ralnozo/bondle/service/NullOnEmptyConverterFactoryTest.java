/*
 * Checks that a converter factory registered ahead of Gson makes an empty response body convert to
 * null, while a non-empty body still reaches Gson and parses as a SignedUrlResponse. A helper
 * builds a fresh Retrofit with or without that factory, so the same input can be compared both
 * ways.
 */
package com.ralnozo.bondle.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;
import com.ralnozo.bondle.model.SignedUrlResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.annotation.Annotation;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class) // Retrofit picks its Android platform here, as on Android
@Config(application = android.app.Application.class)
public class NullOnEmptyConverterFactoryTest {

    /**
     * Retrofit asks converter factories in the order they are added, so the null-on-empty factory
     * goes in before Gson and sees each body first.
     */
    private static Converter<ResponseBody, Object> converter(boolean nullOnEmpty) {
        // The base URL is only needed to build Retrofit; no request is ever sent.
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl("http://localhost/");
        if (nullOnEmpty) {
            builder.addConverterFactory(new NullOnEmptyConverterFactory());
        }
        return builder.addConverterFactory(GsonConverterFactory.create(new Gson())).build()
                .responseBodyConverter(SignedUrlResponse.class, new Annotation[0]);
    }

    @Test
    public void anEmptyBodyGivesNullAndAnyOtherBodyReachesGson() throws Exception {
        MediaType json = MediaType.parse("application/json");
        assertNull(converter(true).convert(ResponseBody.create("", json)));
        // A non-empty body must pass on to Gson: here the JSON field "response" becomes
        // getResponse().
        SignedUrlResponse body = (SignedUrlResponse) converter(true).convert(ResponseBody.create("{\"response\":\"http://x/blob\"}", json));
        assertEquals("http://x/blob", body.getResponse());
        // without it Gson fails on the empty body
        assertThrows(Exception.class, () -> converter(false).convert(ResponseBody.create("", json)));
    }
}
