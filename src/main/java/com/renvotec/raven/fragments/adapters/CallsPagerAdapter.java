/*
 * Supplies the two tabs of the call screen, All and Missed, each a CallLogFragment that receives
 * its list type through a "type" argument. Tab titles come from the localized strings in
 * PrefManager rather than from the raw titles array.
 */
package com.renvotec.raven.fragments.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.fragments.CallLogFragment;
import com.renvotec.raven.managers.PrefManager;

public class CallsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * These raw values become the fragment's "type" argument, and CallsAdapter compares them with
     * "All", so they must stay in English; the text the user sees comes from getPageTitle.
     */
    String[] titles = new String[]{"All", "Missed"};

    public CallsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {

        CallLogFragment callLogFragment = CallLogFragment.getInstance();
        Bundle arguments = new Bundle();
        arguments.putString("type", titles[i]);
        callLogFragment.setArguments(arguments);
        return callLogFragment;

    }

    @Override
    public int getCount() {
        return titles.length;
    }


    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 gets the localized All title, and any other position gets the Missed title.
        String key = position == 0 ? Constants.KEY_All : Constants.KEY_MISSED;
        return PrefManager.getInstance().getLanguageValue(key);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            // A NullPointerException from the superclass is printed and swallowed, so the pager's
            // update pass does not crash the screen.
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }

    @Override
    public Parcelable saveState() {
        // Returning null keeps no saved fragment states, so after a restore the pages are built
        // again through getItem.
        return null;
    }
}
