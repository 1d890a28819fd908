package com.bravetor.radio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravetor.radio.business.record.Recorder;
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.business.storage.DBAdapter;
import com.bravetor.radio.view.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.StubServer;

/** The main screen's tests: app singletons fresh per test, views found by what the user sees. */
public abstract class MainScreenTestCase extends RadioTestCase {

    @Before
    public void freshState() {
        LinkedSession.reset();
        ReflectionHelpers.setStaticField(Session.class, "instance", null);
        ReflectionHelpers.setStaticField(DBAdapter.class, "dbAdapter", null);
        Recorder.isRec = false;
        MainActivity.adFreeSubscribedUser = true;
    }

    @After
    public void stopPlaying() {
        if (service != null) {
            service.onDestroy();
        }
    }

    protected Session session() {
        return Session.getSession(app);
    }

    /** A station as the app stores it in its lists (favourites, last played). */
    protected static JSONObject station(String id, String title) throws Exception {
        return new JSONObject().put("id", id).put("title", title).put("imageUrl", "IMAGE_DEFAULT")
                .put("url", StubServer.start() + "stream/" + id);
    }

    /** The visible view described (content description, or a field's hint) by the label. */
    protected static View labelled(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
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

    protected static void tap(View root, String label) {
        View view = labelled(root, label);
        if (view == null) {
            throw new AssertionError("nothing labelled \"" + label + "\"");
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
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
