package com.renvotec.raven.model;

/**
 * The "data" of a call push: type is "audio", "video", "missed", "endcall" or "Text"; source is
 * the caller's phone.
 */
public class NotificationCallResponse {

    private String type;
    private String source;
    private String group_name;

    public String getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public String getGroup_name() {
        return group_name;
    }

    /**
     * The notification shows the caller as its title and the call's type as its text.
     */
    public NotificationMessageResponse convertToNotificationMessageResponse(NotificationCallResponse response) {
        NotificationMessageResponse messageResponse = new NotificationMessageResponse();
        messageResponse.title = response.getSource();
        messageResponse.body = response.getType();
        return messageResponse;
    }
}
