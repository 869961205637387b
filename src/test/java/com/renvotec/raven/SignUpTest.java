/*
 * Robolectric tests that walk the launch flow through Device: number entry with a country spinner,
 * code confirmation, name entry and the main screen. They also cover signing in again with a
 * number that is already registered, the launcher's route when a token is stored, and retrying
 * after the network is lost. Each test builds a new Device, then checks the top activity, its
 * intent extras and what PrefManager stored.
 */
package com.renvotec.raven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import com.renvotec.raven.activities.ConfirmActivity;
import com.renvotec.raven.activities.MainActivity;
import com.renvotec.raven.activities.UploadPhotoActivity;
import com.renvotec.raven.app.AppController;
import com.renvotec.raven.managers.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start, consent and sign-up, through the launcher and the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Test
    public void newUserSignsUp() throws Exception {
        // The number is typed without a prefix, and the stored phone gains +30 in front of it.
        Device device = new Device().signUp("6900000301", "Alice");
        assertEquals(MainActivity.class, device.top().getClass());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(Device.app()).getBoolean("contactsAgreement", false));
        assertEquals("+306900000301", PrefManager.getInstance().getUserInfo().getPhone());
        assertEquals("Alice", PrefManager.getInstance().getUserInfo().getName());
    }

    @Test
    public void emptyFieldsAndWrongCodeAreRefused() throws Exception {
        // The two Continue taps lead from the launcher to the number form.
        Device device = new Device().launch().tap("Continue").tap("Continue");
        ((Spinner) device.find("spCountries")).setSelection(4);
        // settle() runs before the lookup, so that selecting item 4 has taken effect by the time
        // +33 is looked for.
        device.settle().find("+33");
        device.tap("Continue").find("Please Enter Number.");
        // The confirm text joins the prefix and the number, giving +336900000302. The default of
        // true for is_registered means a missing extra fails the next check.
        device.type("etNumber", "6900000302").tap("Continue").find("+336900000302. It should arrive");
        assertFalse(device.top().getIntent().getBooleanExtra("is_registered", true));
        device.tap("Continue").find("Please Enter Code.");
        device.type("etCode", "99999").tap("Continue").find("Invalid activation code");
        device.tap("Resend SMS").find("Code sent successfully.");
        // The first Continue confirms the right code, and the second tries to save with no name,
        // so UploadPhotoActivity refuses it. Going back from there lands on MainActivity.
        device.type("etCode", Device.lastCode()).tap("Continue").tap("Continue").find("Please Enter Name.");
        assertEquals(UploadPhotoActivity.class, device.top().getClass());
        device.back();
        assertEquals(MainActivity.class, device.top().getClass());
    }

    @Test
    public void registeredPhoneSignsInAgain() throws Exception {
        Device device = new Device().signUp("6900000303", "Bob");
        // Wiping the preferences and the activity stack acts like a fresh start on the same
        // device, while the server still knows the number.
        PrefManager.getInstance().clearAll();
        device.stack.clear();
        device.launch().tap("Continue").tap("Continue").type("etNumber", "6900000303").tap("Continue");
        // The default of false means a missing extra fails, and the user info is already back from
        // the server before any code is typed.
        assertTrue(device.top().getIntent().getBooleanExtra("is_registered", false));
        assertEquals("Bob", PrefManager.getInstance().getUserInfo().getName());
        device.type("etCode", Device.lastCode()).tap("Continue");
        assertEquals(MainActivity.class, device.top().getClass());
        assertFalse(PrefManager.getInstance().getString("token").isEmpty());
    }

    @Test
    public void splashRoutesAStoredTokenToMain() throws Exception {
        Device device = new Device().signUp("6900000304", "Carol");
        String chatToken = PrefManager.getInstance().getString("accessToken");
        // With the chat client shut down and a token still stored, relaunching must skip sign-up
        // and log the chat client in again as this number.
        AppController.get().getBasicClient().shutdown();
        device.stack.clear();
        device.launch();
        assertEquals(MainActivity.class, device.top().getClass());
        assertEquals("+306900000304", AppController.get().getBasicClient().getChatClient().getMyIdentity());
        // A chat token the chat service refuses is dropped, and the home screen fetches a new one.
        PrefManager.getInstance().saveAccessToken("expired");
        device.stack.clear();
        device.launch();
        assertEquals(MainActivity.class, device.top().getClass());
        // The fetched token replaces "expired" and equals the one saved at sign-up.
        assertEquals(chatToken, PrefManager.getInstance().getString("accessToken"));
    }

    @Test
    public void noNetworkOffersRetry() throws Exception {
        Device device = new Device().launch().tap("Continue").tap("Continue").type("etNumber", "6900000305");
        ConnectivityManager manager = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first network and its info are kept so they can be added back. This assumes
        // Robolectric reports at least one network.
        Network network = manager.getAllNetworks()[0];
        NetworkInfo info = manager.getNetworkInfo(network);
        shadowOf(manager).clearAllNetworks();
        // With no networks, Continue reports no connection, and Retry after restoring the network
        // carries on to ConfirmActivity.
        device.tap("Continue").find("No internet connection.");
        shadowOf(manager).addNetwork(network, info);
        device.tap("Retry");
        assertEquals(ConfirmActivity.class, device.top().getClass());
    }
}
