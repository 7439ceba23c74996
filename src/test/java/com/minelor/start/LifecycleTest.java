/*
 * Drives the activity through Robolectric's lifecycle controller and checks that each step reaches
 * the engine and the attached modules. On pause and resume that covers music, local notifications
 * and their scheduled jobs, the messaging token receiver and analytics logs. Destroy must release
 * the modules. The file also covers activity results, the back key with the exit dialog, and the
 * keep-screen-on flag. Most checks search the engine log or the Android log, so the log is cleared
 * before any step whose lines are searched.
 */
package com.minelor.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.minelor.GameHarness;
import com.minelor.engine.utils.audio.AudioEngine;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.notification.NotificationUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;

/** Jobs 3 (lifecycle), 4 (back key, exit dialog) and 18 (keep the screen on). */
public class LifecycleTest extends GameHarness {
    @Override
    protected void beforeStart() {
        // Play services present, so FCM keeps a token receiver to register and unregister.
        PackageInfo gms = new PackageInfo();
        // Installed before the activity starts, so the start sees play services and registers the
        // token receiver the tests probe.
        gms.packageName = "com.google.android.gms";
        shadowOf(controller.get().getPackageManager()).installPackage(gms);
    }

    /**
     * LocalBroadcastManager.sendBroadcast returns true only when a registered receiver matches the
     * action, so this probes registration without needing a token.
     */
    private boolean tokenReceiverListening() {
        return LocalBroadcastManager.getInstance(game).sendBroadcast(new Intent("RegistrationSuccess"));
    }

    @Test
    public void pauseAndResumeReachTheEngineAndEveryModule() throws Exception {
        String music = game.getFilesDir() + "/theme.mp3";
        // Gives the path a 60-second length so the shadow media player can prepare it; without
        // media info for the source, preparing fails.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioEngine.playBackgroundMusic(music, true);
        // Due an hour from now, so pausing has a future push to hand to the job scheduler.
        NotificationUtils.addLocalPush("Your troops are ready", System.currentTimeMillis() + 3600000);
        JobScheduler jobs = game.getSystemService(JobScheduler.class);
        assertTrue(tokenReceiverListening());

        // Cleared so the Firebase line found below belongs to this pause and not to the start.
        ShadowLog.clear();
        controller.pause();
        awaitEngine("CommonUtils.callLuaOnPause()");
        assertFalse(AudioEngine.isBackgroundMusicPlaying());
        assertTrue(game.notificationsSuspended);
        // The local push becomes exactly one pending job while paused, and the resume below brings
        // the count back to zero.
        assertEquals(1, jobs.getAllPendingJobs().size());
        assertFalse(tokenReceiverListening());
        // assertLogged hands back the matching message, and its event step tells a pause (_begin)
        // from a resume (_end).
        assertTrue(assertLogged("Firebase", "logEvent(_Activity").contains("event_step=_begin"));

        clearEngineLog();
        ShadowLog.clear();
        controller.resume();
        awaitEngine("CommonUtils.callLuaOnResume()");
        assertTrue(AudioEngine.isBackgroundMusicPlaying());
        assertFalse(game.notificationsSuspended);
        assertEquals(0, jobs.getAllPendingJobs().size());
        assertTrue(tokenReceiverListening());
        assertTrue(assertLogged("Firebase", "logEvent(_Activity").contains("event_step=_end"));
    }

    @Test
    public void eachStartIsHandedOnOnce() throws Exception {
        // One start handed on so far, from the activity's launch.
        assertEquals(1, handedOnStarts());
        // A full pause, stop, restart and resume cycle must add exactly one more, not one per
        // step.
        controller.pause().stop().restart().resume();
        idle();
        assertEquals(2, handedOnStarts());
    }

    @Test
    public void stopAndDestroyReachAnalyticsAndReleaseTheModules() throws Exception {
        controller.pause().stop();
        // Stopping alone ends the analytics session, before any destroy.
        assertLogged("Flurry", "onEndSession(");
        // Destroyed as the framework does before it takes the window away (which ends the GL
        // thread here), so what onDestroy queued there can be waited for.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(game);
        // Every module's JNI side must be released once the activity is destroyed.
        for (String release : new String[] {"AudioEngine.releaseJNI()", "VideoEngine.releaseJNI()",
                "TextInput.releaseJNI()", "NotificationUtils.releaseJNI()", "CommonUtils.releaseJNI()",
                "CommonUtils.releaseSysmailJNI()"}) {
            awaitEngine(release);
        }
    }

    @Test
    public void activityResultsAreHandedOn() throws Exception {
        shadowOf(game).callOnActivityResult(9001, Activity.RESULT_CANCELED, new Intent());
        // A cancelled result under request code 9001 still reaches the engine's Google client with
        // an empty payload. The Facebook SDK and Flurry also log it.
        awaitEngine("GooglePlusClient.handleGooglePlayResult(\"GOOGLEPLUS_LOGIN\", 1, \"\")");
        assertLogged("FacebookSdk", "onActivityResult(9001, 0");
        assertLogged("Flurry", "onReceive(");

        // Facebook's own cancelled screen comes back bare: only Facebook hears of it.
        ShadowLog.clear();
        // Request code 64206 with a null intent reaches the Facebook SDK alone; neither Flurry nor
        // the Google client logs anything.
        shadowOf(game).callOnActivityResult(64206, Activity.RESULT_CANCELED, null);
        assertLogged("FacebookSdk", "onActivityResult(64206, 0, null)");
        assertTrue(logs("Flurry").isEmpty());
        assertTrue(logs("TFF-GoogleClient").isEmpty());
    }

    @Test
    public void backKeyGoesToTheEngineWhichMayAskToExit() throws Exception {
        // Both halves of the key press are sent, and the engine log must show backKeyPressed.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        awaitEngine("CommonUtils.backKeyPressed()");

        // The engine asks for the exit dialog. Its positive button both finishes the activity and
        // kills the process.
        asEngine(CommonUtils::showExitGameDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Minelor", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void engineKeepsTheScreenOn() throws Exception {
        // Called from the test thread directly, so the window change is posted and idle() must run
        // it before the flag is read.
        CommonUtils.disableIdleTimer(true);
        idle();
        assertTrue(keptOn());
        CommonUtils.disableIdleTimer(false);
        idle();
        assertFalse(keptOn());
        // No idle() follows asEngine here, so the flag must already be set when it returns.
        asEngine(() -> CommonUtils.requestKeepScreenOn(true));
        assertTrue(keptOn());
        asEngine(() -> CommonUtils.requestKeepScreenOn(false));
        assertFalse(keptOn());
    }

    /**
     * Reads the window's current layout flags.
     */
    private boolean keptOn() {
        return (game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
