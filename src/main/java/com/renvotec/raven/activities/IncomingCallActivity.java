/*
 * Rings for one incoming call, using the caller's number, an optional group name and the call type
 * from the intent. While open it registers its own callback in ActivityAliveSingleton so a push
 * can close it. onDestroy clears that slot only while it still holds this screen's callback.
 * setValues fills source and name before any listener sends them.
 */
package com.renvotec.raven.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvotec.raven.ActivityAliveSingleton;
import com.renvotec.raven.R;
import com.renvotec.raven.apis.Apis;
import com.renvotec.raven.calls.activity.VideoActivity;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.interfaces.ActivityAliveCallBack;
import com.renvotec.raven.managers.PrefManager;
import com.renvotec.raven.utils.Utils;

/**
 * Opened by FCMListenerService for an incoming call. Accept logs "incoming" and opens the call
 * screen; decline, or a "missed" / "endcall" push, logs "missed".
 */
public class IncomingCallActivity extends BaseActivity {

    private TextView tvName, tvCallType, tvAccept, tvDecline;
    private String source, name;
    /**
     * Forwarded unchanged to the call screen; any value other than VIDEO_CALL is treated as audio.
     */
    private int callType;
    /**
     * Kept so onDestroy can check whether the singleton still holds this exact object.
     */
    private ActivityAliveCallBack callBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_call);
        initViews();
        setValues();
        setListeners();
    }

    @Override
    protected void initViews() {
        tvName = findViewById(R.id.tvName);
        tvCallType = findViewById(R.id.tvCallType);
        tvAccept = findViewById(R.id.tvAccept);
        tvDecline = findViewById(R.id.tvDecline);
        super.initViews();
    }

    @Override
    protected void setValues() {
        // The opener must supply extras; with none, getExtras returns null and the next line
        // throws.
        Bundle extras = getIntent().getExtras();
        source = extras.getString(Constants.Bundle.CALL_SOURCE);
        name = extras.getString(Constants.Bundle.CHAT_NAME);
        // getInt returns 0 when the key is missing.
        callType = extras.getInt(Constants.Bundle.CALL_TYPE);
        // A one-to-one call carries an empty group name, so the caller is named from the number.
        if (name == null || name.isEmpty()) {
            name = Utils.getName(source);
        }
        tvName.setText(name);
        tvCallType.setText(callType == Constants.VIDEO_CALL ? "Video Call" : "Audio Call");
        super.setValues();
    }

    @Override
    protected void setListeners() {
        tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accept();
            }
        });
        tvDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                decline();
            }
        });
        // The work is posted with runOnUiThread, so logging and finish run on the main thread
        // whichever thread the push arrives on.
        callBack = new ActivityAliveCallBack() {
            @Override
            public void killActivity() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addCallLog("missed");
                        finish();
                    }
                });
            }
        };
        // Replaces any callback already registered; the most recently registered screen is the one
        // a push closes.
        ActivityAliveSingleton.getInstance().setCallBack(callBack);
        super.setListeners();
    }

    private void accept() {
        addCallLog("incoming");
        Bundle bundle = new Bundle();
        // RECEIVE_CALL makes VideoActivity show its connected label instead of placing a new call.
        bundle.putString(Constants.Bundle.CALL_CONNECT_TYPE, Constants.Bundle.RECEIVE_CALL);
        bundle.putInt(Constants.Bundle.CALL_TYPE, callType);
        bundle.putString(Constants.Bundle.CHAT_NAME, name);
        // The caller's number goes under RECEIVER_NUMBER, which is the key VideoActivity reads
        // first.
        bundle.putString(Constants.Bundle.RECEIVER_NUMBER, source);
        startNewActivity(VideoActivity.class, bundle);
        // Finishing after the start means leaving the call screen does not return to this ringing
        // screen.
        finish();
    }

    private void decline() {
        addCallLog("missed");
        // Sends "endcall" to the caller with an empty second value; the reply is ignored.
        Apis.User.sendCallNotification(this, false, PrefManager.getInstance().getString("token"),
                "endcall", "", source, VideoActivity.NO_REPLY);
        finish();
    }

    private void addCallLog(String type) {
        Apis.User.addCallLog(this, false, PrefManager.getInstance().getString("token"), source, type, VideoActivity.NO_REPLY);
    }

    @Override
    public void onBackPressed() {
        // Back counts as a decline: it logs "missed" and sends "endcall".
        decline();
    }

    @Override
    protected void onDestroy() {
        // The call screen opened on accept may have registered its own callback already.
        if (ActivityAliveSingleton.getInstance().getCallBack() == callBack) {
            ActivityAliveSingleton.getInstance().setCallBack(null);
        }
        super.onDestroy();
    }
}
