/*
 * Drives the app through Device against the stub server to check how the contacts tab matches
 * address-book numbers to registered users, searches, invites and opens chats. Helpers register
 * other users over the server's customer API, build a signed-up user with a fixed address book,
 * and read the Channel handed to a chat screen; GroupsTest reuses them.
 */
package com.renvotec.raven;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import android.view.View;

import com.twilio.chat.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Posts JSON under the server's /customer/ path; the \A delimiter makes Scanner return the
     * whole reply as one token.
     */
    static String post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Device.startServer() + "/customer/" + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes("UTF-8"));
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Another user signs up on the server (once per run). */
    static void register(String phone) throws Exception {
        // A reply containing "already" means the number is on the server, so no SMS will come and
        // activation is skipped.
        if (post("register", "{\"phone\":\"" + phone + "\",\"udid\":\"u\"}").contains("already")) return;
        // Polls the shared log every 20 ms under its lock, since the log thread fills it
        // concurrently; only once this phone's SMS shows can lastCode read its code.
        for (boolean sent = false; !sent; Thread.sleep(20)) {
            synchronized (Device.serverLog) {
                sent = String.join("\n", Device.serverLog).contains("SMS to " + phone);
            }
        }
        post("activation", "{\"phone\":\"" + phone + "\",\"code\":\"" + Device.lastCode() + "\"}");
    }

    /** A user with Bob and Carl (on Raven) and Dan (twice, not on Raven) in the address book, on the contacts tab. */
    static Device withContacts(String number) throws Exception {
        // Bob and Carl are registered, Dan is not; Carl and Dan carry spaces and Dan and Daniel
        // share a number. Entries follow new Device(), whose constructor clears the list; the
        // provider reads it anew at each query.
        register("+306900000502");
        register("+306900000503");
        Device device = new Device().signUp(number, "Alice");
        Device.addressBook.add(new String[]{"Bob", "+306900000502"});
        Device.addressBook.add(new String[]{"Carl", "+30 690 000 0503"});
        Device.addressBook.add(new String[]{"Dan", "+30 690 000 0599"});
        Device.addressBook.add(new String[]{"Daniel", "+30 690 000 0599"});
        return device;
    }

    @Test
    public void deviceContactsAreMatchedAndListed() throws Exception {
        Device device = withContacts("6900000501").tap("action_nav_menu");
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, shadowOf(device.top()).getLastRequestedPermission().requestedPermissions);
        String screen = device.grant().screen();
        assertTrue(screen, screen.contains("Raven | All | (Search) | Invite Friends | Bob | +306900000502 | Carl | +306900000503 | (Search) | Invite Friends"
                + " | Bob | +306900000502 | Carl | +306900000503 | Dan | +306900000599 | Invite"));
        // Splitting on "0599" gives two parts, so Dan's number shows once and Daniel's duplicate
        // is dropped.
        assertEquals(screen, 2, screen.split("0599").length);

        // type fills the first etSearch, so only the first list is filtered; the second keeps
        // Dan's Invite button, which the next tap reaches.
        screen = device.type("etSearch", "carl").screen();
        assertTrue(screen, screen.contains("carl | Invite Friends | Carl | +306900000503 | (Search)"));

        // The SMS intent targets another app, so Device records it in leftApp instead of starting
        // it.
        Intent sms = device.tap("Invite").leftApp.get(device.leftApp.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+306900000599", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("+306900000501 Sent you an invitation"));
    }

    @Test
    public void registeredContactOpensItsChatOrANewOne() throws Exception {
        Device device = withContacts("6900000511").from("+306900000502", "hi");
        device.tap("action_nav_chat").tap("action_nav_menu").grant().tap("Bob");
        // from() already made Bob's chat, named "me,phone"; tapping Bob must reopen it.
        assertEquals("+306900000511,+306900000502", chat(device).getFriendlyName());

        device.back().tap("Carl");
        Channel channel = chat(device);
        // Carl has no chat, so the app creates one, named with Carl's number first, joins it and
        // adds Carl as second member.
        assertEquals("+306900000503,+306900000511", channel.getFriendlyName());
        assertEquals(Channel.ChannelStatus.JOINED, channel.getStatus());
        assertEquals("+306900000503", channel.getMembers().getMembersList().get(1).getIdentity());
        assertEquals(View.VISIBLE, device.find("ivVideoCall").getVisibility());
    }

    static Channel chat(Device device) {
        return device.top().getIntent().getParcelableExtra("com.twilio.chat.Channel");
    }

    @Test
    public void searchPassesOverAContactWithoutName() throws Exception {
        register("+306900001898");
        Device device = withContacts("6900001821");
        // A registered number with a null display name; search must pass over it and still show
        // Carl.
        Device.addressBook.add(new String[]{null, "+306900001898"});
        String screen = device.tap("action_nav_menu").grant().type("etSearch", "carl").screen();
        assertTrue(screen, screen.contains("carl | Invite Friends | Carl | +306900000503 | (Search)"));
    }

    @Test
    public void contactsOfflineOfferRetry() throws Exception {
        Device device = withContacts("6900017511").tap("action_nav_menu").grant().tap("action_nav_chat");
        ChatListTest.online(false);
        // find throws when the text is absent, so this line asserts the offline message.
        device.tap("action_nav_menu").find("No internet connection.");
        ChatListTest.online(true);
        assertTrue(device.tap("Retry").screen().contains("Bob"));
    }
}
