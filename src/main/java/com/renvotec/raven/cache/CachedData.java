/*
 * Keeps three in-memory caches, each a lazily created singleton nested class: channels split into
 * group and one-to-one chats, contacts indexed by phone, and call logs with a derived missed-call
 * list. Each setter that takes fresh data rebuilds the derived collections at once, so getters
 * never need a separate refresh step. Getters hand out the held collections themselves, so callers
 * see later rebuilds and any change they make alters the cache. Only Contacts.setContacts reaches
 * outside memory, clearing and then rewriting the contacts stored through PrefManager.
 */
package com.renvotec.raven.cache;

import com.renvotec.raven.chat.ChannelModel;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.managers.PrefManager;
import com.renvotec.raven.model.CallLogResponse;
import com.renvotec.raven.model.ContactsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class CachedData {

    /**
     * Holds two lists built from one input: channels whose friendly name contains
     * Constants.GROUP_CHAT go to groupsList and all others go to channelList.
     */
    public static class Channels {

        private static Channels mInstance;

        private List<ChannelModel> groupsList = new ArrayList<ChannelModel>();
        private List<ChannelModel> channelList = new ArrayList<ChannelModel>();


        /**
         * Synchronized so two threads asking at once cannot each create an instance, but the lists
         * it hands out are not guarded.
         */
        public static synchronized Channels getInstance() {
            if (mInstance == null) {
                mInstance = new Channels();
            }
            return mInstance;
        }


        /**
         * Returns the held list, which setChannelList clears and refills in place, so a reference
         * kept by an adapter stays current.
         */
        public List<ChannelModel> getChannelList() {
            return channelList;
        }

        /**
         * Rebuilds both lists from the given one. Entries with a null channel are dropped, and
         * each list ends up newest first. The given list is copied first, so it may be one of
         * these lists.
         */
        public void setChannelList(List<ChannelModel> channelList) {
            channelList = new ArrayList<>(channelList);
            this.channelList.clear();
            this.groupsList.clear();
            // Splitting must follow the clears, or the new entries would be appended to the old
            // ones, and both sorts must follow the split.
            formatData(channelList);
            sortGroups();
            sortChats();
        }

        private void sortChats() {
            // Sorts newest first with null dates last: a non-null channelModel1 against a null
            // channelModel2 gives -1, and two non-null dates compare in reverse. For dates 5, null
            // and 9 the order becomes 9, 5, null.
            Collections.sort(channelList, new Comparator<ChannelModel>() {
                @Override
                public int compare(ChannelModel channelModel1, ChannelModel channelModel2) {
                    if (channelModel2.getChannel().getLastMessageDate() == null) {
                        return (channelModel1.getChannel().getLastMessageDate() == null ? 0 : -1);
                    }
                    if (channelModel1.getChannel().getLastMessageDate() == null) {
                        return 1;
                    }
                    return channelModel2.getChannel().getLastMessageDate().compareTo(
                            channelModel1.getChannel().getLastMessageDate());
                }
            });
        }

        private void sortGroups() {
            // Uses the same ordering as sortChats, applied to the groups.
            Collections.sort(groupsList, new Comparator<ChannelModel>() {
                @Override
                public int compare(ChannelModel channelModel1, ChannelModel channelModel2) {
                    if (channelModel2.getChannel().getLastMessageDate() == null) {
                        return (channelModel1.getChannel().getLastMessageDate() == null ? 0 : -1);
                    }
                    if (channelModel1.getChannel().getLastMessageDate() == null) {
                        return 1;
                    }
                    return channelModel2.getChannel().getLastMessageDate().compareTo(
                            channelModel1.getChannel().getLastMessageDate());
                }
            });
        }

        /**
         * Appends to the held lists without clearing them, so it relies on setChannelList having
         * cleared both first.
         */
        private void formatData(List<ChannelModel> channelList) {
            for (ChannelModel channelModel : channelList) {
                if (channelModel.getChannel() != null) {
                    if (channelModel.getChannel().getFriendlyName().contains(Constants.GROUP_CHAT)) { // friendly names containing the group marker are groups, the rest are chats
                        groupsList.add(channelModel);
                    } else {
                        this.channelList.add(channelModel);
                    }
                }
            }
        }

        public List<ChannelModel> getGroupsList() {
            return groupsList;
        }

        /**
         * Replaces the held reference, so the next setChannelList clears the list passed here in
         * place.
         */
        public void setGroupsList(List<ChannelModel> groupsList) {
            this.groupsList = groupsList;
        }
    }

    /**
     * Caches the contact list in two forms, phone-keyed maps filled by setContacts and plain lists
     * filled by setAllContacts, which are set independently of each other.
     */
    public static class Contacts {

        private static Contacts mInstance;
        /**
         * Static, while the lists below are instance fields.
         */
        private static LinkedHashMap<String, ContactsResponse.DataBean> contactsMap = new LinkedHashMap<>(); // allContactsMap
        private static LinkedHashMap<String, ContactsResponse.DataBean> registeredContactsMap = new LinkedHashMap<>();
        private List<ContactsResponse.DataBean> allContacts = new ArrayList<>();
        private List<ContactsResponse.DataBean> registeredContacts = new ArrayList<>();

        public static synchronized Contacts getInstance() {
            if (mInstance == null) {
                mInstance = new Contacts();
            }
            return mInstance;
        }

        /**
         * Builds fresh maps instead of clearing the old ones, so maps already returned by the
         * getters keep the previous data.
         */
        public void setContacts(List<ContactsResponse.DataBean> contacts) {
            contactsMap = new LinkedHashMap<>();
            registeredContactsMap = new LinkedHashMap<>();

            PrefManager.getInstance().clearContacts();

            for (ContactsResponse.DataBean dataBean : contacts) {
                // Whitespace is removed before comparing, so " yes " also counts as registered.
                if (dataBean.getIs_register().replaceAll("\\s", "").equals("yes")) {
                    registeredContactsMap.put(dataBean.getPhone(), dataBean);
                }
                // A repeated phone number replaces the earlier entry's value while keeping its
                // first position in the map.
                contactsMap.put(dataBean.getPhone(), dataBean);
            }

            // Save contacts map
            PrefManager.getInstance().saveContacts(contactsMap);
        }

        /**
         * Returns the live map, which is the same map that was just saved.
         */
        public LinkedHashMap<String, ContactsResponse.DataBean> getContactsMap() {
            return contactsMap;
        }

        public void setContactsMap(LinkedHashMap<String, ContactsResponse.DataBean> contactsMap) {
            Contacts.contactsMap = contactsMap;
        }

        public LinkedHashMap<String, ContactsResponse.DataBean> getRegisteredContactsMap() {
            return registeredContactsMap;
        }

        public void setRegisteredContactsMap(LinkedHashMap<String, ContactsResponse.DataBean> registeredContactsMap) {
            Contacts.registeredContactsMap = registeredContactsMap;
        }

        public List<ContactsResponse.DataBean> getAllContacts() {
            return allContacts;
        }


        /**
         * The cleared lists are replaced, and registeredContacts is refilled from the given list,
         * which is copied first, so it may be the list held now.
         */
        public void setAllContacts(List<ContactsResponse.DataBean> allContacts) {
            allContacts = new ArrayList<>(allContacts);
            this.allContacts.clear();
            this.registeredContacts.clear();

            // The copy becomes the held list, so later changes to the caller's list do not reach
            // the cache.
            this.allContacts = allContacts;

            formatData(allContacts);
        }

        /**
         * Appends without clearing, so calling it twice adds each registered contact twice.
         */
        void formatData(List<ContactsResponse.DataBean> contacts) {
            for (ContactsResponse.DataBean dataBean : contacts) {
                // An exact match with no whitespace removal, so " yes" is not counted here
                // although setContacts counts it.
                if (dataBean.getIs_register().equals("yes")) {
                    registeredContacts.add(dataBean);
                }
            }
        }


        public List<ContactsResponse.DataBean> getRegisteredContacts() {
            return registeredContacts;
        }

        public void setRegisteredContacts(List<ContactsResponse.DataBean> registeredContacts) {
            this.registeredContacts = registeredContacts;
        }
    }

    /**
     * Keeps the full call log and the subset with missed calls, refreshed together whenever
     * setCallLogs runs.
     */
    public static class CallLog {


        private static CallLog mInstance;

        private List<CallLogResponse.DataBeans.CallLogs> missedCalls = new ArrayList<>();
        private List<CallLogResponse.DataBeans.CallLogs> callLogs = new ArrayList<>();

        public static synchronized CallLog getInstance() {
            if (mInstance == null) {
                mInstance = new CallLog();
            }
            return mInstance;
        }

        public List<CallLogResponse.DataBeans.CallLogs> getMissedCalls() {
            return missedCalls;
        }

        public void setMissedCalls(List<CallLogResponse.DataBeans.CallLogs> missedCalls) {
            this.missedCalls = missedCalls;
        }

        public List<CallLogResponse.DataBeans.CallLogs> getCallLogs() {
            return callLogs;
        }

        /**
         * Keeps the caller's list itself rather than a copy, then derives missedCalls from it.
         */
        public void setCallLogs(List<CallLogResponse.DataBeans.CallLogs> callLogs) {
            this.callLogs = callLogs;
            format();
        }

        private void format() {
            // Clears the held missedCalls list in place, so a list passed earlier to
            // setMissedCalls is emptied and refilled.
            missedCalls.clear();
            for (CallLogResponse.DataBeans.CallLogs callLog : callLogs) {
                // Entries whose type is "missed" or the empty string both go into missedCalls.
                if (callLog.getType().equals("missed") || (callLog.getType().equals(""))) {
                    missedCalls.add(callLog);
                }
            }
        }
    }
}
