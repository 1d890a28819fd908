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
        play("Rock", "Radyo Rock Zamanı");
        waitUntil("second song", () -> texts(root).contains("Mor ve Ötesi - Bir Derdim Var"));
        a.onBackPressed();
        run();
        click(root, "Keşfet");
        waitUntil("recent songs", () -> texts(a.getContainer()).contains("Duman - Bu Akşam"));

        click(a.getContainer(), "Duman - Bu Akşam");
        Intent[] started = new Intent[1];
        waitUntil("video", () -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(YoutubeDialogActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("rs_6ILi8IHn", started[0].getStringExtra("videoId"));

        ShadowToast.reset();
        click(a.getContainer(), "Mor ve Ötesi - Bir Derdim Var");
        waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.NOT_FOUND), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
