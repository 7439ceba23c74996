/* Stand-in for the Facebook SDK's ShareDialog: starts a share screen for result (request code
   64207) with the link content as extras; the post id comes from the result's "post_id" extra. */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog extends ScreenDialog<Sharer.Result> {
    public static final int REQUEST_CODE = 64207;
    public static final String ACTION_SHARE = "com.facebook.SHARE";

    public ShareDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    public void show(ShareLinkContent content) {
        start(ACTION_SHARE, content, content.toBundle());
    }

    @Override
    Sharer.Result result(Bundle extras) {
        return new Sharer.Result(extras.getString("post_id"));
    }
}
