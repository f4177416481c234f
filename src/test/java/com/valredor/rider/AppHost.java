package com.valredor.rider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * Runs the app as a user's phone would: the stub servers on this machine, the settings that point
 * the app at them, the activities the app starts, and the services it asks for (ServiceHost).
 */
public final class AppHost {
    public static final int RIDER_PORT = Integer.getInteger("stub.riderPort", 8443);
    public static final int CONTENT_PORT = Integer.getInteger("stub.contentPort", 8080);
    private static StubServer server;

    private AppHost() {
    }

    /** Starts the stub servers once per JVM (each Robolectric sandbox has its own AppHost). */
    public static synchronized void startServers() {
        if (server == null && System.getProperty("stub.running") == null) {
            server = StubServer.start(RIDER_PORT, CONTENT_PORT, Paths.get("stubs/data"));
            System.setProperty("stub.running", "true");
        }
    }

    /** Points the app's settings at the stub servers (or at a port where nothing listens). */
    public static void pointAt(String riderHost, String contentHost) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("endpoint", riderHost + "/wsqa")
            .putString("status_endpoint", riderHost + "/wsqa")
            .putString("cms_server", contentHost)
            .commit();
    }

    /** Starts the servers and points the app at them, with no earlier test's screens listening. */
    public static void online() {
        try {
            // The support library keeps its broadcast manager in a static that outlives a test.
            Field manager = LocalBroadcastManager.class.getDeclaredField("mInstance");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        startServers();
        pointAt("localhost:" + RIDER_PORT, "localhost:" + CONTENT_PORT);
    }

    /** Opens the app as its launcher icon does. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Starts the activity the intent names or resolves to, then runs the services it asks for. */
    public static Activity start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            name = info.activityInfo.name;
        }
        try {
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                .setup().get();
            ServiceHost.runServices();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity the app asked for last, or returns null when it asked for none. */
    public static Activity next() {
        // Robolectric hands back the newest first; the older ones are dropped.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop
        }
        return intent == null ? null : start(intent);
    }

    /** Lets the main looper and the services run. */
    public static void idle() {
        ServiceHost.runServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the support library's loaders, which run on its own threads, then lets them deliver. */
    public static void settle() {
        try {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) Class.forName("android.support.v4.content.ModernAsyncTask")
                .getField("THREAD_POOL_EXECUTOR").get(null);
            long tasks;
            do {
                tasks = pool.getTaskCount();
                while (pool.getCompletedTaskCount() < tasks) {
                    Thread.yield();
                }
                idle();
            } while (pool.getTaskCount() != tasks);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a user sees on the activity's screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = 480;
        int height = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
