// Stand-in for the Twilio Chat SDK (com.twilio.chat): a message of a channel, with a text body or media
// (bytes with a MIME type and a file name).
package com.twilio.chat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.UUID;

public class Message {

    public enum UpdateReason { BODY, ATTRIBUTES }

    private final Channel channel;
    private final String sid;
    final long index;
    private final String author;
    private final String body;
    private final Media media;
    private final Date dateCreated;

    Message(Channel channel, long index, String author, String body, Media media) {
        this.channel = channel;
        this.sid = "IM" + UUID.randomUUID().toString().replace("-", "");
        this.index = index;
        this.author = author;
        this.body = body;
        this.media = media;
        this.dateCreated = new Date();
    }

    private Message(Channel channel, Message message) {
        this.channel = channel;
        this.sid = message.sid;
        this.index = message.index;
        this.author = message.author;
        this.body = message.body;
        this.media = message.media;
        this.dateCreated = message.dateCreated;
    }

    /** The same message as seen through another client's view of its channel. */
    Message in(Channel channel) {
        return new Message(channel, this);
    }

    public static Options options() {
        return new Options();
    }

    public String getSid() {
        return sid;
    }

    public String getAuthor() {
        return author;
    }

    public String getMessageBody() {
        return body;
    }

    public boolean hasMedia() {
        return media != null;
    }

    public Media getMedia() {
        return media;
    }

    public Channel getChannel() {
        return channel;
    }

    public Date getDateCreatedAsDate() {
        return dateCreated;
    }

    public static class Options {
        String body;
        InputStream mediaStream;
        String mediaType;
        String mediaFileName;
        ProgressListener mediaProgressListener;

        public Options withBody(String body) {
            this.body = body;
            return this;
        }

        public Options withMedia(InputStream stream, String contentType) {
            this.mediaStream = stream;
            this.mediaType = contentType;
            return this;
        }

        public Options withMediaFileName(String fileName) {
            this.mediaFileName = fileName;
            return this;
        }

        public Options withMediaProgressListener(ProgressListener listener) {
            this.mediaProgressListener = listener;
            return this;
        }
    }

    public static class Media {
        private final String sid = "ME" + UUID.randomUUID().toString().replace("-", "");
        private final String type;
        private final String fileName;
        private final byte[] content;

        Media(String type, String fileName, byte[] content) {
            this.type = type;
            this.fileName = fileName;
            this.content = content;
        }

        /**
         * Package-private here, while the Twilio SDK's Media exposes getSid() publicly and gives
         * the byte count through a public getSize().
         */
        String getSid() {
            return sid;
        }

        long size() {
            return content.length;
        }

        public String getType() {
            return type;
        }

        public String getFileName() {
            return fileName;
        }

        public void download(OutputStream output, StatusListener listener, ProgressListener progressListener) {
            ChatClient.post(() -> {
                progressListener.onStarted();
                try {
                    output.write(content);
                    output.flush();
                } catch (IOException e) {
                    listener.onError(new ErrorInfo(0, e.toString()));
                    return;
                }
                progressListener.onProgress(size());
                progressListener.onCompleted(sid);
                listener.onSuccess();
            });
        }
    }
}
