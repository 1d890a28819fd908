package com.bravetor.radio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.view.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The main screen, views found by what the user sees, a station playing. */
public abstract class ScreenTestCase extends RadioTestCase {

    protected MainActivity a;
    protected View root;

    protected Session session() {
        return Session.getSession(app);
    }

    /** A station as the app stores it in its lists (favourites, last played). */
    protected static JSONObject station(String id, String title) throws Exception {
        return new JSONObject().put("id", id).put("title", title).put("imageUrl", "IMAGE_DEFAULT")
                .put("url", StubServer.start() + "stream/" + id);
    }

    /** Starts the app as Android does for an intent (a link, a notification). */
    protected MainActivity startMain(Intent intent) {
        startService();
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        run();
        a = mainController.get();
        root = a.getWindow().getDecorView();
        return a;
    }

    /** Starts the app and plays a station of a category, until its first song title shows. */
    protected void play(String category, String station) {
        a = startMain();
        root = a.getWindow().getDecorView();
        waitUntil("categories", () -> texts(root).contains(category));
        click(root, category);
        waitUntil("stations", () -> texts(a.getContainer()).contains(station));
        click(a.getContainer(), station);
        waitUntil("playing", () -> a.getmPlayMediaState() == 1 && a.getPlayBar().getDescription().getSubtitle() != null);
    }

    /** Lets main-looper time pass too (Handler delays, timers) while waiting. */
    protected void waitTicking(String what, BooleanSupplier done) {
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    protected static String selectedTab(MainActivity a) {
        TabLayout tabs = a.findViewById(R.id.main_tablayout);
        return String.valueOf(tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
    }

    protected static SlidingUpPanelLayout panel(MainActivity a) {
        return a.findViewById(R.id.sliding_layout);
    }

    /** Lets the sliding panel move to its new state, frame by frame. */
    protected static void settle(MainActivity a) {
        for (int i = 0; i < 120 && (i < 3 || panel(a).getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            panel(a).computeScroll();
        }
    }
}
