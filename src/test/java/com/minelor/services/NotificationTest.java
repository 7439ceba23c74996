/*
 * Tests NotificationUtils' local push queue through two delivery paths. The first is JobScheduler
 * jobs run by LocalNotificationJob. The second is the timer-driven LocalNotificationService,
 * started with the intent from buildServiceIntent. Pushes are queued with addLocalPush and gated
 * by the BUILD and COMBAT switches stored in prefs. Jobs are scheduled when the game pauses and
 * cancelled when it resumes.
 */
package com.minelor.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.minelor.GameHarness;
import com.minelor.engine.AppResources;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.notification.LocalNotificationJob;
import com.minelor.engine.utils.notification.LocalNotificationService;
import com.minelor.engine.utils.notification.NotificationUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Job 21: local notifications the engine queues, shown while the game is in the background. */
public class NotificationTest extends GameHarness {

    /**
     * Every shown push must carry the same title and icons. Its when must equal the time passed to
     * addLocalPush, not the moment it was posted.
     */
    private void assertShown(Notification notification, String text, long when) {
        assertNotNull(notification);
        assertEquals("Minelor", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(AppResources.drawable.icon_push, notification.getSmallIcon().getResId());
        assertNotNull("the app's icon", notification.getLargeIcon());
        assertEquals(when, notification.when);
    }

    @Test
    public void queuedNotificationsAreScheduledInTheBackgroundAndShownByTheJob() throws Exception {
        JobScheduler scheduler = game.getSystemService(JobScheduler.class);
        long at = System.currentTimeMillis() + 3600000;
        // One push is an hour ahead and one is already past, so only the future one can be
        // scheduled.
        NotificationUtils.addLocalPush("Your barracks are built", at);
        NotificationUtils.addLocalPush("Too late", System.currentTimeMillis() - 1000);
        NotificationUtils.setLocalPushSwitch("BUILD", false);
        NotificationUtils.setLocalPushSwitch("COMBAT", false);
        // Pausing the game is what schedules jobs. With both switches off, nothing is scheduled.
        controller.pause();
        assertTrue("both switches are off", scheduler.getAllPendingJobs().isEmpty());
        controller.resume();

        NotificationUtils.setLocalPushSwitch("BUILD", true);
        assertTrue(DataUtils.getPrefs().getBoolean("BUILD", false));
        controller.pause();
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals("only the future one", 1, jobs.size());
        JobInfo job = jobs.get(0);
        assertEquals(LocalNotificationJob.class.getName(), job.getService().getClassName());
        // The minimum latency is the time left until the push, just under 3600000 ms because a
        // little time passes after at is computed. 3500000 leaves room for that.
        assertTrue(job.getMinLatencyMillis() > 3500000);
        controller.resume();
        assertTrue("back in the game, the jobs are cancelled", scheduler.getAllPendingJobs().isEmpty());

        // The parameters are built by hand from the pending job's id and extras. The job reads the
        // push from those extras, and the notification id is the extras' key value.
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null);
        Robolectric.buildService(LocalNotificationJob.class).create().get().onStartJob(params);
        NotificationManager notifications = game.getSystemService(NotificationManager.class);
        assertShown(shadowOf(notifications).getNotification(job.getExtras().getInt("key")), "Your barracks are built", at);

        // After cancelAllLocalPush the queue is empty, so even a pause schedules nothing.
        NotificationUtils.cancelAllLocalPush();
        controller.pause();
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void timerServiceShowsEachNotificationWhenDue() throws Exception {
        // BUILD is off but COMBAT is still on, so buildServiceIntent still returns an intent. With
        // both off it returns null, as checked at the end.
        NotificationUtils.setLocalPushSwitch("BUILD", false);
        long at = System.currentTimeMillis() + 200;
        NotificationUtils.addLocalPush("Your army is back", at);
        Intent intent = NotificationUtils.buildServiceIntent();
        LocalNotificationService service = Robolectric.buildService(LocalNotificationService.class, intent).create().get();
        // START_REDELIVER_INTENT means the system restarts the service with the same intent if it
        // is killed.
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(intent, 0, 1));

        NotificationManager notifications = game.getSystemService(NotificationManager.class);
        long end = System.currentTimeMillis() + 5000;
        // The service posts from its own timer, so the test polls for up to five seconds for
        // notification id 200 before asserting.
        while (shadowOf(notifications).getNotification(200) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertShown(shadowOf(notifications).getNotification(200), "Your army is back", at);

        NotificationUtils.setLocalPushSwitch("COMBAT", false);
        assertNull("nothing to start with both switches off", NotificationUtils.buildServiceIntent());
    }

    @Test
    public void aNewStartOfTheTimerServiceDropsTheEarlierList() throws Exception {
        NotificationUtils.setLocalPushSwitch("BUILD", true);
        NotificationUtils.addLocalPush("Your army is back", System.currentTimeMillis() + 200);
        // Each intent holds the queue as it was when built: first has only the army push, second
        // only the wall push.
        Intent first = NotificationUtils.buildServiceIntent();
        NotificationUtils.cancelAllLocalPush();
        long at = System.currentTimeMillis() + 1000;
        NotificationUtils.addLocalPush("Your wall is repaired", at);
        Intent second = NotificationUtils.buildServiceIntent();
        LocalNotificationService service = Robolectric.buildService(LocalNotificationService.class, first).create().get();
        service.onStartCommand(first, 0, 1);
        // The second start replaces the list from the first. The 200 ms army push therefore never
        // shows, and id 200 ends up holding the wall push, due a second later.
        service.onStartCommand(second, 0, 2);

        NotificationManager notifications = game.getSystemService(NotificationManager.class);
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(notifications).getNotification(200) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertShown(shadowOf(notifications).getNotification(200), "Your wall is repaired", at);
        service.onDestroy();
    }
}
