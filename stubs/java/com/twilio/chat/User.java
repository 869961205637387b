// Stand-in for the Twilio Chat SDK (com.twilio.chat): a chat user, named only in client events.
package com.twilio.chat;

public class User {

    public enum UpdateReason { FRIENDLY_NAME, ATTRIBUTES }
}
