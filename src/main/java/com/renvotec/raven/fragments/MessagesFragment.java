/*
 * Shows one page of home chats and acts on taps on its rows. setValues reads the "type" argument
 * and requests the call logs. When the request answers, the logs are cached if the server reports
 * success, and the list adapter is created for that type. Row taps come back through callBack:
 * position -1 opens the chat screen for a joined channel, and any other position offers to delete
 * that channel. Deletion is allowed only to the channel's creator. HomeFragment moves rows through
 * notifyChange.
 */
package com.renvotec.raven.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvotec.raven.R;
import com.renvotec.raven.activities.ChatActivity;
import com.renvotec.raven.apis.Apis;
import com.renvotec.raven.cache.CachedData;
import com.renvotec.raven.chat.ChannelModel;
import com.renvotec.raven.fragments.adapters.MessagesAdapter;
import com.renvotec.raven.interfaces.ClickCallBack;
import com.renvotec.raven.interfaces.VolleyCallBack;
import com.renvotec.raven.managers.PrefManager;
import com.renvotec.raven.model.CallLogResponse;
import com.renvotec.raven.utils.AlertHelper;
import com.renvotec.raven.utils.AlertUtils;
import com.renvotec.raven.utils.JsonTranslator;
import com.renvotec.raven.utils.Utils;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.StatusListener;

import org.json.JSONObject;

/**
 * One page of the home pager. It shows chats for the "type" argument, and the list is built once
 * the call log request has answered.
 */
public class MessagesFragment extends BaseFragment implements ClickCallBack {


    private RecyclerView rvMessages;
    private MessagesAdapter adapter;
    /**
     * Read from the arguments and passed to the adapter, which uses it to pick what to list.
     */
    private String type;

    public static MessagesFragment getInstance() {
        return new MessagesFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_messages, container, false);
        initViews(v);
        setValues();
        return v;
    }

    @Override
    protected void initViews(View view) {
        rvMessages = view.findViewById(R.id.rvMessages);
        super.initViews(view);
    }

    @Override
    protected void setValues() {
        // The creator must set arguments holding a "type" string, because getArguments returns
        // null when none were set.
        type = getArguments().getString("type");
        // The list adapter is created only when this request answers, not here.
        getCallLogs();
        super.setValues();
    }

    private void setAdapter() {
        rvMessages.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This fragment is passed as the adapter's click callback, so row taps arrive in callBack.
        adapter = new MessagesAdapter(type, this);
        rvMessages.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {

        super.setListeners();
    }

    @Override
    public void callBack(Object object, int position) {


        // -1 marks an open request. Any other value is a row position for deletion:
        // callBack(model, 4) asks to delete row 4.
        if (position == -1) {
            startMessageActivity(object);
        } else {
            ChannelModel channelModel = (ChannelModel) object;
            Channel channel = channelModel.getChannel();

            showDeleteDialog(channel, position);
        }

    }

    @Override
    public void callBack() {

    }

    private void showDeleteDialog(Channel channel, int position) {

        AlertUtils.showAlert(getActivity(), "Alert !", "Do you want to delete this chat ?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Only a channel whose creator equals the stored phone number can be deleted. The
                // dialog is dismissed in both cases.
                if (!channel.getCreatedBy().equals(PrefManager.getInstance().getUserInfo().getPhone())) {

                    Toast.makeText(getActivity(), "You are not the admin of this chat. You can not delete this chat.", Toast.LENGTH_LONG).show();

                } else {

                    deleteChannel(channel, position);
                }
                dialog.dismiss();

            }
        });

    }

    /**
     * On success the row is removed from the adapter's own list at the position captured when the
     * row was tapped, and then the removal is announced. On error the list is unchanged.
     */
    private void deleteChannel(Channel channel, final int position) {

        AlertHelper.getInstance().show(getActivity(), true);

        channel.destroy(new StatusListener() {
            @Override
            public void onSuccess() {
                AlertHelper.getInstance().hide();
                adapter.getChannelList().remove(position);

                adapter.notifyItemRemoved(position);

                Toast.makeText(getActivity(), "Chat successfully deleted.", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onError(ErrorInfo errorInfo) {

                AlertHelper.getInstance().hide();

                Toast.makeText(getActivity(), "Error in deleting chat.", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void startMessageActivity(final Object channels) {

        final ChannelModel channel = (ChannelModel) channels;


        // Channels not yet joined are ignored, so tapping them opens nothing.
        if (channel.getStatus() == Channel.ChannelStatus.JOINED) {

            // A zero delay still posts the work to the looper of the calling thread, so it runs
            // after the current message.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    channel.getChannel(new CallbackListener<Channel>() {
                        @Override
                        public void onSuccess(Channel channel) {
                            Intent chatIntent = new Intent(getActivity(), ChatActivity.class);


                            // The chat screen receives both the channel object and its SID, under
                            // separate keys.
                            chatIntent.putExtra("com.twilio.chat.Channel", channel);
                            chatIntent.putExtra("C_SID", channel.getSid());
                            startActivity(chatIntent);
                        }
                    });
                }
            }, 0);


        }
    }


    /**
     * The move is followed by a change so the row now at the target position also redraws. For
     * example, notifyChange(3, 0) moves row 3 to the top and refreshes it there.
     */
    public void notifyChange(int from, int to) {
        adapter.notifyItemMoved(from, to);
        adapter.notifyItemChanged(to);
    }

    private void getCallLogs() {
        // The API uses the "token" preference, not the "accessToken" chat token used by
        // HomeFragment.
        String accessToken = PrefManager.getInstance().getString("token");
        Apis.User.getCallLogs(getActivity(),
                true,
                accessToken,
                new VolleyCallBack.JSONResponse() {
                    @Override
                    public void onResponse(JSONObject result, String requestCode) {
                        try {
                            CallLogResponse response = JsonTranslator.getInstance().parse(result.toString(), CallLogResponse.class);
                            // Without call logs the chats are still listed.
                            if (response.isSuccess()) {
                                CachedData.CallLog.getInstance().setCallLogs(response.getData().getCalllogs());
                            }
                            setAdapter();
                        } catch (Exception e) {
                            // A response that fails to parse also builds the list, only without
                            // caching call logs.
                            setAdapter();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void isConnected(boolean connected, String show) {
                        if (!isAdded()) return;
                        // Retry issues the same request again. The snackbar stays until it is
                        // tapped. It is reported at once, maybe before this view is attached, so
                        // the snackbar goes to the activity's fragment container.
                        Utils.SnackBarMessage.showSnackBarInfinite(getActivity().findViewById(R.id.parentLayout), getString(R.string.no_internet), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getCallLogs();
                            }
                        });
                    }

                    @Override
                    public void onErrorMessage(String data) {
                        if (!isAdded()) return;
                        // The list adapter is not created on this path, and no retry is offered.
                        Utils.SnackBarMessage.showSnackBarLong(parentLayout, getString(R.string.something_went_wrong));
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, String data) {
                        if (!isAdded()) return;
                        // Retry sends the request again. Its response then builds the list.
                        Utils.SnackBarMessage.showSnackBarInfinite(parentLayout, getString(R.string.something_went_wrong), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getCallLogs();
                            }
                        });
                    }
                });


    }
}
