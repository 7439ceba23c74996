/* Stand-in for the Facebook SDK's Sharer: holds the Result of a share screen. */
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        /** Stand-in hook: built by ShareDialog from the "post_id" result extra. */
        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }

        @Override
        public String toString() {
            return "{Sharer.Result postId:" + postId + "}";
        }
    }
}
