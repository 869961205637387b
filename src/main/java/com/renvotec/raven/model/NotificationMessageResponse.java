/*
 * Plain holder for a chat push; its fields are package-private, so NotificationCallResponse in
 * this package fills title and body directly.
 */
package com.renvotec.raven.model;

/**
 * The "data" of a chat message push.
 */
public class NotificationMessageResponse {

    String title;
    String body;
    String roomSID;
    boolean isGroup;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getRoomSID() {
        return roomSID;
    }

    public boolean getIsGroup() {
        return isGroup;
    }
}
