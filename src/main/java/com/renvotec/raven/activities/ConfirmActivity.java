/*
 * Second step of phone verification. It shows the number the code was sent to, sends the typed
 * code to the server, and on success stores the returned token and moves on. The number and the
 * is_registered flag come from intent extras read in setValues. is_registered sends the user to
 * SplashActivity, or, as a new user, to UploadPhotoActivity after the user info is saved. Resend
 * SMS calls the register API again for the same number, and each request's network-failure
 * callbacks show a snackbar whose Retry repeats the same call.
 */
package com.renvotec.raven.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renvotec.raven.R;
import com.renvotec.raven.apis.Apis;
import com.renvotec.raven.interfaces.VolleyCallBack;
import com.renvotec.raven.managers.PrefManager;
import com.renvotec.raven.utils.Utils;

import org.json.JSONObject;

public class ConfirmActivity extends BaseActivity implements View.OnClickListener{

    private EditText etCode;
    private TextView tvNumber,tvResendSms,tvContinue;

    /**
     * number is filled from the intent in setValues and code from the text field on Continue;
     * confirmNumber sends both.
     */
    private String number="",code="";
    private boolean isRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.hideStatusBar(this);
        setContentView(R.layout.activity_confirm);
        // Must run before setValues and setListeners, which use the views it finds.
        // super.initViews also sets parentLayout for snackbars and creates an empty fragment
        // stack, so back here shows the exit prompt.
        initViews();
        setValues();
        setListeners();
    }

    @Override
    protected void initViews() {
        etCode=(EditText) findViewById(R.id.etCode);
        tvNumber=(TextView) findViewById(R.id.tvNumber);
        tvResendSms=(TextView) findViewById(R.id.tvResendSms);
        tvContinue=(TextView) findViewById(R.id.tvContinue);
        super.initViews();
    }

    @Override
    protected void setValues() {
        // Assumes the launching intent carries extras, since getExtras() returns null otherwise. A
        // missing is_registered reads as false, which takes the new-user path.
        number=getIntent().getExtras().getString("number");
        isRegistered=getIntent().getExtras().getBoolean("is_registered");
        tvNumber.setText(number + ". It should arrive");
        super.setValues();
    }

    @Override
    protected void setListeners() {
        tvResendSms.setOnClickListener(this);
        tvContinue.setOnClickListener(this);
        super.setListeners();
    }

    @Override
    public void onClick(View view) {
        if (view==tvContinue){
            // Only emptiness is checked; the code is sent as typed, without trimming or a length
            // check.
            if (!etCode.getText().toString().isEmpty()){
                Utils.hideSoftKeyboard(this,etCode);
                code=etCode.getText().toString();
                confirmNumber();
            }else {
                Utils.SnackBarMessage.showSnackBarLong(parentLayout, "Please Enter Code.");
            }
        }
        else if (view==tvResendSms){
            // Asks the server to send a new code to the same number.
            registerUser();
        }
    }

    void confirmNumber() {
        Apis.User.confirmNumber(this, true, code, number, "", new VolleyCallBack.JSONResponse() {
            @Override
            public void onResponse(JSONObject response, String rsp) {
                try {
                    // Expected reply: a success boolean plus a data object holding token on
                    // success or message on failure.
                    if (response.getBoolean("success")) {
                        // The token is saved before the branch, so both next screens find it.
                        PrefManager.getInstance().saveToken(response.getJSONObject("data").getString("token"));
                        if (isRegistered){
                            startNewActivity(SplashActivity.class);
                            // finish drops this screen, so back from the next one does not return
                            // to code entry.
                            finish();
                        }else {
                            // For new users the whole response JSON is stored as user info before
                            // the photo upload screen opens.
                            PrefManager.getInstance().saveUserInfo(response.toString());
                            startNewActivity(UploadPhotoActivity.class);
                            finish();
                        }
                    } else {
                        String errMsg = response.getJSONObject("data").getString("message");
                        Utils.SnackBarMessage.showSnackBarLong(parentLayout, errMsg);
                    }
                } catch (Exception e) {
                    // Missing keys or a malformed reply end here: the trace is printed and the
                    // screen stays as it is, with no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(String rsp) {
                Utils.SnackBarMessage.showSnackBarLong(parentLayout, rsp);
            }

            @Override
            public void onErrorResponse(VolleyError error, String rsp) {
                // Retry runs confirmNumber again with the same code and number.
                Utils.SnackBarMessage.showSnackBarInfinite(parentLayout, getString(R.string.something_went_wrong), getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmNumber();
                    }
                });
            }

            @Override
            public void isConnected(boolean connected, String rsp) {
                Utils.SnackBarMessage.showSnackBarInfinite(parentLayout, getString(R.string.no_internet), getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmNumber();
                    }
                });
            }
        });
    }

    /**
     * Fetches the profile for the number; on success it stores the response as user info and opens
     * SplashActivity, while a reply with success false shows nothing.
     */
    private void getProfileDetails() {
        Apis.User.userProfile(this, true,
                number,
                new VolleyCallBack.JSONResponse() {
                    @Override
                    public void onResponse(JSONObject response, String rsp) {
                        try {
                            if (response.getBoolean("success")) {
                                PrefManager.getInstance().saveUserInfo(response.toString());
                                startNewActivity(SplashActivity.class);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorMessage(String rsp) {
                        Utils.SnackBarMessage.showSnackBarLong(parentLayout, rsp);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, String rsp) {
                        Utils.SnackBarMessage.showSnackBarInfinite(parentLayout, getString(R.string.something_went_wrong), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getProfileDetails(); }
                        });
                    }

                    @Override
                    public void isConnected(boolean connected, String rsp) {
                        Utils.SnackBarMessage.showSnackBarInfinite(parentLayout, getString(R.string.no_internet), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getProfileDetails();
                            }
                        });
                    }
                });
    }

    /**
     * Any response that reaches onResponse shows the success message; its body is not checked.
     */
    public void registerUser() {
        Apis.User.register(this, true,
                number,
                new VolleyCallBack.JSONResponse() {
                    @Override
                    public void onResponse(JSONObject response, String rsp) {
                        Utils.SnackBarMessage.showSnackBarLong(parentLayout, "Code sent successfully.");
                    }

                    @Override
                    public void onErrorMessage(String rsp) {
                        Utils.SnackBarMessage.showSnackBarLong(parentLayout, rsp);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, String rsp) {
                        Utils.SnackBarMessage.showSnackBarInfinite(parentLayout, getString(R.string.something_went_wrong), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                registerUser();
                            }
                        });
                    }

                    @Override
                    public void isConnected(boolean connected, String message) {
                        Utils.SnackBarMessage.showSnackBarInfinite(parentLayout, getString(R.string.no_internet), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                               registerUser();
                            }
                        });
                    }
                });
    }
}
