// Stand-in for Intercom's shaded io.intercom.com.bumptech.glide.request.RequestOptions: hands on to the real Glide's.
package io.intercom.com.bumptech.glide.request;

import android.graphics.drawable.Drawable;

import io.intercom.com.bumptech.glide.load.engine.DiskCacheStrategy;

public class RequestOptions {
    private com.bumptech.glide.request.RequestOptions real = new com.bumptech.glide.request.RequestOptions();

    public RequestOptions placeholder(Drawable drawable) {
        real = real.placeholder(drawable);
        return this;
    }

    public RequestOptions placeholder(int resourceId) {
        real = real.placeholder(resourceId);
        return this;
    }

    public RequestOptions centerCrop() {
        real = real.centerCrop();
        return this;
    }

    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        real = real.diskCacheStrategy(strategy.real());
        return this;
    }

    /** The real Glide options these stand for. */
    public com.bumptech.glide.request.RequestOptions real() {
        return real;
    }
}
