/*
 * Turns a list of chat message items into sender or receiver rows. The constructor adds call-log
 * rows from the cached call log and sorts them in by creation date. onBindViewHolder then fills
 * either a call row or a message row. A media message is looked up by its sid in a Raven directory
 * on external storage, fetched there through downloadMedia when missing, and shown by setMedia.
 * The translate label of a text row opens a LanguagesBottomSheet that is given this adapter and
 * the holder, and translate writes the result into that holder's text view. Taps and long presses
 * go to the weakly held ChatActivity's callBack.
 */
package com.renvotec.raven.activities.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;
import com.google.cloud.translate.Translation;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.renvotec.raven.LanguagesBottomSheet;
import com.renvotec.raven.R;
import com.renvotec.raven.activities.ChatActivity;
import com.renvotec.raven.cache.CachedData;
import com.renvotec.raven.chat.MessageActivity;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.fragments.ProfileDialogFragment;
import com.renvotec.raven.managers.PrefManager;
import com.renvotec.raven.model.CallLogResponse;
import com.renvotec.raven.utils.Utils;
import com.squareup.picasso.Picasso;
import com.twilio.chat.Channel;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Member;
import com.twilio.chat.Members;
import com.twilio.chat.Message;
import com.twilio.chat.ProgressListener;
import com.twilio.chat.StatusListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Shows chat messages and, for channels whose friendly name lacks GROUP_CHAT, the members' missed
 * and incoming calls merged in as extra rows. Rows whose author matches the logged-in user's phone
 * use the sender layout; all others use the receiver layout.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.Holder> {
    /**
     * View type values returned by getItemViewType and tested in onCreateViewHolder; any value
     * other than SENDER inflates the receiver layout.
     */
    private static final int SENDER = 0;
    private static final int RECEIVER = 1;
    /**
     * The constructor replaces this with the caller's own list object, so the call rows it adds
     * and its sort also change the caller's list.
     */
    private ArrayList<MessageActivity.MessageItem> messagesList = new ArrayList<>();
    /**
     * Held weakly, so the adapter by itself does not keep the activity reachable. It is used for
     * item click callbacks and for the fragment manager of the profile dialog.
     */
    private WeakReference<ChatActivity> clickCallBack;
    /**
     * Set only for channels whose friendly name lacks GROUP_CHAT; otherwise it stays null.
     */
    private List<Member> chatMembers;
    /**
     * Replaced in the constructor by the cached call log list, and only when call rows are built.
     */
    private List<CallLogResponse.DataBeans.CallLogs> callLogs = new ArrayList<>();
    /**
     * Member identities, compared by exact string equality against each call log number.
     */
    private ArrayList<String> membersNumber = new ArrayList<>();
    /**
     * Captured in onCreateViewHolder and used by getContactName during binding, so it is null
     * until the first holder has been created.
     */
    Context context;



    /**
     * An empty list skips all call-row work, including the sort. Otherwise the channel comes from
     * the first item, so that item must carry a message.
     */
    public ChatAdapter(ChatActivity clickCallBack, ArrayList<MessageActivity.MessageItem> messagesList) {
        this.clickCallBack = new WeakReference<>(clickCallBack);
        this.messagesList = messagesList;
        if(messagesList.size() > 0){
            Channel channel = messagesList.get(0).getMessage().getChannel();
            if (!channel.getFriendlyName().contains(Constants.GROUP_CHAT)) {
                Members members  = channel.getMembers();
                chatMembers = members.getMembersList();
                // Collects the member identities once, so each call log entry needs only one
                // contains check.
                for(int i=0;i<chatMembers.size();i++){
                    membersNumber.add(chatMembers.get(i).getIdentity());
                }
                callLogs = CachedData.CallLog.getInstance().getCallLogs();
                for(int i=0;i<callLogs.size();i++){
                    CallLogResponse.DataBeans.CallLogs callLog = callLogs.get(i);
                    String number = callLog.getNumber();
                    String type = callLog.getType();
                    // A blank type counts as missed, so an entry with type "" and a member's
                    // number becomes a missed-call row.
                    if(type.compareTo("") == 0){
                        type = "missed";
                    }
                    // An entry is used only when its number equals a member identity exactly, so a
                    // number written in any other form is skipped.
                    if(membersNumber.contains(number)){
                        // Only missed and incoming entries become rows; any other type, such as
                        // outgoing, is dropped.
                        if(type.compareTo("missed") == 0 || type.compareTo("incoming") == 0){
                            MessageActivity.MessageItem msItem = new MessageActivity.MessageItem(members,number, true,type);
                            // Call log dates are read as UTC text in the pattern year-month-day, a
                            // space, then 24-hour time with seconds.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            try {
                                msItem.setCreatedDate(sdf.parse(callLog.getDate()));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            this.messagesList.add(msItem);
                        }
                    }
                }

                // Sorts ascending by created date, so call rows fall between messages in time
                // order. Collections.sort is stable, so items with equal dates keep their current
                // order, with messages before call rows.
                Collections.sort(this.messagesList, new Comparator<MessageActivity.MessageItem>() {
                    @Override
                    public int compare(MessageActivity.MessageItem o1, MessageActivity.MessageItem o2) {
                        SimpleDateFormat f = new SimpleDateFormat("M/dd/yy' 'HH:mm' 'aa");
                        return o1.getCreatedDate().compareTo(o2.getCreatedDate());
                    }
                });
            }
        }
    }


    /**
     * Both holder types fill the same Holder fields through setValues; only the inflated layout
     * differs.
     */
    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Holder holder;
        if (viewType == SENDER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_sender_item_layout, parent, false);
            holder = new SenderHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_receiver_item_layout, parent, false);
            holder = new ReceiverHolder(view);
        }
        context = parent.getContext();
        return holder;
    }

    /**
     * Holders are recycled between message rows and call rows, so each branch sets the visibility
     * of every view it depends on instead of relying on the layout's defaults.
     */
    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {
        if(!messagesList.get(position).getIsCallLog()){
            // A recycled holder may have shown a call row, which hid these views and showed a call
            // layout, so this branch restores them.
            holder.tvDate.setVisibility(View.VISIBLE);
            holder.ivProfile.setVisibility(View.VISIBLE);
            // findViewById returns null for an id that the inflated layout lacks, so the views
            // found only in some layouts are null-checked.
            if (holder.rlContainer != null) {
                holder.rlContainer.setVisibility(View.VISIBLE);
            }
            if(holder.layoutReceived != null) {
                holder.layoutReceived.setVisibility(View.GONE);
            }
            if (holder.layoutMissed != null) {
                holder.layoutMissed.setVisibility(View.GONE);
            }
            // A null message means the item carries its own author, text and date, read through
            // getCurrentUser, getUserMessage and getCreatedDate.
            Message message = messagesList.get(position).getMessage();
            showProfileImage(holder.ivProfile, message == null ? messagesList.get(position).getCurrentUser() : message.getAuthor());
            if (holder.tvSender != null) {
                // A sender name is shown only for group channels, as the contact's display name or
                // else the raw author identity.
                if(message != null && Utils.isGroup(message.getChannel().getFriendlyName())) {
                    holder.tvSender.setText(getContactName(message.getAuthor(),context));
                }
                else{
                    holder.tvSender.setVisibility(View.GONE);
                }
            }
            // Media rows hide the text block and show the media block; the download progress bar
            // is shown until setMedia or the download callbacks hide it.
            if (message != null && message.hasMedia()) {
                holder.llMessage.setVisibility(View.GONE);
                holder.llMedia.setVisibility(View.VISIBLE);
                try {
                    showProfileImage(holder.ivMediaProfile, message == null ? messagesList.get(position).getCurrentUser() : message.getAuthor());
                    Message.Media media = message.getMedia();
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // The cache file name comes from the message sid: "image_<sid>.jpeg" for image
                    // MIME types and "video_<sid>.mp4" for everything else. The same name is found
                    // again on later binds.
                    String fileName = "video_" + message.getSid() + ".mp4";
                    if (isMediaTypeImage(media)) {
                        fileName = "image_" + message.getSid() + ".jpeg";
                    }
                    File file = new File(getFilePath(), fileName);
                    // A finished download exists under this name only after its rename, so a hit
                    // here is a complete file and is shown without a network call.
                    if (file.exists()) {
                        messagesList.get(position).setMediaUri(Uri.fromFile(file));
                        setMedia(holder, messagesList.get(position), isMediaTypeImage(media));
                    } else {
                        downloadMedia(media, file, holder, messagesList.get(position), isMediaTypeImage(media));
                    }
                    holder.tvMediaDate.setText(((message == null) ? Utils.getFormattedDate(messagesList.get(position).getCreatedDate()) : getLocalDate(message.getDateCreatedAsDate())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showProfileImage(holder.ivProfile, message == null ? messagesList.get(position).getCurrentUser() : message.getAuthor());
                holder.llMessage.setVisibility(View.VISIBLE);
                holder.llMedia.setVisibility(View.GONE);
                holder.tvMessage.setText(message == null ? messagesList.get(position).getUserMessage() : message.getMessageBody());
                holder.tvDate.setText(((message == null) ? Utils.getFormattedDate(messagesList.get(position).getCreatedDate()) : getLocalDate(message.getDateCreatedAsDate())));
                // Only the text shown in this row is passed on, together with this holder and
                // adapter, so a chosen language can be sent back to translate for this same row.
                holder.tvTranslate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LanguagesBottomSheet languagesBottomSheet = new LanguagesBottomSheet(v.getContext(), message == null ? messagesList.get(position).getUserMessage() : message.getMessageBody(), holder, ChatAdapter.this);
                        languagesBottomSheet.show();
                    }
                });
            }
        }
        else{
            // Call rows hide the message date and avatar and show exactly one of the two call
            // layouts.
            holder.tvDate.setVisibility(View.GONE);
            holder.ivProfile.setVisibility(View.GONE);
            // Only the two call types that the constructor adds are handled here.
            if(messagesList.get(position).getCallType().compareTo("missed") == 0) {
                holder.rlContainer.setVisibility(View.GONE);
                holder.layoutReceived.setVisibility(View.GONE);
                holder.layoutMissed.setVisibility(View.VISIBLE);
                // The call time is formatted by getLocalDate, just like a message date.
                holder.tvMissedCall.setText("Missed a Call at "+getLocalDate(messagesList.get(position).getCreatedDate()));
            }else if(messagesList.get(position).getCallType().compareTo("incoming") == 0){
                holder.rlContainer.setVisibility(View.GONE);
                holder.layoutReceived.setVisibility(View.VISIBLE);
                holder.layoutMissed.setVisibility(View.GONE);
                holder.tvReceivedCall.setText("Incoming Call at "+getLocalDate(messagesList.get(position).getCreatedDate()));
            }
        }


    }

    /**
     * Looks the number up through the contacts phone-lookup filter URI and reads the display name
     * of the first match. The cursor is closed when present. With no match, or a null cursor, it
     * returns the number itself.
     */
    public String getContactName(String phoneNumber, Context context)
    {
        Uri uri=Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        String contactName="";
        Cursor cursor = context.getContentResolver().query(uri,projection,null,null,null);
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                contactName = cursor.getString(0);
            }
            cursor.close();
        }
        return contactName != "" ? contactName : phoneNumber;
    }

    /**
     * The later setTimeZone call replaces the earlier one, so the date is formatted in the
     * device's default zone with the default locale's pattern.
     */
    private String getLocalDate(Date date) {
        SimpleDateFormat networkSdf = new SimpleDateFormat();
        networkSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        networkSdf.setTimeZone(TimeZone.getDefault());
        return networkSdf.format(date);
    }

    /**
     * Streams the media into a ".part" file of its own that becomes the cache file only on success,
     * so a failed or unfinished download is never taken as cached. On success the item gets the file
     * URI, and the holder is filled from it if it still shows this item.
     */
    private void downloadMedia(Message.Media media, final File file, final ChatAdapter.Holder holder, final MessageActivity.MessageItem messageItem, final boolean isImage) {
        try {
            // The temporary file is created in the same directory as the target, with the target's
            // name as its prefix and ".part" as its suffix. Because of this, the rename on success
            // stays within one directory, and concurrent downloads never share a partial file.
            final File part = File.createTempFile(file.getName(), ".part", file.getParentFile());
            final FileOutputStream out = new FileOutputStream(part);


            // The SDK writes the media bytes into out and reports the result through the status
            // listener and the progress listener.
            media.download(out, new StatusListener() {
                @Override
                public void onSuccess() {
                    // The rename gives the download the name that onBindViewHolder checks with
                    // exists().
                    part.renameTo(file);
                    messageItem.setMediaUri(Uri.fromFile(file));
                    // The holder may have been recycled for another row while downloading, so it
                    // is filled only if its adapter position still equals this item's index in the
                    // list.
                    if (holder.getAdapterPosition() == messagesList.indexOf(messageItem)) {
                        setMedia(holder, messageItem, isImage);
                    }
                    try {
                        // The stream is closed after the rename and display, and a close failure
                        // is only logged.
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    super.onError(errorInfo);
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The partial file is removed, so the next bind finds no cache file and
                    // downloads again.
                    part.delete();
                }
            }, new ProgressListener() {
                @Override
                public void onStarted() {
                }

                @Override
                public void onProgress(long progress) {
                    // Each progress value is passed unchanged to the circular bar with a 2000 ms
                    // animation.
                    holder.progressBar.setProgressWithAnimation(progress, 2000);
                }

                @Override
                public void onCompleted(String mediaSid) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Images are loaded by Picasso and fitted into ivImage. Videos show the play icon and a mini
     * thumbnail taken from the local file. In both cases the progress bar is hidden, and a null
     * URI leaves ivImage unchanged.
     */
    private void setMedia(ChatAdapter.Holder holder, MessageActivity.MessageItem messageItem, boolean isImage) {
        if (isImage) {
            holder.ivPlay.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            if (messageItem.getMediaUri() != null) {
                Picasso.get().load(messageItem.getMediaUri()).fit().into(holder.ivImage);
            }
        } else {
            holder.ivPlay.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            if (messageItem.getMediaUri() != null) {
                Bitmap thumBitmap = ThumbnailUtils.createVideoThumbnail(new File(messageItem.getMediaUri().getPath()).toString(), MediaStore.Video.Thumbnails.MINI_KIND);
                holder.ivImage.setImageBitmap(thumBitmap);
            }
        }
    }

    /**
     * Returns the Raven directory under external storage and creates it, with any missing parents,
     * when it is absent.
     */
    private File getFilePath() {
        String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Raven";
        File dir = new File(file_path);
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    /**
     * The picture URL comes from Utils.findUserPicture. A null or empty URL shows the default
     * profile drawable, which also serves as Picasso's placeholder while a URL loads. Each click
     * opens the same profile dialog, whatever the phone number.
     */
    private void showProfileImage(ImageView ivProfile, String userPhone) {
        String imageUrl = Utils.findUserPicture(userPhone);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Picasso.get().load(imageUrl).placeholder(R.drawable.profile).fit().into(ivProfile);
        } else {
            ivProfile.setImageResource(R.drawable.profile);
        }
        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfileDialog();
            }
        });
    }

    /**
     * A new dialog is created for every click and shown through the activity's fragment manager
     * with an empty tag.
     */
    private void showProfileDialog() {
        ProfileDialogFragment profileDialogFragment = ProfileDialogFragment.newInstance();
        profileDialogFragment.show(clickCallBack.get().getFragmentManager(), "");
    }


    /**
     * The count includes the call rows that the constructor added to the list.
     */
    @Override
    public int getItemCount() {
        return messagesList.size();
    }

    /**
     * A row is a sender row only when its author, or the item's own user when it has no message,
     * equals the logged-in user's stored phone exactly.
     */
    @Override
    public int getItemViewType(int position) {
        MessageActivity.MessageItem item = messagesList.get(position);
        String currentUser = item.getMessage() == null ? item.getCurrentUser() : item.getMessage().getAuthor();
        if (currentUser.equals(PrefManager.getInstance().getUserInfo().getPhone())) {
            return SENDER;
        } else {
            return RECEIVER;
        }
    }


    /**
     * Tapping the image reports the item with position -1, and only once a media URI is set.
     * Long-pressing the row or the image reports the item with its actual layout position, so the
     * activity can tell a tap from a long press by the position.
     */
    class SenderHolder extends Holder {

        public SenderHolder(View view) {
            super(view);
            setValues(this, view);
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messagesList.get(getLayoutPosition()).getMediaUri() != null)
                        clickCallBack.get().callBack(messagesList.get(getLayoutPosition()), -1);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clickCallBack.get().callBack(messagesList.get(getLayoutPosition()), getLayoutPosition());
                    return true;
                }
            });
            ivImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clickCallBack.get().callBack(messagesList.get(getLayoutPosition()), getLayoutPosition());
                    return true;
                }
            });
        }
    }

    /**
     * Registers the same three listeners as SenderHolder, with -1 again marking an image tap.
     */
    class ReceiverHolder extends Holder {

        public ReceiverHolder(View view) {
            super(view);
            setValues(this, view);
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messagesList.get(getLayoutPosition()).getMediaUri() != null)
                        clickCallBack.get().callBack(messagesList.get(getLayoutPosition()), -1);
                }
            });
            ivImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clickCallBack.get().callBack(messagesList.get(getLayoutPosition()), getLayoutPosition());
                    return true;
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clickCallBack.get().callBack(messagesList.get(getLayoutPosition()), getLayoutPosition());
                    return true;
                }
            });
        }
    }

    /**
     * Fills every Holder field from the inflated view; a field stays null when its id is absent
     * from that layout.
     */
    void setValues(Holder holder, View itemView) {
        holder.rlContainer =  itemView.findViewById(R.id.rlContainer);
        holder.layoutMissed =  itemView.findViewById(R.id.layoutMissed);
        holder.layoutReceived =  itemView.findViewById(R.id.layoutReceived);
        holder.ivPlay = itemView.findViewById(R.id.ivPlay);
        holder.tvDate = itemView.findViewById(R.id.tvDate);
        holder.llMedia = itemView.findViewById(R.id.llMedia);
        holder.ivImage = itemView.findViewById(R.id.ivImage);
        holder.ivProfile = itemView.findViewById(R.id.ivProfile);
        holder.llMessage = itemView.findViewById(R.id.llMessage);
        holder.tvMessage = itemView.findViewById(R.id.tvMessage);
        holder.tvMediaDate = itemView.findViewById(R.id.tvMediaDate);
        holder.tvTranslate = itemView.findViewById(R.id.tvTranslate);
        holder.progressBar = itemView.findViewById(R.id.cpMediaProgress);
        holder.ivMediaProfile = itemView.findViewById(R.id.ivMediaProfile);
        holder.tvSender = itemView.findViewById(R.id.tvSender);
        holder.tvMissedCall = itemView.findViewById(R.id.tvMissedCall);
        holder.tvReceivedCall = itemView.findViewById(R.id.tvReceivedCall);
    }

    /**
     * The translation call runs on an AsyncTask worker thread, and the result is posted back
     * through a Handler. Errors are only logged, which leaves the original text in place.
     */
    public void translate(final String textToTranslate, final String targetLanguage, final ChatAdapter.Holder holder) {
        // new Handler() binds to the looper of the calling thread, so translate must be called
        // from a thread that has one, such as the main thread, for the posted setText to run
        // there.
        final Handler textViewHandler = new Handler();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Instantiates a client
                    Translate translateService = TranslateOptions.newBuilder().setApiKey("YOUR_TRANSLATE_API_KEY").setHost(System.getProperty("translate.host", "https://translation.googleapis.com")).build().getService();

                    // Translates the text into the target language
                    final Translation translation = translateService.translate(textToTranslate, Translate.TranslateOption.targetLanguage(targetLanguage));

                    // View changes must run on the thread that owns the views, so the translated
                    // text is posted instead of being set from doInBackground.
                    textViewHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String translation1 = translation.getTranslatedText();
                            holder.tvMessage.setText("" + translation.getTranslatedText());
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }.execute();
    }


    /**
     * One holder class for both layouts; the fields are package-visible to the adapter and are
     * filled by setValues rather than in this constructor.
     */
    public class Holder extends RecyclerView.ViewHolder {
        protected TextView tvDate, tvMessage, tvMediaDate, tvTranslate;
        protected LinearLayout llMessage, llMedia;
        protected ImageView ivImage, ivProfile, ivPlay, ivMediaProfile;
        protected CircularProgressBar progressBar;
        protected TextView tvSender;
        protected TextView tvMissedCall,tvReceivedCall;
        protected RelativeLayout rlContainer;
        protected RelativeLayout layoutMissed;
        protected RelativeLayout layoutReceived;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Checks whether the MIME type contains "image/": "image/jpeg" gives true, while "video/mp4"
     * gives false and is treated as video.
     */
    public boolean isMediaTypeImage(Message.Media media) {
        if (media.getType().contains("image/")) {
            return true;
        } else {
            return false;
        }
    }
}
