// Stand-in for Intercom's shaded io.intercom.com.bumptech.glide.RequestManager: hands on to the real Glide's.
package io.intercom.com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public class RequestManager {
    private final com.bumptech.glide.RequestManager real;

    RequestManager(com.bumptech.glide.RequestManager real) {
        this.real = real;
    }

    public RequestBuilder<Drawable> load(Uri uri) {
        return new RequestBuilder<>(real.load(uri));
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<>(real.asBitmap());
    }

    public void clear(ImageView view) {
        real.clear(view);
    }
}
