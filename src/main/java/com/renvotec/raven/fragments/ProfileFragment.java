/*
 * Builds the profile tab from the cached user info and the stored language strings, and routes
 * each row click. Edit profile opens ProfileDialogFragment, four rows push settings fragments onto
 * the parent activity's back stack, and the language row asks the server to switch language.
 * onCreateView runs initViews, setListeners and setValues in that order, and each ends with the
 * BaseFragment call. setValues runs again when the edit dialog closes, so the name and picture
 * match the cached user info after any save.
 */
package com.renvotec.raven.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renvotec.raven.R;
import com.renvotec.raven.activities.MainActivity;
import com.renvotec.raven.apis.Apis;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.interfaces.VolleyCallBack;
import com.renvotec.raven.managers.PrefManager;
import com.renvotec.raven.model.ProfileResponse;
import com.renvotec.raven.utils.Utils;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * Profile tab: the signed-in user's picture and name, and the settings screens. The language entry
 * switches between English and Greek; MainActivity then recreates this tab in the new language.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivProfile;
    private TextView tvName, tvEditProfile, tvAccount, tvNotifications, tvPrivacy, tvAbout, tvLanguage;

    public static ProfileFragment getInstance() {
        return new ProfileFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        initViews(view);
        setListeners();
        setValues();
        return view;
    }

    @Override
    protected void initViews(View view) {
        ivProfile = view.findViewById(R.id.ivProfile);
        tvName = view.findViewById(R.id.tvName);
        tvEditProfile = view.findViewById(R.id.tvEditProfile);
        tvAccount = view.findViewById(R.id.tvAccount);
        tvNotifications = view.findViewById(R.id.tvNotifications);
        tvPrivacy = view.findViewById(R.id.tvPrivacy);
        tvAbout = view.findViewById(R.id.tvAbout);
        tvLanguage = view.findViewById(R.id.tvLanguage);
        // Called last so parentLayout is this root, which the snackbars in changeLanguage are
        // shown on.
        super.initViews(view);
    }

    @Override
    protected void setListeners() {
        // One listener serves all six rows; onClick tells them apart by view identity.
        tvEditProfile.setOnClickListener(this);
        tvAccount.setOnClickListener(this);
        tvNotifications.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        tvLanguage.setOnClickListener(this);
        super.setListeners();
    }

    /**
     * The language entry names the language not in use.
     */
    @Override
    protected void setValues() {
        ProfileResponse.DataBean userInfo = PrefManager.getInstance().getUserInfo();
        tvName.setText(userInfo.getName());
        // A null or empty picture URL falls back to the bundled profile image without calling
        // Picasso. Otherwise the same image is the placeholder while the picture loads, and fit
        // scales the picture to the view.
        if (userInfo.getPicture() != null && !userInfo.getPicture().isEmpty()) {
            Picasso.get().load(userInfo.getPicture()).placeholder(R.drawable.profile).fit().into(ivProfile);
        } else {
            ivProfile.setImageResource(R.drawable.profile);
        }
        PrefManager prefManager = PrefManager.getInstance();
        tvEditProfile.setText(prefManager.getLanguageValue(Constants.KEY_Edit_Profile));
        tvAccount.setText(prefManager.getLanguageValue(Constants.KEY_Account));
        tvNotifications.setText(prefManager.getLanguageValue(Constants.KEY_Notifications));
        tvPrivacy.setText(prefManager.getLanguageValue(Constants.KEY_Privacy_Policy));
        tvAbout.setText(prefManager.getLanguageValue(Constants.KEY_About_Us));
        // With code "en" the label is the Change into Greek string; any other stored code,
        // including "el", shows Change into English.
        tvLanguage.setText(prefManager.getLanguageValue(isEnglish() ? Constants.KEY_Change_into_Greek : Constants.KEY_Change_into_English));
        super.setValues();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields, so a click from any other view falls
        // through every branch.
        if (v == tvEditProfile) {
            ProfileDialogFragment dialogFragment = ProfileDialogFragment.newInstance();
            // The name shown here is read again once the dialog closes, saved or not.
            dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    setValues();
                }
            });
            // The framework fragment manager is needed because ProfileDialogFragment extends
            // android.app.DialogFragment, not the support class.
            dialogFragment.show(getActivity().getFragmentManager(), "");
        } else if (v == tvAccount) {
            // Each settings row pushes a new fragment instance onto the parent activity's back
            // stack, so Back returns to this tab.
            getParentActivity().switchFragmentWithBackStack(AccountsFragment.getInstance());
        } else if (v == tvNotifications) {
            getParentActivity().switchFragmentWithBackStack(NotificationFragment.getInstance());
        } else if (v == tvPrivacy) {
            getParentActivity().switchFragmentWithBackStack(PrivacyFragment.getInstance());
        } else if (v == tvAbout) {
            getParentActivity().switchFragmentWithBackStack(AboutFragment.getInstance());
        } else if (v == tvLanguage) {
            // Toggle: English switches to "el", and any other stored code switches to "en".
            changeLanguage(isEnglish() ? "el" : "en");
        }
    }

    private boolean isEnglish() {
        // Case-insensitive, so "EN" also counts as English; any other value returns false.
        return PrefManager.getInstance().getLanguageCode().equalsIgnoreCase("en");
    }

    /**
     * The server answers with the labels of the new language; they are stored with its code before
     * MainActivity switches its locale and reopens this tab.
     */
    private void changeLanguage(final String code) {
        Apis.User.updateLanguage(getActivity(), PrefManager.getInstance().getString("token"), code,
                new VolleyCallBack.JSONResponse() {
                    @Override
                    public void onResponse(JSONObject response, String requestTag) {
                        try {
                            // If saving throws, the exception is only printed, and the
                            // updateResources call after the catch still runs with the new code.
                            PrefManager.getInstance().saveLanguageInfo(response.toString());
                            PrefManager.getInstance().saveLanguageCode(code);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((MainActivity) getActivity()).updateResources(code);
                    }

                    @Override
                    public void onErrorMessage(String message) {
                        // A message from the server is shown as a long snackbar with no retry.
                        Utils.SnackBarMessage.showSnackBarLong(parentLayout, message);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, String requestTag) {
                        // This snackbar stays until it is dismissed. Its retry calls
                        // changeLanguage again with the same code, so the toggle is not worked out
                        // again.
                        Utils.SnackBarMessage.showSnackBarInfinite(parentLayout,
                                getString(R.string.something_went_wrong), getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        changeLanguage(code);
                                    }
                                });
                    }

                    @Override
                    public void isConnected(boolean isConnected, String requestTag) {
                        // Same retry path as a failed response, but with the no-internet text; the
                        // isConnected value is not consulted.
                        Utils.SnackBarMessage.showSnackBarInfinite(parentLayout,
                                getString(R.string.no_internet), getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        changeLanguage(code);
                                    }
                                });
                    }
                });
    }
}
