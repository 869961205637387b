// Stand-in for the Twilio Chat SDK (com.twilio.chat): one channel of the shared store as one client sees it.
// It is parcelled as the client's identity and the channel's sid.
package com.twilio.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

public class Channel implements Parcelable {

    public enum ChannelType { PUBLIC, PRIVATE }

    public enum ChannelStatus { JOINED, INVITED, NOT_PARTICIPATING }

    public enum UpdateReason { STATUS, FRIENDLY_NAME, LAST_MESSAGE }

    private static final long TYPING_TIMEOUT_MS = 5000;

    static class State {
        final String sid = "CH" + UUID.randomUUID().toString().replace("-", "");
        final String friendlyName;
        final ChannelType type;
        final String createdBy;
        // identity -> index of the last message that member consumed (null before the first)
        final Map<String, Long> members = new LinkedHashMap<>();
        final List<Message> messages = new ArrayList<>();
        long nextIndex;

        State(String friendlyName, ChannelType type, String createdBy) {
            this.friendlyName = friendlyName;
            this.type = type;
            this.createdBy = createdBy;
        }
    }

    final ChatClient client;
    final State state;
    private final List<ChannelListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable typingEnd;

    Channel(ChatClient client, State state) {
        this.client = client;
        this.state = state;
    }

    public String getSid() {
        return state.sid;
    }

    public String getFriendlyName() {
        return state.friendlyName;
    }

    public ChannelType getType() {
        return state.type;
    }

    /**
     * This stub reports only JOINED or NOT_PARTICIPATING, never INVITED, unlike the Twilio SDK,
     * where a channel the user was invited to reports INVITED.
     */
    public ChannelStatus getStatus() {
        return state.members.containsKey(client.identity) ? ChannelStatus.JOINED : ChannelStatus.NOT_PARTICIPATING;
    }

    public String getCreatedBy() {
        return state.createdBy;
    }

    public Date getLastMessageDate() {
        return state.messages.isEmpty() ? null : state.messages.get(state.messages.size() - 1).getDateCreatedAsDate();
    }

    public Messages getMessages() {
        return new Messages(this);
    }

    public Members getMembers() {
        return new Members(this);
    }

    public void addListener(ChannelListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChannelListener listener) {
        listeners.remove(listener);
    }

    public void typing() {
        Member member = new Member(client.identity);
        if (typingEnd == null) {
            notifyListeners(state, client.identity, (channel, listener) -> listener.onTypingStarted(channel, member));
        } else {
            handler.removeCallbacks(typingEnd);
        }
        typingEnd = () -> {
            typingEnd = null;
            notifyListeners(state, client.identity, (channel, listener) -> listener.onTypingEnded(channel, member));
        };
        handler.postDelayed(typingEnd, TYPING_TIMEOUT_MS);
    }

    public void join(StatusListener listener) {
        addMember(client.identity, listener);
    }

    public void leave(StatusListener listener) {
        state.members.remove(client.identity);
        Member member = new Member(client.identity);
        notifyListeners(state, null, (channel, channelListener) -> channelListener.onMemberDeleted(member));
        ChatClient.post(listener::onSuccess);
    }

    public void destroy(StatusListener listener) {
        ChatClient.CHANNELS.remove(state.sid);
        ChatClient.notifyClients(state, new ArrayList<>(state.members.keySet()), ChatClientListener::onChannelDeleted);
        ChatClient.post(listener::onSuccess);
    }

    void addMember(String identity, StatusListener listener) {
        if (state.members.containsKey(identity)) {
            ChatClient.post(() -> listener.onError(new ErrorInfo(50404, "Member already exists")));
            return;
        }
        state.members.put(identity, null);
        Member member = new Member(identity);
        notifyListeners(state, null, (channel, channelListener) -> channelListener.onMemberAdded(member));
        ChatClient.notifyClients(state, Collections.singleton(identity), ChatClientListener::onChannelJoined);
        ChatClient.post(listener::onSuccess);
    }

    /**
     * Posts the event to every listener of every client's view of the channel, except the views of
     * the identity given as except (null for none).
     */
    static void notifyListeners(State state, String except, BiConsumer<Channel, ChannelListener> event) {
        // Events reach the listeners of every ChatClient in this process straight from the shared
        // store, whereas the Twilio SDK relays them through its service.
        for (ChatClient client : ChatClient.CLIENTS) {
            Channel channel = client.views.get(state.sid);
            if (channel != null && !client.identity.equals(except)) {
                for (ChannelListener listener : new ArrayList<>(channel.listeners)) {
                    ChatClient.post(() -> event.accept(channel, listener));
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(client.identity);
        dest.writeString(state.sid);
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            ChatClient client = ChatClient.find(in.readString());
            return client.view(ChatClient.CHANNELS.get(in.readString()));
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
