/*
 * Reacts to a refreshed Firebase instance token by starting RegistrationIntentService with an
 * empty intent, so all token handling happens in that service rather than here.
 */
package com.renvotec.raven.chat;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMInstanceIDService extends FirebaseInstanceIdService {
    private static final Logger logger = Logger.getLogger(FCMInstanceIDService.class);

    public FCMInstanceIDService() {
        super();
    }

    @Override
    public void onTokenRefresh() {
        logger.e("onTokenRefresh");
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
