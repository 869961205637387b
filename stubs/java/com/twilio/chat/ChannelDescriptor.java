// Stand-in for the Twilio Chat SDK (com.twilio.chat): a snapshot of a channel in the user's channel list.
package com.twilio.chat;

public class ChannelDescriptor {
    private final String sid;
    private final String friendlyName;
    private final Channel.ChannelStatus status;

    ChannelDescriptor(Channel channel) {
        sid = channel.getSid();
        friendlyName = channel.getFriendlyName();
        status = channel.getStatus();
    }

    public String getSid() {
        return sid;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public Channel.ChannelStatus getStatus() {
        return status;
    }
}
