package com.bravetor.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bravetor.radio.view.activity.FakeBillingService;
import com.bravetor.radio.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start, not a test (its name keeps it out of `mvn test`): the stand-in server, then the app
 * from its launcher SplashActivity into MainActivity with OpenRadioService in this process, as a user
 * who has not bought ad-free (the stand-in billing answers unpaid). Prints the texts of the first
 * screen and of the dialogs it shows, and saves the screen to target/start-screen.png. See README "Start".
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends RadioTestCase {

    @Test
    public void start() throws Exception {
        FakeBillingService.register(app, false);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        startService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        View root = main.getWindow().getDecorView();
        // until the categories show and billing has answered (the consent form shows in that answer)
        for (long end = System.currentTimeMillis() + 10000; (texts(root).size() < 8 || MainActivity.adFreeSubscribedUser)
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            run();
        }
        System.out.println("First screen: " + texts(root));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }
}
