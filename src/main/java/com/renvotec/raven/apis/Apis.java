/*
 * Builds JSON request bodies for the app's server calls and hands each, with its callback, to the
 * shared ConnectionManager instance. All methods are static members of the nested User class and
 * keep no state between calls. Each method except fetchContacts creates a fresh JSONObject from
 * its arguments, turning most values into strings by appending ""; a few also read the stored
 * user's phone or the saved firebaseToken from PrefManager. The activity, the showDialog flag, an
 * empty string and, for most methods, an endpoint constant from Constants.URLS are passed along
 * with the body.
 */
package com.renvotec.raven.apis;

import android.app.Activity;

import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.interfaces.VolleyCallBack;
import com.renvotec.raven.managers.ConnectionManager;
import com.renvotec.raven.managers.PrefManager;
import com.renvotec.raven.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Apis {

    /**
     * Holds no fields; every call builds its body afresh from its arguments and, for some, from
     * PrefManager.
     */
    public static class User {
        public static void signIn(Activity activity, boolean showDialog, String email, String password, String devicetoken, VolleyCallBack.JSONResponse jsonResponse) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Appending "" turns a null argument into the text "null" rather than dropping the
                // key; the same holds in every method below that does it.
                jsonObject.put("email", email + "");
                jsonObject.put("password", password + "");
            } catch (final JSONException io) {
                // A failed put is only printed, and the request still goes out with the fields
                // added so far; every method below handles it the same way.
                io.printStackTrace();
            }

            ConnectionManager.getInstance().volleyJsonObjectRequest(activity, showDialog, "", "", jsonObject, jsonResponse);
        }
        public static void confirmNumber(Activity activity, boolean showDialog, String code, String number, String devicetoken, VolleyCallBack.JSONResponse jsonResponse) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", code + "");
                jsonObject.put("phone", number + "");
                // app_type is fixed to "android" here, as it is in the VoIP and message
                // notifications.
                jsonObject.put("app_type", "android");
            } catch (final JSONException io) {
                io.printStackTrace();
            }

            ConnectionManager.getInstance().volleyJsonObjectRequest(activity, showDialog, Constants.URLS.ACTIVATION, "", jsonObject, jsonResponse);
        }

        public static void fetchContacts(Activity activity, boolean showDialog, JSONObject jsonObject, VolleyCallBack.JSONResponse jsonResponse) {
            // The caller builds the whole body; nothing is added or checked here, so its keys must
            // already be the ones this endpoint reads.
            ConnectionManager.getInstance().volleyJsonObjectRequest(activity, showDialog, Constants.URLS.CHECK_REGISTER_CONTACTS, "", jsonObject, jsonResponse);
        }

        public static void fetchAccessToken(Activity activity, boolean showDialog, String token, VolleyCallBack.JSONResponse jsonResponse) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The device id comes from Utils for the given activity at call time rather than
                // from an argument.
                jsonObject.put("deviceId", Utils.getDeviceId(activity) + "");
                jsonObject.put("token", token + "");
            } catch (final JSONException io) {
                io.printStackTrace();
            }

            ConnectionManager.getInstance().volleyJsonObjectRequest(activity, showDialog, Constants.URLS.CHAT_TOKEN, "", jsonObject, jsonResponse);
        }

        public static void fetchCallAccessToken(Activity activity, boolean showDialog, String token, String roomName, VolleyCallBack.JSONResponse jsonResponse) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", token + "");
                jsonObject.put("room_name", roomName + "");
            } catch (final JSONException io) {
                io.printStackTrace();
            }

            ConnectionManager.getInstance().volleyJsonObjectRequest(activity, showDialog, Constants.URLS.CALL_TOKEN, "", jsonObject, jsonResponse);
        }

        public static void sendCallNotification(Activity activity, boolean showDialog, String token, String type, String groupName, String number, VolleyCallBack.JSONResponse jsonResponse) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", token + "");
                jsonObject.put("type", type + "");
                jsonObject.put("group_name", groupName + "");
                jsonObject.put("number", number + "");
                // source is the stored user's phone number, read from PrefManager when the body is
                // built instead of being passed in.
                jsonObject.put("source", PrefManager.getInstance().getUserInfo().getPhone() + "");
            } catch (final JSONException io) {
                io.printStackTrace();
            }

            ConnectionManager.getInstance().volleyJsonObjectRequest(activity, showDialog, Constants.URLS.CALL_PUSH, "", jsonObject, jsonResponse);
        }

        /**
         * Parameter order differs from sendCallNotification: here groupName and number come before
         * type, and all are Strings, so swapped arguments still compile.
         */
        public static void sendVoipNotification(Activity activity, boolean showDialog, String token, String groupName, String number, String type,String name, VolleyCallBack.JSONResponse jsonResponse) {
            // Same source value as in sendCallNotification, read once before the body is built.
            String source = PrefManager.getInstance().getUserInfo().getPhone();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", token + "");
                jsonObject.put("type", type + "");
                jsonObject.put("group_name", groupName + "");
                jsonObject.put("number", number + "");
                jsonObject.put("source", source + "");
                // message is always an empty string for this request.
                jsonObject.put("message", "");
                jsonObject.put("name", name + "");
                jsonObject.put("app_type", "android");
            } catch (final JSONException io) {
                io.printStackTrace();
            }

            ConnectionManager.getInstance().volleyJsonObjectRequest(activity, showDialog, Constants.URLS.VOIP_NOTIFICATION, "", jsonObject, jsonResponse);
        }

        public static void sendMessageNotification(Activity activity, boolean showDialog, String token,
                                                   String title, String body,
                                                   String sender, String receiver, String roomSid, String type,boolean isGroup, VolleyCallBack.JSONResponse jsonResponse) {
            JSONObject jsonObject = new JSONObject();
            try {
                // type is put without appending "", so with org.json a null type removes the key
                // instead of sending "null".
                jsonObject.put("type", type);
                jsonObject.put("body", body + "");
                jsonObject.put("token", token + "");
                jsonObject.put("title", title + "");
                // Unlike the call notifications, source here is the literal "android", not the
                // user's phone; sender and receiver carry the two parties.
                jsonObject.put("source", "android");
                // The flag goes out as the string "true" or "false", not as a JSON boolean.
                jsonObject.put("isGroup", isGroup+"");
                jsonObject.put("roomSID", roomSid + "");
                jsonObject.put("app_type", "android");
                jsonObject.put("sender", sender + "");
                jsonObject.put("receiver", receiver + "");
            } catch (final JSONException io) {
                io.printStackTrace();
            }

            ConnectionManager.getInstance().volleyJsonObjectRequest(activity, showDialog, Constants.URLS.SEND_MESSAGE_NOTIFICATION, "", jsonObject, jsonResponse);
        }

        public static void toggleNotification(Activity activity, boolean showDialog, String token, String pushFlg, VolleyCallBack.JSONResponse jsonResponse) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", token + "");
                // pushFlg is sent as text under the key fcm; no values are checked here.
                jsonObject.put("fcm", pushFlg + "");
            } catch (final JSONException io) {
                io.printStackTrace();
            }

            ConnectionManager.getInstance().volleyJsonObjectRequest(activity, showDialog, Constants.URLS.TOGGLE_NOTIFICATION, "", jsonObject, jsonResponse);
        }

        public static void addGroup(Activity activity, boolean showDialog, String sid,
                                    String token, String isMute, String name, JSONArray contact, VolleyCallBack.JSONResponse jsonResponse) {
            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("sid", sid + "");
                jsonObject.put("token", token + "");
                jsonObject.put("name", name + "");
                jsonObject.put("is_mute", isMute + "");
                // contacts is nested as a JSON array, not turned into text; a null array removes
                // the key.
                jsonObject.put("contacts", contact);
            } catch (final JSONException io) {
                io.printStackTrace();
            }

            ConnectionManager.getInstance().volleyJsonObjectRequest(activity, showDialog, Constants.URLS.ADD_GROUP, "", jsonObject, jsonResponse);
        }

        public static void addCallLog(Activity activity, boolean showDialog, String token, String to,String type, VolleyCallBack.JSONResponse jsonResponse) {
            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("token", token + "");
                // The other party's number is sent under the key number; type, as in
                // sendMessageNotification, is put as given, so a null drops the key.
                jsonObject.put("number", to + "");
                jsonObject.put("type",type);
            } catch (final JSONException io) {
                io.printStackTrace();
            }

            ConnectionManager.getInstance().volleyJsonObjectRequest(activity, showDialog, Constants.URLS.ADD_CALL_LOG, "", jsonObject, jsonResponse);
        }

        public static void deleteLogs(Activity activity, boolean showDialog, String token, String id, VolleyCallBack.JSONResponse jsonResponse) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", token + "");
                // Removes a single entry by id, while deleteAllLogs below sends only the token.
                jsonObject.put("id", id + "");
            } catch (final JSONException io) {
                io.printStackTrace();
            }

            ConnectionManager.getInstance().volleyJsonObjectRequest(activity, showDialog, Constants.URLS.DELETE_LOG, "", jsonObject, jsonResponse);
        }

        public static void deleteAllLogs(Activity activity, boolean showDialog, String token, VolleyCallBack.JSONResponse jsonResponse) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", token + "");
            } catch (final JSONException io) {
                io.printStackTrace();
            }

            ConnectionManager.getInstance().volleyJsonObjectRequest(activity, showDialog, Constants.URLS.DELETE_ALL_LOGS, "", jsonObject, jsonResponse);
        }

        public static void getGroupInfo(Activity activity, boolean showDialog, String sid, String token, VolleyCallBack.JSONResponse jsonResponse) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sid", sid + "");
                jsonObject.put("token", token + "");
            } catch (final JSONException io) {
                io.printStackTrace();
            }

            ConnectionManager.getInstance().volleyJsonObjectRequest(activity, showDialog, Constants.URLS.GET_GROUP_INFO, "", jsonObject, jsonResponse);
        }
        public static void getCallLogs(Activity activity, boolean showDialog, String token, VolleyCallBack.JSONResponse jsonResponse) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", token + "");
            } catch (final JSONException io) {
                io.printStackTrace();
            }

            ConnectionManager.getInstance().volleyJsonObjectRequest(activity, showDialog, Constants.URLS.CALL_LOGS, "", jsonObject, jsonResponse);
        }
        public static void register(Activity activity, boolean showDialog, String number, VolleyCallBack.JSONResponse jsonResponse) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone", number + "");
                // udid is taken from the stored firebaseToken preference; if that lookup yields
                // null, the text "null" is sent.
                jsonObject.put("udid",PrefManager.getInstance().getString("firebaseToken")+"");
            } catch (final JSONException io) {
                io.printStackTrace();
            }

            ConnectionManager.getInstance().volleyJsonObjectRequest(activity, showDialog, Constants.URLS.REGISTER, "", jsonObject, jsonResponse);
        }
        /**
         * No showDialog parameter: this method and updateLanguage always pass false, so no dialog
         * is requested.
         */
        public static void updateUser(Activity activity, String token, String name, String about, String dob, VolleyCallBack.JSONResponse jsonResponse) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", token + "");
                jsonObject.put("name", name + "");
                jsonObject.put("about", about + "");
                // dob is passed through as given; no date format is applied here.
                jsonObject.put("dob",dob+"");
            } catch (final JSONException io) {
                io.printStackTrace();
            }

            ConnectionManager.getInstance().volleyJsonObjectRequest(activity, false, Constants.URLS.UPDATE_PROFILE, "", jsonObject, jsonResponse);
        }
        public static void updateLanguage(Activity activity, String token, String language, VolleyCallBack.JSONResponse jsonResponse) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", token + "");
                jsonObject.put("language", language + "");

            } catch (final JSONException io) {
                io.printStackTrace();
            }

            ConnectionManager.getInstance().volleyJsonObjectRequest(activity, false, Constants.URLS.CHANGE_LANGUAGE, "", jsonObject, jsonResponse);
        }

        public static void userProfile(Activity activity, boolean showDialog, String number, VolleyCallBack.JSONResponse jsonResponse) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Looks a profile up by number alone; no token is sent with this request.
                jsonObject.put("number", number + "");

            } catch (final JSONException io) {
                io.printStackTrace();
            }
            ConnectionManager.getInstance().volleyJsonObjectRequest(activity, showDialog, Constants.URLS.GET_USER_DETAILS, "", jsonObject, jsonResponse);
        }

    }
}
