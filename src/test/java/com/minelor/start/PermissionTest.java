/*
 * Tests the start gate. Depending on a channel set in the app's meta-data, the activity asks for
 * storage and/or phone state under request code 124 and builds its GL view only once all of it is
 * granted. A denial shows a non-cancelable dialog. Its OK either asks again, when the system says
 * a rationale may be shown, or opens the app's settings and finishes. The camera follows the same
 * flow under code 125 through PermissionHelper, running one of two callbacks. Answers are fed back
 * through the activity's result dispatch, the way the system's permission screen returns them.
 */
package com.minelor.start;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.minelor.GameHarness;
import com.minelor.brutalage.gplay.me.R;
import com.minelor.engine.PermissionHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 2: the runtime permissions that gate the start, per channel, and the camera's. */
public class PermissionTest extends GameHarness {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String CAMERA = Manifest.permission.CAMERA;
    @Rule
    public TestName test = new TestName();
    /**
     * What the camera callbacks ran, in order.
     */
    private final List<String> cameraCalls = new ArrayList<>();

    /** The channel is the test name's first word; "Held" in it means phone state is granted. */
    @Override
    protected void beforeStart() {
        Application app = RuntimeEnvironment.getApplication();
        // Drops everything from the first capital letter, so gplayCameraHeld… gives the channel
        // gplay.
        String channel = test.getMethodName().replaceAll("[A-Z].*", "");
        // Written before the activity starts, because the start reads the channel to decide what
        // to ask for.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("TChannel", channel);
        // Any test name containing Held starts with phone state already granted, whatever its
        // channel.
        if (test.getMethodName().contains("Held")) {
            shadowOf(app).grantPermissions(PHONE);
        }
    }

    private ShadowActivity.PermissionsRequest asked(int requestCode, String... permissions) {
        // Only the latest request is checked, and its permissions must match in exact order.
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertEquals(Arrays.asList(permissions), Arrays.asList(request.requestedPermissions));
        return request;
    }

    /** The player's answer, as the system's permission screen returns it. */
    private void answer(ShadowActivity.PermissionsRequest request, int... results) {
        // The results pair with requestedPermissions by index, one code for each permission asked.
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The who string is the prefix the framework uses for permission results, so
        // onRequestPermissionsResult is called as on a device, and idle() then runs whatever it
        // posted.
        shadowOf(game).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
        idle();
    }

    /** The permission-denied dialog: its message, then OK pressed. */
    private void pressOk(int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(game.getString(message), shadowOf(dialog).getMessage().toString());
        // The dialog cannot be dismissed with back or an outside touch, so OK is the only way on.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The camera feature asks, handing in what to run on each answer. */
    private void askCamera() {
        PermissionHelper.requestCameraPermission(() -> cameraCalls.add("granted"), () -> cameraCalls.add("denied"));
    }

    @Test
    public void huaweiStartWaitsForStorageAndPhoneState() throws Exception {
        ShadowActivity.PermissionsRequest request = asked(124, STORAGE, PHONE);
        // No GL view exists while the request is open, because the start waits for the answer.
        assertNull(game.glView);
        answer(request, PERMISSION_GRANTED, PERMISSION_GRANTED);
        awaitEngine("GL2JNILib.init()");
        assertNotNull(game.glView);
        // Granting everything starts the game exactly once.
        assertEquals(1, handedOnStarts());
        awaitEngine("CommonUtils.callLuaOnResume()");
    }

    @Test
    public void xiaomiAsksPhoneStateOnly() {
        // This channel asks for phone state alone, under the same code.
        asked(124, PHONE);
    }

    @Test
    public void huaweiHeldPhoneStateIsNotAskedAndCountsAsGranted() throws Exception {
        // Phone state already held is left out of the request, and granting storage alone then
        // lets the start through.
        answer(asked(124, STORAGE), PERMISSION_GRANTED);
        assertNotNull(game.glView);
    }

    @Test
    public void huaweiDenialThatMayBeAskedAgainAsksAgain() throws Exception {
        // A storage denial with a rationale allowed counts as askable again.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        ShadowActivity.PermissionsRequest first = asked(124, STORAGE, PHONE);
        answer(first, PERMISSION_DENIED, PERMISSION_GRANTED);
        pressOk(R.string.ask_for_permission);
        // A new request with the same code and list, not the first one seen again; the view is
        // still not built.
        assertNotSame(first, asked(124, STORAGE, PHONE));
        assertNull(game.glView);
    }

    @Test
    public void huaweiDenialForGoodSendsThePlayerToSettings() throws Exception {
        // Phone state is denied with no rationale set, which counts as denied for good even though
        // storage was granted.
        answer(asked(124, STORAGE, PHONE), PERMISSION_GRANTED, PERMISSION_DENIED);
        pressOk(R.string.ask_for_permission_again);
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Settings open on this app's own details page, and the activity finishes without building
        // the view.
        assertEquals("package:" + game.getPackageName(), settings.getDataString());
        assertTrue(game.isFinishing());
        assertNull(game.glView);
    }

    @Test
    public void gplayCameraAskedAgainThenGrantedRunsGrantedOnce() throws Exception {
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        askCamera();
        // No callback runs on a denial that may be asked again; the outcome waits for the dialog
        // and the second request.
        answer(asked(125, CAMERA), PERMISSION_DENIED);
        assertTrue(cameraCalls.isEmpty());
        pressOk(R.string.ask_for_permission);
        ShadowActivity.PermissionsRequest again = asked(125, CAMERA);
        answer(again, PERMISSION_GRANTED);
        // The same answer delivered twice still runs the granted callback only once.
        answer(again, PERMISSION_GRANTED);
        assertEquals(Arrays.asList("granted"), cameraCalls);
    }

    @Test
    public void gplayCameraHeldRunsGrantedAtOnceAndFinalDenialRunsDenied() throws Exception {
        // Already granted, so askCamera runs the granted callback at once and no request is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        askCamera();
        assertNull(shadowOf(game).getLastRequestedPermission());
        assertEquals(Arrays.asList("granted"), cameraCalls);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        askCamera();
        // A denial without a rationale runs the denied callback right away, before the dialog's
        // OK, which then opens settings.
        answer(asked(125, CAMERA), PERMISSION_DENIED);
        assertEquals(Arrays.asList("granted", "denied"), cameraCalls);
        pressOk(R.string.ask_for_permission_again);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
    }
}
