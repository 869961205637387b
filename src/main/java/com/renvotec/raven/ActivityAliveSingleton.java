package com.renvotec.raven;

import com.renvotec.raven.interfaces.ActivityAliveCallBack;

/**
 * Holds the callback of the call screen on display, so a call push can close it.
 */
public class ActivityAliveSingleton {

    private static ActivityAliveSingleton mInstance;
    private ActivityAliveCallBack callBack;

    public static synchronized ActivityAliveSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new ActivityAliveSingleton();
        }
        return mInstance;
    }

    public ActivityAliveCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(ActivityAliveCallBack callBack) {
        this.callBack = callBack;
    }
}
