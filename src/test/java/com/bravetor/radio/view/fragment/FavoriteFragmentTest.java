/*
 * Drives favourites through the UI and checks the session's "favorites" JSON, which ids() reduces
 * to station ids in stored order. The tests cover hearting from station lists, drag reordering and
 * removal. They also cover a one-time move of favourites from the old DBAdapter database, that
 * database's upgrade path, and the player bar's heart while A-to-Z sorting is on.
 */
package com.bravetor.radio.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bravetor.radio.ScreenTestCase;
import com.bravetor.radio.business.storage.DBAdapter;
import com.bravetor.radio.view.activity.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

public class FavoriteFragmentTest extends ScreenTestCase {

    @Test
    public void heartedStationsAreListedReorderedAndRemoved() throws Exception {
        MainActivity a = startMain();
        View root = a.getWindow().getDecorView();
        waitUntil("categories", () -> texts(root).contains("Pop"));
        click(root, "Pop");
        waitUntil("stations", () -> texts(root).contains("Hit Radyo"));
        // Hearts are added in the order Hit Radyo (2), Pop Akademi FM (1), Rock Ekspres (4), and
        // each new favourite is appended, giving ["2","1","4"].
        tap(root, "Hit Radyo favorilerde değil");
        tap(root, "Pop Akademi FM favorilerde değil");
        assertNotNull(labelled(root, "Hit Radyo favorilerde"));
        a.onBackPressed();
        run();
        click(root, "Rock");
        waitUntil("rock stations", () -> texts(root).contains("Rock Ekspres"));
        tap(root, "Rock Ekspres favorilerde değil");
        a.onBackPressed();
        run();
        click(root, "Favoriler");
        waitUntil("favourites", () -> labelled(root, "Rock Ekspres favorilerde") != null);
        assertEquals("[\"2\",\"1\",\"4\"]", ids());

        // Dragging Hit Radyo's row 1.3 rows down moves it past Pop Akademi FM, so 2,1,4 becomes
        // 1,2,4 both on screen and in the session.
        drag((View) labelled(root, "Hit Radyo favorilerde").getParent(), 1.3f);
        waitUntil("reordered", () -> texts(root).indexOf("Pop Akademi FM") < texts(root).indexOf("Hit Radyo"));
        assertEquals("[\"1\",\"2\",\"4\"]", ids());

        // Tapping the heart inside the favourites list removes the station from the list and from
        // the stored JSON.
        tap(root, "Hit Radyo favorilerde");
        waitUntil("removed", () -> !texts(root).contains("Hit Radyo"));
        assertEquals("[\"1\",\"4\"]", ids());
    }

    @Test
    public void oldDatabaseFavouritesMoveOnceAfterTheSessionOnes() throws Exception {
        // The session already holds Pop Akademi FM (id 1), and the old database holds 2, 6 and 9.
        // Session favourites stay first. The old ids follow in reverse insertion order, 9, 6, 2,
        // which is what the shown order and the ids check below expect.
        session().put("favorites", "[" + station("1", "Pop Akademi FM") + "]");
        DBAdapter old = DBAdapter.getDbAdapter(app);
        old.insertId(2);
        old.insertId(6);
        old.insertId(9);
        MainActivity a = startMain();
        View root = a.getWindow().getDecorView();
        // The old database file is gone once startup has moved its ids, so the move cannot run
        // again.
        assertFalse(app.getDatabasePath(DBAdapter.DATABASE_NAME).exists());
        click(root, "Favoriler");
        waitUntil("favourites", () -> texts(root).contains("Hit Radyo"));
        List<String> shown = texts(root);
        assertTrue(shown.indexOf("Pop Akademi FM") < shown.indexOf("Türkü Radyo")
                && shown.indexOf("Türkü Radyo") < shown.indexOf("Smooth Caz")
                && shown.indexOf("Smooth Caz") < shown.indexOf("Hit Radyo"));

        // A second activity start must leave the ids unchanged, which proves the old favourites
        // were not added twice.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("[\"1\",\"9\",\"6\",\"2\"]", ids());
    }

    @Test
    public void upgradingTheOldDatabaseRecreatesItsFavouritesTable() {
        DBAdapter old = DBAdapter.getDbAdapter(app);
        old.insertId(2);
        // Upgrading from version 1 to 2 recreates the table and drops the stored id 2. The cursor
        // is closed by try-with-resources.
        old.getDBHelper().onUpgrade(old.getDBHelper().getWritableDatabase(), 1, 2);
        try (Cursor ids = old.getAllIds()) {
            assertEquals(0, ids.getCount());
        }
    }

    @Test
    public void favouritesKeepTheirOrderUnderAToZAndFollowThePlayersHeart() throws Exception {
        // With A-to-Z sorting on, favourites still keep their stored order: Rock Ekspres stays
        // above Hit Radyo, although H sorts before R.
        session().put("IS_SHORT_LIST_BY_ALPHABETICALLY", true);
        session().put("favorites", "[" + station("4", "Rock Ekspres") + "," + station("2", "Hit Radyo") + "]");
        MainActivity a = startMain();
        View root = a.getWindow().getDecorView();
        click(root, "Favoriler");
        waitUntil("favourites", () -> texts(root).contains("Hit Radyo"));
        assertTrue(texts(root).indexOf("Rock Ekspres") < texts(root).indexOf("Hit Radyo"));

        click(root, "Rock Ekspres");
        waitUntil("playing", () -> labelled(root, "Rock Ekspres Durdur") != null);
        // Un-hearting from the player bar also removes the station from the favourites list and
        // from the session.
        tap(a.getPlayBar(), "Rock Ekspres favorilerde");
        waitUntil("gone from the list", () -> labelled(root, "Rock Ekspres favorilerde") == null);
        assertEquals("[\"2\"]", ids());
        tap(a.getPlayBar(), "Rock Ekspres favorilerde değil");
        // Both lookups find the play bar's own heart until the list row exists again. Once they
        // return different views, the station is back in the list, appended at the end as
        // ["2","4"].
        waitUntil("back at the end", () -> labelled(root, "Rock Ekspres favorilerde") != labelled(a.getPlayBar(),
                "Rock Ekspres favorilerde"));
        assertTrue(texts(root).indexOf("Hit Radyo") < texts(root).indexOf("Rock Ekspres"));
        assertEquals("[\"2\",\"4\"]", ids());
    }

    /**
     * Throws if the stored value is not a JSON array of objects with an "id". The result is
     * compact JSON such as ["1","4"], so it compares directly with the literals in the tests.
     */
    private String ids() throws Exception {
        JSONArray favourites = new JSONArray(session().getString("favorites"));
        JSONArray ids = new JSONArray();
        for (int i = 0; i < favourites.length(); i++) {
            ids.put(favourites.getJSONObject(i).getString("id"));
        }
        return ids.toString();
    }

    /** Drags the row by its handle down by rows times its height. */
    private static void drag(View row, float rows) {
        View handle = labelled(row, "Sırasını değiştirmek için sürükleyin");
        View list = (View) row.getParent();
        // Coordinates are taken relative to the list because the touch events are dispatched to
        // the list, aimed at the centre of the handle.
        int[] at = new int[2], listAt = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        float x = at[0] - listAt[0] + handle.getWidth() / 2f, y = at[1] - listAt[1] + handle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves go out 16 ms apart, and the looper is idled between them so the drag logic
        // sees each step. Each step adds a tenth of the distance: with rows 1.3 and a 100 px row,
        // that is 13 px per move, reaching 130 px.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x,
                    y + rows * row.getHeight() * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + rows * row.getHeight(), 0));
        // Idling 500 ms lets the drop settle and the new order reach the session before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
