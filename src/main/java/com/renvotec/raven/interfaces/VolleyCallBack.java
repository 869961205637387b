/*
 * Callback contract for network requests: results arrive sorted by body type together with the
 * caller's request tag, alongside error and connectivity reports. Each abstract adapter stubs out
 * the two response shapes it does not expect. The subclass then implements only its own shape plus
 * the error and connectivity methods.
 */
package com.renvotec.raven.interfaces;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

public class VolleyCallBack {
    /**
     * requestTag is the tag the request was queued with, so one implementer can tell apart several
     * requests it started.
     */
    public interface Callbacks {
        void onResponse(JSONObject response, String requestTag);

        void onResponse(String response, String requestTag);

        void onResponse(JSONArray response, String requestTag);

        void onErrorResponse(VolleyError errorResponse, String requestTag);

        void onErrorMessage(String errorMessage);

        void isConnected(boolean isConnected, String requestTag);
    }

    /**
     * Used by ConnectionManager for JSON-object requests; ArrayResponse and StringResponse play
     * the same role for array and text replies.
     */
    public static abstract class JSONResponse implements Callbacks {
        @Override
        public void onResponse(String response, String requestTag) {

        }

        @Override
        public void onResponse(JSONArray response, String requestTag) {

        }
    }

    public static abstract class ArrayResponse implements Callbacks {
        @Override
        public void onResponse(JSONObject response, String requestTag) {

        }

        @Override
        public void onResponse(String response, String requestTag) {

        }
    }

    public static abstract class StringResponse implements Callbacks {
        @Override
        public void onResponse(JSONObject response, String requestTag) {

        }

        @Override
        public void onResponse(JSONArray response, String requestTag) {

        }
    }
}
