/*
 * Keeps app settings and session data in one private SharedPreferences file, reached through a
 * lazily created instance. Each saver writes through one shared Editor and commits immediately;
 * the getters fall back to the defaults in SharedPreferencesSettings when a key is missing.
 * Structured values are stored as JSON text: Gson handles the contact map and JsonTranslator
 * handles the other objects. Language strings follow a two-step path. saveLanguageInfo stores the
 * server text and initLanguageKeys parses it into the static applicationLanguage map, from which
 * getLanguageValue reads.
 */
package com.renvotec.raven.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvotec.raven.app.AppController;
import com.renvotec.raven.model.ContactsResponse;
import com.renvotec.raven.model.ProfileResponse;
import com.renvotec.raven.utils.JsonTranslator;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefManager {
	private static PrefManager mInstance;
	/**
	 * Static, so translations loaded once are seen through any instance; it is filled only by
	 * initLanguageKeys and keyed by each entry's key field.
	 */
	public static HashMap<String, JSONObject> applicationLanguage = new HashMap<>();
	/**
	 * Opened when the instance is built, so AppController must be able to supply its context
	 * before the first getInstance call.
	 */
	protected SharedPreferences sharedPreferences = AppController.getAppContext().getSharedPreferences(SharedPreferencesSettings.NAME, SharedPreferencesSettings.MODE);
	/**
	 * One editor shared by every save method; each of them calls commit, which writes
	 * synchronously before returning.
	 */
	protected SharedPreferences.Editor editor = sharedPreferences.edit();
	
	public static final String OBJECT_KEY = "objectKey";
	public static final String TOKEN = "token";
	public static final String CONTACTS_KEY = "contacts";
	public static final String ACCESS_TOKEN = "accessToken";
	public static final String API_KEY = "apiKey";
	public static final String LANG_CODE = "language_code";
	public static final String DEVICE_REGISTERED = "deviceRegistered";
	public static final String DEVICE_REGISTRATION_DISCOUNT = "deviceRegistrationDiscount";
	public static final String LANGUAGE_INFO = "languageInfo";
	public static final String IS_LOGIN = "isLogin";
	public static final String IS_SOCIAL_LOGIN = "isSocialLogin";
	public static final String USER_AVATAR = "userAvatar";
	public static final String USER_INFO = "userInfo";
	public static final String NOTIFICATION_ON = "NotificationON";
	public static final String FIRST_TIME_ENABLE = "firstTimeEnable";
	public static final String PASSWORD = "userPassword";
	public static final String FIREBASE_TOKEN = "firebaseToken";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUTDE = "longitude";

	private int itemHeight;

	/**
	 * default value preferences
	 */
	static public class SharedPreferencesSettings {
		public static final String NAME = "jani_app";
		public static final int MODE = Context.MODE_PRIVATE;
		public static final String DEFAULT_VALUE_STRING = "";
		public static final String DEFAULT_VALUE_LANGUAGE = "en";
		public static final int DEFAULT_VALUE_INT = 0;
		public static final long DEFAULT_VALUE_LONG = 0;
		public static final int CUSTOM_VALUE_INT = -1;
		public static final boolean DEFAULT_VALUE_BOOLEAN = false;
	}

	PrefManager() {
	}

	public static synchronized PrefManager getInstance() {
		if (mInstance == null) {
			mInstance = new PrefManager();
		}
		return mInstance;
	}

	/**
	 * All objects share the single OBJECT_KEY, so each call replaces the previous object; read it
	 * back with getObject(OBJECT_KEY, type).
	 */
	public <T> void saveObject(T o) throws Exception {
		editor.putString(PrefManager.OBJECT_KEY, JsonTranslator.getInstance().parseToString(o));
		editor.commit();
	}

	/**
	 * Serialises the whole map to JSON, replacing any contact list saved earlier.
	 */
	public void saveContacts(LinkedHashMap<String, ContactsResponse.DataBean> contactsResponseResult) {
		Gson gson = new Gson();
		String json = gson.toJson(contactsResponseResult);
		editor.putString(CONTACTS_KEY, json);
		editor.commit();
		editor.apply();

	}

	/**
	 * The {} default yields an empty map when nothing was saved; the TypeToken keeps the
	 * LinkedHashMap type, so entries come back in stored order.
	 */
	public LinkedHashMap<String, ContactsResponse.DataBean> retrieveContacts() {
		Gson gson = new Gson();
		String json = sharedPreferences.getString(CONTACTS_KEY, "{}");
		Type type = new TypeToken<LinkedHashMap<String, ContactsResponse.DataBean>>() {		}.getType();
		return gson.fromJson(json, type);

	}

	public void clearContacts() {
		editor.remove(CONTACTS_KEY).commit();
	}


	/**
	 * Also marks the user as logged in; IS_SOCIAL_LOGIN is left as it was.
	 */
	public void saveUserInfo(String userData) throws Exception {
		editor.putString(USER_INFO, userData);
		editor.putBoolean(IS_LOGIN, true);
		editor.commit();
	}

	/**
	 * Keeps only a salted PBKDF2 hash of the password ("salt:hash", both Base64), never the password.
	 */
	public void saveUserPassword(String password) throws Exception {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		// 10000 iterations of HMAC-SHA1 produce a 256-bit key, so checking a password later needs
		// the same salt, count and length.
		byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
		// A 16-byte salt encodes to 24 Base64 characters and the 32-byte hash to 44, so with the
		// colon the stored value is 69 characters.
		editor.putString(PASSWORD, Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP));
		editor.commit();
	}

	public void saveUserInfo(String userData, boolean isSocial) throws Exception {
		editor.putString(USER_INFO, userData);
		editor.putBoolean(IS_SOCIAL_LOGIN, isSocial);
		editor.putBoolean(IS_LOGIN, true);
		editor.commit();
	}

	/**
	 * Reparses right after the commit so applicationLanguage matches the stored text.
	 */
	public void saveLanguageInfo(String languages) throws Exception {
		editor.putString(LANGUAGE_INFO, languages);
		editor.commit();
		initLanguageKeys();
	}

	/**
	 * Tries the exact key, then its upper-case form, and otherwise returns the key itself.
	 * Example: with only LOGIN loaded, getLanguageValue("login") returns that entry's value; with
	 * neither loaded it returns "login". If the exact entry exists but lacks value, the upper-case
	 * form is not tried and the key is returned.
	 */
	public String getLanguageValue(String key) {
		if (applicationLanguage.get(key) != null) {
			try {
				return applicationLanguage.get(key).getString("value");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (applicationLanguage.get(key.toUpperCase()) != null) {
			try {
				return applicationLanguage.get(key.toUpperCase()).getString("value");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return key;
	}

	/**
	 * Rebuilds applicationLanguage from the stored data array, whose objects each carry a key and
	 * a value; parse errors are only printed.
	 */
	public void initLanguageKeys() {
		String responseLanguage = getString(LANGUAGE_INFO);

		if (responseLanguage == null) return;

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(responseLanguage);
			if (jsonObject.has("data")) {
				JSONArray data = new JSONArray(jsonObject.get("data").toString());
				// Cleared only after data parses as an array; if a later entry lacks key, the map
				// keeps just the entries read before it.
				applicationLanguage.clear();
				for (int i = 0; i < data.length(); i++) {
					String key = data.getJSONObject(i).getString("key");
					applicationLanguage.put(key, data.getJSONObject(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getTranslation(String key) {
		JSONArray data;
		String response = getString(LANGUAGE_INFO);
		if (response != null) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(response);
				if (jsonObject.has("data")) {
					data = new JSONArray(jsonObject.getJSONArray("data"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return "";
	}

	/**
	 * If parsing throws, the freshly built ProfileResponse is used and its getData result is
	 * returned; null comes back only when parse itself returns null.
	 */
	public ProfileResponse.DataBean getUserInfo() {
		ProfileResponse userProfile = new ProfileResponse();
		try {
			userProfile = JsonTranslator.getInstance().parse(getInstance().getString(PrefManager.USER_INFO), ProfileResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(userProfile != null) return userProfile.getData();
		else return null;
	}

	public void saveAccessToken(String accessToken) {
		// The string concatenation stores a null token as the text null rather than removing the
		// key; saveFireBaseToken does the same.
		editor.putString(ACCESS_TOKEN, "" + accessToken);
		editor.commit();
	}

	public void saveFireBaseToken(String token) {
		editor.putString(FIREBASE_TOKEN, "" + token);
		editor.commit();
	}

	public void saveToken(String token) {
		editor.putString(TOKEN, token);
		editor.commit();
	}

	public void saveApiKey(String apiKey) {
		editor.putString(API_KEY, apiKey);
		editor.commit();
	}

	public void saveLanguageCode(String code) throws Exception {
		editor.putString(LANG_CODE, code);
		editor.commit();
	}

	/**
	 * Defaults to en when no code was saved.
	 */
	public String getLanguageCode() {
		return sharedPreferences.getString(LANG_CODE, SharedPreferencesSettings.DEFAULT_VALUE_LANGUAGE);
	}

	public void isDeviceRegistered(boolean registered) {
		editor.putBoolean(DEVICE_REGISTERED, registered);
		editor.commit();
	}

	public void saveDeviceRegistrationDiscount(String registered) {
		editor.putString(DEVICE_REGISTRATION_DISCOUNT, registered);
		editor.commit();
	}

	public void saveUserAvatar(String avatar) {
		editor.putString(USER_AVATAR, avatar);
		editor.commit();
	}

	/**
	 * Writes the FIRST_TIME_ENABLE flag; NOTIFICATION_ON is set separately by NotificationOn.
	 */
	public void saveEnableNotification(boolean enable) {
		editor.putBoolean(FIRST_TIME_ENABLE, enable);
		editor.commit();
	}

	/**
	 * Missing keys give the SharedPreferencesSettings defaults; getInt, getLong and getBoolean
	 * likewise return 0, 0L and false.
	 */
	public String getString(String name) {
		return sharedPreferences.getString(name, SharedPreferencesSettings.DEFAULT_VALUE_STRING);
	}

	public int getInt(String name) {
		return sharedPreferences.getInt(name, SharedPreferencesSettings.DEFAULT_VALUE_INT);
	}

	public long getLong(String name) {
		return sharedPreferences.getLong(name, SharedPreferencesSettings.DEFAULT_VALUE_LONG);
	}

	public boolean getBoolean(String name) {
		return sharedPreferences.getBoolean(name, SharedPreferencesSettings.DEFAULT_VALUE_BOOLEAN);
	}

	/**
	 * Returns null when the stored text cannot be parsed into responseClass; the exception is only
	 * printed.
	 */
	public <T> T getObject(String objectName, Class<T> responseClass) {
		T object = null;
		try {
			object = JsonTranslator.getInstance().parse(getString(objectName), responseClass);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return object;
	}

	public void NotificationOn(boolean flag) {
		editor.putBoolean(NOTIFICATION_ON, flag);
		editor.commit();
	}

	/**
	 * Removes every stored key, including login flags and language text, but leaves the static
	 * applicationLanguage map as it is in memory.
	 */
	public void clearAll() {
		editor.clear();
		editor.commit();
	}
}
