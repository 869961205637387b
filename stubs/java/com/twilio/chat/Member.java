// Stand-in for the Twilio Chat SDK (com.twilio.chat): a member of a channel, known by its identity.
package com.twilio.chat;

public class Member {

    public enum UpdateReason { LAST_CONSUMED_MESSAGE_INDEX, ATTRIBUTES }

    private final String identity;

    Member(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }
}
