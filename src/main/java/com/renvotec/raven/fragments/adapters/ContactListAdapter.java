/*
 * Lists contacts from the contacts cache in a RecyclerView in one of two modes. In normal mode
 * contactType picks registered contacts ("Raven") or all contacts, and row taps and call buttons
 * go to the ClickCallBack. When chatType is "Groups", a row tap instead toggles that contact's
 * phone number in a selection list that callers read through getSelectedContacts. The member-list
 * constructor forces group mode and shows only registered contacts who are not already members.
 * filter rebuilds the list from the cache on every call and then redraws all rows; unregistered
 * contacts get an invite button that opens an SMS.
 */
package com.renvotec.raven.fragments.adapters;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvotec.raven.R;
import com.renvotec.raven.cache.CachedData;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.interfaces.ClickCallBack;
import com.renvotec.raven.managers.PrefManager;
import com.renvotec.raven.model.ContactsResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.Holder> {

    /**
     * Phone numbers of the rows ticked in group mode, in the order they were ticked, each at most
     * once; filter never clears it, so a selection survives searching.
     */
    private ArrayList<String> selectedContacts = new ArrayList<>();
    private String chatType = "";
    /**
     * Stays "" in group-member mode, so there filter searches the all-contacts map before
     * narrowing to members.
     */
    private String contactType = "";
    private List<ContactsResponse.DataBean> contactsList = new ArrayList<>();
    private ClickCallBack clickCallBack;
    /**
     * Non-null only in group-member mode; filter uses it to choose which list to rebuild.
     */
    private String[] memberList;

    public ContactListAdapter(ClickCallBack clickCallBack, String contactType, String chatType) {
        this.chatType = chatType;
        this.contactType = contactType;
        this.clickCallBack = clickCallBack;
        contactsList = new ArrayList<>();
        setContactList();
    }

    /**
     * Group-member mode forces chatType to "Groups" and keeps the member list, so a later filter()
     * draws from the same member-excluded registered contacts.
     */
    public ContactListAdapter(ClickCallBack clickCallBack, String[] memberList) {
        this.clickCallBack = clickCallBack;
        this.memberList = memberList;
        contactsList = new ArrayList<>();
        setContactList(memberList);
    }


    private void setContactList() {
        contactsList = new ArrayList<>();

        // Rows follow the order of the cache map's values.
        if (contactType.equals("Raven")) {
            Collection<ContactsResponse.DataBean> values = CachedData.Contacts.getInstance().getRegisteredContactsMap().values();
            contactsList.addAll(values);
        } else {
            Collection<ContactsResponse.DataBean> values = CachedData.Contacts.getInstance().getContactsMap().values();
            contactsList.addAll(values);
        }
    }

    // Registered contacts that are not already in the given member list
    private void setContactList(String[] memberList) {
        contactsList = new ArrayList<>();
        chatType = "Groups";
        Collection<ContactsResponse.DataBean> values = CachedData.Contacts.getInstance().getRegisteredContactsMap().values();
        for (ContactsResponse.DataBean contact : values) {
            boolean isMember = false;
            for (String member : memberList) {
                // Membership is a substring test on the member string: a member "+35799123456"
                // covers a contact whose phone is "99123456", and a contact with an empty phone
                // counts as a member whenever the list is non-empty.
                if (member.contains(contact.getPhone())) {
                    isMember = true;
                    break;
                }
            }
            if (!isMember)
                contactsList.add(contact);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_contacts_list, viewGroup, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int i) {
        ContactsResponse.DataBean contact = contactsList.get(i);
        // Any exception while binding is printed and the row stays partly bound.
        try {
            // Appending "" turns a null name or phone into the text "null" instead of handing null
            // to setText.
            holder.tvName.setText(contact.getName() + "");
            holder.tvNumber.setText(contact.getPhone() + "");

            // Only is_register equal to "yes" counts as registered; null or any other value shows
            // the default picture and the invite button.
            if ("yes".equals(contact.getIs_register())) {

                // The default picture is also loaded through Picasso, so a request still pending
                // from the row's previous contact is replaced instead of landing later.
                if (contact.getPicture() != null && !contact.getPicture().isEmpty())
                    Picasso.get().load(contact.getPicture())
                            .placeholder(R.drawable.profile)
                            .fit()
                            .into(holder.ivProfile);
                else
                    Picasso.get().load(R.drawable.profile)
                            .placeholder(R.drawable.profile)
                            .fit()
                            .into(holder.ivProfile);

                holder.tvInvite.setVisibility(View.GONE);
            } else {
                holder.ivProfile.setImageResource(R.drawable.profile);
                holder.tvInvite.setVisibility(View.VISIBLE);
            }
            // The selector circle is filled when this contact's phone is in selectedContacts and
            // empty otherwise; outside group mode it is hidden.
            if (chatType.equals("Groups")) {
                holder.vSelector.setVisibility(View.VISIBLE);
                if (selectedContacts.contains(contact.getPhone())) {
                    holder.vSelector.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.circle_shape_filled));
                } else {
                    holder.vSelector.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.circle_shape_empty));
                }
            } else {
                holder.vSelector.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return contactsList.size();
    }

    protected class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivCall;
        private LinearLayout llCall;
        private TextView tvName;
        private TextView tvInvite;
        private TextView tvNumber;
        private View vSelector;
        private ImageView ivVideoCall;
        private ImageView ivProfile;

        public Holder(View v) {
            super(v);
            ivCall = v.findViewById(R.id.ivCall);
            llCall = v.findViewById(R.id.llCall);
            tvName = v.findViewById(R.id.tvName);
            tvInvite = v.findViewById(R.id.tvInvite);
            tvNumber = v.findViewById(R.id.tvNumber);
            vSelector = v.findViewById(R.id.vSelector);
            ivVideoCall = v.findViewById(R.id.ivVideoCall);
            ivProfile = v.findViewById(R.id.ivProfile);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In group mode a tap adds the number if absent and removes it if present,
                    // then rebinds every row so the circle is redrawn.
                    if (chatType.equals("Groups")) {
                        String number = contactsList.get(getLayoutPosition()).getPhone();
                        if (!selectedContacts.contains(number))
                            selectedContacts.add(number);
                        else
                            selectedContacts.remove(number);

                        notifyDataSetChanged();
                    } else
                        clickCallBack.callBack(contactsList.get(getLayoutPosition()), getLayoutPosition());
                }
            });
            ivCall.setOnClickListener(this);
            tvInvite.setOnClickListener(this);
            ivVideoCall.setOnClickListener(this);
        }

        /**
         * The invite button opens an SMS. Action code AUDIO_CALL is voice call and VIDEO_CALL is video call.
         */
        @Override
        public void onClick(View v) {
            // Picks the action by view identity; a click from any other view does nothing.
            if (v == tvInvite) {
                sendInvite(itemView, contactsList.get(getLayoutPosition()));
            } else if (v == ivCall) {
                clickCallBack.callBack(contactsList.get(getLayoutPosition()), Constants.AUDIO_CALL);
            } else if (v == ivVideoCall) {
                clickCallBack.callBack(contactsList.get(getLayoutPosition()), Constants.VIDEO_CALL);

            }
        }
    }

    /**
     * Builds the message from the current user's phone followed by fixed invitation text and opens
     * an SMS app addressed through an "smsto:" URI to the contact's number. The text is put under
     * both EXTRA_TEXT and "sms_body" so it is present under either key. Any failure, including
     * having no app that handles the intent, is printed and swallowed.
     */
    private void sendInvite(View v, ContactsResponse.DataBean contact) {
        try {
            String smsBody = PrefManager.getInstance().getUserInfo().getPhone() + " Sent you an invitation for Android at: https://play.google.com/store/apps/details?id=com.renvotec.raven and iOS at: https://apps.apple.com/cy/app/ravenanm/idYOUR_APP_STORE_ID";
            Uri uri = Uri.parse("smsto:" + contact.getPhone());
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
            smsIntent.putExtra(Intent.EXTRA_TEXT, smsBody);
            smsIntent.putExtra("sms_body", smsBody);
            v.getContext().startActivity(smsIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty filter restores the full list. Otherwise the list holds contacts whose name or
     * phone contains the lowercased text. In group-member mode both stay within its list.
     */
    public void filter(String filterValue) {
        contactsList.clear();
        if (filterValue.isEmpty()) {
            if (memberList != null)
                setContactList(memberList);
            else
                setContactList();
        } else {
            // In group-member mode contactType is "", so this search covers all contacts and the
            // member-list step below narrows the result.
            Map<?, ContactsResponse.DataBean> filterMap;
            if (contactType.equals("Raven")) {
                filterMap = CachedData.Contacts.getInstance().getRegisteredContactsMap();
            } else {
                filterMap = CachedData.Contacts.getInstance().getContactsMap();
            }
            // Both the filter text and each name or phone are lowercased, so matching ignores
            // case: "ali" matches "Alice".
            filterValue = filterValue.toLowerCase();
            for (ContactsResponse.DataBean contact : filterMap.values()) {
                if ((contact.getName() != null && contact.getName().toLowerCase().contains(filterValue)) ||
                        (contact.getPhone() != null && contact.getPhone().toLowerCase().contains(filterValue))) {
                    contactsList.add(contact);
                }
            }
            if (memberList != null) {
                // found still holds the matches, because setContactList assigns a new list instead
                // of clearing the old one; retainAll (which compares with equals) then keeps only
                // registered non-members found by the search.
                List<ContactsResponse.DataBean> found = contactsList;
                setContactList(memberList);
                contactsList.retainAll(found);
            }
        }
        // Runs after either branch, so the rows are refreshed once per call.
        notifyDataSetChanged();
    }

    /**
     * Returns the live selection list, not a copy.
     */
    public ArrayList<String> getSelectedContacts() {
        return selectedContacts;
    }
}
