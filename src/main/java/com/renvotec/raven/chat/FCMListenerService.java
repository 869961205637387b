/*
 * Receives Firebase data messages and routes each one either to a chat notification or to call
 * handling. The payload's "data" entry is parsed as JSON. Chat messages update the home screen
 * through HomeAliveSingleton's callback and post a notification unless ChatActivity is already
 * showing that room. Call events use ActivityAliveSingleton's callback to close the running call
 * screen, sometimes with a notification, or launch IncomingCallActivity with the caller's details.
 * makeNotification builds every notification on one fixed channel and opens MainActivity when
 * tapped.
 */
package com.renvotec.raven.chat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renvotec.raven.ActivityAliveSingleton;
import com.renvotec.raven.HomeAliveSingleton;
import com.renvotec.raven.R;
import com.renvotec.raven.activities.ChatActivity;
import com.renvotec.raven.activities.IncomingCallActivity;
import com.renvotec.raven.activities.MainActivity;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.model.NotificationCallResponse;
import com.renvotec.raven.model.NotificationMessageResponse;
import com.renvotec.raven.utils.JsonTranslator;
import com.renvotec.raven.utils.Utils;

import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class FCMListenerService extends FirebaseMessagingService {
    private static final Logger logger = Logger.getLogger(FCMListenerService.class);
    /**
     * The builder and the channel registered on API 26+ share this id; if they differed,
     * notifications on those versions would not be shown.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "4655";


    public FCMListenerService() {
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Created up front but only used by the final branch, which launches the incoming call
        // screen.
        Intent in = new Intent(FCMListenerService.this, IncomingCallActivity.class);
        Map<String, String> params = remoteMessage.getData();

        for (String key : params.keySet()) {
            Log.d("raven", "onMessageReceived: Key :" + key + " value :" + params.get(key));
        }

        if (params != null) {

            // A parse failure, a missing "data" entry or a null field throws here and is caught
            // below, so a malformed push is dropped without crashing the service.
            try {
                // chat message payloads carry a "badge"; everything else is a call event
                JSONObject jsonObject = new JSONObject(params.get("data"));
                if (jsonObject.has("badge")) {

                    // The same raw string is parsed again, this time into the typed message
                    // response.
                    NotificationMessageResponse response  = JsonTranslator.getInstance().parse(params.get("data"), NotificationMessageResponse.class);

                    // ChatActivity.isActive and channelId are static fields, so this check
                    // reflects whichever chat screen is open at the moment the push arrives.
                    if (ChatActivity.isActive) {
                        // Example: while viewing room A, a message for room B posts a
                        // notification, but a message for room A does not, because it is already
                        // on screen.
                        if (!ChatActivity.channelId.equals(response.getRoomSID())) {
                            makeNotification(response);
                        }
                        // The home callback runs in both branches so the home list can update, but
                        // only when a home screen has registered one.
                        if (HomeAliveSingleton.getInstance().getCallBack() != null)
                            HomeAliveSingleton.getInstance().getCallBack().notify(response);
                    } else {
                        makeNotification(response);
                        if (HomeAliveSingleton.getInstance().getCallBack() != null)
                            HomeAliveSingleton.getInstance().getCallBack().notify(response);
                    }
                } else {

                    NotificationCallResponse response = JsonTranslator.getInstance().parse(params.get("data"), NotificationCallResponse.class);

                    // Type strings are compared case-sensitively, so "Missed" or "text" fall
                    // through to the incoming-call branch.
                    if (response.getType().equals("missed")) {

                        // A missed call only notifies and closes the call screen when a callback
                        // is registered; otherwise the event is ignored.
                        if (ActivityAliveSingleton.getInstance().getCallBack() != null) {
                            // Converting the call response to the message shape lets
                            // makeNotification be reused for call events.
                            makeNotification(new NotificationCallResponse().convertToNotificationMessageResponse(response));
                            ActivityAliveSingleton.getInstance().getCallBack().killActivity();
                        }

                    } else if (response.getType().equals("endcall")) {
                        ActivityAliveSingleton.getInstance().getCallBack().killActivity();
                    } else if (response.getType().equals("Text")) {
                        // A "Text" event gets the same handling as a missed call.
                        if (ActivityAliveSingleton.getInstance().getCallBack() != null) {
                            makeNotification(new NotificationCallResponse().convertToNotificationMessageResponse(response));
                            ActivityAliveSingleton.getInstance().getCallBack().killActivity();
                        }
                    } else {
                        // A "video" type maps to call_type VIDEO_CALL; anything else maps to AUDIO_CALL.
                        Bundle b = new Bundle();
                        b.putString("call_source", response.getSource());
                        b.putString("call_connect_type", "receive_call");
                        // The empty-string prefix turns a null group name into the text "null"
                        // instead of storing null.
                        b.putString("call_name", "" + response.getGroup_name());
                        b.putInt("call_type", (response.getType().equals("video") ? Constants.VIDEO_CALL : Constants.AUDIO_CALL));
                        in.putExtras(b);
                        // A service has no activity task of its own, so NEW_TASK is needed for
                        // startActivity to work from here.
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(in);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts one notification whose title comes from the response title and whose text is the
     * response body; tapping it opens MainActivity.
     */
    private void makeNotification(NotificationMessageResponse response) {

        Intent intent_notify = new Intent(this, MainActivity.class);
        final String name = Utils.getName(response.getTitle());

        // SINGLE_TOP reuses MainActivity when it is already on top instead of stacking another
        // copy.
        intent_notify.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The fixed request code 111 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, updated in place rather than created anew.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 111,
                intent_notify, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final boolean isNewVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        // The channel id is passed even below API 26, where NotificationCompat ignores it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(name)
                .setContentText(response.getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingNotificationIntent);
        if (isNewVersion) {
            try {
                mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            } catch (Exception e) {
                mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            }
        } else
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating one with an id that already exists adds no
        // duplicate, so repeating this for every notification still leaves a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "raven",
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        int notificationId = new Random().nextInt(8999);
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * Only defers to the superclass; token refresh is handled through FCMInstanceIDService.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }
}
