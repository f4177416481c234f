package com.valredor.rider.jobs;

import android.app.Activity;

import com.valredor.rider.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    @Test
    public void scratch() throws Exception {
        ShadowLog.stream = System.out;
        AppHost.online();
        Activity screen = AppHost.launch();
        Activity next;
        while ((next = AppHost.next()) != null) {
            screen = next;
        }
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.println(AppHost.texts(screen));
    }
}
