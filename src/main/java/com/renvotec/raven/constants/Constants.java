/*
 * Gathers the app's fixed shared values: fragment transition choices, sentinel numbers, call type
 * codes, display labels, request codes, server endpoint addresses and the key strings used to pass
 * extras between screens. Only the endpoint strings are computed, from a base address, once, when
 * the nested URLS class is initialised. Both sides of an exchange rely on the same constant, so
 * changing a value here changes every sender and receiver at once, and renaming a key strands data
 * stored under the old spelling.
 */
package com.renvotec.raven.constants;

public class Constants {


    /**
     * The three transitions a screen change can ask for; NONE is the explicit no-animation case.
     */
    public enum FragmentAnimation {
        SLIDE_RIGHT,
        SLIDE_LEFT,
        NONE
    }


    /**
     * The array reference is final but its elements are not, so any code can overwrite the single
     * zero entry and every reader sees the new value; the icon array below behaves the same way.
     */
    public static final int[] NAV_TITLE_RES_ID = {0};

    public static final int[] NAV_ICON_RES_ID = {0};

    /**
     * Shared key strings, so whoever writes a result and whoever reads it agree on spelling.
     */
    public static final String MESSAGE = "message";
    public static final String ERROR = "error";
    public static final String SUCCESS = "success";
    public static final String DATA = "data";



    private static final String API_KEY = "MY_API_KEY";
    /**
     * Both sentinels are -1, below any valid index 0..n-1, so a test such as value < 0 catches
     * either; being equal, they cannot be told apart.
     */
    public static final int INVALID_VALUE = -1;
    public static final int INVALID_INDEX = -1;
    public static final String GROUP_CHAT = "01100111";

    //Calls
    public static final int AUDIO_CALL = 101;
    /**
     * AUDIO_CALL (101) and VIDEO_CALL (111) differ, so a stored call type selects one path;
     * AUDIO_CALL has the same number as REQUEST_CODES.PICK_MEDIA_REQUEST.
     */
    public static final int VIDEO_CALL = 111;

    /**
     * These label fields are static but not final, so any code can reassign them at run time and
     * later readers get the new text; they are not compile-time constants and cannot serve as
     * switch case labels.
     */
    public static String KEY_CHAT = "Chat";
    public static String KEY_CALL = "Call";
    public static String KEY_MISSED = "Missed";
    public static String KEY_DELETE_ALL = "Delete All";
    public static String KEY_TRANSLATE = "Translate";
    public static String KEY_INVITE_FRIENDS = "Invite Friends";
    public static String KEY_Search = "Search";
    public static String KEY_More = "More";
    public static String KEY_All = "All";
    public static String KEY_Settings = "Settings";
    public static String KEY_TERMS_CONDITIONS = "Terms And Conditions";
    public static String KEY_About_Us = "About Us";
    public static String KEY_Account = "Account";
    public static String KEY_Notifications = "Notifications";
    public static String KEY_Calls_And_Messages = "Calls And Messages";
    public static String KEY_Send = "Send";
    public static String KEY_Group = "Group";
    public static String KEY_Groups = "Groups";
    public static String KEY_Profile = "Profile";
    public static String KEY_Active = "Active";
    public static String KEY_Alert = "Alert";
    public static String KEY_do_you_want_to_delete = "Do You Want To Delete This Message";
    public static String KEY_Yes = "Yes";
    public static String KEY_Cancel = "Cancel";
    public static String KEY_Call_Connected = "Call Connected";
    public static String KEY_Call_Ended = "Call Ended";
    public static String KEY_Privacy_Policy = "Privacy Policy";
    public static String KEY_Raven = "Raven";
    public static String KEY_Push_Notification = "Push Notification";
    public static String KEY_Change_Phone_Number = "Change Phone Number";
    public static String KEY_Chat_Group_Name = "Chat Group Name";
    public static String KEY_Enter_Group_Name = "Enter Group Name";
    public static String KEY_CREATE = "CREATE";
    public static String KEY_Activate_your_account = "Activate your account";
    public static String KEY_Edit_Profile = "Edit Profile";
    /**
     * Holds the same text as KEY_DELETE_ALL, so comparing strings cannot tell which field produced
     * a label.
     */
    public static String KEY_Delete_All = "Delete All";
    public static String KEY_Change_into_Greek = "Change into Greek";
    public static String KEY_Change_into_English = "Change into English";


    /**
     * Codes for starting a screen for a result or asking for a permission; all six differ, so the
     * result callbacks can tell which request returned.
     */
    public static class REQUEST_CODES {
        public static final int PICK_MEDIA_REQUEST = 101;
        public static final int STORAGE_PERMISSION_CODE = 123;
        public static final int CONTACTS_SELECTED_REQUEST_CODE = 13446;
        public static final int READ_CONTACTS_PERMISSIONS_REQUEST = 1;
        public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        public static final int CHANNEL_LEAVE_REQUEST_CODE = 1246;
    }


    public static class URLS {

        /**
         * The trailing slash is required, because every endpoint below is appended without a
         * leading one. The system property "server.url" (with its trailing slash) overrides it.
         */
        private static final String SERVER_BASE_URL = System.getProperty("server.url", "https://api.chat-service.example/");

        /**
         * The base URL is read at run time, so each endpoint is assembled once, when this class
         * is loaded.
         */
        public static final String REGISTER = SERVER_BASE_URL + "customer/register";
        public static final String ACTIVATION = SERVER_BASE_URL + "customer/activation";
        public static final String GET_USER_DETAILS = SERVER_BASE_URL + "customer/user_profile_by_number";
        public static final String ADD_GROUP = SERVER_BASE_URL + "customer/add_group";
        public static final String CHECK_REGISTER_CONTACTS = SERVER_BASE_URL + "customer/check_register_contacts";
        public static final String ADD_CALL_LOG = SERVER_BASE_URL + "customer/add_call_log";
        public static final String CALL_LOGS = SERVER_BASE_URL + "customer/get_all_call_logs";
        public static final String DELETE_LOG = SERVER_BASE_URL + "customer/delete_all_call_logs_by_id";
        public static final String DELETE_ALL_LOGS = SERVER_BASE_URL + "customer/delete_all_call_logs_by_user";
        public static final String CHAT_TOKEN = SERVER_BASE_URL + "customer/tokenforchat";
        public static final String CALL_TOKEN = SERVER_BASE_URL + "customer/getVoiceToken";
        public static final String UPDATE_GROUP = SERVER_BASE_URL + "customer/update_group_info";
        public static final String UPDATE_GROUP_PICTURE = SERVER_BASE_URL + "customer/update_group_picture";
        public static final String CALL_PUSH = SERVER_BASE_URL + "customer/send_push_notification";
        public static final String VOIP_NOTIFICATION = SERVER_BASE_URL + "customer/voip_ios_notification";
        public static final String TOGGLE_NOTIFICATION = SERVER_BASE_URL + "customer/update_user_notification";
        public static final String SEND_MESSAGE_NOTIFICATION = SERVER_BASE_URL + "customer/send_msg_notification";
        public static final String GET_GROUP_INFO = SERVER_BASE_URL + "customer/get_group_info";
        public static final String CHANGE_LANGUAGE = SERVER_BASE_URL + "customer/get_detail_by_language";
        public static final String UPDATE_PROFILE = SERVER_BASE_URL + "customer/update_profile";

    }

    /**
     * Keys for extras handed between screens; a value must be read back with the same constant it
     * was stored under, and several keys differ from their field names (CONTACT_NUMBER is
     * "call_number", CHAT_NAME is "call_name"), so the strings, not the names, must match.
     */
    public static class Bundle {
        public static final String RAVEN = "Raven";
        public static final String ALL = "All";
        public static final String AUTHOR_IDENTITY = "author_identity";
        public static final String CALL_SOURCE = "call_source";
        public static final String CALL_CONNECT_TYPE = "call_connect_type";
        public static final String CALL_TYPE = "call_type";
        public static final String CONTACT_NUMBER = "call_number";
        public static final String NUMBER = "number";
        public static final String CHAT_NAME = "call_name";
        public static final String CONTACT_PICTURE = "call_picture";
        public static final String IS_REGISTERED = "is_registered";
        public static final String RECEIVER_NUMBER = "receiver_number";
        public static final String RECEIVE_CALL = "receive_call";
        public static final String MAKE_CALL = "make_call";
        public static final String TYPE = "type";
        public static final String PATH = "path";
        public static final String CHAT_TYPE = "chat_type";
        public static final String IS_GROUP = "is_group";
        public static final String CONTACT_TYPE = "contact_type";
        public static final String SELECT_CONTACTS = "selected_contacts";
        public static final String IS_PROFILE_UPDATE = "is_profile_update";
        /**
         * GROUPS has the same text as KEY_Groups, as RAVEN and ALL do with KEY_Raven and KEY_All,
         * yet editing one of a pair leaves the other unchanged.
         */
        public static final String GROUPS = "Groups";
        public static final String GROUP_SID = "group_sid";


    }

}
