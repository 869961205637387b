/*
 * Shows one chat channel and lets the user send text, picked images or videos, and emoji images to
 * it. setValues looks the channel up by the "C_SID" extra, getCallLogs then refreshes the cached
 * call logs, and only after that does openMessageDetails register this screen as the channel's
 * listener and load the last 50 messages into messagesList for the RecyclerView. Sent messages are
 * not added locally; they come back through onMessageAdded, and each successful send also posts a
 * notification request to the backend. title and isGroup are set in openMessageDetails, and the
 * send, notification and call paths read them, so those paths depend on the channel having opened.
 * An interstitial ad is kept loaded and shown after a call screen returns RESULT_OK.
 */
package com.renvotec.raven.activities;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.renvotec.raven.R;
import com.renvotec.raven.activities.adapter.ChatAdapter;
import com.renvotec.raven.activities.adapter.EmojiAdapter;
import com.renvotec.raven.apis.Apis;
import com.renvotec.raven.app.AppController;
import com.renvotec.raven.cache.CachedData;
import com.renvotec.raven.calls.activity.VideoActivity;
import com.renvotec.raven.calls.dialog.MessageBottomDialog;
import com.renvotec.raven.chat.BasicChatClient;
import com.renvotec.raven.chat.MessageActivity;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.interfaces.ClickCallBack;
import com.renvotec.raven.interfaces.VolleyCallBack;
import com.renvotec.raven.managers.PrefManager;
import com.renvotec.raven.model.CallLogResponse;
import com.renvotec.raven.utils.AlertHelper;
import com.renvotec.raven.utils.AlertUtils;
import com.renvotec.raven.utils.JsonTranslator;
import com.renvotec.raven.utils.Utils;
import com.renvotec.raven.views.PlayGifView;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChannelListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Member;
import com.twilio.chat.Members;
import com.twilio.chat.Message;
import com.twilio.chat.Messages;
import com.twilio.chat.ProgressListener;
import com.twilio.chat.StatusListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity implements ChannelListener, View.OnClickListener,
        ClickCallBack, MessageBottomDialog.MessageDialogListener {
    private TextView tvTitle, tvSend, tvTyping;
    private ImageView ivCall;
    private ImageView ivBack, ivAddFile, ivAddEmoji, ivVideoCall;
    private EditText etMessage;
    private RecyclerView rvMessages;
    /**
     * The open channel. It is set in openMessageDetails, but onResume also overwrites it from an
     * intent extra, so it can be null at times.
     */
    private Channel channel;
    private ChatAdapter adapter;
    private String identity;
    /**
     * Messages shown on screen. getChatMessages clears and refills it, onMessageAdded and
     * addMessage append to it, and deleteMessage removes from it. The same list is passed to
     * ChatAdapter, and each change here is followed by a notify call on the adapter.
     */
    private ArrayList<MessageActivity.MessageItem> messagesList = new ArrayList<>();
    /**
     * Request code for the call screen. It has to differ from PICK_MEDIA_REQUEST (file chooser) and
     * CHANNEL_LEAVE_REQUEST_CODE (group details), because onActivityResult tells them apart only
     * by this number.
     */
    int REQUEST_CODE_CALL = 1001;
    /**
     * Last media URI chosen for sending, either from the file chooser or from an emoji's
     * FileProvider URI.
     */
    private Uri filePath;
    /**
     * Display name of the channel from Utils.getFriendlyName. It is used as the notification title
     * and is empty until openMessageDetails runs.
     */
    private String title;
    /**
     * True for group chats. It hides the call buttons and changes how getReceiver picks the
     * notification target.
     */
    private boolean isGroup;
    /**
     * Emoji bottom sheet. createDialog and dismissDialog use it as a show/hide toggle.
     */
    private BottomSheetDialog dialog;
    protected RelativeLayout parentLayout;
    private InterstitialAd mInterstitialAd;
    /**
     * Public and static, so they outlive this instance. isActive turns true only when onResume can
     * read a channel sid and turns false in onDestroy. channelId keeps the last sid set.
     */
    public static boolean isActive;
    public static String channelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        if (android.os.Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // initViews must run first, because setValues and setListeners use the view fields it
        // fills.
        initViews();
        setValues();
        setListeners();


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad as soon as one closes, so that a later call end finds one
                // ready.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    private void initViews() {
        ivCall = (ImageView) findViewById(R.id.ivCall);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvSend = (TextView) findViewById(R.id.tvSend);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTyping = (TextView) findViewById(R.id.tvTyping);
        etMessage = (EditText) findViewById(R.id.etMessage);
        ivAddFile = (ImageView) findViewById(R.id.ivAddFile);
        ivAddEmoji = (ImageView) findViewById(R.id.ivAddEmoji);
        rvMessages = (RecyclerView) findViewById(R.id.rvMessages);
        ivVideoCall = (ImageView) findViewById(R.id.ivVideoCall);
        parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
    }

    /**
     * The progress shown here is hidden in getChatMessages once the messages arrive. The channel is
     * looked up by the "C_SID" extra, and the call logs are loaded before the channel opens.
     */
    private void setValues() {
        // The return value is ignored here. This call only raises the permission prompt when the
        // screen opens.
        requestStoragePermission();
        if (getIntent() != null) {
            AlertHelper.getInstance().show(ChatActivity.this, true);
            BasicChatClient basicChatClient = AppController.get().getBasicClient();
            // Own identity. It is used to build each MessageItem and to skip the user when picking
            // the call receiver.
            identity = basicChatClient.getChatClient().getMyIdentity();

            basicChatClient.getChatClient().getChannels().getChannel(getIntent().getStringExtra("C_SID"), new CallbackListener<Channel>() {
                @Override
                public void onSuccess(Channel foundChannel) {
                    // Call logs are refreshed before the channel's messages load.
                    getCallLogs(foundChannel);
                }
            });
        }
    }

    /**
     * Sets channel and adds this activity as its listener, which is what makes onMessageAdded,
     * onMessageDeleted and the typing callbacks fire.
     */
    private void openMessageDetails(Channel foundChannel) {
        channel = foundChannel;
        channel.addListener(this);
        // Sets the activity title with a "PUB " or "PRIV " prefix. The visible header is tvTitle,
        // which is set further down.
        setTitle((channel.getType() == Channel.ChannelType.PUBLIC ? "PUB " : "PRIV ") + channel.getFriendlyName());

        getChatMessages(channel);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // Only channels whose name carries this marker open the group details screen
        if (channel.getFriendlyName().contains(Constants.GROUP_CHAT)) {
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startGroupDetailsActivity();
                }
            });
        }

        isGroupActivity();
        title = Utils.getFriendlyName(channel.getFriendlyName());
        tvTitle.setText(title);
        // Attached only once the channel exists, because the watcher calls channel.typing().
        setupInput();
    }

    /**
     * The channel opens only after the call-log request returns. If the response parses but does
     * not report success, the server answers with an error message, or parsing throws, the channel
     * still opens with the call logs cached before. On network errors, the progress is hidden so
     * the retry snackbar can be reached; it repeats the whole fetch with the same channel.
     */
    private void getCallLogs(Channel foundChannel) {
        Apis.User.getCallLogs(this, true, PrefManager.getInstance().getString("token"),
                new VolleyCallBack.JSONResponse() {
                    @Override
                    public void onResponse(JSONObject response, String message) {
                        try {
                            CallLogResponse callLogResponse = JsonTranslator.getInstance()
                                    .parse(response.toString(), CallLogResponse.class);
                            // The cache is replaced only on success, so a failed parse or response
                            // leaves the earlier call logs in place.
                            if (callLogResponse.isSuccess()) {
                                CachedData.CallLog.getInstance().setCallLogs(callLogResponse
                                        .getData().getCalllogs());
                            }
                            openMessageDetails(foundChannel);
                        } catch (Exception e) {
                            openMessageDetails(foundChannel);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorMessage(String message) {
                        Utils.SnackBarMessage.showSnackBarLong(parentLayout, getString(R.string.something_went_wrong));
                        openMessageDetails(foundChannel);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, String message) {
                        AlertHelper.getInstance().hide();
                        Utils.SnackBarMessage.showSnackBarInfinite(parentLayout, getString(R.string.something_went_wrong),
                                getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Retry calls getCallLogs again with the same channel
                                        // object. The progress indicator is not shown again here.
                                        getCallLogs(foundChannel);
                                    }
                                });
                    }

                    @Override
                    public void isConnected(boolean isConnected, String message) {
                        AlertHelper.getInstance().hide();
                        Utils.SnackBarMessage.showSnackBarInfinite(parentLayout, getString(R.string.no_internet),
                                getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getCallLogs(foundChannel);
                                    }
                                });
                    }
                });
    }

    /**
     * Sends the group sid, the creator's identity and the Channel parcelable. A RESULT_OK from
     * that screen closes this chat in onActivityResult.
     */
    private void startGroupDetailsActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("group_sid", channel.getSid());
        bundle.putString("author_identity", channel.getCreatedBy());
        bundle.putParcelable("com.twilio.chat.Channel", channel);

        Intent intetnt = new Intent(ChatActivity.this, GroupDetailActivity.class);
        intetnt.putExtras(bundle);
        startActivityForResult(intetnt, Constants.REQUEST_CODES.CHANNEL_LEAVE_REQUEST_CODE);
    }

    /**
     * Every edit reports typing, and that includes the setText("") in sendMessage, which also
     * fires afterTextChanged.
     */
    private void setupInput() {
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // channel can be null here, because onResume reassigns it from an intent extra
                // that may be absent.
                if (channel != null) {
                    channel.typing();
                }
            }
        });
    }

    /**
     * Marks the screen as a group and hides both call buttons. This happens if the "is_group" extra
     * is true or if Utils.isGroup accepts the channel name. It only ever
     * sets isGroup to true, so calling it twice has no extra effect.
     */
    private void isGroupActivity() {
        try {
            if (getIntent().getBooleanExtra("is_group", false)) {
                isGroup = true;
                ivCall.setVisibility(View.GONE);
                ivVideoCall.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Utils.isGroup(channel.getFriendlyName())) {
            isGroup = true;
            ivCall.setVisibility(View.GONE);
            ivVideoCall.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the whole list with the latest 50 messages and then builds a new adapter through
     * setAdapter. onMessageDeleted reruns it to refresh the screen.
     */
    private void getChatMessages(Channel channel) {
        isGroupActivity();
        Messages messages = channel.getMessages();
        if (messages != null) {
            messages.getLastMessages(50, new CallbackListener<List<Message>>() {
                @Override
                public void onSuccess(List<Message> messages) {
                    messagesList.clear();
                    Members members = channel.getMembers();

                    // With zero messages the list stays empty, but the progress is still hidden
                    // and an empty adapter is set.
                    if (messages.size() > 0) {
                        for (int index = 0; index < messages.size(); index++) {
                            // Each item is built from the message, the channel members and the
                            // user's identity, then dated. A copy made with the MessageItem copy
                            // constructor is what joins the list.
                            MessageActivity.MessageItem item = new MessageActivity.MessageItem(messages.get(index), members, identity);
                            item.setCreatedDate(messages.get(index).getDateCreatedAsDate());
                            messagesList.add(new MessageActivity.MessageItem(item));
                        }
                    }
                    AlertHelper.getInstance().hide();
                    setAdapter(messagesList);
                }
            });
            // Marks every message in the channel as consumed (read). The count it returns is
            // ignored.
            messages.setAllMessagesConsumedWithResult(new CallbackListener<Long>() {
                @Override
                public void onSuccess(Long aLong) {
                }
            });
        }
    }

    private void setListeners() {
        tvSend.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivCall.setOnClickListener(this);
        ivAddFile.setOnClickListener(this);
        ivAddEmoji.setOnClickListener(this);
        ivVideoCall.setOnClickListener(this);
        // Keeps the newest message in view when the list's layout changes, for example on a
        // resize, but only while the input box has focus.
        rvMessages.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (etMessage.isFocused()) {
                    rvMessages.scrollToPosition(messagesList.size() - 1);
                }
            }
        });
    }

    /**
     * Creates a fresh layout manager and adapter on each call, so any earlier adapter is
     * discarded. It scrolls only when the list is non-empty, because size() - 1 would be -1.
     */
    void setAdapter(ArrayList<MessageActivity.MessageItem> messagesList) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        adapter = new ChatAdapter(this, messagesList);
        rvMessages.setLayoutManager(layoutManager);
        rvMessages.setAdapter(adapter);
        if (messagesList.size() > 0) {
            rvMessages.scrollToPosition(messagesList.size() - 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (intent != null) {
            // getParcelableExtra returns null when the intent has no such extra. The getSid call
            // below then throws, the catch logs it, and isActive keeps its previous value.
            channel = intent.getParcelableExtra("com.twilio.chat.Channel");
        }
        try {
            channelId = channel.getSid();
            isActive = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing the listener stops channel events from reaching a destroyed activity. channelId is
     * left as it is.
     */
    @Override
    protected void onDestroy() {
        isActive = false;
        if (channel != null) {
            channel.removeListener(this);
        }
        super.onDestroy();
    }

    /**
     * sendMessage and sendMedia never add to messagesList, so the list grows only here and in
     * getChatMessages. As in the initial load, the item is built with the user's identity. Until
     * the first load sets the adapter, the item only joins the list, which that load refills.
     */
    @Override
    public void onMessageAdded(Message message) {
        messagesList.add(new MessageActivity.MessageItem(message, channel.getMembers(), identity));
        if (adapter != null) {
            adapter.notifyItemInserted(messagesList.size() - 1);
        }
        rvMessages.scrollToPosition(messagesList.size() - 1);
    }

    @Override
    public void onMessageUpdated(Message message, Message.UpdateReason updateReason) {
    }

    /**
     * Reloads the messages only when someone else deleted one. The current user's own deletions are
     * already removed locally in deleteMessage.
     */
    @Override
    public void onMessageDeleted(Message message) {
        if (!PrefManager.getInstance().getUserInfo().getPhone().equals(message.getAuthor())) {
            getChatMessages(channel);
        }
    }

    @Override
    public void onMemberAdded(Member member) {
    }

    @Override
    public void onMemberUpdated(Member member, Member.UpdateReason updateReason) {
    }

    @Override
    public void onMemberDeleted(Member member) {
    }

    @Override
    public void onTypingStarted(Channel channel, Member member) {
        // Any member's typing sets the same text, and the first end event clears it, whatever
        // other members are doing.
        tvTyping.setText("Typing...");
    }

    @Override
    public void onTypingEnded(Channel channel, Member member) {
        tvTyping.setText("");
    }

    @Override
    public void onSynchronizationChanged(Channel channel) {
    }

    /**
     * Chooses the action by comparing the clicked view with the stored view fields.
     */
    @Override
    public void onClick(View v) {

        if (v == ivBack) {
            onBackPressed();
        } else if (v == tvSend) {
            sendMessage();
        } else if (v == ivAddFile) {
            // The chooser opens only if the permission is already granted. Otherwise this tap only
            // starts the request.
            if (requestStoragePermission()) {
                showFileChooser();
            }
        } else if (v == ivAddEmoji) {
            createDialog();
        } else if (v == ivCall) {
            // AUDIO_CALL and VIDEO_CALL go into the "call_type" extra, not into a request code. The
            // result always comes back under REQUEST_CODE_CALL.
            makeCall(Constants.AUDIO_CALL);
        } else if (v == ivVideoCall) {
            makeCall(Constants.VIDEO_CALL);
        }
    }

    /**
     * The receiver is the first member in getMembersList whose identity differs from the user's.
     * For example, members [own id, "555"] give "555", and a channel with only the user gives "".
     * The call screen's result returns under REQUEST_CODE_CALL.
     */
    private void makeCall(int callType) {
        Bundle bundle = new Bundle();
        bundle.putInt("call_type", callType);
        bundle.putString("call_name", Utils.getFriendlyName(channel.getFriendlyName()));
        String receiverNumber = "";
        for (Member member1 : channel.getMembers().getMembersList()) {
            if (!member1.getIdentity().equals(identity)) {
                receiverNumber = member1.getIdentity();
                break;
            }
        }

        bundle.putString("call_source", identity);
        bundle.putString("receiver_number", receiverNumber);
        bundle.putString("call_connect_type", "make_call");
        Intent intent = new Intent(ChatActivity.this, VideoActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_CALL);
    }

    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture or Video "), Constants.REQUEST_CODES.PICK_MEDIA_REQUEST);
    }

    /**
     * PICK_MEDIA_REQUEST is the file chooser: the picked content URI is turned into a file path and
     * sent as media. CHANNEL_LEAVE_REQUEST_CODE is group details: a RESULT_OK from there closes
     * this chat. The call check is a separate if, so it runs in addition to these.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("ChatActivity", "onActivityResult" + requestCode + "-" + resultCode);

        // The ad is shown only when the call screen finishes with RESULT_OK. If it has not loaded
        // yet, nothing is shown and a debug line is logged.
        if (requestCode == REQUEST_CODE_CALL && resultCode == RESULT_OK) {
            showFullScreenAd();
        }

        if (requestCode == Constants.REQUEST_CODES.PICK_MEDIA_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            filePath = data.getData();
            sendMedia(getPath(filePath), filePath);
        } else if (requestCode == Constants.REQUEST_CODES.CHANNEL_LEAVE_REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }

    private void showFullScreenAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    /**
     * Builds a cancelable dialog with an animated image from R.drawable.raveb_ads and a close icon
     * that dismisses it.
     */
    private void showAdsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.alert_ads, null);
        PlayGifView viewGif = (PlayGifView) dialogView.findViewById(R.id.viewGif);
        viewGif.setImageResource(R.drawable.raveb_ads);
        ImageView ivClose = (ImageView) dialogView.findViewById(R.id.ivClose);
        builder.setView(dialogView);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Turns a picked content URI into a MediaStore file path. The first column of the first row is
     * taken as the document id, and everything up to its last ':' is dropped. For example,
     * "image:42" gives "42" and "42" stays "42". That id is then looked up in the video or image
     * table, depending on the MIME type (the image table when there is none). If a query returns
     * no row, the URI string itself is returned.
     */
    public String getPath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            return uri + "";
        }
        String docID = cursor.getString(0);
        String id = docID.substring(docID.lastIndexOf(":") + 1);
        cursor.close();

        // String.valueOf turns a null MIME type into "null", so contains() does not throw, and the
        // image branch is taken.
        if (String.valueOf(getMimeType(uri)).contains("video/")) {
            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Video.Media._ID + " = ? ", new String[]{id}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return uri + "";
            }
            // Reads the DATA column, which holds the file system path that sendMedia opens as a
            // file.
            int idx_ = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            String data_ = cursor.getString(idx_);
            cursor.close();
            return data_;
        } else {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Images.Media._ID + " = ? ", new String[]{id}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return uri + "";
            }
            int idx_ = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String data_ = cursor.getString(idx_);
            cursor.close();
            return data_;
        }
    }

    /**
     * ContentResolver.getType returns null when the provider reports no type. getPath and
     * sendMedia both receive that value.
     */
    public String getMimeType(Uri uri) {
        return getContentResolver().getType(uri);
    }

    /**
     * An empty body does nothing. The field is cleared before the send completes, and the sent
     * message reaches the list only through onMessageAdded.
     */
    private void sendMessage() {
        final String body = etMessage.getText().toString();
        if (!body.isEmpty()) {
            etMessage.setText("");
            channel.getMessages().sendMessage(Message.options().withBody(body), new CallbackListener<Message>() {
                @Override
                public void onSuccess(Message message) {
                    // Picks the notification text: the fixed "Media file " for media, otherwise
                    // the message body.
                    if (message.hasMedia()) {
                        sendMessageNotification("Media file ", message.getAuthor(), "Media");
                    } else {
                        sendMessageNotification(message.getMessageBody(), message.getAuthor(), "Text");
                    }
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    Toast.makeText(ChatActivity.this, "Unable to send message .", Toast.LENGTH_SHORT).show();
                    // On failure the text has already been cleared from the input and is not
                    // restored.
                    super.onError(errorInfo);
                }
            });
        }
    }

    /**
     * Sends a push request to the backend with the channel title, the body, the user's phone as
     * source, the receiver from getReceiver, the channel sid, the type ("Text" or "Media") and
     * isGroup. Every callback is empty, so the result of the request is ignored.
     */
    private void sendMessageNotification(String body, String senderId, String msgType) {
        String token = PrefManager.getInstance().getString("token");
        final String sourceNumber = PrefManager.getInstance().getUserInfo().getPhone();
        Apis.User.sendMessageNotification(this, false, token, title, body, sourceNumber,
                getReceiver(senderId), channel.getSid(), msgType, isGroup,
                new VolleyCallBack.JSONResponse() {
                    @Override
                    public void onResponse(JSONObject response, String message) {

                    }

                    @Override
                    public void onErrorMessage(String message) {

                    }

                    @Override
                    public void onErrorResponse(VolleyError error, String message) {

                    }

                    @Override
                    public void isConnected(boolean isConnected, String message) {

                    }
                });
    }

    /**
     * In a group, the channel's friendly name is the receiver. Otherwise the loop runs to the end,
     * so the last member whose identity differs from senderId wins. For example, members [A, B]
     * with sender A give B. With no other member the result is "".
     */
    private String getReceiver(String senderId) {
        String receiverId = "";
        if (isGroup) {
            receiverId = Utils.getFriendlyName(channel.getFriendlyName());
        } else {
            for (Member member : channel.getMembers().getMembersList()) {
                if (!senderId.equals(member.getIdentity())) {
                    receiverId = member.getIdentity();
                }
            }
        }
        return receiverId;
    }

    /**
     * Appends an item built from a plain string. The size check always passes after an add, and
     * adapter must already be set or notifyItemInserted throws.
     */
    private void addMessage(String msg) {
        messagesList.add(new MessageActivity.MessageItem(msg, channel.getMembers(), identity));
        if (messagesList.size() > 0) {
            adapter.notifyItemInserted(messagesList.size() - 1);
        }
        rvMessages.scrollToPosition(messagesList.size() - 1);
    }

    /**
     * path gives the file name and the stream, and uri gives the MIME type. The emoji path passes
     * a saved file with its FileProvider URI. The progress shown here is hidden on success, on
     * send error, or when the file cannot be opened.
     */
    private void sendMedia(String path, Uri uri) {
        try {
            final String fileName = new File(path).getName();
            AlertHelper.getInstance().show(ChatActivity.this, true);
            final FileInputStream fileInputStream = new FileInputStream(path);

            channel.getMessages()
                    .sendMessage(Message.options().withMedia(fileInputStream, getMimeType(uri))
                                    .withMediaFileName(fileName)
                                    .withMediaProgressListener(new ProgressListener() {
                                        @Override
                                        public void onStarted() {
                                            Log.e("ChatActivity", "onStarted");
                                        }

                                        @Override
                                        public void onProgress(long l) {
                                            Log.e("ChatActivity", "onProgress" + l);
                                        }

                                        @Override
                                        public void onCompleted(String s) {
                                            Log.e("ChatActivity", "onCompleted");
                                        }
                                    }),
                            new CallbackListener<Message>() {
                                @Override
                                public void onSuccess(Message message) {
                                    sendMessageNotification("Media file ", message.getAuthor(), "Media");
                                    AlertHelper.getInstance().hide();
                                }

                                @Override
                                public void onError(ErrorInfo errorInfo) {
                                    Toast.makeText(ChatActivity.this, "Unable to send message .", Toast.LENGTH_SHORT).show();
                                    AlertHelper.getInstance().hide();
                                }
                            });
        } catch (FileNotFoundException e) {
            Toast.makeText(ChatActivity.this, "Unable to send message .", Toast.LENGTH_SHORT).show();
            AlertHelper.getInstance().hide();
            e.printStackTrace();
        }
    }

    /**
     * A position of -1 means a media tap. A URI containing ".mp4" opens the video player and
     * anything else opens the image viewer, and the URI's path goes in the "path" extra. Any other
     * position opens the message options sheet with the model and position.
     */
    @Override
    public void callBack(Object model, int position) {
        MessageActivity.MessageItem item = (MessageActivity.MessageItem) model;
        if (position == -1) {
            Intent intent;
            if (item.getMediaUri().toString().contains(".mp4")) {
                intent = new Intent(this, VideoPlayActivity.class);
            } else {
                intent = new Intent(this, ImageViewActivity.class);
            }
            intent.putExtra("path", item.getMediaUri().getPath());
            startActivity(intent);
        } else {
            MessageBottomDialog messageBottomDialog = new MessageBottomDialog();
            messageBottomDialog.model = model;
            messageBottomDialog.position = position;
            messageBottomDialog.show(getSupportFragmentManager(), "messageBottomDialog");
        }
    }

    /**
     * Shows the message body in an options alert. Choosing an option leads to the delete
     * confirmation.
     */
    private void showMessageOpions(final Message message, final int position) {
        AlertUtils.showOptionsAlert(ChatActivity.this, "", "Please select one of the following options.",
                message.getMessageBody(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDeleteMessageAlert(message, position);
                    }
                });
    }

    /**
     * Deletion happens only after the user confirms in this alert.
     */
    private void showDeleteMessageAlert(final Message message, final int position) {
        AlertUtils.showAlert(ChatActivity.this, "Alert !", "Do you want to delete this message ?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteMessage(message, position);
                    }
                });
    }

    /**
     * The item is removed locally only after the server confirms. position must still be the
     * message's index in messagesList at that moment. Progress uses its own AlertHelper instance,
     * which both paths dismiss.
     */
    private void deleteMessage(Message message, final int position) {
        final AlertHelper dialog = new AlertHelper(ChatActivity.this, true);
        channel.getMessages().removeMessage(message, new StatusListener() {
            @Override
            public void onSuccess() {
                dialog.dismissProgress();
                // The index removed is the one captured when the delete was requested. If the list
                // changed since then, a different item is removed.
                messagesList.remove(position);
                adapter.notifyItemRemoved(position);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                dialog.dismissProgress();
                super.onError(errorInfo);
            }
        });
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts request
     * STORAGE_PERMISSION_CODE, after a toast explaining why when a rationale should be shown, so
     * the file chooser opens only on a later tap after the grant.
     */
    private boolean requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            return true;
        } else if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Storage permission is needed to send files", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.REQUEST_CODES.STORAGE_PERMISSION_CODE);
            return false;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.REQUEST_CODES.STORAGE_PERMISSION_CODE);
            return false;
        }
    }

    /**
     * Only answers request STORAGE_PERMISSION_CODE. An empty grantResults, which happens when the
     * request is cancelled, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == Constants.REQUEST_CODES.STORAGE_PERMISSION_CODE){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this, "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true when it closed a showing sheet, so that callers can treat the tap as a "close"
     * action.
     */
    private boolean dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Kept as a field so the click listener created with it can call saveImage on the same
     * adapter.
     */
    EmojiAdapter emojiAdapter;

    private void createDialog() {
        // A second tap on the emoji button while the sheet is open only closes it.
        if (dismissDialog()) {
            return;
        }
        emojiAdapter = new EmojiAdapter(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item view's tag holds the emoji's index, which saveImage turns into a saved
                // file path.
                int index = (int) v.getTag();
                dismissDialog();
                String imagePath = emojiAdapter.saveImage(index);
                // The authority is the package name plus ".provider". FileProvider throws if no
                // provider with that authority covers the file.
                filePath = FileProvider.getUriForFile(ChatActivity.this,
                        getApplicationContext().getPackageName() + ".provider",
                        new File(imagePath));
                Log.e("ChatActivity", "URI=" + filePath);
                sendMedia(imagePath, filePath);
            }
        });

        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.bottom_sheet_emoji, null);
        RecyclerView recyclerView = (RecyclerView) bottomSheetLayout.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Lays out the emojis in a vertical grid with three columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(emojiAdapter);
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(bottomSheetLayout);
        dialog.show();
    }

    /**
     * Handles the actions from the message options sheet. Delete is allowed only when the user's
     * phone equals the author, and that author comes from the Message, or from getCurrentUser when
     * the item has no Message. Copy puts the message body on the clipboard as plain text.
     */
    @Override
    public void callBack(String action, Object model, int position) {
        MessageActivity.MessageItem item = (MessageActivity.MessageItem) model;
        if (action == "btnDelete") {
            String currentUser = PrefManager.getInstance().getUserInfo().getPhone();
            String author = item.getMessage() == null ? item.getCurrentUser() : item.getMessage().getAuthor();
            if(currentUser.equals(author)) {
                showDeleteMessageAlert(item.getMessage(), position);
            }else {
                Toast.makeText(this, "You do not have the permission to delete this message", Toast.LENGTH_SHORT).show();
            }
        } else if (action == "btnCopy") {
            String copyText = item.getMessage().getMessageBody();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copytext", copyText);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "Copied", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void callBack() {

    }
}
