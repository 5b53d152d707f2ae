package com.zalnovo.sparc.imsbyod.domain.session;

import static org.junit.Assert.assertEquals;

import android.app.Application;



import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.WorkSession;
import com.zalnovo.sparc.imsbyod.domain.session.alert.Alert;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlertsSingletonTest {

    /** Parse and the stand-in server are started once per process; the next test starts them again. */
    @After
    public void endProcess() {
        Device.endProcess();
    }

    @Test
    public void alertsPersistAndRestoreAfterRestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The singleton outlives an earlier test's application in this JVM: start from this one.
        Field instance = AlertsSingleton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AlertsSingleton alerts = AlertsSingleton.getInstance();
        alerts.clearAlertsList(app);
        alerts.addToAlertsList(new Alert("Pick", "today", "Create pick failed", "012345678905"));
        alerts.persist(app);

        // A new process starts with a new singleton, which restores what was persisted.
        instance.set(null, null);
        AlertsSingleton restored = AlertsSingleton.getInstance();
        restored.restore(app);
        assertEquals(1, restored.getAlertsListCount());
        assertEquals("012345678905", restored.getAlertsList().get(0).getDescription());
    }
}
