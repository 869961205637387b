/*
 * Shows a call in progress with one number. setValues reads the number, type, name and picture
 * from the extras. A "make_call" start then sends the call push and an "outgoing" log; any other
 * start shows the connected label. The screen registers a callback in ActivityAliveSingleton and
 * removes it in onDestroy only if no later screen has replaced it. The button and back send
 * "endcall" before endCall; a push ends the call through endCall alone and sends nothing back.
 */
package com.renvotec.raven.calls.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renvotec.raven.ActivityAliveSingleton;
import com.renvotec.raven.R;
import com.renvotec.raven.activities.BaseActivity;
import com.renvotec.raven.apis.Apis;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.interfaces.ActivityAliveCallBack;
import com.renvotec.raven.interfaces.VolleyCallBack;
import com.renvotec.raven.managers.PrefManager;
import com.renvotec.raven.utils.Utils;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * Call screen. "make_call" pushes the call to the callee and logs it as "outgoing";
 * "receive_call" comes from IncomingCallActivity. Hanging up pushes "endcall" to the other side
 * and returns RESULT_OK; an "endcall" or "missed" push closes the screen the same way. There is
 * no media: the code has no calling SDK.
 */
public class VideoActivity extends BaseActivity {

    private ImageView ivPicture;
    private TextView tvName, tvCallType, tvState, tvEndCall;
    /**
     * The other party's number, used for every push and log from this screen.
     */
    private String number;
    private int callType;
    /**
     * Kept so onDestroy can compare it with what the singleton holds.
     */
    private ActivityAliveCallBack callBack;

    /**
     * Call logs and call pushes are fire-and-forget, here and on the incoming-call screen.
     */
    public static final VolleyCallBack.JSONResponse NO_REPLY = new VolleyCallBack.JSONResponse() {
        @Override
        public void onResponse(JSONObject response, String message) {
        }

        @Override
        public void onErrorMessage(String message) {
        }

        @Override
        public void onErrorResponse(VolleyError error, String message) {
        }

        @Override
        public void isConnected(boolean isConnected, String message) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        initViews();
        setValues();
        setListeners();
    }

    @Override
    protected void initViews() {
        ivPicture = findViewById(R.id.ivPicture);
        tvName = findViewById(R.id.tvName);
        tvCallType = findViewById(R.id.tvCallType);
        tvState = findViewById(R.id.tvState);
        tvEndCall = findViewById(R.id.tvEndCall);
        super.initViews();
    }

    /**
     * Chats and call logs name the callee "receiver_number", contacts "call_number".
     */
    @Override
    protected void setValues() {
        Bundle extras = getIntent().getExtras();
        // getString returns the default when RECEIVER_NUMBER is missing. A start from contacts
        // that sets only CONTACT_NUMBER therefore uses that number.
        number = extras.getString(Constants.Bundle.RECEIVER_NUMBER, extras.getString(Constants.Bundle.CONTACT_NUMBER));
        callType = extras.getInt(Constants.Bundle.CALL_TYPE);
        tvName.setText(extras.getString(Constants.Bundle.CHAT_NAME));
        tvCallType.setText(callType == Constants.VIDEO_CALL ? "Video Call" : "Audio Call");
        // A null or empty picture leaves the image view untouched.
        String picture = extras.getString(Constants.Bundle.CONTACT_PICTURE);
        if (picture != null && !picture.isEmpty())
            Picasso.get().load(picture).placeholder(R.drawable.profile).fit().into(ivPicture);

        // equals is called on the constant, so a missing connect type is not a match and falls to
        // the connected branch.
        if (Constants.Bundle.MAKE_CALL.equals(extras.getString(Constants.Bundle.CALL_CONNECT_TYPE))) {
            tvState.setText("Calling...");
            placeCall();
            // The log is sent whatever the outcome of the call push.
            Apis.User.addCallLog(this, false, PrefManager.getInstance().getString("token"), number, "outgoing", NO_REPLY);
        } else {
            // The label comes from the language values that PrefManager loads at app start.
            tvState.setText(PrefManager.getInstance().getLanguageValue(Constants.KEY_Call_Connected));
        }
        super.setValues();
    }

    @Override
    protected void setListeners() {
        tvEndCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hangUp();
            }
        });
        // As on the incoming screen, the close is posted to the UI thread.
        callBack = new ActivityAliveCallBack() {
            @Override
            public void killActivity() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        endCall();
                    }
                });
            }
        };
        // Overwrites the callback the incoming-call screen registered. That screen's onDestroy
        // sees the mismatch and leaves this one in place.
        ActivityAliveSingleton.getInstance().setCallBack(callBack);
        super.setListeners();
    }

    private void placeCall() {
        Apis.User.sendCallNotification(this, false, PrefManager.getInstance().getString("token"),
                callType == Constants.VIDEO_CALL ? "video" : "audio", "", number, new VolleyCallBack.JSONResponse() {
                    @Override
                    public void onResponse(JSONObject response, String message) {
                    }

                    @Override
                    public void onErrorMessage(String message) {
                        Utils.SnackBarMessage.showSnackBarLong(parentLayout, message);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, String message) {
                        Utils.SnackBarMessage.showSnackBarInfinite(parentLayout, getString(R.string.something_went_wrong),
                                getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The retry resends only the push; the "outgoing" log is
                                        // not repeated.
                                        placeCall();
                                    }
                                });
                    }

                    @Override
                    public void isConnected(boolean isConnected, String message) {
                        Utils.SnackBarMessage.showSnackBarInfinite(parentLayout, getString(R.string.no_internet),
                                getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        placeCall();
                                    }
                                });
                    }
                });
    }

    private void hangUp() {
        // The other side is told before this screen closes, and the reply is ignored.
        Apis.User.sendCallNotification(this, false, PrefManager.getInstance().getString("token"),
                "endcall", "", number, NO_REPLY);
        endCall();
    }

    /**
     * RESULT_OK lets ChatActivity show its interstitial.
     */
    private void endCall() {
        // Set just before finish, so the label may show only briefly.
        tvState.setText(PrefManager.getInstance().getLanguageValue(Constants.KEY_Call_Ended));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back hangs up exactly as the end button does.
        hangUp();
    }

    @Override
    protected void onDestroy() {
        // Clears the slot only while it still holds this screen's callback, so a callback
        // registered later is kept.
        if (ActivityAliveSingleton.getInstance().getCallBack() == callBack) {
            ActivityAliveSingleton.getInstance().setCallBack(null);
        }
        super.onDestroy();
    }
}
