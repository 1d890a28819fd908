/*
 * Types "Roc" into search and checks that results are filtered by station name, then plays one
 * result. Search is then reopened: the played station shows in the recent list, and removing it
 * with its cross leaves lastSearchedChannels as "[]".
 */
package com.bravetor.radio.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravetor.radio.R;
import com.bravetor.radio.ScreenTestCase;
import com.bravetor.radio.business.session.Session;

import org.junit.Test;

public class SearchFragmentTest extends ScreenTestCase {

    @Test
    public void searchShowsResultsKeepsRecentAndPlays() {
        // This test starts the activity itself and sets the shared root, instead of starting from
        // a played station.
        a = startMain();
        root = a.getWindow().getDecorView();
        waitUntil("categories", () -> texts(root).contains("Pop"));
        EditText search = openSearch();
        // Typing in two steps checks that results follow an appended character, not only setText.
        search.setText("Ro");
        search.append("c");
        waitUntil("results", () -> texts(root).contains("Rock Ekspres"));
        assertTrue(texts(root).contains("Radyo Rock Zamanı"));
        assertFalse(texts(root).contains("Hit Radyo"));
        click(root, "Rock Ekspres");
        waitUntil("playing", () -> texts(root).contains("maNga - Dünyanın Sonuna Doğmuşum"));

        click(root, a.getString(R.string.CLOSE));
        run();
        openSearch();
        // The recent entry is the direct child of a RecyclerView that contains the station name.
        // Its remove cross is the visible ImageView with a click listener.
        View row = find(root, v -> v instanceof ViewGroup && v.getParent() instanceof RecyclerView
                && texts(v).contains("Rock Ekspres"));
        ImageView cross = find(row, v -> v instanceof ImageView && v.getVisibility() == View.VISIBLE && v.hasOnClickListeners());
        cross.performClick();
        run();
        assertFalse(texts(a.getCurrentFragment().getView()).contains("Rock Ekspres"));
        assertEquals("[]", Session.getSession(a).getString("lastSearchedChannels"));
    }

    /**
     * Clicking the action bar's EditText opens the search fragment. The returned field is the one
     * inside that fragment, not the action bar's.
     */
    private EditText openSearch() {
        ((View) find(a.getActionBr(), v -> v instanceof EditText)).performClick();
        run();
        return find(a.getCurrentFragment().getView(), v -> v instanceof EditText);
    }
}
