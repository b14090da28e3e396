// Stand-in for the Glide copy shaded into the old Intercom SDK (io.intercom.com.bumptech.glide.Glide):
// hands on to the real Glide 4.12 (com.bumptech.glide).
package io.intercom.com.bumptech.glide;

import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        return new RequestManager(com.bumptech.glide.Glide.with(context));
    }
}
