/*
 * Loads the user's phone contacts and shows them in tabs. Once READ_CONTACTS is granted and the
 * "contactsAgreement" preference is true, it reads every phone row, drops repeated numbers, sends
 * names and numbers as JSON to the server, caches the reply and builds the tab pager. Without the
 * permission or the agreement no request is made and the tabs are never set up. The Done button,
 * shown for the "Groups" chat type, asks the pager's ContactListFragment to open the create-group
 * dialog.
 */
package com.renvotec.raven.fragments;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.renvotec.raven.R;
import com.renvotec.raven.apis.Apis;
import com.renvotec.raven.cache.CachedData;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.fragments.adapters.ContactsPagerAdapter;
import com.renvotec.raven.interfaces.VolleyCallBack;
import com.renvotec.raven.model.Contacts;
import com.renvotec.raven.model.ContactsResponse;
import com.renvotec.raven.utils.JsonTranslator;
import com.renvotec.raven.utils.Utils;

import java.util.HashSet;

import org.json.JSONObject;

public class ContactsFragment extends BaseFragment implements View.OnClickListener {

    private String chatType = "";

    private TextView tvDone;
    private TabLayout tblContacts;
    private ViewPager vpContacts;

    /**
     * Stays null until a fetch succeeds; onClick checks for that.
     */
    private ContactsPagerAdapter adapter;

    public static ContactsFragment getInstance() {
        return new ContactsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        initViews(view);
        setValues();
        setListeners();

        return view;
    }

    @Override
    protected void initViews(View view) {
        tvDone = view.findViewById(R.id.tvDone);
        vpContacts = view.findViewById(R.id.vpContacts);
        tblContacts = view.findViewById(R.id.tblContacts);
        super.initViews(view);
    }

    @Override
    protected void setValues() {
        if (getArguments() != null) {
            chatType = getArguments().getString("chat_type");
            // Only the "Groups" chat type shows Done, which starts group creation.
            if (chatType.equals("Groups")) {
                tvDone.setVisibility(View.VISIBLE);
            }
        }
        getPermissionToReadUserContacts();
        super.setValues();
    }

    @Override
    protected void setListeners() {
        tvDone.setOnClickListener(this);
        super.setListeners();
    }

    public void getPermissionToReadUserContacts() {
        // The request code must match the check in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
            // Requested from the fragment, so the result arrives in this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, Constants.REQUEST_CODES.READ_CONTACTS_PERMISSIONS_REQUEST);
        } else {
            getContactList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == Constants.REQUEST_CODES.READ_CONTACTS_PERMISSIONS_REQUEST) {
            // Exactly one result that is granted loads the contacts; a denial leaves the list
            // unloaded, with only a toast.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getContactList();
                Toast.makeText(getActivity(), "Read Contacts permission granted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Read Contacts permission denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void getContactList() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPref.edit();

        Boolean savedData = sharedPref.getBoolean("contactsAgreement", false);
        // Without the stored agreement no contacts are read or sent.
        if (!savedData) {
            return;
        }

        Contacts contacts = new Contacts();

        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,},
                    null,
                    null,
                    null);
        } catch (java.lang.SecurityException ex) {
        }
        // A SecurityException leaves the cursor null, and a Contacts with nothing added is still
        // sent.
        if (cursor != null) {
            try {
                // Duplicates are detected on the NUMBER column with its whitespace removed, as it
                // is stored, so "555 1234" and "5551234" count once.
                HashSet<String> normalizedNumbersAlreadyFound = new HashSet<String>();
                cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER);
                int indexOfDisplayName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int indexOfDisplayNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                // Names and numbers are added together only for a new number, so the two lists
                // stay index-aligned. Rows ("Ann", "555 1234") and ("Ann work", "5551234") keep
                // just Ann.
                while (cursor.moveToNext()) {

                    String normalizedNumber = cursor.getString(indexOfDisplayNumber).replaceAll("\\s", "");
                    if (normalizedNumbersAlreadyFound.add(normalizedNumber)) {

                        String displayName = cursor.getString(indexOfDisplayName);
                        contacts.getNames().add(displayName);
                        contacts.getContacts().add(cursor.getString(indexOfDisplayNumber).replaceAll("\\s", ""));
                    }
                }
            } finally {
                // Closed in finally so the cursor is released even if reading a row throws.
                cursor.close();
            }
        }

        try {
            Gson gson = new Gson();
            // Gson output is turned into a JSONObject for the request; any failure is printed and
            // nothing is sent.
            JSONObject obj = new JSONObject(gson.toJson(contacts));
            fetchContacts(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void fetchContacts(JSONObject contactsJson) {
        CachedData.Contacts.getInstance();
        Apis.User.fetchContacts(getActivity(), true, contactsJson, new VolleyCallBack.JSONResponse() {
            @Override
            public void onResponse(JSONObject response, String headers) {
                try {
                    ContactsResponse contactsResponse = JsonTranslator.getInstance().parse(response.toString(), ContactsResponse.class);
                    if (contactsResponse.isSuccess()) {
                        // The parsed data is cached before the pager is built.
                        CachedData.Contacts.getInstance().setContacts(contactsResponse.getData());
                        setAdapter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(String message) {
                // A detached fragment has no view for the snackbar, so nothing is shown; this
                // error offers no retry.
                if (!isAdded()) return;
                Utils.SnackBarMessage.showSnackBarShort(parentLayout, message);
            }

            @Override
            public void onErrorResponse(VolleyError error, String headers) {
                // Retry resends the same contacts JSON without querying the device again. A
                // screen the user has left shows nothing.
                if (!isAdded()) return;
                Utils.SnackBarMessage.showSnackBarInfinite(parentLayout, getString(R.string.something_went_wrong), getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchContacts(contactsJson);
                    }
                });
            }

            @Override
            public void isConnected(boolean isConnected, String headers) {
                if (!isAdded()) return;
                // Reported at once, maybe before this view is attached, so the snackbar goes to
                // the activity's fragment container.
                Utils.SnackBarMessage.showSnackBarInfinite(getActivity().findViewById(R.id.parentLayout), getString(R.string.no_internet), getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchContacts(contactsJson);
                    }
                });
            }
        });
    }

    private void setAdapter() {
        // A new pager is built on each successful fetch; the TabLayout follows the pager's
        // adapter, so the tabs appear once it is set.
        adapter = new ContactsPagerAdapter(getChildFragmentManager(), chatType);
        tblContacts.setupWithViewPager(vpContacts);
        vpContacts.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Before contacts load, tapping Done does nothing.
        if (adapter == null) return;
        ContactListFragment fragment = adapter.getFragment();
        fragment.showCreateGroupDialog();
    }
}
