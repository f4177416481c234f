package com.valredor.rider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of Android that Robolectric only records: each service intent the app starts is
 * resolved through the manifest's intent-filters, its IntentService runs it, and the main looper
 * is idled so that LocalBroadcastManager delivers the reply.
 */
public final class ServiceHost {
    private ServiceHost() {
    }

    /** Runs every started service, and those their replies start, until none is left. */
    public static int runServices() {
        Application app = RuntimeEnvironment.getApplication();
        int count = 0;
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            run(app, intent);
            count++;
            shadowOf(Looper.getMainLooper()).idle();
        }
        return count;
    }

    private static void run(Application app, Intent intent) {
        try {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
            if (name == null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                if (info == null) {
                    throw new IllegalStateException("No service handles " + intent);
                }
                name = info.serviceInfo.name;
            }
            @SuppressWarnings("unchecked")
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(name);
            IntentService service = Robolectric.buildService(type, intent).create().get();
            handle(service, intent);
            service.onDestroy();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Running " + intent, e);
        }
    }

    /** Hands the intent to the service, as its worker thread would. */
    public static void handle(IntentService service, Intent intent) throws ReflectiveOperationException {
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }
}
