/*
 * Shows an AlertDialog prefilled from the cached user info, with its labels taken from the stored
 * language strings. Save needs a non-empty name; it sends name, about and date of birth with the
 * stored token. On a success response it replaces the cached user info and closes the dialog. Each
 * error path only shows a toast and leaves the dialog open. The caller's dismiss listener runs
 * after every dismissal, whether the user saved or cancelled.
 */
package com.renvotec.raven.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvotec.raven.R;
import com.renvotec.raven.apis.Apis;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.interfaces.VolleyCallBack;
import com.renvotec.raven.managers.PrefManager;
import com.renvotec.raven.model.ProfileResponse;

import org.json.JSONObject;

/**
 * Edits the signed-in user's name, about and date of birth. A framework DialogFragment, because
 * ChatAdapter shows it with the activity's framework fragment manager.
 */
public class ProfileDialogFragment extends DialogFragment {

    private TextView tvTitle, tvSave, tvCancel;
    private EditText etName, etAbout, etDob;
    /**
     * Optional; when set before show, onDismiss calls it.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    public static ProfileDialogFragment newInstance() {
        return new ProfileDialogFragment();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_profile, null, false);
        // initViews must run first, because setValues and setListeners use the fields it fills.
        initViews(view);
        setValues();
        setListeners();
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }

    private void initViews(View view) {
        tvTitle = view.findViewById(R.id.tvTitle);
        tvSave = view.findViewById(R.id.tvSave);
        tvCancel = view.findViewById(R.id.tvCancel);
        etName = view.findViewById(R.id.etName);
        etAbout = view.findViewById(R.id.etAbout);
        etDob = view.findViewById(R.id.etDob);
    }

    private void setValues() {
        ProfileResponse.DataBean userInfo = PrefManager.getInstance().getUserInfo();
        // tvSave keeps its layout text; only the title and cancel labels are localized here.
        tvTitle.setText(PrefManager.getInstance().getLanguageValue(Constants.KEY_Edit_Profile));
        tvCancel.setText(PrefManager.getInstance().getLanguageValue(Constants.KEY_Cancel));
        etName.setText(userInfo.getName());
        etAbout.setText(userInfo.getAbout());
        etDob.setText(userInfo.getDob());
    }

    private void setListeners() {
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the name is checked; about and date of birth may be empty and are then sent
                // as empty strings.
                if (!etName.getText().toString().isEmpty()) {
                    updateUser();
                } else {
                    Toast.makeText(getActivity(), "Please enter name.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void updateUser() {
        Apis.User.updateUser(getActivity(), PrefManager.getInstance().getString("token"), etName.getText().toString(),
                etAbout.getText().toString(), etDob.getText().toString(), new VolleyCallBack.JSONResponse() {
                    @Override
                    public void onResponse(JSONObject object, String requestTag) {
                        try {
                            // If success is false, the dialog stays open and nothing is shown. A
                            // missing success key makes getBoolean throw, which the catch below
                            // prints.
                            if (object.getBoolean("success")) {
                                // The whole response is stored as the new user info, which
                                // setValues reads back here and in ProfileFragment.
                                PrefManager.getInstance().saveUserInfo(object.toString());
                                dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorMessage(String message) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, String requestTag) {
                        Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void isConnected(boolean isConnected, String requestTag) {
                        // Shows the no-internet message whatever isConnected holds.
                        Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The framework's dismissal handling runs first, then the caller's listener, which
        // ProfileFragment uses to refresh its display.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
