/* Stand-in for the Facebook SDK's AppInviteContent: the app link and preview image to invite with. */
package com.facebook.share.model;

import android.os.Bundle;

public final class AppInviteContent {
    private final String applinkUrl;
    private final String previewImageUrl;

    private AppInviteContent(Builder builder) {
        applinkUrl = builder.applinkUrl;
        previewImageUrl = builder.previewImageUrl;
    }

    /** Stand-in hook: the extras the invite screen's intent carries. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("applink_url", applinkUrl);
        bundle.putString("preview_image_url", previewImageUrl);
        return bundle;
    }

    @Override
    public String toString() {
        return "AppInviteContent" + toBundle();
    }

    public static class Builder {
        private String applinkUrl;
        private String previewImageUrl;

        public Builder setApplinkUrl(String applinkUrl) {
            this.applinkUrl = applinkUrl;
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            this.previewImageUrl = previewImageUrl;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}
