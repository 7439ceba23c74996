/* Stand-in for the Helpshift support SDK's user (obfuscated e_2) and its builder e_2.a_2. */
package com.helpshift;

public class e_2 {
    private final String id;
    private final String email;
    private final String name;

    private e_2(String id, String email, String name) {
        this.id = id;
        this.email = email;
        this.name = name;
    }

    @Override
    public String toString() {
        return "e_2{id=" + id + ", email=" + email + ", name=" + name + "}";
    }

    /** Builder: a_2(user id, email), a(name), a() builds. */
    public static class a_2 {
        private final String id;
        private final String email;
        private String name;

        public a_2(String id, String email) {
            this.id = id;
            this.email = email;
        }

        public a_2 a(String name) {
            this.name = name;
            return this;
        }

        public e_2 a() {
            return new e_2(id, email, name);
        }
    }
}
