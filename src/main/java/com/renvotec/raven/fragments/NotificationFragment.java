/*
 * Settings screen with one switch for chat notifications. It reports each choice to the server and
 * stores it in preferences. When the "firstTimeEnable" preference reads false, notifications are
 * saved as on and the stored Firebase token is sent. Turning the switch on sends the stored token,
 * and turning it off sends an empty string. Every failure callback stores notifications as off,
 * while success changes nothing locally.
 */
package com.renvotec.raven.fragments;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.renvotec.raven.R;
import com.renvotec.raven.apis.Apis;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.databinding.FragmentNotificationsBinding;
import com.renvotec.raven.interfaces.VolleyCallBack;
import com.renvotec.raven.managers.PrefManager;

import org.json.JSONObject;

public class NotificationFragment extends BaseFragment {

    private SwitchCompat scNotifications;
    private ImageView ivBack;
    private FragmentNotificationsBinding binding;

    public static NotificationFragment getInstance() {
        return new NotificationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding must exist before setTranslations, which writes to its text views.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_notifications, container, false);
        View v = binding.getRoot();
        initViews(v);
        setTranslations();
        return v;
    }

    @Override
    protected void initViews(View view) {
        scNotifications = view.findViewById(R.id.swChatMute);
        ivBack = view.findViewById(R.id.ivBack);
        // This default is applied before the switch reads the "NotificationON" preference, so it
        // shows the switch as on.
        if (!PrefManager.getInstance().getBoolean("firstTimeEnable")) {
            PrefManager.getInstance().saveEnableNotification(true);
            PrefManager.getInstance().NotificationOn(true);
            toggleNotification(PrefManager.getInstance().getString("firebaseToken"));
        }
        // The initial state is set before the listener is attached, so setting it does not send a
        // request.
        scNotifications.setChecked(PrefManager.getInstance().getBoolean("NotificationON"));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        scNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is saved before the request, and a failure callback resets it to
                // false.
                PrefManager.getInstance().NotificationOn(isChecked);
                if (isChecked) {
                    toggleNotification(PrefManager.getInstance().getString("firebaseToken"));
                } else {
                    toggleNotification("");
                }
            }
        });
        setListeners();
        super.initViews(view);
    }

    @Override
    protected void setListeners() {

        super.setListeners();
    }

    /**
     * Sends the given device token with the stored "token" credential. An empty string is what the
     * switch-off path sends.
     */
    void toggleNotification(String token) {
        String accessToken = PrefManager.getInstance().getString("token");
        Apis.User.toggleNotification(getActivity(),
                true,
                accessToken,
                token,
                new VolleyCallBack.JSONResponse() {
                    @Override
                    public void onResponse(JSONObject result, String requestCode) {
                    }

                    @Override
                    public void isConnected(boolean connected, String show) {

                        PrefManager.getInstance().NotificationOn(false);

                    }

                    @Override
                    public void onErrorMessage(String data) {

                        PrefManager.getInstance().NotificationOn(false);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, String data) {

                        PrefManager.getInstance().NotificationOn(false);
                    }
                });


    }

    private void setTranslations() {

        // Both labels come from stored language values rather than fixed resources.
        binding.tvAccounts.setText(PrefManager.getInstance().getLanguageValue(Constants.KEY_Account));
        binding.tvNotifications.setText(PrefManager.getInstance().getLanguageValue(Constants.KEY_Notifications));
    }
}
