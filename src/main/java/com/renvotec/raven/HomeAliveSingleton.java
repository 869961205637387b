package com.renvotec.raven;

import com.renvotec.raven.interfaces.AliveCallBack;

/**
 * Holds the home screen's callback, so a chat push can reload the chat list.
 */
public class HomeAliveSingleton {

    private static HomeAliveSingleton mInstance;
    private AliveCallBack callBack;

    public static synchronized HomeAliveSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new HomeAliveSingleton();
        }
        return mInstance;
    }

    public AliveCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(AliveCallBack callBack) {
        this.callBack = callBack;
    }
}
