/*
 * Robolectric tests of push handling, with each JSON payload delivered through Device.push. A chat
 * push becomes a notification titled with the sender's address-book name, unless its room is open.
 * An audio push without a badge opens IncomingCallActivity, while one with a badge becomes a
 * notification. A token refresh starts a registration service that stores the Firebase token.
 */
package com.renvotec.raven.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.renvotec.raven.Device;
import com.renvotec.raven.activities.ChatActivity;
import com.renvotec.raven.activities.IncomingCallActivity;
import com.renvotec.raven.managers.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Returns the notifications posted so far and then cancels all of them, so that each later
     * call sees only newer ones.
     */
    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        manager.cancelAll();
        return all;
    }

    /**
     * Builds a chat push from +306900000802 carrying a badge, which is what marks it as a chat.
     * For example, chatPush("CH0", "hello") gives roomSID CH0 and body hello.
     */
    private static String chatPush(String room, String text) {
        return "{\"title\":\"+306900000802\",\"body\":\"" + text + "\",\"roomSID\":\"" + room
                + "\",\"isGroup\":\"false\",\"sender\":\"+306900000802\",\"badge\":\"1\"}";
    }

    @Test
    public void chatPushNotifiesUnlessItsRoomIsOpen() throws Exception {
        Device device = new Device().signUp("6900000801", "Alice");
        // Putting Bob in the address book and granting contacts lets the notification title read
        // "Bob B" instead of his number, and the chat list then shows the hello message.
        Device.addressBook.add(new String[]{"Bob B", "+306900000802"});
        device.tap("Contacts").grant().tap("Chats").from("+306900000802", "hello");

        device.push(chatPush("CH0", "hello"));
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("Bob B", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("hello", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        device.find("hello");

        device.tap("hello");
        assertEquals(ChatActivity.class, device.top().getClass());
        // ChatActivity.channelId names the room that is open, so a push for it posts nothing,
        // while a push for another room still notifies.
        device.push(chatPush(ChatActivity.channelId, "in the open room"));
        assertTrue(notifications().isEmpty());
        device.push(chatPush("CH-other", "elsewhere"));
        assertEquals(1, notifications().size());
    }

    @Test
    public void onlyPushesWithBadgeAreChats() throws Exception {
        Device device = new Device();
        // A push without a badge, here a call payload, opens the incoming call screen and posts no
        // notification.
        device.push("{\"type\":\"audio\",\"source\":\"+306900000803\",\"group_name\":\"\"}");
        assertEquals(IncomingCallActivity.class, device.top().getClass());
        assertTrue(notifications().isEmpty());

        // The same type with a badge is handled as a chat: no activity joins the stack, and one
        // notification appears.
        device.push("{\"type\":\"audio\",\"title\":\"+306900000803\",\"body\":\"hi\",\"roomSID\":\"CH1\",\"badge\":\"1\"}");
        assertEquals(1, device.stack.size());
        assertEquals(1, notifications().size());
    }

    @Test
    public void tokenRefreshStoresTheInstanceToken() throws Exception {
        Device device = new Device();
        Robolectric.buildService(FCMInstanceIDService.class).create().get().onTokenRefresh();
        // onTokenRefresh must start a service that the manifest declares, because resolveService
        // gives null for an intent that matches no component.
        Intent started = shadowOf(Device.app()).getNextStartedService();
        assertNotNull(Device.app().getPackageManager().resolveService(started, 0));

        // Running RegistrationIntentService on that intent, then settling, must store the instance
        // token as firebaseToken.
        Robolectric.buildService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);
        device.settle();
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(),
                PrefManager.getInstance().getString("firebaseToken"));
    }
}
