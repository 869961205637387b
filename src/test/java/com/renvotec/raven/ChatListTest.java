/*
 * Robolectric tests of the chat list: how chats and groups are named, ordered and counted, who may
 * delete a chat, rows keeping their own content while scrolling, and loading after offline starts.
 * Other users act through their own ChatClient from client, channel builds chats for them, and
 * online removes or restores the emulated network.
 */
package com.renvotec.raven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvotec.raven.activities.ChatActivity;
import com.renvotec.raven.activities.GroupDetailActivity;
import com.renvotec.raven.activities.MainActivity;
import com.renvotec.raven.app.AppController;
import com.renvotec.raven.cache.CachedData;
import com.renvotec.raven.chat.ChannelModel;
import com.renvotec.raven.managers.PrefManager;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChatClient;
import com.twilio.chat.Message;
import com.twilio.chat.StatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    /** The chat client of another user, or of this one on a second device. */
    static ChatClient client(String phone) {
        // A one-element array is used because the anonymous listener can only write through an
        // effectively final local.
        ChatClient[] client = new ChatClient[1];
        ChatClient.create(Device.app(), "chat:" + phone, new CallbackListener<ChatClient>() {
            @Override
            public void onSuccess(ChatClient created) {
                client[0] = created;
            }
        });
        // Idling the main looper runs the queued create callback, so client[0] is set before it is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return client[0];
    }

    /** The creator opens a channel with the members and writes the text in it (none when null). */
    static Channel channel(String creator, String name, String text, String... members) throws Exception {
        Channel[] channel = new Channel[1];
        // The tests name a chat by two phones joined with a comma and the group Team01100111; of
        // these, only the group lands in getGroupsList.
        client(creator).getChannels().createChannel(name, Channel.ChannelType.PRIVATE, new CallbackListener<Channel>() {
            @Override
            public void onSuccess(Channel created) {
                channel[0] = created;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        StatusListener done = new StatusListener() {
            @Override
            public void onSuccess() {
            }
        };
        // The creator joins and adds each member; done ignores the outcomes, which arrive only
        // when the looper idles below.
        channel[0].join(done);
        for (String member : members) channel[0].getMembers().addByIdentity(member, done);
        if (text != null) {
            channel[0].getMessages().sendMessage(Message.options().withBody(text), new CallbackListener<Message>() {
                @Override
                public void onSuccess(Message message) {
                }
            });
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A short pause so that the next channel or message gets a later time than this one.
        Thread.sleep(5);
        return channel[0];
    }

    @Test
    public void listsChatsAndGroupsWithNameLastMessageAndUnreadCount() throws Exception {
        Device device = new Device().signUp("6900000401", "Alice");
        device.from("+306900000402", "Hello Alice");
        device.from("+306900000403", "Hi from Carol");
        channel("+306900000402", "Team01100111", "Hi team", "+306900000401", "+306900000403");
        device.tap("Chats");
        // the All page first, newest first and named by the other member, then the Groups page
        assertTrue(device.screen(), device.screen().matches(".*All \\| Groups \\| \\+306900000403 \\| Hi from Carol \\| Today [0-9:]+ "
                + "\\| \\+306900000402 \\| Hello Alice \\| Today [0-9:]+ \\| Team \\| Hi team .*"));

        device.tap("+306900000402");
        assertEquals(ChatActivity.class, device.top().getClass());
        // The chat was read when it was opened, so only One and Two count: the row shows Two and
        // an unread count of 2.
        device.back().from("+306900000402", "One").from("+306900000402", "Two").tap("Chats");
        assertTrue(device.screen(), device.screen().matches(".*\\+306900000402 \\| Two \\| Today [0-9:]+ \\| 2 \\|.*"));

        device.tap("Groups").tap("Team");
        // Group chats hide the call button, and their title opens the group details.
        assertEquals(View.GONE, device.top().findViewById(R.id.ivCall).getVisibility());
        device.tap("tvTitle");
        assertEquals(GroupDetailActivity.class, device.top().getClass());
    }

    @Test
    public void channelsSplitIntoChatsAndGroupsNewestFirst() throws Exception {
        // All four are made by the same user, in the order old, empty, group, recent, and are then
        // handed over shuffled.
        Channel old = channel("+306900000411", "+306900000411,+306900000412", "old");
        Channel empty = channel("+306900000411", "+306900000411,+306900000413", null);
        Channel group = channel("+306900000411", "Team01100111", "group");
        Channel recent = channel("+306900000411", "+306900000411,+306900000414", "recent");
        CachedData.Channels.getInstance().setChannelList(new ArrayList<>(Arrays.asList(
                new ChannelModel(empty), new ChannelModel(old), new ChannelModel(group), new ChannelModel(recent))));

        // Chats come newest message first, with the chat that has no message last; the group goes
        // alone to the groups list.
        assertEquals(Arrays.asList(recent, old, empty), channels(CachedData.Channels.getInstance().getChannelList()));
        assertEquals(Arrays.asList(group), channels(CachedData.Channels.getInstance().getGroupsList()));
    }

    private static List<Channel> channels(List<ChannelModel> models) {
        List<Channel> channels = new ArrayList<>();
        for (ChannelModel model : models) channels.add(model.getChannel());
        return channels;
    }

    @Test
    public void onlyTheCreatorDeletesAChat() throws Exception {
        Device device = new Device().signUp("6900000421", "Alice");
        device.from("+306900000422", "From Bob");
        channel("+306900000421", "+306900000421,+306900000423", "To Carol", "+306900000423");
        // The other user opened this chat, so Yes only brings the not-admin toast and the row
        // stays.
        device.tap("Chats").longTap("From Bob").tap("Yes");
        assertTrue(device.screen().contains("toast: You are not the admin of this chat."));
        assertTrue(device.screen().contains("From Bob"));

        // The signed-up user created this chat, so the delete removes it and leaves the other chat
        // in place.
        device.longTap("To Carol").tap("Yes");
        assertFalse(device.screen().contains("To Carol"));
        assertTrue(device.screen().contains("From Bob"));
    }

    @Test
    public void scrolledRowsKeepTheirOwnMessageAndCount() throws Exception {
        // Opening the chat with Hi marks it read, so later only One and Two count as unread.
        Device device = new Device().signUp("6900001801", "Alice").from("+306900001802", "Hi").tap("Chats").tap("Hi").back();
        // Twenty-five more chats, i from 10 to 34, each from another number with the user as a
        // member, make the list longer than the screen.
        for (int i = 10; i < 35; i++) channel("+3069000018" + i, "+3069000018" + i + ",+306900001801", "m" + i, "+306900001801");
        RecyclerView list = (RecyclerView) device.from("+306900001802", "One").from("+306900001802", "Two").tap("Chats").find("rvMessages");
        String screen = device.settle().screen();
        // a quick swipe down and back, before the rows' fetches answer, then short swipes down
        list.scrollBy(0, 9999);
        list.scrollBy(0, -9999);
        // Rows rebound while their fetches are still pending must show the same content once those
        // answers land.
        assertEquals(screen, device.settle().screen());
        for (int i = 0; i < 9; i++) list.scrollBy(0, 100);
        // The only row with two unread messages sits at the top; after nine 100-pixel swipes, no
        // row on screen may show that count, so rows reused while scrolling carry none over.
        assertFalse(device.settle().screen(), device.screen().contains(" | 2 | "));
    }

    /**
     * online(false) keeps the removed network and its info here so online(true) can add them back;
     * online(false) must therefore come first.
     */
    private static Network network;
    private static NetworkInfo info;

    /** The device's connection goes down (false) or comes back (true). */
    static void online(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (on) {
            shadowOf(manager).addNetwork(network, info);
            return;
        }
        // Only the first network is kept, which requires that the device starts with at least one.
        network = manager.getAllNetworks()[0];
        info = manager.getNetworkInfo(network);
        shadowOf(manager).clearAllNetworks();
    }

    @Test
    public void chatsLoadAfterOfflineStartsAndAfterARestart() throws Exception {
        Device device = new Device().signUp("6900017401", "Alice").from("+306900017402", "Hello");
        online(false);
        // Clearing the stack before launching starts the app over instead of returning to the open
        // screens.
        device.stack.clear();
        device.launch().find("No internet connection.");
        // offline, with a chat token the chat service refuses: the home screen's token fetch fails
        PrefManager.getInstance().saveAccessToken("expired");
        device.stack.clear();
        device.launch().find("No internet connection.");
        // The failed fetch must not leave a dialog showing over the no-internet text.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        online(true);
        // Back online, Retry loads the chats, which shows the Hello message.
        assertTrue(device.tap("Retry").screen().contains("Hello"));

        // the system brings the app back on its main screen in a new process: chat token kept, no chat client yet
        device.stack.clear();
        // Rerunning the application's onCreate, then starting MainActivity from the application
        // context with FLAG_ACTIVITY_NEW_TASK, must still reach the chats.
        AppController.get().onCreate();
        Device.app().startActivity(new Intent(Device.app(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(device.settle().screen(), device.screen().contains("Hello"));
    }
}
