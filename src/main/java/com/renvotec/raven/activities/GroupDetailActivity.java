/*
 * Shows one group chat's name, picture and members, and lets the user add members or leave. The
 * member list comes from the channel parcelled in the intent. A server lookup by group sid
 * supplies the stored name and picture, and overwrites the channel's name when it answers.
 * onCreate runs initViews before setValues because setValues writes into those views, and
 * setValues reads the intent before setMembers and getGroupInfo use channel and groupSid. Adding
 * members goes through ContactsActivity and redraws the list on RESULT_OK; leaving calls leave on
 * the channel and finishes with RESULT_OK.
 */
package com.renvotec.raven.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renvotec.raven.R;
import com.renvotec.raven.apis.Apis;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.interfaces.VolleyCallBack;
import com.renvotec.raven.managers.PrefManager;
import com.renvotec.raven.model.GroupDetails;
import com.renvotec.raven.utils.AlertHelper;
import com.renvotec.raven.utils.JsonTranslator;
import com.renvotec.raven.utils.Utils;
import com.squareup.picasso.Picasso;
import com.twilio.chat.Channel;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Member;
import com.twilio.chat.StatusListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Group details opened from ChatActivity (request CHANNEL_LEAVE_REQUEST_CODE) with the channel,
 * its sid and creator. Members are added through ContactsActivity; leaving the group returns
 * RESULT_OK so the chat closes.
 */
public class GroupDetailActivity extends BaseActivity {

    private ImageView ivPicture;
    private TextView tvName, tvAddMembers, tvLeaveGroup;
    private ListView lvMembers;
    /**
     * Read from the intent under the key "com.twilio.chat.Channel" and passed on to
     * ContactsActivity under that same key.
     */
    private Channel channel;
    /**
     * Needed by both the server lookup and ContactsActivity.
     */
    private String groupSid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        initViews();
        setValues();
        setListeners();
    }

    @Override
    protected void initViews() {
        ivPicture = findViewById(R.id.ivPicture);
        tvName = findViewById(R.id.tvName);
        tvAddMembers = findViewById(R.id.tvAddMembers);
        tvLeaveGroup = findViewById(R.id.tvLeaveGroup);
        lvMembers = findViewById(R.id.lvMembers);
        super.initViews();
    }

    @Override
    protected void setValues() {
        groupSid = getIntent().getStringExtra(Constants.Bundle.GROUP_SID);
        // The opener must supply the channel. If the extra is absent, channel stays null and the
        // next line throws.
        channel = getIntent().getParcelableExtra("com.twilio.chat.Channel");
        // Shows the channel's own name at once; getGroupInfo may replace it with the server's name
        // later.
        tvName.setText(Utils.getFriendlyName(channel.getFriendlyName()));
        // Must come after channel is set, because setMembers reads it.
        setMembers();
        getGroupInfo();
        super.setValues();
    }

    @Override
    protected void setListeners() {
        tvAddMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addMembers();
            }
        });
        tvLeaveGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leaveGroup();
            }
        });
        super.setListeners();
    }

    /**
     * Builds display names from the channel's current member list. Each call sets a new adapter,
     * so the whole list is replaced rather than updated.
     */
    private void setMembers() {
        List<String> names = new ArrayList<>();
        for (Member member : channel.getMembers().getMembersList()) {
            names.add(Utils.getName(member.getIdentity()));
        }
        lvMembers.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    /**
     * ContactsActivity leaves out the current members, adds the picked contacts to the channel
     * itself and returns their identities under "is_group".
     */
    private void addMembers() {
        // The current identities are joined with commas; members "a" and "b" give "a,b".
        List<String> identities = new ArrayList<>();
        for (Member member : channel.getMembers().getMembersList()) {
            identities.add(member.getIdentity());
        }
        Bundle bundle = new Bundle();
        bundle.putString(Constants.Bundle.GROUP_SID, groupSid);
        // The creator's identity is copied unchanged from this activity's own intent.
        bundle.putString(Constants.Bundle.AUTHOR_IDENTITY, getIntent().getStringExtra(Constants.Bundle.AUTHOR_IDENTITY));
        bundle.putString(Constants.Bundle.SELECT_CONTACTS, TextUtils.join(",", identities));
        bundle.putParcelable("com.twilio.chat.Channel", channel);
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putExtras(bundle);
        // The result comes back in onActivityResult under this request code.
        startActivityForResult(intent, Constants.REQUEST_CODES.CONTACTS_SELECTED_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return of this request redraws the list; a cancelled pick leaves it as
        // it was.
        if (requestCode == Constants.REQUEST_CODES.CONTACTS_SELECTED_REQUEST_CODE && resultCode == RESULT_OK) {
            // ContactsActivity already hides its progress dialog on success, so this hide does
            // nothing then.
            AlertHelper.getInstance().hide();
            // Reads the channel's members again so the newly added identities appear.
            setMembers();
        }
    }

    private void leaveGroup() {
        // Both leave callbacks dismiss this progress dialog before doing anything else.
        final AlertHelper dialog = AlertHelper.showProgress(this, true);
        channel.leave(new StatusListener() {
            @Override
            public void onSuccess() {
                dialog.dismissProgress();
                setResult(RESULT_OK);
                // The result is set before finish so it reaches the opener.
                finish();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                dialog.dismissProgress();
                // Retry calls leaveGroup again, which opens a fresh progress dialog.
                Utils.SnackBarMessage.showSnackBarInfinite(parentLayout, getString(R.string.something_went_wrong),
                        getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                leaveGroup();
                            }
                        });
            }
        });
    }

    private void getGroupInfo() {
        // Uses the API token kept in preferences.
        Apis.User.getGroupInfo(this, true, groupSid, PrefManager.getInstance().getString("token"),
                new VolleyCallBack.JSONResponse() {
                    @Override
                    public void onResponse(JSONObject response, String message) {
                        try {
                            // A parse failure or a missing data object is caught and only printed,
                            // so the channel name and the empty image stay as they were.
                            GroupDetails groupDetails = JsonTranslator.getInstance().parse(response.toString(), GroupDetails.class);
                            tvName.setText(Utils.getFriendlyName(groupDetails.getData().getName()));
                            String picture = groupDetails.getData().getPicture();
                            // A null or empty picture leaves the image view untouched. Otherwise
                            // Picasso shows the profile placeholder while loading and fits the
                            // image to the view's size.
                            if (picture != null && !picture.isEmpty())
                                Picasso.get().load(picture).placeholder(R.drawable.profile).fit().into(ivPicture);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorMessage(String message) {
                        // The server's own message is shown briefly, with no retry.
                        Utils.SnackBarMessage.showSnackBarLong(parentLayout, message);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, String message) {
                        // A failed request offers a retry that repeats the whole lookup.
                        Utils.SnackBarMessage.showSnackBarInfinite(parentLayout, getString(R.string.something_went_wrong),
                                getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getGroupInfo();
                                    }
                                });
                    }

                    @Override
                    public void isConnected(boolean isConnected, String message) {
                        // Shows the no-internet message whatever the isConnected flag says.
                        Utils.SnackBarMessage.showSnackBarInfinite(parentLayout, getString(R.string.no_internet),
                                getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getGroupInfo();
                                    }
                                });
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result, so the opener receives RESULT_CANCELED and the chat
        // stays open.
        finish();
    }
}
