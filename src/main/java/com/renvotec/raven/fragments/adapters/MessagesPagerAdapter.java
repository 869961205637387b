package com.renvotec.raven.fragments.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.fragments.MessagesFragment;
import com.renvotec.raven.managers.PrefManager;

public class MessagesPagerAdapter extends FragmentStatePagerAdapter {
    String[] titles = {"All", "Groups"};
    private SparseArray<MessagesFragment> mPageReferenceMap = new SparseArray<>();

    public MessagesPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("type", titles[position]);
        MessagesFragment messagesFragment = MessagesFragment.getInstance();
        messagesFragment.setArguments(bundle);
        mPageReferenceMap.put(position, messagesFragment);
        return messagesFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mPageReferenceMap.remove(position);

        super.destroyItem(container, position, object);
    }

    public MessagesFragment getFragment(int key) {
        return mPageReferenceMap.get(key);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? PrefManager.getInstance().getLanguageValue(Constants.KEY_All) : PrefManager.getInstance().getLanguageValue(Constants.KEY_Groups);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
