/*
 * Wraps Volley so screens can send POST or GET calls that return a JSON object, a JSON array or
 * raw text, with optional headers and body. Every request method first checks connectivity with
 * isNetworkAvailable and, when offline, reports isConnected(false) to the callback instead of
 * sending. Otherwise it obtains an AlertHelper for the progress flag and builds the request with
 * listeners that dismiss that helper before forwarding the result. It then queues the request on
 * the shared application queue under the caller's tag. Failures go through checkErrorMessage,
 * which prefers a message from the server's error body over the raw Volley error.
 */
package com.renvotec.raven.managers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.renvotec.raven.app.AppController;
import com.renvotec.raven.interfaces.VolleyCallBack;
import com.renvotec.raven.utils.AlertHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectionManager {
    /**
     * Lazily created shared instance; the class holds no other state, so every request method
     * depends only on its arguments.
     */
    private static ConnectionManager mInstance;

    /**
     * Creates the instance on first call and hands back the same one afterwards.
     */
    public static ConnectionManager getInstance() {
        if (mInstance == null) {
            mInstance = new ConnectionManager();
        }
        return mInstance;
    }

    /**
     * Returns true as soon as any known network reports CONNECTED, without checking that it
     * actually reaches a server. Example: Wi-Fi DISCONNECTED and mobile CONNECTED returns true
     * when the loop reaches mobile. On API 21 and later it walks getAllNetworks; older releases
     * use the deprecated getAllNetworkInfo list instead.
     */
    public static boolean isNetworkAvailable(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connectivityManager.getAllNetworks();
            NetworkInfo networkInfo;
            for (Network mNetwork : networks) {
                networkInfo = connectivityManager.getNetworkInfo(mNetwork);
                // getNetworkInfo can return null for a network, and such a network is skipped
                // rather than counted.
                if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
        } else {
            // A missing ConnectivityManager is treated as offline in this branch.
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
            if (netInfo != null) {
                for (NetworkInfo ni : netInfo) {
                    if (ni.getState() == NetworkInfo.State.CONNECTED)
                        return true;
                }
            }

        }
        // Reached when no network is connected, including when the list of networks is empty.
        return false;
    }

    /**
     * POST with a JSON body and custom headers; the JSON reply goes to onResponse(JSONObject),
     * with requestTag echoed back.
     */
    public void volleyJsonObjectRequest(Activity activity, boolean progress, String server_url, String requestTag, JSONObject params, final HashMap<String, String> header, final VolleyCallBack.JSONResponse jsonResponse) {
        // When offline nothing is queued and no AlertHelper is created; the caller receives only
        // isConnected(false, requestTag). Every request method below starts with this same check.
        if (!isNetworkAvailable(activity)) {
            jsonResponse.isConnected(false, requestTag);
            return;
        }

        // The helper is obtained before queuing and dismissed first in both listeners, so it is
        // closed on success and on failure alike before the callback runs.
        final AlertHelper alert = AlertHelper.showProgress(activity, progress);

        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                server_url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        alert.dismissProgress();
                        jsonResponse.onResponse(response, requestTag);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        alert.dismissProgress();
                        volleyErrorHandler(error, jsonResponse, requestTag);
                    }
                }) {
            // Headers come from overriding getHeaders, which returns the caller's map each time
            // Volley asks for them.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return header;
            }
        };

        // Queued on the application-wide queue under requestTag, the same tag later handed to the
        // callbacks.
        AppController.getInstance().addToRequestQueue(request, requestTag);
    }

    /**
     * Same JSON POST as above, but getHeaders is not overridden, so Volley's default headers
     * apply.
     */
    public void volleyJsonObjectRequest(Activity activity, boolean progress, String server_url, String requestTag, JSONObject params, final VolleyCallBack.JSONResponse jsonResponse) {
        if (!isNetworkAvailable(activity)) {
            jsonResponse.isConnected(false, requestTag);
            return;
        }

        final AlertHelper alert = AlertHelper.showProgress(activity, progress);

        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                server_url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        alert.dismissProgress();
                        jsonResponse.onResponse(response, requestTag);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        alert.dismissProgress();
                        volleyErrorHandler(error, jsonResponse, requestTag);
                    }
                });

        AppController.getInstance().addToRequestQueue(request, requestTag);
    }

    /**
     * GET with custom headers; the body argument is null because this request sends no JSON body.
     */
    public void volleyJsonObjectRequest(Activity activity, boolean progress, String server_url, String requestTag, final HashMap<String, String> header, final VolleyCallBack.JSONResponse jsonResponse) {
        if (!isNetworkAvailable(activity)) {
            jsonResponse.isConnected(false, requestTag);
            return;
        }

        final AlertHelper alert = AlertHelper.showProgress(activity, progress);

        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                server_url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        alert.dismissProgress();
                        jsonResponse.onResponse(response, requestTag);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        alert.dismissProgress();
                        volleyErrorHandler(error, jsonResponse, requestTag);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return header;
            }
        };

        AppController.getInstance().addToRequestQueue(request, requestTag);
    }

    /**
     * Plain JSON-object GET with no body and default headers.
     */
    public void volleyJsonObjectRequest(Activity activity, boolean progress, String server_url, String requestTag, final VolleyCallBack.JSONResponse jsonResponse) {
        if (!isNetworkAvailable(activity)) {
            jsonResponse.isConnected(false, requestTag);
            return;
        }

        final AlertHelper alert = AlertHelper.showProgress(activity, progress);

        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                server_url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        alert.dismissProgress();
                        jsonResponse.onResponse(response, requestTag);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        alert.dismissProgress();
                        volleyErrorHandler(error, jsonResponse, requestTag);
                    }
                });

        AppController.getInstance().addToRequestQueue(request, requestTag);
    }

    /**
     * POST whose body is the form fields in params, with custom headers; the reply is delivered as
     * raw text to onResponse(String).
     */
    public void volleyStringRequest(Activity activity, boolean progress, String server_url, String requestTag, final HashMap<String, String> params, final HashMap<String, String> header, final VolleyCallBack.StringResponse stringResponse) {
        if (!isNetworkAvailable(activity)) {
            stringResponse.isConnected(false, requestTag);
            return;
        }

        final AlertHelper alert = AlertHelper.showProgress(activity, progress);

        final StringRequest request = new StringRequest(Request.Method.POST,
                server_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        alert.dismissProgress();
                        stringResponse.onResponse(response, requestTag);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        alert.dismissProgress();
                        volleyErrorHandler(error, stringResponse, requestTag);
                    }
                }) {

            // Volley encodes this map as the form-encoded request body when it sends the request.
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return header;
            }
        };

        AppController.getInstance().addToRequestQueue(request, requestTag);
    }

    /**
     * Form POST like the one above, but with Volley's default headers.
     */
    public void volleyStringRequest(Activity activity, boolean progress, String server_url, String requestTag, final HashMap<String, String> params, final VolleyCallBack.StringResponse stringResponse) {
        if (!isNetworkAvailable(activity)) {
            stringResponse.isConnected(false, requestTag);
            return;
        }

        final AlertHelper alert = AlertHelper.showProgress(activity, progress);

        final StringRequest request = new StringRequest(Request.Method.POST,
                server_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        alert.dismissProgress();
                        stringResponse.onResponse(response, requestTag);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        alert.dismissProgress();
                        volleyErrorHandler(error, stringResponse, requestTag);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(request, requestTag);
    }

    /**
     * Plain GET that returns the reply as text; it sends no params and no custom headers.
     */
    public void volleyStringRequest(Activity activity, boolean progress, String server_url, String requestTag, final VolleyCallBack.StringResponse stringResponse) {
        if (!isNetworkAvailable(activity)) {
            stringResponse.isConnected(false, requestTag);
            return;
        }

        final AlertHelper alert = AlertHelper.showProgress(activity, progress);

        final StringRequest request = new StringRequest(Request.Method.GET, server_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        alert.dismissProgress();
                        stringResponse.onResponse(response, requestTag);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        alert.dismissProgress();
                        volleyErrorHandler(error, stringResponse, requestTag);
                    }
                });

        AppController.getInstance().addToRequestQueue(request, requestTag);
    }

    /**
     * GET that expects a top-level JSON array, with custom headers; the array goes to
     * onResponse(JSONArray).
     */
    public void volleyJsonArrayRequest(Activity activity, boolean progress, String server_url, String requestTag, final HashMap<String, String> header, final VolleyCallBack.ArrayResponse jsonResponse) {
        if (!isNetworkAvailable(activity)) {
            jsonResponse.isConnected(false, requestTag);
            return;
        }

        final AlertHelper alert = AlertHelper.showProgress(activity, progress);

        final JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,
                server_url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        alert.dismissProgress();
                        jsonResponse.onResponse(response, requestTag);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        alert.dismissProgress();
                        volleyErrorHandler(error, jsonResponse, requestTag);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return header;
            }
        };

        AppController.getInstance().addToRequestQueue(request, requestTag);
    }

    /**
     * Array GET with default headers.
     */
    public void volleyJsonArrayRequest(Activity activity, boolean progress, String server_url, String requestTag, final VolleyCallBack.ArrayResponse jsonResponse) {
        if (!isNetworkAvailable(activity)) {
            jsonResponse.isConnected(false, requestTag);
            return;
        }

        final AlertHelper alert = AlertHelper.showProgress(activity, progress);

        final JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,
                server_url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        alert.dismissProgress();
                        jsonResponse.onResponse(response, requestTag);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        alert.dismissProgress();
                        volleyErrorHandler(error, jsonResponse, requestTag);
                    }
                });

        AppController.getInstance().addToRequestQueue(request, requestTag);
    }

    /**
     * Single entry point for every error listener above; it passes all the work to
     * checkErrorMessage.
     */
    private void volleyErrorHandler(VolleyError error, final VolleyCallBack.Callbacks mCallback, String requestTag) {
        checkErrorMessage(error, mCallback, requestTag);
    }

    /**
     * Tries to pull a readable message out of the HTTP error body, and falls back to the raw
     * VolleyError.
     */
    private void checkErrorMessage(VolleyError error, final VolleyCallBack.Callbacks mCallback, String requestTag) {
        try {
            // Decodes the error body as UTF-8. When no response arrived, networkResponse is null
            // and the resulting exception sends the raw error to onErrorResponse.
            String responseBody = new String(error.networkResponse.data, "utf-8");
            JSONObject jsonObject = new JSONObject(responseBody);
            // An error field wins over message. Example: {"error":"Bad token"} gives
            // onErrorMessage("Bad token"), {"message":"Not found"} gives "Not found", and
            // {"code":5} throws on getString and falls to onErrorResponse.
            if(!jsonObject.has("error")) mCallback.onErrorMessage(jsonObject.getString("message"));
            else mCallback.onErrorMessage(jsonObject.getString("error"));
        } catch (Exception e) {
            // Any failure to read a message, including a body that is not JSON, ends here, so the
            // caller still learns of the failure along with its tag.
            mCallback.onErrorResponse(error, requestTag);
            e.printStackTrace();
        }
    }
}
