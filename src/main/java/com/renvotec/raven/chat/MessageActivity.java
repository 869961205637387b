/*
 * Defines MessageItem, the value held for each row of a chat list. An item is built from a
 * received Message, from text typed locally, or as a call-log entry. Each is stamped with a
 * creation date: the message's own date for a received Message, or the moment of construction
 * otherwise.
 */
package com.renvotec.raven.chat;

import android.net.Uri;

import com.twilio.chat.Members;
import com.twilio.chat.Message;

import java.util.Date;

/**
 * Holds the row type of the chat screen.
 */
public class MessageActivity {

    /**
     * A chat row: a received or sent Message, a locally built text, or a call-log entry whose
     * number is its current user.
     */
    public static class MessageItem {
        private Message message;
        private Members members;
        private String currentUser;
        private String userMessage;
        private Date createdDate;
        /**
         * Set only through setMediaUri; no constructor fills it.
         */
        private Uri mediaUri;
        private boolean isCallLog;
        private String callType;

        public MessageItem(Message message, Members members, String currentUser) {
            this.message = message;
            this.members = members;
            this.currentUser = currentUser;
            // Takes the server's creation date, so a received message keeps its original time
            // rather than the time it was loaded.
            this.createdDate = message.getDateCreatedAsDate();
        }

        public MessageItem(String userMessage, Members members, String currentUser) {
            this.userMessage = userMessage;
            this.members = members;
            this.currentUser = currentUser;
            // A locally built message has no server date yet, so it is stamped with the current
            // time; setCreatedDate can replace it later.
            this.createdDate = new Date();
        }

        /**
         * Neither message nor userMessage is set here, so both getters return null for call-log
         * rows.
         */
        public MessageItem(Members members, String number, boolean isCallLog, String callType) {
            this.members = members;
            this.currentUser = number;
            this.isCallLog = isCallLog;
            this.callType = callType;
            this.createdDate = new Date();
        }

        /**
         * Shallow copy: the new item shares the same Message, Members, Date and Uri objects as the
         * original, so changes made through those objects show in both.
         */
        public MessageItem(MessageItem item) {
            this.message = item.message;
            this.members = item.members;
            this.currentUser = item.currentUser;
            this.userMessage = item.userMessage;
            this.createdDate = item.createdDate;
            this.mediaUri = item.mediaUri;
            this.isCallLog = item.isCallLog;
            this.callType = item.callType;
        }

        public Message getMessage() {
            return message;
        }

        public String getCurrentUser() {
            return currentUser;
        }

        public String getUserMessage() {
            return userMessage;
        }

        public void setUserMessage(String userMessage) {
            this.userMessage = userMessage;
        }

        public Date getCreatedDate() {
            return createdDate;
        }

        public void setCreatedDate(Date createdDate) {
            this.createdDate = createdDate;
        }

        public Uri getMediaUri() {
            return mediaUri;
        }

        public void setMediaUri(Uri mediaUri) {
            this.mediaUri = mediaUri;
        }

        public boolean getIsCallLog() {
            return isCallLog;
        }

        public String getCallType() {
            return callType;
        }
    }
}
