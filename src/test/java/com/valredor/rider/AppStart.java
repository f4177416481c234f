package com.valredor.rider;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: opens the app from its launcher against the stub servers, follows
 * it to the screen it reaches, prints that screen's texts and saves its picture under target/.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost.online();
        Activity screen = AppHost.launch();
        Activity next;
        while ((next = AppHost.next()) != null) {
            screen = next;
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        for (String text : AppHost.texts(screen)) {
            System.out.println(text);
        }
        AppHost.screenshot(screen, "target/screen.png");
        System.out.println("Saved target/screen.png");
    }
}
