/*
 * Mirrors a call-log response: a success flag, and a data object whose calllogs list holds one
 * entry per call with id, number, type and date strings. There are no setters or constructors with
 * arguments, so an instance made with new has false success and null data.
 */
package com.renvotec.raven.model;

import java.util.List;

public class CallLogResponse {

    private boolean success;
    private DataBeans data;

    public boolean isSuccess() {
        return success;
    }

    public DataBeans getData() {
        return data;
    }

    public static class DataBeans {
        /**
         * Null, not empty, until something fills it.
         */
        private List<CallLogs> calllogs;

        public List<CallLogs> getCalllogs() {
            return calllogs;
        }

        public static class CallLogs {
            private String id;
            private String number;
            /**
             * "outgoing", "incoming" or "missed".
             */
            private String type;
            /**
             * "yyyy-MM-dd HH:mm:ss" in UTC.
             */
            private String date;

            public String getId() {
                return id;
            }

            public String getNumber() {
                return number;
            }

            public String getType() {
                return type;
            }

            public String getDate() {
                return date;
            }
        }
    }
}
