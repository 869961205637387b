/*
 * Supplies the contact tabs of a chat screen: a single "Raven" tab in group mode, otherwise
 * "Raven" and "All". Each page is a ContactListFragment that receives chat_type and contact_type
 * arguments, and the fragment built last is kept so callers can reach it.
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
import com.renvotec.raven.fragments.ContactListFragment;
import com.renvotec.raven.managers.PrefManager;

public class ContactsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds the fragment that getItem built most recently; setFragment lets a caller replace it.
     */
    private ContactListFragment fragment;
    private String chatType = "";
    private String[] titles;

    public ContactsPagerAdapter(FragmentManager fm, String chatType) {
        super(fm);

        this.chatType = chatType;
        // Group chats get only the registered-contacts tab, so getCount returns 1 there.
        if (chatType.equals("Groups"))
            titles = new String[]{"Raven"};
        else
            titles = new String[]{"Raven", "All"};

    }

    @Override
    public Fragment getItem(int position) {
        Bundle arguments = new Bundle();
        arguments.putString("chat_type", chatType);
        // The raw tab title doubles as contact_type, so "Raven" selects registered contacts in
        // ContactListAdapter.
        arguments.putString("contact_type", titles[position]);

        fragment = ContactListFragment.getInstance();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 always shows the literal "Raven"; any other position shows the localized All
        // title.
        return position == 0 ? "Raven" : PrefManager.getInstance().getLanguageValue(Constants.KEY_All);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            // A NullPointerException from the superclass is printed and swallowed, so the pager's
            // update pass does not crash.
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }


    public ContactListFragment getFragment() {
        return fragment;
    }

    public void setFragment(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Parcelable saveState() {
        // Returning null keeps no saved fragment states, so after a restore the pages are built
        // again through getItem.
        return null;
    }
}
