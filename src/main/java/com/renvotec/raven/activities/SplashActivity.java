package com.renvotec.raven.activities;

import android.os.Bundle;

import com.renvotec.raven.R;
import com.renvotec.raven.app.AppController;
import com.renvotec.raven.chat.BasicChatClient;
import com.renvotec.raven.managers.PrefManager;
import com.renvotec.raven.utils.Utils;

/**
 * Launcher. Without an API token the user goes through consent and sign-up; with one the chat
 * client is logged in first when a chat token is stored, then MainActivity opens.
 */
public class SplashActivity extends BaseActivity implements BasicChatClient.LoginListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.hideStatusBar(this);
        setContentView(R.layout.activity_splash);
        initViews();
        setValues();
    }

    @Override
    protected void setValues() {
        if (PrefManager.getInstance().getString("token").isEmpty()) {
            startNewActivity(GDPRActivity.class);
            finish();
        } else if (PrefManager.getInstance().getString("accessToken").isEmpty()) {
            openMain();
        } else {
            AppController.get().getBasicClient().login(this);
        }
        super.setValues();
    }

    private void openMain() {
        startNewActivity(MainActivity.class);
        finish();
    }

    @Override
    public void onLoginStarted() {
    }

    @Override
    public void onLoginFinished() {
        openMain();
    }

    /**
     * A cleared chat token makes HomeFragment fetch a fresh one.
     */
    @Override
    public void onLoginError(String errorMessage) {
        PrefManager.getInstance().saveAccessToken("");
        openMain();
    }

    @Override
    public void onLogoutFinished() {
    }
}
