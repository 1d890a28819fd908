/*
 * Opens local radios and picks Ankara, expecting only that city's stations. It then goes back and
 * picks Adana, which has none, expecting the RADIOS_EMPTY text and no leftover stations from
 * Ankara.
 */
package com.bravetor.radio.view.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bravetor.radio.ScreenTestCase;
import com.bravetor.radio.R;
import com.bravetor.radio.view.activity.MainActivity;

import org.junit.Test;

public class LocalRadiosFragmentTest extends ScreenTestCase {

    @Test
    public void localeListsCitiesAndACitysStations() {
        MainActivity a = startMain();
        View root = a.getWindow().getDecorView();
        waitUntil("categories", () -> texts(root).contains("Yerel Radyolar"));
        click(root, "Yerel Radyolar");
        waitUntil("cities", () -> texts(root).contains("Şehirler") && texts(root).contains("Adana"));
        click(root, "Ankara");
        waitUntil("Ankara's stations", () -> texts(root).contains("Başkent Radyo"));
        assertTrue(texts(root).contains("Ankara Kale FM"));
        // A station not in Ankara's list must not be shown, which checks that the list is filtered
        // by city.
        assertFalse(texts(root).contains("Boğaziçi FM"));

        a.onBackPressed();
        waitUntil("cities again", () -> texts(root).contains("Adana"));
        click(root, "Adana");
        waitUntil("no stations", () -> texts(root).contains(a.getString(R.string.RADIOS_EMPTY)));
        // Switching city replaces the earlier city's stations rather than keeping them.
        assertFalse(texts(root).contains("Başkent Radyo"));
    }
}
