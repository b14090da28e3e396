package com.ralnozo.bondle.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.conversation.ConversationDetailActivitiesFragment;
import com.ralnozo.bondle.model.LinkPreview;
import com.ralnozo.bondle.model.MessageResource;
import com.ralnozo.bondle.service.LinkPreviewCacheService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.view.CustomFontTextView;

import io.intercom.com.bumptech.glide.Glide;
import io.intercom.com.bumptech.glide.load.DataSource;
import io.intercom.com.bumptech.glide.load.engine.DiskCacheStrategy;
import io.intercom.com.bumptech.glide.load.engine.GlideException;
import io.intercom.com.bumptech.glide.request.RequestListener;
import io.intercom.com.bumptech.glide.request.RequestOptions;
import io.intercom.com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public interface LinkPreviewInterface {

    void refresh();

    /**
     * Rebuilds the row of link cards for a message from the preview cache, without making any
     * network call. Repeated URLs are skipped. A non-empty label replaces the cached title. A
     * preview with a title gets a full card, a missing preview gets a dummy placeholder, and a
     * preview with no title adds nothing. The holder is cleared first, so calling this again after
     * refresh replaces the old cards rather than adding to them.
     */
    default void addLinks(ArrayList<MessageResource> links, LinearLayout linksHolder, Context context) {
        linksHolder.removeAllViews();
        if (links == null) {
            return;
        }

        // Deduplication is by URL only. When two resources share a URL, only the first one's label
        // is used.
        Set<String> dups = new HashSet<>();
        for (MessageResource link : links) {
            if (dups.contains(link.getLink())) {
                continue;
            }
            dups.add(link.getLink());
            String url = link.getLink();
            LinkPreview linkPreview = RetrofitServiceFactory.getLinkPreviewCacheService().getLinkPreview(url);
            if (linkPreview != null && link.getLabel() != null && !link.getLabel().isEmpty()) {
                // This sets the title on the object returned from the cache, so the label is what
                // later checks and the card text see.
                linkPreview.setTitle(link.getLabel());
            }
            if (linkPreview != null && linkPreview.getTitle() != null && !linkPreview.getTitle().isEmpty()) {
                View linkView = LayoutInflater.from(context).inflate(R.layout.link_preview, linksHolder, false);
                CustomFontTextView titleTextView = linkView.findViewById(R.id.title);
                CustomFontTextView descriptionTextView = linkView.findViewById(R.id.description);

                // "open in new" icon placed after the title
                Spannable spannable = new SpannableString(linkPreview.getTitle() + "  ");
                Drawable res = ContextCompat.getDrawable(context, R.drawable.ic_baseline_open_in_new_24);
                res.setBounds(0, 0, 24, 24);
                ImageSpan errorImageSpan = new ImageSpan(res, ImageSpan.ALIGN_CENTER);
                // The text is the title plus two spaces, and the icon span replaces the second
                // space, leaving one space as a gap. For the title "News" (length 4), the text is
                // "News  " and the span covers index 5 to 6.
                spannable.setSpan(errorImageSpan, linkPreview.getTitle().length() + 1, linkPreview.getTitle().length() + 2,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                titleTextView.setText(spannable);
                descriptionTextView.setVisibility(View.VISIBLE);
                if (linkPreview.getDescription() != null && !linkPreview.getDescription().isEmpty()) {
                    descriptionTextView.setText(linkPreview.getDescription());
                } else {
                    // Falls back to the raw URL so the second line is never blank.
                    descriptionTextView.setText(link.getLink());
                }

                ImageView linkImageView = linkView.findViewById(R.id.link_image_preview);
                ImageView iconImageView = linkView.findViewById(R.id.icon);

                linkImageView.setVisibility(View.VISIBLE);
                if (linkPreview.getImage() != null && !linkPreview.getImage().isEmpty()) {
                    loadImageFromUrl(linkPreview.getImage(), linkImageView, false, true);
                } else {
                    linkImageView.setVisibility(View.GONE);
                }

                // TODO: load and save the icons as well for faster rendering
                iconImageView.setVisibility(View.VISIBLE);
                // Unlike the preview image, an empty icon string is not treated as missing and
                // still goes to the loader.
                if (linkPreview.getIcon() != null) {
                    loadImageFromUrl(linkPreview.getIcon(), iconImageView, false, false);
                } else {
                    iconImageView.setVisibility(View.GONE);
                }

                linkView.setClickable(true);
                linkView.setOnClickListener((view) -> {
                    Utils.openLink(context, url);
                    BondleApp.staticLogEvent("Link Preview Click");
                    ConversationDetailActivitiesFragment.refreshMessagesOnResume = false;
                });

                linksHolder.addView(linkView);
            } else if (linkPreview == null) {
                linksHolder.addView(LayoutInflater.from(context).inflate(R.layout.link_preview_dummy, linksHolder, false));
            }
        }
    }

    default void loadImageFromUrl(String url, ImageView linkImageView, boolean centerCrop, boolean backgroundColor) {
        String httpsUrl = url.startsWith("http://") ? url.replaceFirst("http://", "https://") : url;
        RequestOptions options = new RequestOptions()
            .placeholder(R.drawable.ic_baseline_image_24);

        if (centerCrop) {
            options = options.centerCrop();
        }

        RequestOptions cachingOptions = options.diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide
            .with(linkImageView.getContext())
            .asBitmap()
            .load(httpsUrl)
            .apply(cachingOptions)
            .listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                    boolean isFirstResource) {
                    // Hides the view when loading fails, so a broken image leaves no empty gap.
                    // Returning false lets Glide carry on with its usual failure handling.
                    linkImageView.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource,
                    boolean isFirstResource) {
                    // When asked, the background is tinted with the light muted color picked from
                    // the bitmap. If the palette has no such color, the transparent color resource
                    // is used.
                    if (resource != null && backgroundColor) {
                        Palette palette = Palette.from(resource).generate();
                        linkImageView.setBackgroundColor(palette
                            .getLightMutedColor(ContextCompat.getColor(linkImageView.getContext(), R.color.float_transparent)));
                    }
                    return false;
                }
            })
            .into(linkImageView);
    }

    /**
     * Prefetches the previews for a message's distinct URLs. Each one goes through getLink, which
     * may trigger refresh once a fetch finishes.
     */
    default void getLinks(ArrayList<MessageResource> links, Context instance) {
        if (links == null) {
            return;
        }

        Set<String> dups = new HashSet<>();
        for (MessageResource link : links) {
            if (dups.contains(link.getLink())) {
                continue;
            }
            dups.add(link.getLink());
            getLink(instance, link.getLink());
        }
    }

    default void getLink(Context instance, String url) {
        LinkPreview linkPreview = RetrofitServiceFactory.getLinkPreviewCacheService().getLinkPreview(url);
        // A cached preview whose error field is not -1 is used as is. A missing preview, or one
        // with error -1, is fetched again.
        if (linkPreview != null && linkPreview.getError() != -1) {
            // cached preview is usable
        } else {
            // Without the gateway key nothing is fetched, so the view keeps its dummy placeholder.
            if (BondleApp.API_GATEWAY_KEY == null) {
                return;
            }
            // On API 24+ the service returns a CompletableFuture. Older versions use an AsyncTask
            // and store the result in the cache explicitly before refreshing.
            // A failure after a failure changes nothing on screen and is not refreshed: refresh
            // rebinds the rows, which would call getLink and fetch the URL again without end.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                RetrofitServiceFactory.getLinkPreviewCacheService().getLinkPreviewFuture(instance, url).thenAccept((preview) -> {
                    // The first fetch of a URL (no cached entry) always refreshes. A retry of a
                    // cached failure refreshes only if it succeeds.
                    if (linkPreview == null || preview.getError() != -1) refresh();
                });

            } else {
                new LinkPreviewCacheService.NetworkAsyncTask(url, BondleApp.API_GATEWAY_KEY, preview -> {
                    RetrofitServiceFactory.getLinkPreviewCacheService().setLinkPreview(url, preview);
                    if (linkPreview == null || preview.getError() != -1) refresh();
                }).execute();
            }
        }
    }
}
