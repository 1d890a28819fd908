package com.bravetor.radio.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bravetor.radio.R;
import com.bravetor.radio.ScreenTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class YoutubeDialogActivityTest extends ScreenTestCase {

    @Test
    public void recentSongOpensItsVideoOrSaysNotFound() {
        long t0 = System.currentTimeMillis();
        play("Rock", "Radyo Rock Zamanı");
        System.out.println("T play " + (System.currentTimeMillis() - t0));
        waitUntil("second song", () -> texts(root).contains("Mor ve Ötesi - Bir Derdim Var"));
        a.onBackPressed();
        run();
        click(root, "Keşfet");
        waitUntil("recent songs", () -> texts(root).subList(0, texts(root).indexOf("Şimdi çalıyor")).contains("Duman - Bu Akşam"));

        System.out.println("T discover " + (System.currentTimeMillis() - t0));
        click(root, "Duman - Bu Akşam");
        Intent[] started = new Intent[1];
        waitUntil("video", () -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(YoutubeDialogActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("rs_6ILi8IHn", started[0].getStringExtra("videoId"));

        System.out.println("T video " + (System.currentTimeMillis() - t0));
        ShadowToast.reset();
        click(root, "Mor ve Ötesi - Bir Derdim Var");
        waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.NOT_FOUND), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
