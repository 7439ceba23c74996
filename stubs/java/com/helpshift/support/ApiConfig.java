/* Stand-in for the Helpshift support SDK's screen config (ApiConfig) and its builder ApiConfig.Builder. */
package com.helpshift.support;

public class ApiConfig {
    final Support.EnableContactUs contactUs;
    final Metadata metadata;

    private ApiConfig(Support.EnableContactUs contactUs, Metadata metadata) {
        this.contactUs = contactUs;
        this.metadata = metadata;
    }

    @Override
    public String toString() {
        return "ApiConfig{contactUs=" + contactUs + ", metadata=" + metadata + "}";
    }

    /** Builder: setEnableContactUs(Support.EnableContactUs), setCustomMetadata(Metadata), build(). */
    public static class Builder {
        private Support.EnableContactUs contactUs;
        private Metadata metadata;

        public Builder setEnableContactUs(Support.EnableContactUs contactUs) {
            this.contactUs = contactUs;
            return this;
        }

        public Builder setCustomMetadata(Metadata metadata) {
            this.metadata = metadata;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(contactUs, metadata);
        }
    }
}
