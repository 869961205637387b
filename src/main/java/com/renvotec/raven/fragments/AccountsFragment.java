/*
 * Shows the account screen, with labels translated through PrefManager and a change-number row
 * that resets the session. That row opens NumberActivity, shuts down the basic client if one
 * exists, clears the stored preferences through clearAll and finishes the host activity. Both
 * click listeners are attached inside initViews, so setListeners only defers to the base class.
 */
package com.renvotec.raven.fragments;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvotec.raven.R;
import com.renvotec.raven.activities.NumberActivity;
import com.renvotec.raven.app.AppController;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.databinding.FragmentAccountBinding;
import com.renvotec.raven.managers.PrefManager;

public class AccountsFragment extends BaseFragment {

    ImageView ivBack;
    private LinearLayout llChangeNumber;
    private FragmentAccountBinding binding;




    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated through data binding so setTranslations can reach tvAccount and tvChangeNumber;
        // binding must be assigned before that call runs.
        binding =
                DataBindingUtil
                        .inflate(inflater, R.layout.fragment_account, container, false);
        View view = binding.getRoot();
        initViews(view);
        setListeners();
        setTranslations();
        return view;
    }

    public static AccountsFragment getInstance() {
        return new AccountsFragment();
    }

    @Override
    protected void initViews(View v) {
        ivBack = v.findViewById(R.id.ivBack);
        llChangeNumber = v.findViewById(R.id.llChangeNumber);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        llChangeNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The next screen is started while the host activity is still running, and only
                // then is that activity finished; the client shutdown is skipped when no client
                // was created.
                startNewActivity(NumberActivity.class);
                if (AppController.getInstance().getBasicClient() != null) {
                    AppController.getInstance().getBasicClient().shutdown();

                }
                PrefManager.getInstance().clearAll();
                getParentActivity().finish();
            }
        });
        super.initViews(v);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
    }
    /**
     * Reads both labels from the language values held in PrefManager under their Constants keys.
     */
    private void setTranslations() {
        binding.tvAccount.setText(PrefManager.getInstance().getLanguageValue(Constants.KEY_Account));
        binding.tvChangeNumber.setText(PrefManager.getInstance().getLanguageValue(Constants.KEY_Change_Phone_Number));

    }
}
