/*
 * Holds two string keys named for registration state; the class itself keeps no state.
 */
package com.renvotec.raven.chat;

public class FCMPreferences {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    public FCMPreferences() {
        super();
    }
}
