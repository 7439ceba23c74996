/* Stand-in for the Android support library's ActivityCompat: hands the permission calls on to the framework Activity. */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.util.Arrays;

public class ActivityCompat {
    private static final String TAG = "SupportLib";

    public static int checkSelfPermission(Context context, String permission) {
        int result = context.checkPermission(permission, Process.myPid(), Process.myUid());
        Log.i(TAG, "checkSelfPermission(" + permission + ") = " + result);
        return result;
    }

    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        Log.i(TAG, "requestPermissions(" + Arrays.toString(permissions) + ", " + requestCode + ")");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
            return;
        }
        // Before runtime permissions the answer is what the manifest granted; it still arrives later.
        final int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = checkSelfPermission(activity, permissions[i]);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The stub calls onRequestPermissionsResult on the Activity itself. The support
                // library posts this result only when the activity implements
                // OnRequestPermissionsResultCallback.
                activity.onRequestPermissionsResult(requestCode, permissions, results);
            }
        });
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        boolean show = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.shouldShowRequestPermissionRationale(permission);
        Log.i(TAG, "shouldShowRequestPermissionRationale(" + permission + ") = " + show);
        return show;
    }
}
