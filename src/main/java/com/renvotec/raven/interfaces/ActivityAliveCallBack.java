/*
 * One-method callback through which another component asks the implementer to kill its activity.
 */
package com.renvotec.raven.interfaces;

public interface ActivityAliveCallBack {
    void killActivity();
}
