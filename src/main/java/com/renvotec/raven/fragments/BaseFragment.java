package com.renvotec.raven.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvotec.raven.activities.BaseActivity;

/**
 * Base for the app's fragments. Subclasses look up their views and then call super.initViews,
 * which keeps the root view as parentLayout for snackbars.
 */
public abstract class BaseFragment extends Fragment {

    protected View parentLayout;

    protected void initViews(View view) {
        parentLayout = view;
    }

    protected void setListeners() {

    }

    protected void setValues() {

    }

    public BaseActivity getParentActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Hands Back to the hosting activity, which pops its fragment stack.
     */
    protected void onBackPressed() {
        getParentActivity().onBackPressed();
    }

    protected <T> void startNewActivity(Class<T> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    protected <T> void startNewActivity(Class<T> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
