// Stand-in for the PDF SDK's com.pspdfkit.configuration.activity.PdfActivityConfiguration. The stand-in
// viewer has no editors, bookmarks, forms, menus or title overlay, so only the scroll direction counts.
package com.pspdfkit.configuration.activity;

import android.content.Context;

import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;

public class PdfActivityConfiguration {
    private final PageScrollDirection scrollDirection;

    private PdfActivityConfiguration(PageScrollDirection scrollDirection) {
        this.scrollDirection = scrollDirection;
    }

    /** Null means vertical. */
    public PageScrollDirection getScrollDirection() {
        return scrollDirection;
    }

    public static class Builder {
        private PageScrollDirection scrollDirection;

        public Builder(Context context) {
        }

        /**
         * Every builder method here except scrollDirection returns the builder without recording
         * anything in this stub, unlike the SDK's builder, where each of them changes the
         * configuration it builds.
         */
        public Builder disableDocumentEditor() {
            return this;
        }

        public Builder disableBookmarkEditing() {
            return this;
        }

        public Builder disableBookmarkList() {
            return this;
        }

        public Builder disableDocumentInfoView() {
            return this;
        }

        public Builder disableFormEditing() {
            return this;
        }

        public Builder hideSettingsMenu() {
            return this;
        }

        public Builder title(String title) {
            return this;
        }

        public Builder hideDocumentTitleOverlay() {
            return this;
        }

        public Builder fitMode(PageFitMode mode) {
            return this;
        }

        public Builder scrollDirection(PageScrollDirection direction) {
            scrollDirection = direction;
            return this;
        }

        public Builder scrollMode(PageScrollMode mode) {
            return this;
        }

        public Builder disableAnnotationEditing() {
            return this;
        }

        public Builder disableAnnotationList() {
            return this;
        }

        public PdfActivityConfiguration build() {
            return new PdfActivityConfiguration(scrollDirection);
        }
    }
}
