/*
 * Shows a searchable list of contacts and turns a tap on a row into a call or a chat. A call
 * action opens VideoActivity. Any other tap reuses a cached channel that already has the contact
 * as a member, or creates a private channel, joins it, adds members one by one, caches it at the
 * front of the list and opens ChatActivity. Group creation enters through createGroup, which runs
 * startChat with an empty phone. groupName, membersCount, isGroup, createdChannel and dialog are
 * shared by the asynchronous callbacks of startChat, joinChannel and addMember, so they hold the
 * state of one creation at a time.
 */
package com.renvotec.raven.fragments;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvotec.raven.R;
import com.renvotec.raven.activities.ChatActivity;
import com.renvotec.raven.apis.Apis;
import com.renvotec.raven.app.AppController;
import com.renvotec.raven.cache.CachedData;
import com.renvotec.raven.calls.activity.VideoActivity;
import com.renvotec.raven.chat.BasicChatClient;
import com.renvotec.raven.chat.ChannelModel;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.databinding.FragmentContactsListBinding;
import com.renvotec.raven.fragments.adapters.ContactListAdapter;
import com.renvotec.raven.interfaces.ClickCallBack;
import com.renvotec.raven.interfaces.VolleyCallBack;
import com.renvotec.raven.managers.PrefManager;
import com.renvotec.raven.model.ContactsResponse;
import com.renvotec.raven.utils.AlertHelper;
import com.renvotec.raven.utils.Utils;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.Channels;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Member;
import com.twilio.chat.StatusListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactListFragment extends BaseFragment implements ClickCallBack {

    private BasicChatClient basicClient;
    private Channels channelsObject;
    private JSONObject contactsJson;

    private FragmentContactsListBinding binding;

    private LinearLayout llInviteFriends;
    private RecyclerView rvContacts;
    private EditText etSearch;

    private ContactListAdapter adapter;

    private AlertHelper dialog;

    /**
     * Index into the adapter's selected contacts of the next member to add, counted down to 0.
     * With 3 selected, startChat sets 2 and addMember adds index 2, then 1, then 0; the chat opens
     * after index 0 succeeds.
     */
    private int membersCount = 0;
    private boolean isGroup;
    private String groupName;

    private Channel createdChannel;

    /**
     * Both read from the arguments in setValues and handed to the adapter; chatType "Raven" also
     * hides the invite row.
     */
    private String chatType = "";
    private String contactType = "";

    public static ContactListFragment getInstance() {
        return new ContactListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_contacts_list, container, false);
        View view = binding.getRoot();

        // initViews must come first: setValues hides the invite row and attaches the adapter to
        // the RecyclerView found there.
        initViews(view);
        setValues();
        setTranslations();
        return view;
    }

    @Override
    protected void initViews(View view) {
        etSearch = view.findViewById(R.id.etSearch);
        rvContacts = view.findViewById(R.id.rvContacts);
        llInviteFriends = view.findViewById(R.id.llInviteFriends);

        setListeners();
        super.initViews(view);
    }

    @Override
    protected void setValues() {
        // Arguments are read before setAdapter so the adapter is built with the right contact and
        // chat types.
        if (getArguments() != null) {
            contactType = getArguments().getString("contact_type");
            chatType = getArguments().getString("chat_type");
            if (chatType.equals("Raven")) {
                llInviteFriends.setVisibility(View.GONE);
            }
        }
        basicClient = AppController.get().getBasicClient();

        setAdapter();
        super.setValues();
    }

    @Override
    protected void setListeners() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filtering runs on each change, and afterTextChanged runs it again with the same
                // text.
                adapter.filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                adapter.filter(editable.toString());
            }
        });
        super.setListeners();
    }

    private void setAdapter() {
        adapter = new ContactListAdapter(this, contactType, chatType);
        rvContacts.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvContacts.setAdapter(adapter);
    }

    @Override
    public void callBack() {

    }

    @Override
    public void callBack(Object object, int position) {
        // Position AUDIO_CALL or VIDEO_CALL is a call type passed straight to VideoActivity as
        // "call_type". Any other value opens a chat.
        ContactsResponse.DataBean dataBean = (ContactsResponse.DataBean) object;
        if (position == Constants.AUDIO_CALL) {
            performCall(Constants.AUDIO_CALL, dataBean);
        } else if (position == Constants.VIDEO_CALL) {
            performCall(Constants.VIDEO_CALL, dataBean);
        } else {
            // A chat is only tried when an access token is stored and the contact's registration
            // flag is "yes"; otherwise the tap does nothing.
            if (!PrefManager.getInstance().getString("accessToken").isEmpty()) {
                if (dataBean.getIs_register().equals("yes")) {
                    // checkChat opens an existing chat itself and returns false; only when it
                    // returns true is a new channel created.
                    if (checkChat(dataBean)) {
                        startChat(dataBean.getName(), dataBean.getPhone());
                    }
                }
            }
        }
    }


    private void performCall(int callType, ContactsResponse.DataBean dataBean) {
        Bundle bundle = new Bundle();
        // The caller's own phone goes as "call_source" and "make_call" marks an outgoing call for
        // VideoActivity.
        bundle.putString("call_source", PrefManager.getInstance().getUserInfo().getPhone());
        bundle.putInt("call_type", callType);
        bundle.putString("call_name", dataBean.getName());
        bundle.putString("call_number", dataBean.getPhone());
        bundle.putString("call_picture", dataBean.getPicture());
        bundle.putString("call_connect_type", "make_call");
        startNewActivity(VideoActivity.class, bundle);
    }

    /**
     * Opens the first cached channel that has a member whose identity equals the contact's phone
     * without whitespace, as addMember stores it. Returns true only when no channel matches, so the
     * caller creates a new channel.
     */
    private boolean checkChat(ContactsResponse.DataBean dataBean) {
        List<ChannelModel> list = CachedData.Channels.getInstance().getChannelList();
        // Channels are scanned in cache order, and addMember inserts new channels at index 0, so
        // the newest matching chat is found first.
        for (ChannelModel objectChannel : list) {
            List<Member> members = objectChannel.getChannel().getMembers().getMembersList();
            for (Member member : members) {
                if (member.getIdentity().equals(dataBean.getPhone().replaceAll("\\s+", ""))) {
                    startMessageActivity(objectChannel);
                    return false;
                }
            }
        }
        return true;
    }

    private void startChat(String name, String phone) {

        groupName = name;

        // An empty phone marks a group: the name gets Constants.GROUP_CHAT appended and
        // membersCount starts at the last selected index. A one-to-one channel is named by the
        // contact's phone, a comma and the user's own phone.
        if (phone.isEmpty()) {
            membersCount = adapter.getSelectedContacts().size() - 1;
            groupName = name + Constants.GROUP_CHAT;
        } else {
            groupName = phone + "," + PrefManager.getInstance().getUserInfo().getPhone();
            // What a failed group creation left behind must not make this chat a group.
            membersCount = 0;
            isGroup = false;

        }
        // The progress dialog stays up through create, join and every member add; it is dismissed
        // when the chat opens or on an error.
        dialog = AlertHelper.showProgress(getActivity(), true);

        channelsObject = basicClient.getChatClient().getChannels();
        channelsObject.createChannel(groupName, Channel.ChannelType.PRIVATE, new CallbackListener<Channel>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                dialog.dismissProgress();
                Utils.SnackBarMessage.showSnackBarInfinite(parentLayout, getString(R.string.something_went_wrong), getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry reruns the whole startChat with the same name and phone, so
                        // membersCount is worked out again.
                        startChat(name, phone);
                    }
                });
            }

            @Override
            public void onSuccess(Channel channel) {
                if (channel != null) {
                    channel.getSid();
                    channel.getType();
                    // Kept so uploadGroupDetails can send this channel's sid after the last member
                    // is added.
                    createdChannel = channel;
                    joinChannel(channel, phone);
                }
            }
        });
    }

    private void joinChannel(Channel c, String phone) {
        c.join(new StatusListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                dialog.dismissProgress();
                Utils.SnackBarMessage.showSnackBarInfinite(parentLayout, getString(R.string.something_went_wrong), getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry repeats only the join on the channel already created, not its
                        // creation.
                        joinChannel(c, phone);
                    }
                });
            }

            @Override
            public void onSuccess() {
                addMember(c, phone);
            }
        });
    }

    private void addMember(Channel c, String phone) {
        if (phone.isEmpty()) {
            // In a group every call arrives with an empty phone and picks the selected contact at
            // index membersCount.
            isGroup = true;
            phone = adapter.getSelectedContacts().get(membersCount);
        }

        // Whitespace is stripped so the member identity has the form checkChat compares against.
        phone = phone.replaceAll("\\s+", "");

        c.getMembers().addByIdentity(phone, new StatusListener() {
            @Override
            public void onSuccess() {
                // The add at index 0 is the last one: the channel is cached, the chat opened and,
                // for a group, its details uploaded.
                if (membersCount == 0) {
                    dialog.dismissProgress();
                    ChannelModel channelModel = new ChannelModel(c);
                    CachedData.Channels.getInstance().getChannelList().add(0, channelModel);
                    Toast.makeText(getParentActivity(), "Chat Created", Toast.LENGTH_SHORT).show();
                    startMessageActivity(channelModel, isGroup);
                    if (isGroup) {
                        // Cleared before the upload so a later one-to-one chat does not inherit
                        // the group flag.
                        isGroup = false;
                        uploadGroupDetails();
                    }
                } else {
                    membersCount--;
                    addMember(c, "");
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // Unlike create and join, no retry is offered here; the chain of adds stops at
                // this member.
                super.onError(errorInfo);
                dialog.dismissProgress();
            }
        });
    }

    private void uploadGroupDetails() {
        getMembers();
        String accessToken = PrefManager.getInstance().getString("token");
        // Sends the created channel's sid, the token stored under "token" (not the "accessToken"
        // checked in callBack), "0", groupName with its group suffix, and the selected contacts.
        // Any response is ignored.
        Apis.User.addGroup(getActivity(), false, createdChannel.getSid(), accessToken, "0", groupName,
                getMembers(), new VolleyCallBack.JSONResponse() {
                    @Override
                    public void onResponse(JSONObject response, String headers) {

                    }

                    @Override
                    public void onErrorMessage(String message) {

                    }

                    @Override
                    public void onErrorResponse(VolleyError error, String headers) {

                    }

                    @Override
                    public void isConnected(boolean isConnected, String headers) {

                    }
                });
    }

    private JSONArray getMembers() {
        // Selected contacts go into the array in adapter order, as stored, without the whitespace
        // stripping addMember applies.
        JSONArray members = new JSONArray();
        List<String> contacts = adapter.getSelectedContacts();
        for (String key : contacts) {
            members.put(key);
        }
        return members;
    }

    private void startMessageActivity(final ChannelModel channelModel, final boolean isGroup) {
        // Nothing happens unless the cached channel's status is JOINED.
        if (channelModel.getStatus() == Channel.ChannelStatus.JOINED) {
            // A zero delay still defers the start to a later pass of this thread's message queue;
            // the Channel is then fetched asynchronously and passed with its sid and the group
            // flag.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    channelModel.getChannel(new CallbackListener<Channel>() {
                        @Override
                        public void onSuccess(Channel channel) {
                            Intent intent = new Intent(getActivity(), ChatActivity.class);
                            intent.putExtra("com.twilio.chat.Channel", channel);
                            intent.putExtra("C_SID", channel.getSid());
                            intent.putExtra("is_group", isGroup);
                            startActivity(intent);
                        }
                    });

                }
            }, 0);
        }
    }

    private void startMessageActivity(final ChannelModel channelModel) {
        // Same as the variant above but without "is_group", for existing chats opened from
        // checkChat.
        if (channelModel.getStatus() == Channel.ChannelStatus.JOINED) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    channelModel.getChannel(new CallbackListener<Channel>() {
                        @Override
                        public void onSuccess(Channel channel) {
                            Intent intent = new Intent(getActivity(), ChatActivity.class);
                            intent.putExtra("com.twilio.chat.Channel", channel);
                            intent.putExtra("C_SID", channel.getSid());
                            startActivity(intent);
                        }
                    });

                }
            }, 0);
        }
    }

    public void showCreateGroupDialog() {
        // A group needs at least one selected contact; otherwise only a snackbar is shown.
        if (adapter.getSelectedContacts().size() > 0) {
            ChannelNameDialogFragment channelNameDialogFragment = ChannelNameDialogFragment.newInstance();
            channelNameDialogFragment.show(getChildFragmentManager(), "");
        } else {
            Utils.SnackBarMessage.showSnackBarLong(parentLayout, "Please select any contact.");
        }
    }

    /**
     * Entry point for a group with a chosen name; the empty phone makes startChat take the group
     * path.
     */
    public void createGroup(String groupName) {
        startChat(groupName, "");
    }

    private void setTranslations() {
        // Hint and label text come from the stored language values through the binding's views.
        binding.etSearch.setHint(PrefManager.getInstance().getLanguageValue(Constants.KEY_Search));
        binding.tvInviteFriends.setText(PrefManager.getInstance().getLanguageValue(Constants.KEY_INVITE_FRIENDS));
    }
}
