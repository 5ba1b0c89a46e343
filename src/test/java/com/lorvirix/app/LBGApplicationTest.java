/*
 * Checks the crash handler that LBGApplication installs. On the main thread after the main screen
 * opens, it schedules the connection screen 15 seconds ahead and shows a toast. On a worker thread
 * it schedules nothing until a user is set. Every handler run must exit with status 2.
 */
package com.lorvirix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;

import com.lorvirix.app.activities.ConnectionActivity;
import com.lorvirix.app.modeldata.Profile;

import java.security.Permission;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class LBGApplicationTest extends AppTestCase {

    /** Runs the installed uncaught-exception handler on this or a worker thread; its System.exit(2) is stopped. */
    @SuppressWarnings("removal")
    private static void crash(boolean onWorker) throws InterruptedException {
        // The handler is read before the security manager changes, so it is the one the
        // application installed. The one-slot array carries the exit message out of the lambda,
        // which can only capture effectively final locals, and worker.join makes the worker's
        // write visible here.
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        final String[] exit = new String[1];
        Runnable crash = () -> {
            try {
                handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
            } catch (SecurityException e) {
                exit[0] = e.getMessage();
            }
        };
        SecurityManager before = System.getSecurityManager();
        // checkPermission does nothing, so other permissions stay allowed, including putting the
        // old manager back. checkExit throws instead, so System.exit(2) arrives as a
        // SecurityException whose message is "exit 2".
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            if (onWorker) {
                Thread worker = new Thread(crash);
                worker.start();
                worker.join();
            } else {
                crash.run();
            }
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals("exit 2", exit[0]);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void crashAfterStartSchedulesTheConnectionScreen() throws Exception {
        TestSupport.openAs("tok-alice");
        crash(false);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        // The exact match needs the test clock to stay still between the crash and this check.
        assertEquals(SystemClock.elapsedRealtime() + 15000L, alarm.getTriggerAtMs());   // 15 s from the crash
        assertEquals(ConnectionActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals("Une erreur est survenue", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void workerThreadCrashSchedulesNoneDuringLaunchButOneAfter() throws Exception {
        // No user is set yet in this test, so the first worker crash must schedule nothing. A
        // profile with only an id is enough to change that.
        crash(true);
        assertNull(alarms().getNextScheduledAlarm());
        ((LBGApplication) RuntimeEnvironment.getApplication()).setUser(Profile.buildFromJSON(new JSONObject("{\"id\":2}")));
        crash(true);
        assertNotNull(alarms().getNextScheduledAlarm());
    }
}
