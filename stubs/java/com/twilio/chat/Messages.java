// Stand-in for the Twilio Chat SDK (com.twilio.chat): the messages of a channel and the client's consumed index.
package com.twilio.chat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Messages {
    private final Channel channel;

    Messages(Channel channel) {
        this.channel = channel;
    }

    public void sendMessage(Message.Options options, CallbackListener<Message> listener) {
        Channel.State state = channel.state;
        String identity = channel.client.identity;
        if (!state.members.containsKey(identity)) {
            ChatClient.post(() -> listener.onError(new ErrorInfo(50400, "User not member of channel")));
            return;
        }
        Message.Media media = null;
        if (options.mediaStream != null) {
            try {
                // The media stays in memory with the message and is never sent, unlike the SDK,
                // which uploads it to Twilio's media service.
                media = new Message.Media(options.mediaType, options.mediaFileName, readAll(options.mediaStream));
            } catch (IOException e) {
                ChatClient.post(() -> listener.onError(new ErrorInfo(0, e.toString())));
                return;
            }
            ProgressListener progress = options.mediaProgressListener;
            if (progress != null) {
                Message.Media uploaded = media;
                // Progress comes once with the full size after the bytes are stored, not stepwise
                // during an upload as in the SDK.
                ChatClient.post(() -> {
                    progress.onStarted();
                    progress.onProgress(uploaded.size());
                    progress.onCompleted(uploaded.getSid());
                });
            }
        }
        // The message lives only in this in-memory channel state, whereas the SDK sends it to the
        // service for other clients.
        Message message = new Message(channel, state.nextIndex++, identity, options.body, media);
        state.messages.add(message);
        Channel.notifyListeners(state, null, (view, channelListener) -> channelListener.onMessageAdded(message.in(view)));
        ChatClient.post(() -> listener.onSuccess(message));
    }

    public void removeMessage(Message message, StatusListener listener) {
        Channel.State state = channel.state;
        for (Message stored : new ArrayList<>(state.messages)) {
            if (stored.getSid().equals(message.getSid())) {
                state.messages.remove(stored);
                Channel.notifyListeners(state, null, (view, channelListener) -> channelListener.onMessageDeleted(stored.in(view)));
                ChatClient.post(listener::onSuccess);
                return;
            }
        }
        ChatClient.post(() -> listener.onError(new ErrorInfo(50500, "Message not found")));
    }

    public void getLastMessages(int count, CallbackListener<List<Message>> listener) {
        List<Message> stored = channel.state.messages;
        deliver(stored.subList(Math.max(0, stored.size() - count), stored.size()), listener);
    }

    public void getMessagesAfter(long index, int count, CallbackListener<List<Message>> listener) {
        List<Message> after = new ArrayList<>();
        for (Message message : channel.state.messages) {
            if (message.index >= index && after.size() < count) {
                after.add(message);
            }
        }
        deliver(after, listener);
    }

    public Long getLastConsumedMessageIndex() {
        return channel.state.members.get(channel.client.identity);
    }

    public void setAllMessagesConsumedWithResult(CallbackListener<Long> listener) {
        Channel.State state = channel.state;
        String identity = channel.client.identity;
        if (state.members.containsKey(identity) && !state.messages.isEmpty()) {
            state.members.put(identity, state.messages.get(state.messages.size() - 1).index);
        }
        ChatClient.post(() -> listener.onSuccess(0L));
    }

    private void deliver(List<Message> stored, CallbackListener<List<Message>> listener) {
        List<Message> messages = new ArrayList<>();
        for (Message message : stored) {
            messages.add(message.in(channel));
        }
        ChatClient.post(() -> listener.onSuccess(messages));
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = stream.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        stream.close();
        return bytes.toByteArray();
    }
}
