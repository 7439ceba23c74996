/* Stand-in for the Helpshift support SDK's user (HelpshiftUser) and its builder HelpshiftUser.Builder. */
package com.helpshift;

public class HelpshiftUser {
    private final String id;
    private final String email;
    private final String name;

    private HelpshiftUser(String id, String email, String name) {
        this.id = id;
        this.email = email;
        this.name = name;
    }

    @Override
    public String toString() {
        return "HelpshiftUser{id=" + id + ", email=" + email + ", name=" + name + "}";
    }

    /** Builder: Builder(user id, email), setName(name), build(). */
    public static class Builder {
        private final String id;
        private final String email;
        private String name;

        public Builder(String id, String email) {
            this.id = id;
            this.email = email;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public HelpshiftUser build() {
            return new HelpshiftUser(id, email, name);
        }
    }
}
