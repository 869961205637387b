/*
 * Robolectric tests of one chat: sending and receiving, typing, copying and deleting messages,
 * call entries merged into the conversation, deletions made on other clients, attaching files
 * through document providers, and opening a chat offline. rows reads the message list's adapter,
 * remove deletes a message through any client, and attach feeds a picked URI back as the picker's
 * result.
 */
package com.renvotec.raven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.renvotec.raven.app.AppController;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.managers.PrefManager;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.ChatClient;
import com.twilio.chat.Message;
import com.twilio.chat.Messages;
import com.twilio.chat.StatusListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The adapter gives the row count and each row's view type.
     */
    private static RecyclerView.Adapter<?> rows(Device device) {
        return ((RecyclerView) device.find("rvMessages")).getAdapter();
    }

    @Test
    public void sendsAndReceivesMessages() throws Exception {
        Device device = new Device().signUp("6900000431", "Alice");
        device.from("+306900000432", "Hello Alice").tap("Chats").tap("Hello Alice");
        // Sending with an empty field adds nothing, so the received message is still the only row.
        device.tap("tvSend");
        assertEquals(1, rows(device).getItemCount());

        device.type("etMessage", "Hi Bob").tap("tvSend");
        // A sent message clears the input and adds a second row.
        assertEquals("", ((EditText) device.find("etMessage")).getText().toString());
        assertEquals(2, rows(device).getItemCount());
        device.find("Hi Bob");
        // View type 1 marks the received row and view type 0 the user's own row.
        assertEquals(1, rows(device).getItemViewType(0));
        assertEquals(0, rows(device).getItemViewType(1));
        synchronized (Device.serverLog) {
            // (?s) lets . match across lines: the server log must hold a PUSH with body Hi Bob,
            // followed later by a send_msg_notification line.
            assertTrue(String.join("\n", Device.serverLog).matches("(?s).*PUSH.*\"body\": \"Hi Bob\".*send_msg_notification.*"));
        }

        device.from("+306900000432", "How are you");
        assertEquals(3, rows(device).getItemCount());
        device.find("How are you");
        // Typing by the other user in his client's first subscribed channel makes Typing... appear
        // once the work settles.
        ChatListTest.client("+306900000432").getChannels().getSubscribedChannels().get(0).typing();
        device.settle().find("Typing...");
    }

    @Test
    public void onlyOwnMessagesAreDeletedAndAnyIsCopied() throws Exception {
        Device device = new Device().signUp("6900000441", "Alice");
        device.from("+306900000442", "From Bob").tap("Chats").tap("From Bob");
        device.type("etMessage", "Mine").tap("tvSend");

        // Copy puts the row's text on the primary clip.
        device.longTap("From Bob").tap("Copy");
        ClipboardManager clipboard = (ClipboardManager) Device.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("From Bob", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Deleting another user's message gives a toast and no confirmation; deleting one's own
        // asks for Yes, after which only the received row remains.
        device.longTap("From Bob").tap("Delete");
        assertTrue(device.screen().contains("toast: You do not have the permission to delete this message"));
        device.longTap("Mine").tap("Delete").tap("Yes");
        assertEquals(1, rows(device).getItemCount());
        device.find("From Bob");
    }

    /**
     * Adds a call log entry on the test server directly, using the signed-up user's token; reading
     * the input stream makes the request complete.
     */
    private static void callLog(String number, String type) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Device.startServer() + "/customer/add_call_log").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(new JSONObject().put("token", PrefManager.getInstance().getString("token"))
                .put("number", number).put("type", type).toString().getBytes());
        connection.getInputStream().close();
    }

    @Test
    public void incomingAndMissedCallsOfTheMemberAreMergedByDate() throws Exception {
        Device device = new Device().signUp("6900000451", "Alice");
        callLog("+306900000452", "incoming");
        device.from("+306900000452", "Hello Alice");
        // A one-second pause so that the later entries sort after the Hello message.
        Thread.sleep(1000);
        callLog("+306900000452", "missed");
        callLog("+306900000452", "outgoing");
        callLog("+306900000453", "missed");
        // The list shows missed Call as the chat's latest item, and tapping it opens the chat.
        device.tap("Chats").tap("missed Call");
        // Only this member's incoming and missed calls join the messages by date, giving the order
        // incoming, Hello Alice, missed; the outgoing call and the other number's miss are left
        // out, for 3 rows.
        assertTrue(device.screen(), device.screen().matches(".*Incoming Call at .*Hello Alice.*Missed a Call at .*"));
        assertEquals(3, rows(device).getItemCount());
    }

    /** The client's copy of the first chat deletes the message with this text. */
    private static void remove(ChatClient client, String text) {
        // Takes up to the last 50 messages and removes each one whose body equals text; the
        // results arrive through listeners, so callers settle afterwards.
        Messages messages = client.getChannels().getSubscribedChannels().get(0).getMessages();
        messages.getLastMessages(50, new CallbackListener<List<Message>>() {
            @Override
            public void onSuccess(List<Message> list) {
                for (Message message : list) {
                    if (text.equals(message.getMessageBody())) messages.removeMessage(message, new StatusListener() {
                        @Override
                        public void onSuccess() {
                        }
                    });
                }
            }
        });
    }

    private static boolean progressShown() {
        // The latest dialog is taken as the progress dialog; null means no dialog was made.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void deletionsFromElsewhereLeaveTheChatAsItIs() throws Exception {
        Device device = new Device().signUp("6900000461", "Alice");
        device.from("+306900000462", "From Bob").from("+306900000462", "Again").tap("Chats").tap("Again");
        // Records the last permission request so the check below can show that no new request was
        // made.
        Object asked = shadowOf(device.top()).getLastRequestedPermission();
        remove(ChatListTest.client("+306900000462"), "From Bob");
        device.settle();
        // After the sender deletes From Bob on his own client, one row remains, and the permission
        // request object is unchanged.
        assertEquals(1, rows(device).getItemCount());
        assertSame(asked, shadowOf(device.top()).getLastRequestedPermission());

        device.type("etMessage", "Mine").tap("tvSend").longTap("Mine").tap("Delete");
        // The confirmation is open while Mine is removed through the app's own client; Yes must
        // then leave no progress dialog behind.
        remove(AppController.get().getBasicClient().getChatClient(), "Mine");
        device.tap("Yes");
        assertFalse(progressShown());
    }

    /** A document provider that reports no type for what it lists. */
    public static class Untyped extends Device.Media {
        @Override
        public String getType(Uri uri) {
            // Reports no MIME type for any URI.
            return null;
        }
    }

    private static void attach(Device device, Uri uri) {
        device.tap("ivAddFile");
        // The picker launched by ivAddFile is the newest entry in leftApp, and its result comes
        // back as RESULT_OK with the URI as data.
        shadowOf(device.top()).receiveResult(device.leftApp.get(device.leftApp.size() - 1), Activity.RESULT_OK, new Intent().setData(uri));
        device.settle();
    }

    @Test
    public void attachAsksAgainAfterADenialAndReportsWhatCannotBeRead() throws Exception {
        Device device = new Device().signUp("6900000471", "Alice");
        device.from("+306900000472", "Hello").tap("Chats").tap("Hello");
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // After a storage denial and with a rationale set to show, tapping attach again must make
        // a new permission request, which grant answers.
        device.top().onRequestPermissionsResult(Constants.REQUEST_CODES.STORAGE_PERMISSION_CODE, storage, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Device.app().getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        Object asked = shadowOf(device.top()).getLastRequestedPermission();
        device.tap("ivAddFile");
        assertNotSame(asked, shadowOf(device.top()).getLastRequestedPermission());
        device.grant();

        // a file no provider serves, one its provider finds no row for, one whose provider reports no type
        attach(device, Uri.parse("content://com.android.providers.downloads.documents/document/7"));
        assertTrue(device.screen().contains("toast: Unable to send message ."));
        assertFalse(progressShown());
        // Device.Contacts is registered for the external storage authority; this attach must also
        // leave no progress dialog.
        Robolectric.setupContentProvider(Device.Contacts.class, "com.android.externalstorage.documents");
        attach(device, Uri.parse("content://com.android.externalstorage.documents/document/primary%3Aa.png"));
        assertFalse(progressShown());
        // A real temporary file behind a media provider that reports no type still sends, which
        // adds the second row.
        Uri picture = Device.media(File.createTempFile("picture", ".png"));
        Robolectric.setupContentProvider(Untyped.class, "com.android.providers.media.documents");
        attach(device, picture);
        assertEquals(2, rows(device).getItemCount());
    }

    @Test
    public void chatOpenedOfflineLeavesRetryReachable() throws Exception {
        Device device = new Device().signUp("6900000481", "Alice");
        device.from("+306900000482", "Hello").tap("Chats");
        ChatListTest.online(false);
        // Offline, opening the chat must show Retry with no progress dialog covering it.
        device.tap("Hello").find("Retry");
        assertFalse(progressShown());
    }
}
