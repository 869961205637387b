/*
 * Robolectric tests of the profile tab, driven through Device after a sign-up. They cover editing
 * the name and about text, switching the interface between English and Greek, the notification
 * switch with the push token it sends, and changing the phone number. Results are read from the
 * screen text, the latest toast, PrefManager and the server log that Device keeps.
 */
package com.renvotec.raven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;

import com.renvotec.raven.activities.MainActivity;
import com.renvotec.raven.activities.NumberActivity;
import com.renvotec.raven.app.AppController;
import com.renvotec.raven.managers.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Reads Device.serverLog while holding that list's own monitor, so the check cannot run in the
     * middle of other code that locks the same object.
     */
    private static boolean logged(String line) {
        synchronized (Device.serverLog) {
            return Device.serverLog.contains(line);
        }
    }

    @Test
    public void editProfileAndSwitchLanguage() throws Exception {
        Device device = new Device().signUp("6900000701", "Alice").tap("action_nav_profile");
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.img_ad).getVisibility());
        assertEquals(View.GONE, device.top().findViewById(R.id.adView).getVisibility());

        // An empty name must be refused: the screen text still shows the form and the old name
        // Alice, and a toast explains why.
        device.tap("Edit Profile").type("etName", "").tap("Save");
        assertTrue(device.screen().contains("(Name) | (About) | (Date of birth) | Cancel | Save | Chats | Calls | Profile | Contacts | Alice"));
        assertEquals("Please enter name.", ShadowToast.getTextOfLatestToast());
        // A valid save shows the new name and stores the about text in the saved user info, and
        // reopening the editor must fill etAbout from there.
        device.type("etName", "Bob").type("etAbout", "Hi").tap("Save");
        assertTrue(device.screen().contains("| Bob |"));
        assertEquals("Hi", PrefManager.getInstance().getUserInfo().getAbout());
        device.tap("Edit Profile");
        assertEquals("Hi", ((EditText) device.find("etAbout")).getText().toString());
        device.tap("Cancel");

        // Tapping the English label switches to Greek: the toggle now offers the way back, the
        // edit label is translated and the stored code becomes el.
        device.tap("Change into Greek").find("Αλλαγή σε Αγγλικά");
        device.find("Επεξεργασία προφίλ");
        assertEquals("el", PrefManager.getInstance().getLanguageCode());
        // The toggle is tapped by its id here because its text is now Greek; tapping it restores
        // English and the code en.
        device.tap("tvLanguage").find("Change into Greek");
        assertEquals("en", PrefManager.getInstance().getLanguageCode());
    }

    @Test
    public void languageValueFallsBackToUpperCaseKeyThenKey() throws Exception {
        Device.forgetSingletons();
        PrefManager prefs = PrefManager.getInstance();
        prefs.saveLanguageInfo("{\"data\":[{\"key\":\"Hello\",\"value\":\"Γεια\"},{\"key\":\"GOOD DAY\",\"value\":\"Καλημέρα\"}]}");
        // A restart finds only the stored labels.
        PrefManager.applicationLanguage.clear();
        Device.app().onCreate();
        // Lookup tries the exact key first; "Good Day" has no exact key and finds "GOOD DAY"
        // through its upper case, while "Good Night" matches neither and comes back unchanged.
        assertEquals("Γεια", prefs.getLanguageValue("Hello"));
        assertEquals("Καλημέρα", prefs.getLanguageValue("Good Day"));
        assertEquals("Good Night", prefs.getLanguageValue("Good Night"));
    }

    @Test
    public void notificationSwitchSendsTokenOrEmptyAndFailureTurnsFlagOff() throws Exception {
        // Once the Notifications screen is open, the stored Firebase token has been sent for this
        // number and NotificationON is true.
        Device device = new Device().signUp("6900000702", "Nia").tap("action_nav_profile").tap("Notifications");
        PrefManager prefs = PrefManager.getInstance();
        String token = prefs.getString("firebaseToken");
        assertFalse(token.isEmpty());
        assertTrue(logged("Notifications of +306900000702: push token '" + token + "'"));
        assertTrue(prefs.getBoolean("NotificationON"));

        // Switching off sends an empty token and clears the flag.
        device.tap("swChatMute");
        assertTrue(logged("Notifications of +306900000702: push token ''"));
        assertFalse(prefs.getBoolean("NotificationON"));

        // With the token replaced by "expired", switching back on fails: the switch shows on, but
        // the flag stays false.
        prefs.saveToken("expired");
        device.tap("swChatMute");
        assertTrue(((Checkable) device.find("swChatMute")).isChecked());
        assertFalse(prefs.getBoolean("NotificationON"));
    }

    @Test
    public void changeNumberEndsTheSession() throws Exception {
        Device device = new Device().signUp("6900000703", "Cleo").tap("action_nav_profile").tap("Account");
        // The main activity is kept before the tap, since device.top() afterwards returns
        // NumberActivity.
        MainActivity main = (MainActivity) device.top();
        assertNotNull(AppController.get().getBasicClient().getChatClient());
        device.tap("Change Phone Number");
        assertEquals(NumberActivity.class, device.top().getClass());
        assertTrue(main.isFinishing());
        // Changing the number ends the session: the chat client is gone and the stored token and
        // user info are blank.
        assertNull(AppController.get().getBasicClient().getChatClient());
        assertEquals("", PrefManager.getInstance().getString("token"));
        assertEquals("", PrefManager.getInstance().getString("userInfo"));
    }
}
