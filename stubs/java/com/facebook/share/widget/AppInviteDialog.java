/* Stand-in for the Facebook SDK's AppInviteDialog: starts an invite screen for result (request
   code 64208) with the invite content as extras; the result's extras are the invite's data. */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends ScreenDialog<AppInviteDialog.Result> {
    public static final int REQUEST_CODE = 64208;
    public static final String ACTION_APP_INVITE = "com.facebook.APP_INVITE";

    public static final class Result {
        private final Bundle data;

        private Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }

    public AppInviteDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    /** Nothing beyond an activity is needed to start the invite screen, which show() is given. */
    public static boolean canShow() {
        // Always true here, whereas the SDK checks whether the Facebook app or a web fallback can
        // show the invite.
        Log.i(TAG, "AppInviteDialog.canShow()");
        return true;
    }

    public void show(AppInviteContent content) {
        start(ACTION_APP_INVITE, content, content.toBundle());
    }

    @Override
    Result result(Bundle extras) {
        return new Result(extras);
    }
}
