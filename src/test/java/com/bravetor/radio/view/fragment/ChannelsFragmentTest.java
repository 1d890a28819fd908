/*
 * Checks a genre's station list. The first test opens Pop and checks the header, the server order,
 * A-Z sorting, a text filter and a voice search whose first result becomes the query. The second
 * test shows that sorting turned on in one genre is already on in the next, that the filter
 * ignores case, and that closing the search restores the full list. Switching sorting off
 * afterwards brings back the server order.
 */
package com.bravetor.radio.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;

import com.bravetor.radio.ScreenTestCase;
import com.bravetor.radio.view.activity.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ChannelsFragmentTest extends ScreenTestCase {

    @Test
    public void genreShowsItsStationsSortedFilteredAndByVoice() {
        MainActivity a = startMain();
        View root = a.getWindow().getDecorView();
        waitUntil("categories", () -> texts(root).containsAll(List.of("Pop", "Rock", "Caz", "Slow Şarkılar",
                "Türk Halk Müziği", "Yerel Radyolar")));
        click(root, "Pop");
        waitUntil("stations", () -> texts(root).contains("Hit Radyo"));
        List<String> shown = texts(root);
        assertEquals("Pop", shown.get(0));
        // In server order Pop Akademi FM comes before Hit Radyo. A-Z sorting flips them because H
        // sorts before P.
        assertTrue(shown.indexOf("Pop Akademi FM") < shown.indexOf("Hit Radyo"));
        assertFalse(shown.contains("Rock Ekspres"));

        tap(root, "Alfabetik sıralama kapalı");
        waitUntil("A-Z", () -> texts(root).indexOf("Hit Radyo") < texts(root).indexOf("Pop Akademi FM"));
        // The sort control's label switches from kapalı to açık.
        assertNotNull(labelled(root, "Alfabetik sıralama açık"));

        tap(root, "Listede ara");
        ((EditText) labelled(root, "Ara...")).setText("akad");
        waitUntil("filtered", () -> !texts(root).contains("Hit Radyo"));
        assertTrue(texts(root).contains("Pop Akademi FM"));

        tap(root, "Sesle ara");
        Intent voice = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        // Two recognition candidates are returned. The field then shows "hit" and only Hit Radyo
        // remains, so the first candidate is the one used.
        ArrayList<String> said = new ArrayList<>(List.of("hit", "hint"));
        shadowOf(a).receiveResult(voice, Activity.RESULT_OK, new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, said));
        waitUntil("voice filtered", () -> texts(root).contains("Hit Radyo") && !texts(root).contains("Pop Akademi FM"));
        assertTrue(texts(root).contains("hit"));
    }

    @Test
    public void sortIsRememberedAcrossGenresAndTheFilterIgnoresCase() {
        MainActivity a = startMain();
        View root = a.getWindow().getDecorView();
        waitUntil("categories", () -> texts(root).contains("Slow Şarkılar"));
        click(root, "Pop");
        waitUntil("stations", () -> texts(root).contains("Hit Radyo"));
        tap(root, "Alfabetik sıralama kapalı");
        a.onBackPressed();
        run();
        click(root, "Slow Şarkılar");
        waitUntil("sorted on arrival", () -> texts(root).contains("Slow Türk"));
        // Aşk FM comes before Slow Türk as soon as the list arrives, with no second tap on the
        // sort control.
        assertTrue(texts(root).indexOf("Aşk FM") < texts(root).indexOf("Slow Türk"));
        assertNotNull(labelled(root, "Alfabetik sıralama açık"));

        tap(root, "Listede ara");
        ((EditText) labelled(root, "Ara...")).setText("SLOW");
        waitUntil("filtered", () -> !texts(root).contains("Aşk FM") && texts(root).contains("Slow Türk"));
        tap(root, "Aramayı kapat");
        waitUntil("all again", () -> texts(root).contains("Aşk FM"));
        tap(root, "Aramayı kapat");
        tap(root, "Alfabetik sıralama açık");
        // Switching sorting off returns Slow Türk ahead of Aşk FM, while the genre name stays the
        // first text.
        waitUntil("server order", () -> texts(root).indexOf("Slow Türk") < texts(root).indexOf("Aşk FM"));
        assertEquals("Slow Şarkılar", texts(root).get(0));
    }
}
