/*
 * Launches the app as a cold start, prints the texts under the first screen's decor view, and
 * renders that screen to a PNG. The native graphics mode is what gives the saved image real
 * pixels.
 */
package net.melvono.fusiontel;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app in Robolectric as Android starts it, prints the texts
 * of the screen that comes up and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity screen = Host.launch();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : Host.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        // The path is relative to the directory the test runs in.
        File png = new File("target/start.png");
        Host.savePng(screen, png);
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
