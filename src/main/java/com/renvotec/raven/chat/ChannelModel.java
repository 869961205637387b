/*
 * Wraps one chat channel for list display. Sid, name and status come from the full Channel when it
 * is present, and otherwise from the lightweight descriptor. The asynchronous getChannel fetches
 * the full channel by sid through the app-wide chat client and caches it, so later calls and the
 * getters use it. The last message and message count are plain values that the caller sets.
 */
package com.renvotec.raven.chat;

import com.renvotec.raven.app.AppController;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChannelDescriptor;
import com.twilio.chat.ErrorInfo;

/**
 * A row of the chat list: a loaded channel, or only its descriptor until the channel is loaded.
 */
public class ChannelModel {
    /**
     * Each constructor sets one of channel and descriptor; channel may be filled in later by the
     * asynchronous getChannel.
     */
    private Channel channel;
    private ChannelDescriptor descriptor;
    /**
     * Empty rather than null until setLastMessage is called, so it can be shown directly.
     */
    private String lastMessage = "";
    private int messageCount;
    private Long unreadCount;

    public ChannelModel(Channel channel) {
        this.channel = channel;
    }

    public ChannelModel(ChannelDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * Answers at once with a cached channel. Otherwise it needs the shared chat client to be
     * logged in; it loads the channel by sid and caches the result before passing it on.
     */
    public void getChannel(final CallbackListener<Channel> listener) {
        if (channel != null) {
            listener.onSuccess(channel);
            return;
        }
        AppController.get().getBasicClient().getChatClient().getChannels().getChannel(getSid(),
                new CallbackListener<Channel>() {
                    @Override
                    public void onSuccess(Channel loaded) {
                        // Cached so the getters below switch from descriptor values to the live
                        // channel.
                        channel = loaded;
                        listener.onSuccess(loaded);
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        listener.onError(errorInfo);
                    }
                });
    }

    public String getSid() {
        return channel != null ? channel.getSid() : descriptor.getSid();
    }

    public String getFriendlyName() {
        return channel != null ? channel.getFriendlyName() : descriptor.getFriendlyName();
    }

    public Channel.ChannelStatus getStatus() {
        return channel != null ? channel.getStatus() : descriptor.getStatus();
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public void setUnreadCount(Long unreadCount) {
        this.unreadCount = unreadCount;
    }
}
