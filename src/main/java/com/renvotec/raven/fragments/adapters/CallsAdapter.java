/*
 * Shows a call log as a RecyclerView list, holding either every entry or only missed calls, chosen
 * once from the type string passed at construction. Each row shows the contact name (or the raw
 * number when no name is found), the date, a direction icon and a profile picture loaded with
 * Picasso. Taps on the call and video buttons and long presses on a row pass that row's entry to
 * the ClickCallBack, so the owner decides what happens next.
 */
package com.renvotec.raven.fragments.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotec.raven.R;
import com.renvotec.raven.cache.CachedData;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.interfaces.ClickCallBack;
import com.renvotec.raven.model.CallLogResponse;
import com.renvotec.raven.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CallsAdapter extends RecyclerView.Adapter<CallsAdapter.Holder> {

    /**
     * Replaced in setUp by the list the call-log cache returns; row count and every index in this
     * adapter come from it.
     */
    private List<CallLogResponse.DataBeans.CallLogs> callLogs = new ArrayList<>();
    private ClickCallBack callBack;

    public CallsAdapter(String type, ClickCallBack callBack) {
        this.callBack = callBack;
        setUp(type);
    }

    private void setUp(String type) {
        // Only the exact string "All" selects the full log; any other value, such as "Missed" from
        // CallsPagerAdapter, selects the missed-call list.
        callLogs = type.equals("All") ? CachedData.CallLog.getInstance().getCallLogs() : CachedData.CallLog.getInstance().getMissedCalls();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_call_log, viewGroup, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int i) {
        CallLogResponse.DataBeans.CallLogs log = callLogs.get(i);

        // When Utils.getName gives null or an empty string, the number itself is shown as the
        // name, so an unknown caller appears as its number.
        String name = TextUtils.isEmpty(Utils.getName(log.getNumber())) ? log.getNumber() : Utils.getName(log.getNumber());
        holder.tvName.setText(name);
        holder.tvDescription.setText(log.getDate());

        if (log.getType().equals("outgoing")) {
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_outgoing, 0, 0, 0);
        } else if (log.getType().equals("incoming")) {
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_incoming, 0, 0, 0);
        } else if (log.getType().equals("missed")) {
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_missed_call, 0, 0, 0);
        } else if (log.getType().equals("")) {
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_missed_call, 0, 0, 0);
        }

        // The picture loads when one is found. Otherwise the default picture replaces whatever the
        // recycled row showed.
        String picture = Utils.findUserPicture(log.getNumber());
        if (picture != null && !picture.isEmpty())
            Picasso.get().load(picture)
                    .placeholder(R.drawable.profile)
                    .fit()
                    .into(holder.ivProfile);
        else
            Picasso.get().load(R.drawable.profile)
                    .placeholder(R.drawable.profile)
                    .fit()
                    .into(holder.ivProfile);
    }

    @Override
    public int getItemCount() {
        return callLogs.size();
    }

    /**
     * Finds each row's views once and wires listeners that read the entry at the holder's layout
     * position when the click happens, so a recycled row reports the entry it currently shows.
     */
    public class Holder extends RecyclerView.ViewHolder {
        ImageView ivCall;
        ImageView ivVideoCall;
        ImageView ivProfile;
        TextView tvName;
        TextView tvDescription;

        public Holder(@NonNull View itemView) {
            super(itemView);
            ivCall = itemView.findViewById(R.id.ivCall);
            tvName = itemView.findViewById(R.id.tvName);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            tvDescription = itemView.findViewById(R.id.tvMessage);
            ivVideoCall = itemView.findViewById(R.id.ivVideoCall);

            ivCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            ivVideoCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action code VIDEO_CALL is video call and AUDIO_CALL is voice call, matching
                    // ContactListAdapter.
                    callBack.callBack(callLogs.get(getLayoutPosition()), Constants.VIDEO_CALL);
                }
            });

            // setOnClickListener keeps only the latest listener, so this one takes the place of
            // the empty listener above and a tap on ivCall sends AUDIO_CALL.
            ivCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.callBack(callLogs.get(getLayoutPosition()), Constants.AUDIO_CALL);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Passes the row position as the second argument, in the slot where the
                    // buttons pass an action code, and returns true to consume the long press.
                    callBack.callBack(callLogs.get(getLayoutPosition()), getLayoutPosition());
                    return true;
                }
            });

        }
    }

    /**
     * Returns the field itself rather than a copy.
     */
    public List<CallLogResponse.DataBeans.CallLogs> getCallLogs() {
        return callLogs;
    }
}
