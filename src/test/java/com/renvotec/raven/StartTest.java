/*
 * Robolectric check that launching a fresh install through Device lands on the consent screen,
 * GDPRActivity.
 */
package com.renvotec.raven;

import static org.junit.Assert.assertEquals;

import com.renvotec.raven.activities.GDPRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallReachesConsent() throws Exception {
        Device device = new Device().launch();
        assertEquals(GDPRActivity.class, device.top().getClass());
    }
}
