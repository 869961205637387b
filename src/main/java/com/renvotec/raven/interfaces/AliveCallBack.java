/*
 * One-method callback that is handed a NotificationMessageResponse each time one is delivered.
 */
package com.renvotec.raven.interfaces;

import com.renvotec.raven.model.NotificationMessageResponse;

public interface AliveCallBack {

    void notify(NotificationMessageResponse notificationMessageResponse );
}
