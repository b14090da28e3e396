// Stand-in for Intercom's shaded io.intercom.com.bumptech.glide.load.engine.DiskCacheStrategy: wraps the real Glide's.
package io.intercom.com.bumptech.glide.load.engine;

public final class DiskCacheStrategy {
    public static final DiskCacheStrategy ALL = new DiskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

    private final com.bumptech.glide.load.engine.DiskCacheStrategy real;

    private DiskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy real) {
        this.real = real;
    }

    /** The real Glide strategy this stands for. */
    public com.bumptech.glide.load.engine.DiskCacheStrategy real() {
        return real;
    }
}
