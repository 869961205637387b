/*
 * Runs phone-number sign-in. onCreate hides the status bar, then calls initViews, setValues and
 * setListeners in that order. setValues fetches a Firebase instance-ID token only when none is
 * stored, and fills a spinner with dial codes parsed from a JSON asset. The spinner's selection
 * sets the shared code field. On Continue, that code and the typed digits form the number sent to
 * the register API, and the response decides what ConfirmActivity is told. confirmNumber sends the
 * stored activation code with the same number, saves the returned auth token and restarts at
 * SplashActivity. Every API failure shows a snackbar, and most have a Retry action that repeats
 * the call.
 */
package com.renvotec.raven.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvotec.raven.R;
import com.renvotec.raven.activities.adapter.CountryCodesAdapter;
import com.renvotec.raven.apis.Apis;
import com.renvotec.raven.interfaces.VolleyCallBack;
import com.renvotec.raven.managers.ConnectionManager;
import com.renvotec.raven.managers.PrefManager;
import com.renvotec.raven.model.CountryCodes;
import com.renvotec.raven.utils.AlertHelper;
import com.renvotec.raven.utils.Utils;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NumberActivity extends BaseActivity {

    private TextView tvCode, tvContinue;
    private EditText etNumber;
    private Spinner spCountries;
    private List<CountryCodes> countryCodes;
    /**
     * code holds the dial code of the current spinner selection and is the prefix of every number
     * this activity sends.
     */
    private String code, firebaseToken ="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the screen is laid out without the status bar from the
        // start.
        Utils.hideStatusBar(this);

        setContentView(R.layout.activity_number);

        initViews();
        setValues();
        setListeners();

    }

    protected void initViews() {

        tvCode = findViewById(R.id.tvCode);
        etNumber = findViewById(R.id.etNumber);
        tvContinue = findViewById(R.id.tvContinue);
        spCountries = findViewById(R.id.spCountries);
        super.initViews();
    }

    protected void setValues() {

        // A token is fetched only when none is saved, so once getFirebaseToken has stored one,
        // later launches skip the network call.
        if (PrefManager.getInstance().getString("firebaseToken").isEmpty()) {

            getFirebaseToken();
        }


        // Parsing also attaches the spinner adapter, so the dial code is set from here rather than
        // from setListeners.
        parseCountryCodes();
        super.setValues();
    }

    protected void setListeners() {

        PrefManager.getInstance().getString("firebaseToken");

        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty field is rejected; any other text goes to registerUser as typed.
                if (!etNumber.getText().toString().isEmpty()) {

                    Utils.hideSoftKeyboard(NumberActivity.this, etNumber);
                    registerUser();

                } else {

                    Utils.SnackBarMessage.showSnackBarLong(parentLayout, "Please Enter Number.");
                }

            }
        });

        super.setListeners();
    }


    void parseCountryCodes() {
        // Starts as an empty list so the field is never null if reading the asset throws before
        // Gson assigns it.
        this.countryCodes = new ArrayList<>();
        try {
            InputStream is = getAssets().open("countrycodes.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // The bytes are decoded with the platform default charset.
            String json = new String(buffer);
            Gson gson = new Gson();


            // The anonymous TypeToken subclass keeps the generic type List<CountryCodes>, so Gson
            // builds CountryCodes objects rather than generic maps.
            Type cType = new TypeToken<List<CountryCodes>>() {
            }.getType();

            countryCodes = gson.fromJson(json, cType);

            // The spinner is filled only after a successful parse; on any exception it stays
            // without an adapter.
            populateCountries();
        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }


    private void populateCountries() {
        CountryCodesAdapter ccAdapter = new CountryCodesAdapter(this, R.layout.spinner_country_codes, countryCodes);
        spCountries.setAdapter(ccAdapter);
        spCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                // A Spinner also reports its initial selection, so code takes the first entry's
                // dial code without any user action.
                CountryCodes cc = (CountryCodes) arg0.getItemAtPosition(position);
                code = cc.getDial_code();

                tvCode.setText("" + code);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    /* ApI Section */

    public void registerUser() {

        // The dial code and the input are joined with no separator: "+30" and "6912345678" give
        // "+306912345678".
        final String number = code + etNumber.getText().toString();


        Apis.User.register(this, true, number, new VolleyCallBack.JSONResponse() {
            @Override
            public void onResponse(JSONObject object, String message) {
                try {

                    Bundle bundle = new Bundle();
                    bundle.putString("number", number);

                    // A true success flag leads to ConfirmActivity with is_registered false. A
                    // false flag saves the whole response as user info and passes is_registered
                    // true.
                    if (object.getBoolean("success")) {

                        bundle.putBoolean("is_registered", false);

                    } else {

                        PrefManager.getInstance().saveUserInfo(object.toString());
                        bundle.putBoolean("is_registered", true);
                    }

                    // finish() removes this screen, so Back from ConfirmActivity does not return
                    // to it.
                    startNewActivity(ConfirmActivity.class, bundle);
                    finish();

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

                // Retry calls registerUser again, which rebuilds the number from the current
                // spinner and field values.
                Utils.SnackBarMessage.showSnackBarInfinite(parentLayout,
                        getString(R.string.something_went_wrong), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                registerUser();
                            }
                        });
            }

            // This snackbar shows whenever the callback runs, whatever the isConnected value.
            @Override
            public void isConnected(boolean isConnected, String message) {
                Utils.SnackBarMessage.showSnackBarInfinite(parentLayout,
                        getString(R.string.no_internet), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                registerUser();
                            }
                        });
            }
        });
    }


    private void getProfileDetails() {
        // On a true success flag the response is saved as user info and confirmNumber runs next;
        // on a false flag nothing further happens.
        Apis.User.userProfile(this, true, code+etNumber.getText().toString(), new VolleyCallBack.JSONResponse() {
            @Override
            public void onResponse(JSONObject object, String message) {
                try {

                    if(object.getBoolean("success")){

                        PrefManager.getInstance().saveUserInfo(object.toString());
                        confirmNumber();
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
                                registerUser();
                            }
                        });
            }

            @Override
            public void isConnected(boolean isConnected, String message) {
                Utils.SnackBarMessage.showSnackBarInfinite(parentLayout,
                        getString(R.string.no_internet), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                registerUser();
                            }
                        });
            }
        });
    }

    void confirmNumber() {

        final String number = code + etNumber.getText().toString();


        // Needs user info saved earlier, as registerUser's false branch or getProfileDetails does,
        // since the activation code is read from PrefManager.
        Apis.User.confirmNumber(this, true, PrefManager.getInstance().getUserInfo().getActivation_code(), number, "", new VolleyCallBack.JSONResponse() {
            @Override
            public void onResponse(JSONObject object, String message) {
                try {
                    if (object.getBoolean("success")) {

                        // The token is read from data.token and saved before SplashActivity
                        // starts. A missing key throws, and the catch below only prints it.
                        PrefManager.getInstance().saveToken(object.getJSONObject("data").getString("token"));
                        startNewActivity(SplashActivity.class);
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
                                confirmNumber();
                            }
                        });
            }

            @Override
            public void isConnected(boolean isConnected, String message) {
                Utils.SnackBarMessage.showSnackBarInfinite(parentLayout,
                        getString(R.string.no_internet), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmNumber();
                            }
                        });
            }
        });
    }


    private void getFirebaseToken() {


        // With no connection, no request is made, and Retry checks the connection again.
        if (ConnectionManager.isNetworkAvailable(this)) {

            // A progress dialog is shown, and each of the success, failure and cancel listeners
            // hides it.
            AlertHelper.getInstance().show(this, true);

            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            AlertHelper.getInstance().hide();


                            // Saving the token is what lets setValues skip this fetch on later
                            // launches.
                            PrefManager.getInstance().saveFireBaseToken("" + instanceIdResult.getToken());
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    AlertHelper.getInstance().hide();
                    Utils.SnackBarMessage.showSnackBarInfinite(parentLayout,
                            getString(R.string.something_went_wrong), getString(R.string.retry), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getFirebaseToken();
                                }
                            });
                }
            }).addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    AlertHelper.getInstance().hide();
                    Utils.SnackBarMessage.showSnackBarInfinite(parentLayout,
                            getString(R.string.something_went_wrong), getString(R.string.retry), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getFirebaseToken();
                                }
                            });
                }
            });

        } else {
            Utils.SnackBarMessage.showSnackBarInfinite(parentLayout, getString(R.string.no_internet),
                    getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getFirebaseToken();
                        }
                    });
        }


    }

}
