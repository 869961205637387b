/*
 * Static helpers for a chat app's UI and identity: hashing and signature logging, styled
 * snackbars, date formatting, window and keyboard control, and contact lookups. The lookup methods
 * key people by phone number and read the current user from PrefManager. They resolve names and
 * pictures through the in-memory CachedData.Contacts map, and findName alone falls back to
 * contacts stored in preferences. getFriendlyName routes comma-separated pairs to findName. No
 * state is held here, and every lookup reads those shared singletons.
 */
package com.renvotec.raven.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renvotec.raven.R;
import com.renvotec.raven.app.AppController;
import com.renvotec.raven.cache.CachedData;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.managers.PrefManager;
import com.renvotec.raven.model.ContactsResponse;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.TimeZone;

public class Utils {

    public static class Encryption {

        /**
         * Hashes the default-charset bytes of message and returns 32 lowercase hex characters.
         * Null is returned only when the MD5 algorithm is unavailable, and a null message throws.
         */
        public static String MD5(String message) {
            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("MD5");

                md.update(message.getBytes());

                byte byteData[] = md.digest();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < byteData.length; i++) {
                    // Adding 0x100 forces a three-digit hex string, and substring(1,3) keeps the
                    // low two digits as zero padding; for example byte 0x0a gives 10+256=266,
                    // which is "10a", which becomes "0a".
                    sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1,3));
                }

                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
            }
            return null;
        }

        public static void getSha1(Context context, String tag){
            // Logs the Base64 SHA-1 hash of each signing certificate
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(),
                        PackageManager.GET_SIGNATURES);
                // One Base64 line is logged for each signing certificate. A missing package or
                // algorithm is printed, not thrown.
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    Log.d(tag, Base64.encodeToString(md.digest(), Base64.DEFAULT));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
    }

    public static class SnackBarMessage {

        public static void showSnackBarShort(View view, String message){
            Snackbar snackBar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
            View sbView = snackBar.getView();
            setSnackBarCustomView(sbView);
            snackBar.show();
        }

        public static void showSnackBarLong(View view, String message){
            Snackbar snackBar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
            View sbView = snackBar.getView();
            setSnackBarCustomView(sbView);
            snackBar.show();
        }

        /**
         * This bar has no timeout and stays until it is dismissed or its action is tapped. All
         * three variants apply the same styling before show().
         */
        public static void showSnackBarInfinite(View view, String message, String actionLabel, View.OnClickListener listener){
            Snackbar snackBar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
            View sbView = snackBar.getView();
            setSnackBarCustomView(sbView);
            snackBar.setAction(actionLabel, listener);
            snackBar.show();
        }

        /**
         * Colours come through AppController.getAppContext() rather than the view's context. The
         * text and action views are found by the support library's own ids, so both must exist in
         * Snackbar's layout or setTextColor throws.
         */
        private static void setSnackBarCustomView(View sbView){
            sbView.setBackgroundColor(ContextCompat.getColor(AppController.getAppContext(), R.color.colorPrimary));//change Snackbar's background color;
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            TextView textAction = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_action);
            textView.setTextColor(ContextCompat.getColor(AppController.getAppContext(), R.color.white));
            textAction.setTextColor(ContextCompat.getColor(AppController.getAppContext(), R.color.colorAccent));

        }
    }

    /**
     * Always renders in UTC rather than the device zone, as day, full month name in the default
     * locale, four-digit year and 24-hour time. A new formatter is built each call, so no instance
     * is shared between threads.
     */
    public static String getFormattedDate(Date d){

        DateFormat formatter = new SimpleDateFormat("dd MMMM yyyy HH:mm");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(d);
    }

    /**
     * requestWindowFeature must run before the activity sets its content view, so call this early
     * in onCreate.
     */
    public static void hideStatusBar(Activity context){
        context.requestWindowFeature(Window.FEATURE_NO_TITLE);
        context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Any failure, such as a null editText, is silently ignored.
     */
    public static void hideSoftKeyboard(Activity activity, EditText editText){
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }catch(Exception e){

        }
    }

    /**
     * SHOW_IMPLICIT marks the request as not user-initiated. Unlike hideSoftKeyboard, failures are
     * printed here.
     */
    public static void showSoftKeyboard(Activity activity, EditText editText){
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the ANDROID_ID value from secure settings.
     */
    public static String getDeviceId(Context context){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Text before the GROUP_CHAT marker is taken as the name. A comma pair resolves to the other
     * participant, and anything else gives the current user's own name. Exceptions are printed and
     * the last assigned value is returned, so null comes back null.
     */
    public static String getFriendlyName(String friendlyName){
        try {
            if (friendlyName.contains(Constants.GROUP_CHAT)) {
                // split treats Constants.GROUP_CHAT as a regular expression, so any regex
                // metacharacters in it change the match.
                friendlyName = friendlyName.split(Constants.GROUP_CHAT)[0];
            } else if(friendlyName.contains(",")){
                friendlyName =  findName(friendlyName);
            }else{
                friendlyName   = PrefManager.getInstance().getUserInfo().getName();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return friendlyName;
    }
    /**
     * Unlike getFriendlyName, nothing is caught here, so a null name throws.
     */
    public static boolean isGroup(String friendlyName){
        if (friendlyName.contains(Constants.GROUP_CHAT)) {
            return true;
        }
        return false;
    }

    /**
     * From a "phoneA,phoneB" pair, picks the entry that is not the current user's phone. With own
     * phone "111", input "111,222" selects "222", and "333,222" selects "333". If the own phone is
     * the only entry, names[1] throws ArrayIndexOutOfBoundsException.
     */
    public static String findName(String filters){
        String myPhone =PrefManager.getInstance().getUserInfo().getPhone();
        String[] names = filters.split(",");
        String name;

        LinkedHashMap<String, ContactsResponse.DataBean> contactsMap = new LinkedHashMap<>();

        if(myPhone.equals(names[0])){
            name = names[1];
        }else{
            name = names[0];
        }

        // When the in-memory cache is empty, contacts saved in preferences are used instead. A
        // phone with no contact entry is returned as-is.
        if(CachedData.Contacts.getInstance().getContactsMap().isEmpty()){
            contactsMap = PrefManager.getInstance().retrieveContacts();
        }else{
            contactsMap = CachedData.Contacts.getInstance().getContactsMap();
        }

        if(contactsMap.containsKey(name)) {
            return contactsMap.get(name).getName();
        }else{
            return name;
        }
    }

    /**
     * Selects the other participant the same way as findName, but consults only the in-memory
     * cache, with no preference fallback. It returns "" when that phone is not cached.
     */
    public static String findPicture(String filters){
        String myPhone =PrefManager.getInstance().getUserInfo().getPhone();
        String[] names = filters.split(",");
        String name;


        if(myPhone.equals(names[0])){
            name = names[1];
        }else{
            name = names[0];
        }

        if(CachedData.Contacts.getInstance().getContactsMap().containsKey(name)) {
            return CachedData.Contacts.getInstance().getContactsMap().get(name).getPicture();
        }else{
            return "";
        }
    }

    /* find user details */
    public static String findUserPicture(String receiver){
        // Cached contacts take priority. The user's own picture is used only when receiver matches
        // the stored phone, and "" is returned otherwise.
        String picture = "";
        String myPhone =PrefManager.getInstance().getUserInfo().getPhone();

        if(CachedData.Contacts.getInstance().getContactsMap().containsKey(receiver)) {
            picture = CachedData.Contacts.getInstance().getContactsMap().get(receiver).getPicture();
        }else if(myPhone.equals(receiver)){
            picture = PrefManager.getInstance().getUserInfo().getPicture();
        }
        return picture;
    }

    /**
     * Falls back to the raw key when the contact is not cached.
     */
    public static String getName(String to){
       String name = to;
        if(CachedData.Contacts.getInstance().getContactsMap().containsKey(to)){
            name = CachedData.Contacts.getInstance().getContactsMap().get(to).getName();
        }
        return name;
    }


    /**
     * Returns null for any key missing from the in-memory cache, without checking preferences.
     */
    public static ContactsResponse.DataBean getUserDetails(String to){
        if(CachedData.Contacts.getInstance().getContactsMap().containsKey(to)){
            return CachedData.Contacts.getInstance().getContactsMap().get(to);
        }
        return null;
    }
}
