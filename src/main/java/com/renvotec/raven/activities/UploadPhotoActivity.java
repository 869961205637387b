/*
 * Collects a display name and an optional "about" text. They are sent with the stored API token
 * and an empty third value. When the response's success flag is true, the whole response is stored
 * as user info and MainActivity opens. A name is required before any request is sent. No failure
 * leaves this screen: server messages show briefly, and network or connection failures offer a
 * retry that resends the fields' current text.
 */
package com.renvotec.raven.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.renvotec.raven.R;
import com.renvotec.raven.apis.Apis;
import com.renvotec.raven.interfaces.VolleyCallBack;
import com.renvotec.raven.managers.PrefManager;
import com.renvotec.raven.utils.Utils;

import org.json.JSONObject;

/**
 * Profile set-up for a new user: name and about are sent with updateUser and the returned profile
 * is stored before MainActivity opens.
 */
public class UploadPhotoActivity extends BaseActivity {

    private EditText etName, etAbout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar before the layout is set.
        Utils.hideStatusBar(this);
        setContentView(R.layout.activity_upload_photo);
        initViews();
        setListeners();
    }

    @Override
    protected void initViews() {
        etName = findViewById(R.id.etName);
        etAbout = findViewById(R.id.etAbout);
        super.initViews();
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.tvContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked, so a name of only spaces such as "  " is accepted.
                if (!etName.getText().toString().isEmpty()) {
                    // Closes the keyboard before the request starts.
                    Utils.hideSoftKeyboard(UploadPhotoActivity.this, etName);
                    updateUser();
                } else {
                    Utils.SnackBarMessage.showSnackBarLong(parentLayout, "Please Enter Name.");
                }
            }
        });
        super.setListeners();
    }

    private void updateUser() {
        Apis.User.updateUser(this, PrefManager.getInstance().getString("token"), etName.getText().toString(),
                etAbout.getText().toString(), "", new VolleyCallBack.JSONResponse() {
                    @Override
                    public void onResponse(JSONObject object, String message) {
                        try {
                            // If success is false, the user stays here with no message. If the key
                            // is missing, getBoolean throws a JSONException, which is caught
                            // below.
                            if (object.getBoolean("success")) {
                                // Stores the full response JSON string, not only its data part.
                                PrefManager.getInstance().saveUserInfo(object.toString());
                                startNewActivity(MainActivity.class);
                                // Finishes so that back from MainActivity does not return to
                                // profile set-up.
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorMessage(String message) {
                        Utils.SnackBarMessage.showSnackBarLong(parentLayout, message);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, String message) {
                        Utils.SnackBarMessage.showSnackBarInfinite(parentLayout,
                                getString(R.string.something_went_wrong), getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The retry reads the fields again, so any edits made in
                                        // between are sent.
                                        updateUser();
                                    }
                                });
                    }

                    @Override
                    public void isConnected(boolean isConnected, String message) {
                        Utils.SnackBarMessage.showSnackBarInfinite(parentLayout,
                                getString(R.string.no_internet), getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Same as the failure retry: the current field text is
                                        // resent.
                                        updateUser();
                                    }
                                });
                    }
                });
    }
}
