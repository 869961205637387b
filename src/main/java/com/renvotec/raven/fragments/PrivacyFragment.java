/*
 * Static privacy policy screen: it inflates a data binding, wires the back icon to onBackPressed
 * and sets the title from the stored language values.
 */
package com.renvotec.raven.fragments;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvotec.raven.R;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.databinding.FragmentPrivacyBinding;
import com.renvotec.raven.managers.PrefManager;

public class PrivacyFragment extends BaseFragment {

    private ImageView ivBack;
    private FragmentPrivacyBinding binding;

    public static PrivacyFragment getInstance() {
        return new PrivacyFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_privacy, container, false);
        View v = binding.getRoot();
        initViews(v);
        setTranslations();
        return v;
    }

    @Override
    protected void initViews(View view) {

        ivBack = view.findViewById(R.id.ivBack);
        // setListeners is called only after ivBack is found, because it attaches the click handler
        // to that view.
        setListeners();
        super.initViews(view);
    }

    @Override
    protected void setListeners() {

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        super.setListeners();
    }

    private void setTranslations() {

        // The heading comes from the stored language value for the privacy policy key, not from a
        // fixed resource.
        binding.tvPrivacy.setText(PrefManager.getInstance().getLanguageValue(Constants.KEY_Privacy_Policy));
    }
}
