/*
 * Builds the home screen: it logs into the chat service, gathers the user's channels page by page,
 * caches them and then sets up a tabbed pager of message lists. onCreateView finds the views,
 * attaches listeners and calls setValues. setValues takes one of two paths. With no stored chat
 * token it runs fetchAccessToken and then loginTiwlio. With a token it goes to onLoginFinished, or
 * to loginTiwlio if no chat client exists yet. onLoginFinished registers this fragment as the chat
 * client listener and starts getChannels, whose paging ends in setAdapter. From onResume to
 * onDestroy, a callback on HomeAliveSingleton reruns setValues for each notification.
 */
package com.renvotec.raven.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvotec.raven.HomeAliveSingleton;
import com.renvotec.raven.R;
import com.renvotec.raven.apis.Apis;
import com.renvotec.raven.app.AppController;
import com.renvotec.raven.cache.CachedData;
import com.renvotec.raven.chat.BasicChatClient;
import com.renvotec.raven.chat.ChannelModel;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.fragments.adapters.MessagesPagerAdapter;
import com.renvotec.raven.interfaces.AliveCallBack;
import com.renvotec.raven.interfaces.VolleyCallBack;
import com.renvotec.raven.managers.PrefManager;
import com.renvotec.raven.model.NotificationMessageResponse;
import com.renvotec.raven.model.ProfileResponse;
import com.renvotec.raven.utils.AlertHelper;
import com.renvotec.raven.utils.Utils;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChannelDescriptor;
import com.twilio.chat.Channels;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ChatClientListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Paginator;
import com.twilio.chat.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener, BasicChatClient.LoginListener, ChatClientListener {

    private TabLayout tblMessages;
    private ViewPager vpMessages;
    private ImageView ivGroups, ivSingleChat;

    private MessagesPagerAdapter messagesPagerAdapter;
    public static boolean isActive = false;
    /**
     * Flat list handed to the cache and the pager. It holds one entry per channel descriptor from
     * every page, followed by one entry per subscribed channel.
     */
    private List<ChannelModel> channelList = new ArrayList<>();
    /**
     * Channel models keyed by SID, filled only from descriptors. A repeated SID replaces the
     * earlier entry.
     */
    private Map<String, ChannelModel> channels = new HashMap<>();
    /**
     * Set in onLoginFinished from AppController. getChannels does nothing while it or its chat
     * client is null.
     */
    private BasicChatClient basicClient;
    private Channels channelsObject;
    /**
     * Set to true once this fragment has fetched a token. onLoginError uses it to stop after one
     * refetch, and nothing here sets it back to false.
     */
    private boolean isTokenFresh;

    public static HomeFragment getInstance() {
        return new HomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: the views must be found before listeners are attached and before
        // setValues, which can lead to setAdapter using the pager and tabs.
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(v);
        setListeners();
        setValues();
        return v;
    }

    @Override
    protected void initViews(View view) {
        ivGroups = view.findViewById(R.id.ivGroupChat);
        vpMessages = view.findViewById(R.id.vpMessages);
        tblMessages = view.findViewById(R.id.tblMessages);
        ivSingleChat = view.findViewById(R.id.ivSingleChat);
        super.initViews(view);
    }

    @Override
    protected void setListeners() {
        ivSingleChat.setOnClickListener(this);
        ivGroups.setOnClickListener(this);
        super.setListeners();
    }

    @Override
    public void onClick(View v) {

        // Both icons open the contacts screen. The chat type depends on the pager page on show:
        // page 1 gives "Groups", and any other page, for example 0, gives "All".
        if (v == ivGroups || v == ivSingleChat) {
            Bundle args = new Bundle();
            if (vpMessages.getCurrentItem() == 1) {
                args.putString("chat_type", "Groups");
            } else {
                args.putString("chat_type", "All");
            }
            ContactsFragment fragment = ContactsFragment.getInstance();
            fragment.setArguments(args);
            getParentActivity().switchFragmentWithBackStack(fragment);
        }
    }

    /**
     * With no stored chat token, a progress dialog is shown and a token is fetched, which leads on
     * to login. With a token, an existing chat client is reused, or login starts with that token.
     */
    @Override
    protected void setValues() {
        String accessToken = PrefManager.getInstance().getString("accessToken");
        if (accessToken.isEmpty()) {
            AlertHelper.getInstance().show(getActivity(), true);
            fetchAccessToken();
        } else {

            // super.setValues runs only on this branch. On the fetch path, login is reached from
            // the token callback instead.
            if (AppController.get().getBasicClient().getChatClient() != null) {
                onLoginFinished();
            } else {
                loginTiwlio();
            }
            super.setValues();
        }
    }

    /**
     * Finds the cached channel whose SID matches the notification's room. Groups are searched when
     * the notification is a group, and the channel list otherwise. The match is swapped with index
     * 0 and its message count goes up by one. For a match at index 3, entries 3 and 0 trade
     * places, so the old first entry moves to 3, and notifyChange(3, 0) is sent. Only the first
     * match is handled. With no match nothing is notified.
     */
    private void moveToFirst(NotificationMessageResponse response) {
        if (channelList != null) {
            int foundIndex = Constants.INVALID_INDEX;
            if (response.getIsGroup()) {
                List<ChannelModel> groupsList = CachedData.Channels.getInstance().getGroupsList();

                for (int i = 0; i < groupsList.size(); i++) {
                    if (response.getRoomSID().equals(groupsList.get(i).getSid())) {
                        foundIndex = i;
                        Collections.swap(groupsList, i, 0);
                        groupsList.get(0).setMessageCount(groupsList.get(0).getMessageCount() + 1);
                        break;
                    }
                }
                if (foundIndex != Constants.INVALID_INDEX) {
                    // The fragment notified is the one for the pager page on show.
                    messagesPagerAdapter.getFragment(vpMessages.getCurrentItem()).notifyChange(foundIndex, 0);
                }
                return;
            } else {
                // This local list shadows the field, so the null check above tests the field, not
                // this list.
                List<ChannelModel> channelList = CachedData.Channels.getInstance().getChannelList();

                for (int i = 0; i < channelList.size(); i++) {
                    if (response.getRoomSID().equals(channelList.get(i).getSid())) {
                        foundIndex = i;
                        Collections.swap(channelList, i, 0);
                        channelList.get(0).setMessageCount(channelList.get(0).getMessageCount() + 1);
                        break;
                    }
                }

                if (foundIndex != Constants.INVALID_INDEX) {
                    messagesPagerAdapter.getFragment(vpMessages.getCurrentItem()).notifyChange(foundIndex, 0);
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        // Each resume replaces the singleton's callback with one bound to this fragment instance.
        setCallBack();
        super.onResume();
    }

    private void setCallBack() {
        HomeAliveSingleton.getInstance().setCallBack(new AliveCallBack() {
            @Override
            public void notify(NotificationMessageResponse response) {
                // The response is not read. Any notification triggers the full token check and
                // channel reload.
                setValues();
            }
        });
    }

    private void setAdapter() {

        // A new adapter is built on the child fragment manager each time the channel load
        // completes, so a reload replaces the pages.
        messagesPagerAdapter = new MessagesPagerAdapter(getChildFragmentManager());
        tblMessages.setupWithViewPager(vpMessages);
        vpMessages.setAdapter(messagesPagerAdapter);
    }

    /**
     * Requests a chat token for the stored phone number. Only a successful response stores the
     * token and logs in. A failure hides the progress dialog and says so.
     */
    void fetchAccessToken() {

        // The user profile must already be stored, because its phone number is sent with the token
        // request.
        ProfileResponse.DataBean userInfo = PrefManager.getInstance().getUserInfo();

        Apis.User.fetchAccessToken(getActivity(), false,
                userInfo.getPhone(),
                new VolleyCallBack.JSONResponse() {
                    @Override
                    public void onResponse(JSONObject result, String requestCode) {
                        try {
                            String accessToken = result.getString("twillio_token");
                            PrefManager.getInstance().saveAccessToken(accessToken);
                            // Marked before login, so that if this new token also fails,
                            // onLoginError does not fetch yet again.
                            isTokenFresh = true;
                            loginTiwlio();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void isConnected(boolean connected, String show) {
                        // The progress dialog is hidden before the isAdded check, so it closes
                        // even when the fragment is no longer attached.
                        AlertHelper.getInstance().hide();
                        // getString and getActivity need an attached fragment, so detached
                        // fragments show nothing.
                        if (!isAdded()) return;
                        // Reported at once, maybe before this view is attached, so the snackbar
                        // goes to the activity's fragment container.
                        Utils.SnackBarMessage.showSnackBarInfinite(getActivity().findViewById(R.id.parentLayout), getString(R.string.no_internet), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setValues();
                            }
                        });
                    }

                    @Override
                    public void onErrorMessage(String data) {
                        AlertHelper.getInstance().hide();
                        if (!isAdded()) return;
                        // The server's message is shown briefly, with no retry.
                        Utils.SnackBarMessage.showSnackBarShort(parentLayout, data);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, String data) {
                        AlertHelper.getInstance().hide();
                        if (!isAdded()) return;
                        // Retry reruns setValues. The stored token is still empty, so it starts
                        // with another fetch.
                        Utils.SnackBarMessage.showSnackBarInfinite(parentLayout, getString(R.string.something_went_wrong), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setValues();
                            }
                        });
                    }
                }
        );
    }

    /*****
     * Calling Login to Twillio Startes here
     *******/
    private void loginTiwlio() {
        // Passes this fragment as the login listener for the shared chat client.
        AppController.get().getBasicClient().login(this);
    }

    @Override
    public void onLoginStarted() {
    }

    @Override
    public void onLoginFinished() {
        // basicClient must be set here before getChannels, which returns early while it is null.
        // The progress dialog shown next is hidden when the last channel page is handled.
        basicClient = AppController.get().getBasicClient();
        basicClient.getChatClient().setListener(this);
        AlertHelper.getInstance().show(getActivity(), true);

        getChannels();
    }

    @Override
    public void onLoginError(String errorMessage) {

        AlertHelper.getInstance().hide();
        // Clearing the stored token makes setValues take the fetch path, so the next login uses a
        // freshly fetched token. A freshly fetched token that fails is not fetched again.
        PrefManager.getInstance().saveAccessToken("");
        if (!isTokenFresh) setValues();

    }

    @Override
    public void onLogoutFinished() {

    }

    /*************
     * Twillio Login ends here *********
     *************/

    private void getChannels() {
        // The list is cleared first, so a reload does not append to the previous results.
        channelList.clear();
        if (channels == null) {
            return;
        }
        if (basicClient != null && basicClient.getChatClient() != null) {
            channelsObject = basicClient.getChatClient().getChannels();
        } else return;
        // The map is cleared only once a chat client is known to exist.
        channels.clear();
        // Only success is handled. Each page then arrives through getChannelsPage.
        channelsObject.getUserChannelsList(new CallbackListener<Paginator<ChannelDescriptor>>() {

            @Override
            public void onSuccess(Paginator<ChannelDescriptor> channelDescriptorPaginator) {
                getChannelsPage(channelDescriptorPaginator);
            }
        });
    }

    /**
     * Handles one page, then recurses through requestNextPage until no page follows, so pages are
     * added in order. With pages of 50, 50 and 12, it is called three times and adds 112
     * descriptor entries before the subscribed channels. Each descriptor gets two separate
     * ChannelModel objects, one for the map and one for the list.
     */
    private void getChannelsPage(Paginator<ChannelDescriptor> channelDescriptorPaginator) {
        for (ChannelDescriptor descriptor : channelDescriptorPaginator.getItems()) {
            channels.put(descriptor.getSid(), new ChannelModel(descriptor));
            channelList.add(new ChannelModel(descriptor));
        }
        Log.e("HASNEXTPAGE", String.valueOf(channelDescriptorPaginator.getItems().size()));
        Log.e("HASNEXTPAGE", channelDescriptorPaginator.hasNextPage() ? "YES" : "NO");
        if (channelDescriptorPaginator.hasNextPage()) {
            channelDescriptorPaginator.requestNextPage(new CallbackListener<Paginator<ChannelDescriptor>>() {
                @Override
                public void onSuccess(Paginator<ChannelDescriptor> paginator) {
                    getChannelsPage(paginator);
                }
            });
        } else {
            // After the last page, the Channels handle is read again and subscribed channels are
            // appended. The full list is then cached before setAdapter builds the pages that read
            // it, and the dialog is hidden.
            channelsObject = basicClient.getChatClient().getChannels();
            for (Channel channel : channelsObject.getSubscribedChannels()) {
                channelList.add(new ChannelModel(channel));
            }
            CachedData.Channels.getInstance().setChannelList(channelList);
            setAdapter();
            AlertHelper.getInstance().hide();
        }
    }

    @Override
    public void onNewMessageNotification(String channelSid, String messageSid, long messageIndex) {

        // A toast is shown for every new message, whatever its channel.
        Toast.makeText(getActivity(), "New Message", Toast.LENGTH_SHORT).show();

    }

    /**
     * This and the remaining ChatClientListener callbacks are empty, so those events change
     * nothing on this screen.
     */
    @Override
    public void onAddedToChannelNotification(String channelSid) {
    }

    @Override
    public void onInvitedToChannelNotification(String channelSid) {
    }

    @Override
    public void onRemovedFromChannelNotification(String channelSid) {
    }

    @Override
    public void onNotificationSubscribed() {
    }

    @Override
    public void onNotificationFailed(ErrorInfo errorInfo) {
    }

    @Override
    public void onConnectionStateChange(ChatClient.ConnectionState connectionState) {
    }

    @Override
    public void onTokenExpired() {
    }

    @Override
    public void onTokenAboutToExpire() {
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
    }

    @Override
    public void onClientSynchronization(ChatClient.SynchronizationStatus synchronizationStatus) {

    }

    @Override
    public void onUserUpdated(User user, User.UpdateReason updateReason) {
    }

    @Override
    public void onUserSubscribed(User user) {

    }

    @Override
    public void onUserUnsubscribed(User user) {

    }

    @Override
    public void onChannelAdded(Channel channel) {

    }

    @Override
    public void onChannelUpdated(Channel channel, Channel.UpdateReason updateReason) {

    }

    @Override
    public void onChannelDeleted(Channel channel) {

    }

    @Override
    public void onChannelSynchronizationChange(Channel channel) {
    }

    @Override
    public void onChannelInvited(Channel channel) {
    }

    @Override
    public void onChannelJoined(Channel channel) {

    }

    @Override
    public void onDestroy() {
        // Clears the singleton callback and the chat client's listener so later notifications do
        // not reach a destroyed fragment.
        HomeAliveSingleton.getInstance().setCallBack(null);
        // basicClient stays null if login never finished, hence the check.
        if (basicClient != null && basicClient.getChatClient() != null) {
            basicClient.getChatClient().setListener(null);
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
