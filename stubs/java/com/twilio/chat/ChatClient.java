// Stand-in for the Twilio Chat SDK (com.twilio.chat): a chat client of one identity. Every client of the
// process shares one in-memory store of channels, so clients of different users talk to each other.
// The access token is "chat:" followed by the identity; callbacks and events run on the main looper.
package com.twilio.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public class ChatClient {

    public enum ConnectionState { CONNECTING, CONNECTED, DISCONNECTED, DENIED, ERROR, FATAL_ERROR }

    public enum SynchronizationStatus { STARTED, CHANNELS_COMPLETED, COMPLETED, FAILED }

    private static final String TOKEN_PREFIX = "chat:";

    static final Map<String, Channel.State> CHANNELS = new LinkedHashMap<>();
    static final List<ChatClient> CLIENTS = new ArrayList<>();

    final String identity;
    final Map<String, Channel> views = new HashMap<>();
    private final Channels channels = new Channels(this);
    private ChatClientListener listener;

    private ChatClient(String identity) {
        this.identity = identity;
    }

    /**
     * This stub's create takes no ChatClient.Properties argument and reports success at once, with
     * no connection or synchronization step, while the Twilio SDK's create takes properties and
     * reports connection and synchronization through onConnectionStateChange and
     * onClientSynchronization.
     */
    public static void create(Context context, String accessToken, CallbackListener<ChatClient> listener) {
        if (accessToken == null || !accessToken.startsWith(TOKEN_PREFIX) || accessToken.length() == TOKEN_PREFIX.length()) {
            post(() -> listener.onError(new ErrorInfo(20101, "Invalid access token")));
            return;
        }
        ChatClient client = new ChatClient(accessToken.substring(TOKEN_PREFIX.length()));
        CLIENTS.add(client);
        post(() -> listener.onSuccess(client));
    }

    public String getMyIdentity() {
        return identity;
    }

    public Channels getChannels() {
        return channels;
    }

    public void setListener(ChatClientListener listener) {
        this.listener = listener;
    }

    public void shutdown() {
        CLIENTS.remove(this);
        listener = null;
    }

    Channel view(Channel.State state) {
        Channel channel = views.get(state.sid);
        if (channel == null) {
            channel = new Channel(this, state);
            views.put(state.sid, channel);
        }
        return channel;
    }

    static ChatClient find(String identity) {
        ChatClient found = null;
        for (ChatClient client : CLIENTS) {
            if (client.identity.equals(identity)) {
                found = client;
            }
        }
        return found;
    }

    static void notifyClients(Channel.State state, Collection<String> identities, BiConsumer<ChatClientListener, Channel> event) {
        for (ChatClient client : CLIENTS) {
            ChatClientListener listener = client.listener;
            if (listener != null && identities.contains(client.identity)) {
                Channel channel = client.view(state);
                post(() -> event.accept(listener, channel));
            }
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
