package com.renvotec.raven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.renvotec.raven.activities.ChatActivity;
import com.renvotec.raven.activities.MainActivity;
import com.twilio.chat.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Test
    public void groupIsCreatedShownExtendedAndLeft() throws Exception {
        Device device = ContactsTest.withContacts("6900000521").tap("Groups").tap("ivGroupChat").grant().tap("Done");
        assertTrue(device.screen().contains("Please select any contact."));
        assertTrue(device.tap("Bob").tap("Done").tap("CREATE").screen().endsWith("toast: Please enter group name."));

        device.type("etGroupName", "Friends").tap("CREATE");
        assertEquals(ChatActivity.class, device.top().getClass());
        assertTrue(device.top().getIntent().getBooleanExtra("is_group", false));
        Channel group = ContactsTest.chat(device);
        assertEquals("Friends01100111", group.getFriendlyName());
        assertEquals(2, group.getMembers().getMembersList().size());
        device.type("etMessage", "hi").tap("tvSend");
        synchronized (Device.serverLog) {
            assertTrue(String.join("\n", Device.serverLog).matches("(?s).*PUSH to=\\+306900000502 .*" + group.getSid() + ".*"));
        }

        assertTrue(device.tap("tvTitle").screen().contains("Friends | Add Members | +306900000521 | Bob | Leave Group"));
        assertTrue(device.tap("Add Members").screen().endsWith("(Search) | Carl | +306900000503"));
        assertTrue(device.tap("Done").screen().endsWith("toast: Please select a contact."));
        assertTrue(device.tap("Carl").tap("Done").screen().contains("+306900000521 | Bob | Carl | Leave Group"));

        device.tap("Leave Group");
        assertEquals(MainActivity.class, device.top().getClass());
        assertEquals("+306900000502", group.getMembers().getMembersList().get(0).getIdentity());
    }

    @Test
    public void doneWithoutContactsKeepsTheScreen() throws Exception {
        Device device = new Device().signUp("6900017501", "Alice").tap("Groups").tap("ivGroupChat");
        // the user denies the contacts permission, so no contacts load, and taps Done
        ShadowActivity.PermissionsRequest request = shadowOf(device.top()).getLastRequestedPermission();
        device.top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        device.settle().tap("Done");
        assertEquals(MainActivity.class, device.top().getClass());
    }
}
