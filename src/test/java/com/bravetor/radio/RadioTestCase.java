/*
 * Base for Robolectric tests that drive the real app against StubServer. The @Before method points
 * Constants' URLs at the server and clears static state. The @After method waits for API lookups
 * and destroys the service. startService registers the service's binder for the media-browser
 * intent, and run moves intents started for the service into onStartCommand while idling the main
 * looper. The view helpers find views by text, description or type. The shadows share the static
 * session, metadata, queue and controllers.
 */
package com.bravetor.radio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media.MediaBrowserServiceCompat;

import com.bravetor.radio.business.record.Recorder;
import com.bravetor.radio.business.record.WavConverter;
import com.bravetor.radio.business.service.OpenRadioService;
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.business.storage.DBAdapter;
import com.bravetor.radio.utils.AppUtils;
import com.bravetor.radio.utils.Constants;
import com.bravetor.radio.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.StubServer;

/**
 * Runs the app as it joins itself: the stand-in server on 127.0.0.1 behind Constants' URLs,
 * OpenRadioService in this process (bound through its binder, started commands handed to
 * onStartCommand), and the media session joined to its controllers as the system would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RadioTestCase.LinkedSession.class, RadioTestCase.LinkedController.class,
        RadioTestCase.LinkedControls.class})
public abstract class RadioTestCase {

    // The Robolectric application for this test, set in the @Before method.
    protected Application app;
    // Set only by startService. stopService destroys it when it is non-null.
    protected OpenRadioService service;

    @Before
    public void pointAtStandInServer() throws Exception {
        // StubServer.start returns the base URL. The Constants fields are static, so each test
        // assigns them before the app reads them.
        String base = StubServer.start();
        Constants.URL = base;
        Constants.YOUTUBE_URL = base;
        Constants.ITUNES_URL = base;
        app = RuntimeEnvironment.getApplication();
        // the app's static state outlives a test
        ReflectionHelpers.setStaticField(Session.class, "instance", null);
        // These private static fields are cleared by reflection, so the cached instances are not
        // carried into this test.
        ReflectionHelpers.setStaticField(DBAdapter.class, "dbAdapter", null);
        WavConverter.instance = null;
        Recorder.flush();
        // Tests run as an ad-free subscriber unless they change this flag afterwards.
        MainActivity.adFreeSubscribedUser = true;
        // Drops the session, metadata, queue and controllers linked in an earlier test.
        LinkedSession.reset();
    }

    /** Lets the lookups still running end in this test and stops what the service plays. */
    @After
    public void stopService() throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s in all. API_CALL_EXECUTOR must be a
        // ThreadPoolExecutor, or the cast throws ClassCastException.
        for (int i = 0; i < 100 && ((ThreadPoolExecutor) AppUtils.API_CALL_EXECUTOR).getActiveCount() > 0; i++) {
            Thread.sleep(50);
        }
        // Delivers on the main looper what the finished lookups posted.
        run();
        if (service != null) {
            service.onDestroy();
        }
    }

    protected OpenRadioService startService() {
        // Creates the service and takes it through its start lifecycle.
        service = Robolectric.setupService(OpenRadioService.class);
        ComponentName name = new ComponentName(app, OpenRadioService.class);
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name);
        // Binding with the media-browser intent, as a media browser connection does, then reaches
        // this instance's binder in-process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service.onBind(bind));
        return service;
    }

    // Set by startMain; subclasses reuse it, as openAlarms does.
    protected ActivityController<MainActivity> mainController;

    protected MainActivity startMain() {
        // The service starts first so its binder is registered before the activity connects during
        // setup.
        startService();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        run();
        return mainController.get();
    }

    /** Runs what is due on the main looper and hands the service the commands started for it. */
    protected void run() {
        // Five rounds are used because looper tasks may start services and commands may post more
        // looper tasks. Work chained deeper than five rounds stays pending.
        for (int i = 0; i < 5; i++) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                // Started intents for other components are drained and dropped. While service is
                // null, intents for OpenRadioService are dropped too.
                if (service != null && intent.getComponent() != null
                        && OpenRadioService.class.getName().equals(intent.getComponent().getClassName())) {
                    // Each command gets flags 0 and start id 1.
                    service.onStartCommand(intent, 0, 1);
                }
            }
            // idle runs only tasks due now. The looper clock does not advance, so delayed tasks
            // wait.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the app (real time passes for its threads and the server) until done holds, at most 20 s. */
    protected void waitUntil(String what, BooleanSupplier done) {
        // The deadline is 20 s of wall time. If done already holds after the first run, the method
        // returns without sleeping.
        long end = System.currentTimeMillis() + 20000;
        run();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // A real sleep lets background threads and the server make progress. Main-looper
                // time stays still here.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            run();
        }
    }

    /** The first view under view (itself included) that matches. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View view, Predicate<View> match) {
        // Searches depth-first, testing a parent before its children. Unlike the other helpers, it
        // also searches invisible views.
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

    /** The visible views of the type under view, in order. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so its children are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (type.isInstance(view)) {
            found.add((T) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The visible view described (content description, or a field's hint) by the label. */
    protected static View labelled(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // && binds before ||, so the hint is read only for a TextView. String.valueOf turns a
        // missing description or hint into the text "null".
        if (label.contentEquals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && label.contentEquals(String.valueOf(((TextView) view).getHint()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = labelled(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view described by the label. */
    protected static void tap(View root, String label) {
        View view = labelled(root, label);
        if (view == null) {
            throw new AssertionError("nothing labelled \"" + label + "\"");
        }
        // Climbs to the first clickable ancestor, since the label often sits on an inner view. If
        // no ancestor is clickable, the topmost one still gets the click.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Clicks the nearest clickable view holding the visible text. */
    protected static void click(View root, String text) {
        // The String argument selects the private overload, not the Predicate one.
        View view = find(root, text);
        if (view == null) {
            // The message lists the visible texts, to show what the screen held.
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals needs the whole text to match, so a view that only contains the text is
        // not found.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible TextViews under root, in order. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out, so the list holds only texts that show.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    // The system's media session service is not in Robolectric: these shadows join the app's one
    // session to its controllers in-process (metadata, queue, transport controls).

    private static MediaSession session;
    // The last metadata the session set. A controller built later copies it in its constructor.
    private static MediaMetadata metadata;
    // Returned by every controller's getQueue; it stays null until the session sets one.
    private static List<MediaSession.QueueItem> queue;
    // Holds each controller constructed since the last reset, added by its constructor.
    private static final List<LinkedController> controllers = new ArrayList<>();

    // @Direct reaches the real MediaSession methods, so the shadow implementations below do not
    // call themselves.
    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setMetadata(MediaMetadata metadata);

        @Direct
        void setQueue(List<MediaSession.QueueItem> queue);

        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);
    }

    @Implements(MediaSession.class)
    public static class LinkedSession extends ShadowMediaSession {
        @RealObject
        private MediaSession real;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            // Keeps the real callback registration, so commands sent through mCbStub reach it, and
            // remembers the session for send.
            reflector(SessionReflector.class, real).setCallback(callback, handler);
            session = real;
        }

        @Implementation
        protected void setMetadata(MediaMetadata m) {
            reflector(SessionReflector.class, real).setMetadata(m);
            metadata = m;
            // Iterates over a copy, because a controller built during a callback would otherwise
            // modify the list while it is being walked.
            for (LinkedController controller : new ArrayList<>(controllers)) {
                controller.setMetadata(m);
                // Updates the controller's stored metadata and then calls its registered
                // callbacks.
                controller.executeOnMetadataChanged(m);
            }
        }

        @Implementation
        protected void setQueue(List<MediaSession.QueueItem> q) {
            reflector(SessionReflector.class, real).setQueue(q);
            queue = q;
            for (LinkedController controller : new ArrayList<>(controllers)) {
                // Callbacks are called at once on the calling thread.
                for (MediaController.Callback callback : controller.getCallbacks()) {
                    callback.onQueueChanged(q);
                }
            }
        }

        public static void reset() {
            // Also clears Robolectric's own static state for the session shadow.
            ShadowMediaSession.reset();
            session = null;
            metadata = null;
            queue = null;
            controllers.clear();
        }
    }

    @Implements(MediaController.class)
    public static class LinkedController extends ShadowMediaController {
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            // Registers the controller and copies the latest metadata, which is null if the
            // session has set none.
            super.__constructor__(context, token);
            controllers.add(this);
            setMetadata(metadata);
        }

        @Implementation
        protected List<MediaSession.QueueItem> getQueue() {
            return queue;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class LinkedControls {
        @Implementation
        protected void play() {
            // Each control calls the session stub method of the same name through send; with no
            // session yet, nothing happens.
            send("onPlay");
        }

        @Implementation
        protected void pause() {
            send("onPause");
        }

        @Implementation
        protected void stop() {
            send("onStop");
        }

        @Implementation
        protected void skipToNext() {
            send("onNext");
        }

        @Implementation
        protected void skipToPrevious() {
            send("onPrevious");
        }

        private static void send(String command) {
            if (session != null) {
                // Calls the real session's binder stub by reflection with this package name and
                // the process's own pid and uid. The stub then hands the command to the callback
                // passed to setCallback.
                ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(session, "mCbStub"), command,
                        ClassParameter.from(String.class, "com.bravetor.radio"),
                        ClassParameter.from(int.class, Process.myPid()),
                        ClassParameter.from(int.class, Process.myUid()));
            }
        }
    }
}
