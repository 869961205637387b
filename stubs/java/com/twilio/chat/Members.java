// Stand-in for the Twilio Chat SDK (com.twilio.chat): the members of a channel.
package com.twilio.chat;

import java.util.ArrayList;
import java.util.List;

public class Members {
    private final Channel channel;

    Members(Channel channel) {
        this.channel = channel;
    }

    public List<Member> getMembersList() {
        List<Member> members = new ArrayList<>();
        for (String identity : channel.state.members.keySet()) {
            members.add(new Member(identity));
        }
        return members;
    }

    public void addByIdentity(String identity, StatusListener listener) {
        channel.addMember(identity, listener);
    }
}
