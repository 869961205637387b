/*
 * Robolectric test that signs a user up and expects the image-ad overlay on the resulting top
 * screen. It then taps the overlay's close image and checks that the overlay stays gone, even
 * across a lifecycle round trip.
 */
package com.renvotec.raven;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ads: the banner's load shows the image-ad overlay, whose close button hides it for good. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void bannerShowsTheImageAdUntilClosed() throws Exception {
        Device device = new Device().signUp("6900000851", "Ada");
        View overlay = device.top().findViewById(R.id.lay_img_ad);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        device.tap("img_close");
        assertEquals(View.GONE, overlay.getVisibility());
        // Pausing and then resuming the newest screen must not bring the overlay back.
        device.stack.get(device.stack.size() - 1).pause().resume();
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
