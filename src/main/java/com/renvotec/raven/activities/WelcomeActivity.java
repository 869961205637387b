package com.renvotec.raven.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.renvotec.raven.R;
import com.renvotec.raven.utils.Utils;

/**
 * Asks for the agreement to read the device contacts; Continue stores it and moves on to
 * NumberActivity.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.hideStatusBar(this);
        setContentView(R.layout.activity_welcome);
        initViews();
        setListeners();
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.tvContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ContactsFragment reads the device contacts only once this is true.
                PreferenceManager.getDefaultSharedPreferences(WelcomeActivity.this).edit()
                        .putBoolean("contactsAgreement", true).apply();
                finish();
                startNewActivity(NumberActivity.class);
            }
        });
        super.setListeners();
    }
}
