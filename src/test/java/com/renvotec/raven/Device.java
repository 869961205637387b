package com.renvotec.raven;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.renvotec.raven.app.AppController;
import com.renvotec.raven.chat.FCMListenerService;
import com.squareup.picasso.PicassoProvider;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChatClient;
import com.twilio.chat.Member;
import com.twilio.chat.Message;
import com.twilio.chat.StatusListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays Android's and the user's part for the launcher and the tests: starts the stubs/ server once
 * per run, launches the manifest's launcher activity, starts each activity the app asks for, hands
 * results back, and finds, taps and reads what is on screen.
 */
public class Device {

    public static final List<String> serverLog = new ArrayList<>();
    private static String serverUrl;

    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Intent> leftApp = new ArrayList<>();
    /** The device's address book, which the contacts provider serves. */
    public static final List<String[]> addressBook = new ArrayList<>();
    private String lastToast;

    /** Starts stubs/server on a free loopback port and points both settings at it. */
    public static synchronized String startServer() throws Exception {
        if (serverUrl != null) return serverUrl;
        Process process = new ProcessBuilder("python3", "stubs/server/server.py", "0").redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String first = reader.readLine();
        serverUrl = "http://127.0.0.1:" + first.replaceAll("\\D", "");
        System.setProperty("server.url", serverUrl + "/");
        System.setProperty("translate.host", serverUrl);
        Thread log = new Thread(() -> {
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    synchronized (serverLog) {
                        serverLog.add(line);
                    }
                    System.out.println("server: " + line);
                }
            } catch (Exception ignored) {
            }
        });
        log.setDaemon(true);
        log.start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        return serverUrl;
    }

    /** The activation code the server last logged in place of an SMS. */
    public static String lastCode() {
        synchronized (serverLog) {
            for (int i = serverLog.size() - 1; i >= 0; i--) {
                Matcher m = Pattern.compile("code.*?(\\d{4})").matcher(serverLog.get(i));
                if (m.find()) return m.group(1);
            }
        }
        return "";
    }

    public Device() throws Exception {
        startServer();
        forgetSingletons();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.renvotec.raven.com.squareup.picasso");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        addressBook.clear();
    }

    /** The device's contacts provider: every query lists the address book. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.NORMALIZED_NUMBER});
            for (String[] row : addressBook) cursor.addRow(new Object[]{row[0], row[1], row[1].replace(" ", "")});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Grants what the top activity last asked for, as the user does in the system's dialog. */
    public Device grant() {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        return settle();
    }

    /** Answers the app's last request to another app (a file chooser) with the given file. */
    public Device pick(File file) {
        shadowOf(top()).receiveResult(leftApp.get(leftApp.size() - 1), Activity.RESULT_OK, new Intent().setData(media(file)));
        return settle();
    }

    /** Delivers a push with this data, as the push service hands it to the app. */
    public Device push(String data) {
        Map<String, String> map = new HashMap<>();
        map.put("data", data);
        Robolectric.buildService(FCMListenerService.class).create().get().onMessageReceived(new RemoteMessage(map));
        return settle();
    }

    /** Another user, on a chat client of their own, writes to this user, opening a chat if none is there. */
    public Device from(String phone, String text) {
        String me = AppController.get().getBasicClient().getChatClient().getMyIdentity();
        StatusListener done = new StatusListener() {
            @Override
            public void onSuccess() {
            }
        };
        CallbackListener<Message> sent = new CallbackListener<Message>() {
            @Override
            public void onSuccess(Message message) {
            }
        };
        ChatClient.create(app(), "chat:" + phone, new CallbackListener<ChatClient>() {
            @Override
            public void onSuccess(ChatClient other) {
                for (Channel channel : other.getChannels().getSubscribedChannels()) {
                    for (Member member : channel.getMembers().getMembersList()) {
                        if (member.getIdentity().equals(me) && channel.getMembers().getMembersList().size() == 2) {
                            channel.getMessages().sendMessage(Message.options().withBody(text), sent);
                            return;
                        }
                    }
                }
                other.getChannels().createChannel(me + "," + phone, Channel.ChannelType.PRIVATE, new CallbackListener<Channel>() {
                    @Override
                    public void onSuccess(Channel channel) {
                        channel.join(done);
                        channel.getMembers().addByIdentity(me, done);
                        channel.getMessages().sendMessage(Message.options().withBody(text), sent);
                    }
                });
            }
        });
        return settle();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity that the manifest marks MAIN/LAUNCHER, as the home screen does. */
    public Device launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        app().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return settle();
    }

    /** A new user signs up through the screens (dial code +30) and lands on the main screen. */
    public Device signUp(String number, String name) {
        launch().tap("Continue").tap("Continue").type("etNumber", number).tap("Continue");
        return type("etCode", lastCode()).tap("Continue").type("etName", name).tap("Continue");
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper, in step with the clock, until nothing new happens for a while. */
    public Device settle() {
        int quiet = 0;
        for (int i = 0; i < 1000 && quiet < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            quiet = follow() ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        return this;
    }

    /** Starts what the app asked for and closes what it finished; true when anything changed. */
    private boolean follow() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            changed = true;
            Class<? extends Activity> cls = activityClass(intent);
            if (cls == null) {
                leftApp.add(intent);
                continue;
            }
            if (!stack.isEmpty() && !top().isFinishing()) stack.get(stack.size() - 1).pause().stop();
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isFinishing()) continue;
            changed = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            Activity done = controller.get();
            controller.pause().stop().destroy();
            if (wasTop && !stack.isEmpty()) {
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                try {
                    shadowOf(below.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notForResult) {
                }
                below.restart().resume();
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app().getPackageName())) return null;
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The roots the user sees, laid out at phone size: open dialogs first, then the top activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) roots.add(0, dialog.getWindow().getDecorView());
        }
        if (!stack.isEmpty()) roots.add(top().getWindow().getDecorView());
        for (View root : roots) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        return roots;
    }

    private static void collect(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The first visible view whose text, hint or id name is the given one. */
    public View find(String what) {
        for (View root : roots()) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View view : views) {
                String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
                if (what.equals(id)) return view;
                if (view instanceof TextView && (what.equals(((TextView) view).getText().toString())
                        || (view instanceof EditText && ((TextView) view).getHint() != null && what.equals(((TextView) view).getHint().toString())))) {
                    return view;
                }
            }
        }
        throw new AssertionError("Not on screen: " + what + "\n" + screen());
    }

    private static View clickable(View view, boolean longClick) {
        while (!(longClick ? view.isLongClickable() : view.isClickable()) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    public Device tap(String what) {
        clickable(find(what), false).performClick();
        return settle();
    }

    public Device longTap(String what) {
        clickable(find(what), true).performLongClick();
        return settle();
    }

    public Device type(String field, String text) {
        ((EditText) find(field)).setText(text);
        return settle();
    }

    public Device back() {
        top().onBackPressed();
        return settle();
    }

    /** The visible texts of the screen, dialogs first, and a new toast. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        if (!stack.isEmpty()) out.append('[').append(top().getClass().getSimpleName()).append("]");
        for (View root : roots()) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View view : views) {
                if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                    out.append(" | ").append(((TextView) view).getText());
                } else if (view instanceof EditText && ((EditText) view).getHint() != null) {
                    out.append(" | (").append(((EditText) view).getHint()).append(")");
                }
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) out.append(" | toast: ").append(lastToast = toast);
        return out.toString();
    }

    /** Draws the top activity and its open dialogs at phone size into a PNG. */
    public void picture(File file) throws Exception {
        List<View> roots = roots();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int i = roots.size() - 1; i >= 0; i--) roots.get(i).draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The app's singletons outlive a test's Application in the shared class loader; a fresh install starts without them. */
    public static void forgetSingletons() throws Exception {
        for (String name : new String[]{"managers.PrefManager", "cache.CachedData$Channels", "cache.CachedData$Contacts", "cache.CachedData$CallLog",
                "utils.AlertHelper", "managers.ConnectionManager", "HomeAliveSingleton", "ActivityAliveSingleton"}) {
            Field field = Class.forName("com.renvotec.raven." + name).getDeclaredField("mInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The files of the device's media store, by id from 1; Android's file chooser hands them out. */
    public static final List<File> mediaStore = new ArrayList<>();

    /** Adds a file to the media store and gives its URI as the chooser does: a media document "image:ID" or "video:ID". */
    public static Uri media(File file) {
        Robolectric.setupContentProvider(Media.class, "com.android.providers.media.documents");
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        mediaStore.add(file);
        String kind = URLConnection.guessContentTypeFromName(file.getName()).split("/")[0];
        return Uri.parse("content://com.android.providers.media.documents/document/" + kind + "%3A" + mediaStore.size());
    }

    /** The media store and its documents: a document's id, a file's path by id, and its type. */
    public static class Media extends Contacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            boolean document = uri.getAuthority().endsWith(".documents");
            MatrixCursor cursor = new MatrixCursor(new String[]{document ? "document_id" : MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{document ? uri.getLastPathSegment() : mediaStore.get(Integer.parseInt(args[0]) - 1).getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            String id = uri.getLastPathSegment();
            return URLConnection.guessContentTypeFromName(mediaStore.get(Integer.parseInt(id.substring(id.indexOf(':') + 1)) - 1).getName());
        }
    }
}
