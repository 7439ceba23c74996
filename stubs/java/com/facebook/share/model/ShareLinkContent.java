/* Stand-in for the Facebook SDK's ShareLinkContent: the link, title, description and image to share. */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public final class ShareLinkContent {
    private final String contentTitle;
    private final String contentDescription;
    private final Uri contentUrl;
    private final Uri imageUrl;

    private ShareLinkContent(Builder builder) {
        contentTitle = builder.contentTitle;
        contentDescription = builder.contentDescription;
        contentUrl = builder.contentUrl;
        imageUrl = builder.imageUrl;
    }

    /** Stand-in hook: the extras the share screen's intent carries. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("title", contentTitle);
        bundle.putString("description", contentDescription);
        bundle.putString("url", contentUrl != null ? contentUrl.toString() : null);
        bundle.putString("image_url", imageUrl != null ? imageUrl.toString() : null);
        return bundle;
    }

    @Override
    public String toString() {
        return "ShareLinkContent" + toBundle();
    }

    public static class Builder {
        private String contentTitle;
        private String contentDescription;
        private Uri contentUrl;
        private Uri imageUrl;

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
