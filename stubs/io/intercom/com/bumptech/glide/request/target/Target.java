// Stand-in for Intercom's shaded io.intercom.com.bumptech.glide.request.target.Target (only passed to listeners).
package io.intercom.com.bumptech.glide.request.target;

public interface Target<R> {
}
