/*
 * Wraps a single Twilio ChatClient. login shuts down any previous client, then builds a new one
 * asynchronously from the stored access token and reports progress through LoginListener. shutdown
 * releases the client and reports logout to the listener of the latest login. getChatClient
 * returns null until a create call succeeds, so callers must wait for onLoginFinished before using
 * it.
 */
package com.renvotec.raven.chat;

import android.content.Context;

import com.renvotec.raven.managers.PrefManager;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ErrorInfo;

/**
 * Holds the app's one chat client, created from the chat token stored under "accessToken".
 */
public class BasicChatClient {

    /**
     * Callbacks for one login cycle: onLoginStarted runs synchronously inside login, while
     * onLoginFinished or onLoginError arrives later from the create result.
     */
    public interface LoginListener {
        void onLoginStarted();

        void onLoginFinished();

        void onLoginError(String errorMessage);

        void onLogoutFinished();
    }

    private final Context context;
    /**
     * Null before the first successful create, between a new login and its success, and after
     * shutdown.
     */
    private ChatClient chatClient;
    /**
     * Kept so that shutdown can report onLogoutFinished to whoever started the latest login.
     */
    private LoginListener loginListener;

    public BasicChatClient(Context context) {
        this.context = context;
    }

    /**
     * A client from an earlier login is shut down first, so only the new one receives chat events.
     */
    public void login(final LoginListener listener) {
        if (chatClient != null) {
            chatClient.shutdown();
            chatClient = null;
        }
        loginListener = listener;
        listener.onLoginStarted();
        ChatClient.create(context, PrefManager.getInstance().getString(PrefManager.ACCESS_TOKEN),
                new CallbackListener<ChatClient>() {
                    @Override
                    public void onSuccess(ChatClient client) {
                        // The client is stored only on success; on error chatClient stays null,
                        // because login cleared it before calling create.
                        chatClient = client;
                        listener.onLoginFinished();
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        listener.onLoginError(errorInfo.getMessage());
                    }
                });
    }

    public ChatClient getChatClient() {
        return chatClient;
    }

    public void shutdown() {
        if (chatClient != null) {
            chatClient.shutdown();
            chatClient = null;
            // Runs only when a client existed, so a second shutdown, or one before any successful
            // login, reports nothing.
            loginListener.onLogoutFinished();
        }
    }
}
