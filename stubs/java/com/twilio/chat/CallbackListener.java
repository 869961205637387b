// Stand-in for the Twilio Chat SDK (com.twilio.chat): callback of an asynchronous operation with a result.
package com.twilio.chat;

import android.util.Log;

public abstract class CallbackListener<T> {

    public abstract void onSuccess(T result);

    public void onError(ErrorInfo errorInfo) {
        Log.e("CallbackListener", errorInfo.toString());
    }
}
