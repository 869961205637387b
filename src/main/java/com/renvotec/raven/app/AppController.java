/*
 * The Application subclass, created before any activity. onCreate stores the static instance,
 * builds the one chat client and reloads the language keys, so get(), getInstance() and
 * getAppContext() work from then on. All network requests share one Volley queue, made on first
 * use and tagged by the caller. The current activity is a static slot that holds whatever
 * setCurrentActivity last received.
 */
package com.renvotec.raven.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.renvotec.raven.chat.BasicChatClient;
import com.renvotec.raven.managers.PrefManager;
import com.twilio.chat.ErrorInfo;

/**
 * The application: holds the one Volley queue, the one chat client and the activity in front.
 */
public class AppController extends Application {

    private static final String TAG = "AppController";
    /**
     * Set in onCreate; it is null before that.
     */
    private static AppController mInstance;
    private static Activity currentActivity;
    private RequestQueue requestQueue;
    private BasicChatClient basicClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        basicClient = new BasicChatClient(this);
        // The language labels live only in memory, so they are reloaded from preferences here.
        PrefManager.getInstance().initLanguageKeys();
    }

    /**
     * Returns the same instance as getInstance().
     */
    public static AppController get() {
        return mInstance;
    }

    public static AppController getInstance() {
        return mInstance;
    }

    /**
     * Throws if called before onCreate has set mInstance.
     */
    public static Context getAppContext() {
        return mInstance.getApplicationContext();
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The queue is created lazily, on the first request.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        // Tagging lets the requests be matched later by this tag through the Volley queue.
        request.setTag(tag);
        requestQueue.add(request);
    }

    public BasicChatClient getBasicClient() {
        return basicClient;
    }

    public void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public void showError(String text, ErrorInfo errorInfo) {
        // Logs the error code in parentheses; the toast shows only the text and the error message.
        Log.e(TAG, text + " (" + errorInfo.getCode() + ") " + errorInfo.getMessage());
        showToast(text + ": " + errorInfo.getMessage());
    }
}
