/* Stand-in for the Helpshift support SDK's screen config (obfuscated com.helpshift.support.b_2) and its builder b_2.a_2. */
package com.helpshift.support;

public class b_2 {
    final q.a_2 contactUs;
    final n_2 metadata;

    private b_2(q.a_2 contactUs, n_2 metadata) {
        this.contactUs = contactUs;
        this.metadata = metadata;
    }

    @Override
    public String toString() {
        return "b_2{contactUs=" + contactUs + ", metadata=" + metadata + "}";
    }

    /** Builder: a(q.a_2) contact-us choice, a(n_2) metadata, a() builds. */
    public static class a_2 {
        private q.a_2 contactUs;
        private n_2 metadata;

        public a_2 a(q.a_2 contactUs) {
            this.contactUs = contactUs;
            return this;
        }

        public a_2 a(n_2 metadata) {
            this.metadata = metadata;
            return this;
        }

        public b_2 a() {
            return new b_2(contactUs, metadata);
        }
    }
}
