// Stand-in for Intercom's shaded io.intercom.com.bumptech.glide.load.engine.GlideException: carries the real Glide's.
package io.intercom.com.bumptech.glide.load.engine;

public final class GlideException extends Exception {
    public GlideException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
