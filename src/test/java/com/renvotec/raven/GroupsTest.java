/*
 * Drives group chats end to end through Device and the stub server, reusing ContactsTest's
 * signed-up user with Bob and Carl registered. The tests create a group from picked contacts,
 * check its push and member screens, add and leave members, filter the member search, recover from
 * a failed add, and tap Done with contacts denied.
 */
package com.renvotec.raven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.renvotec.raven.activities.ChatActivity;
import com.renvotec.raven.activities.MainActivity;
import com.twilio.chat.Channel;
import com.twilio.chat.StatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Test
    public void groupIsCreatedShownExtendedAndLeft() throws Exception {
        Device device = ContactsTest.withContacts("6900000521").tap("Groups").tap("ivGroupChat").grant().tap("Done");
        // Done with nothing picked only shows a message, and CREATE without a name shows a toast.
        assertTrue(device.screen().contains("Please select any contact."));
        assertTrue(device.tap("Bob").tap("Done").tap("CREATE").screen().endsWith("toast: Please enter group name."));

        device.type("etGroupName", "Friends").tap("CREATE");
        assertEquals(ChatActivity.class, device.top().getClass());
        assertTrue(device.top().getIntent().getBooleanExtra("is_group", false));
        Channel group = ContactsTest.chat(device);
        assertEquals("Friends01100111", group.getFriendlyName());
        // The new group channel holds just the creator and Bob.
        assertEquals(2, group.getMembers().getMembersList().size());
        device.type("etMessage", "hi").tap("tvSend");
        synchronized (Device.serverLog) {
            // Sending must log a push to Bob carrying the group's sid; (?s) lets .* span the
            // joined log lines.
            assertTrue(String.join("\n", Device.serverLog).matches("(?s).*PUSH to=\\+306900000502 .*" + group.getSid() + ".*"));
        }

        assertTrue(device.tap("tvTitle").screen().contains("Friends | Add Members | +306900000521 | Bob | Leave Group"));
        // Add Members lists only registered contacts not yet in the group, so Carl alone.
        assertTrue(device.tap("Add Members").screen().endsWith("(Search) | Carl | +306900000503"));
        assertTrue(device.tap("Done").screen().endsWith("toast: Please select a contact."));
        assertTrue(device.tap("Carl").tap("Done").screen().contains("+306900000521 | Bob | Carl | Leave Group"));

        device.tap("Leave Group");
        assertEquals(MainActivity.class, device.top().getClass());
        // The first member is now Bob rather than the creator, so leaving removed Alice's
        // membership from the channel.
        assertEquals("+306900000502", group.getMembers().getMembersList().get(0).getIdentity());
    }

    @Test
    public void memberSearchListsOnlyContactsToAdd() throws Exception {
        Device device = ContactsTest.withContacts("6900001811").tap("Groups").tap("ivGroupChat").grant().tap("Bob").tap("Done");
        device.type("etGroupName", "Pals").tap("CREATE").tap("tvTitle").tap("Add Members");
        // Bob matches "o" but is already a member, so the search must not list him.
        assertFalse(device.type("etSearch", "o").screen().contains("Bob"));
        assertTrue(device.type("etSearch", "").screen().endsWith("(Search) | Carl | +306900000503"));
    }

    @Test
    public void addingMembersResumesAfterAFailureWithTheChangedSelection() throws Exception {
        ContactsTest.register("+306900000504");
        Device device = ContactsTest.withContacts("6900000522");
        Device.addressBook.add(new String[]{"Eve", "+306900000504"});
        device.tap("Groups").tap("ivGroupChat").grant().tap("Bob").tap("Done").type("etGroupName", "Team").tap("CREATE");
        device.tap("tvTitle").tap("Add Members").tap("Carl").tap("Eve");
        // Another member adds Eve meanwhile, so her add fails after Carl's.
        ContactsTest.chat(device).getMembers().addByIdentity("+306900000504", new StatusListener() {
            @Override
            public void onSuccess() {
            }
        });
        // The first Done fails on Eve; tapping Eve deselects her, and the second Done carries on,
        // ending with Bob, Eve and Carl listed.
        device.tap("Done").tap("Eve").tap("Done");
        assertTrue(device.screen(), device.screen().contains("Bob | Eve | Carl | Leave Group"));
    }

    @Test
    public void doneWithoutContactsKeepsTheScreen() throws Exception {
        Device device = new Device().signUp("6900017501", "Alice").tap("Groups").tap("ivGroupChat");
        // the user denies the contacts permission, so no contacts load, and taps Done
        ShadowActivity.PermissionsRequest request = shadowOf(device.top()).getLastRequestedPermission();
        // Calling the callback directly, without granting, leaves the permission denied; settle is
        // needed because this call does not run the looper.
        device.top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        device.settle().tap("Done");
        // Done with no contacts loaded leaves the user on MainActivity.
        assertEquals(MainActivity.class, device.top().getClass());
    }
}
