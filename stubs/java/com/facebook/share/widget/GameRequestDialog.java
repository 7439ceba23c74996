/* Stand-in for the Facebook SDK's GameRequestDialog: starts a game-request screen for result
   (request code 64209) with the request content as extras; the request id comes from the
   result's "request" extra. */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog extends ScreenDialog<GameRequestDialog.Result> {
    public static final int REQUEST_CODE = 64209;
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";

    public static final class Result {
        private final String requestId;

        private Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    public GameRequestDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    /** True when there is content and a live activity to show the screen on. */
    public boolean canShow(GameRequestContent content) {
        boolean can = content != null && activity != null && !activity.isFinishing();
        Log.i(TAG, "GameRequestDialog.canShow(" + content + ") -> " + can);
        return can;
    }

    public void show(GameRequestContent content) {
        start(ACTION_GAME_REQUEST, content, content.toBundle());
    }

    @Override
    Result result(Bundle extras) {
        return new Result(extras.getString("request"));
    }
}
