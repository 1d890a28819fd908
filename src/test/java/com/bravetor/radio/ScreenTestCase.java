package com.bravetor.radio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bravetor.radio.business.record.Recorder;
import com.bravetor.radio.business.record.WavConverter;
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.utils.AppUtils;
import com.bravetor.radio.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** The main screen with a station playing, and ways to find views that hold no text. */
public abstract class ScreenTestCase extends RadioTestCase {

    protected MainActivity a;
    protected View root;

    /** The session, the records and the subscriber flag are static: each test starts afresh. */
    @Before
    public void freshState() {
        LinkedSession.reset();
        ReflectionHelpers.setStaticField(Session.class, "instance", null);
        WavConverter.instance = null;
        Recorder.flush();
        MainActivity.adFreeSubscribedUser = true;
    }

    /** Lets the lookups still running end in this test, not in the next one, and stops the stream. */
    @After
    public void settle() throws InterruptedException {
        for (int i = 0; i < 100 && ((ThreadPoolExecutor) AppUtils.API_CALL_EXECUTOR).getActiveCount() > 0; i++) {
            Thread.sleep(50);
        }
        run();
        if (service != null) {
            service.onDestroy();
        }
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

    protected static View desc(View root, String description) {
        return find(root, v -> v.getVisibility() == View.VISIBLE && description.contentEquals(
                String.valueOf(v.getContentDescription())));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return (T) found;
                }
            }
        }
        return null;
    }
}
