/*
 * Lets the user pick contacts and adds them as members of a Twilio chat channel passed in through
 * the intent. setValues reads the channel and a comma-separated contact list from the extras and
 * builds the list adapter, and typing in the search field filters it. Done starts addMember, which
 * adds the selected identities one request at a time. When all are in, it returns them to the
 * caller as a JSON array string under is_group and finishes. It extends AppCompatActivity
 * directly, so BaseActivity's fragment and back handling do not apply here.
 */
package com.renvotec.raven.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvotec.raven.R;
import com.renvotec.raven.fragments.adapters.ContactListAdapter;
import com.renvotec.raven.interfaces.ClickCallBack;
import com.renvotec.raven.utils.AlertHelper;
import com.twilio.chat.Channel;
import com.twilio.chat.Channels;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.StatusListener;

import java.util.ArrayList;

import org.json.JSONArray;

public class ContactsActivity extends AppCompatActivity implements ClickCallBack {

    private EditText etSearch;
    private CoordinatorLayout parentLayout;
    private RecyclerView rvContacts;
    private TextView tvDone;
    private ContactListAdapter adapter;
    private String groupSid, selectedContacts;
    private Channel channel;
    private Channels channelsObject;
    private String authorIdentity;
    /**
     * Position in the current selection of the contact being added; the success callback reads it
     * after the request completes.
     */
    private int membersIndex = 0;
    /**
     * Identities added successfully while this screen is open; never cleared, so a retry after an
     * error skips them.
     */
    private ArrayList<String> addedMembers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        initViews();
        setValues();
        setListeners();
    }

    protected void initViews() {
        tvDone = findViewById(R.id.tvDone);
        etSearch = (EditText) findViewById(R.id.etSearch);
        rvContacts = findViewById(R.id.rvContacts);
        parentLayout = findViewById(R.id.parentLayout);
    }

    protected void setValues() {
        // Without extras, channel and selectedContacts stay null, and setAdapter then calls split
        // on null.
        if (getIntent() != null)
            if (getIntent().getExtras() != null) {
                groupSid = getIntent().getExtras().getString("group_sid");
                // The Channel is read under its class name, so the caller must have stored it
                // under exactly that key.
                channel = getIntent().getExtras().getParcelable("com.twilio.chat.Channel");
                selectedContacts = getIntent().getExtras().getString("selected_contacts");
                authorIdentity = getIntent().getExtras().getString("author_identity");
            }
        setAdapter();
    }

    protected void setListeners() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the list with the current search text on each change.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.filter(s.toString());
            }
        });

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getSelectedContacts().size() > 0) {
                    // The progress alert shows before the first add and is hidden on error or
                    // once all are added.
                    AlertHelper.getInstance().show(ContactsActivity.this,true);
                    addMember(adapter.getSelectedContacts());
                } else {
                    Toast.makeText(ContactsActivity.this, "Please select a contact.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void callBack(Object data, int position) {

    }

    @Override
    public void callBack() {

    }

    private void setAdapter() {
        // Example: "a,b,c" gives three entries, while an empty string gives one empty entry.
        String[] members = selectedContacts.split(",");
        adapter = new ContactListAdapter(ContactsActivity.this, members);
        rvContacts.setLayoutManager(new LinearLayoutManager(this));
        rvContacts.setAdapter(adapter);
    }

    // Adds the selected contacts to the channel one at a time, finishing once all are added
    private void addMember(ArrayList<String> selectedContacts) {
        // Built from the whole selection on each call but used only when the result is returned.
        JSONArray selectdJsonArray = new JSONArray(selectedContacts);
        // Each call adds the first selected contact not added yet, so only one request is ever in
        // flight, and tapping Done again after an error resumes from the failed contact even when
        // the selection changed meanwhile. Once every selected contact is added, the result is
        // returned.
        membersIndex = 0;
        while (membersIndex < selectedContacts.size() && addedMembers.contains(selectedContacts.get(membersIndex))) {
            membersIndex = membersIndex + 1;
        }
        if (membersIndex == selectedContacts.size()) {
            Intent intent = new Intent();
            intent.putExtra("is_group", selectdJsonArray.toString());
            setResult(RESULT_OK, intent);
            AlertHelper.getInstance().hide();
            ContactsActivity.this.finish();
            return;
        }
        channel.getMembers().addByIdentity(selectedContacts.get(membersIndex),new StatusListener() {
            @Override
            public void onSuccess() {
                // membersIndex has not moved since this request was sent, because no other add
                // runs meanwhile.
                addedMembers.add(selectedContacts.get(membersIndex));
                addMember(adapter.getSelectedContacts());
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // addedMembers is left as it is, so the next Done tap resumes from this contact.
                super.onError(errorInfo);
                AlertHelper.getInstance().hide();
            }
        });
    }

}
