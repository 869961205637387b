// Stand-in for the Twilio Chat SDK (com.twilio.chat): progress of a media upload or download.
package com.twilio.chat;

public abstract class ProgressListener {

    public abstract void onStarted();

    public abstract void onProgress(long bytes);

    public abstract void onCompleted(String mediaSid);
}
