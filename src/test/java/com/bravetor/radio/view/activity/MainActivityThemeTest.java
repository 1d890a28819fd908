/*
 * Checks how a stored theme name maps to a style resource by calling MainActivity's private
 * getTheme(Session) through reflection. The six known names map to their styles in order. A legacy
 * darkTheme flag becomes theme DARK and is removed. An unknown name falls back to SUNSET and is
 * written back.
 */
package com.bravetor.radio.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bravetor.radio.R;
import com.bravetor.radio.business.session.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityThemeTest {

    @Test
    public void storedThemeNameGivesItsStyle() {
        // Clears the Session singleton so getSession builds a fresh session with no values left
        // over from other tests.
        ReflectionHelpers.setStaticField(Session.class, "instance", null);
        Session session = Session.getSession(RuntimeEnvironment.getApplication());
        // Uses get() without setup(), so the activity is never created; getTheme only needs the
        // instance.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        String[] names = {"LIGHT", "DARK", "BLUE", "PINK", "COSMOS", "SUNSET"};
        int[] styles = {R.style.LightTheme, R.style.DarkTheme, R.style.BlueTheme, R.style.PinkTheme,
                R.style.CosmosTheme, R.style.SunsetTheme};
        for (int i = 0; i < names.length; i++) {
            session.put("theme", names[i]);
            // names[i] is the assertion message, so a failure names the theme that mapped wrongly.
            assertEquals(names[i], styles[i], theme(activity, session));
        }

        // Removes theme so that only the legacy darkTheme flag is present.
        session.remove("theme");
        session.put("darkTheme", true);
        assertEquals(R.style.DarkTheme, theme(activity, session));
        assertFalse(session.has("darkTheme"));
        assertEquals("DARK", session.getString("theme"));

        session.put("theme", "NEON");
        assertEquals(R.style.SunsetTheme, theme(activity, session));
        assertEquals("SUNSET", session.getString("theme"));
    }

    private static int theme(MainActivity activity, Session session) {
        // ClassParameter supplies the Session parameter type that the reflective lookup of the
        // private method needs.
        return ReflectionHelpers.callInstanceMethod(activity, "getTheme", ClassParameter.from(Session.class, session));
    }
}
