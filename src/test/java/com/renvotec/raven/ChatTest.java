package com.renvotec.raven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.renvotec.raven.managers.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static RecyclerView.Adapter<?> rows(Device device) {
        return ((RecyclerView) device.find("rvMessages")).getAdapter();
    }

    @Test
    public void sendsAndReceivesMessages() throws Exception {
        Device device = new Device().signUp("6900000431", "Alice");
        device.from("+306900000432", "Hello Alice").tap("Chats").tap("Hello Alice");
        device.tap("tvSend");
        assertEquals(1, rows(device).getItemCount());

        device.type("etMessage", "Hi Bob").tap("tvSend");
        assertEquals("", ((EditText) device.find("etMessage")).getText().toString());
        assertEquals(2, rows(device).getItemCount());
        device.find("Hi Bob");
        assertEquals(1, rows(device).getItemViewType(0));
        assertEquals(0, rows(device).getItemViewType(1));
        synchronized (Device.serverLog) {
            assertTrue(String.join("\n", Device.serverLog).matches("(?s).*PUSH.*\"body\": \"Hi Bob\".*send_msg_notification.*"));
        }

        device.from("+306900000432", "How are you");
        assertEquals(3, rows(device).getItemCount());
        device.find("How are you");
        ChatListTest.client("+306900000432").getChannels().getSubscribedChannels().get(0).typing();
        device.settle().find("Typing...");
    }

    @Test
    public void onlyOwnMessagesAreDeletedAndAnyIsCopied() throws Exception {
        Device device = new Device().signUp("6900000441", "Alice");
        device.from("+306900000442", "From Bob").tap("Chats").tap("From Bob");
        device.type("etMessage", "Mine").tap("tvSend");

        device.longTap("From Bob").tap("Copy");
        ClipboardManager clipboard = (ClipboardManager) Device.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("From Bob", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        device.longTap("From Bob").tap("Delete");
        assertTrue(device.screen().contains("toast: You do not have the permission to delete this message"));
        device.longTap("Mine").tap("Delete").tap("Yes");
        assertEquals(1, rows(device).getItemCount());
        device.find("From Bob");
    }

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
        Thread.sleep(1000);
        callLog("+306900000452", "missed");
        callLog("+306900000452", "outgoing");
        callLog("+306900000453", "missed");
        device.tap("Chats").tap("missed Call");
        assertTrue(device.screen(), device.screen().matches(".*Incoming Call at .*Hello Alice.*Missed a Call at .*"));
        assertEquals(3, rows(device).getItemCount());
    }
}
