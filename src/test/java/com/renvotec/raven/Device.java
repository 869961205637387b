package com.renvotec.raven;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
    public final List<String> leftApp = new ArrayList<>();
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
        Robolectric.setupContentProvider(PicassoProvider.class, "com.renvotec.raven.com.squareup.picasso");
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
                leftApp.add(intent.toString());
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

    /** The roots the user sees: open dialogs first, then the top activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) roots.add(0, dialog.getWindow().getDecorView());
        }
        if (!stack.isEmpty()) {
            View decor = top().getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);
            roots.add(decor);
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
                }
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) out.append(" | toast: ").append(lastToast = toast);
        return out.toString();
    }

    /** Draws the top activity at phone size into a PNG. */
    public void picture(File file) throws Exception {
        View decor = roots().get(roots().size() - 1);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
