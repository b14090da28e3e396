// Stand-in for Intercom's shaded io.intercom.com.bumptech.glide.RequestBuilder: hands on to the real Glide's.
package io.intercom.com.bumptech.glide;

import android.widget.ImageView;

import io.intercom.com.bumptech.glide.load.DataSource;
import io.intercom.com.bumptech.glide.load.engine.GlideException;
import io.intercom.com.bumptech.glide.request.RequestListener;
import io.intercom.com.bumptech.glide.request.RequestOptions;
import io.intercom.com.bumptech.glide.request.target.Target;

public class RequestBuilder<T> {
    private com.bumptech.glide.RequestBuilder<T> real;

    RequestBuilder(com.bumptech.glide.RequestBuilder<T> real) {
        this.real = real;
    }

    public RequestBuilder<T> load(String url) {
        real = real.load(url);
        return this;
    }

    public RequestBuilder<T> apply(RequestOptions options) {
        real = real.apply(options.real());
        return this;
    }

    public RequestBuilder<T> listener(RequestListener<T> listener) {
        // Glide hands its listener the target the request loads into. This stub hands it a new
        // Target with no methods and ignores the real one.
        Target<T> target = new Target<T>() { };
        real = real.listener(new com.bumptech.glide.request.RequestListener<T>() {
            @Override
            public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model,
                    com.bumptech.glide.request.target.Target<T> realTarget, boolean isFirstResource) {
                return listener.onLoadFailed(e == null ? null : new GlideException(e), model, target, isFirstResource);
            }

            @Override
            public boolean onResourceReady(T resource, Object model, com.bumptech.glide.request.target.Target<T> realTarget,
                    com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                return listener.onResourceReady(resource, model, target, DataSource.valueOf(dataSource.name()), isFirstResource);
            }
        });
        return this;
    }

    /**
     * Glide's own into(ImageView) returns the ViewTarget it creates. This one returns nothing.
     */
    public void into(ImageView view) {
        real.into(view);
    }
}
