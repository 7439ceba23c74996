/* Stand-in for the Facebook SDK's GameRequestContent: recipient, action, object, title and message
   of a game request. */
package com.facebook.share.model;

import android.os.Bundle;

public final class GameRequestContent {
    public enum ActionType {
        SEND,
        ASKFOR,
        TURN
    }

    private final String to;
    private final ActionType actionType;
    private final String objectId;
    private final String title;
    private final String message;

    private GameRequestContent(Builder builder) {
        to = builder.to;
        actionType = builder.actionType;
        objectId = builder.objectId;
        title = builder.title;
        message = builder.message;
    }

    /** Stand-in hook: the extras the game-request screen's intent carries. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("to", to);
        bundle.putString("action_type", actionType != null ? actionType.name() : null);
        bundle.putString("object_id", objectId);
        bundle.putString("title", title);
        bundle.putString("message", message);
        return bundle;
    }

    @Override
    public String toString() {
        return "GameRequestContent" + toBundle();
    }

    public static class Builder {
        private String to;
        private ActionType actionType;
        private String objectId;
        private String title;
        private String message;

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
