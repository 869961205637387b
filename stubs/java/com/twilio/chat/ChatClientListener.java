// Stand-in for the Twilio Chat SDK (com.twilio.chat): events of a chat client, called on the main looper.
package com.twilio.chat;

public interface ChatClientListener {

    void onChannelJoined(Channel channel);

    void onChannelInvited(Channel channel);

    void onChannelAdded(Channel channel);

    void onChannelUpdated(Channel channel, Channel.UpdateReason updateReason);

    void onChannelDeleted(Channel channel);

    void onChannelSynchronizationChange(Channel channel);

    void onError(ErrorInfo errorInfo);

    void onUserUpdated(User user, User.UpdateReason updateReason);

    void onUserSubscribed(User user);

    void onUserUnsubscribed(User user);

    void onClientSynchronization(ChatClient.SynchronizationStatus synchronizationStatus);

    void onNewMessageNotification(String channelSid, String messageSid, long messageIndex);

    void onAddedToChannelNotification(String channelSid);

    void onInvitedToChannelNotification(String channelSid);

    void onRemovedFromChannelNotification(String channelSid);

    void onNotificationSubscribed();

    void onNotificationFailed(ErrorInfo errorInfo);

    void onConnectionStateChange(ChatClient.ConnectionState connectionState);

    void onTokenExpired();

    void onTokenAboutToExpire();
}
