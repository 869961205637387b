package com.renvotec.raven.fragments.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renvotec.raven.R;
import com.renvotec.raven.app.AppController;
import com.renvotec.raven.cache.CachedData;
import com.renvotec.raven.chat.ChannelModel;
import com.renvotec.raven.chat.MessageActivity;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.interfaces.ClickCallBack;
import com.renvotec.raven.managers.PrefManager;
import com.renvotec.raven.model.CallLogResponse;
import com.renvotec.raven.model.GroupDetails;
import com.renvotec.raven.utils.JsonTranslator;
import com.renvotec.raven.utils.Utils;
import com.squareup.picasso.Picasso;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Member;
import com.twilio.chat.Members;
import com.twilio.chat.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.Holder> {
    private List<ChannelModel> channels = new ArrayList<>();
    private ClickCallBack clickCallBack;
    private String type = "";

    public MessagesAdapter(String type, ClickCallBack clickCallBack) {
        this.type = type;
        this.clickCallBack = clickCallBack;

        if (this.type.equals("All")) {
            this.channels = CachedData.Channels.getInstance().getChannelList();
        } else {
            this.channels = CachedData.Channels.getInstance().getGroupsList();
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_messages, viewGroup, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int i) {
        final ChannelModel channelModel = channels.get(i);

        try {
            // The row's channel: the callbacks below draw only while the row still shows it
            holder.ivPicture.setTag(channelModel.getSid());
            holder.tvName.setText("" + Utils.getFriendlyName(channelModel.getFriendlyName()));

            ArrayList<String> identities = new ArrayList<>();
            ArrayList<MessageActivity.MessageItem> items = new ArrayList<>();
            ArrayList<String> numbers = new ArrayList<>();
            if (!channelModel.getChannel().getFriendlyName().contains(Constants.GROUP_CHAT)) {
                Members members = channelModel.getChannel().getMembers();
                List<Member> memberList = members.getMembersList();
                for (int l = 0; l < memberList.size(); l++) {
                    identities.add(memberList.get(l).getIdentity());
                }

                List<CallLogResponse.DataBeans.CallLogs> callLogsList = CachedData.CallLog.getInstance().getCallLogs();
                for (int l = 0; l < callLogsList.size(); l++) {
                    CallLogResponse.DataBeans.CallLogs callLog = callLogsList.get(l);
                    String number = callLog.getNumber();
                    String direction = callLog.getType();
                    if (direction.compareTo("") == 0)
                        direction = "missed";
                    if (identities.contains(number)) {
                        if (direction.compareTo("missed") == 0 || direction.compareTo("incoming") == 0) {
                            MessageActivity.MessageItem item = new MessageActivity.MessageItem(members, number, true, direction);
                            String strDate = callLog.getDate();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
                            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                            try {
                                Date date = formatter.parse(strDate);
                                item.setCreatedDate(date);
                                item.setUserMessage(direction + " Call");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            items.add(item);
                        }
                    }
                }
            }

            MessageActivity.MessageItem item = null;

            boolean isLastMessageFromCall = false;
            if (items.size() > 0) {
                item = items.get(0);
            }

            if (item != null) {
                Date callDate = item.getCreatedDate();
                Date lastMessageDate = channelModel.getChannel().getLastMessageDate();
                // A channel without messages shows the call entry
                if (lastMessageDate == null || callDate.compareTo(lastMessageDate) > 0)
                    isLastMessageFromCall = true;
                else
                    isLastMessageFromCall = false;
            }

            if (isLastMessageFromCall) {
                holder.tvMessages.setText(item.getUserMessage());
            } else {
                if ((channelModel.getChannel().getMessages() != null) && channelModel.getLastMessage().isEmpty()) {
                    channelModel.getChannel().getMessages().getLastMessages(1, new CallbackListener<List<Message>>() {
                        @Override
                        public void onSuccess(List<Message> messages) {
                            if (messages != null && channelModel.getSid().equals(holder.ivPicture.getTag())) {
                                if (messages.size() > 0) {
                                    if (messages.get(0).hasMedia()) {
                                        channelModel.setLastMessage("Media");
                                        holder.tvMessages.setText("Media");
                                    } else {
                                        channelModel.setLastMessage(messages.get(0).getMessageBody());
                                        holder.tvMessages.setText(messages.get(0).getMessageBody());
                                    }
                                } else
                                    holder.tvMessages.setText("");
                            }
                        }
                    });
                } else {
                    holder.tvMessages.setText(channelModel.getLastMessage());
                }
            }

            PrefManager.getInstance().getUserInfo();
            String picUrl = "";
            if (!channelModel.getFriendlyName().contains(","))
                picUrl = "";
            else {
                picUrl = Utils.findPicture(channelModel.getFriendlyName());
            }

            if (picUrl != null && !picUrl.isEmpty()) {
                Picasso.get().load(picUrl)
                        .placeholder(R.drawable.profile)
                        .fit()
                        .into(holder.ivPicture);
            } else {
                Picasso.get().load(R.drawable.profile).
                        placeholder(R.drawable.profile)
                        .fit()
                        .into(holder.ivPicture);
                try {
                    getGroupInfo(channelModel.getSid(), holder.ivPicture);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    holder.ivPicture.setImageResource(R.drawable.profile);
                }
            }

            if (isLastMessageFromCall) {
                holder.tvTime.setText(getFormattedDate(item.getCreatedDate()));
            } else {
                if (channelModel.getChannel().getLastMessageDate() != null)
                    holder.tvTime.setText("" + getFormattedDate(channelModel.getChannel().getLastMessageDate()));
                else
                    holder.tvTime.setText("");
            }

            holder.tvCount.setVisibility(View.GONE);
            if (channelModel.getChannel().getMessages() != null) {
                Long lastReadIndex = channelModel.getChannel().getMessages().getLastConsumedMessageIndex();
                if (lastReadIndex != null) {
                    channelModel.getChannel().getMessages().getMessagesAfter(lastReadIndex, 1000, new CallbackListener<List<Message>>() {
                        @Override
                        public void onSuccess(List<Message> messages) {
                            if (!channelModel.getSid().equals(holder.ivPicture.getTag()))
                                return;
                            String mobile = PrefManager.getInstance().getUserInfo().getPhone();
                            if (messages != null && messages.size() > 0 && !messages.get(messages.size() - 1).getAuthor().equals(mobile)) {
                                int unreadCount = messages.size() - 1;

                                if (unreadCount > 0) {
                                    channelModel.setMessageCount(unreadCount);
                                    holder.tvCount.setText("" + unreadCount);
                                    holder.tvCount.setVisibility(View.VISIBLE);
                                } else
                                    holder.tvCount.setVisibility(View.GONE);
                            } else {
                                holder.tvCount.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getFormattedDate(Date messageDate) {
        int differnece = getDateDiffernece(messageDate, new Date());
        if (differnece <= 0) {
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm");
            return "Today " + sdf.format(messageDate);
        } else if (differnece == 1) {
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm");
            return "Yesterday " + sdf.format(messageDate);
        } else if (differnece > 1 && differnece <= 7) {
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("E HH:mm");
            return sdf.format(messageDate);
        } else {
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm");
            return sdf.format(messageDate);
        }
    }

    private void setCount(Holder holder, long count) {
        if (count > 0) {
            holder.tvCount.setText("" + count);
            holder.tvCount.setVisibility(View.VISIBLE);
        } else
            holder.tvCount.setVisibility(View.GONE);
    }


    public int getDateDiffernece(Date date1, Date date2) {
        // Calendar days apart in the local time zone: each date is cut back to its local midnight
        long day = 1000 * 60 * 60 * 24;
        TimeZone zone = TimeZone.getDefault();
        long diff = (date2.getTime() + zone.getOffset(date2.getTime())) / day * day
                - (date1.getTime() + zone.getOffset(date1.getTime())) / day * day;
        long timeInSeconds = diff / 1000;
        long seconds, minutes, hours, days;
        days = timeInSeconds / (60 * 60 * 24);
        timeInSeconds = timeInSeconds - (days * 60 * 60 * 24);
        hours = timeInSeconds / (60 * 60);
        timeInSeconds = timeInSeconds - (hours * 60 * 60);
        minutes = timeInSeconds / 60;
        timeInSeconds = timeInSeconds - (minutes * 60);
        seconds = timeInSeconds;
        return (int) (days);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public List<ChannelModel> getChannelList() {
        return channels;
    }

    protected class Holder extends RecyclerView.ViewHolder {
        TextView tvName, tvTime, tvCount, tvMessages;
        ImageView ivPicture;

        public Holder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvCount = itemView.findViewById(R.id.tvCount);
            ivPicture = itemView.findViewById(R.id.ivPicture);
            tvMessages = itemView.findViewById(R.id.tvMessage);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    channels.get(getLayoutPosition()).setUnreadCount(0L);
                    clickCallBack.callBack(channels.get(getLayoutPosition()), -1);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    clickCallBack.callBack(channels.get(getLayoutPosition()), getLayoutPosition());
                    return true;
                }
            });
        }
    }

    void getGroupInfo(String sid, ImageView imageView) {
        String token = PrefManager.getInstance().getString("token");

        JSONObject param = new JSONObject();
        try {

            param.put("sid", "" + sid);
            param.put("token", "" + token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest sr = new JsonObjectRequest(Request.Method.POST,
                Constants.URLS.GET_GROUP_INFO,
                param,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            GroupDetails groupDetails = JsonTranslator.getInstance().parse(response.toString(), GroupDetails.class);
                            // Only while the row still shows this channel
                            if (sid.equals(imageView.getTag()) && (groupDetails.getData().getPicture() != null) && !groupDetails.getData().getPicture().isEmpty())
                                Picasso.get().load(groupDetails.getData().getPicture()).fit().into(imageView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // add it to the RequestQueue
        AppController.getInstance().addToRequestQueue(sr, "");
    }

}
