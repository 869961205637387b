/*
 * Handles each start intent by asking Firebase Instance ID for the current token, and saves it to
 * preferences when the request succeeds. onHandleIntent returns before the token arrives, because
 * the result comes back through the task listener. No failure listener is attached, so a failed
 * request saves nothing.
 */
package com.renvotec.raven.chat;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.renvotec.raven.managers.PrefManager;

/**
 * Stores the current push token, which notification settings and registration send to the server.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        // The name labels the IntentService worker thread.
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        PrefManager.getInstance().saveFireBaseToken(instanceIdResult.getToken());
                    }
                });
    }
}
