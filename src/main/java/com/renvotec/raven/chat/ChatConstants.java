/*
 * Shared string keys used to pass a chat channel, or only its identifier, between components.
 */
package com.renvotec.raven.chat;

public interface ChatConstants {

    String EXTRA_CHANNEL = "com.twilio.chat.Channel";
    String EXTRA_CHANNEL_SID = "C_SID";
}
