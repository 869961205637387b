// Stand-in for the Twilio Chat SDK (com.twilio.chat): the channels of the shared store as one client sees them.
package com.twilio.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Channels {
    private final ChatClient client;

    Channels(ChatClient client) {
        this.client = client;
    }

    /**
     * Looks a channel up by sid only, while the Twilio SDK's getChannel also accepts a channel's
     * unique name.
     */
    public void getChannel(String sid, CallbackListener<Channel> listener) {
        Channel.State state = ChatClient.CHANNELS.get(sid);
        if (state == null) {
            ChatClient.post(() -> listener.onError(new ErrorInfo(50300, "Channel not found")));
        } else {
            Channel channel = client.view(state);
            ChatClient.post(() -> listener.onSuccess(channel));
        }
    }

    public void getUserChannelsList(CallbackListener<Paginator<ChannelDescriptor>> listener) {
        List<ChannelDescriptor> descriptors = new ArrayList<>();
        for (Channel channel : getSubscribedChannels()) {
            descriptors.add(new ChannelDescriptor(channel));
        }
        ChatClient.post(() -> listener.onSuccess(new Paginator<>(descriptors, 0)));
    }

    public List<Channel> getSubscribedChannels() {
        List<Channel> subscribed = new ArrayList<>();
        for (Channel.State state : ChatClient.CHANNELS.values()) {
            if (state.members.containsKey(client.identity)) {
                subscribed.add(client.view(state));
            }
        }
        return subscribed;
    }

    public void createChannel(String friendlyName, Channel.ChannelType type, CallbackListener<Channel> listener) {
        Channel.State state = new Channel.State(friendlyName, type, client.identity);
        ChatClient.CHANNELS.put(state.sid, state);
        Channel channel = client.view(state);
        ChatClient.notifyClients(state, Collections.singleton(client.identity), ChatClientListener::onChannelAdded);
        ChatClient.post(() -> listener.onSuccess(channel));
    }
}
