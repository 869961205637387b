/*
 * Robolectric tests of calls: placing one from a chat, accepting and declining pushed calls, the
 * call log and its deletions, how call pushes open or close screens, and the offline retry.
 * Server-side effects are confirmed by polling Device.serverLog for the pushes the app requested.
 */
package com.renvotec.raven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvotec.raven.activities.ChatActivity;
import com.renvotec.raven.activities.IncomingCallActivity;
import com.renvotec.raven.cache.CachedData;
import com.renvotec.raven.calls.activity.VideoActivity;
import com.renvotec.raven.chat.FCMListenerService;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.model.CallLogResponse.DataBeans.CallLogs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    @Before
    public void freshInstall() throws Exception {
        // Runs before every test, so singleton state left by an earlier test is dropped first.
        Device.forgetSingletons();
    }

    /** Whether the server logs a line with all these parts within a few seconds (requests run off the main thread). */
    private static boolean logged(String... parts) throws InterruptedException {
        // The sleep sits in the update clause, so it follows each failed scan: 50 scans 100 ms
        // apart give about five seconds.
        for (int i = 0; i < 50; i++, Thread.sleep(100)) {
            // The log is locked while it is read, since request threads append to it.
            synchronized (Device.serverLog) {
                for (String line : Device.serverLog) {
                    boolean all = true;
                    for (String part : parts) all &= line.contains(part);
                    if (all) return true;
                }
            }
        }
        return false;
    }

    private static String call(String type, String source) {
        // Builds push data with the type and source fields that NotificationCallResponse reads,
        // and an empty group name.
        return "{\"type\":\"" + type + "\",\"source\":\"" + source + "\",\"group_name\":\"\"}";
    }

    private static int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces, so the piece count minus one is the number of
        // occurrences: "a+b+" split on "+" gives a, b and an empty piece, 3 - 1 = 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void callFromChatPushesToCalleeAndHangsUp() throws Exception {
        Device device = new Device().signUp("6900000601", "Alice").from("+306900000602", "Hello").tap("Chats").tap("Hello");
        device.tap("ivVideoCall");
        assertEquals(VideoActivity.class, device.top().getClass());
        assertEquals("+306900000602", ((TextView) device.find("tvName")).getText().toString());
        assertTrue(device.screen().contains("Video Call"));
        // The pushed JSON has a space after each colon, so the parts must match that spacing.
        assertTrue(logged("PUSH", "+306900000602", "\"type\": \"video\"", "\"source\": \"+306900000601\""));

        device.tap("tvEndCall");
        assertEquals(ChatActivity.class, device.top().getClass());
        assertTrue(logged("PUSH", "+306900000602", "\"type\": \"endcall\""));
        boolean resultOk = false;
        // Ending the call must reach ChatActivity's onActivityResult with request 1001 and result
        // -1, which is Activity.RESULT_OK.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ChatActivity")) resultOk |= item.msg.equals("onActivityResult1001--1");
        assertTrue(resultOk);

        device.back().tap("Calls");
        // The outgoing call is listed exactly once on the Calls screen.
        assertEquals(1, count(device.screen(), "+306900000602"));
    }

    @Test
    public void callLogListsCallsBackDeletesOneAndAll() throws Exception {
        Device device = new Device().signUp("6900000611", "Bea");
        // Two pushed calls: the video one is accepted and ended, and the audio one is declined,
        // which sends its caller an endcall push.
        device.push(call("video", "+306900000612")).tap("tvAccept");
        assertTrue(device.screen().contains("Call Connected"));
        device.tap("tvEndCall").push(call("audio", "+306900000613")).tap("tvDecline");
        assertTrue(logged("PUSH", "+306900000613", "\"type\": \"endcall\""));

        device.tap("Calls");
        String screen = device.screen();
        assertEquals(1, count(screen, "+306900000612"));
        assertEquals(2, count(screen, "+306900000613"));
        TextView name = (TextView) device.find("+306900000612");
        // Index 0 of getCompoundDrawables is the left drawable; the accepted call's row must have
        // drawn it from ic_incoming.
        assertEquals(R.drawable.ic_incoming, shadowOf(name.getCompoundDrawables()[0]).getCreatedFromResId());

        // The first call-back button dials +306900000613, so the latest call is the top row.
        device.tap("ivVideoCall");
        assertTrue(device.screen().contains("Video Call"));
        assertTrue(logged("PUSH", "+306900000613", "\"type\": \"video\""));
        device.tap("tvEndCall");

        // A long press asks to delete one entry; switching tabs and back then reloads the list,
        // showing that the deletion held.
        device.longTap("+306900000612").tap("Yes");
        assertFalse(device.screen().contains("+306900000612"));
        device.tap("Chats").tap("Calls");
        assertFalse(device.screen().contains("+306900000612"));
        assertTrue(device.screen().contains("+306900000613"));

        device.tap("Delete All").tap("Yes");
        // The prefix "+30690000061" covers both numbers, so one check proves that every entry is
        // gone.
        assertFalse(device.screen().contains("+30690000061"));
        device.tap("Chats").tap("Calls");
        assertFalse(device.screen().contains("+30690000061"));
    }

    @Test
    public void missedCallsAreMissedOrUntyped() {
        List<CallLogs> logs = new Gson().fromJson("[{type:missed,id:1},{type:'',id:2},{type:incoming},{type:outgoing}]",
                new TypeToken<List<CallLogs>>() {}.getType());
        // The list is fetched before setCallLogs and checked after it, so getMissedCalls must
        // return a list that setCallLogs refills in place.
        List<CallLogs> missed = CachedData.CallLog.getInstance().getMissedCalls();
        CachedData.CallLog.getInstance().setCallLogs(logs);
        // Of the four entries, the one typed missed and the one with an empty type count as
        // missed, and they keep their input order.
        assertEquals(2, missed.size());
        assertEquals("1", missed.get(0).getId());
        assertEquals("2", missed.get(1).getId());
        CachedData.CallLog.getInstance().setCallLogs(Collections.<CallLogs>emptyList());
        // An empty log empties that same list object too.
        assertTrue(missed.isEmpty());
    }

    @Test
    public void callPushesOpenOrCloseCallScreens() {
        FCMListenerService service = Robolectric.buildService(FCMListenerService.class).create().get();
        // The push carries the call JSON as a string under the data key.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("data", call("video", "+306900000622"))));
        Intent in = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(IncomingCallActivity.class.getName(), in.getComponent().getClassName());
        // Because the call screen is started from a service, it needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((in.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(Constants.VIDEO_CALL, in.getIntExtra("call_type", 0));
        assertEquals("+306900000622", in.getStringExtra("call_source"));
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("data", call("audio", "+306900000622"))));
        assertEquals(Constants.AUDIO_CALL, shadowOf(Device.app()).getNextStartedActivity().getIntExtra("call_type", 0));

        NotificationManager notifications = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("data", call("missed", "+306900000622"))));
        // With no callback registered yet, a missed push posts no notification.
        assertEquals(0, shadowOf(notifications).size());
        final int[] kills = {0};
        // The counter is an array so the lambda can change it; each run of the callback adds one.
        ActivityAliveSingleton.getInstance().setCallBack(() -> kills[0]++);
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("data", call("endcall", "+306900000622"))));
        assertEquals(1, kills[0]);
        assertEquals(0, shadowOf(notifications).size());
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("data", call("missed", "+306900000622"))));
        assertEquals(2, kills[0]);
        // Once a callback is registered, a missed push both runs it and posts one notification,
        // while endcall runs it without posting one.
        assertEquals(1, shadowOf(notifications).size());
        // Neither endcall nor missed starts an activity.
        assertEquals(null, shadowOf(Device.app()).getNextStartedActivity());
        // The callback is held by a singleton, so it is cleared to keep it out of later tests.
        ActivityAliveSingleton.getInstance().setCallBack(null);
    }

    @Test
    public void calleeIsReceiverNumberElseCallNumber() throws Exception {
        Device device = new Device().signUp("6900000631", "Cy");
        // An outgoing audio call with only call_number set sends its push to that number.
        Intent intent = new Intent(Device.app(), VideoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("call_connect_type", "make_call").putExtra("call_type", Constants.AUDIO_CALL).putExtra("call_number", "+306900000632");
        Device.app().startActivity(intent);
        device.settle();
        assertTrue(logged("PUSH", "+306900000632", "\"type\": \"audio\""));
        // When receiver_number is added, it takes precedence over call_number as the callee.
        Device.app().startActivity(intent.putExtra("receiver_number", "+306900000633"));
        device.settle();
        assertTrue(logged("PUSH", "+306900000633", "\"type\": \"audio\""));
    }

    @Test
    public void callLogOfflineOffersRetry() throws Exception {
        Device device = new Device().signUp("6900017601", "Di");
        ChatListTest.online(false);
        // Offline, opening the Calls tab shows the no-internet text; once back online, Retry loads
        // the log, which shows its Delete All action.
        device.tap("action_nav_call").find("No internet connection.");
        ChatListTest.online(true);
        assertTrue(device.tap("Retry").screen().contains("Delete All"));
    }
}
