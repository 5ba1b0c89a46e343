package com.lorvirix.app;

import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: Robolectric hosts the app as its manifest declares it, with the stub
 * server running on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    /** LBGApplication installs a handler that exits the process: it must not outlive the test. */
    @After
    public void removeHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** The support library's LocalBroadcastManager is a static: the next test starts with none of this test's receivers. */
    @After
    public void dropReceivers() throws ReflectiveOperationException {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
