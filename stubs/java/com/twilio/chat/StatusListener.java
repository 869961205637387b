// Stand-in for the Twilio Chat SDK (com.twilio.chat): callback of an asynchronous operation without a result.
package com.twilio.chat;

import android.util.Log;

public abstract class StatusListener {

    public abstract void onSuccess();

    public void onError(ErrorInfo errorInfo) {
        Log.e("StatusListener", errorInfo.toString());
    }
}
