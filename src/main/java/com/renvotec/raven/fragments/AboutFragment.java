/*
 * Shows a static about screen whose only behaviour is a back arrow that calls onBackPressed.
 * onCreateView inflates the layout and hands it to initViews, which wires the arrow.
 */
package com.renvotec.raven.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvotec.raven.R;

public class AboutFragment extends BaseFragment {
    private ImageView ivBack;

    @Nullable
    @Override public View onCreateView(LayoutInflater li, @Nullable ViewGroup vg, @Nullable Bundle bundle) {
        View view = li.inflate(R.layout.fragment_about, vg, false);
        initViews(view);
        return view;
    }

    public static AboutFragment getInstance() {
        return new AboutFragment();
    }

    @Override protected void initViews(View v) {
        // ivBack must be found before setListeners runs next, because that method attaches the
        // click listener to it and would fail on a null view.
        ivBack = v.findViewById(R.id.ivBack);
        setListeners();
        super.initViews(v);
    }

    @Override protected void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onBackPressed();
            }
        });
        super.setListeners();
    }
}
