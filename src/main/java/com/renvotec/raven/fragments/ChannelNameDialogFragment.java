/*
 * Asks for a group name in a non-cancelable dialog and passes it to the parent
 * ContactListFragment. onCreateDialog inflates the bound layout, looks up the views, applies
 * translated texts and then attaches the listeners, which need the views found first. Done with a
 * non-empty name calls the parent's createGroup and dismisses; an empty name only shows a toast.
 */
package com.renvotec.raven.fragments;

import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvotec.raven.R;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.databinding.DialogFragmentChannelNameBinding;
import com.renvotec.raven.managers.PrefManager;

public class ChannelNameDialogFragment extends DialogFragment {
    DialogFragmentChannelNameBinding binding;
    private TextView tvDone;
    private TextView tvTitle;
    private TextView tvCancel;
    private EditText etGroupName;
    protected ImageView ivBack;
    private ImageView ivProfile;



    public static ChannelNameDialogFragment newInstance() {
        return new ChannelNameDialogFragment();
    }

    /**
     * Every dismiss is routed through dismissAllowingStateLoss, so dismissing after the activity
     * has saved its state does not throw.
     */
    @Override public void dismiss() {
        dismissAllowingStateLoss();

    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog supplies the container once the view
        // is passed to the builder.
        binding = DataBindingUtil.inflate(getActivity().getLayoutInflater(),
                R.layout.dialog_fragment_channel_name, null, false);
        View view = binding.getRoot();
        initViews(view);
        setValues();
        setTranslations();
        setListeners();

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setCancelable(false);
        // The fragment's own flag is applied to the dialog after this, so it is cleared as well.
        setCancelable(false);

        return builder.create();
    }


    private void initViews(View view) {
        tvDone = view.findViewById(R.id.tvDone);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvCancel = view.findViewById(R.id.tvCancel);
        etGroupName = view.findViewById(R.id.etGroupName);
    }

    private void setListeners() {
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check is on the raw text, so a name made only of spaces counts as non-empty.
                if (!etGroupName.getText().toString().isEmpty()) {
                    ((ContactListFragment)getParentFragment()).createGroup(etGroupName.getText().toString());
                    dismiss();
                }else{
                    Toast.makeText(getActivity(), "Please enter group name.", Toast.LENGTH_SHORT).show();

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


    private void setValues() {

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // A transparent window background means only the inflated layout's own drawing shows
            // around the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }


    private void setTranslations() {
        // The title, hint and both buttons take their text from the language values in
        // PrefManager.
        binding.tvTitle.setText(PrefManager.getInstance().getLanguageValue(Constants.KEY_Chat_Group_Name));
        binding.etGroupName.setHint(PrefManager.getInstance().getLanguageValue(Constants.KEY_Enter_Group_Name));
        binding.tvDone.setText(PrefManager.getInstance().getLanguageValue(Constants.KEY_CREATE));
        binding.tvCancel.setText(PrefManager.getInstance().getLanguageValue(Constants.KEY_Cancel));

    }
}
